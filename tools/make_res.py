#!/usr/bin/env python3
"""Writes every resource the game loads to src/main/resources/res/ (run: python3 tools/make_res.py).

The art is blank placeholders: 2-colour PNGs, transparent with a 1-px outline per box, stored in the
form ResourceLoader.loadPngBytes reads (big-endian PNG length, the PNG from byte 8 on, four bytes at
length/4 XOR-ed with the length). The data files hold the least content that lets each map load and
play: flat ground, one body box per picture, short placeholder texts ("Text 7", "Tip 1"), the town
NPCs, a few enemies, a boss per boss stage, exits between town and stages, and on map 3 the save
point, pickups, switches, traps and a door.
"""
import math, os, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
N_SCENE = 56      # per-scene tables need a slot for every map id up to 55
N_PIC, N_ACT = 32, 64


def put(path, data):
    path = os.path.join(RES, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images
def png(w, h, boxes, opaque=False):
    """1-bit palette PNG: index 0 transparent (black when opaque), index 1 grey; each box (x, y, w, h) outlined."""
    px = [[0] * w for _ in range(h)]
    for bx, by, bw, bh in boxes:
        for x in range(bx, bx + bw):
            px[by][x] = px[by + bh - 1][x] = 1
        for y in range(by, by + bh):
            px[y][bx] = px[y][bx + bw - 1] = 1
    raw = b''.join(b'\0' + bytes(sum(r[x + i] << (7 - i) for i in range(8) if x + i < w)
                                 for x in range(0, w, 8)) for r in px)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes([0, 0, 0, 160, 160, 160])) + (b'' if opaque else chunk(b'tRNS', b'\0'))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def image(name, w, h, boxes=None, opaque=False):
    b = bytearray(png(w, h, boxes or [(0, 0, w, h)], opaque))
    n, m = len(b), len(b) >> 2
    for k in range(4):
        b[m + k] ^= (n >> (24 - 8 * k)) & 0xFF
    put(name + '.png', struct.pack('>i', n) + bytes(b[8:]))


def rows(name, sizes):
    """Strip of equal rows, each outlined (menu labels, two-state icons)."""
    (w, h), n = sizes
    image(name, w, h * n, [(0, i * h, w, h) for i in range(n)])


def cols(name, sizes):
    (w, h), n = sizes
    image(name, w * n, h, [(i * w, 0, w, h) for i in range(n)])


def images():
    for i, s in enumerate([(120, 40), (120, 20), (120, 40), (16, 16)]):
        image('logo/%d' % i, *s)
    for i, s in enumerate([(51, 60), (49, 29), (48, 29), (48, 46), (46, 46), (44, 44), (48, 72), (51, 60)]):
        image('logonew/logo%d' % i, *s)
    image('backGround', 240, 320)
    for n in ('ok', 'no'):
        image('task/' + n, 24, 16)
    for i in range(2):
        cols('task/a%d' % i, ((8, 8), 4))
    for i in (0, 1, 2, 4, 6, 7, 8):
        image('head/%d' % i, 48, 48)
    for i in range(7):   # menu/1 is the main menu's backdrop: opaque
        image('menu/%d' % i, *{1: (240, 320), 2: (240, 320), 3: (16, 16)}.get(i, (64, 32)), opaque=i == 1)
    rows('menu/7', ((96, 16), 7))
    for i, s in enumerate([(240, 320), (240, 30), (184, 200), (100, 16), (204, 20)]):
        image('load/%d' % i, *s, opaque=i == 0)   # load/0: the story screen's whole backdrop
    image('tip/0', 64, 32)
    image('tip/1', 174, 41, [(0, 0, 120, 40), (120, 0, 13, 41), (133, 0, 41, 13)])
    for i in range(2):
        rows('music/%d' % i, ((80, 20), 2))
    sizes = {3: (98, 8), 4: (95, 42), 5: (120, 60), 6: (16, 104), 8: (42, 91), 9: (80, 168), 13: (60, 50)}
    for i in [0] + list(range(3, 14)):
        image('task/%d' % i, *sizes.get(i, (64, 32)))
    image('task/skill0', 76, 88)
    for i in (1, 2):
        image('task/skill%d' % i, 32, 32)
    image('task/blood', 126, 19, [(0, 0, 126, 15), (0, 16, 100, 3)])
    sizes = {0: (194, 64), 1: (80, 153), 2: (80, 170), 3: (128, 128), 5: (88, 12), 6: (51, 72), 7: (60, 72),
             8: (51, 104), 9: (51, 72), 11: (48, 8)}
    for i in range(13):
        image('gm/%d' % i, *sizes.get(i, (64, 64)))
    for i, s in {0: (80, 272), 1: (64, 64), 3: (230, 27), 4: (450, 180), 5: (64, 64), 6: (96, 42)}.items():
        image('ArmLevel/%d' % i, *s)
    image('shop/0', 48, 16)
    image('shop/1', 64, 64)
    image('shop/2', 16, 16)
    sizes = {0: (209, 74), 2: (70, 8), 3: (50, 10), 4: (80, 8), 7: (70, 10), 10: (40, 10), 11: (80, 10),
             13: (160, 16), 15: (26, 180)}
    for i in range(18):
        image('statusBar/%d' % i, *sizes.get(i, (32, 16)))
    for i in range(5):
        image('blade/%d' % i, 32, 32)
    image('project/0', 120, 60)
    for i in range(3):
        image('smallgame/%d' % i, 64, 64)
    for i, s in enumerate([(240, 100), (48, 16), (64, 48)]):
        image('gameCg/%d' % i, *s)
    for i in range(3):
        image('back/%d' % i, 120, 60)
    image('back/3', 80, 320, opaque=True)   # the backdrop drawMapBackdrop tiles three times across
    image('0', 32, 16, [(0, 0, 16, 16), (16, 0, 16, 4)])   # tileset: frame 1 block, frame 2 ledge
    for i in (1, 2, 3, 20, 26, 34, 44, 45, 48, 56, 58, 59, 60, 61, 63, 69, 71):
        image('t%d' % i, 32, 32)
    image('t47', 217, 124)
    cols('t66', ((29, 29), 8))
    for i in (0, 1):
        image('act/%d' % i, 256, _cur[i][1] + _cur[i][2] + 1, [STRIKE] + [c for k, c in _cells.items() if k[0] == i])
    for i in (2, 3, 4, 6):
        image('act/%d' % i, 16, 16)


# ---------------------------------------------------------------- pictures (one body box each)
# (width, height, act sheet, anchor): 'c' stands on its foot point, 't' trap box right of and above
# the foot point, 'i' item box from the top-left corner.
GEOM = [(24, 48, 1, 'c'), (12, 8, 0, 'c')] + [(32, 40, 0, 'c')] * 2 + [(24, 24, 0, 'c'), (32, 40, 0, 'c')] \
    + [(48, 64, 0, 'c')] * 4 + [(24, 48, 0, 'c')] * 4 \
    + [(16, 16, 0, 't'), (32, 8, 0, 't'), (48, 8, 0, 't'), (24, 24, 0, 't'), (16, 64, 0, 'i'), (16, 16, 0, 'c'),
       (14, 22, 0, 'i')] + [(16, 16, 0, 'c')] * 3 + [(24, 8, 0, 'c')] + [(16, 16, 0, 'c')] * 7
STRIKE = (0, 0, 24, 12)            # the strike box of every attack frame, top left of each sheet
CELL, _cells, _cur = [], {}, {0: [25, 0, 12], 1: [25, 0, 12]}
for _w, _h, _img, _a in GEOM:      # body cells packed in rows of a 256-wide sheet, one per size
    if (_img, _w, _h) not in _cells:
        _x, _y, _rh = _cur[_img]
        if _x + _w > 256:
            _x, _y, _rh = 0, _y + _rh + 1, 0
        _cells[_img, _w, _h] = (_x, _y, _w, _h)
        _cur[_img] = [_x + _w + 1, _y, max(_rh, _h)]
    CELL.append(_cells[_img, _w, _h])
ATTACK = {0: (6, 7, 9, 10, 13, 52, 54, 55)}            # attack table row -> states with a strike box
ATTACK.update((r, (6, 13, 36)) for r in range(3, 12))   # enemy rows (Boss spriteIndex 3..11)


def offset(p):
    w, h, _, a = GEOM[p]
    return {'c': (-(w // 2), -h), 't': (0, -h), 'i': (0, 0)}[a]


# ---------------------------------------------------------------- binary writers
def s8(*v): return struct.pack('>%db' % len(v), *v)
def s16(*v): return struct.pack('>%dh' % len(v), *v)
def s32(*v): return struct.pack('>%di' % len(v), *v)
def u8(n): return struct.pack('>B', n)


def nest(v, counts, leaf):
    """counts: the count packer per level (u8 or s16); leaf packs the values."""
    if len(counts) == 1:
        return counts[0](len(v)) + leaf(*v)
    return counts[0](len(v)) + b''.join(nest(x, counts[1:], leaf) for x in v)


S2 = lambda v: nest(v, [u8, u8], s16)
S2b = lambda v: nest(v, [u8, s16], s16)
B1 = lambda v: nest(v, [u8], s8)
B2 = lambda v: nest(v, [u8, u8], s8)
B2b = lambda v: nest(v, [u8, s16], s8)
I1 = lambda v: nest(v, [u8], s32)
S3 = lambda v: nest(v, [u8, s16, s16], s16)
S3b = lambda v: nest(v, [u8, u8, u8], s16)
S3c = lambda v: nest(v, [u8, u8, s16], s16)
B3 = lambda v: nest(v, [u8, u8, u8], s8)
S4 = lambda v: nest(v, [u8, u8, u8, u8], s16)


def per_scene(pack, table):
    """u8 n, n flags, n offsets (from the end of this table), then the scene blobs."""
    blobs, offs, pos = [], [], 0
    for s in range(N_SCENE):
        data = table.get(s)
        offs.append(pos)
        if data is not None:
            blobs.append(pack(data))
            pos += len(blobs[-1])
    return (u8(N_SCENE) + s8(*[int(table.get(s) is not None) for s in range(N_SCENE)])
            + s32(*offs) + b''.join(blobs))


def packed(name, sections, count):
    """count header offsets; sections maps index -> bytes (the others point at the header)."""
    body, offs, pos = b'', [0] * count, 4 * count
    for i in sorted(sections):
        offs[i] = pos + len(body)
        body += sections[i]
    put(name, s32(*offs) + body)


# ---------------------------------------------------------------- maps and their objects
FLOOR = 272                        # feet on the top of row 17; rows 17..19 are ground
BOSS_MAPS = (10, 19, 31, 35, 47)
MISSIONS = [[3, 55, 4, 5, 6], [7, 8, 9, 10], [11], [12, 13, 14, 15], [16, 17, 18, 19], [20, 21, 22, 23],
            [24, 25, 26, 27], [28, 29, 30, 31], [32, 33, 34, 35], [36, 37, 38, 39], [40, 41, 42, 43],
            [44, 45, 46, 47]]
NEXT = {1: 2, 2: 0}
for m in MISSIONS:
    NEXT.update(zip(m, m[1:] + [0]))
COLS = {0: 60, 1: 64, 3: 100, 55: 120}


def spawn(x, facing):
    v = x << 21 | FLOOR << 10 | facing
    return v - (1 << 32) if v >= 1 << 31 else v


def scenes():
    sp = {k: {} for k in ('frame', 'exits', 'npcs', 'boxes', 'buttons', 'saves', 'items', 'doors', 'traps')}
    tr = {k: {} for k in ('track', 'grid')}
    persons = []
    for s in list(range(48)) + [55]:
        w = COLS.get(s, 48) * 16
        sp['frame'][s] = [spawn(800 if s == 1 else 48, 1), spawn(w - 96, 0)]
        sp['exits'][s] = [[w - 32, FLOOR - 64, 32, 64, NEXT.get(s, 0), 0]]
        if s == 1:   # prologue: six story actors; initMapScene(1) hides actors 4 and 5
            persons += [[760 + 40 * i, FLOOR, 0, 0, 1, 1, 0] for i in range(6)]
        elif s in BOSS_MAPS:
            if s == 47:   # initMapScene(47) hides actors[0]: a hidden 0-HP actor goes first
                persons.append([w - 100, FLOOR, -100, 0, 1, s, 1])
            persons.append([w - 160, FLOOR, 200, 0, 5, s, 1])
        elif s >= 2:
            # 150 HP: six hits of the default weapon and gem (19 each) leave an enemy standing for the combo
            tr['track'][s] = [[w // 2, FLOOR, 50, 0, 1, 0, w], [w // 2 + 160, FLOOR, 50, 1, 2, 0, w]]
            tr['grid'][s] = [[[36], [100, 10]]] * 2
    # town: NPC kinds 6..11 and 13; initMapScene(0) switches off npcs[0] (1 or 3 missions cleared),
    # npcs[1] (5) and npcs[6] (always), so those slots hold the NPCs no job needs (10 and 13)
    sp['npcs'][0] = [[120 + 100 * i, FLOOR, 0, 10 + i % 4, -1, 1, k, 0, 100]
                     for i, k in enumerate((10, 13, 6, 7, 8, 9, 13, 11))]
    sp['exits'][0] = [[60 * 16 - 48, FLOOR - 64, 48, 64, 0, 0]]
    sp['npcs'][11] = [[100, FLOOR, 0, 10, -1, 1, 12, 0, 1000]]   # map 11: the NPC to escort
    # map 3: save point, pickups, two floor buttons (arrow trap / door with a camera pan), spikes,
    # a platform that a multi-hit switch sets moving, a saw, a key and a door; no herb or edict box, which
    # count only on their missions' maps
    sp['saves'][3] = [[200, FLOOR]]
    sp['boxes'][3] = [[280, FLOOR, 4], [320, FLOOR, 3], [440, FLOOR, 34]]
    sp['items'][3] = [[487, FLOOR, 0], [527, FLOOR, 7], [567, FLOOR, 8]]
    sp['buttons'][3] = [[640, FLOOR, -1, 0, 1, -1], [760, FLOOR, 2, 0, 1, 1]]
    sp['traps'][3] = [[1450, FLOOR, 14, 8, 0, 0, 0, 5, 3, 40, 6],   # locked: the key opens it
                      [900, FLOOR, 15, 7, 0, 0, 0, 5, 0, 40, 0],
                      [1000, FLOOR - 64, 16, 12, 12, 0, 0, 0, 0, 2, 96],
                      [1200, FLOOR, 7, 13, 2, 2, 0, 0, 1, 0, -1],
                      [1300, FLOOR, 17, 10, 0, 0, 0, 5, 0, 0, 0]]
    sp['doors'][3] = [[1100, FLOOR - 64, 16, 64, 0, 0, 18, 0, 1]]
    # map 1: a grab bar (type 17) a jump above the floor and a slope (type 15) from a ledge down to the floor
    sp['traps'][1] = [[150, 192, 16, 17, 0, 0, 0, 0, 0, 0, 0], [400, 224, 6, 15, 0, 0, 0, 0, 0, 0, 0]]
    tr['track'][6] += [[x + 80] + rest for x, *rest in tr['track'][6]]     # the four leaders of mission 1
    tr['grid'][6] = tr['grid'][6] * 2
    sp['boxes'][36] = [[300, FLOOR, 17]]                                          # a granary of mission 10
    sp['boxes'][13] = sp['boxes'][14] = sp['boxes'][15] = [[300, FLOOR, 15]]   # herbs of mission 4
    sp['boxes'][24] = sp['boxes'][26] = [[300, FLOOR, 16]]                      # boxes of mission 7
    for s in sp['frame']:
        cols_ = COLS.get(s, 48)
        ground = [2] * cols_
        cells = [1] * (cols_ * 17) + ground * 3
        for c in {3: range(20, 26), 1: range(18, 25)}.get(s, ()):   # a ledge to jump on
            cells[(13 if s == 3 else 14) * cols_ + c] = 3
        # metatiles (tile, attribute): 1 (0, 3) empty, 2 (1, 2) floor: stops a fall, not a walk (0, -1
        # and -2 stop a walk), 3 (2, 5) one-way ledge; tiles 1 and 2 are tileset frames 1 and 2
        put('data/newbig%d.bin' % s, s16(cols_, 20) + s32(len(cells)) + s8(*cells) + s32(0)
            + s32(6) + s8(0, 3, 1, 2, 2, 5) + s32(3) + s8(0, 1, 2))
    t = lambda k: per_scene(S2, sp[k])
    packed('SpData', {0: t('traps'), 1: per_scene(I1, sp['frame']), 5: per_scene(S2, {}), 6: t('exits'),
                      7: t('npcs'), 9: t('buttons'), 11: per_scene(S2, {}), 13: per_scene(S2, {}),
                      14: t('boxes'), 15: per_scene(S2, {}), 17: t('doors'), 18: t('items'),
                      19: t('saves')}, 20)
    packed('trackInfor', {0: per_scene(S2, tr['track']), 1: per_scene(S3b, tr['grid']),
                          2: per_scene(S3b, {})}, 3)
    return persons


# ---------------------------------------------------------------- global tables
def tables(persons):
    frames = []      # per picture: frame 0 the body, frame 1 body and strike
    clips = []
    for p in range(N_PIC):
        w, h, img, _ = GEOM[p]
        dx, dy = offset(p)
        frames.append([[img, 1, dx, dy], [img, 1, dx, dy, img, 2, dx + w, dy + h // 4]])
        clips.append(list(CELL[p]) + list(STRIKE))
    grid = lambda: [list(f) for f in frames]
    packed('DrawActorData', {0: S3b(grid()), 1: S3b(grid()), 2: S3b(grid()), 3: S3c(grid()), 4: S3b(grid()),
                             5: S3c(grid())}, 6)
    # every action runs 4 steps; the attack actions show frame 1 (body and strike)
    script = [[[1 if a in ATTACK[0] or a in (6, 13) else 0] * 4 for a in range(N_ACT)] for p in range(N_PIC)]
    size = [[GEOM[p][a % 2] for a in range(2 * N_ACT)] for p in range(N_PIC)]
    xoff = [[offset(p)[0] if GEOM[p][3] == 'c' else 0] * (2 * N_ACT) for p in range(N_PIC)]
    hit = [[0 if a in ATTACK.get(r, ()) else -1 for a in range(N_ACT)] for r in range(N_PIC)]
    steps = [[[0] * 16] for r in range(N_PIC)]
    boxes = [[[8, -40, 32, 32]] for r in range(N_PIC)]
    trap = [[GEOM[k][0], GEOM[k][1]] * 4 for k in range(N_PIC)]
    packed('DrawOtherData', {0: S3(script), 1: S3b([]), 2: S3b([]), 3: S2(trap), 4: S2([]), 5: B2(size),
                             6: B2(xoff), 7: B3(steps), 8: S3b([]), 9: B2(hit), 10: S3c([]), 11: S3c(boxes)}, 12)
    ids = [[0, -1]] * N_SCENE                      # tileset 0; three parallax layers on rollMapLayouts row
    for s in list(range(48)) + [55]:   # maps 2, 7-10 and 24-27 paint no fill: their first layer is back/3
        ids[s] = [0, 3 if s in (2, 7, 8, 9, 10, 24, 25, 26, 27) else 0, 1, 2, s % 6]
    blob = [round(64 * math.cos(2 * math.pi * i / 40)) for i in range(40)]
    # item 2, the first four drops of every enemy (Boss state 14), is experience (property 5), which nothing
    # else gives steadily: the three of two enemies fill level 1's 100
    items = [[20, 0, 0, 0, 50], [20, 0, 0, 1, 50], [20, 0, 0, 5, 20], [20, 0, 0, 0, 20], [20, 0, 0, 1, 20],
             [20, 0, 0, 5, 20], [20, 0, 0, 6, 10], [20, 0, 7, 0, 1], [20, 0, 0, 16, 1], [20, 0, 3, 0, 1]]
    packed('OtherData', {0: B2([[1, 2, 0, 0, 40, 1]]), 1: B2(ids), 2: S2([]), 4: B1(blob), 5: B2([]),
                         6: S2b(clips), 7: S3b([]), 8: S2b([]), 10: B2([[-1] * N_ACT] * 11),
                         11: B2([[-1] * N_ACT] * 20), 12: B2([[47, 66]] * N_SCENE), 13: B2([[0, 0, 2]] * len(persons)),
                         16: S2(items), 17: B2b([]), 21: S2b(clips)}, 22)
    walk = [[0], [100, 20]]
    # scene scripts (PlayerActor.onFrame) that GameCanvas.initMapScene starts on arrival: row 0 in town
    # (BattleScreen.areaAnims), 1..5 on maps 1, 2, 10, 11, 47 (ImageDraw.sceneAnims), 20 on map 1 from entry 1;
    # 12 after a type-6 boss falls (Boss). Each walks 40 px on from the entry point (12 waits where the fight
    # ended), opens the dialog of its own number (mode 5) and ends on a wait; the rows between only wait.
    entry = {0: 88, 1: 760, 2: 88, 3: 88, 4: 88, 5: 88, 20: 888}
    acts = [[[100, 10]]] * 21
    for r in list(entry) + [12]:
        acts[r] = [[1, entry[r]] if r in entry else [100, 5], [-r - 1, 0], [100, 10]]
    packed('PersonData', {0: S3b(acts),
                          1: S3b([[[51]], [[57], [13, 0], [0], [100, 40]]] + [[[51]]] * 10),
                          2: S4([[walk] * 7] * 11), 3: S2(persons)}, 5)
    packed('effectData', {0: B2b([])}, 1)


# ---------------------------------------------------------------- texts and music
def utf(strings):
    return s16(len(strings)) + b''.join(s16(len(t)) + t.encode() for t in strings)


def texts():
    blocks = [(0, ['Credits']), (253, ['Tip %d' % i for i in range(1, 6)]),
              (755, ['Text %d' % i for i in range(48)]), (1413, ['Task %d' % i for i in range(1, 13)]),
              (2126, []), (2128, ['Story line %d' % i for i in range(1, 4)])]
    data = b''
    for start, strings in blocks:
        data = data.ljust(start, b'\0') + utf(strings)
    put('StringData', data)
    # 174..198 are the town NPC talks: long enough to wrap and page
    put('string', utf(['aaText %d' % i + (', the town elder has more to say.' if i >= 174 else '') for i in range(200)]))


def midi():
    ev = b''.join(b'\x00\x90' + bytes([n]) + b'\x40\x60\x80' + bytes([n]) + b'\x40' for n in (60, 64, 67))
    trk = b'\x00\xc0\x00' + ev + b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk


if __name__ == '__main__':
    images()
    tables(scenes())
    texts()
    put('sound.mid', midi())
    put('music/music.mid', midi())

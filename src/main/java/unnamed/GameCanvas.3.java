package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int currentScene;
    public static int blinkTimer;
    public static int lastKey;
    public static byte difficulty;
    private int savedMenuItem;
    public int frameCount;
    private int counter;
    private int frameCounter;
    public int blinkFrame2;
    private int battleTimer;
    public int playerRow;
    public int cameraX;
    public int cameraY;
    public int pageIndex;
    public int selectedIndex;
    public int blinkCounter;
    private short dialogId;
    public short lastActionId = -1;
    public short lastTarget = -1;
    private short menuY = 320;
    private short menuStep = 2;
    public static short bannerX = -1;
    public static short bannerY = -1;
    public short[] frameLimits;
    public short[] collisionTiles;
    public short[] frameSizes;
    public short[] flagArray;
    public short[] itemIds;
    public byte[] bobOffsetData;
    public short battleResult;
    public byte level;
    public byte armorType;
    public String dialogText = null;
    private byte prevMode = 0;
    private byte prevState2 = 0;
    private byte bossPoolSize = 8;
    private byte chapterIndex;
    private byte lastParam;
    public static byte currentLevel;
    public byte[] eventFlags;
    public byte[] keyBuffer = new byte[4];
    public byte currentAnim = -1;
    public static byte gameState = -1;
    public byte entryIndex = -1;
    public byte gameState2;
    public byte appState;
    public byte cameraMode;
    public boolean cameraPanning = false;
    public boolean cameraLocked = false;
    private boolean keyHeld = true;
    public static boolean busy = false;
    public boolean dialogOpen = false;
    public boolean hasSavedGame = false;
    public boolean dirty;
    public boolean inputLocked = false;
    public boolean inBattle = false;
    public static GameCanvas instance;
    public Actor[] actors;
    public Actor player;
    public Actor partner;
    public PlayerActor gameData;
    public Boss[] items;
    public Npc[] npcs;
    public EventQueue eventQueue;
    public ResourceLoader soundPlayer;
    public Effect[] effects = new Effect[20];
    public Bullet[] bullets = new Bullet[10];
    public Bullet[] particles = new Bullet[40];
    public Candle[] dialogBoxes;
    public Candle[] boxes;
    public Candle[] buttons;
    public Candle[] barriers;
    public Bonus[] doors;
    public Effect2[] effects2;
    public Item[] blocks = new Item[20];
    public AudioManager audioManager;
    public UpgradeScreen spriteSheet;
    public Item[] inventory;
    public Image[] mapImages;
    public static String[] commonTexts;
    public static String currentLevelName;
    public static final short[][] levelStats;
    public int keyPressCount;
    public boolean canMove = true;
    public boolean canAttack = false;
    private byte dialogTotal;
    private byte dialogScroll = 0;
    private byte dialogPageNo;
    private boolean dialogActive = false;
    private boolean dialogWait = false;
    public byte mapId;
    public boolean confirmPending;
    public boolean hasMap = true;
    public int dodgeChance;
    public int comboCount;
    public byte bgScrollIndex;
    public int scrollStep;
    public byte[] itemCounts;
    public static boolean saveLoaded;
    public static int deathTimer;
    public static int fadeTimer;
    private int holdTicks;
    private byte flashCount;
    public int activeNpc;
    public int dialogFrame;
    public int tipTimer;
    public byte tipIndex;
    public static int gameTicks;
    public short bgScroll;
    public int bossHp;
    public int bossTimer;
    public boolean bossActive;

    public static final GameCanvas getInstance() {
        return instance;
    }

    public final Sprite findFreeActor(Sprite[] sprites) {
        // Returns the first unused sprite, or null when all are in use. Every element must be
        // non-null.
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].alive) {
                return sprites[i];
            }
        }
        return null;
    }

    public final boolean inBonusTable() {
        byte[] allowedStates = new byte[]{6, 10, 11, 15, 19, 23, 27, 31, 35, 39, 43, 47};
        for (int i = 0; i < allowedStates.length; i++) {
            // This tests the static gameState, not gameState2.
            if (allowedStates[i] == gameState) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rectangles are {x, y, width, height}. Comparisons are strict, so touching edges do not
     * overlap: {0,0,10,10} and {10,0,5,5} give false. A null rectangle never overlaps.
     */
    public static final boolean rectsOverlap(int[] rect1, int[] rect2) {
        if (rect1 == null || rect2 == null) {
            return false;
        }
        int left1 = 0, top1 = 0, right1 = 0, bottom1 = 0;
        left1 = rect1[0];
        top1 = rect1[1];
        right1 = rect1[0] + rect1[2];
        bottom1 = rect1[1] + rect1[3];

        int left2 = 0, top2 = 0, right2 = 0, bottom2 = 0;
        left2 = rect2[0];
        top2 = rect2[1];
        right2 = rect2[0] + rect2[2];
        bottom2 = rect2[1] + rect2[3];

        if (left1 < right2
                && right1 > left2
                && top1 < bottom2
                && bottom1 > top2) {
            return true;
        } else {
            return false;
        }
    }

    public final int[] getViewRect() {
        // The view is 240 by 320 pixels from the camera origin.
        return new int[]{this.cameraX, this.cameraY, 240, 320};
    }

    public final int[] getFocusRect() {
        // The view grows by 100 on every side: 240 + 200 = 440 wide and 320 + 200 = 520 high.
        return new int[]{this.cameraX - 100, this.cameraY - 100, 440, 520};
    }

    public final int[] makeRect(int x, int y, int w, int h) {
        return new int[]{x, y, w, h};
    }

    private int[] getCameraRect(int wx, int wy) {
        if (wy < 0) {
            return new int[]{this.cameraX, this.cameraY + 160, 240, 160};
        } else if (wy > 0) {
            return new int[]{this.cameraX, this.cameraY, 240, 160};
        } else if (wx > 0) {
            return new int[]{this.cameraX, this.cameraY, 120, 320};
        } else {
            return wx < 0 ? new int[]{this.cameraX + 120, this.cameraY, 120, 320} : new int[]{this.cameraX, this.cameraY, 240, 320};
        }
    }

    public final void setMode(byte mode) {
        // Every mode change restarts text reveal and the idle counter that advanceAfterIdle reads.
        this.battleTimer = 0;
        this.blinkFrame2 = 0;
        switch (mode) {
            case 0:
                this.lastActionId = -1;
                this.lastTarget = -1;
                break;
            case 1:
                this.menuY = 245;
                this.menuStep = 1;
                break;
            case 2:
                this.selectedIndex = 0;
                this.soundPlayer.loadRoomImages(2, true);
                break;
            case 3:
                this.player.setState((byte) 0);
                this.soundPlayer.loadRoomImages(3, true);
                break;
            case 4:
                this.player.setAction(this.currentAnim);
                break;
            case 5:
                this.soundPlayer.loadRoomImages(5, true);
                break;
            case 6:
            default:
                break;
            case 7:
                this.soundPlayer.loadRoomImages(7, true);
                this.chapterIndex = 0;
                this.selectedIndex = 0;
                this.pageIndex = 0;
                break;
            case 8:
                this.resetCooldown();
                this.counter = 0;
                this.player.setState((byte) 0);
                break;
            case 9:
            case 13:
            case 16:
            case 17:
            case 18:
            case 25:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                break;
            case 10:
                this.soundPlayer.loadRoomImages(10, true);
                break;
            case 11:
                // Mode 11 loads the same room images as mode 7.
                this.soundPlayer.loadRoomImages(7, true);
                break;
            case 12:
                this.soundPlayer.loadRoomImages(12, true);
                // reachedStage is narrowed to a byte here.
                this.cameraMode = (byte) BattleScreen.reachedStage;
                this.bgScrollIndex = 0;
                break;
            case 14:
                this.soundPlayer.loadRoomImages(14, true);
                this.audioManager.stopAll();
                break;
            case 15:
                this.soundPlayer.loadRoomImages(15, true);
                this.dodgeChance = 160;
                this.comboCount = 110;
                // currentArea is counted, and difficulty applied, only when the current stage is the
                // last one.
                if (BattleScreen.stage == BattleScreen.reachedStage) {
                    ++BattleScreen.currentArea;
                    this.applyDifficulty();
                }
                break;
            case 19:
                this.soundPlayer.loadRoomImages(19, true);
                break;
            case 20:
            case 21:
                UpgradeScreen.reset();
                break;
            case 22:
                this.blinkFrame2 = 0;
                break;
            case 23:
                this.spriteSheet.levelUp();
                break;
            case 24:
                this.soundPlayer.loadRoomImages(24, true);
                this.pageIndex = 0;
                this.selectedIndex = 0;
                this.bgScrollIndex = 0;
                PlayerActor.pauseCount = 0;
                PlayerActor.pauseLimit = 0;
                break;
            case 26:
                this.soundPlayer.loadRoomImages(26, true);
                break;
            case 27:
                this.soundPlayer.loadRoomImages(27, true);
                break;
            case 30:
                this.soundPlayer.loadRoomImages(30, true);
        }

        // gameState2 is assigned last, so while the switch runs it still holds the previous mode.
        this.gameState2 = mode;
    }

    public final void handleKey2(int keyCode) {
        // 4096 and 8192 are masks from getKeyCode. Any other mask is ignored.
        switch (keyCode) {
            case 4096:
                this.player.setPropValue(0, this.player.getPropMax(0));
                this.player.setPropValue(1, this.player.getPropMax(0));
                this.setMode((byte) 0);
                break;
            case 8192:
                this.setMode((byte) 0);
                return;
            default:
                break;
        }
    }

    // The first two characters of each text encode armor type and level as letters from 'a'.
    public final String loadLevelName(int textIndex) {
        currentLevelName = commonTexts[textIndex];
        this.armorType = (byte) (currentLevelName.charAt(0) - 97);
        this.level = (byte) (currentLevelName.charAt(1) - 97);
        return currentLevelName.substring(2);
    }

    public final void loadDialog(int id) {
        this.dialogId = (short) id;
        this.dialogText = this.loadLevelName(id);
        this.dialogActive = true;
        this.dialogTotal = 0;
        this.dialogWait = false;
        this.battleTimer = 0;
        this.dialogScroll = 0;
        this.dialogFrame = 0;
        this.dialogPageNo = 0;
    }

    public final void resetCooldown() {
        this.blinkCounter = 0;
    }

    private void initPlayer() {
        int debug = 0;
        try {
            debug = 1;
            this.resetCameraTarget();
            debug = 2;
            if (!this.inBattle) {
                // Entry data packs x in bits 21..31, y in bits 10..20 and the facing in bit 0.
                this.player.posX = this.player.prevX = ResourceLoader.frameIndex[this.entryIndex] >> 21 & 0x7ff;
                this.playerRow = this.player.posY = this.player.prevY = ResourceLoader.frameIndex[this.entryIndex] >> 10 & 0x7ff;
                this.player.setFlag((byte) 0, (byte) (ResourceLoader.frameIndex[this.entryIndex] & 1));
            }

            debug = 3;
            // In gameState 2 the player becomes actor kind 18 with stateGroup 0. Otherwise it is kind 0.
            if (gameState == 2) {
                debug = 6;
                this.player.actorKind = 18;
                this.player.setState((byte) 0);
                this.player.stateGroup = 0;
            } else {
                this.player.actorKind = 0;
                this.player.setState((byte) 0);
            }

            debug = 5;
            this.player.active = true;
            this.dirty = false;
            this.player.lockState = 0;
            this.frameCounter = 0;
        } catch (Exception e) {
            // Exceptions are printed with the last debug step and then swallowed, so a failure
            // leaves the player partly initialised.
            System.out.println("initPlayer = " + e + ",debug  = " + debug);
        }
    }

    private void initGame(byte startIndex) {
        int debug = 0;
        try {
            // initActors runs initPlayer, so the player is placed before the camera is put on the
            // target.
            initActors(startIndex);
            placeCameraOnTarget(startIndex);
            debug = 1;
            initSprings();
            debug = 2;
            // initTraps also builds the monsters and the bonuses.
            initTraps();
            debug = 3;
            initBullets();
            initCoins();
            initBlocks();
            debug = 4;
            initOtherInfo(startIndex);
            // In gameState 1 the load stops here, so images are not released and the person is not
            // saved.
            if (gameState == 1) {
                return;
            }

            this.releaseImages();
            int step = 5;
            debug = 6;
            this.soundPlayer.savePerson(this.player);
            debug = 7;
        } catch (Exception e) {
            System.out.println("initGameing error  =  " + e + " debug = " + debug);
        }
    }

    public final void refreshInfo() {
        int debug = 0;
        try {
            debug = 1;
            this.battleResult = 0;
            this.eventQueue.count = 0;
            if (this.items != null) {
                for (int i = 0; i < this.items.length; ++i) {
                    if (this.items[i] != null && this.items[i].visible) {
                        this.items[i].visible = false;
                    }
                }
            }

            this.inputLocked = false;
            // A stage state of 2 survives a refresh. Any other value becomes -1.
            if (ImageDraw.states[currentLevel] == 2) {
                return;
            }

            ImageDraw.states[currentLevel] = -1;
        } catch (Exception e) {
            System.out.println("afreshInfor error  = " + e + " debug =  " + debug);
        }
    }

    private void initOtherInfo(int startIndex) {
        int debug = 0;

        try {
            this.cameraPanning = false;
            // busy is switched on only for entry 55.
            busy = startIndex == 55;
            saveLoaded = false;
            this.bossActive = false;
            PlayerActor.scriptLine = null;
            ImageDraw.resetOnLoad = false;
            ImageDraw.drawLimit = 20;
            deathTimer = 0;
            this.bossTimer = 0;
            fadeTimer = 0;
            this.lastActionId = -1;
            this.lastTarget = -1;
            bannerX = -1;
            bannerY = -1;
            this.battleResult = 0;
            // currentLevel is set to 0 first, so the stage-state check below always looks at entry
            // 0.
            currentLevel = 0;
            this.bossHp = 0;
            this.eventQueue.head = 0;
            this.blinkCounter = 0;
            UpgradeScreen.pendingFrames = 0;
            UpgradeScreen.upgradeTimer = 0;
            this.activeNpc = 0;
            this.holdTicks = 0;
            this.flashCount = 0;
            ImageDraw.drawPhase = 0;
            this.frameCount = 0;
            this.eventQueue.count = 0;
            this.hasSavedGame = false;
            this.player.item = null;
            debug = 1;
            // A stage state of 2 is kept. Any other value is reset to -1.
            if (ImageDraw.states[currentLevel] != 2) {
                ImageDraw.states[currentLevel] = -1;
            }

            debug = 2;
            if (this.flagArray != null) {
                for (int i = 0; i < this.flagArray.length; ++i) {
                    this.flagArray[i] = 0;
                }
            }

            debug = 3;

            for (int i = 0; i < this.keyBuffer.length; ++i) {
                this.keyBuffer[i] = 0;
            }

            int step = 4;
            debug = 5;
            // setMenuState runs only after all counters, flags and keys above are cleared.
            this.setMenuState(startIndex);
            if (this.inBattle) {
                this.inBattle = false;
            }

            // The save point is taken after the state reset, so it records the fresh state.
            this.soundPlayer.savePoint(this.player);
            debug = 6;
        } catch (Exception e) {
            System.out.println("initotherinfo  e  = " + e + " bug = " + debug);
        }
    }

    public final void initRollMap(int mapRow, int mapL) {
        int debug = 0;

        try {
            debug = 1;
            // With five images, each levelStats row reads columns 0–4 as frame sizes, 5–9 as event
            // flags, 10–14 as collision tiles, 15–19 as item ids and 20–24 as bob offsets. Every
            // target array must be at least mapImages.length long.
            for (int i = 0; i < this.mapImages.length; ++i) {
                debug = 1;
                this.eventFlags[i] = (byte) levelStats[mapRow][i + 5];
                debug = 2;
                this.collisionTiles[i] = levelStats[mapRow][i + 10];
                debug = 3;
                this.itemIds[i] = levelStats[mapRow][i + 15];
                debug = 4;
                this.bobOffsetData[i] = (byte) levelStats[mapRow][i + 20];
                debug = 5;
                this.frameSizes[i] = levelStats[mapRow][i];
                debug = 6;
                // The frame limit is the pixel width of the matching map image.
                this.frameLimits[i] = (short) this.mapImages[i].getWidth();
            }
        } catch (Exception e) {
            System.out.println("initRollMap error  " + e + " debug " + debug);
        }
    }

    private void initActors(int startIndex) {
        Vector v = new Vector();
        int debug = 0;
        try {
            debug = 1;
            this.initPlayer();
            debug = 2;
            if (ResourceLoader.personTable != null) {
                // Boss.remaining is cleared before the person table is scanned.
                Boss.remaining = 0;
                for (int i = 0; i < ResourceLoader.personTable.length; ++i) {
                    // Column 5 of a person row names the entry it belongs to. Only persons for
                    // startIndex are created.
                    if (startIndex == ResourceLoader.personTable[i][5]) {
                        v.addElement(new Boss(1, i, 0));
                    }
                }
            }

            debug = 3;
            if (ResourceLoader.trackTable != null) {
                // Every track row gets a Boss, whatever the entry.
                for (int i = 0; i < ResourceLoader.trackTable.length; ++i) {
                    v.addElement(new Boss(2, i, 0));
                }
            }

            debug = 31;
            if (ResourceLoader.objectMapE != null) {
                this.npcs = new Npc[ResourceLoader.objectMapE.length];

                for (int i = 0; i < this.npcs.length; ++i) {
                    this.npcs[i] = new Npc(i);
                }
            } else {
                this.npcs = null;
            }

            debug = 4;
            short[][][] routes;
            if ((routes = ResourceLoader.trackRoutes) != null) {
                // The pool size comes from bossPoolSize, which is 8 at construction.
                this.items = new Boss[this.bossPoolSize];

                for (int i = 0; i < this.items.length; ++i) {
                    if (this.items[i] == null) {
                        this.items[i] = new Boss();
                    }
                }
            }

            debug = 5;
            // Actor order is persons, then tracks, then gameData last.
            v.addElement(this.gameData);
            debug = 6;
            this.actors = new Actor[v.size()];

            for (int i = 0; i < this.actors.length; ++i) {
                this.actors[i] = (Actor) v.elementAt(i);
            }
        } catch (Exception e) {
            System.out.println(" init actor ex = " + e + " bug = " + debug);
        }
    }

    public final void clearFlags() {
        this.dialogActive = false;
        this.dirty = false;
        busy = false;
        this.cameraLocked = false;
        // The partner candidate falls back to the player itself.
        this.partner = this.player;
        this.currentAnim = -1;

        for (int i = 0; i < this.actors.length; ++i) {
            // Bosses whose stats[22] is 3 are hidden. Other actors keep their visibility.
            if (this.actors[i] instanceof Boss && ((Boss) this.actors[i]).stats[22] == 3) {
                this.actors[i].visible = false;
            }
        }
    }

    private void initSprings() {
        if (ResourceLoader.objectMapF != null) {
            // Each object table gets one Candle per row. The second argument selects the kind: 4
            // buttons, 6 barriers, 2 dialog boxes, 3 boxes.
            this.buttons = new Candle[ResourceLoader.objectMapF.length];

            for (int i = 0; i < this.buttons.length; ++i) {
                this.buttons[i] = new Candle(i, 4);
            }
        } else {
            this.buttons = null;
        }

        if (ResourceLoader.objectMapJ != null) {
            this.barriers = new Candle[ResourceLoader.objectMapJ.length];

            for (int i = 0; i < this.barriers.length; ++i) {
                this.barriers[i] = new Candle(i, 6);
            }

            // hasMap is only ever set true here. It is not cleared when the table is absent.
            this.hasMap = true;
        } else {
            this.barriers = null;
        }

        if (ResourceLoader.objectMapC != null) {
            this.dialogBoxes = new Candle[ResourceLoader.objectMapC.length];

            for (int i = 0; i < this.dialogBoxes.length; ++i) {
                this.dialogBoxes[i] = new Candle(i, 2);
            }
        } else {
            this.dialogBoxes = null;
        }

        if (ResourceLoader.objectMapG != null) {
            this.boxes = new Candle[ResourceLoader.objectMapG.length];

            for (int i = 0; i < this.boxes.length; ++i) {
                this.boxes[i] = new Candle(i, 3);
            }
        } else {
            this.boxes = null;
        }

        if (ResourceLoader.objectMapI != null) {
            this.inventory = new Item[ResourceLoader.objectMapI.length];

            for (int i = 0; i < this.inventory.length; ++i) {
                this.inventory[i] = new Item();
                // Inventory items are placed from the table's x, y and third column, with fixed
                // offsets of 7 and 22 applied.
                this.inventory[i].setPlacement(ResourceLoader.objectMapI[i][0] - 7, ResourceLoader.objectMapI[i][1] - 22, ResourceLoader.objectMapI[i][2], 2);
            }
        } else {
            this.inventory = null;
        }
    }

    private void initTraps() {
        int debug = 0;

        try {
            // Kind-2 effects from the previous load are disabled before the array is replaced.
            if (this.effects2 != null) {
                for (int i = 0; i < this.effects2.length; ++i) {
                    if (this.effects2[i].getKind() == 2) {
                        this.effects2[i].setReady(false);
                    }
                }
            }

            if (ResourceLoader.objectTable != null) {
                this.effects2 = new Effect2[ResourceLoader.objectTable.length];
                debug = 3;

                for (int i = 0; i < ResourceLoader.objectTable.length; ++i) {
                    short trapType = ResourceLoader.objectTable[i][3];
                    debug = 4;
                    // Trap types 7, 12 and 14–17 share GeneralTrap, 8 and 9 share ArrowTrap, 10 is
                    // a SawTrap and 13 an OrganSwitch.
                    switch (trapType) {
                        case 7:
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            this.effects2[i] = new GeneralTrap();
                            break;
                        case 8:
                        case 9:
                            this.effects2[i] = new ArrowTrap();
                            break;
                        case 10:
                            debug = 5;
                            this.effects2[i] = new SawTrap();
                            break;
                        case 13:
                            this.effects2[i] = new OrganSwitch();
                            break;
                        default:
                            break;
                    }

                    debug = 6;
                    this.effects2[i].setIndex(i);
                    debug = 7;
                }
            } else {
                this.effects2 = null;
            }

            debug = 1;
            this.initMonsters();
            debug = 2;
            this.initBonuses();
        } catch (Exception e) {
            System.out.println("initTrap  ex = " + e + " bug = " + debug);
        }
    }

    private void initBonuses() {
        if (ResourceLoader.objectMapH != null) {
            this.doors = new Bonus[ResourceLoader.objectMapH.length];

            for (int i = 0; i < this.doors.length; ++i) {
                // Every door is created with the same value of 100.
                this.doors[i] = new Bonus(i, 100);
            }
        } else {
            this.doors = null;
        }
    }

    /**
     * The pools are refilled with new objects on each load, at fixed sizes of 10 bullets and 40
     * particles.
     */
    public final void initBullets() {
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i] = new Bullet();
        }
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = new Bullet();
        }
    }

    private void initCoins() {
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = new Effect();
        }
    }

    private void initBlocks() {
        for (int i = 0; i < this.blocks.length; i++) {
            this.blocks[i] = new Item();
        }
    }

    public final void setState(byte state, byte arg) {
        // State 16 keeps the text cursor and idle counter, so pausing does not restart a dialog.
        if (state != 16) {
            this.battleTimer = 0;
            this.blinkFrame2 = 0;
        }
        gameTicks = 0;
        switch (state) {
            case 0:
                this.soundPlayer.loadStageImages(0, true);
                // The cache is cleared between the two loads of menu images 0.
                this.soundPlayer.clearCache();
                initCoins();
                this.soundPlayer.loadStageImages(0, true);
                this.soundPlayer.loadStageImages(3, true);
                this.soundPlayer.loadStageImages(2, true);
                break;
            case 3:
                this.selectedIndex = 0;
                this.confirmPending = false;
                // Returns to the menu item saved when state 4 was entered.
                this.selectedIndex = this.savedMenuItem;
                break;
            case 4:
                // Saved here so that state 3 can restore it.
                this.savedMenuItem = this.selectedIndex;
                this.pageIndex = 0;
                this.selectedIndex = 0;
                this.menuY = 320;
                break;
            case 5:
            case 6:
            case 7:
                this.pageIndex = 0;
                this.soundPlayer.loadStageImages(6, true);
                break;
            case 10:
                this.soundPlayer.loadStageImages(3, false);
                this.scrollStep = 0;
                for (int i = 0; i < this.itemCounts.length; i++) {
                    this.itemCounts[i] = 0;
                }
                this.soundPlayer.loadStageImages(15, true);
                break;
            case 15:
                this.blinkFrame2 = 9;
                this.tipTimer = 0;
                this.bgScroll = 0;
                // Picks a random tip index below the hint table length.
                this.tipIndex = (byte) ImageDraw.randomIndex(ResourceLoader.dialogTextA.length);
                this.soundPlayer.loadStageImages(15, true);
                break;
            case 18:
                this.lastParam = arg;
                break;
            default:
                break;
        }
        this.appState = state;
    }

    /**
     * MIDP calls hideNotify when the canvas leaves the display, so losing focus pauses the game.
     */
    public final void hideNotify() {
        this.pauseAndSave();
    }

    public final void pauseAndSave() {
        if (this.dialogOpen) {
            this.soundPlayer.stopMusic(false);
        }

        // Pausing happens only once. A second call while paused would otherwise overwrite the
        // saved mode and state with the pause state.
        if (this.appState != 16) {
            this.prevMode = this.gameState2;
            this.prevState2 = this.appState;
            // Held-key state is cleared so that no key stays pressed after resuming.
            blinkTimer = 0;
            lastKey = 0;
            currentScene = 0;
            this.setState((byte) 16, (byte) 16);
        }
    }

    public static final boolean isKeyPressed(int keyMask) {
        // blinkTimer holds the bit masks of keys currently down, built by keyPressed and
        // keyReleased.
        if ((blinkTimer & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        // Key 53 (Canvas.KEY_NUM5) and -5 switch from movement to attack while held.
        if (keyCode == 53 || keyCode == -5) {
            this.canMove = false;
            this.canAttack = true;
        }
        lastKey = keyCode;
        int key;
        currentScene = key = this.getKeyCode(keyCode);
        // Masks are ORed in, so several keys can be held at once.
        blinkTimer |= key;
        this.keyPressCount = 1;
        this.keyHeld = true;
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == 53 || keyCode == -5) {
            this.canMove = true;
            this.canAttack = false;
        }
        int key = this.getKeyCode(keyCode);
        blinkTimer &= ~key;
        currentScene = 0;
        // lastKey is cleared only when the count was already negative before this release.
        if (this.keyPressCount < 0) {
            lastKey = 0;
        }

        --this.keyPressCount;
    }

    // Maps device key codes to the game's key bit masks.
    public final int getKeyCode(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                return 8192;
            case -21:
            case -6:
            case 21:
                return 4096;
            case -5:
            case 53:
                return 16;
            case -4:
            case 54:
                return 8;
            case -3:
            case 52:
                return 4;
            case -2:
            case 56:
                return 2;
            case -1:
            case 50:
                return 1;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 32;
            case 49:
                return 64;
            case 51:
                return 128;
            case 55:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    private void updateDialog(int keyMask) {
        switch (keyMask) {
            case 16:
                try {
                    int step = 0;
                    // Only the fire mask 16 pages the dialog. The page advances while dialogPageNo +
                    // 1 < dialogTotal; with dialogTotal 3, presses on pages 0 and 1 advance and
                    // page 2 sets dialogWait instead.
                    if (this.dialogPageNo + 2 - 1 < this.dialogTotal) {
                        ++this.dialogPageNo;
                        ++this.dialogScroll;
                        this.dialogWait = false;
                        return;
                    }
                    this.dialogWait = true;
                    // Finishing a dialog in mode 5 sets gameState2 to 4 directly, so setMode's
                    // resets and per-mode setup do not run for this change.
                    if (this.gameState2 == 5 && this.battleTimer == this.dialogText.length() && this.dialogWait) {
                        this.dialogActive = false;
                        this.gameState2 = 4;
                    }
                    // In mode 3 the dialog ends only once the whole text is shown (battleTimer at
                    // its length) and the last page is reached.
                    if (this.gameState2 != 3 || this.battleTimer != this.dialogText.length() || !this.dialogWait) {
                        break;
                    }
                    this.endDialog();
                    return;
                } catch (Exception e) {
                    System.out.println("updateDialog error = " + e);
                    break;
                }
            default:
                break;
        }
    }

    private void advanceAfterIdle() {
        // Post-increment: the check sees the old value, so from a reset to 0 the switch first runs
        // on the eleventh call. Counting stops while dialogActive is true.
        if (!this.dialogActive && this.blinkFrame2++ >= 10) {
            switch (this.mapId) {
                case 6:
                case 10:
                    this.setMode((byte) 12);
                    return;
                case 7:
                    this.setMode((byte) 14);
                    this.audioManager.playIndex = 0;
                    return;
                case 8:
                    // setMode(26) already loads room images 26. Images 21 are loaded on top, after
                    // the mode change.
                    this.setMode((byte) 26);
                    this.soundPlayer.loadRoomImages(21, true);
                    this.bgScrollIndex = 0;
                    return;
                case 9:
                    // setMode(20) loads no room images itself, so images 20 are loaded here.
                    this.setMode((byte) 20);
                    this.soundPlayer.loadRoomImages(20, true);
                    this.bgScrollIndex = 0;
                    return;
                case 11:
                    this.setMode((byte) 0);
                    break;
                default:
                    break;
            }
        }
    }

    public final void handleDigit2(int digitCode) {
        // 48 is the code of the digit '0', so difficulty 2 matches 50 (KEY_NUM2).
        if (difficulty + 48 == digitCode) {
            this.setMode((byte) 0);
            this.gameData.setState((byte) 52);
        }
    }

    public final void endDialog() {
        this.dialogActive = false;
    }
}

/*
 * Runs scripted bosses and story enemies in two families, chosen by stateGroup. Family 1 steps
 * through personGridB scripts. Family 2 steps through animFrames rows or its own step list. Both
 * use the stats array, and several static counters are shared by every instance. Each frame, reset
 * closes finished animations and fires timed bullets and effects, then applyMovement, moveStep and
 * think propose, commit and react to movement, and advanceFrame moves the animation on. Bullets,
 * effects and melee all lead into hurt, which posts a damage popup, lowers HP and starts death
 * state 14.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BOSS怪 使用
 *
 */
public final class Boss extends Actor {
    //--------NPC数组stats[]中变量---------------
    //stats[0]---记录目标x坐标
    //stats[1]---记录y坐标
    //stats[2]---记录行动组
    //stats[3]---记录actionParam
    //stats[4]---X轴速度
    //stats[5]---Y轴速度
    //stats[6]---运动终点X
    //stats[7]---重力
    //stats[8]---跳跃
    //stats[9]---记录受到的伤害值
    //stats[11]---运动距离左端点
    //stats[12]---运动距离右端点
    //stats[13]---掉落道具数量
    //stats[14]---掉落索引
    //stats[15]---运动速度
    //stats[16]---记录游戏对象编号
    //stats[17]---敌人类型，对应画面
    //stats[18]---冲刺间隔
    //stats[19]---冲刺计数器
    //stats[20]---出场方式
    //stats[21]---默认动作编号
    //stats[22]---行动模式
    //stats[23]---移动方向

    public short[] stats = new short[24];

    /**
     * Cleared by opcode 111; checkTrigger holds a 111 step until this is true. The constructor
     * sets it.
     */
    public boolean ready;

    /**
     * Set when the boss finishes a rush (states 20, 21, 31, 32), lands from state 35, ends an
     * attack sequence, or completes state 38 inside sequence 2. It is cleared when sequence 2
     * starts. think reads it to leave sequences 1, 3 and 2 once the player is close or no longer
     * overlapping.
     */
    private boolean chasing = false;

    /**
     * Set on landing in state 39 and read by checkTrigger for opcode 39. spawnAt clears it.
     */
    private boolean dropLanded = false;

    /**
     * Static, so every boss shares one value. While it is true, think does nothing for type-2
     * bosses. tickStun clears it when this instance's stunTimer counts down to zero.
     */
    public static boolean stunned = false;  //控制眩晕

    /**
     * Static frame counter shared by all instances. setState(1) on a type-1 actor zeroes it, and
     * updateFrame counts it for type 5 in state 1 so that the bullet volley fires on the second
     * frame only.
     */
    public static int steps;


    /**
     * Index into yOffsets for the type-7 state-15 volley. The end of state 15 zeroes it and each
     * of the five shots adds one, so it runs from 0 to 4 and stays inside the five-entry table.
     */
    public byte dropIndex = 0; //Y偏移索引

    /**
     * Raised by takeMeleeHit after six counted hits. It pauses the game, makes paint draw the
     * prompt icon, and lets reset turn key code 56 into player state 52. The key, a 60-paint
     * timeout, a hit during state 52, or the boss's death clears it.
     */
    public boolean finisherPromptShown = false; //是否展示特效

    /**
     * Counts paints while the prompt is shown. paint closes the prompt and unpauses the game when
     * it reaches 60, then sets it back to 0.
     */
    public int finisherPromptTimer; //特效计时器

    /**
     * Reset by setState(25); checkTrigger ends an opcode-25 step at 80.
     */
    public short charge = 0; //蓄力计时器

    /**
     * Static, so melee hits on any boss add to one shared count. It goes back to 0 when the prompt
     * opens or when a type-2 boss dies.
     */
    public static int attackCount = 0; //角色攻击BOSS次数计数

    /**
     * Counted down once per frame by tickStun while nonzero; the constructor starts it at 0.
     */
    private byte stunTimer;
    /**
     * A bullet hit sets it to 20. advanceFrame counts it down and, once it is no longer positive,
     * restores stats[10] to 3 and parks it at -1.
     */
    private byte cooldown = -1;  //受伤计数器

    /**
     * These are the steps of sequence 3. spawnAt points this at defaultSteps.
     */
    private short[][] ownSteps = null;

    /**
     * Step {36} sets walk state 36 and ends when its animation reaches the last frame. Step {100,
     * 10} then waits until animTimer passes 10.
     */
    private static final short[][] defaultSteps = {{36}, {100, 10}};



    //BOSS位移Y偏移
    private static final byte[] yOffsets = { 0, -30, -30, -30, -30 };

    //BOSS碰撞框
    private static final short[][] hitBoxes = { { -40, -40, 80, 31 }, { -130, -43, 260, 60 },{ 15, -36, 80, 30 },  null ,{ -130, -13, 260, 100 }, { 10, -50, 20, 31 }, { -40, -32, 70, 32 },  { 0, -30, 48, 31 }, { -10, -30, 50, 30 },
        { 10, -40, 90, 31 },{ -15, -13, 30, 100 },
    };

    //BOSS数值表------------------------------------------
    private static final short[][] statTable = { { 22, 0, 1, 8, 3, 1, 5 }, { 22, 0, 2, 5, 4, 1, 3 }, { 26, 0, 3, 8, 5, 1, 3 }, { 26, 0, 4, 5, 6, 1, 5 },{ 26, 0, 5, 5, 7, 1, 5 },
            { 20, 0, 6, -1, 8, -1, 10 }, { 35, 0, 7, -1, 9, -1, 10 },{ 35, 0, 8, -1, 10, -1, 10 }, { 55, 0, 9, -1, 11, -1, 10 },{ 55, 0, 9, -1, 11, -1, 10 }, { 26, 0, 5, -1, 7, 4, 5 }};

    /**
     * Keeps think's opcode-56 distance decision to one run per step; cleared when the step times
     * out.
     */
    public boolean rangeChecked = false;

    /**
     * Blocks a second reposition move during an opcode-56 step. The range check clears it, and the
     * end of state 1 or 9 sets it for the default types.
     */
    public boolean repositioned = false;

    /**
     * Static; -1 until a state-10 or state-11 animation ends. It is shared by all instances, so
     * one boss's timing feeds every boss running opcode 50.
     */
    public static short savedAnimTimer = -1;

    /**
     * Static choice made at animTimer 2 of opcode 50: 0 leads to states 10 then 1, 1 leads to
     * states 11 then 9.
     */
    public static short branch = 0;

    /**
     * Read only during opcode 50 while the boss is in state 1 or 9, once per frame, matching
     * stepIndex against the even entries.
     */
    public static final byte[] rangeTable = { 4, 60, 10, 40, 16, 20, 22, 0, 25, -30 };

    /**
     * Static count of live type-1 actors: each type-1 constructor adds one, and the end of death
     * state 14 removes one.
     */
    public static byte remaining;

    /**
     * Counts bounces near y 288 for types 7 and 9 in bounce mode 0; moveY advances the script once
     * it passes 1.
     */
    public byte bounceCount;

    /**
     * Image number of the last piece paintFrame drew, printed if drawing fails.
     */
    public int imageIndex;

    /**
     * Source rectangle, refilled for each piece paintFrame draws.
     */
    public short[] frameBox = new short[4];

    /**
     * Thirty damage-number slots, each {active, screen x, screen y, countdown, value}; hurt fills
     * them and advanceFrame ages them.
     */
    public int[][] popups = new int[30][5];

    /**
     * Slot chosen by the most recent hurt call.
     */
    public int popupSlot = 0;

    /**
     * Ground height that snapToGround pins prevY to while the actor stands on something.
     */
    public int baseY;

    /**
     * snapToGround sets it to -1 whenever the ground state is not 0.
     */
    public int fallTimer;

    /**
     * A true value makes getGroundState return 0. searchGround and checkTrigger also treat it as
     * standing on ground.
     */
    public boolean wasBlocked;


    /**
     * Pool instance: it stays hidden, and reset skips it, until spawnAt fills it through
     * applyTemplate, which sets visible.
     */
    public Boss(){
        visible=false;
    }
    /*** 初始化BOSS怪
     * @param group
     * @param kind
     * @param direction
     */
    public Boss(int group, int kind, int direction) {
        // progress only records how far construction got, for the log line in the catch block.
        int progress = 0;
        // An exception while reading the tables is only printed with group, kind and progress; the
        // actor keeps whatever fields were set before it.
        try {
            // row stays null for a group other than 1 or 2, so row[0] below throws for those
            // groups and construction ends in the catch block.
            short[] row = null;
            stateGroup=(byte) group;
            // Only types 1 and 2 pick a data row. Type 1 reads personTable; type 2 reads
            // trackTable and trackGridA for direction 0, and objectMapG and spareGrid otherwise.
            switch (group) {
                case 1: { //NPC
                    row = ResourceLoader.personTable[kind];
                    // Column 6 of the person row is the default sequence that onFrame restarts
                    // when a script ends in certain game states.
                    stats[21] = row[6];
                    // Kind 0 gets flags 0 and every other kind gets flags 1.
                    if (kind == 0) {
                        flags=0;
                    } else {
                        flags=1;
                    }
                    // Counted here and removed again when death state 14 finishes in updateFrame.
                    remaining++;
                    break;
                }
                case 2: {
                    progress = 1;
                    row = direction == 0 ? ResourceLoader.trackTable[kind] : ResourceLoader.objectMapG[kind];
                    progress = 2;
                    ownSteps = direction == 0 ? ResourceLoader.trackGridA[kind] : ResourceLoader.spareGrid[kind];
                    progress = 3;
                    // Constructed type-2 bosses start on sequence 3, which reads ownSteps.
                    scriptIndex =3;
                    break;
                }
                default:
                    break;
            }

            // The cast keeps only the low byte, so a kind of 200 would be stored as -56.
            stats[16] = (byte) kind;
            // posX and prevX start equal, so the first applyMovement begins from a standing
            // position with nothing pending.
            prevX = posX = row[0];
            prevY = posY = row[1];
            progress = 4;
            // This has to follow the position setup: applyTemplate copies posY into stats[1] as
            // the home height.
            applyTemplate(row);
            progress = 5;
            // Entrance mode 1 marks a constructed boss. think sends it back to sequences 3 or 6,
            // where a spawned one (mode 2) goes to 5.
            stats[20] = 1;
            ready = true;
            // Zero velocity and the idle animation come first. With scriptStep at -1, the onFrame
            // call below reads step 0.
            setState((byte) 0);
            scriptStep = -1;
            stunTimer = 0;
            onFrame();
        } catch (Exception e) {
            System.out.println("boss init error = " + e + " type = " + group + " debug = " + progress + "index = " + kind);
        }

    }

    /**
     * Copies a seven-value template row onto the actor: {x, y, HP base, behavior mode, enemy type,
     * left limit, right limit}. It then fills the combat values from statTable.
     */
    private void applyTemplate(short[] source) {
        // Fresh Prop objects are created on every call, so a boss placed again through spawnAt
        // starts from new values.
        for (int i=0;i<properties.length;i++){
                properties[i] = new Prop();
        }
        // Home height: group-2 think starts sequence 5 when posY drops below it, and group-1 state
        // 13 steers back toward it.
        stats[1] = (short) posY;
        // HP and maximum HP are the template value plus 100; a template value of 50 gives 150 for
        // both.
        properties[0].value=((short) (source[2] + 100));
        properties[0].max=((short) (source[2] + 100));
        // Behavior mode: it picks the hit box row and the animFrames row the group-2 scripts read.
        stats[22] = source[3];
        // Enemy type must be stored before the getStat calls below, because getStat picks its
        // statTable row with it.
        stats[17] = source[4];
        // Left and right x limits for clampX; -1 leaves that side open.
        stats[11] = source[5];
        stats[12] = source[6];
        // Property 3 is the damage applyAttackArea passes to attackPlayer.
        properties[3].value=getStat(0);
        properties[4].value=getStat(1);
        picture = getStat(2);
        stats[18] = getStat(3);
        spriteIndex = (byte) getStat(4);
        stats[15] = getStat(5);
        stats[13] = getStat(6);
        visible = true;
        // stats[10] starts at 3, the same value advanceFrame restores when the hurt cooldown ends.
        stats[10] = 3;
    }
    /**
     * Column use: 0 and 1 go to properties 3 and 4, 2 to picture, 3 to the dash interval stats[18], 4
     * to spriteIndex, 5 to the speed stats[15], and 6 to the drop count stats[13].
     */
    private short getStat(int column) {
        // For type 2 the row is {26, 0, 3, 8, 5, 1, 3}, so column 2 gives picture 3 and column 6
        // drops three items.
        return statTable[stats[17]][column];
    }
    /**
     * Places a pooled boss from entries[i]. entry[0] picks the entrance: 1 left of the camera, 2
     * right of it, 3 at the camera top with x from entry[1], and anything else the absolute point
     * (entry[0], entry[1]).
     */
    public final void spawnAt(short[][] entries, int i) {
        short[] entry=null;
        // The same entry row goes on to serve as the template, so entry[2] to entry[6] must hold
        // HP, mode, type and limits.
        switch ((entry=entries[i])[0]) {
            case 1: {
                // Each later index starts 5 px further left. Index 2 appears at cameraX - 15.
                posX = Sprite.game.cameraX - 5 - i * 5;
                posY = entry[1];
                break;
            }
            case 2:  {
                // Each later index starts 10 px further right. Index 2 appears at cameraX + 265.
                posX = Sprite.game.cameraX + 240 + 5 + i * 10;
                posY = entry[1];
                break;
            }
            case 3: {
                posX = entry[1];
                posY = Sprite.game.cameraY;
                break;
            }
            default: {
                posX = entry[0];
                posY = entry[1];
                break;
            }
        }
        // The pooled boss is given the shared two-step list in case its script reaches sequence 3.
        ownSteps=defaultSteps;
        // Spawned bosses start on sequence 5 rather than the constructed bosses' sequence 3.
        scriptIndex=5;
        applyTemplate(entry);
        stats[20] = 2;
        // Pool instances always run as type 2, whatever they held before.
        stateGroup= 2;
        scriptStep = -1;
        // Clears the last damage value left from a previous life.
        stats[9] = 0;
        dropLanded = false;
        // onFrame reads step 0 of sequence 5 first, and setState(0) then puts the boss idle with
        // zero velocity. The step's opcode stays in stepData for checkTrigger.
        onFrame();
        setState((byte) 0);
    }


    /**
     * Moves the boss to an entrance point using the same four placement rules as spawnAt, without
     * touching its template or script.
     */
    public final void enterAt(short[][] entries, int i) {
        short[] entry=null;
        switch ((entry=entries[i])[0]) {
            case 1: { //从左侧出现
                posX = Sprite.game.cameraX - 5 - i * 5;
                posY = entry[1];
                break;
            }
            case 2: { //从右侧出现
                posX = Sprite.game.cameraX + 240 + 5 + i * 10;
                posY = entry[1];
                break;
            }
            case 3: { //从上方出现
                posX = entry[1];
                posY = Sprite.game.cameraY;
                break;
            }
            default: {
                posX = entry[0];
                posY = entry[1];
                break;
            }
        }
        // Only levels 17, 18 and 19 add a screen scroll and an entrance effect, with effect
        // variants 0, 1 and 2; other levels just move the boss.
        switch (GameCanvas.currentLevel) {
            case 17: {
                Sprite.game.setScrollSteps(1, 1, ImageDraw.stepOffsetsX[1].length - 1, ImageDraw.stepOffsetsY[1].length - 1);
                Effect.spawn(posX, posY, 1, 13, 0, 0, 0, 17);
                break;
            }
            case 18: {
                Sprite.game.setScrollSteps(1, 1, ImageDraw.stepOffsetsX[1].length - 1, ImageDraw.stepOffsetsY[1].length - 1);
                Effect.spawn(posX, posY, 1, 13, 1, 0, 0, 18);
                break;
            }
            case 19: {
                Sprite.game.setScrollSteps(1, 1, ImageDraw.stepOffsetsX[1].length - 1, ImageDraw.stepOffsetsY[1].length - 1);
                Effect.spawn(posX, posY, 1, 13, 2, 0, 0, 19);
                break;
            }
        }
    }
    /*** 设置状态
     * @param action 目标状态
     */
    public final void setState(byte action) {
        // Velocity is chosen per family and state. Every call then swaps the animation through
        // changeFrame, and other families keep their current velocity.
        switch (stateGroup) {
            case 1: {
                switch (action) {
                    case 1: {
                        // Type 7 keeps whatever velocity it already had when it enters state 1.
                        if (stats[17] != 7) {
                            velocityX = (applyFacing(10));
                            velocityY = (stats[5]);
                        }
                        // Shared by every instance, so any type-1 actor entering state 1 restarts
                        // the type-5 volley count.
                        steps = 0;
                        break;
                    }
                    case 2: {
                        // Direction -1 moves against the facing; checkTrigger's opcode 2 flips its
                        // arrival test to match.
                        velocityX = (stats[23] == -1 ? (-applyFacing(stats[4])) : (applyFacing(stats[4])));
                        velocityY = (stats[5]);
                        break;
                    }
                    case 3:
                    case 7:
                    case 8: {
                        // Speeds come from the values the last movement opcode stored in stats[4]
                        // and stats[5].
                        velocityX = (applyFacing(stats[4]));
                        velocityY = (stats[5]);
                        break;
                    }
                    case 4:
                    case 18: {
                        // States 4 and 18 start a fall at 2 px per frame; applyGravity then adds 2
                        // per frame up to 24.
                        velocityX = (0);
                        velocityY = (2);
                        break;
                    }
                    case 9: {
                        // Types 8 and 6 keep their current velocity in state 9.
                        if (stats[17] != 8 && stats[17] != 6) {
                            velocityX = (applyFacing(10));
                            velocityY = (stats[5]);
                        }
                        break;
                    }
                    case 12: {
                        // Fixed 5 and 10 whatever the facing; checkTrigger ends opcode 12 once
                        // posY reaches 200.
                        velocityX = 5;
                        velocityY = 10;
                        break;
                    }
                    case 13: {
                        switch (stats[17]) {
                            case 4: {
                                // Kinds 4, 0 and 6 stand still in state 13; any other type-4 kind,
                                // for example 3, moves 5 along its facing.
                                if (stats[16] != 4 && stats[16] != 0 && stats[16] != 6) {
                                    velocityX = (applyFacing(5));
                                } else {
                                    velocityX = (0);
                                }
                                break;
                            }
                            case 5: {
                                velocityX = (applyFacing(5));
                                break;
                            }
                            case 8: {
                                velocityX = (0);
                                break;
                            }
                            // The default types drift toward home height stats[1]: 1 px up per
                            // frame when lower than home, 4 px down otherwise.
                            default: {
                                velocityX = (applyFacing(3));
                                if (posY > stats[1]) {
                                    velocityY = (-1);
                                } else {
                                    velocityY = (4);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 19: {
                        // State 19 stops all movement.
                        velocityY = 0;
                        velocityX = 0;
                        break;
                    }
                    case 22: {
                        // Knocked away from the player: a player to the left (smaller posX) pushes
                        // the boss right at 3.
                        velocityX = (Sprite.game.player.posX < posX ? 3 : (-3));
                        // checkCeiling also aligns prevY to the tile it found. The hop therefore
                        // starts at 0 on a blocking tile and at -10 otherwise.
                        velocityY = (checkCeiling() ? 0 : (-10));
                        // The hit effect depends on the player's flags; values other than 0 and 1
                        // spawn nothing.
                        switch (Sprite.game.player.flags) {
                            case 0: {
                                Effect.spawn(posX - Sprite.game.player.applyFacing(10), posY - 10, 1, 13, 13, 0, 0, 11);
                                break;
                            }
                            case 1: {
                                Effect.spawn(posX - Sprite.game.player.applyFacing(10), posY - 10, 1, 13, 12, 0, 0, 11);
                                break;
                            }
                        }
                        break;
                    }
                    case 23: {
                        // State 23 follows 22 when its animation ends. applyGravity adds 3 per
                        // frame, and landing in moveY switches to state 24.
                        velocityX = (Sprite.game.player.posX < posX ? 4 : (-4));
                        velocityY = (2);
                        break;
                    }
                    default: {
                        velocityY = (0);
                        velocityX = (0);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (action) {
                    case 0: {
                        velocityX = 0;
                        velocityY = 0;
                        break;
                    }
                    case 1:
                        // Walk speed comes from statTable column 5, stored in stats[15].
                        velocityX = (applyFacing(stats[15])); //设置运动速度
                        velocityY = (0);
                        break;
                    case 3: {
                        velocityX = 0;
                        // Falling starts at 1 px per frame; applyGravity adds 6 per frame up to
                        // 28.
                        velocityY = 1;
                        break;
                    }
                    case 4:
                        setJumpPower(3);
                        velocityX = (applyFacing(3));
                        // computeJumpVelocity gets jump power 3 and height 60. State 4 then
                        // applies gravity 4 per frame, capped at 20, in applyGravity.
                        velocityY = ((short) computeJumpVelocity(getJumpPower(), 60));
                        // The jump state is recorded here, before changeFrame picks the animation.
                        actionState = 4;
                        break;
                    case 11:
                        // Outside appState 16, a hurt boss facing the same way as the player's
                        // flags turns round.
                        if (Sprite.game.appState != 16) {
                            if (getFacing((byte) 0) == Sprite.game.player.flags) {
                                if (getFacing((byte) 0) == 1) {
                                    setFlag((byte) 0,(byte) 0);
                                } else {
                                    setFlag((byte) 0,(byte) 1);
                                }
                            }
                        }
                        velocityX = 0;
                        break;
                    // Death: the boss hides, explodes on the side matching the player's flags, and
                    // drops stats[13] items.
                    case 14: {
                        velocityY = 0;
                        velocityX = 0;
                        visible = false;
                        if (Sprite.game.player.flags == 1) {  //BOSS爆炸
                            Effect.spawn(posX, posY, 1, 15, 4, 0, 0, 13);
                        } else {
                            Effect.spawn(posX, posY, 1, 15, 4, 0, 1, 13);
                        }
                        int spreadX = 0;
                        int spreadY = 0;
                        for (int i = 0; i < stats[13]; i++) { //掉落道具
                            // Offsets grow with i, so drop 0 lands exactly at the boss while later
                            // drops fan out down and to the left.
                            spreadX = (ImageDraw.randomRange(10, 20));
                            spreadY = (ImageDraw.randomRange(10, 30));
                            byte item;
                            // The first four drops (i from 0 to 3) are item 2; later ones come
                            // from bossDropKinds. With spreadX 15 and spreadY 20, drop 2 lands at posX -
                            // 30, posY + 40.
                            if (i > 3) {
                                item = ImageDraw.bossDropKinds[ImageDraw.randomIndex(3)];
                            } else {
                                item = 2;
                            }
                            // The random spreads are still rolled in gameState 1, but no item is
                            // dropped there.
                            if (GameCanvas.gameState != 1) {
                                Sprite.game.dropItem(posX - i * spreadX, posY + i * spreadY, item);
                            }
                        }
                        break;
                    }
                    case 25:
                        // charge restarts, so checkTrigger waits for it to reach 80 again.
                        charge = 0;
                        break;
                    case 34: {
                        // A hop away from the player, like type-1 state 22 but without the hit
                        // effect. When the animation ends, reset moves on to state 35.
                        velocityX = Sprite.game.player.posX < posX ? 3 : -3;
                        velocityY = (checkCeiling() ? 0 : (-10));
                        break;
                    }
                    case 35: {
                        // Gravity adds 3 per frame in state 35. Landing returns the boss to idle
                        // with chasing set.
                        velocityX = (Sprite.game.player.posX < posX ? 4 : (-4));
                        velocityY = (2);
                        break;
                    }
                    case 36:
                        switch (stats[17]) {
                            // Type 7 stands still in state 36; other types walk at their statTable
                            // speed.
                            case 7: {
                                velocityX = 0;
                                velocityY = 0;
                                break;
                            }
                            default: {
                                velocityX = (applyFacing(stats[15]));
                                velocityY = (0);
                                break;
                            }
                        }
                        break;
                    case 37:
                        // Backs off at 4 px against the facing; type 7 keeps its current velocity.
                        if (stats[17] != 7) {
                            velocityX = (-applyFacing(4));
                            velocityY = (0);
                        }
                        break;
                    case 38: {
                        // Starts the repeat count that reset compares with the dash interval
                        // stats[18] each time state 38 completes.
                        stats[19] = 0;
                        velocityY = 0;
                        velocityX = 0;
                        break;
                    }
                    case 39:
                        // A straight drop at 9 px per frame; applyGravity does not change velocity
                        // in state 39.
                        velocityX = (0);
                        velocityY = (9);
                        break;
                    default:
                        velocityY = (0);
                        velocityX = (0);
                        break;
                }
                break;
            }
        }

        // A bad type or state is printed, and the velocity chosen above still stands.
        try {
            changeFrame(action,ResourceLoader.otherBytesA[stats[17]]);
        } catch (Exception e) {
            System.out.println("changeFrame sssssssssssssssssss=  " + e + " enemyType = " + stats[17] + " action = "  + action);
        }
    }

    private void tickStun() {
        // Counts down only while nonzero, and clears the shared stunned flag when it reaches zero.
        if (stunTimer != 0) {
            stunTimer--;
            if (stunTimer <= 0) {
                stunTimer = 0;
                stunned = false;
            }
        }
    }

    /**
     * Checks anchor 6's tile and the one above it. On a blocking tile, prevY goes to that tile's
     * bottom plus the per-state offset; row 10 with offset -5 gives 11 * 16 - 5 = 171.
     */
    private boolean checkCeiling() {
        // Anchor 6's tile column and row are read, then that row and the row above are tested from
        // top to bottom.
        int[] anchor = getAnchorPos(6);
        for (int cy = anchor[1] - 1; cy <= anchor[1]; cy++) {
            int cx = anchor[0];
            if (Actor.isBlocked(Sprite.game.getTile(cx, cy), velocityY)) {
                prevY = (cy + 1) * 16 + ResourceLoader.bodySizes[picture][1 + (actionState << 1)];
                return true;
            }
        }
        return false;
    }


    /**
     * Reports whether melee may land: type 1 ignores it in death and knockback states 14, 22, 23
     * and 24. Type 2 ignores it in 14, 22, 33, 34, 35 and 39, and any other family always refuses
     * it.
     */
    public final boolean canTakeMeleeHit() {
        switch (stateGroup) {
            case 1: {
                return actionState != 14 && actionState != 22 && actionState != 23 && actionState != 24;
            }
            case 2: {
                return  actionState != 14 && actionState != 22 && actionState != 34 && actionState != 35 && actionState != 39 && actionState != 33;
            }
        }
        return false;
    }

    public final void takeMeleeHit() {
        int bug = 0;
        try {
            switch(stateGroup) {
                // A type-2 boss turns to face its attacker as in state 11. In sequence 3 it is
                // also sent back to the start of sequence 1.
                case 2:
                    if (Sprite.game.appState != 16) {
                        if (getFacing((byte) 0) == Sprite.game.player.flags) {
                            if (getFacing((byte) 0) == 1) {
                                setFlag((byte) 0,(byte) 0);
                            } else {
                                setFlag((byte) 0,(byte) 1);
                            }
                        }
                    }
                    if (scriptIndex == 3) {
                        setNextAction(1);
                    }
                    break;
            }
            // While charging in state 25 the hit adds no spark, no count and no damage; the turn
            // and sequence change above still happen.
            if (actionState == 25) {
                return;
            }
            // Only player kind 0 adds the gem-coloured hit spark, mirrored by the player's flags.
            switch (Sprite.game.player.actorKind) {
                case 0: {
                    byte item=PlayerActor.meleeGem;
                    if (Sprite.game.player.flags == 1) {
                        Effect.spawn(posX, posY + 15, 1, 17, item, 0, 0, 12);
                    } else {
                        Effect.spawn(posX, posY + 15, 1, 17, item, 0, 1, 12);
                    }
                    break;
                }
            }

            attackCount++;
            if (attackCount >= 6) {
                // The prompt opens only outside gameState 1 and when the player is not in state
                // 54, 13 or 52. Types 4 and 10 never open it, and their hits keep counting past 6.
                if (Sprite.game.playerActor.actionState != 54 && Sprite.game.playerActor.actionState != 13 && Sprite.game.playerActor.actionState != 52) {
                    if (GameCanvas.gameState != 1) {
                        if (stats[17] != 4 && stats[17] != 10) {
                            attackCount = 0;
                            finisherPromptShown = true;
                            Sprite.game.paused = true;
                        }
                    }
                }
            }
            // Type 1 marks a melee hit, which hurt uses to refill the player's resources.
            hurt(Sprite.game.playerActor.getAttackPower(Sprite.game.player.actorKind),1);

        } catch (Exception e) {
            System.out.println("attack err-r " + e + " bug = " + bug);
        }
    }

    /*** BOSS thinking状态
     */
    private void think() {
        int bug = 0;
        try {
            if (stateGroup == 2) {
                // In these states the whole method, script stepping included, is skipped, so a
                // boss falling, hopping, hurt or dying holds its current step.
                if (actionState == 34 || actionState == 35 || actionState == 22 || actionState == 11 || actionState == 3 || actionState == 14) {
                    return;
                }
                if (stunned) {
                    return;
                }
            } else if (stateGroup == 1) {
                if (actionState == 17 || actionState == 14 || actionState == 22 || actionState == 23 || actionState == 24 || actionState == 14) {
                    return;
                }
            }
            bug = 1;
            // Actor's script step: checkTrigger → onFrame, doAction, the animTimer tick and the
            // opcode-106 camera shift.
            updateActor();
            // In appStates 16 and 19 the script still advances, but none of the AI decisions below
            // run.
            if (Sprite.game.appState == 16 || Sprite.game.appState == 19) {
                return;
            }
            bug = 2;
            switch (stateGroup) {
                case 1: {
                    // Opcodes 50 to 57 are AI steps. checkTrigger returns false for them, so only
                    // this switch moves past them, by calling onFrame.
                    switch (stepData[0]) {
                        case 54: {
                            if (stats[17] == 19) {
                                // Opcode 54 gives type 19 a choice at animTimer 3: attack state 6
                                // within 30 px of the player, state 13 otherwise. Any later frame
                                // within 40 px also forces state 6.
                                switch (animTimer) {
                                    case 3: {
                                        if (Math.abs(Sprite.game.playerActor.posX - posX) <= 30) {
                                            setState((byte) 6);
                                        } else {
                                            setState((byte) 13);
                                        }
                                        break;
                                    }
                                }
                                if (Math.abs(Sprite.game.playerActor.posX - posX) <= 40) {
                                    setState((byte) 6);
                                }
                                faceTarget(Sprite.game.playerActor.posX);
                                if (animTimer > (animLimit)) {
                                    onFrame();
                                }
                            } else {
                                // Other types fire state 16 at animTimer 3 and wait out the
                                // 60-frame limit.
                                switch (animTimer) {
                                    case 3: {
                                        setState((byte) 16);
                                        break;
                                    }
                                    default: {
                                        if (animTimer > (animLimit)) {
                                            onFrame();
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 55: {
                            // At animTimer 2 the player's position becomes the target. After that
                            // the step ends once the boss is within 25 px of the target height;
                            // onFrame gives opcode 55 the same 30-frame limit as 56, through the
                            // fall-through.
                            switch (animTimer) {
                                case 2: {
                                    stats[0] = (short) Sprite.game.player.posX;
                                    stats[1] = (short) Sprite.game.player.posY;
                                    faceTarget(stats[0]);
                                    setState((byte) 13);
                                    break;
                                }
                                default: {
                                    if (Math.abs(posY - stats[1]) <= 25) {
                                        onFrame();
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 56: {
                            switch (animTimer) {
                                case 2: {
                                    // The target height is written to both stats[6] and stats[1],
                                    // so it also replaces the home height.
                                    stats[6] = stats[1] = (short) Sprite.game.player.posY;
                                    stats[0] = (short) Sprite.game.player.posX;
                                    break;
                                }
                                default: {
                                    // repositioned and rangeChecked make each of these decisions once per
                                    // step. rangeChecked is cleared only when the step times out
                                    // below.
                                    if (Math.abs(posY - stats[1]) > 25 && !repositioned) {
                                        // More than 25 px off the target height, the boss takes
                                        // one repositioning move: right near the left side (posX
                                        // below 60), left past 400, otherwise along its facing.
                                        if (posX < 60) {
                                            velocityX = (5);
                                        } else if (posX > 400) {
                                            velocityX = (-5);
                                        } else {
                                            velocityX = applyFacing(5);
                                            velocityY = (0);
                                        }
                                        setState((byte) 2);
                                        repositioned = true;
                                        break;
                                    }
                                    // More than 180 px from the target x, it turns toward the
                                    // player and takes one repositioning move.
                                    if (Math.abs(posX - stats[0]) > 180 && !repositioned) {
                                        faceTarget(Sprite.game.player.posX);
                                        velocityX = applyFacing(5);
                                        setState((byte) 2);
                                        repositioned = true;
                                        break;
                                    }
                                    // Within range it decides once: closer than 60 px a lunge in
                                    // state 1, closer than 180 px state 15, and otherwise idle. A
                                    // distance of 100 gives state 15.
                                    if (!rangeChecked) {
                                        repositioned = false;
                                        setState((byte) 0);
                                        velocityX = (0);
                                        if (Math.abs(posX - stats[0]) < 60) {
                                            faceTarget(Sprite.game.player.posX);
                                            stats[4] = 5;
                                            velocityX = applyFacing(5);
                                            setState((byte) 1);
                                        } else if (Math.abs(posX - stats[0]) < 180) {
                                            faceTarget(Sprite.game.player.posX);
                                            setState((byte) 15);
                                        }
                                        rangeChecked = true;
                                    }
                                    break;
                                }
                            }
                            // After 30 frames the step ends and the range check is armed for the
                            // next step.
                            if (animTimer > (animLimit)) {
                                onFrame();
                                rangeChecked = false;
                            }
                            break;
                        }
                        case 57: {
                            // At animTimer 10 a player more than 40 px away is chased at speed 5.
                            // Once the boss is within 40 px it faces the player and ends the step.
                            if (animTimer == 10 && Math.abs(posX - Sprite.game.player.posX) > 40) {
                                faceTarget(Sprite.game.player.posX);
                                stats[4] = (short) applyFacing(5);
                                setState((byte) 2);
                            }
                            if (Math.abs(posX - Sprite.game.player.posX) <= 40) {
                                faceTarget(Sprite.game.player.posX);
                                onFrame();
                            }
                            break;
                        }
                        case 50: {
                            // At animTimer 2 a coin flip picks the wind-up: 0 leads to state 10, 1
                            // to state 11.
                            if (animTimer == 2) {
                                branch =(byte) ImageDraw.randomIndex(2);
                                switch (branch) {
                                    case 0: {
                                        setState((byte) 10);
                                        break;
                                    }
                                    case 1: {
                                        setState((byte) 11);
                                        break;
                                    }
                                }
                                break;
                            }
                            // The frame after the wind-up ended, branch 0 goes on to state 1 and
                            // branch 1 to state 9.
                            if (animTimer == savedAnimTimer + 1) {
                                velocityX = applyFacing(10);
                                switch (branch) {
                                    case 0: {
                                        setState((byte) 1);
                                        break;
                                    }
                                    case 1: {
                                        setState((byte) 9);
                                        break;
                                    }
                                }
                                break;
                            }
                            int offset = 0;
                            // During states 9 and 1 every matching rangeTable frame emits an
                            // effect (state 9) or a falling bullet from the camera top (state 1).
                            if (actionState == 9 || actionState == 1) {
                                for (int i = 0; i < rangeTable.length >> 1; i++) {
                                    // rangeTable holds five (frame, x offset) pairs. On frame 25
                                    // the offset is fixed at -30, or -22 when flags is 1, so the
                                    // hit lands at posX + 30 or posX + 22; on the other frames it
                                    // goes through applyFacing.
                                    if (stepIndex == rangeTable[i << 1]) {
                                        if (stepIndex == 25) {
                                            if (flags == 1) {
                                                offset = rangeTable[(i << 1) + 1] + 8;
                                            } else {
                                                offset = rangeTable[(i << 1) + 1];
                                            }
                                            if (actionState == 9) {
                                                Effect.spawn(posX - offset, posY, 1, 21, 0, 0, 0, 24);
                                            } else {
                                                Bullet.spawn(30, 18, 34, posX - offset, Sprite.game.cameraY, 1, 14, Sprite.game.enemyBullets, 3, 0);
                                            }
                                        } else if (actionState == 9) {
                                            if (flags == 0) {
                                                Effect.spawn(posX - applyFacing(rangeTable[(i << 1) + 1]), posY, 1, 21, 0, 0, 0, 24);
                                            } else {
                                                Effect.spawn(posX - applyFacing(rangeTable[(i << 1) + 1]), posY, 1, 21, 0, 0, 0, 24);
                                            }
                                        } else {
                                            if (flags == 0) {
                                                Bullet.spawn(30, 18, 34, posX - applyFacing(rangeTable[(i << 1) + 1]), Sprite.game.cameraY, 1, 14, Sprite.game.enemyBullets, 3, 0);
                                            } else {
                                                Bullet.spawn(30, 18, 34, posX - applyFacing(rangeTable[(i << 1) + 1]), Sprite.game.cameraY, 1, 14, Sprite.game.enemyBullets, 3, 0);
                                            }
                                        }
                                    }
                                }
                            }
                            // Once the follow-up is under way, reaching x 45 facing flag 0, or x
                            // 299 facing flag 1, pins the boss there and ends the step.
                            if (savedAnimTimer != -1 && animTimer > savedAnimTimer + 1) {
                                if (posX < 45 && flags == 0) {
                                    posX = 45;
                                    onFrame();
                                }
                                if (posX >= 299 && flags == 1) {
                                    posX = 299;
                                    onFrame();
                                }
                            }
                            break;
                        }
                        case 51: {
                            // Opcode 51 only turns toward the player and ends on the same frame.
                            faceTarget(Sprite.game.player.posX);
                            onFrame();
                            break;
                        }
                        case 53: {
                            switch (animTimer) {
                                case 3: {
                                    // At animTimer 3 a boss right of x 125 fires state 15;
                                    // otherwise the step is skipped at once. The 60-frame limit
                                    // ends it after an attack.
                                    if (posX > 125) {
                                        setState((byte) 15);
                                    } else {
                                        onFrame();
                                    }
                                    break;
                                }
                                default: {
                                    if (animTimer > (animLimit)) {
                                        onFrame();
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    // Type-2 AI reacts to the player according to which sequence is running.
                    switch (scriptIndex) {
                        case 1:
                        case 3: {
                            if (scriptIndex == 1) {
                                // In mission 3 with an active first ally, the boss faces that
                                // ally, while the distance checks still measure to the player.
                                if (BattleScreen.stage == 3 && Sprite.game.npcs[0].inTalkRange) {
                                    faceTarget(Sprite.game.npcs[0].posX);
                                } else {
                                    faceTarget(Sprite.game.player.posX);
                                }
                                // A player 100 px or more away ends sequence 1: a constructed boss
                                // goes to sequence 3, a spawned one to 5.
                                if (Math.abs(posX - Sprite.game.player.posX) >= 100) {
                                    if (stats[20] == 1) {
                                        setNextAction(3);
                                    } else {
                                        setNextAction(5);
                                    }
                                }
                            }
                            // Dropping below home height stats[1] sends sequences 1 and 3 to
                            // sequence 5.
                            if (posY > stats[1]) {
                                setNextAction(5);
                            }
                            if (chasing) {
                                // While chasing, coming within 10 px of the player starts sequence
                                // 6 for constructed bosses and 5 for spawned ones.
                                if (Math.abs(Sprite.game.player.posX - posX) <= 10) {
                                    if (stats[20] == 1) {
                                        setNextAction(6);
                                    } else {
                                        setNextAction(5);
                                    }
                                }
                            }
                            // No hit box means mode 3, or a player in state 26, 27 or 28, and then
                            // no attack starts.
                            if (getHitBox() != null) {
                                bug = 4;
                                // Type 10 never attacks on overlap; it leaves for sequence 5 once
                                // the player is 60 px or more away.
                                if (stats[17] == 10) {

                                    if (Math.abs(Sprite.game.player.posX - posX) >= 60) {
                                        setNextAction(5);
                                    }
                                } else {
                                    // The attack starts only when the hit box overlaps the
                                    // player's border and the player is vulnerable.
                                    if (Sprite.intersects(getHitBox(), Sprite.game.player.getBorder(true)) && Sprite.game.player.vulnerable) {
                                        if (BattleScreen.stage == 3 && Sprite.game.npcs[0].inTalkRange) {
                                            faceTarget(Sprite.game.npcs[0].posX);
                                        } else {
                                            faceTarget(Sprite.game.player.posX);
                                        }
                                        chasing = false;
                                        // The interrupted sequence and step are parked in stats[2]
                                        // and stats[3], so the attack sequence (scriptIndex 2) can
                                        // hand control back to them when it runs out in onFrame.
                                        stats[2] = scriptIndex;
                                        stats[3] = scriptStep;
                                        setNextAction(2);
                                    }
                                }
                            }
                            break;

                        }
                        case 2: {
                            switch (stats[17]) {
                                // Type 5 in its attack sequence switches to sequence 6 when the
                                // player is within 50 px, but only as a constructed boss.
                                case 5: {
                                    if (Math.abs(Sprite.game.player.posX - posX) <= 50) {
                                        if (stats[20] == 1) {
                                            setNextAction(6);
                                        }
                                    }
                                    break;
                                }
                            }
                            if (getHitBox() != null) {
                                bug = 5;
                                if (chasing) {
                                    // While chasing, losing overlap with the player drops the
                                    // attack and returns to sequence 3 (constructed) or 5
                                    // (spawned).
                                    if (Sprite.intersects(getHitBox(), Sprite.game.player.getBorder(true)) == false) {
                                        if (stats[20] == 1) {
                                            setNextAction(3);
                                        } else {
                                            setNextAction(5);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 5: {
                            // It turns only when the player is at least 30 px away, so it does not
                            // flip back and forth while overlapping.
                            if (Math.abs(posX - Sprite.game.player.posX) >= 30) {
                                if (BattleScreen.stage == 3 && Sprite.game.npcs[0].inTalkRange) {
                                    faceTarget(Sprite.game.npcs[0].posX);
                                } else {
                                    faceTarget(Sprite.game.player.posX);
                                }
                            }
                            bug = 6;
                            if (getHitBox() != null) {
                                if (Sprite.intersects(getHitBox(), Sprite.game.player.getBorder(true))) {
                                    if (Sprite.game.player.vulnerable) {
                                        // With stats[18] = 8 the post-increment test first passes
                                        // on the ninth overlapping frame, after the counter has
                                        // read 0 to 8. A dash interval of -1 passes on the first.
                                        // Until then the boss is held idle each frame.
                                        if (stats[19]++ >= stats[18]) { //是否重复冲刺
                                            stats[19] = 0;
                                            if (BattleScreen.stage == 3 && Sprite.game.npcs[0].inTalkRange) {
                                                faceTarget(Sprite.game.npcs[0].posX);
                                            } else {
                                                faceTarget(Sprite.game.player.posX);
                                            }
                                            chasing = false;

                                            stats[2] = scriptIndex;
                                            stats[3] = scriptStep;
                                            setNextAction(2);
                                        } else {
                                            setState((byte) 0);
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println(" thinking ex = " + e + " debug = " + bug);
        }
    }

    private void faceTarget(int x) {
        // A target level with the boss counts as being to the right, giving flag 1.
        if (posX <= x) {
            setFlag((byte) 0,(byte) 1);
        } else {
            setFlag((byte) 0,(byte) 0);
        }
    }

    // 帧计数溢出时结束当前动作，并处理各动作的逐帧事件
    public final void updateFrame(int last) {
        // A stepIndex past last means the animation finished. The end-of-animation branch runs
        // once and the counter restarts at 0.
        if (stepIndex > last) {
            stepIndex = 0;
            switch (actionState) {
                // End of states 1 and 9: types 4 to 7 advance the script, type 8 goes idle, and
                // other types also block repositioning before advancing.
                case 1:
                case 9: {
                    switch (stats[17]) {
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            onFrame();
                            break;
                        }
                        case 8: {
                            setState((byte) 0);
                            break;
                        }
                        default: {
                            repositioned = true;
                            onFrame();
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    setState((byte) 0);
                    break;
                }
                case 7: {
                    onFrame();
                    break;
                }
                case 10:
                case 11: {
                    // This records the animTimer value at which state 10 or 11 finished. think
                    // starts the follow-up at savedAnimTimer + 1 and arms the edge clamps once
                    // savedAnimTimer is no longer -1.
                    savedAnimTimer = animTimer;
                    break;
                }
                case 13: {
                    if (stats[17] == 4 || stats[17] == 5) {
                        onFrame();
                    }
                    break;
                }
                // When the death animation ends the actor is removed, the player is rewarded, and
                // some types end the battle or open the next area.
                case 14:
                {
                    remaining--;
                    int bug = 0;
                    visible = false;
                    active = false;
                    // The player's property 0 gains this actor's maximum HP (kept within its max).
                    Sprite.game.player.adjustProperty(0, properties[0].max);
                    // Types 5 and 8 end the battle. Type 6 ends it only in gameState 35 and
                    // otherwise switches the scene animation to 12. Type 7 opens entry 1 and shows
                    // the rescue hint.
                    switch (stats[17]) {
                        case 5:
                        {
                            BattleScreen.battleOver = true;
                            break;
                        }
                        case 6:
                        {
                            if (GameCanvas.gameState == 35) {
                                BattleScreen.battleOver = true;
                            } else {
                                Sprite.game.currentAnim = 12;
                            }
                            break;
                        }
                        case 7:
                        {
                            Sprite.game.activateEntry(1, 2);
                            Sprite.game.rescueHintShown = true;
                            break;
                        }
                        case 8:
                        {
                            BattleScreen.battleOver = true;
                            break;
                        }
                        default:
                            break;
                    }
                    try {
                        bug = 1;
                        if (GameCanvas.gameState != 1) {
                            // otherBytesC rows are (x offset, y offset, item) triples, each
                            // dropped 20 px higher. A triple {10, 0, 3} drops item 3 at posX + 10,
                            // posY - 20, and a trailing incomplete triple is ignored.
                            for (int i = 0; i < ResourceLoader.otherBytesC[stats[16]].length / 3; i++) {
                                Sprite.game.dropItem(
                                        posX + ResourceLoader.otherBytesC[stats[16]][i * 3],
                                        posY + ResourceLoader.otherBytesC[stats[16]][i * 3 + 1] - 20,
                                        ResourceLoader.otherBytesC[stats[16]][i * 3 + 2]);
                            }
                        }
                        bug = 2;
                        // When the last type-1 instance is gone, the enemy bullets are cleared.
                        if (remaining <= 0) {
                            bug = 3;
                            Sprite.game.clearEnemyBullets();
                            bug = 4;
                        }
                    } catch (Exception ex) {
                        System.out.println("update boss ex = " + ex + " debug = " + bug);
                    }
                    break;
                }
                case 15: {
                    // End of state 15: type 5 goes idle and advances the script, type 7 resets its
                    // volley counters and falls in state 4, type 8 goes idle, and other types
                    // advance.
                    switch (stats[17]) {
                        case 5: {
                            setState((byte) 0);
                            onFrame();
                            break;
                        }
                        case 7: {
                            stats[14] = 0;
                            dropIndex = 0;
                            setState((byte) 4);
                            break;
                        }
                        case 8: {
                            setState((byte) 0);
                            break;
                        }
                        default: {
                            onFrame();
                            break;
                        }
                    }
                    break;
                }
                case 16: {
                    // Type 8 goes idle after state 16; other types advance the script.
                    if (stats[17] == 8) {
                        setState((byte) 0);
                    } else {
                        onFrame();
                    }
                    break;
                }
                case 17: {
                    setState((byte) 0);
                    break;
                }
                case 19: {
                    onFrame();
                    break;
                }
                case 20:
                // The end of rush states 20 and 21 starts chasing, goes idle and advances the
                // script.
                case 21: {
                    chasing = true;
                    setState((byte) 0);
                    onFrame();
                    break;
                }
                case 22: {
                    // The knockback chain runs 22, then 23 in flight, then 24 on landing, and 24
                    // ends in death or idle depending on HP.
                    setState((byte) 23);
                    break;
                }
                case 24: {
                    if (properties[0].value <= 0) {
                        setState((byte) 14);
                    } else {
                        setState((byte) 0);
                    }
                    break;
                }
                case 25: {
                    setState((byte) 0);
                    break;
                }
                case 26: {
                    onFrame();
                    break;
                }
            }
        }

        // This is read after the wrap above, so stepIndex is always a valid index into
        // frameTable here.
        frame = frameTable[stepIndex];

        switch (actionState) {
            case 1: {
                switch (stats[17]) {
                    case 5: {
                        // Frames since state 1 began: four bullets appear on the second frame at x
                        // 130, 210, 290 and 370, y 80.
                        steps++;
                        if (steps == 2) {
                            for (int i = 0; i < 4; i++) {
                                Bullet.spawn(30, 30, 28, 50 + 80 + i * 80, 80, 1, 14,Sprite.game.enemyBullets, 3, 0);
                            }
                        }
                        break;
                    }
                    case 9: {
                        // Three columns at x 240, 336 and 416: warning effects at step 8, then
                        // bullets from the camera top plus a scroll at step 12.
                        short columnX[] = { 240, 240 + 96, 240 + 96 + 80 };
                        if (stepIndex == 8) {
                            for (int i = 0; i < columnX.length; i++) {
                                Effect.spawn(columnX[i] - 11, 266, 7, 20, 2, 0, 0, 23);
                            }
                        } else if (stepIndex == 12) {
                            for (int i = 0; i < columnX.length; i++) {
                                Bullet.spawn(30, 18, 45, columnX[i], Sprite.game.cameraY, 1, 14,Sprite.game.enemyBullets, 3, 0);
                            }
                            Sprite.game.setScrollSteps(1, 1, ImageDraw.stepOffsetsX[1].length - 1, ImageDraw.stepOffsetsY[1].length - 1);
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (stats[17]) {
                    case 4: {
                        // Type 4 in state 6 scrolls the screen at step 17, dashes left at 20 px on
                        // frames 62, 66 and 70 whatever its facing, and stops on 64, 68 and 72.
                        switch (stepIndex) {
                            case 17: {
                                Sprite.game.setScrollSteps(1, -1, ImageDraw.stepOffsetsX.length - 1, -1);
                                break;
                            }
                        }
                        if (frame == 62 || frame == 66 || frame == 70) {
                            velocityX = -20;
                            velocityY = 0;
                        }else if(frame == 64 || frame == 68 || frame == 72) {
                            velocityX = 0;
                        }
                        break;
                    }
                    case 8: {
                        // At step 6, type 8 scrolls the screen and spawns effects 120 px to either
                        // side; state 25 repeats this.
                        if (stepIndex == 6) {
                            Sprite.game.setScrollSteps(-1, 0, -1, 7);
                            Effect.spawn(posX - 120, posY + 30, 1, 12, 0, 30, 0, 8);
                            Effect.spawn(posX + 120, posY + 30, 1, 12, 0, 30, 0, 8);
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (stats[17]) {
                    case 5: {
                        break;
                    }
                    case 6: {
                        // Type 6 rises 1 px and moves 2 px along its facing for steps 0 to 5 of
                        // state 9.
                        if (stepIndex <= 5) {
                            velocityY = -1;
                            velocityX = (applyFacing(2));
                        }
                        break;
                    }
                    case 8: {
                        // At step 7, three effects appear at -65, 0 and +65 px.
                        if (stepIndex == 7) {
                            Effect.spawn(posX - 65, posY, 1, 12, 1, 30, 0, 9);
                            Effect.spawn(posX, posY, 1, 12, 1, 30, 0, 9);
                            Effect.spawn(posX + 65, posY, 1, 12, 1, 30, 0, 9);
                        }
                        break;
                    }
                }
                break;
            }
            case 10:
            case 11:
                break;
            case 14: {
                switch (stats[17]) {
                    case 8: {
                        // Type 8's death animation spawns two effects 120 px above it at step 3.
                        if (stepIndex == 3) {
                            Effect.spawn(posX - 30, posY - 120, 1, 12, 1, 30, 0, 21);
                            Effect.spawn(posX + 30, posY - 120, 1, 12, 1, 30, 0, 21);
                        }
                        break;
                    }
                }
                break;
            }
            case 15: {
                switch (stats[17]) {
                    case 5: {
                        // Type 5 fires one shot every ten steps, at steps 11, 21, 31, 41 and 51,
                        // 60 px ahead of itself.
                        if (stepIndex == 11) {
                            Bullet.launch(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13,Sprite.game.enemyBullets, 0);
                        }
                        if (stepIndex == 21) {
                            Bullet.launch(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13,Sprite.game.enemyBullets, 0);
                        }
                        if (stepIndex == 31) {
                            Bullet.launch(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13,Sprite.game.enemyBullets, 0);
                        }
                        if (stepIndex == 41) {
                            Bullet.launch(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13,Sprite.game.enemyBullets, 0);
                        }
                        if (stepIndex == 51) {
                            Bullet.launch(0, applyFacing(10), applyFacing(6), 50, posX + applyFacing(60), posY - 8, 1, 13,Sprite.game.enemyBullets, 0);
                        }
                        break;
                    }
                    case 7: {
                        // Five shots on frame 44, six steps apart. yOffsets lifts the boss 0, then
                        // 30 px for each later shot, before each launch.
                        if ((frame == 44 && (stepIndex == 18 || stepIndex == 24 || stepIndex == 30 || stepIndex == 36 || stepIndex == 42))) {
                            posY += yOffsets[dropIndex];
                            Bullet.launch(0, applyFacing(10), applyFacing(6), 15, posX + applyFacing(45), posY-28, 1, 10,Sprite.game.enemyBullets, 0);
                            dropIndex++;
                        }
                        break;
                    }
                    case 8: {
                        if (stepIndex == 19) {
                            Effect.spawn(posX - 12, posY + 15, 100, 12, 2, 30, 0, 10);
                            Effect.spawn(posX + 12, posY + 15, 100, 12, 2, 30, 0,14);
                        }
                        break;
                    }
                    case 9: {
                        // Three shots on frame 11 at steps 5, 16 and 27, each faster (10, 18, 26)
                        // and higher (14, 28, 42 px above posY) than the one before.
                        if (frame == 11 && stepIndex == 5) {
                            Bullet.launch(0, applyFacing(10), 0, 16, posX
                                    + applyFacing(37), posY - 14, 1, 2,Sprite.game.enemyBullets, 2);
                        }
                        if (frame == 11 && stepIndex == 16) {
                            Bullet.launch(0, applyFacing(18), 0, 16, posX
                                    + applyFacing(37), posY - 28, 1, 2,Sprite.game.enemyBullets, 2);
                        }
                        if (frame == 11 && stepIndex == 27) {
                            Bullet.launch(0, applyFacing(26), 0, 10, posX
                                    + applyFacing(37), posY - 42, 1, 2,Sprite.game.enemyBullets, 2);
                        }
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch (stats[17]) {
                    case 4: {
                        // Five bullets fan out at angles angle, angle + 2 and so on to angle + 8.
                        // Kind 4 gives angles 20 to 28 with damage 30, kind 6 damage 45, and other
                        // kinds damage 0.
                        if (frame == 40&& stepIndex == 11) {
                            int angle = 30;
                            int damage = 0;
                            if (stats[16] == 0) {
                                angle = 30;
                            }else {
                                angle = 20;
                            }
                            if (stats[16] == 4) {
                                damage = 30;
                            } else if (stats[16] == 6) {
                                damage = 45;
                            }
                            for (int i = 0; i < 5; i++) {
                                Bullet.spawn(i * 2 + angle, 10, damage, posX
                                        + applyFacing(55), posY - 23 + 10, 1, 12,Sprite.game.enemyBullets, 3, 0);
                            }
                        }
                        break;
                    }
                    case 7: {
                        // Five launches on frame 33, ten steps apart from step 16 to 56.
                        if (frame == 33 && stepIndex == 16) {
                            Bullet.launch(0, -1, 12, 20, posX + applyFacing(45),
                                    posY - 28, 1, 15,Sprite.game.enemyBullets,
                                    5);
                        }
                        if (frame == 33 && stepIndex == 26) {
                            Bullet.launch(0, -1, 12, 20, posX + applyFacing(45),
                                    posY - 28, 1, 15,Sprite.game.enemyBullets,
                                    5);
                        }
                        if (frame == 33 && stepIndex == 36) {
                            Bullet.launch(0, -1, 12, 20, posX + applyFacing(45),
                                    posY - 28, 1, 15,Sprite.game.enemyBullets,
                                    5);
                        }
                        if (frame == 33 && stepIndex == 46) {
                            Bullet.launch(0, -1, 12, 20, posX + applyFacing(45),
                                    posY - 28, 1, 15,Sprite.game.enemyBullets,
                                    5);
                        }
                        if (frame == 33 && stepIndex == 56) {
                            Bullet.launch(0, -1, 12, 20, posX + applyFacing(45),
                                    posY - 28, 1, 15,Sprite.game.enemyBullets,
                                    5);
                        }
                        break;
                    }
                    case 8: {
                        if (stepIndex == 5) {
                            Bullet.spawn(30, 10, 30, posX, posY - 112, 12, 3,Sprite.game.enemyBullets, 3, 0);
                        }
                        break;
                    }
                }

                break;

            }
            case 25: {
                switch (stats[17]) {
                    case 8: {
                        // At step 14, type 8 also drops a bullet from the camera top at the
                        // player's x.
                        if (stepIndex == 6) {
                            Sprite.game.setScrollSteps(-1, 0, -1, 7);
                            Effect.spawn(posX - 120, posY + 30, 1, 12, 0, 30, 0, 8);
                            Effect.spawn(posX + 120, posY + 30, 1, 12, 0, 30, 0, 8);
                        } else if (stepIndex == 14) {
                            Bullet.spawn(30, 10, 30, Sprite.game.playerActor.posX, Sprite.game.cameraY, 12, 5, Sprite.game.enemyBullets, 3, 0);
                        }
                        break;
                    }
                }
                break;
            }
            case 26: {
                switch (stats[17]) {

                    case 4: {
                        // Type 4 slides left at 28 px per frame while right of x 547 up to step 6;
                        // otherwise it stops and is placed at x 750.
                        if (posX > 547 && stepIndex <= 6) {
                            velocityX = (-28);
                            velocityY = 5;
                        } else {
                            velocityX = (0);
                            velocityY = (0);
                            posX = 750;
                        }
                        // From step 6 on, every frame turns boxes 0 and 2 off, scrolls the screen
                        // and spawns the effect again.
                        if (stepIndex > 5) {
                            Sprite.game.boxes[2].active = false;
                            Sprite.game.boxes[0].active = false;
                            Sprite.game.setScrollSteps(-1, 3, -1, 5);
                            Effect.spawn(368, 14, 1, 22, 0, 0, 0, 15);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    //每帧更新
    public final void reset() {
        int bug = 0;
        try {
            // A hidden actor is frozen completely: no animation, movement, timers or popups.
            if (!visible) {
                return;
            }
            int last = frameTable.length - 1;
            if (finisherPromptShown) {
                // Key code 56 during the prompt starts the player's finisher state 52, unless the
                // player is in state 13 or 54.
                if (GameCanvas.lastKey == 56) {
                    if (Sprite.game.playerActor.actionState != 13 && Sprite.game.playerActor.actionState != 54) {
                        Sprite.game.playerActor.setState((byte) 52);
                        finisherPromptShown = false;
                        Sprite.game.paused = false;
                    }
                }
            }
            switch (stateGroup) {
                case 1: {
                    updateFrame(last);
                    break;
                }
                case 2:
                    // For type 2 the end-of-animation step runs inline here, not through
                    // updateFrame, and stepIndex restarts at 0.
                    if (stepIndex > last) {
                        stepIndex = 0;
                        switch (actionState) {
                            case 38: {
                                // Each completed state-38 animation bumps the repeat counter. Past
                                // the dash interval it goes idle, and inside sequence 2 it starts
                                // chasing; sequence 1 restarts in both cases.
                                if (stats[19]++ >= stats[18]) {
                                    setState((byte) 0);
                                    if (scriptIndex == 2) {
                                        chasing = true;
                                    }
                                }
                                setNextAction(1);
                                break;
                            }
                            case 13:
                            // States 13, 33, 8 and 11 return to idle when their animation ends.
                            case 33:
                            case 8:
                            case 11:
                            {
                                setState((byte) 0);
                                break;
                            }
                            case 25: {
                                onFrame();
                                break;
                            }
                            case 34: {
                                setState((byte) 35);
                                break;
                            }
                            case 32:
                            // Rush states 31 and 32 start chasing, go idle and advance the script.
                            case 31:
                            {
                                chasing = true;
                                setState((byte) 0);
                                onFrame();
                                break;
                            }
                        }
                    }
                    bug = 10;
                    frame = frameTable[stepIndex];
                    switch (actionState) {
                        case 9: {
                            // State 9 hides the boss one step before its last frame and leaves an
                            // effect 20 px below it; with ten frames that is step 8.
                            if (stepIndex == last - 1) {
                                visible = false;
                                Effect.spawn(posX, posY + 20, 1, 12, 8, 0, 0, 26);
                            }
                            break;
                        }
                        case 13:{
                            switch (stats[17]) {
                                case 2: {
                                    // Type 2 fires a straight shot at step 8 of state 13.
                                    if (stepIndex == 8) {
                                        Bullet.launch(0, applyFacing(10), 0, 28, posX
                                                + applyFacing(16), posY -23- 8, 1, 0,Sprite.game.enemyBullets, 0);
                                    }
                                    break;
                                }
                                case 10: {
                                    // Type 10 spawns its projectile at step 1, offset 19 px and 15
                                    // px from the boss.
                                    if (stepIndex == 1) {
                                        Bullet.spawn(30, 10, 0, posX + negateAbs(20) - 7
                                                + 26, posY - 10 + 25, 1, 17,Sprite.game.enemyBullets, 3, 0);
                                    }
                                    break;
                                }
                                case 4: {
                                    if (stepIndex == 5) {
                                        int angle;
                                        // Type 4 aims at 35 when facing flag 1 and at 5 otherwise,
                                        // and passes its flags to the bullet.
                                        if (flags == 1) {
                                            angle = 35;
                                        } else {
                                            angle = 5;
                                        }
                                        Bullet.spawn(angle, applyFacing(10), 28, posX + applyFacing(20) - 7, posY - 10, 1, 16,Sprite.game.enemyBullets, 3, flags);
                                    }
                                    break;

                                }
                            }
                            break;
                        }
                    }
                    bug = 20;
                    // Other maps attack once, below, while the game is not paused.
                    if (GameCanvas.gameState == 1) {
                        applyAttackArea();
                    }
                    break;
            }
            bug = 11111;
            // Movement, hit checks and thinking pause in appStates 3 and 5 or while
            // PlayerActor.finisherUser is set. Animation and the stun timer keep running.
            if (Sprite.game.appState != 3 && Sprite.game.appState != 5 && PlayerActor.finisherUser == null) {
                bug = 11110;
                if (GameCanvas.gameState != 1) {
                    // Outside gameState 1 the attack area is applied here, only while movement
                    // runs.
                    applyAttackArea();
                }

                bug = 1112;
                // applyMovement proposes prevX and prevY and resolves hits, moveStep then commits
                // them, and think runs last so it sees the final position.
                applyMovement();
                bug = 1113;
                moveStep();
                bug = 4000;
                think();
            }
            bug = 5;
            // advanceFrame comes after the frame was read, so stepIndex may reach
            // frameTable.length. The next call's wrap check then handles the end of the animation.
            advanceFrame();
            bug = 6;
            checkFellOffMap();
            tickStun();

        } catch (Exception ex) {
            System.out.println("update error  enemey =  " + ex + "  debug =" + bug + " actionState = " + actionState + " stepIndex = " + stepIndex + " t.stat " + (frameTable.length - 1));
        }
    }

    /**
     * Hides an actor whose top, posY minus the state's height, is at or below the map's bottom
     * edge (mapRows * 16). With 20 rows and height 20, posY 340 hides it while 330 does not.
     */
    private void checkFellOffMap() {
        int bug = 0;
        try {
            byte height = ResourceLoader.bodySizes[picture][(actionState << 1) + 1];
            if (posY - height < Sprite.game.mapRows * 16) {
                return;
            }
            visible = false;
            // Only type-1 actors also clear the enemy bullets when they fall out.
            if (stateGroup != 1) {
                return;
            }
            Sprite.game.clearEnemyBullets();
        } catch (Exception ex) {
            return;
        }
    }

    public final void advanceFrame() {
        stepIndex++;
        // A live popup counts [3] down from 5 once per frame. When it reads 0 the slot is freed,
        // and [3] is set back to 5 for reuse.
        for (int i = 0; i < popups.length; i++) {
            if (popups[i][0] != 0) {
                if (popups[i][3] > 0) {
                    popups[i][3]--;
                } else {
                    popups[i][0] = 0;
                    popups[i][3] = 5;
                    popups[i][4] = 0;
                }
            }
        }
        // While the hurt cooldown runs the method ends here, which delays the stats[10] reset.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        stats[10] = 3;
        cooldown = -1;
    }

    /**
     * Hits are checked against the proposed position, then the ground snap and the x limits adjust
     * prevY and prevX before moveStep commits them.
     */
    private void applyMovement() {
        prevX = posX + velocityX;
        prevY = posY + velocityY;
        // checkTrigger's opcode-1 overshoot test compares against the x stored here.
        frameStartX = posX;
        checkBulletHits();
        snapToGround();
        clampX();
    }
    private void clampX() {
        // Type-1 actors have no x limits. For others, -1 in stats[11] or stats[12] disables that
        // side, and hitting a limit moves posX as well as prevX.
        if(stateGroup==1) return;
        if (stats[11] != -1) {
            if (prevX <= stats[11]) {
                posX = prevX = stats[11];
            }
        }

        if (stats[12] != -1) {
            if (prevX >= stats[12]) {
                posX = prevX = stats[12];
            }
        }
    }
    /**
     * When getGroundState() is 0, a boss falling in state 3 with non-negative velocityY lands, and any
     * actor not in jump state 4 moving down is held at baseY. Otherwise fallTimer and wasBlocked
     * are reset.
     */
    private void snapToGround() {
        // Ground state 0 means wasBlocked is set.
        if (getGroundState() == 0) {
            if (actionState == 3 && velocityY >= 0) {
                setState((byte) 0);
            }

            // 更新Y坐标
            if (actionState != 4 && velocityY >= 0) {
                prevY = baseY;
            }
        } else {
            fallTimer = -1;
            wasBlocked = false;
        }
    }
    private int getGroundState() {
        // Returns 0 when wasBlocked is true and 1 otherwise.
        return wasBlocked ? 0 : 1;
    }
    /**
     * Only active bullets of kind 7 that overlap the border, have burst frames and carry burst
     * damage hurt the boss. Hit type 2 means no melee refill and, for type 2, no popup; an
     * overlapping burst hurts again on every frame.
     */
    public final void checkHits(int[] border) {
        if (Sprite.game.bullets == null) {
            return;
        }
        for (int i = 0; i < Sprite.game.bullets.length; i++)
            if (Sprite.game.bullets[i].isActive()
                    && Sprite.intersects(Sprite.game.bullets[i].getRegion(), border)) {
                switch (Sprite.game.bullets[i].getKind()) {
                    case 7: {
                        if (Sprite.game.bullets[i].getBurstFrames() != 0 && Sprite.game.bullets[i].burstDamage != 0) {
                            hurt(Sprite.game.bullets[i].burstDamage, 2);
                        }
                        break;
                    }
                }
            }

    }
    /**
     * Says whether a bullet counts. Type 1 ignores bullets in states 14, 22, 23 and 24. Type 2
     * ignores them in 14, 3, 39 and 33, and bullet kinds 1 and 3 are also ignored in 11 and 22.
     */
    private boolean isTargetValid(Bullet bullet) {
        switch (stateGroup) {
            case 1:
                return actionState != 14 && actionState != 22 && actionState != 23
                        && actionState != 24;
            case 2:
                switch (bullet.kind) {
                    case 3:
                    case 1:
                        return actionState !=14  && actionState != 3
                                && actionState != 39 && actionState != 33
                                && actionState != 11 && actionState != 22;
                    default:
                        return  actionState != 14  && actionState != 3
                                && actionState != 39 && actionState != 33;
                }
        }
        return false;
    }

    private void moveStep() {
        // Movement is committed only when appState is 9.
        if (Sprite.game.appState != 9) {
            return;
        }
        // Gravity and collision also only run in appState 9, after applyMovement has already
        // proposed a position.
        applyGravity();
        moveByOrder();

        posX = prevX;
        posY = prevY;
    }
    /**
     * Falling and hopping states settle y before x, so the landing is resolved before the wall
     * test; every other state moves x first.
     */
    private void moveByOrder() {
        switch (stateGroup) {
            case 1: {
                // Type 4 skips tile collision entirely; moveStep still commits prevX and prevY as
                // proposed.
                if (stats[17] == 4) {
                    return;
                }
                switch (actionState) {
                    case 22:
                    case 23:
                    case 4:
                    case 18: {
                        moveY();
                        moveX();
                        break;
                    }
                    default: {
                        moveX();
                        moveY();
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (actionState) {
                    case 4:
                    case 3:
                    case 35:
                    case 39:
                        moveY();
                        moveX();
                        break;
                    default:
                        moveX();
                        moveY();
                        break;
                }
                break;
            }
        }
    }

    private void moveX() {
        switch (stateGroup) {
            case 1:
            case 2: {
                // When tryMove(0) returns false for a moving actor, searchGround(0) aligns it
                // against the wall column ahead.
                if (velocityX != 0 && !tryMove(0)) { // 如果运动速度不为0
                    searchGround(0);
                }
                break;
            }
        }
    }

    private void moveY() {
        switch (stateGroup) {
            case 1: {
                // Rising only calls tryMove(1). Falling runs the landing logic when tryMove(1)
                // returns true, and searchGround(1) runs only when velocityY is 0.
                if (velocityY < 0) {
                    tryMove(1);
                    return;
                }
                if (velocityY > 0) {
                    if (tryMove(1)) {
                        switch (actionState) {
                            case 4:
                            case 7: {
                                // Kind 0 landing from state 4 or 7 scrolls the screen, and state 7
                                // scrolls it as well, so kind 0 in state 7 scrolls twice.
                                if (stats[16] == 0) {
                                    Sprite.game.setScrollSteps(-1, 1, -1, 5); }
                                if (actionState==7) {
                                    Sprite.game.setScrollSteps(-1, 1, -1, 5);
                                }
                                if (stats[17] == 7) {
                                    // Bounce mode 0 near y 288 (within 20 px) bounces back 2 up
                                    // and 4 sideways, left for flags 0. The step ends after the
                                    // second bounce, and any other mode ends it on landing.
                                    switch (stats[8]) {
                                        case 0:
                                        {
                                            if (Math.abs(288 - posY) < 20) {
                                                if (flags== 0) {
                                                    velocityX = (-4);
                                                    velocityY = (-2);
                                                    bounceCount++;
                                                } else {
                                                    velocityX = (4);
                                                    velocityY = (-2);
                                                    bounceCount++;
                                                }
                                            }
                                            if (bounceCount > 1) {
                                                onFrame();
                                            }
                                            return;
                                        }
                                        default: {
                                            onFrame();
                                            return;
                                        }
                                    }
                                }
                                if (stats[17] == 9) {
                                    switch (stats[8]) {
                                        case 0:
                                        {
                                            if (Math.abs(288 - posY) < 20) {
                                                if (flags == 0) {
                                                    velocityX = (-4);
                                                    velocityY = (-2);
                                                    bounceCount++;
                                                } else {
                                                    velocityX = (4);
                                                    velocityY = (-2);
                                                    bounceCount++;
                                                }
                                            }
                                            if (bounceCount > 1) {
                                                onFrame();
                                            }
                                            return;
                                        }
                                        default: {
                                            onFrame();
                                            return;
                                        }
                                    }
                                }
                                if (stats[17] == 4) {
                                    onFrame();
                                    return;
                                }

                                onFrame();
                                return;
                            }
                            case 23: {
                                // Landing from state 23 starts state 24 and stops the fall.
                                setState((byte) 24);
                                velocityY = (0);
                                return;
                            }
                            default: {
                                // Any other landing goes idle.
                                setState((byte) 0);
                                return;
                            }
                        }
                    }
                    break;
                }
                searchGround(1);
                break;
            }
            case 2: {
                // Type 2: an upward move also reaches the downward check below, and
                // searchGround(1) runs only when velocityY is 0.
                if (velocityY < 0) {
                    tryMove(1);
                }
                if (velocityY > 0) { // 如果运动速度大于0说明是往下落
                    if (tryMove(1)) { // 落下
                        switch (actionState) {
                            // Landing ends a fall (3) in idle, ends a jump (4) by advancing the
                            // script, ends a hop (35) in idle with chasing set, and ends a drop
                            // (39) by flagging dropLanded.
                            case 3: {
                                setState((byte) 0);
                                velocityY = (0);
                                return;
                            }
                            case 4: {
                                onFrame();
                                return;
                            }
                            case 35: {
                                setState((byte) 0);
                                chasing = true;
                                velocityY = (0);
                                break;
                            }
                            case 39: {
                                // dropLanded lets checkTrigger end an opcode-39 step.
                                dropLanded = true;
                                velocityY = (0);
                                return;
                            }
                        }
                        return;
                    }
                    // Any other state moving down without landing, drop state 39 included,
                    // switches to falling state 3.
                    if (actionState != 3 && actionState != 34 && actionState != 35 && actionState != 4) {
                        setState((byte) 3);
                        return;
                    }
                    break;
                }
                searchGround(1);
                break;
            }
        }
    }

    private void searchGround(int axis) {
        switch (stateGroup) {
            case 1: {
                if (axis == 0) {
                    int[] upper = null;
                    int[] lower = null;
                    // dis is the state's body width plus its x offset, both read from the pairs
                    // stored for each state.
                    int dis = ResourceLoader.bodySizes[picture][actionState << 1]
                            + ResourceLoader.bodyOffsetsX[picture][actionState << 1];
                    if (getFacing((byte) 0) == 1) {
                        upper = getAnchorPos(2);
                        lower = getAnchorPos(3);
                    } else {
                        upper = getAnchorPos(0);
                        lower = getAnchorPos(1);
                    }
                    // The rows between the two front anchors are scanned in the wall column. For
                    // each row where isWall is true, prevX is aligned to the column edge: column
                    // 10 with dis 12 gives 160 - 12 + 1 = 149 facing 1 and 160 + 16 + 12 - 2 = 186
                    // facing 0.
                    for (int row = 1 + upper[1]; row <= lower[1]; row++) {
                        int tile = Sprite.game.getTile(upper[0], row);

                        if (!Actor.isWall(tile, this)) {
                            continue;
                        }
                        if (getFacing((byte) 0) == 1) {
                            prevX = (upper[0] * 16 - dis + 1);
                        } else {
                            prevX = (upper[0] * 16 + 16 + dis - 2);
                        }
                    }
                } else if (axis == 1) {
                    switch (actionState) {
                        case 0: {
                            // A type-1 actor idle without ground, wasBlocked or grip starts
                            // falling in state 4.
                            if (!tryMove(1) && !wasBlocked && !isGripped()) { // 悬空时切换为落体状态
                                setState((byte) 4);
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                if (axis == 0) {
                    int[] upper = null;
                    int[] lower = null;
                    int tile = 0;
                    int dis = ResourceLoader.bodySizes[picture][actionState << 1]
                            + ResourceLoader.bodyOffsetsX[picture][actionState << 1];
                    if (getFacing((byte) 0) == 1) {
                        upper = getAnchorPos(2);
                        lower = getAnchorPos(3);
                    } else {
                        upper = getAnchorPos(0);
                        lower = getAnchorPos(1);
                    }
                    for (int row = 1 + upper[1]; row <= lower[1]; row++) {
                        tile = Sprite.game.getTile(upper[0], row);

                        if (!Actor.isWall(tile, this)) {
                            continue;
                        }
                        if (getFacing((byte) 0) == 1) {
                            prevX = (upper[0] * 16 - dis + 1);
                        } else {
                            prevX = (upper[0] * 16 + 16 + dis - 2);
                        }
                    }
                } else if (axis == 1) {
                    switch (actionState) {
                        case 0:
                        case 1:
                        case 11:
                        case 30:
                        case 36: {
                            // Type-2 walking, idle and hurt states start falling in state 3
                            // without support, except for types 10 and 4, which never fall this
                            // way.
                            if (!tryMove(1) && !wasBlocked && !isGripped() && stats[17] != 10 && stats[17] != 4) {
                                setState((byte) 3);
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    private void applyGravity() {
        switch (stateGroup) {
            case 1: {
                // Type-1 gravity: state 7 uses the gravity from its jump step (stats[7]) capped at
                // 16. States 4 and 18 add 2 up to 24, state 22 adds 1, and state 23 adds 3 without
                // a cap.
                switch (actionState) {
                    case 7: {
                        velocityY += stats[7];
                        if (velocityY >= 16) {
                            velocityY = 16;
                        }
                        break;
                    }
                    case 4:
                    case 18: {
                        velocityY += (2);
                        if (velocityY >= 24) {
                            velocityY = (24);
                        }
                        break;
                    }
                    case 22: {
                        velocityY += 1;

                        break;
                    }
                    case 23: {
                        velocityY += 3;
                        break;
                    }
                }
                // Type 4 skips stopAtWall.
                if (stats[17] == 4) {
                    return;
                }
                stopAtWall();
                break;
            }
            case 2: {
                // Type-2 gravity: a fall from 1 in state 3 goes 7, 13, 19, 25, then stays at 28. A
                // jump adds 4 up to 20, and hops 35 and 34 add 3 and 1 without a cap.
                switch (actionState) {
                    case 4: {
                        velocityY += 4;
                        if (velocityY >= 20) {
                            velocityY = 20;
                        }
                        break;
                    }
                    case 3: {
                        velocityY += 6;
                        if (velocityY >= 28) {
                            velocityY = 28;
                        }
                        break;
                    }
                    case 35: {
                        velocityY += 3;
                        break;
                    }
                    case 34: {
                        velocityY += 1;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Shakes the hurt boss 1 px left and right on alternating frames. paintFrame calls this for
     * each piece after drawX is computed.
     */
    public final void updateAnim() {
        switch(stateGroup) {
            case 2: {
                switch (actionState) {
                    case 11: {
                        if (stepIndex % 2 == 0) {
                            drawX++;
                        } else {
                            drawX--;
                        }
                    }
                }
            }
        }
    }
    /**
     * Advances the script by one step and applies that step's opcode. Type 1 reads
     * personGridB[scriptIndex]; type 2 reads animFrames or ownSteps, moving to a follow-up
     * sequence when the list runs out.
     */
    public final void onFrame() {
        switch (stateGroup) {
            case 1: {
                scriptStep++;

                // At the end of a type-1 script, gameStates 10, 19, 31, 35 and 47 restart the
                // default sequence stats[21]. In any other state scriptStep stays -1, so the next
                // call starts the same script again at step 0.
                if (scriptStep >= ResourceLoader.personGridB[scriptIndex].length) {
                    scriptStep = -1;
                    switch (GameCanvas.gameState) {
                        case 10:
                        case 19:
                        case 31:
                        case 35:
                        case 47: {
                            setNextAction(stats[21]);
                            break;
                        }
                    }
                    return;
                }
                stepData = ResourceLoader.personGridB[scriptIndex][scriptStep];
                // Negative opcodes are dialog calls: -1 opens dialog 0 and -3 opens dialog 2.
                // stepData[1] is passed on as the accessory type.
                if (stepData[0] < 0) { // 如果是对话数据
                    int dialog = Math.abs(stepData[0]) - 1;
                    Sprite.game.portraitSide = (byte) stepData[1];
                    Sprite.game.setMode((byte) 5);
                    Sprite.game.loadDialog(dialog);
                    return;
                }
                switch(stepData[0]) {
                    // Opcodes 50 to 57 set animTimer to 1 and an animLimit that think uses as a
                    // timeout: 100 for 50 and 57, 60 for 53 and 54, 30 for 56. Opcode 51 sets
                    // none.
                    case 50: {
                        animTimer = 1;
                        animLimit = 100;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    case 53: {
                        animTimer = 1;
                        animLimit = 60;
                        break;
                    }
                    case 54: {
                        animTimer = 1;
                        animLimit = 60;
                        break;
                    }
                    case 55: {

                    }
                    case 56: {
                        animTimer = 1;
                        animLimit = 30;
                        break;
                    }
                    case 57: {
                        animTimer = 1;
                        animLimit = 100;
                        break;
                    }
                    // Opcode 100 waits stepData[1] frames; checkTrigger ends it once animTimer
                    // passes the limit.
                    case 100: {
                        animTimer = 1;
                        animLimit = stepData[1];
                        break;
                    }
                    case 101: // 设置朝向
                    {
                        setFlag((byte) 0, (byte) stepData[1]);
                        break;
                    }
                    case 104: {
                        // Opcode 104 waits like 100, and also sets the banner height to 0 and
                        // marks the canvas busy.
                        ImageDraw.bannerHeight = 0;
                        animTimer = 1;
                        animLimit = stepData[1];
                        GameCanvas.busy = true;
                        break;
                    }
                    case 105: {
                        animTimer = 1;
                        animLimit = (stepData[1]);
                        break;
                    }
                    case 106: {
                        // Opcode 106 sets a camera target and per-frame deltas. checkTrigger ends
                        // it when the camera arrives at or crosses the target.
                        targetX = (stepData[1]);
                        targetY = (stepData[2]);
                        cameraDx = (stepData[3]);
                        cameraDy = (stepData[4]);
                        GameCanvas.busy = true;
                        break;
                    }
                    case 109:
                    {
                        // Opcode 109 scrolls the screen and waits; checkTrigger ends it only when
                        // the scroll is done and the timer has passed.
                        animTimer = 1;
                        animLimit = (stepData[1]);
                        Sprite.game.setScrollSteps(-1, 0, -1, 7);
                        break;
                    }
                    case 110:
                    {
                        break;
                    }
                    // Opcode 12 sets no state here. checkTrigger applies it once the actor is
                    // idle, then ends it when posY reaches 200.
                    case 12: {
                        break;
                    }

                    default: {
                        switch (stepData[0]) {
                            case 1:
                            case 3:
                            case 8: {
                                // stats[6] is the target x and stats[4] and stats[5] the speeds
                                // that setState uses; types 6 and 8 keep their earlier values.
                                if (stats[17] != 6 && stats[17] != 8) {
                                    stats[6] = (stepData[1]);
                                    stats[4] = (stepData[2]);
                                    stats[5] = (stepData[3]);
                                    faceTarget(stats[6]);
                                }
                                break;
                            }
                            case 2: {
                                // Opcode 2 also stores a direction in stats[23]; -1 keeps the
                                // current facing and walks backwards.
                                stats[6] = (stepData[1]);
                                stats[4] = (stepData[2]);
                                stats[5] = (0);
                                stats[23] = stepData[3];
                                if (stats[23] != -1) {
                                    faceTarget(stats[6]);
                                }
                                break;
                            }
                            case 5: { // 等待shapeData[1]帧
                                animTimer = 1;
                                animLimit = (stepData[1]);
                                break;
                            }
                            case 7: { // 抛物线运动
                                // In gameState 1 the timer is restarted for the opcode 7 and 19
                                // check in checkTrigger.
                                if(GameCanvas.gameState ==1) animTimer = 1;
                                // stats[4] is the horizontal speed and stepData[2] the jump
                                // height. stats[7] is the gravity that applyGravity reuses in
                                // state 7, and stats[8] is the bounce mode read in moveY.
                                stats[4] = (stepData[1]);
                                short jumpHeight = (stepData[2]);
                                stats[7] = (stepData[3]);
                                setJumpPower(stats[7]);
                                stats[5] = (short) computeJumpVelocity(getJumpPower(), jumpHeight);
                                velocityY = (stats[5]);
                                stats[8] = (stepData[4]);
                                break;
                            }
                        }
                        // The opcode doubles as the state number. Every movement opcode must
                        // therefore also be a state that setState handles and that
                        // otherBytesA[stats[17]] can animate.
                        setState((byte) stepData[0]);
                        break;
                    }
                }
            }
            break;
            case 2: {
                scriptStep++;
                int bug = 0;
                try {
                    bug = 100;

                    // Sequence 3 reads this instance's ownSteps; every other sequence reads
                    // the shared animFrames row chosen by stats[22]. Running past either end selects
                    // the follow-up sequence below.
                    if ((scriptIndex != 3
                            && scriptStep >= ResourceLoader.animFrames[stats[22]][scriptIndex].length)
                            || (scriptIndex == 3 && scriptStep >= ownSteps.length)) {
                        bug = 2;
                        switch (scriptIndex) {
                            // Follow-ups when a sequence runs out: 0 goes to 3, 3 to 0, 4 to 5, 6
                            // to 3, and the rest replay from step 0. A replaying sequence needs at
                            // least one step, since the recursive call would otherwise never stop.
                            case 0: {
                                setNextAction(3);
                                break;
                            }
                            case 2: {
                                chasing = true;
                                scriptIndex = stats[2];
                                // Subtracting one here makes the recursive onFrame call, which
                                // increments scriptStep first, replay the exact step that was
                                // interrupted. With stats[3] = 4 the resumed step is index 4
                                // again.
                                scriptStep = (short) (stats[3] - 1);
                                bug = 3;
                                onFrame();
                                break;
                            }
                            case 3: {
                                setNextAction(0);
                                break;
                            }
                            case 4:
                                setNextAction(5);
                                break;
                            case 6: {
                                setNextAction(3);
                                break;
                            }
                            default: {
                                scriptStep = -1;
                                bug = 4;
                                onFrame();
                                break;
                            }
                        }
                        return;
                    }
                    try {
                        bug = 10;
                        stepData = scriptIndex == 3 ? ownSteps[scriptStep]
                                : ResourceLoader.animFrames[stats[22]][scriptIndex][scriptStep];

                        switch(stepData[0]) {
                            case 39: {
                                // Opcode 39 sets a timer and the drop state; checkTrigger ends it
                                // only when dropLanded is set.
                                animTimer = 1;
                                animLimit = (stepData[1]);
                                setState((byte) stepData[0]);
                                break;
                            }
                            case 100: {
                                animTimer = 1;
                                animLimit = stepData[1];
                                break;
                            }
                            case 101: { // 设置朝向
                                setFlag((byte) 0, (byte) stepData[1]);
                                break;
                            }
                            case 111:
                            {
                                // Opcode 111 sets ready, and checkTrigger holds the step until
                                // ready is true.
                                ready = stepData[1] != 0;
                                break;
                            }
                            default: {
                                bug = 11;
                                // A non-negative opcode becomes the state. A negative one opens
                                // dialog |opcode| - 1, so -2 opens dialog 1, without setting the
                                // portrait side.
                                if (stepData[0] >= 0) {
                                    setState((byte) stepData[0]);
                                    break;
                                }
                                int dialog = Math.abs(stepData[0]) - 1;
                                Sprite.game.setMode((byte) 5);
                                Sprite.game.loadDialog(dialog);
                                break;
                            }
                        }
                    } catch (Exception ex2) {
                        System.out.println("  FIND_WAY_DEMO ex " + ex2 + " ap = " + scriptStep);
                    }
                } catch (Exception ex1) {
                    System.out.println(" ex1 = " + ex1 + " dp " + scriptIndex + " demoType = " + stats[22] + "  bug = " + bug + " ap = " + scriptStep);
                }
                break;
            }
        }
    }
    /**
     * Applies the current state's attack box. Type 1 hits the player with property 3 in its
     * attacking states and, outside gameState 1, NPCs for 50; state 15 hits only the player. Type
     * 2 hits the player and NPCs (5) in states 4, 8, 13 and 36, and activates the hero in 31 and
     * 32.
     */
    private void applyAttackArea() {
        switch (stateGroup) {
            case 1: {
                switch (actionState) {
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 13:
                    case 16:
                    case 18:
                    case 19:
                    case 25:
                    case 26: {

                        Sprite.game.attackPlayer(getOwnAttackBorder(), getPropValue(3));
                        if (GameCanvas.gameState!=1) {
                            Sprite.game.attackNpc(getOwnAttackBorder(),50);
                        }
                        break;
                    }
                    case 15: {
                        Sprite.game.attackPlayer(getOwnAttackBorder(), getPropValue(3));
                        break;
                    }
                }
                break;
            }
            case 2: {
                int debugStep = 0;
                try {

                    switch (actionState) {
                        case 4:
                        case 8:
                        case 13:
                        case 36: {
                            Sprite.game.attackPlayer(getOwnAttackBorder(), getPropValue(3));
                            if (GameCanvas.gameState!=1) {
                                Sprite.game.attackNpc(getOwnAttackBorder(),5);
                            }
                            debugStep = 1;
                            break;
                        }
                        case 31:
                        case 32: {
                            debugStep = 3;
                            Sprite.game.activateHero(getOwnAttackBorder());
                            break;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("attack   ex = " + ex + "   bug= " + debugStep);
                }
                break;
            }
        }
    }

    /**
     * Returns a new {x, y, width, height} box each call. Mode 2 at posX 100 spans x 115 to 195
     * facing 1. Facing 0 gives x = 100 - 15 - 80 = 5, the mirror image about the boss.
     */
    public final int[] getHitBox() {
        if (Sprite.game.player.actionState == 27 || Sprite.game.player.actionState == 26
                || Sprite.game.player.actionState == 28 || stateGroup == 1) {
            return null;
        }
        int box[] = new int[4];
        if (hitBoxes[stats[22]] != null) {
            box[0] = posX + hitBoxes[stats[22]][0];
            box[1] = posY + hitBoxes[stats[22]][1];
            box[2] = hitBoxes[stats[22]][2];
            box[3] = hitBoxes[stats[22]][3];
            if (getFacing((byte) 0) == 0) {
                box[0] = posX - hitBoxes[stats[22]][0] - box[2];
            }
        } else {
            return null;
        }
        return box;
    }
    public final void paintFrame(Graphics g) {
        int step = 0;
        try {
            short[] pieces;
            // Piece lists come from actorGridE for pictures above 5 other than 6, 8 and 9, from
            // actorGridF for 6 and 9, and from actorGridD for the rest.
            if (picture > 5 && picture != 6 && picture != 8 && picture != 9) {
                pieces = ResourceLoader.actorGridE[picture][this.frame];
            } else {
                pieces = (picture == 6 || picture == 9) ? ResourceLoader.actorGridF[picture][this.frame]
                        : ResourceLoader.actorGridD[picture][this.frame];
            }

            step = 1;
            int cameraX=Sprite.game.cameraX;
            int cameraY=Sprite.game.cameraY;
            // Each piece is four shorts: image number, region number, x offset and y offset; the
            // signs of the first two only choose the flip.
            for (int i = 0; i < pieces.length / 4; i++) {

                int base = i * 4;
                // Region numbers in the frame table are 1-based, and their sign only goes to
                // getFlip. Both 3 and -3 select entries 8 to 11 of otherTableA[picture].
                int region = (Math.abs(pieces[base + 1]) - 1) << 2;

                for (int k = 0; k < 4; k++) {
                    frameBox[k] = ResourceLoader.otherTableA[picture][region + k];
                }
                // Facing 1 draws at posX + dx. Facing 0 mirrors to posX - dx - width, so dx 10 and
                // width 30 at posX 100 give 110 or 60 before the camera shift.
                drawX = getFacing((byte) 0) == 1 ? posX + pieces[base + 2] - cameraX
                        : posX - pieces[base + 2] - frameBox[2] - cameraX;

                drawY = posY + pieces[base + 3] - cameraY;

                byte flag = Sprite.getFlip(pieces[base], pieces[base + 1]);
                imageIndex = Math.abs(pieces[base]);
                // Image 18 is taken from effectImages[30] instead of actImages.
                Image image = Math.abs(pieces[base]) == 18 ? Sprite.game.effectImages[30]
                        : Sprite.game.actImages[Math.abs(pieces[base])];
                step = 2;
                updateAnim();
                step = 3;
                // The flipped draw call is used for facing 0, matching the mirrored x above.
                if (getFacing((byte) 0) == 1) {
                    step = 4;
                    ImageDraw.drawFrame(g, frameBox, drawX, drawY,
                            flag, image);
                } else {
                    step = 5;
                    ImageDraw.drawFrameMirrored(g, frameBox,
                            drawX, drawY, flag, image);
                }
            }
        } catch (Exception ex) {
            System.out.println("super pain error = " + ex + "pic =  " + picture
                    + "imageIndex=  " + imageIndex + "       debug = " + step);
            return;
        }
        step = 20;
    }

    public final void paint(Graphics g) {
        paintFrame(g);
        // Damage numbers are not drawn in appState 16 or in gameState 1.
        if (Sprite.game.appState != 16 && GameCanvas.gameState!=1) drawPopups(g);

        // screenTicks cycles from 0 to 9, so screenTicks / 5 switches the source cell by 62 px
        // every five paints. The prompt closes itself after 60 paints.
        if (finisherPromptShown) {
            ImageDraw.resetClip(g);
            if (Sprite.game.screenTicks >= 9) {
                Sprite.game.screenTicks=0;
            } else {
                Sprite.game.screenTicks++;
            }
            ImageDraw.drawRegion(g, Sprite.game.iconCells[14], Sprite.game.iconCells[15]+ 62 * (Sprite.game.screenTicks / 5), 31, 31, posX -15
                    - Sprite.game.cameraX, posY- 75 - Sprite.game.cameraY,0, Sprite.game.effectImages[47]);
            finisherPromptTimer++;

            if (finisherPromptTimer >= 60) {
                finisherPromptTimer = 0;
                finisherPromptShown = false;
                Sprite.game.paused = false;
            }
        }

        if (GameCanvas.debugMeta) {
            drawDebug(g);
        }
    }

    /**
     * Each number rises to its base height as its countdown falls: the y offset c * (c - 1) goes
     * 20, 12, 6, 2, 0 for c from 5 to 1. The cell width is a tenth of the strip image's width.
     */
    private void drawPopups(Graphics g) {
        for (int i = 0; i < popups.length; i++) {
            if (popups[i][0] != 0) {
                ImageDraw.drawNumber(g, Sprite.game.statusBarImages[9], popups[i][1], popups[i][2] + popups[i][3] * (popups[i][3] - 1) + 0, ImageDraw.imageWidth(Sprite.game.statusBarImages[9]) / 10, ImageDraw.imageHeight(Sprite.game.statusBarImages[9]), popups[i][4], 17);
            }
        }
    }

    /**
     * Returns the first slot whose [0] is 0, or -1 when all 30 are in use.
     */
    public final int findFreePopup() {
        for (int i = 0; i < popups.length; i++) {
            if (popups[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Damage comes from damageTable[2] at gemLevels[2], only when findEffect returns an effect
     * for border and 20; type -1 skips the melee refill.
     */
    public final void hurtAt(int[] border) {
        int bug = 0;
        try {
            bug = 1;
            // Nothing happens unless an effect overlaps the border.
            Effect effect = Sprite.game.findEffect(border, 20);
            if (effect == null) {
                return;
            }
            hurt(Sprite.game.playerActor.damageTable[2][Sprite.game.gemLevels[2]], -1);
        } catch (Exception ex) {
            System.out.println(" checkEffectHurt ex = " + ex + " bug = " + bug);
        }
    }

    private void checkBulletHits() {
        // One frame can take damage from three sources in turn: an effect through hurtAt, the
        // first overlapping bullet, and kind-7 bursts through checkHits.
        Bullet bullet = (Bullet) Sprite.game.findHit(getBorder(true), Sprite.game.bullets);
        hurtAt(getBorder(true));
        if (bullet != null && isTargetValid(bullet)) {
            // Any counted bullet hit starts the 20-frame cooldown and tells the player a hit
            // landed, even when the state below takes no damage.
            cooldown = 20;
            Sprite.game.player.hitLanded = true;
            switch (bullet.data[5]) {
                case 0:
                    // Only kind-1 bullets with data[5] = 0 and not in state 7 are used up; other
                    // bullets keep flying.
                    if (bullet.kind == 1 && bullet.actionState != 7) {
                        bullet.active = false;
                    }
                    break;
            }
            switch (stateGroup) {
                case 1:
                    if (actionState != 4) {
                        // The bullet's actionState is passed as the hit type, so a bullet in state
                        // 1 refills the player like a melee hit. A type-1 actor takes no bullet
                        // damage while falling in state 4.
                        hurt(bullet.damage, bullet.actionState);
                    }
                    break;
                case 2:
                    // Type 2 takes bullet damage as type -1, so there is no refill, and takes none
                    // while charging in state 25.
                    if (actionState != 25) {
                        hurt(bullet.damage, -1);
                    }
                    break;
            }
        }
        checkHits(getBorder(true));
    }

    // 判断当前脚本步骤是否完成
    public final boolean checkTrigger() {
        switch (stateGroup) {
            case 1:
                switch (stepData[0]) {
                    case 1:
                        // Opcode 1 ends when the boss reaches or passes target x in its facing
                        // direction, and it is snapped onto the target. Facing 1 with target 200
                        // at posX 203 ends at 200. In gameState 1 any type ends this way;
                        // otherwise types 4, 5, 6 and 9 never end opcode 1 here.
                        if (GameCanvas.gameState == 1 && (getFacing((byte) 0) == 1 && posX >= stats[6] || getFacing((byte) 0) == 0 && posX <= stats[6])) {
                            posX = stats[6];
                            setState((byte) 0);
                            return true;
                        }
                        if (stats[17] != 4 && stats[17] != 5 && stats[17] != 6 && stats[17] != 9
                                && (getFacing((byte) 0) == 1 && posX >= stats[6] || getFacing((byte) 0) == 0 && posX <= stats[6])) {
                            posX = stats[6];
                            setState((byte) 0);
                            return true;
                        }
                        break;
                    case 2:
                        // Direction -1 walks backwards, so the arrival test swaps facings.
                        switch (stats[23]) {
                            case -1:
                                if (getFacing((byte) 0) == 0 && posX >= stats[6] || getFacing((byte) 0) == 1 && posX <= stats[6]) {
                                    posX = stats[6];
                                    setState((byte) 0);
                                    return true;
                                }
                                break;
                            default:
                                if (getFacing((byte) 0) == 1 && posX >= stats[6] || getFacing((byte) 0) == 0 && posX <= stats[6]) {
                                    posX = stats[6];
                                    setState((byte) 0);
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 3:
                        // stepData[1], kept in stats[6], is compared with posY here; reaching it
                        // starts state 5.
                        if (posY <= stats[6]) {
                            setState((byte) 5);
                            return true;
                        }
                        break;
                    case 4:
                    case 18:
                        // A falling step ends when, moving down, anchor 5's tile or the one above
                        // blocks, or the actor is already blocked or gripped.
                        if (velocityY >= 0) {
                            int[] anchor = getAnchorPos(5);
                            int cx = anchor[0];
                            for (int cy = anchor[1] - 1; cy <= anchor[1]; cy++) {
                                if (Actor.isBlocked(Sprite.game.getTile(cx, cy), velocityY) || wasBlocked || isGripped()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 100:
                    case 104:
                    case 105:
                        if (animTimer > animLimit) {
                            return true;
                        }
                        break;
                    case 7:
                    case 19:
                        // Opcodes 7 and 19 end here only for type 6 in gameState 1, once below y
                        // 200 after five frames; other types end them on landing in moveY.
                        if (GameCanvas.gameState == 1 && stats[17] == 6 && posY >= 200 && animTimer > 5) {
                            setState((byte) 0);
                            return true;
                        }
                        break;
                    case 8:
                        // Type 7 ends opcode 8 at once, type 8 at its last frame, and other types
                        // except 5 never.
                        switch (stats[17]) {
                            case 5:
                                // Type 5 halts at height stepData[1] and advances the script once
                                // it has stopped.
                                if (posY <= stepData[1]) {
                                    velocityY = 0;
                                }
                                if (velocityY == 0 && posY <= stepData[1]) {
                                    onFrame();
                                }
                                break;
                            case 7:
                                return true;
                            case 8:
                                if (stepIndex >= frameTable.length - 1) {
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                    // Opcodes 10, 11 and 110 never end through this check.
                    case 11:
                    case 110:
                        break;
                    case 12:
                        if (posY >= 200) {
                            setState((byte) 0);
                            return true;
                        }
                        break;
                    case 50:
                    case 51:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        // AI opcodes return here, before the idle re-apply below; think ends them.
                        return false;
                    case 106:
                        // The camera step ends on arrival or when the camera crosses the target on
                        // either axis. With previous x 90, current 110 and target 100 the product
                        // is -100, so x is snapped to 100.
                        if (targetX == Sprite.game.cameraX && targetY == Sprite.game.cameraY) {
                            return true;
                        }
                        if (targetX != -1 && (Sprite.game.prevCameraX - targetX) * (Sprite.game.cameraX - targetX) <= 0) {
                            Sprite.game.cameraX = targetX;
                            targetX = -1;
                            targetY = -1;
                            return true;
                        }
                        if (targetY != -1 && (Sprite.game.prevCameraY - targetY) * (Sprite.game.cameraY - targetY) <= 0) {
                            Sprite.game.cameraY = targetY;
                            targetX = -1;
                            targetY = -1;
                            return true;
                        }
                        break;
                    case 109:
                        if (Sprite.game.isScrollDone() && animTimer > animLimit) {
                            return true;
                        }
                        break;
                    default:
                        if (stepIndex >= frameTable.length - 1) {
                            return true;
                        }
                        break;
                }
                // An unfinished step whose actor has fallen back to idle has its state applied
                // again. Opcodes 100, 101 and 110 are left out because they are not states.
                if (actionState == 0 && actionState != stepData[0] && stepData[0] != 100 && stepData[0] != 101 && stepData[0] != 110) {
                    setState((byte) stepData[0]);
                }
                break;
            case 2:
                // Nothing in a type-2 script ends while the boss is in state 38.
                if (actionState != 38) {
                    switch (stepData[0]) {
                        case 1: {
                            short target = stepData[1];
                            if (posX == target) {
                                setState((byte) 0);
                                return true;
                            }
                            // The boss turns toward the target according to which side left was
                            // on.
                            if (frameStartX <= target && getFacing((byte) 0) == 0) {
                                setFlag((byte) 0, (byte) 1);
                            } else if (frameStartX >= target && getFacing((byte) 0) == 1) {
                                setFlag((byte) 0, (byte) 0);
                            }
                            velocityX = applyFacing(velocityX);
                            if (actionState == 0) {
                                setState((byte) 1);
                            }
                            // A negative product means left and posX lie on opposite sides of the
                            // target, so the step overshot it. For example, left 95, posX 105 and
                            // target 100 give -25, and the boss is snapped back to 100.
                            if ((frameStartX - target) * (posX - target) < 0) {
                                posX = stepData[1];
                                setState((byte) 0);
                                return true;
                            }
                            break;
                        }
                        case 25:
                            if (charge >= 80) {
                                return true;
                            }
                            break;
                        case 39:
                            return dropLanded;
                        case 100:
                            if (animTimer > animLimit) {
                                return true;
                            }
                            break;
                        case 111:
                            if (ready) {
                                return true;
                            }
                            break;
                        default:
                            if (stepIndex >= frameTable.length - 1) {
                                return true;
                            }
                            break;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Type 1 keeps its current state and motion. Type 2 is put idle first, so the new sequence's
     * first step starts from rest.
     */
    private void setNextAction(int action) {
        switch (stateGroup) {
            case 1:
                scriptStep = -1;
                scriptIndex = (short) action;
                onFrame();
                return;
            case 2:
                scriptStep = -1;
                scriptIndex = (short) action;
                setState((byte) 0);
                onFrame();
                break;
        }
    }

    public final void hurt(int total, int type) {
        if (total > 0) {
            // During the player's finisher state 52 a hit closes the prompt instead of flashing
            // the screen.
            if (Sprite.game.playerActor.actionState != 52) {
                Sprite.game.hitFlash = true;
            } else {
                finisherPromptShown = false;
                Sprite.game.paused = false;
            }
            // Melee refill for player kind 0. Gem 1 adds skillLevels[1] + 1 + skillProgress[4] to
            // property 0 and 3 + skillProgress[2] to property 1. Gem 2 gives property 1 3 + 2 ×
            // skillLevels[2] + skillProgress[2], so 8 for levels 2 and progress 1.
            if (type == 1 && Sprite.game.player.actionState != 13 && Sprite.game.player.actionState != 54) {
                switch (Sprite.game.player.actorKind) {
                    case 0:
                        switch (PlayerActor.meleeGem) {
                            case 1: {
                                Sprite.game.player.adjustProperty(0, (Sprite.game.skillLevels[1] + 1) * 1 + Sprite.game.skillProgress[4] * 1);
                                Sprite.game.player.adjustProperty(1, 3 + Sprite.game.skillProgress[2] * 1);
                                break;
                            }
                            case 2: {
                                Sprite.game.player.adjustProperty(1, 3 + Sprite.game.skillLevels[2] * 2 + Sprite.game.skillProgress[2] * 1);
                                break;
                            }
                            default: {
                                Sprite.game.player.adjustProperty(1, 3 + Sprite.game.skillProgress[2] * 1);
                                break;
                            }
                        }
                        break;
                }
            }
            switch (stateGroup) {
                case 2:
                    // A damaged type-2 boss flinches in state 11 unless charging, in which case it
                    // stays in state 25.
                    if (actionState != 25) {
                        setState((byte) 11);
                        break;
                    }
                    actionState = 25;
                    break;
            }
        }
        // A popup is posted for every hit, zero damage included, except type-2 hits on type-2
        // bosses or when all slots are busy.
        if ((type != 2 || stateGroup == 1) && findFreePopup() != -1) {
            popupSlot = findFreePopup();
            popups[popupSlot][0] = 1;
            popups[popupSlot][1] = posX - Sprite.game.cameraX;
            popups[popupSlot][2] = posY - Sprite.game.cameraY - 70;
            popups[popupSlot][3] = 5;
            stats[9] = (short) total;
            popups[popupSlot][4] = stats[9];
        }
        // The popups are wiped when the value adjustProperty returns is 0 or less, even the one
        // just posted for the killing blow.
        if (adjustProperty(0, -total) <= 0) {
            for (int i = 0; i < popups.length; i++) {
                for (int j = 0; j < popups[i].length; j++) {
                    popups[i][j] = 0;
                }
            }
            switch (stateGroup) {
                case 1:
                    setState((byte) 14);
                    if (GameCanvas.gameState != 1) {
                        Effect.spawn(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                    }
                    break;
                case 2: {
                    // A type-3 kill in gameState 6 nudges the camera target 1 px right.
                    if (stats[17] == 3 && GameCanvas.gameState == 6) {
                        Sprite.game.cameraTarget.posX++;
                    }
                    if (finisherPromptShown) {
                        finisherPromptShown = false;
                        Sprite.game.paused = false;
                    }
                    setState((byte) 14);
                    BattleScreen.killCount++;
                    attackCount = 0;
                    break;
                }
            }
        }
        // Every call is counted, whatever the damage.
        BattleScreen.hitCount++;
    }

    /**
     * The only effect: a type-1 actor in sequence 16, given action 5 at step 6, puts the player
     * into state 57.
     */
    public final void doAction(int action) {
        switch (stateGroup) {
            case 1:
                switch (scriptIndex) {
                    case 16:
                        switch (action) {
                            case 5:
                                switch (stepIndex) {
                                    case 6:
                                        Sprite.game.player.setState((byte) 57);
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Debug overlay: the body border in blue, anchor 5's tile in red and the current attack box in
     * yellow, all shifted by the camera.
     */
    private void drawDebug(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 255);
        int[] border = getBorder(true);
        g.drawRect(border[0] - Sprite.game.cameraX, border[1] - Sprite.game.cameraY, border[2], border[3]);
        g.setColor(255, 0, 0);
        int[] anchor = getAnchorPos(5);
        g.drawRect(anchor[0] * 16 - Sprite.game.cameraX, anchor[1] * 16 - Sprite.game.cameraY, 16, 16);
        int[] empty = new int[4];
        g.setColor(16711680);
        g.drawRect(empty[0] - Sprite.game.cameraX, empty[1] - Sprite.game.cameraY, empty[2], empty[3]);
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 0);
        if (ResourceLoader.attackBoxSets != null) {
            int bug = 0;
            try {
                bug = 1;
                // attackBoxSets gives the box set for the state (-1 for none), and attackBoxIds
                // gives the rectangle for the current step.
                byte attackId = ResourceLoader.attackBoxSets[spriteIndex][actionState];
                bug = 2;
                if (attackId != -1 && ResourceLoader.attackBoxIds[spriteIndex][attackId][stepIndex] != -1) {
                    bug = 3;
                    byte rectId = ResourceLoader.attackBoxIds[spriteIndex][attackId][stepIndex];
                    bug = 4;
                    int[] rect = new int[4];
                    bug = 5;
                    // State 15 draws its box as a row of 25-px squares, one per full 25 px of
                    // width, so width 100 gives four.
                    if (actionState == 15) {
                        for (int i = 0; i < ResourceLoader.attackBoxes[spriteIndex][rectId][2] / 25; i++) {
                            rect[0] = posX + ResourceLoader.attackBoxes[spriteIndex][rectId][0];
                            rect[2] = 25;
                            rect[3] = 25;
                            if (getFacing((byte) 0) == 0) {
                                rect[0] = posX - ResourceLoader.attackBoxes[spriteIndex][rectId][0] - rect[2] + i * 25 - 150;
                            }
                            g.drawRect(rect[0] - Sprite.game.cameraX, rect[1] - Sprite.game.cameraY, rect[2], rect[3]);
                        }
                    } else {
                        rect[0] = posX + ResourceLoader.attackBoxes[spriteIndex][rectId][0];
                        bug = 6;
                        rect[1] = posY + ResourceLoader.attackBoxes[spriteIndex][rectId][1];
                        bug = 7;
                        rect[2] = ResourceLoader.attackBoxes[spriteIndex][rectId][2];
                        bug = 8;
                        rect[3] = ResourceLoader.attackBoxes[spriteIndex][rectId][3];
                        bug = 0;
                        // Facing 0 mirrors the rectangle about posX, as getHitBox does.
                        if (getFacing((byte) 0) == 0) {
                            rect[0] = posX - ResourceLoader.attackBoxes[spriteIndex][rectId][0] - rect[2];
                        }
                        g.drawRect(rect[0] - Sprite.game.cameraX, rect[1] - Sprite.game.cameraY, rect[2], rect[3]);
                    }
                    bug = 0;
                }
            } catch (Exception ex) {
                System.out.println(" attackPic = " + spriteIndex + " actionState = " + actionState
                        + " ex = " + ex + " bug = " + bug + " stepIndex = " + stepIndex);
            }
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(16711680);
    }
}

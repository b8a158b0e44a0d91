package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for a fixed 240x320 screen; map positions are pixels on 16-pixel tiles, and paintState
 * picks the screen from appState and, in game, gameState2.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public int[][] actionTable = new int[10][3];

    public int playerLevel;

    private int cameraBaseX;

    public byte appState;

    public int activeNpcCount;

    public int frameCount;

    public int blinkFrame2;

    private int battleTimer;

    public int cameraX;

    public int cameraY;

    public int selectedIndex;

    public short lastActionId = -1;

    public short lastTarget = -1;

    public boolean cameraPanning = false;

    public short screenWidth;

    public short screenHeight;

    /**
     * Camera lead ahead of the followed actor; updateCamera caps it at 120.
     */
    private short bossShield;

    private int rollTicks;

    public static boolean busy = false;

    /**
     * With bannerY, the camera's left and right x limits; both at -1 turns them off.
     */
    public static short bannerX = -1;

    public static short bannerY = -1;

    public static byte gameState = -1;

    public static final short[] goldLimits;

    public static boolean forceStop;

    public static byte runSpeed;

    public short[] frameLimits;

    public short mapRows;

    public short mapCols;

    public BattleScreen battleScreen;

    public short[] flagArray;

    public byte lastAction = -1;

    public byte[] bobOffsetData;

    public byte[] eventFlags;

    public Actor partner;

    public Actor player;

    public PlayerActor gameData;

    public Boss[] items;

    private byte commandArg1;

    private byte commandArg2;

    private byte demoIndex = -1;

    private byte lastAnimFrame = -1;

    public Bonus[] decorLayers;

    public Bonus[] doors;

    public Effect2[] effects2;

    public EventQueue eventQueue;

    private byte dialogIndex;

    private byte dialogPage;

    public byte animIndex2;

    public byte animIndexSecondary;

    public byte gameState2;

    private static Font hudFont;

    public UpgradeScreen spriteSheet;

    public Image[] effectImages = new Image[90];

    public Image[] mapImages;

    public Image[] tileImages = new Image[18];

    public Image[] uiImages = new Image[14];

    public Image[] doorImages = new Image[2];

    public byte currentAnim = -1;

    public AudioManager audioManager;

    public boolean confirmPending;

    public String[] exitPrompt;

    public byte[] animOffsets;

    public String[] helpLines;

    public short[] expNeeded;

    /**
     * Sorts the first count rows of actionTable ascending by column 2 and records count in
     * playerLevel. count must not exceed 10, since the last compare reads row count - 1; zero or
     * less leaves the table as it is.
     */
    public final void sortSlotsByKey(int count) {
        this.playerLevel = count;
        int n = count;
        // bubble sort of the rows by column 2, rows swapped with XOR
        while(--n >= 0)
            for(int i = 0; i < n; ++i) {
                // A row whose column 0 is 0 is never pushed back by its own key, and the strict >
                // keeps equal keys in order. The XOR swap holds because i and i + 1 are always
                // distinct rows.
                if(actionTable[i][0] != 0 &&
                        actionTable[i][2] > actionTable[i + 1][2]) {
                    actionTable[i][0] ^= actionTable[i + 1][0];
                    actionTable[i + 1][0] ^= actionTable[i][0];
                    actionTable[i][0] ^= actionTable[i + 1][0];
                    actionTable[i][1] ^= actionTable[i + 1][1];
                    actionTable[i + 1][1] ^= actionTable[i][1];
                    actionTable[i][1] ^= actionTable[i + 1][1];
                    actionTable[i][2] ^= actionTable[i + 1][2];
                    actionTable[i + 1][2] ^= actionTable[i][2];
                    actionTable[i][2] ^= actionTable[i + 1][2];
                }
            }
    }

    private void clearPendingEvent() {
        if(lastAction != -1) {
            setStage((byte) 0, (byte) 15);
        }}

    private void updateSprites(Sprite[] sprites) {

        // A null array and null entries are both allowed; only sprites no longer alive are
        // released.
        if(sprites != null) {
            for(int i = 0; i < sprites.length; ++i) {
                if(sprites[i] != null && !sprites[i].alive) {
                    sprites[i].release();
                }
            }

        }}

    private void updateDialogs() {

        battleScreen.tick();
    }

    private void tickEffects() {
        updateEffects2();
    }

    public final void updateEffects2() {

        if(effects2 != null) {
            // Unlike updateSprites there is no per-entry null check, so every slot must hold an
            // effect.
            for(int i = 0; i < effects2.length; ++i) {
                if(!effects2[i].alive) {
                    effects2[i].release();
                }
            }

        }}

    public final void mirrorScroll() {
        // Mirrors the lead about the 240-pixel screen width, so the followed actor keeps its
        // screen position when its facing flips. With the actor at x 500 and a lead of 40, facing
        // other than 1 gives cameraX 460; mirrored to 200 with facing 1, 500 + 200 - 240 is also
        // 460.
        bossShield = (short) (240 - bossShield);
    }

    /**
     * State 52 freezes the camera, gameState 55 hands off to the roll camera, and busy freezes it
     * too; otherwise the actor sits 240 pixels below the top in gameState 0 and 200 otherwise.
     */
    private void updateCamera() {
        if(gameData.actionState == 52) {
            return;
        }
        else if(gameState == 55) {
            updateRollCamera();
            return;
        }
        else {
            if(busy) {
                return;
            }
            // distance the camera keeps ahead of the followed actor
            bossShield += 8;
            // At the 120 cap both facing formulas give posX - 120, so the actor ends up centred
            // horizontally whichever way it faces.
            if(gameState != 0) {
                if(bossShield >= 120) {
                    bossShield = 120;
                }
            }
            else {
                if(bossShield >= 120) {
                    bossShield = 120;
                }
            }
            if(!cameraPanning) {
                cameraX = partner.flags == 1 ? partner.posX + bossShield - 240 :
                        partner.posX - bossShield;
            }
            else {
                int offset;
                if((offset = partner.flags == 1 ? partner.posX + bossShield -
                        240 - cameraBaseX : partner.posX - bossShield - cameraBaseX) > 0) {
                    // The pan closes in on the target offset 4 pixels per frame and may overshoot
                    // by up to 3; the next frame snaps to the target and ends the pan. From 0
                    // toward 10 the steps are 4, 8, 12, then 10.
                    if(frameCount < offset) {
                        frameCount += 4;
                    }
                    else {
                        cameraPanning = false;
                        frameCount = offset;
                    }
                }
                else if(frameCount > offset) {
                    frameCount -= 4;
                }
                else {
                    cameraPanning = false;
                    frameCount = offset;
                }
                cameraX = cameraBaseX + frameCount;
            }
            // bannerX and bannerY are left and right camera limits unless both are -1. cameraBaseX
            // follows the clamped camera so a later pan starts from it; the right-limit branch
            // assigns it last, so its value wins.
            if(!(bannerX == -1 && bannerY == -1)) {
                if(cameraX < bannerX) {
                    cameraBaseX = cameraX = bannerX;
                }
                else {
                    cameraBaseX = cameraX;
                }
                if(cameraX + 240 >= bannerY) {
                    cameraBaseX = cameraX = bannerY - 240;
                }
                else {
                    cameraBaseX = cameraX;
                }
            }
            // The right clamp runs last, so on a map narrower than 240 pixels (under 15 columns)
            // it wins and cameraX ends negative.
            if(cameraX < 0) {
                cameraX = 0;
            }
            if(cameraX + 240 > mapCols * 16) {
                cameraX = mapCols * 16 - 240;
            }
            if(gameState == 0) {
                cameraY = partner.posY - 240;
            }
            else {
                cameraY = partner.posY - 200;
            }
            if(cameraY < 0) {
                cameraY = 0;
            }
            if(cameraY + 320 > mapRows * 16) {
                cameraY = mapRows * 16 - 320;
            }
            // Scroll steps are applied after every clamp, so while they last they can move the
            // camera past the map edge.
            applyScrollStep();
            return;
        }
    }

    public final void resetScrollState() {
        // Only roll mode 55 is reset: camera to the left edge, speed 2, tick count 0, with the
        // speed copied to gameData.
        if(gameState == 55) {
            cameraX = 0;
            runSpeed = 2;
            rollTicks = 0;
            gameData.speedLevel = runSpeed;
            forceStop = false;
        }
    }

    private void updateRollCamera() {
        if(gameState != 55) {
            return;
        }
        else if(gameState2 != 4) {
            // States 14 and 22 skip the whole roll, clamps included, so the state 14 set below
            // halts scrolling from the next frame.
            if(player.actionState == 14 || player.actionState == 22) {
                return;
            }
            int step = 0;
            // goldLimits must hold two ascending x positions: below the first the speed is fixed
            // at 2, below the second it ramps up to 6, beyond it up to 10.
            if(cameraX < goldLimits[0]) {
                runSpeed = 2;
                cameraX += runSpeed;
            }
            else if(cameraX < goldLimits[1]) {
                // rollTicks is post-incremented and not reset between zones, so the speed rises on
                // every tenth call counted from resetScrollState. Entering here at speed 2 with
                // rollTicks a multiple of 10 gives 3 at once, then 4, 5 and 6 ten calls apart.
                if((rollTicks++) % 10 == 0 && runSpeed < 6) {
                    ++runSpeed;
                }
                cameraX += runSpeed;
            }
            else {
                if((rollTicks++) % 10 == 0 && runSpeed < 10) {
                    ++runSpeed;
                }
                cameraX += runSpeed;
            }
            // The player counts as 16 pixels either side of posX. At the left edge it is pushed
            // along unless forceStop is set; then, once the camera has passed posX + 16, property
            // 0 is zeroed and state 14 set.
            if(player.posX - 16 <= cameraX) {
                if(!forceStop) {
                    // Writes go to gameData while the checks read player; they are the same actor
                    // only after resetCameraTarget.
                    gameData.posX = cameraX + 16;
                }
                else {
                    if(cameraX >= player.posX + 16) {
                        player.setPropValue(0, 0);
                        player.setState((byte) 14);
                    }
                }
            }
            else {
                if(player.posX + 16 >= cameraX + 240) {
                    gameData.posX = cameraX + 240 - 16;
                }
            }
        }
        if(cameraX < 0) {
            cameraX = 0;
        }
        if(cameraX + 240 > mapCols * 16) {
            cameraX = mapCols * 16 - 240;
        }
        cameraY = partner.posY - 120;
        if(cameraY < 0) {
            cameraY = 0;
        }
        if(cameraY + 320 > mapRows * 16) {
            cameraY = mapRows * 16 - 320;
        }
        applyScrollStep();
    }

    private void updateRollMap() {

        // eventFlags, bobOffsetData, flagArray and frameLimits must be at least as long as
        // mapImages; an exception is logged and leaves the remaining layers unchanged that frame.
        try {
            if(mapImages != null) {
                for(int i = 0; i < mapImages.length; ++i) {
                    // A nonzero eventFlags entry animates the layer by itself: the offset grows by
                    // bobOffsetData[i] per frame and falls back to 0 at frameLimits[i], dropping
                    // any overshoot. Otherwise the layer follows the camera at 1/2^bobOffsetData[i]
                    // speed; cameraX 400 with shift 2 gives 100.
                    if(eventFlags[i] != 0) {
                        flagArray[i] += bobOffsetData[i];
                        if(flagArray[i] >= frameLimits[i]) {
                            flagArray[i] = 0;
                        }}
                    else {
                        flagArray[i] = (short) (cameraX >> bobOffsetData[i]);
                    }
                }

            }}
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("     updateRollMap er= ").append(
                    ex).toString());
        }
    }

    /**
     * Starts a step sequence for applyScrollStep. index and page are cast to byte and the steps to
     * short; a negative step leaves that axis idle.
     */
    public final void setScrollSteps(int index, int page, int xStep, int yStep) {
        dialogIndex = (byte) index;
        dialogPage = (byte) page;
        lastActionId = (short) xStep;
        lastTarget = (short) yStep;
    }

    /**
     * Each call subtracts one table entry per axis from both the camera and the player's offset,
     * walking from the start index down to 0; -1 means that axis is idle. Y reads the row chosen
     * by dialogPage, X the row chosen by dialogIndex.
     */
    public final void applyScrollStep() {
        if(lastTarget >= 0) {
            cameraY -= ImageDraw.stepOffsetsY[dialogPage][lastTarget];
            player.offsetY -= ImageDraw.stepOffsetsY[dialogPage][lastTarget];
            --lastTarget;
        }
        if(lastActionId >= 0) {
            cameraX -= ImageDraw.stepOffsetsX[dialogIndex][lastActionId];
            player.offsetX -= ImageDraw.stepOffsetsX[dialogIndex][lastActionId];
            --lastActionId;
        }
    }

    public final boolean isScrollDone() {
        return lastActionId < 0 && lastTarget < 0;
    }

    /**
     * Places the camera on player at once, without the pan updateCamera does. A lead of 120
     * centres the actor horizontally whichever way it faces; vertically it sits 120 pixels below
     * the top.
     */
    private void placeCameraOnTarget(int mode) {

        partner = player;
        try {
            if(mode == 0) {
                bossShield = 120;
            }
            else {
                bossShield = 120;
            }
            if(partner.flags == 1) {
                cameraX = partner.posX + bossShield - 240;
            }
            else {
                cameraX = partner.posX - bossShield;
            }
            if(cameraX < 0) {
                cameraX = 0;
            }
            if(cameraX + 240 > mapCols * 16) {
                cameraX = mapCols * 16 - 240;
            }
            cameraY = partner.posY - 120;
            if(cameraY < 0) {
                cameraY = 0;
            }
            if(cameraY > mapRows * 16 - 320) {
                cameraY = mapRows * 16 - 320;
            }
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("get poss ex ").append(ex).toString());
        }
    }

    private void updateGameControls() {
        // step records the last stage reached so the log shows which call threw. Map events are
        // posted before the queue is processed in countActiveNpcs.
        int step = 0;
        try {
            step = 1;
            updateMapObjects();
            step = 2;
            countActiveNpcs();
            step = 3;
            dispatchCommands();
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("gameControlUpdate error ex = ").append(
                    ex).append(" debug = ").append(step).toString());
        }
    }

    public final void setPendingCommand(int command, int arg1, int arg2) {
        // The command goes both into lastAnimFrame, the pending slot dispatchCommands clears, and
        // into demoIndex; all three values are cast to byte.
        lastAnimFrame = demoIndex = (byte) command;
        commandArg1 = (byte) arg1;
        commandArg2 = (byte) arg2;
    }

    private void dispatchCommands() {

        // A pending command waits until player.animTimer is 0, runs once and is cleared; a newer
        // setPendingCommand before then replaces it.
        if(lastAnimFrame != -1 && player.animTimer == 0) {
            setDemoIndex(lastAnimFrame);
            if(commandArg1 == 8) {
                activateEntry(commandArg1, commandArg2);
            }
            else {
                activateEntry(commandArg1, commandArg2);
            }
            lastAnimFrame = -1;
        }
        // Event 17 is posted on every frame while currentAnim is not -1.
        if(currentAnim != -1) {
            EventQueue.post(17, currentAnim, 0);
        }
        if(gameState2 == 0) {
            // Each counter advances only while its flag is set; with the post-increment the event
            // first goes out on the sixth such frame and again every frame while the counter stays
            // at or above its limit.
            if(UpgradeScreen.closing && (UpgradeScreen.pendingFrames++) >= 5) {
                EventQueue.post(18, 0, 0);
            }
            if(UpgradeScreen.needsRedraw && (UpgradeScreen.upgradeTimer++) >= 6) {
                EventQueue.post(19, 0, 0);
            }
        }}

    private void countActiveNpcs() {
        int step = 0;
        try {
            step = 5;
            activeNpcCount = 0;
            if(items != null) {
                for(int i = 0; i < items.length; ++i) {
                    if(items[i] != null && items[i].visible) {
                        ++activeNpcCount;
                    }
                }

            }
            step = 6;
            eventQueue.process();
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("generror=   ").append(ex).append(
                    "debug  ").append(step).toString());
        }
    }

    private void updateMapObjects() {
        int i;
        if(effects2 != null) {
            for(i = 0; i < effects2.length; ++i) {
                if(!effects2[i].alive) {
                    continue;
                }
                effects2[i].update();
                getViewRect();
            }
        }
        // Event 23 goes out for each live decor layer in view, event 24 for every live layer of
        // kind 11 in view or not, and event 25 for each live door overlapping the 240x320 camera
        // rectangle; the argument is the array index. No slot may be null.
        if(decorLayers != null) {
            for(i = 0; i < decorLayers.length; ++i) {
                if(!decorLayers[i].alive ||
                        !rectsOverlap(decorLayers[i].getBounds(), getViewRect())) {
                    continue;
                }
                EventQueue.post(23, i, 0);
            }

        }
        int[] rect;
        if(decorLayers != null) {
            for(i = 0; i < decorLayers.length; ++i) {
                if(!decorLayers[i].alive) {
                    continue;
                }
                if(decorLayers[i].kind == 11) {
                    EventQueue.post(24, i, 0);
                }
            }

        }
        if(doors != null) {
            for(i = 0; i < doors.length; ++i) {
                if(!doors[i].alive) {
                    continue;
                }
                rect = doors[i].getBounds();
                if(Sprite.overlaps(rect[0], rect[1], rect[2], rect[3], cameraX, cameraY, 240, 320)) {
                    EventQueue.post(25, i, 0);
                }
            }

        }}

    public final void paintSpinner(Graphics graphics) {
        ImageDraw.resetClip(graphics);
        // blinkFrame2 cycles 0 to 9, so blinkFrame2 / 5 is 0 for five frames and 1 for five; that
        // selects the source row 62 pixels lower and shifts the extra icons by 5 pixels.
        if(blinkFrame2 >= 9) {
            blinkFrame2 = 0;
        }
        else {
            ++blinkFrame2;
        }
        // expNeeded holds x, y source pairs indexed by scriptLine[4]; a value of 3 reads entries 6
        // and 7. The 31-pixel icon sits 15 pixels left of the actor and 100 above it.
        ImageDraw.drawRegion(
                graphics, expNeeded[PlayerActor.scriptLine[4] * 2], expNeeded[PlayerActor.scriptLine[4] * 2 + 1] + 62 * (blinkFrame2 / 5), 31, 31, gameData.posX - 15 -
                cameraX, gameData.posY - 100 - cameraY, 0, effectImages[47]);
        if(PlayerActor.scriptLine[4] == 5) {
            ImageDraw.drawRegion(
                    graphics, 186, 93, 31, 31, gameData.posX + 15 - cameraX + blinkFrame2 / 5 *
                            5, gameData.posY - 100 - cameraY, 0, effectImages[47]);
        }
        else if(PlayerActor.scriptLine[4] == 2) {
            ImageDraw.drawRegion(
                    graphics, expNeeded[26], expNeeded[27], 31, 31, gameData.posX - cameraX - blinkFrame2 / 5 *
                            5 + 3, gameData.posY - 100 - cameraY - 25 + blinkFrame2 / 5 * 5, 0,
                    effectImages[47]);
        }}

    public final void paintState(Graphics graphics) {

        // Any exception from a screen is logged, leaving the frame partly drawn instead of
        // escaping paint.
        try {
            graphics.setFont(hudFont);
            switch(appState) {
                default:
                    break;
                case 15:
                    drawLoading(graphics);
                    break;
                case 0:
                    drawLogoScreen(graphics);
                    break;
                case 19:
                    drawIntroScreen(graphics);
                    break;

                case 2:
                    drawTitleScreen(graphics);
                    break;

                case 3:
                    if(!confirmPending) {
                        drawMainMenu(graphics);
                    }
                    else {
                        drawConfirmDialog(graphics);
                    }
                    break;

                case 16:
                    drawPressAnyKey(graphics);
                    break;

                case 10:
                    drawSceneBackground(graphics);
                    break;

                case 4:
                    paintLoading(graphics);
                    break;

                case 18:
                    paintGrid(graphics);
                    break;


                case 5:
                    drawBackdrop2(graphics);
                    paintTitleScreen(graphics);
                    break;

                case 6:
                    drawBackdrop2(graphics);
                    drawPageScreen(graphics, helpLines);
                    break;

                case 7:
                    drawBackdrop2(graphics);
                    drawAboutScreen(graphics, ResourceLoader.dialogTextD);
                    break;

                case 8:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);//清除画板
                    graphics.setColor(0xffffff);
                    graphics.drawString("确定退出", 120, 106, 17);
                    graphics.drawString("是", 10, 300, 20);
                    // Anchor 20 is TOP|LEFT and 17 TOP|HCENTER. One full-width glyph's width
                    // right-aligns this one-character label 10 pixels from the edge; two-character
                    // labels use twice that.
                    graphics.drawString("否", 240 - hudFont.stringWidth("王") - 10, 300, 20);
                    break;
                case 9:
                    System.out.println((new StringBuffer()).append("gameState =========  ").append(
                            gameState2).toString());
                    switch(gameState2) {
                        case 7:
                            paintByState(graphics);
                            break;
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                        case 9:
                            drawGaming(graphics);
                            paintSpinnerWhenActive(graphics);
                            break;
                        default:
                            break;
                        case 1:
                            drawCredits(graphics);
                            break;

                        case 2:
                            drawTitleMenu(graphics);
                            break;

                        case 10:
                            drawGaming(graphics);
                            paintBackground(graphics);
                            drawScene(graphics);
                            break;

                        case 11:
                            drawStatusPanel(graphics);
                            break;

                        case 12:
                            drawTaskTip(graphics);
                            break;

                        case 14:
                            drawGaming(graphics);
                            audioManager.paintPanel(graphics);
                            break;

                        case 15:
                            drawGaming(graphics);
                            drawStatusPanel2(graphics);
                            break;

                        case 16:
                            drawByState(graphics);
                            break;

                        case 20:
                            drawGaming(graphics);
                            spriteSheet.drawArmScreen(graphics);
                            break;

                        case 21:
                            drawGaming(graphics);
                            spriteSheet.drawEquipScreen(graphics);
                            break;

                        case 22:
                            drawGaming(graphics);
                            break;

                        case 23:
                            drawGaming(graphics);
                            spriteSheet.drawPlayerLevelUp(graphics);
                            break;

                        case 24:
                            drawStatusScreen(graphics);
                            break;

                        case 26:
                            drawGaming(graphics);
                            spriteSheet.drawLevelInterface(graphics);
                            paintMenu(graphics);
                            break;

                        case 27:
                            drawGaming(graphics);
                            spriteSheet.drawLevelInterface(graphics);
                            paintShop(graphics);
                            break;

                        case 28:
                            drawSavePrompt(graphics);
                            break;

                        case 29:
                            drawHealPrompt(graphics);
                            break;

                        case 30:
                            paintBackground(graphics);
                            drawBackground2(graphics);
                            paintTextListWithIcon(graphics);
                            break;

                        case 31:
                            paintConfirmDialog(graphics);
                            break;

                    }
                    break;

                case 20:
                    graphics.drawImage(backgroundImages[3], 0, 0, 20);
                    graphics.setColor(0xffffff);
                    graphics.drawString("你确定要访问游戏", 120, 57, 17);
                    graphics.drawString("频道并退出游戏吗？", 120, 77, 17);
                    graphics.drawString("确定", 10, 300, 20);
                    graphics.drawString("返回", 240 - hudFont.stringWidth("王") * 2 - 10, 300, 20);
                    break;

                case 21:
                    graphics.drawImage(backgroundImages[3], 0, 0, 20);
                    graphics.setColor(0xffffff);
                    graphics.drawString("更多精彩游戏", 120, 57, 17);
                    graphics.drawString("尽在游戏频道", 120, 77, 17);
                    graphics.drawString("wap.portal.example", 120, 97, 17);
                    graphics.drawString("确定", 10, 300, 20);
                    graphics.drawString("退出", 240 - hudFont.stringWidth("王") * 2 - 10, 300, 20);
                    break;

            }
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("paint error ").append(ex).append(
                    " state = ").append(appState).append(",gameState = ").append(gameState2).toString());
        }
    }

    public final void paint(Graphics graphics) {
        paintState(graphics);
    }

    private void paintConfirmDialog(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        for(int i = 0; i < exitPrompt.length; ++i) {
            // Lines are centred at x 120, 24 pixels apart from y 30; exitPrompt must not be
            // null.
            graphics.drawString(exitPrompt[i], 120, 30 + i * 24, 17);
        }
        graphics.drawString("是", 10, 290, 20);
        graphics.drawString("否", 230 - hudFont.stringWidth("王"), 290, 20);
    }

    private void paintSpinnerWhenActive(Graphics graphics) {

        if(PlayerActor.scriptLine != null && PlayerActor.scriptLine[0] == 108 &&
                PlayerActor.scriptLine[1] != 0) {
            paintSpinner(graphics);
        }}

    private void paintPrimaryAnim(Graphics graphics, int type, int x, int y) {
        // Advances on every call and wraps after the last animOffsets entry. animIndex2 / 2 picks
        // one of four frames, each a quarter of the image wide, so a frame shows for two calls and
        // animOffsets may hold at most 8 entries.
        animIndex2 = (byte) (animIndex2 >= animOffsets.length - 1 ? 0 : animIndex2 + 1);
        ImageDraw.resetClip(graphics);
        switch(type) {
            case 0:
                ImageDraw.drawRegion(
                        graphics, animIndex2 / 2 * (doorImages[0].getWidth() / 4), 0, doorImages[0].getWidth() / 4, doorImages[0].getHeight(), x + animOffsets[animIndex2], y, 0, doorImages[0]);
                break;

            case 1:
                ImageDraw.drawRegion(
                        graphics, animIndex2 / 2 * (doorImages[0].getWidth() / 4), 0, doorImages[0].getWidth() / 4, doorImages[0].getHeight(), x - animOffsets[animIndex2], y, 1, doorImages[0]);
                break;

            case 2:
                ImageDraw.drawRegion(
                        graphics, animIndex2 / 2 * (doorImages[1].getWidth() / 4), 0, doorImages[1].getWidth() / 4, doorImages[1].getHeight(), x, y + animOffsets[animIndex2], 0, doorImages[1]);
                break;

            case 3:
                ImageDraw.drawRegion(
                        graphics, animIndex2 / 2 * (doorImages[1].getWidth() / 4), 0, doorImages[1].getWidth() / 4, doorImages[1].getHeight(), x, y - animOffsets[animIndex2], 2, doorImages[1]);
                break;

            default:
                break;
        }}

    /**
     * Advanced apart from drawing, so several paintSecondaryAnim calls in one frame share a frame.
     */
    private void advanceSecondaryAnim() {

        animIndexSecondary = (byte) (animIndexSecondary >= animOffsets.length - 1 ? 0 : animIndexSecondary + 1);
    }

    /**
     * Types 0 and 1 move along x with doorImages[0], types 2 and 3 along y with doorImages[1]; any
     * other type draws nothing.
     */
    private void paintSecondaryAnim(Graphics graphics, int type, int x, int y) {
        ImageDraw.resetClip(graphics);
        switch(type) {
            case 0:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (doorImages[0].getWidth() / 4), 0, doorImages[0].getWidth() / 4, doorImages[0].getHeight(), x + animOffsets[animIndexSecondary], y, 0, doorImages[0]);
                break;

            case 1:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (doorImages[0].getWidth() / 4), 0, doorImages[0].getWidth() / 4, doorImages[0].getHeight(), x - animOffsets[animIndexSecondary], y, 1, doorImages[0]);
                break;

            case 2:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (doorImages[1].getWidth() / 4), 0, doorImages[1].getWidth() / 4, doorImages[1].getHeight(), x, y + animOffsets[animIndexSecondary], 0, doorImages[1]);
                break;

            case 3:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (doorImages[1].getWidth() / 4), 0, doorImages[1].getWidth() / 4, doorImages[1].getHeight(), x, y - animOffsets[animIndexSecondary], 2, doorImages[1]);
                break;

            default:
                break;
        }}

    public final void resetCameraTarget() {
        // Aliases the camera target and player to gameData; the roll camera relies on this since
        // it reads player and writes gameData.
        partner = gameData;
        player = gameData;
    }

    private void initMonsters() {
        if(ResourceLoader.objectMapD != null) {
            // One Bonus per objectMapD entry; without a map the array is null, which every loop
            // over decorLayers checks.
            decorLayers = new Bonus[ResourceLoader.objectMapD.length];
            for(int i = 0; i < decorLayers.length; ++i) {
                decorLayers[i] = new Bonus(i, 0);
            }
        }
        else {
            decorLayers = null;
        }}

    private void applyDifficulty() {
        // Marks the stage unlocked before setting stats; stages outside 1 to 11 keep the stats
        // they have.
        BattleScreen.stageStates[BattleScreen.stage] = 1;
        switch(BattleScreen.stage) {
            case 1:
                gameData.setPropValue(6, 50);
                gameData.setPropValue(20, 30);
                break;

            case 2:
                gameData.setPropValue(6, 30);
                gameData.setPropValue(20, 45);
                break;

            case 3:
                gameData.setPropValue(6, 60);
                gameData.setPropValue(20, 50);
                break;

            case 4:
                gameData.setPropValue(6, 80);
                gameData.setPropValue(20, 60);
                break;

            case 5:
                gameData.setPropValue(6, 40);
                gameData.setPropValue(20, 30);
                break;

            case 6:
                gameData.setPropValue(6, 90);
                gameData.setPropValue(20, 60);
                break;

            case 7:
                gameData.setPropValue(6, 120);
                gameData.setPropValue(20, 40);
                break;

            case 8:
                gameData.setPropValue(6, 140);
                gameData.setPropValue(20, 20);
                break;

            case 9:
                gameData.setPropValue(6, 60);
                gameData.setPropValue(20, 50);
                break;

            case 10:
                gameData.setPropValue(6, 90);
                gameData.setPropValue(20, 45);
                break;

            case 11:
                gameData.setPropValue(6, 70);
                gameData.setPropValue(20, 60);
                break;

            default:
                break;
        }}

    private void paintGrid(Graphics graphics) {
        graphics.setColor(0);
        for(int i = 0; i <= 15; ++i) {
            for(int j = 0; j <= 20; ++j) {
                // 16 by 21 squares centred on 16-pixel cells, one column and row past the 240x320
                // screen. Each is 2 × battleTimer wide, so 8 blacks out the whole screen and 0
                // draws nothing.
                graphics.fillRect(8 + i * 16 - battleTimer, 8 + j * 16 - battleTimer, 2 * battleTimer, 2 * battleTimer);
            }
        }
    }

    private void paintLoading(Graphics graphics) {
        graphics.setColor(0x413855);
        graphics.fillRect(0, 0, 240, 320);
        ImageDraw.resetClip(graphics);
        graphics.setColor(0x7a7a7a);
        graphics.drawString(ResourceLoader.dialogTextC[30], screenWidth / 2, screenHeight / 2, 17);
        drawPageArrows(graphics, 2);
    }

    private void paintTitleScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // The two draws meet at x 120: the plain image on the left, the same image with transform
        // 1 on the right.
        graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(graphics, 0, 85, 80, 17, 82, 25, 0, tileImages[1]);
        // Both are two-row strips; selectedIndex must be 0 or 1, and the second strip takes the
        // opposite row to the first.
        ImageDraw.drawRegion(graphics, 0, tileImages[2].getHeight() / 2 * selectedIndex, tileImages[2].getWidth(), tileImages[2].getHeight() / 2, 94, 129, 0, tileImages[2]);
        ImageDraw.drawRegion(graphics, 0, tileImages[3].getHeight() / 2 * (1 - selectedIndex), tileImages[3].getWidth(), tileImages[3].getHeight() / 2, 94, 189, 0, tileImages[3]);
        drawPageArrows(graphics, 2);
    }

}

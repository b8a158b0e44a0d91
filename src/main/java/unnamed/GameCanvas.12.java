package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int currentScene;
    public static int blinkTimer;
    public static byte difficulty;
    private int counter;
    public int playerRow;
    public int cameraX;
    public int cameraY;
    public int blinkCounter;
    public short[] hudValues = new short[] {80, 160, 320};
    public boolean paused;
    public short[] frameLimits;
    public short[] collisionTiles;
    public short[] frameSizes;
    public short[] flagArray;
    public short[] itemIds;
    public short[] tileMap;
    public short mapRows;
    public short mapCols;
    public byte[][] dialogTable;
    public byte[] animFrames;
    public byte[] enemyFlags;
    public byte[] keyBuffer = new byte[4];
    public boolean demoPlaying = false;
    public static byte gameState = -1;
    public byte gameState2;
    public byte armorLevel;
    public byte appState;
    public byte lastEvent = -1;
    public byte prevState;
    public byte cameraMode;
    public boolean cameraPanning = false;
    public boolean cameraLocked = false;
    public boolean alwaysRepaint = true;
    public static boolean busy = false;
    public boolean dirty;
    public boolean inputLocked = false;
    private static Font hudFont;
    public Actor player;
    public Actor partner;
    public PlayerActor gameData;
    public Boss[] items;
    public Image[] buttonImages = new Image[2];
    public Image[] uiImages = new Image[14];
    public Image[] uiImages2 = new Image[18];
    public Image[] mapImages;
    public Image[] dashImages = new Image[3];
    public Image cursorImage;
    public static final int[] fadeColors;
    public static boolean debugMeta;
    public byte[] bgScrollTable;
    public byte bgScrollIndex;
    private int[] touchX;
    public byte bkFrame;
    public int dialogY;
    public int comboScore;
    public int layerShift1;
    public int bonusTime;
    public int bonusGold;
    public int bossHp;
    public int bossTimer;
    public static int[] hudIndexTable;
    public static int paletteIndex;
    public static short expStep;
    public static short bestRank;
    public static short bestStage;
    public static int bestGold;
    public static int bestExp;
    public int endTick;

    private void drawSprites(Graphics g) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; i++) {
                // Only visible, active items whose border overlaps the touchX rectangle are
                // painted, in array order. Null slots are skipped.
                if (this.items[i] != null && this.items[i].visible && this.items[i].active &&
                        GameCanvas.rectsOverlap(this.items[i].getBorder(true), this.touchX))
                    this.items[i].paint(g);
            }
        }
    }

    private void drawScreenFill(Graphics graphics1) {
        // keyBuffer[1] selects the full-screen fill. Mode 1 steps through fadeColors one colour
        // per frame, mode 2 fills black, and mode 3 clears and then fills black. Other values draw
        // nothing.
        if (this.keyBuffer[1] == 1 || this.keyBuffer[1] == 2 || this.keyBuffer[1] == 3) {
            graphics1.setClip(0, 0, 240, 320);
            if (this.keyBuffer[1] == 1) {
                if (this.blinkCounter <= ImageDraw.fadeColors.length - 1) {
                    graphics1.setColor(ImageDraw.fadeColors[this.blinkCounter]);
                    graphics1.fillRect(0, 0, 240, 320);
                    this.blinkCounter++;
                } else {
                    // The frame after the last fade colour draws nothing and restarts the fade at
                    // 0.
                    this.blinkCounter = 0;
                }
                return;
            }
            if (this.keyBuffer[1] == 2) {
                graphics1.setColor(0);
                graphics1.fillRect(0, 0, 240, 320);
                return;
            }
            if (this.keyBuffer[1] == 3) {
                ImageDraw.resetClip(graphics1);
                graphics1.setColor(0);
                graphics1.fillRect(0, 0, 240, 320);
                return;
            }
        }
    }

    private void drawOverlay(Graphics graphics1, int type, int offset) {
        // Only type 1 draws anything.
        if (type == 1) ImageDraw.drawBanner(graphics1, this.inputLocked, offset);
    }

    private void drawFlash(Graphics graphics1) {
        ImageDraw.resetClip(graphics1);
        // demoPlaying gives a single white frame and is consumed here.
        if (this.demoPlaying) {
            graphics1.setColor(16777215);
            graphics1.fillRect(0, 0, 240, 320);
            this.demoPlaying = false;
        }
        if (this.keyBuffer[2] == 1) {
            // blinkCounter cycles 0..10, so the screen is white when it is 0, 5 or 10 (three
            // frames in eleven) and black otherwise.
            if (this.blinkCounter < 10) this.blinkCounter++; else this.blinkCounter = 0;
            if (this.blinkCounter % 5 == 0) graphics1.setColor(16777215);
            else graphics1.setColor(0);
            graphics1.fillRect(0, 0, 240, 320);
        }
    }

    private void drawRollMap(Graphics g) {
        try {
            switch (GameCanvas.gameState) {
                case 1:
                    ImageDraw.resetClip(g);
                    // Each layer is tiled horizontally from a start x in (-frameLimits, 0] until
                    // it passes x 240. With flagArray 50 and frameLimits 64, copies go at -50, 14,
                    // 78, 142 and 206. A zero frameLimits throws ArithmeticException, which the
                    // catch logs.
                    this.collisionTiles[0] = (short)(-(this.flagArray[0] % this.frameLimits[0]));
                    for (; this.collisionTiles[0] < 240; this.collisionTiles[0] += this.frameLimits[0]) {
                        // itemIds -1 marks a layer that is drawn at x 0 on every pass instead of
                        // at the scrolling x.
                        if (this.itemIds[0] == -1) g.drawImage(this.mapImages[0], 0, this.frameSizes[0], 20);
                        else g.drawImage(this.mapImages[0], this.collisionTiles[0], this.frameSizes[0], 20);
                    }

                    int step = 0;
                    ImageDraw.resetClip(g);
                    // cameraX / 81 scrolls these images far slower than the camera.
                    g.drawImage(this.dashImages[0], -(this.cameraX / 81), 0, 20);
                    // bkFrame cycles 0..8, and bkFrame / 3 selects one of three frames, each held
                    // for three ticks.
                    if (this.bkFrame < 8) this.bkFrame++;
                    else this.bkFrame = 0;
                    ImageDraw.drawRegion(g, 0, (this.dashImages[2].getHeight() / 3) * (this.bkFrame / 3), this.dashImages[2].getWidth(), this.dashImages[2].getHeight() / 3, -(this.cameraX / 81), 223, 0, this.dashImages[2]);
                    ImageDraw.drawRegion(g, (this.dashImages[1].getWidth() / 3) * (this.bkFrame / 3), 0, this.dashImages[1].getWidth() / 3, this.dashImages[1].getHeight(), 196 - this.cameraX / 81, 77, 0, this.dashImages[1]);
                    return;

                case 3:
                case 5:
                case 6:
                case 40:
                case 42:
                case 43:
                    // Layers scroll vertically at different rates for parallax. A distance of 168
                    // gives offsets 14, 12 and 9. Layer 0 keeps offset 0.
                    this.layerShift1 = (this.gameData.posY - this.playerRow) / 12;
                    this.bonusTime = (this.gameData.posY - this.playerRow) / 14;
                    this.bonusGold = (this.gameData.posY - this.playerRow) / 18;
                    int offsets[] = new int[4];
                    offsets[1] = this.layerShift1;
                    offsets[2] = this.bonusTime;
                    offsets[3] = this.bonusGold;
                    // The second copy of mapImages[0] is drawn with transform 1 beside the first.
                    g.drawImage(this.mapImages[0], this.mapImages[0].getWidth() * 2, 0, 20);
                    ImageDraw.drawRegion(g, 0, 0, this.mapImages[0].getWidth(), this.mapImages[0].getHeight(), this.mapImages[0].getWidth(), 0, 1, this.mapImages[0]);
                    ImageDraw.resetClip(g);
                    for (int layer = 0; layer < 3; layer++) {
                        this.collisionTiles[layer] = (short)(-(this.flagArray[layer] % this.frameLimits[layer]));
                        for (; this.collisionTiles[layer] < 240; this.collisionTiles[layer] += this.frameLimits[layer]) {
                            if (this.itemIds[layer] == -1) {
                                g.drawImage(this.mapImages[layer], 0, this.frameSizes[layer] - offsets[layer], 20);
                            } else {
                                g.drawImage(this.mapImages[layer], this.collisionTiles[layer], this.frameSizes[layer] - offsets[layer], 20);
                            }
                        }
                    }

                    ImageDraw.resetClip(g);
                    // dialogY drifts down one pixel per frame relative to cameraX / 4. With
                    // cameraX 400, comboScore is 100, and once dialogY drops below -100 it wraps
                    // back to 350.
                    this.comboScore = this.cameraX >> 2;
                    if (this.dialogY - this.comboScore < -200) {
                        this.dialogY = 250 + this.comboScore;
                        this.comboScore = 0;
                    } else {
                        this.dialogY--;
                    }
                    return;

                case 4:
                case 41:
                    this.layerShift1 = (this.gameData.posY - this.playerRow) / 12;
                    this.bonusTime = (this.gameData.posY - this.playerRow) / 14;
                    this.bonusGold = (this.gameData.posY - this.playerRow) / 18;
                    int offsets2[] = new int[4];
                    offsets2[1] = this.layerShift1;
                    offsets2[2] = this.bonusTime;
                    offsets2[3] = this.bonusGold;
                    g.drawImage(this.mapImages[0], this.mapImages[0].getWidth() * 2, 0, 20);
                    ImageDraw.drawRegion(g, 0, 0, this.mapImages[0].getWidth(), this.mapImages[0].getHeight(), this.mapImages[0].getWidth(), 0, 1, this.mapImages[0]);
                    ImageDraw.resetClip(g);
                    for (int layer = 0; layer < 3; layer++) {
                        this.collisionTiles[layer] = (short)(-(this.flagArray[layer] % this.frameLimits[layer]));
                        for (; this.collisionTiles[layer] < 240; this.collisionTiles[layer] += this.frameLimits[layer]) {
                            if (this.itemIds[layer] == -1) {
                                g.drawImage(this.mapImages[layer], 0, this.frameSizes[layer] - offsets2[layer], 20);
                            } else {
                                // Unlike the other scrolling cases, scrolling layers here sit 50
                                // pixels lower.
                                g.drawImage(this.mapImages[layer], this.collisionTiles[layer], (this.frameSizes[layer] - offsets2[layer]) + 50, 20);
                            }
                        }
                    }

                    ImageDraw.resetClip(g);
                    this.comboScore = this.cameraX >> 2;
                    if (this.dialogY - this.comboScore < -200) {
                        this.dialogY = 250 + this.comboScore;
                        this.comboScore = 0;
                    } else {
                        this.dialogY--;
                    }
                    return;

                case 20:
                case 21:
                case 22:
                case 23:
                case 44:
                case 45:
                case 46:
                case 47:
                    // Fills the screen with colour 64 before the fixed-height tiling at y 50.
                    g.setColor(64);
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 0, 240, 320);
                    this.collisionTiles[0] = (short)(-(this.flagArray[0] % this.frameLimits[0]));
                    for (; this.collisionTiles[0] < 240; this.collisionTiles[0] += this.frameLimits[0]) {
                        if (this.itemIds[0] == -1) g.drawImage(this.mapImages[0], 0, 50, 20);
                        else g.drawImage(this.mapImages[0], this.collisionTiles[0], 50, 20);
                    }

                    ImageDraw.resetClip(g);
                    // mapImages[1] and its transform-1 copy are drawn side by side at y 160.
                    g.drawImage(this.mapImages[1], 0, 160, 20);
                    ImageDraw.drawRegion(g, 0, 0, this.mapImages[1].getWidth(), this.mapImages[1].getHeight(), this.mapImages[1].getWidth(), 160, 1, this.mapImages[1]);
                    return;

                default:
                    // Assumes collisionTiles, flagArray, frameLimits, itemIds and frameSizes have
                    // at least mapImages.length entries.
                    for (int layer = 0; layer < this.mapImages.length; layer++) {
                        this.collisionTiles[layer] = (short)(-(this.flagArray[layer] % this.frameLimits[layer]));
                        for (; this.collisionTiles[layer] < 240; this.collisionTiles[layer] += this.frameLimits[layer]) {
                            if (this.itemIds[layer] == -1) g.drawImage(this.mapImages[layer], 0, this.frameSizes[layer], 20);
                            else g.drawImage(this.mapImages[layer], this.collisionTiles[layer], this.frameSizes[layer], 20);
                        }
                    }

                    return;
            }
        } catch (Exception exception) {
            System.out.println("   drawRollMap er = " + exception);
        }
        return;
    }

    private void drawNormalMap(Graphics g) {
        try {
            // Converts the 240x320 view into 16-pixel tile bounds. The end bounds are exclusive,
            // and +1 covers a partly visible column or row. With cameraX 40, columns 2 to 17 are
            // drawn.
            int startCol = this.cameraX / 16;
            if (startCol < 0) startCol = 0;
            int startRow = this.cameraY / 16;
            if (startRow < 0) startRow = 0;
            int endCol = (this.cameraX + 240) / 16 + 1;
            // Clamping keeps the window inside the map so drawMetaMap's bounds check passes.
            if (endCol > this.mapCols) {
                endCol = this.mapCols;
            }
            int endRow = (this.cameraY + 320) / 16 + 1;
            if (endRow > this.mapRows) {
                endRow = this.mapRows;
            }
            this.drawMetaMap(g, startCol, startRow, endCol, endRow);
        } catch (Exception exception) {
            System.out.println("     drawNormalMap er = " + exception);
        }
    }

    public final void drawBackground2(Graphics graphics1) {
        try {
            ImageDraw.resetClip(graphics1);
            this.advanceFrame();
            // All eight draws shift with the same bgScrollTable entry. Edges at -30 and 285 move
            // in opposite directions, as do the centre pieces around (120, 160).
            graphics1.drawImage(this.uiImages[0], 0, -30 + this.bgScrollTable[this.bgScrollIndex], 20);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), this.uiImages[0].getWidth(), -30 + this.bgScrollTable[this.bgScrollIndex], 1, this.uiImages[0]);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), 0, 285 - this.bgScrollTable[this.bgScrollIndex], 2, this.uiImages[0]);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), this.uiImages[0].getWidth(), 285 - this.bgScrollTable[this.bgScrollIndex], 3, this.uiImages[0]);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120 - this.uiImages[3].getWidth(), 160 - this.uiImages[3].getHeight() + this.bgScrollTable[this.bgScrollIndex], 0, this.uiImages[3]);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120 - this.uiImages[3].getWidth() + this.uiImages[3].getWidth(), 160 - this.uiImages[3].getHeight() + this.bgScrollTable[this.bgScrollIndex], 1, this.uiImages[3]);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120 - this.uiImages[3].getWidth(), 160 - this.bgScrollTable[this.bgScrollIndex], 2, this.uiImages[3]);
            ImageDraw.drawRegion(graphics1, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120, 160 - this.bgScrollTable[this.bgScrollIndex], 3, this.uiImages[3]);
            ImageDraw.resetClip(graphics1);
            return;
        } catch (Exception exception1) {
            System.out.println("drawGameMenuChangeTip--------------------e" + exception1);
        }
    }

    /**
     * Draws the tile window [startCol, endCol) x [startRow, endRow) with the camera subtracted. If
     * any bound falls outside the map, nothing is drawn. Any exception is logged with the last
     * debug step reached.
     */
    private void drawMetaMap(Graphics g, int startCol, int startRow, int endCol, int endRow) {
        int debug = 0;
        try {
            if (startCol >= 0 && endCol <= this.mapCols && startRow >= 0 && endRow <= this.mapRows) {
                for (int row = startRow; row < endRow; row++) {
                    int y = row * 16 - this.cameraY;
                    for (int col = startCol; col < endCol; col++) {
                        int x = col * 16 - this.cameraX;
                        debug = 1;
                        int cell = this.tileMap[row * this.mapCols + col];
                        debug = 2;
                        // a negative cell refers to the mirrored tile
                        int tile = cell >= 0 ? this.enemyFlags[(cell - 1) << 1] : -this.enemyFlags[(this.absValue(cell) - 1) << 1];
                        debug = 3;
                        // Both sides of & are evaluated. Tile 0 draws nothing. Tiles with
                        // magnitude below animFrames.length go straight to drawTile.
                        if (this.absValue(tile) < this.animFrames.length & tile != 0) {
                            debug = 4;
                            this.drawTile(g, tile, x, y);
                            debug = 5;
                        } else if (tile <= -this.animFrames.length) {
                            debug = 5;
                            // combined cell: draws up to two stacked tiles
                            int slot = 127 - this.absValue(tile);
                            debug = 6;
                            int tiles[] = new int[] {
                                this.dialogTable[slot][0], this.dialogTable[slot][1]
                            };
                            for (int k = 0; k < 2; k++) {
                                if (tiles[k] != 0) {
                                    debug = 7;
                                    this.drawTile(g, tiles[k], x, y);
                                }
                            }

                        }
                        if (GameCanvas.debugMeta) {
                            short rawCell = this.tileMap[row * this.mapCols + col];
                            byte flag;
                            // Reads the odd (flag) byte of the cell's pair. Flag values without a
                            // case leave the cell uncoloured.
                            switch (flag = this.enemyFlags[(this.absValue(rawCell) - 1) * 2 + 1]) {
                                case -6:
                                    g.setColor(12740535);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case -5:
                                    g.setColor(255, 0, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case -2:
                                    g.setColor(0, 255, 0);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case -1:
                                    g.setColor(255, 0, 0);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 1:
                                    g.setColor(0, 255, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 2:
                                    g.setColor(0, 0, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 4:
                                    g.setColor(3189808);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 5:
                                    g.setColor(255, 255, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;
                            }
                        }
                    }

                    // Restores the full 240x320 clip after each row of tiles.
                    g.setClip(0, 0, 240, 320);
                }

            }
            return;
        } catch (Exception exception) {
            System.out.println("  drawMeta er = " + exception + "   , debug = " + debug);
        }
        return;
    }

    private void drawTile(Graphics g, int tile, int x, int y) {
        int cell = 0;
        int row = 0;
        if (tile > 0) {
            // animFrames maps a tile to a 1-based frame in cursorImage, laid out armorLevel frames
            // per row at 16x16. With armorLevel 8, frame 11 is index 10, so column 2, row 1,
            // source (32, 16).
            ImageDraw.drawRegion(g, ((this.animFrames[tile] - 1) % this.armorLevel) * 16, ((this.animFrames[tile] - 1) / this.armorLevel) * 16, 16, 16, x, y, 0, this.cursorImage);
            return;
        } else {
            // negative tiles are drawn mirrored
            cell = this.animFrames[this.absValue(tile)] - 1;
            // Same frame arithmetic as the positive branch, drawn with transform 1 instead of 0.
            row = cell / this.armorLevel;
            cell %= this.armorLevel;
            ImageDraw.drawRegion(g, cell * 16, row * 16, 16, 16, x, y, 1, this.cursorImage);
            return;
        }
    }

    private void drawLetterbox(Graphics g) {
        if (this.gameState2 != 8 && this.gameState2 != 9) return;
        // Letterbox bars are counter pixels tall, plus a 3-pixel edge from buttonImages[1].
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 0, this.counter, 2, this.buttonImages[1]);
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 120, this.counter, 3, this.buttonImages[1]);
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 0, 320 - this.counter - 3, 0, this.buttonImages[1]);
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 120, 320 - this.counter - 3, 1, this.buttonImages[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, this.counter);
        g.fillRect(0, 320 - this.counter, 240, this.counter);
        // Bars grow 4 per frame and stop at exactly 32. When dirty is set they shrink 8 per frame,
        // so from 32 they reach exactly 0, and leaveScreen is called on that frame.
        if (this.dirty) {
            if (this.counter == 0) {
                this.leaveScreen((byte) 0);
                return;
            }
            this.counter -= 8;
        }
        if (this.counter == 32) return;
        if (!this.dirty)
            this.counter += 4;
    }

    private void drawHint(Graphics g) {
        if (this.partner.shapeData == null) return;
        // Only shapeData[0] 104 or 105 shows the banner, and 104 passes true.
        if (this.partner.shapeData[0] == 104 || this.partner.shapeData[0] == 105) ImageDraw.drawBanner(g, this.partner.shapeData[0] == 104, 25);
    }

    private void drawDemoEffect(Graphics g) {
        int debug = 0;
        try {
            // States 0 and 2 get no effect at all.
            if (GameCanvas.gameState == 2 || GameCanvas.gameState == 0) return;
            if (GameCanvas.gameState == 55) {
                if (this.gameState2 == 4) {
                    if (this.dirty) {
                        // bossHp is used here as a transition height. It grows 6 per frame up to
                        // exactly 30. Once dirty, it shrinks by 10 through 20 and 10 to 0, where
                        // leaveScreen runs.
                        if (this.bossHp == 0) {
                            this.leaveScreen((byte) 0);
                            return;
                        }
                        this.bossHp -= 10;
                    }
                    if (this.bossHp == 30) return;
                    if (!this.dirty) {
                        this.bossHp += 6;
                        return;
                    }
                }
                return;
            }
            if (this.gameState2 == 4 || this.gameState2 == 5) {
                g.setColor(16777215);
                g.setClip(0, 0, 240, 320);
                if (this.isSpecialState() && GameCanvas.gameState != 4 && this.player.actionParam == ResourceLoader.personGridA[this.player.nextAction].length - 1) {
                    // Only the array's length matters here. It caps bossTimer at 15 while the last
                    // action frame plays with shapeData[0] 100 and animTimer at most 20.
                    byte abyte0[] = new byte[16];
                    abyte0[0] = 1;
                    abyte0[2] = 1;
                    abyte0[4] = 1;
                    abyte0[6] = 1;
                    abyte0[8] = 1;
                    abyte0[10] = 1;
                    abyte0[12] = 1;
                    abyte0[14] = 1;
                    if (this.player.shapeData[0] == 100) {
                        if (this.player.animTimer <= 20) {
                            if (this.bossTimer < abyte0.length - 1)
                                this.bossTimer++;
                            else
                                this.bossTimer = abyte0.length - 1;
                        }
                    }
                }
                if (this.dirty) {
                    if (this.bossHp == 0) {
                        this.leaveScreen((byte) 0);
                        return;
                    }
                    this.bossHp -= 10;
                }
                if (this.bossHp == 30) return;
                if (this.dirty) return;
                this.bossHp += 6;
                return;
            }
        } catch (Exception exception) {
            System.out.println("drawDemoEffect error =  " + exception + "debug = " + debug);
        }
        return;
    }

    private void drawStripes(Graphics g, int x, int y, int width) {
        // Six one-pixel rows in mirrored colours, except the last row.
        ImageDraw.resetClip(g);
        g.setColor(8175607);
        g.fillRect(x, y, width, 1);
        g.setColor(10866423);
        g.fillRect(x, y + 1, width, 1);
        g.setColor(11980787);
        g.fillRect(x, y + 2, width, 1);
        g.setColor(10866423);
        g.fillRect(x, y + 3, width, 1);
        g.setColor(8175607);
        g.fillRect(x, y + 4, width, 1);
        g.setColor(8172771);
        g.fillRect(x, y + 5, width, 1);
    }

    private void drawHud(Graphics g) {
        int debug = 0;
        try {
            // State 1 draws no HUD.
            if (GameCanvas.gameState == 1) return;
            g.setFont(GameCanvas.hudFont);
            ImageDraw.resetClip(g);
            g.drawImage(this.uiImages2[17], 0, 0, 20);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages2[0].getWidth(), 48, 0, 0, 0, this.uiImages2[0]);
            ImageDraw.resetClip(g);
            g.drawImage(this.uiImages2[8], 0, 4, 20);
            ImageDraw.drawRegion(g, 0, 48, 62, 26, 54, 4, 0, this.uiImages2[0]);
            ImageDraw.drawRegion(g, 64, 48, 72, 26, 54 + GameCanvas.bestExp, 4, 0, this.uiImages2[0]);
            if (PlayerActor.weaponLevels[0] != 0) ImageDraw.drawRegion(g, GameCanvas.hudIndexTable[PlayerActor.weaponLevels[0] - 1] * (this.uiImages2[11].getWidth() / 8), 0, this.uiImages2[11].getWidth() / 8, this.uiImages2[11].getHeight(), 138, 31, 0, this.uiImages2[11]);
            ImageDraw.drawRegion(g, (PlayerActor.armorIndex + 5) * (this.uiImages2[11].getWidth() / 8), 0, this.uiImages2[11].getWidth() / 8, this.uiImages2[11].getHeight(), 169, 31, 0, this.uiImages2[11]);
            ImageDraw.drawNumber(g, this.uiImages2[2], 159, 35, 7, 8, PlayerActor.weaponLevels[0], 20);
            ImageDraw.drawNumber(g, this.uiImages2[2], 55, 37, 7, 8, this.player.properties[7].value, 1);
            // bestExp widens the bars one pixel per frame until it reaches
            // UpgradeScreen.shakeOffset. respawnTimer grows in step with it.
            if (GameCanvas.bestExp < UpgradeScreen.shakeOffset) {
                GameCanvas.bestExp++;
                PlayerActor.respawnTimer++;
            }
            ImageDraw.resetClip(g);
            debug = 1;
            int iconIndex = 0;
            ImageDraw.setCellSize(4, 4);
            ImageDraw.fillBox(g, 197, 33, 4, 4);
            ImageDraw.drawNumber(g, this.uiImages2[4], 229, 29, 8, 8, this.player.properties[6].value, 8);
            ImageDraw.setCellSize(5, 5);
            ImageDraw.fillBox(g, 197, 23, 5, 5);
            ImageDraw.drawNumber(g, this.uiImages2[4], 229, 11, 8, 8, this.player.properties[20].value, 8);
            int barX = 0;
            int barY = 0;
            int barW = 0;
            ImageDraw.resetClip(g);
            // Multiplying before dividing keeps integer precision. With respawnTimer 60 and HP 30
            // of 100, missing is 60 - 18 = 42, which narrows the clip from 60 + bestExp by 42. A
            // zero max throws, and the catch logs the step.
            int missing = PlayerActor.respawnTimer - this.player.properties[0].value * PlayerActor.respawnTimer / this.player.properties[0].max;
            debug = 3;
            g.setClip(54, 6, 60 + GameCanvas.bestExp - missing, 7);
            g.drawImage(this.uiImages2[16], 54, 7, 20);
            ImageDraw.resetClip(g);
            debug = 11;
            int clipX = 0;
            int clipY = 0;
            int barWidth = 60 + GameCanvas.bestExp;
            debug = 4;
            ImageDraw.resetClip(g);
            int fillWidth = 0;
            // The fill is proportional to value / max over the current bar width. For example, 50
            // of 100 on an 80-pixel bar gives 40. Nothing is drawn when the result is 0 or
            // negative.
            if ((fillWidth = this.player.properties[1].value * barWidth / this.player.properties[1].max) > 0) {
                g.setClip(54, 18, fillWidth, 7);
                g.drawImage(this.uiImages2[6], 54, 18, 20);
                if (this.player.properties[1].value >= this.player.properties[1].max) {
                    // full bar alternates between a stripe and a one-pixel shift
                    GameCanvas.bestGold = GameCanvas.bestGold < 1 ? GameCanvas.bestGold + 1 : 0;
                    if (GameCanvas.bestGold == 0) this.drawStripes(g, 54, 18, barWidth);
                    if (GameCanvas.bestGold == 1) {
                        g.setClip(54, 17, fillWidth, 7);
                        g.drawImage(this.uiImages2[6], 54, 18, 20);
                    }
                }
            }
            // paletteIndex advances one step per frame and then holds on the last fadeColors
            // entry.
            if (GameCanvas.paletteIndex >= GameCanvas.fadeColors.length - 1) GameCanvas.paletteIndex = GameCanvas.fadeColors.length - 1;
            else GameCanvas.paletteIndex++;
            debug = 13;
            g.setColor(GameCanvas.fadeColors[GameCanvas.paletteIndex]);
            debug = 10;
            // bestRank -1 means no refill is running. Otherwise HP gains 2 per frame until
            // bestRank reaches expStep, then is set to bestStage + expStep. Either way it is
            // clamped to max.
            if (GameCanvas.bestRank != -1) {
                debug = 101;
                if ((GameCanvas.bestRank += 2) < GameCanvas.expStep) {
                    debug = 102;
                    this.player.properties[0].value += 2;
                } else {
                    debug = 11;
                    this.player.properties[0].value = (short) (GameCanvas.bestStage + GameCanvas.expStep);
                    GameCanvas.bestRank = -1;
                }
                debug = 12;
                if (this.player.properties[0].value >= this.player.properties[0].max) this.player.properties[0].value = this.player.properties[0].max;
            }
            for (int slot = 0; slot < 4; slot++) {
                ImageDraw.drawRegion(g, slot * (this.uiImages2[7].getWidth() / 7), 0, this.uiImages2[7].getWidth() / 7, this.uiImages2[7].getHeight(), 72 + slot * 20, 300, 0, this.uiImages2[7]);
            }

            ImageDraw.drawRegion(g, (PlayerActor.equipIndex + 4) * (this.uiImages2[7].getWidth() / 7), 0, this.uiImages2[7].getWidth() / 7, this.uiImages2[7].getHeight(), 152, 300, 0, this.uiImages2[7]);
            ImageDraw.resetClip(g);
            g.setColor(0);
            // The divisors make each default hudValues entry a full 16 pixels: 80 / 5, 160 / 10
            // and 320 / 20. Bars grow upward from y 316.
            g.fillRect(92, (316 - this.hudValues[0] / 5), 16, this.hudValues[0] / 5);
            g.fillRect(112, (316 - this.hudValues[1] / 10), 16, this.hudValues[1] / 10);
            g.fillRect(132, (316 - this.hudValues[2] / 20), 16, this.hudValues[2] / 20);
            ImageDraw.resetClip(g);
            g.drawImage(this.uiImages2[5], 0, 320 - this.uiImages2[5].getHeight(), 20);
            ImageDraw.resetClip(g);
            for (int slot = 0; slot < 5; slot++) {
                ImageDraw.drawRegion(g, slot * (this.uiImages2[3].getWidth() / 5), 0, this.uiImages2[3].getWidth() / 5, this.uiImages2[3].getHeight(), 81 + slot * 20, 310, 0, this.uiImages2[3]);
            }

            int tick;
            // endTick cycles 0..11, and endTick / 3 selects one of the four frames of
            // uiImages2[10].
            if (this.endTick >= 11)
                tick = 0;
            else
                tick = ++this.endTick;
            this.endTick = tick;
            for (int slot = 0; slot < 5; slot++) {
                ImageDraw.drawRegion(g, (this.endTick / 3) * (this.uiImages2[10].getWidth() / 4), 0, this.uiImages2[10].getWidth() / 4, this.uiImages2[10].getHeight(), 67 + slot * 20, 296, 0, this.uiImages2[10]);
            }

            if (this.player.properties[5].value > 0) {
                debug = 7;
                // Experience fills up to 70 pixels of the level's threshold. With value 35 and
                // threshold 100 the width is 24. Nothing is drawn at 0.
                int expWidth = this.player.properties[5].value * 70 / PlayerActor.levelThresholds[this.player.properties[7].value];
                debug = 8;
                ImageDraw.drawRegion(g, 139, 60, expWidth, 2, 66, 42, 0, this.uiImages2[0]);
                debug = 9;
            }
            this.drawBlood(g);
            return;
        } catch (Exception exception) {
            System.out.println("------------->ex1=  " + exception + " debug= " + debug);
        }
    }

}

/*
 * Runs two upgrade pages on a 240x320 screen, one for the arm slot and one for the equip slot;
 * holding key 16 spends money (player property 6) to fill a per-slot experience bar. The static
 * state byte, per-slot experience arrays, indexes and bar widths are shared by three kinds of
 * method: an update method turns experience into a bar width and raises the level once the bar is
 * full, a key handler spends money and moves between states, and a draw method paints the page
 * plus an overlay picked by state. State 0 is the plain page, 1 adds the level-up notice and 2 the
 * maximum-level notice. The constructor sets the static engine, so one instance must exist before
 * any other member is used. levelUp separately applies a player level gain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen
{
    /**
     * Experience gathered so far for each arm slot, indexed by armIndex; handleArmKey adds to it
     * and updateArmLevel reads it.
     */
    public static int[] armExp = new int[4];
    /**
     * Experience gathered so far for each equip slot, indexed by equipIndex; it works the same way
     * as armExp.
     */
    public static int[] equipExp = new int[4];
    public static int[] unlockCost = new int[4];
    /**
     * Set when a slot is already at level 5 and its level-up is confirmed; key 16 in state 0 then
     * reopens the max-level notice (state 2). The arm handler indexes it by armIndex, the equip
     * handler always uses slot 3.
     */
    public static boolean[] maxedOut = new boolean[4];
    public static boolean[] flagged = new boolean[4];
    public static int armIndex = 0;
    public static int equipIndex = 0;
    /**
     * Filled width of the arm bar in pixels, 0..barMaxWidth, set by updateArmLevel and drawn by
     * drawArm.
     */
    public static int armBarWidth = 0;
    public static int equipBarWidth = 0;
    /**
     * Experience added per handled key event while key 16 is held, set to one fiftieth of
     * armMaxExp, so about 50 events fill the bar.
     */
    public static int armGain = 0;
    public static int equipGain = 0;
    /**
     * Experience that fills the bar at the current level: weapon level times armExpRates for the
     * slot.
     */
    public static int armMaxExp = 0;
    public static int equipMaxExp = 0;
    /**
     * Full bar width in pixels; it matches the literal 118 that the draw methods use for the
     * unfilled part.
     */
    public static short barMaxWidth = 118;
    /**
     * Page state: 0 normal, 1 level-up notice awaiting key 16, 2 max-level notice awaiting key 16
     * or 8192.
     */
    public static byte state = 0;
    /**
     * Sixteen 80x17 strips stacked in one column of iconImages[0], row i starting at y = 17*i; row
     * 5 is the equip title and row 6 the arm title.
     */
    public static int[][] spriteRects = {

        {
            0, 0, 80, 17}
        , {
            0, 17, 80, 17}
        , {
            0, 34, 80, 17}
        , {
            0, 51, 80, 17}
        , {
            0, 68, 80, 17}
        , {
            0, 85, 80, 17}
        , {
            0, 102, 80, 17}
        , {
            0, 119, 80, 17}
        , {
            0, 136, 80, 17}
        , {
            0, 153, 80, 17}
        , {
            0, 170, 80, 17}
        , {
            0, 187, 80, 17}
        , {
            0, 204, 80, 17}
        , {
            0, 221, 80, 17}
        , {
            0, 238, 80, 17}
        , {
            0, 255, 80, 17}
    };
    /**
     * Source rectangles {x, y, w, h} in iconImages[3]: the 170x27 bar frame, a 20x20 piece drawn
     * at both ends when canMove, and two 20x15 pieces drawn at the same spot, the second on top
     * only when canAttack.
     */
    public int[][] partRects;
    /**
     * Thirteen byte rows; most hold four consecutive values, and rows 0 and 3 hold a single value.
     */
    public byte[][] stageMaps;

    public UpgradeScreen()
    {
        partRects = new int[][]{

            {
                20, 0, 170, 27}
            , {
                0, 5, 20, 20}
            , {
                190, 0, 20, 15}
            , {
                210, 0, 20, 15
            }
        };
        stageMaps = new byte[][]
        {
            new byte[]
            {
                0
            },
            new byte[]
            {
                3, 4, 5, 6
            },
            new byte[]
            {
                7, 8, 9, 10
            },
            new byte[]
            {
                11
            },
            new byte[]
            {
                12, 13, 14, 15
            },
            new byte[]
            {
                16, 17, 18, 19
            },
            new byte[]
            {
                20, 21, 22, 23
            },
            new byte[]
            {
                24, 25, 26, 27
            },
            new byte[]
            {
                28, 29, 30, 31
            },
            new byte[]
            {
                32, 33, 34, 35
            },
            new byte[]
            {
                36, 37, 38, 39
            },
            new byte[]
            {
                40, 41, 42, 43
            },
            new byte[]
            {
                44, 45, 46, 47
            }

        };
        // Stores the canvas in a static field, so static members such as reset depend on this
        // constructor having run.
        engine = GameCanvas.getInstance();
    }
    public static GameCanvas engine;
    public static boolean timedNoticePending = false;
    public static int timedNoticeFrames = 0;

    /**
     * Paints the equip page, then the overlay for the current state. There is no catch here, but
     * drawLevelInterface and drawEquip catch their own exceptions.
     */
    public final void drawEquipScreen(Graphics g)
    {
        ImageDraw.resetClip(g);
        switch (state)
        {
            case 0:
                {
                    drawLevelInterface(g);
                    drawEquip(g);
                    return;
                }
            case 1:
                {
                    drawLevelInterface(g);
                    drawEquip(g);
                    // The level shown is the already raised one, because updateEquipLevel
                    // increments armorLevels before it sets state 1.
                    drawLevelUpNotice(g, "\u88c5\u5907", PlayerActor.armorLevels[equipIndex]);
                    return;
                }
            case 2:
                {
                    drawLevelInterface(g);
                    drawEquip(g);
                    drawMaxLevelNotice(g);
                    return;
                }
        }
    }

    /**
     * Same layering as drawEquipScreen for the arm slot. debug records the last step reached, so
     * the printed exception message shows how far drawing got.
     */
    public final void drawArmScreen(Graphics g)
    {
        int debug =0;
        try{ ImageDraw.resetClip(g);
        switch (state)
        {
            case 0:
                {
                    drawLevelInterface(g);
                    debug =1;
                    drawArm(g);
                    return;
                }
            case 1:
                {
                    debug =2;
                    drawLevelInterface(g);
                    drawArm(g);
                    drawLevelUpNotice(g, GameCanvas.weaponNames[armIndex], PlayerActor.weaponLevels[armIndex]);
                    return;
                }
            case 2:
                {
                    debug =3;
                    drawLevelInterface(g);
                    drawArm(g);
                    debug =4;
                    drawMaxLevelNotice(g);
                    return;
                }
        }
    }
    catch(Exception e)
{System.out.println("ex "+e+".Upgrade_State "+state+", debug  "+debug);}
    }

    /**
     * Resets the clip to the whole screen, fills the 180x249 page body at (30, 36), then has the
     * engine paint the page background and the page arrows.
     */
    public final void drawLevelInterface(Graphics g)
    {
        try
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(7044467);
            g.fillRect(30, 36, 180, 249);
            engine.drawPageBackground(g);
            engine.drawPageArrows(g, 2);
        }
        catch (Exception e)
        {
            System.out.println("drawLevelInterFace========e==" + e);
        }
    }

    public final void drawEquip(Graphics g)
    {
        try
        {
            int startX = 0;
            int startY = 0;

            // Header panel
            g.setClip(0, 0, 240, 320);
            // The header is one image drawn left of centre x=120 and again mirrored (transform 1)
            // to its right.
            g.drawImage(engine.uiImages[5], 120 - engine.uiImages[5].getWidth(), 20, Graphics.TOP | Graphics.LEFT);
            // The right half starts exactly at x=120, where the unmirrored left half ends, so the
            // header is symmetric about the screen centre.
            ImageDraw.drawRegion(g, 0, 0, engine.uiImages[5].getWidth(), engine.uiImages[5].getHeight(), 120, 20, 1, engine.uiImages[5]);
            ImageDraw.drawRegion(g, spriteRects[5][0], spriteRects[5][1], spriteRects[5][2], spriteRects[5][3], 82, 25, 0, engine.iconImages[0]);

            // Footer panel
            g.setClip(0, 0, 240, 320);
            // The HCENTER anchor centres the footer on x=120.
            g.drawImage(engine.iconImages[1], 120, 216, Graphics.TOP | Graphics.HCENTER);
            // Draws a 64-pixel-high band of iconImages[2], starting at source y=40, with its left
            // edge at x=30.
            ImageDraw.drawRegion(g, startX, 40, engine.iconImages[2].getWidth(), 64, 30, 220, 0, engine.iconImages[2]);

            ImageDraw.drawRegion(g, partRects[0][0], partRects[0][1], partRects[0][2], partRects[0][3], 35, 180 + startY, 0, engine.iconImages[3]);
            if (engine.canMove)
            {
                // Both copies of region 1 sit inside the bar frame, one near its left end (x=37)
                // and one near its right end (x=183).
                ImageDraw.drawRegion(g, partRects[1][0], partRects[1][1], partRects[1][2], partRects[1][3], 35 + 2, 185 + startY, 0, engine.iconImages[3]);
                ImageDraw.drawRegion(g, partRects[1][0], partRects[1][1], partRects[1][2], partRects[1][3], 180 + 3, 185 + startY, 0, engine.iconImages[3]);
            }

            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, partRects[2][0], partRects[2][1], partRects[2][2], partRects[2][3], 112, 183 + 19, 0, engine.iconImages[3]);
            if (engine.canAttack)
            {
                // Region 3 is drawn over region 2 at the same position, so canAttack switches
                // between the two looks.
                ImageDraw.drawRegion(g, partRects[3][0], partRects[3][1], partRects[3][2], partRects[3][3], 112, 183 + 19, 0, engine.iconImages[3]);
            }

            // Unfilled part of the experience progress bar
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            // Covers the bar from x = 61 + filled width to x=179 in black, leaving the filled part
            // visible. Example: equipBarWidth 59 gives a rectangle at x=120 that is 59 wide.
            g.fillRect(58 + 3 + equipBarWidth, 184 + 7, 118 - equipBarWidth, 8);

            // Experience value text
            g.setClip(0, 0, 240, 320);
           // Shows current experience against the amount needed for this level, next to the
           // player's money (property 6).
           GameCanvas.drawOutlinedText(g,"\u94b1:  " + equipExp[equipIndex] + " / " + equipMaxExp
                    , 40, 220, Graphics.TOP | Graphics.LEFT, 15773712, 0);
          GameCanvas.drawOutlinedText(g,"\u94b1:  " + engine.player.properties[6].value
                    , 146, 220, Graphics.TOP | Graphics.LEFT, 15773712, 0);

    
            GameCanvas.drawOutlinedText(g,"\u96ea\u886b\u7532 : \u7b49\u7ea7 : " + PlayerActor.armorLevels[equipIndex]
                    , 120, 240, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

            // At level 1 or below the bonus is fixed at 0%, which avoids the formula in the else
            // branch.
            if (PlayerActor.armorLevels[equipIndex] <= 1)
            {
               GameCanvas.drawOutlinedText(g,"\u589e\u52a0\u9632\u5fa1\u529b : 0%", 120, 260, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }
            else
            {
                // Integer percentage: level*3*100 / equipDefense. Example: level 3 with
                // equipDefense 90 gives 900/90 = 10%.
                GameCanvas.drawOutlinedText(g,"\u589e\u52a0\u9632\u5fa1\u529b : " + PlayerActor.armorLevels[equipIndex] * 3 * 100 / PlayerActor.equipDefense[equipIndex] + "%", 120, 260, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }

            // Decorative frame, drawn as four mirrored quarters
            g.setClip(0, 0, 240, 320);
            // The four calls tile one quarter image around the point (120, 72 + height), each with
            // a different transform, so the frame is symmetric in both axes.
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120 - engine.iconImages[5].getWidth(), 72, 0, engine.iconImages[5]);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120, 72, 1, engine.iconImages[5]);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120 - engine.iconImages[5].getWidth(), 72 + engine.iconImages[5].getHeight(), 2, engine.iconImages[5]);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120, 72 + engine.iconImages[5].getHeight(), 3, engine.iconImages[5]);

            // The equip icon sheet uses row y=90, one 90-pixel column per level. Level 1 picks
            // column 0, the same result the else branch formula gives.
            if (PlayerActor.armorLevels[equipIndex] == 1)
            {
                ImageDraw.drawRegion(g, 0, 90, 90, 90, 75, 76, 0, engine.iconImages[4]);
            }
            else
            {
                // Example: level 3 selects source x = (3-1)*90 = 180.
                ImageDraw.drawRegion(g, (PlayerActor.armorLevels[equipIndex] - 1) * 90, 90, 90, 90, 75, 76, 0, engine.iconImages[4]);
            }
            // The flash area starts at (73, 74) and is 95 pixels square, slightly larger than and
            // enclosing the 90x90 icon at (75, 76).
            engine.drawFlash(g, 73, 74, 95, 95, 10);
        }
        catch (Exception e)
        {
            System.out.println("drawEquip------------------------e" + e);
        }
    }

    /**
     * Same layout as drawEquip, using the arm title (spriteRects row 6), armExp, armMaxExp and
     * weapon levels.
     */
    public final void drawArm(Graphics g)
    {
        try
        {
            int startX = 0;
            int startY = 0;

            g.setClip(0, 0, 240, 320);
            g.drawImage(engine.uiImages[5], 120 - engine.uiImages[5].getWidth(), 20, Graphics.TOP | Graphics.LEFT);
            ImageDraw.drawRegion(g, 0, 0, engine.uiImages[5].getWidth(), engine.uiImages[5].getHeight(), 120, 20, 1, engine.uiImages[5]);
            ImageDraw.drawRegion(g, spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3], 82, 25, 0, engine.iconImages[0]);
            g.setClip(0, 0, 240, 320);
            g.drawImage(engine.iconImages[1], 120, 216, Graphics.TOP | Graphics.HCENTER);
            ImageDraw.drawRegion(g, startX, 40, engine.iconImages[2].getWidth(), 64, 30, 220, 0, engine.iconImages[2]);
            ImageDraw.drawRegion(g, partRects[0][0], partRects[0][1], partRects[0][2], partRects[0][3], 35, 180 + startY, 0, engine.iconImages[3]);
            if (engine.canMove)
            {
                ImageDraw.drawRegion(g, partRects[1][0], partRects[1][1], partRects[1][2], partRects[1][3], 35 + 2, 185 + startY, 0, engine.iconImages[3]);
                ImageDraw.drawRegion(g, partRects[1][0], partRects[1][1], partRects[1][2], partRects[1][3], 180 + 3, 185 + startY, 0, engine.iconImages[3]);
            }
            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, partRects[2][0], partRects[2][1], partRects[2][2], partRects[2][3], 112, 183 + 19, 0, engine.iconImages[3]);
            if (engine.canAttack)
            {
                ImageDraw.drawRegion(g, partRects[3][0], partRects[3][1], partRects[3][2], partRects[3][3], 112, 183 + 19, 0, engine.iconImages[3]);
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(58 + 3 + armBarWidth, 184 + 7, 118 - armBarWidth, 8);
            g.setClip(0, 0, 240, 320);
           GameCanvas.drawOutlinedText(g,"\u94b1:  " + armExp[armIndex] + " / " + armMaxExp
                    , 40, 220, Graphics.TOP | Graphics.LEFT, 15773712, 0);
           GameCanvas.drawOutlinedText(g,"\u94b1:  " + engine.player.properties[6].value
                    , 146, 220, Graphics.TOP | Graphics.LEFT, 15773712, 0);
           GameCanvas.drawOutlinedText(g,"\u9752\u950b\u5251 : \u7b49\u7ea7 :" + PlayerActor.weaponLevels[armIndex]
                    , 120, 240, Graphics.TOP | Graphics.HCENTER, 16777215, 0);

            if (PlayerActor.weaponLevels[armIndex] <= 1)
            {
               GameCanvas.drawOutlinedText(g,"\u589e\u52a0\u653b\u51fb\u529b : 0%", 120, 260, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }
            else
            {
                // Integer percentage: level*5*100 / weaponPowers. Example: level 2 with power 50
                // gives 1000/50 = 20%.
                GameCanvas.drawOutlinedText(g,"\u589e\u52a0\u653b\u51fb\u529b : " + PlayerActor.weaponLevels[armIndex] * 5 * 100 / PlayerActor.weaponPowers[armIndex] + "%", 120, 260, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }

            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120 - engine.iconImages[5].getWidth(), 72, 0, engine.iconImages[5]);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120, 72, 1, engine.iconImages[5]);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120 - engine.iconImages[5].getWidth(), 72 + engine.iconImages[5].getHeight(), 2, engine.iconImages[5]);
            ImageDraw.drawRegion(g, 0, 0, engine.iconImages[5].getWidth(), engine.iconImages[5].getHeight(), 120, 72 + engine.iconImages[5].getHeight(), 3, engine.iconImages[5]);
            // Weapon icons are on row y=0 of iconImages[4], while armour icons are on row y=90,
            // one 90-pixel column per level.
            if (PlayerActor.weaponLevels[armIndex] == 1)
            {
                ImageDraw.drawRegion(g, 0, 0, 90, 90, 75, 76, 0, engine.iconImages[4]);
            }
            else
            {
                ImageDraw.drawRegion(g, (PlayerActor.weaponLevels[armIndex] - 1) * 90, 0, 90, 90, 75, 76, 0, engine.iconImages[4]);
            }
            engine.drawFlash(g, 73, 74, 95, 95, 10);
        }
        catch (Exception e)
        {
            System.out.println("drawArm----------------------e" + e);
        }
    }

    /**
     * The banner is two 96x24 halves, the second mirrored, that meet at x=120 (24 + 96). With a
     * 320-pixel screen it sits at y=181 and the text at y=184.
     */
    public final void drawMaxLevelNotice(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        ImageDraw.drawRegion(g, 0, 0, 96, 24, 24, engine.screenHeight / 2 + 36 - 15, 0, engine.iconImages[6]);
        ImageDraw.drawRegion(g, 0, 0, 96, 24, 120, engine.screenHeight / 2 + 36 - 15, 1, engine.iconImages[6]);
       g.setClip(0, 0, 240, 320);
       g.setColor(0xffffff);
       GameCanvas.drawOutlinedText(g, new StringBuffer().append(GameCanvas.levelTexts[0]).toString(), engine.screenWidth / 2, engine.screenHeight / 2 - 12 + 36, Graphics.TOP | Graphics.HCENTER, 15979786, 0);
    }

    /**
     * Builds the message as item name, levelTexts[1], the level number and levelTexts[2], drawn
     * over the same banner as drawMaxLevelNotice.
     */
    public final void drawLevelUpNotice(Graphics g, String item, byte level)
    {
        g.setClip(0, 0, 240, 320);
        ImageDraw.drawRegion(g, 0, 0, 96, 24, 24, engine.screenHeight / 2 + 36 - 15, 0, engine.iconImages[6]);
        ImageDraw.drawRegion(g, 0, 0, 96, 24, 120, engine.screenHeight / 2 + 36 - 15, 1, engine.iconImages[6]);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
       GameCanvas.drawOutlinedText(g, new StringBuffer().append(item).append(GameCanvas.levelTexts[1]).append(level).append(GameCanvas.levelTexts[2]).toString(), engine.screenWidth / 2, engine.screenHeight / 2 - 12 + 36, Graphics.TOP | Graphics.HCENTER, 15979786, 0);
    }

    /**
     * Shows the player's level (property 7) between levelTexts[7] and levelTexts[2], 65 pixels
     * above the vertical centre.
     */
    public final void drawPlayerLevelUp(Graphics g)
    {
        ImageDraw.resetClip(g);
        engine.drawPanelFrame(g, 35, 55);
        g.setColor(0xffffff);
        GameCanvas.drawOutlinedText(g, new StringBuffer().append(GameCanvas.levelTexts[7]).append(engine.player.properties[7].value).append(GameCanvas.levelTexts[2]).toString(), engine.screenWidth / 2, engine.screenHeight / 2 - 65, Graphics.TOP | Graphics.HCENTER, 15979786, 0);
    }

    /**
     * Equip-side input. isKeyPressed(16) reads the held state on every call, separately from
     * keyCode, so experience keeps rising while the key is down even with other codes arriving.
     */
    public final void handleEquipKey(int keyCode)
    {
        switch (state)
        {
            case 0:
                {
                    // Holding the key keeps spending money on experience
                    if ((GameCanvas.isKeyPressed(16)) && (engine.player.properties[6].value > 0) && PlayerActor.armorLevels[equipIndex] < 5)
                    {
                        equipExp[equipIndex] = equipExp[equipIndex] + equipGain;
                    
                         engine.player.properties[6].add(-equipGain);
                    }
                    switch (keyCode)
                    {
                        case 16:
                            // Pressing key 16 sets state 2 only if slot 3 of maxedOut is set;
                            // otherwise it stays in state 0.
                            state = (byte) (maxedOut[3]  ? 2 : 0);
                            break;
                        case 8192:
                            // Key 8192 leaves the upgrade page by switching the engine to mode 0.
                            engine.setMode((byte) 0);
                            break;
                    }
                    break;
                }
            case 1:
                {
                    switch (keyCode)
                    {
                        case 16:
                        {
                            // At level 5 the notice is confirmed by marking slot 3 as maxed and
                            // showing the max-level notice instead of restarting the bar.
                            if (PlayerActor.armorLevels[equipIndex] >= 5)
                            {
                                maxedOut[3] = true;
                                state = 2;
                                break;
                            }
                            
                            // Below the cap the bar restarts from empty for the next level, whose
                            // larger equipMaxExp is computed by updateEquipLevel.
                            equipExp[equipIndex] = 0;
                            equipBarWidth = 0;
                            state = 0;
                            break;
                        }
                    }
                    break;
                }
            case 2:
                {
                    switch (keyCode)
                    {
                        // Either key 16 or key 8192 dismisses the max-level notice.
                        case 16:
                        case 8192:
                            state = 0;
                            break;
                    }
                    break;
                }
        }
    }

    /**
     * Arm-side input; it mirrors handleEquipKey, but uses maxedOut[armIndex] and weapon levels.
     */
    public final void handleArmKey(int keyCode)
    {
        switch (state)
        {
            case 0:
                {
                    // Holding the key keeps spending money on experience
                    if ((GameCanvas.isKeyPressed(16)) && (engine.player.properties[6].value > 0) && PlayerActor.weaponLevels[armIndex] < 5)
                    {
                        armExp[armIndex] = armExp[armIndex] + armGain;
                    
                         engine.player.properties[6].add(-armGain);
                    

                    }
                    switch (keyCode)
                    {
                        case 16:
                            // The return has the same effect as the break in handleEquipKey, since
                            // nothing follows the switch.
                            state = (byte) (maxedOut[armIndex] ? 2 : 0);
                            return;
                        case 8192:
                            engine.setMode((byte) 0);
                            break;
                    }
                    break;
                }
            case 1:
                {
             
                    switch (keyCode)
                    {
                        case 16:
                            {
                                // Marks this arm slot as maxed so that later key 16 presses in
                                // state 0 reopen the max-level notice.
                                if (PlayerActor.weaponLevels[armIndex] >= 5)
                                {
                                    maxedOut[armIndex] = true;
                                    state = 2;
                                    break;
                                }
                                armExp[armIndex] = 0;
                                armBarWidth = 0;
                                state = 0;
                                break;
                            }
                    }
                    break;
                }
            case 2:
                {
                    switch (keyCode)
                    {
                        case 16:
                        case 8192:
                            state = 0;
                            break;
                    }
                    break;
                }
        }
    }

    /**
     * Runs only in state 0. It recomputes the bar from armExp and raises the weapon level when the
     * bar is full. Example: level 2 with rate 100 gives armMaxExp 200 and armGain 4, and armExp
     * 100 gives a width of 118*100/200 = 59.
     */
    public final void updateArmLevel()
    {
        switch (state)
        {
            case 0:
                {
                    armMaxExp = PlayerActor.weaponLevels[armIndex] * PlayerActor.armExpRates[armIndex];
                    armGain = armMaxExp / 50;
                    // At level 5 the experience is pinned to the maximum, so the bar always shows
                    // as full.
                    if (PlayerActor.weaponLevels[armIndex] >= 5)
                    {
                        armExp[armIndex] = armMaxExp;
                    }
                    // Multiplication comes before division so the integer result keeps precision;
                    // experience beyond the maximum gives a width of 118 or more.
                    armBarWidth = barMaxWidth * armExp[armIndex] / armMaxExp;
                    if (armBarWidth >= barMaxWidth)
                    {
                        // A full bar at level 5 only clamps the level; the state stays 0, so no
                        // notice is shown.
                        if (PlayerActor.weaponLevels[armIndex] >= 5)
                        {
                            PlayerActor.weaponLevels[armIndex] = 5;
                            break;
                        }
                        // Switches to the level-up notice and clears flashDone so the icon flash
                        // plays again.
                        state = 1;
                        engine.flashDone = false;
                        PlayerActor.weaponLevels[armIndex] += 1;
                        // Power grows by five times the new level. Example: rising from level 2 to
                        // 3 adds 15.
                        PlayerActor.weaponPowers[armIndex] += PlayerActor.weaponLevels[armIndex] * 5;
                    }
                    break;
                }
        }
    }

    /**
     * Equip version of updateArmLevel. debug tracks the step reached for the catch message; an
     * equipMaxExp of zero makes the width division throw ArithmeticException, which is printed
     * with debug 6.
     */
    public final void updateEquipLevel()
    {
    	 int debug = 0;
        try
        {if (state != 0){
        	return;
        }debug =1;
            equipMaxExp = PlayerActor.armorLevels[equipIndex] * PlayerActor.equipExpRates[equipIndex];debug =2;
            equipGain = equipMaxExp / 50;debug =3;
            if (PlayerActor.armorLevels[equipIndex] >= 5)
            {debug =4;
                equipExp[equipIndex] = equipMaxExp;debug =5;
            }
             debug =6;
            equipBarWidth = barMaxWidth * equipExp[equipIndex] / equipMaxExp;debug =7;
            // An unfilled bar ends the update here, leaving the levels unchanged.
            if (equipBarWidth < barMaxWidth){ return;}
            debug =8;
            if (PlayerActor.armorLevels[equipIndex] >= 5)
            {debug =9;
                PlayerActor.armorLevels[equipIndex] = 5;
                debug =10;
            }
            else{
            	debug =12;
            state = 1;
            engine.flashDone = false;
            PlayerActor.armorLevels[equipIndex] += 1;debug =13;
            // The bonus is derived from the new level, not accumulated. Example: rising from level
            // 1 to 2 gives defenseBonus 2, equipDefense +3, and adds 2 to player property 4.
            PlayerActor.defenseBonus = (short) ((PlayerActor.armorLevels[equipIndex] - 1) * 2);debug =14;
            PlayerActor.equipDefense[equipIndex] += (PlayerActor.armorLevels[equipIndex] - 1) * 3;debug =15;
            engine.player.properties[4].value += PlayerActor.defenseBonus;debug =16;
            }
        }
         catch (Exception e)
        {
            System.out.println("updateEquipLevel===========e="+e+"debug==="+debug);
        }
    }

 /**
  * Returns to the first page with arm slot 0 and state 0; it reads the static engine, so it needs
  * an instance to have been constructed.
  */
 public static final void reset()
   {
    
   engine.pageIndex = 0;
   armIndex = 0;
   ImageDraw.reset();
   state = 0;
   }

    public static byte[] data = {2, 0, 0, 0, 0, 0, 0, 0};
    public static boolean levelUpPending = false;
    public static int pendingFrames = 0;

    /**
     * Applies one player level. It raises property 7, spawns an effect at the player actor, grants
     * 2 bonus points and adjusts the capped value or the bar target. It then takes the threshold
     * cost from experience, adds 20 to the maximum of property 0, refills it, and clears the
     * pending flag and counter.
     */
    public final void levelUp()
    {
            engine.player.adjustProperty(7, 1);
            Effect.spawn(engine.playerActor.posX, engine.playerActor.posY, 1, 12, 7, 0, 0, 6);
            PlayerActor.bonusPoints += 2;
            // Once cappedValue reaches 120 it is held there. Below that, barExtraTarget grows by 5
            // instead.
            if (PlayerActor.cappedValue >= 120)
            {
                PlayerActor.cappedValue = 120;
            }
            else
            {
                UpgradeScreen.barExtraTarget = UpgradeScreen.barExtraTarget + 5;
            }
            // Spend the experience required for the reached level
            engine.player.properties[5].value = (short) (engine.player.properties[5].value - PlayerActor.levelThresholds[engine.player.properties[7].value - 1]);
            engine.player.addPropMax(0, 20);
            // Refills property 0 to its new maximum, after the maximum has been raised by 20.
            engine.player.setPropValue(0, engine.player.getPropMax(0));
            pendingFrames = 0;
            levelUpPending = false;
        
    }
    /**
     * Grows by 5 on each levelUp call while cappedValue is below 120.
     */
    public static int barExtraTarget = 0;
}

package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's info and menu pages on a fixed 240x320 layout. The clip is reset to the full
 * screen between groups of region draws.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Starts at 4, so chapter 0 opens on the ability menu.
     */
    private byte mode = 4;

    public static int currentScene;
    public int curPageTimer;
    public int blinkFrame2;
    private int battleTimer;
    public int pageIndex;
    public int selectedIndex;

    public String[] dialogLines;

    public static byte gameMode;

    private static Font hudFont;

    public static short bannerY = -1;

    public byte armorType;
    public String dialogText = null;
    private byte chapterIndex;

    public Actor player;
    public UpgradeScreen spriteSheet;

    public Image[] tileImages = new Image[18];
    public Image[] uiImages = new Image[14];
    public Image[] iconImages = new Image[7];
    public boolean canMove = true;
    public boolean canAttack = false;

    private boolean dialogActive = false;
    private short dialogId;

    public String[] armamentNames;
    public int[][] armamentRects;
    public int defenseValue;
    public String[] helpLines;

    private byte dialogScroll = 0;
    public byte[] hintIds;

    public int[][] gemIconRects;
    public int[][] slotPositions;
    public int animFrame;

    public String[] recoverMessages;
    public boolean actionPending;
    public byte actionResult;
    public int autoUseIndex;

    public String[] autoUseLabels;

    public byte[] skillLevels;

    public String[][] skillInfo;

    public int[][] skillIconRects;

    public int[][] skillPositions;

    public String[] rankTitles;

    /**
     * Draws one of two tabs chosen by defenseValue, 0 or 1. Any other value draws only the shared
     * frame and header. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    public final void paintMainPanel(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // The left half of the header is drawn as is and the right half from the same image with
        // transform 1, so the header is symmetric about x = 120.
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(g, 0, 119, 80, 17, 82, 25, 0, tileImages[1]);
        // One quarter image is drawn four times with transforms 0 to 3 around (120, 100) to build
        // the whole panel frame.
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 100, 0, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 100, 1, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 100 + tileImages[7].getHeight(), 2, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 100 + tileImages[7].getHeight(), 3, tileImages[7]);
        // Both tab buttons are first drawn from source row 36. The active tab is redrawn from row
        // 0 below.
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 64, 54, 0, tileImages[9]);
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 125, 54, 0, tileImages[10]);
        if (defenseValue == 0) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 64, 54, 0, tileImages[9]);
            g.setClip(0, 0, 240, 320);
            // animFrame cycles 0, 1, 2 on each paint, so gemIconRects needs at least three rows.
            animFrame++;
            if (animFrame > 2) {
                animFrame = 0;
            }
            g.drawImage(tileImages[13], 120, 104, 17);
            ImageDraw.drawRegion(g, gemIconRects[animFrame][0], gemIconRects[animFrame][1], gemIconRects[animFrame][2], gemIconRects[animFrame][3], slotPositions[selectedIndex][0], slotPositions[selectedIndex][1], 0, tileImages[14]);
            ImageDraw.drawRegion(g, spriteSheet.partRects[0][0], spriteSheet.partRects[0][1], spriteSheet.partRects[0][2], spriteSheet.partRects[0][3], 35, 193, 0, iconImages[3]);
            if (canMove) {
                ImageDraw.drawRegion(g, spriteSheet.partRects[1][0], spriteSheet.partRects[1][1], spriteSheet.partRects[1][2], spriteSheet.partRects[1][3], 37, 198, 0, iconImages[3]);
                ImageDraw.drawRegion(g, spriteSheet.partRects[1][0], spriteSheet.partRects[1][1], spriteSheet.partRects[1][2], spriteSheet.partRects[1][3], 183, 198, 0, iconImages[3]);
            }
            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, spriteSheet.partRects[2][0], spriteSheet.partRects[2][1], spriteSheet.partRects[2][2], spriteSheet.partRects[2][3], 112, 212, 0, iconImages[3]);
            if (canAttack) {
                ImageDraw.drawRegion(g, spriteSheet.partRects[3][0], spriteSheet.partRects[3][1], spriteSheet.partRects[3][2], spriteSheet.partRects[3][3], 112, 212, 0, iconImages[3]);
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            // The black cover shrinks as curPageTimer grows. At 0 it hides x 61 to 178; at 59 it
            // covers only the right 59 pixels. The useful range is 0 to 118.
            g.fillRect(61 + curPageTimer, 204, 118 - curPageTimer, 8);
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImages[12], 120, 227, 17);
            ImageDraw.drawRegion(g, 0, 51, tileImages[11].getWidth(), 53, 30, 231, 0, tileImages[11]);
            g.setClip(0, 0, 240, 320);

            drawOutlinedText(g, "\u9b42:  ", 36, 230, 20, 11666204, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[20].value).toString(), 64, 230, 20, 16777215, 0);
            drawOutlinedText(g, "\u9b42:  ", 128, 230, 20, 11666204, 0);
            // The shown cost is (level + 1) * 100, so level 2 shows 300.
            drawOutlinedText(g, new StringBuffer().append((skillLevels[selectedIndex] + 1) * 100).toString(), 156, 230, 20, 16777215, 0);

            drawOutlinedText(g, skillInfo[selectedIndex][0], 45, 247, 20, 15237232, 0);
            drawOutlinedText(g, new StringBuffer("\u7b49\u7ea7:").append(skillLevels[selectedIndex]).toString(), 105, 247, 20, 310476, 0);
            drawOutlinedText(g, skillInfo[selectedIndex][1], 120, 265, 17, 310476, 0);
        }
        if (defenseValue == 1) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 125, 54, 0, tileImages[10]);
            for (int i = 0; i < 4; i++) {
                ImageDraw.drawRegion(g, 15, 24, 45, 18, 75, 108 + i * 20, 0, tileImages[15]);
                ImageDraw.drawRegion(g, 15, 24, 45, 18, 120, 108 + i * 20, 1, tileImages[15]);
            }
            for (int i = 0; i < armamentRects.length; i++) {
                int x;
                int pitch;
                // Rows 2 and 3 use x 92 and a 19-pixel pitch, which puts those icons at y 148 and
                // 167 instead of 150 and 170.
                if (i != 2 && i != 3) {
                    x = 94;
                    pitch = 20;
                } else {
                    x = 92;
                    pitch = 19;
                }
                ImageDraw.drawRegion(g, armamentRects[i][0], armamentRects[i][1], armamentRects[i][2], armamentRects[i][3], x - 17, 110 + i * pitch, 0, tileImages[16]);
            }
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < armamentNames.length; i++) {
                drawOutlinedText(g, armamentNames[i], 90, 105 + i * 20, 20, 15661214, 0);
            }
            // Counts always come from properties 21 to 24, one per row, regardless of
            // armamentNames.length.
            for (int i = 0; i < 4; i++) {
                drawOutlinedText(g, new StringBuffer("x").append(player.properties[21 + i].value).toString(), 147, 105 + i * 20, 20, 15661214, 0);
            }
            // The highlight frame is drawn over the list, so the selected row's icon and texts are
            // drawn again afterwards to stay on top.
            ImageDraw.drawRegion(g, 0, 0, 60, 24, 60, 102 + selectedIndex * 20, 0, tileImages[15]);
            ImageDraw.drawRegion(g, 0, 0, 60, 24, 120, 102 + selectedIndex * 20, 1, tileImages[15]);
            g.setClip(0, 0, 240, 320);

            int x;
            int pitch2;
            if (selectedIndex != 2 && selectedIndex != 3) {
                x = 94;
                pitch2 = 20;
            } else {
                x = 92;
                pitch2 = 19;
            }
            ImageDraw.drawRegion(g, armamentRects[selectedIndex][0], armamentRects[selectedIndex][1], armamentRects[selectedIndex][2], armamentRects[selectedIndex][3], x - 17, 110 + selectedIndex * pitch2, 0, tileImages[16]);
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, armamentNames[selectedIndex], 90, 105 + selectedIndex * 20, 20, 15661214, 0);
            drawOutlinedText(g, new StringBuffer("x").append(player.properties[21 + selectedIndex].value).toString(), 147, 105 + selectedIndex * 20, 20, 15661214, 0);
            g.drawImage(tileImages[12], 120, 227, 17);
            ImageDraw.drawRegion(g, 0, 51, tileImages[11].getWidth(), 53, 30, 231, 0, tileImages[11]);
            g.setClip(0, 0, 240, 320);
            blinkFrame2++;
            if (blinkFrame2 >= 6) {
                blinkFrame2 = 0;
            }
            // The blink is visible on frames 0 to 3 of each 6-frame cycle.
            if (blinkFrame2 <= 3) {
                g.drawImage(tileImages[17], 120, 204, 17);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, "\u4f4e\u4e8e", 38, 234, 20, 16312488, 0);
            int lineWidth = 0;
            g.setColor(0);
            g.fillRect(81, 234, 43, 1);
            g.setColor(16777215);
            g.fillRect(81, 235, 1, 20);
            g.fillRect(123, 235, 1, 20);
            g.fillRect(81, 255, 43, 1);
            // Columns are placed in multiples of one reference glyph's width in hudFont, so they
            // follow the font size. Index 3 is drawn in a different colour.
            drawOutlinedText(g, new StringBuffer().append(autoUseLabels[autoUseIndex]).toString(), 32 + hudFont.stringWidth("\u738b") * 3, 234, 20, autoUseIndex == 3 ? 16320811 : 16312488, 0);
            drawOutlinedText(g, "\u81ea\u52a8\u4f7f\u7528", 22 + hudFont.stringWidth("\u738b") * 6, 234, 20, 16312488, 0);
            drawOutlinedText(g, dialogLines[selectedIndex], 120, 258, 17, 16312488, 0);
            if (actionPending) {
                // The message stays up for 11 paints. battleTimer runs from 1 to 11, and the flags
                // clear on the paint that reaches 11, which still draws the message.
                battleTimer++;
                if (battleTimer > 10) {
                    actionPending = false;
                    battleTimer = 0;
                }
                drawSeparators(g, 200, 30);
                drawOutlinedText(g, recoverMessages[actionResult], 120, 208, 17, 16312488, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        paintPrimaryAnim(g, 1, 42, 65);
        paintPrimaryAnim(g, 0, 182, 65);
        drawPageArrows(g, 0);
    }

    /**
     * Level panel for the weapon (defenseValue 0) or the armor (defenseValue 1) selected by the
     * UpgradeScreen indexes.
     */
    public final void paintLevelInfo(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(g, 0, 102, 80, 17, 82, 25, 0, tileImages[1]);
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 64, 54, 0, tileImages[5]);
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 125, 54, 0, tileImages[6]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 105, 0, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 105, 1, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 105 + tileImages[7].getHeight(), 2, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 105 + tileImages[7].getHeight(), 3, tileImages[7]);
        if (defenseValue == 0) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 64, 54, 0, tileImages[5]);
            ImageDraw.drawRegion(g, skillIconRects[3][0], skillIconRects[3][1], skillIconRects[3][2], skillIconRects[3][3], 126, 215, 0, tileImages[2]);
            // The level picture sheet has 90x90 cells, one column per level, with row 0 for
            // weapons. Level 3 reads from x = 180. Levels must be at least 1 for a non-negative x.
            if (PlayerActor.weaponLevels[UpgradeScreen.armIndex] == 1) {
                ImageDraw.drawRegion(g, 0, 0, 90, 90, 75, 109, 0, tileImages[8]);
            } else {
                ImageDraw.drawRegion(g, (PlayerActor.weaponLevels[UpgradeScreen.armIndex] - 1) * 90, 0, 90, 90, 75, 109, 0, tileImages[8]);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, new StringBuffer().append(PlayerActor.weaponLevels[UpgradeScreen.armIndex]).toString(), 84, 216, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(PlayerActor.weaponPowers[UpgradeScreen.armIndex]).toString(), 168, 216, 20, 15773712, 0);
        }
        if (defenseValue == 1) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 125, 54, 0, tileImages[6]);
            ImageDraw.drawRegion(g, skillIconRects[2][0], skillIconRects[2][1], skillIconRects[2][2], skillIconRects[2][3], 126, 215, 0, tileImages[2]);
            if (PlayerActor.armorLevels[UpgradeScreen.equipIndex] == 1) {
                // Armor pictures come from the second row of the same sheet, at y = 90.
                ImageDraw.drawRegion(g, 0, 90, 90, 90, 75, 109, 0, tileImages[8]);
            } else {
                ImageDraw.drawRegion(g, (PlayerActor.armorLevels[UpgradeScreen.equipIndex] - 1) * 90, 90, 90, 90, 75, 109, 0, tileImages[8]);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, new StringBuffer().append(PlayerActor.armorLevels[UpgradeScreen.equipIndex]).toString(), 84, 216, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[4].value).toString(), 168, 216, 20, 15773712, 0);
        }
        drawOutlinedText(g, new StringBuffer().append(player.properties[6].value).toString(), 84, 247, 20, 15773712, 0);
        g.setClip(0, 0, 240, 320);
        paintPrimaryAnim(g, 1, 42, 65);
        paintPrimaryAnim(g, 0, 182, 65);
        ImageDraw.drawRegion(g, skillIconRects[0][0], skillIconRects[0][1], skillIconRects[0][2], skillIconRects[0][3], 42, 215, 0, tileImages[2]);
        ImageDraw.drawRegion(g, skillIconRects[7][0], skillIconRects[7][1], skillIconRects[7][2], skillIconRects[7][3], 42, 246, 0, tileImages[2]);
        ImageDraw.drawRegion(g, 0, 0, 44, 1, 80, 235, 0, tileImages[4]);
        ImageDraw.drawRegion(g, 0, 0, 44, 1, 164, 235, 0, tileImages[4]);
        ImageDraw.drawRegion(g, 0, 1, 88, 1, 80, 266, 0, tileImages[4]);
        drawPageArrows(g, 2);
    }

    public final void paintTextList(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(g, 0, 136, 80, 17, 82, 25, 0, tileImages[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(15688170);
        // Page texts are indexed by stage number minus 1, so stageNumber must be at least 1. Lines
        // are centred at x 120, 20 pixels apart, starting at y 50.
        for (int i = 0; i < ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1].length; i++) {
            drawOutlinedText(g, new StringBuffer().append(ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1][i]).toString(), 120, 50 + i * 20, 17, 15688170, 0);
        }
        drawPageArrows(g, 2);
    }

    /**
     * Same list as paintTextList, drawn over a backdrop and a title image.
     */
    public final void paintTextListWithIcon(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.resetClip(g);
        g.drawImage(uiImages[10], 120, 25, 17);
        ImageDraw.drawRegion(g, 0, 136, 80, 17, 82, 25, 0, tileImages[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(15688170);
        for (int i = 0; i < ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1].length; i++) {
            drawOutlinedText(g, new StringBuffer().append(ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1][i]).toString(), 120, 50 + i * 20, 17, 15688170, 0);
        }
        drawPageArrows(g, 2);
    }

    public final void paintActorInfo(Graphics g) {
        // Any exception is logged and the rest of the page is skipped, so the error does not leave
        // this method.
        try {
            g.setClip(0, 0, 240, 320);
            g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
            ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
            ImageDraw.drawRegion(g, 0, 85, 80, 17, 82, 25, 0, tileImages[1]);
            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, 0, 0, tileImages[3].getWidth(), tileImages[3].getHeight(), 32, 53, 1, tileImages[3]);
            for (int i = 0; i < 2; i++) {
                ImageDraw.drawRegion(g, 0, 1, 88, 1, 32 + i * 88, 151, 0, tileImages[4]);
            }
            ImageDraw.drawRegion(g, skillIconRects[0][0], skillIconRects[0][1], skillIconRects[0][2], skillIconRects[0][3], 126, 73, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[1][0], skillIconRects[1][1], skillIconRects[1][2], skillIconRects[1][3], 126, 114, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[2][0], skillIconRects[2][1], skillIconRects[2][2], skillIconRects[2][3], 35, 168, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[3][0], skillIconRects[3][1], skillIconRects[3][2], skillIconRects[3][3], 126, 168, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[4][0], skillIconRects[4][1], skillIconRects[4][2], skillIconRects[4][3], 35, 207, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[5][0], skillIconRects[5][1], skillIconRects[5][2], skillIconRects[5][3], 126, 207, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[6][0], skillIconRects[6][1], skillIconRects[6][2], skillIconRects[6][3], 35, 241, 0, tileImages[2]);
            g.setClip(0, 0, 240, 320);
            // Each skillPositions row gives the x and y of one 44-pixel underline.
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[0][0], skillPositions[0][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[1][0], skillPositions[1][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[2][0], skillPositions[2][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[3][0], skillPositions[3][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[4][0], skillPositions[4][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[5][0], skillPositions[5][1], 0, tileImages[4]);
            for (int i = 0; i < 2; i++) {
                ImageDraw.drawRegion(g, 0, 1, 88, 1, skillPositions[6][0], skillPositions[6][1] + i * 88 - 1, 0, tileImages[4]);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, new StringBuffer().append(player.properties[7].value).toString(), 167, 75, 20, 15773712, 0);
            // Stage 1 shows fixed text. From stage 2 on, the name comes from hintIds[stage - 2],
            // so hintIds needs one entry for each stage after the first.
            if (BattleScreen.reachedStage == 1) {
                drawOutlinedText(g, "\u65e0\u540d", 167, 115, 20, 15773712, 0);
            } else {
                drawOutlinedText(g, new StringBuffer().append(rankTitles[hintIds[BattleScreen.reachedStage - 2]]).toString(), 167, 115, 20, 15773712, 0);
            }
            drawOutlinedText(g, new StringBuffer().append(player.properties[4].value).toString(), 77, 170, 20, 15773712, 0);
            // The shown value is property 3 plus the power of weapon 0.
            drawOutlinedText(g, new StringBuffer().append(player.properties[3].value + PlayerActor.weaponPowers[0]).toString(), 169, 170, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[0].value).toString(), 77, 208, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[1].value).toString(), 169, 208, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[5].value).toString(), 77, 242, 20, 15773712, 0);
            drawPageArrows(g, 2);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawActorInfo------------e:").append(e).toString());
            return;
        }
    }

    /**
     * The background is always drawn first. With chapterIndex 0, mode picks the page. Chapter 6
     * shows only the background, and chapter 7 the armament page.
     */
    private void paintByState(Graphics g) {
        paintBackground(g);
        switch (chapterIndex) {
            case 0:
                switch (mode) {
                    case 1:
                        drawBackground2(g);
                        drawHud(g);
                        return;
                    case 2:
                        drawBackground2(g);
                        drawPageScreen(g, helpLines);
                        break;
                    case 4:
                        drawAbilityMenu(g);
                        return;
                    default:
                        break;
                }
                return;
            case 6:
                return;
            case 7:
                drawArmament(g);
                break;
            default:
                break;
        }
    }

    private void drawArmament(Graphics g) {
        // debug records the last completed step, so the log line shows where a failure happened.
        int debug = 0;
        try {
            // The sheet holds six level frames side by side, and the frame index is weapon level -
            // 1.
            int drawWidth = tileImages[14].getWidth() / 6;
            ImageDraw.drawRegion(g, (PlayerActor.weaponLevels[UpgradeScreen.armIndex] - 1) * drawWidth, 0, drawWidth, tileImages[14].getHeight(), 83, 125, 0, tileImages[14]);
            debug = 1;
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImages[8], 68, 130, 20);
            debug = 2;
            g.setColor(16287481);
            g.drawString("\u9752\u950b\u5251", 118, 140, 20);
            ImageDraw.drawRegion(g, 0, 0, 26, 13, 118, 160, 0, tileImages[9]);
            debug = 3;
            ImageDraw.drawNumber(g, tileImages[6], 158, 162, 5, 10, PlayerActor.weaponLevels[0], 1);
            debug = 4;
            ImageDraw.drawRegion(g, 0, 26, 26, 13, 82, 182, 0, tileImages[9]);
            debug = 5;
            ImageDraw.drawNumber(g, tileImages[6], 124, 184, 5, 10, PlayerActor.weaponPowers[UpgradeScreen.armIndex], 1);
            debug = 6;
            ImageDraw.drawRegion(g, 0, 78, 26, 13, 82, 198, 0, tileImages[9]);
            debug = 7;
            ImageDraw.drawNumber(g, tileImages[6], 124, 200, 5, 10, 0, 1);
            debug = 8;
            ImageDraw.drawRegion(g, 0, 91, 26, 13, 82, 214, 0, tileImages[9]);
            debug = 9;
            ImageDraw.drawNumber(g, tileImages[6], 124, 216, 5, 10, 0, 1);
            debug = 10;
        } catch (Exception er) {
            System.out.println(new StringBuffer("    drawGameArmament  er = ").append(er).append("     , debug  = ").append(debug).toString());
        }
    }

    private void paintBackground(Graphics g) {
        drawTopBar(g);
        g.setClip(0, 0, 240, 320);
        g.setColor(7044467);
        // Fills y 7 to 311, leaving 7 rows above and 8 below unfilled.
        g.fillRect(0, 7, 240, 305);
        drawBackground(g);
        drawPageArrows(g, 0);
    }

    private void drawTopBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    private void paintDialog(Graphics g) {

        if (dialogActive && dialogId != -1) {
            int X = 0;
            int Y = 268;
            int cutWidth = 0;
            int cutHeight = 0;
            // armorType 8 moves the text up to y 85. Otherwise it is drawn at y 268.
            if (armorType == 8) {
                Y = 85;
            }
            drawTypedText(g, dialogText, 7, Y, 2, 21);
        }
    }

    /**
     * Holds the last page limit computed while typing, so the wait phase can keep showing the same
     * text.
     */
    private short savedCharCount;

    private boolean dialogWait = false;

    // Reveals the text one character per call until the current page limit is reached.
    private void drawTypedText(Graphics g, String str, int x, int y, int lineSpacing, int charsPerSnapshot) {
        int count = 0;
        try {
            // Once the limit is reached, every call pins the reveal at savedCharCount + 1
            // characters. Nothing here clears dialogWait.
            if (dialogWait) {
                battleTimer = savedCharCount + 1;
            } else {
                // Page limit in characters is 11 per unit of lineSpacing plus 11 per dialogScroll.
                // With lineSpacing 2 and dialogScroll 0 the limit is 22, so a 30-character string
                // reveals 23 characters and then stops.
                int charCount = lineSpacing * 11 + dialogScroll * 11;
                // The clamp keeps substring in bounds, because battleTimer can end one past
                // charCount. A 15-character text gives a limit of 14, and battleTimer ends at 15,
                // the full length. An empty string gives -1, which sets dialogWait at once and
                // shows nothing.
                if (charCount >= str.length()) {
                    charCount = str.length() - 1;
                }
                if (battleTimer <= charCount) {
                    battleTimer++;
                } else {
                    dialogWait = true;
                }
                savedCharCount = (short) charCount;
            }
            count = 1;
            // battleTimer also counts the action-message frames in paintMainPanel, which resets it
            // to 0 when that message ends.
            String text = str.substring(0, battleTimer);
            count = 2;
            drawWrappedText(g, x, y, text, lineSpacing, charsPerSnapshot);
        } catch (Exception er) {
            System.out.println(new StringBuffer("drawIntroduce error = ").append(er).append(" debug = ").append(count).append(" count = ").append(battleTimer).append(" legth = ").append(str.length()).append("beginKey = ").append(dialogWait).append("temp_key ").append((int) dialogScroll).append("saveFontNum = ").append((int) savedCharCount).toString());
        }
    }
}

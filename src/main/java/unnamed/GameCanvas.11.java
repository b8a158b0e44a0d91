package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int currentScene;
    public static int blinkTimer;
    private int frameCounter;
    public int blinkFrame2;

    public int cameraX;
    public int cameraY;
    public int pageIndex;
    public short screenWidth;

    public byte level;
    public byte armorType;
    public byte accessoryType;
    private byte commandArg1;

    public byte[] eventFlags;

    public byte currentAnim = -1;
    public byte lastAction = -1;
    public static byte gameState = -1;
    public byte gameState2;
    public byte appState;

    public static boolean fastLoad = false;

    private static Font hudFont;

    public Actor[] actors;
    public ResourceLoader soundPlayer;

    public Image[] buttonImages = new Image[2];
    public Image[] itemImages = new Image[11];
    public Image[] tileImages = new Image[18];
    public Image[] uiImages = new Image[14];
    public Image[] bgImages = new Image[5];
    public Image[] mapImages;

    public static final int[] textColors = {10079487, 16737792, 8421376,
        13434828, 16751052, 16751052, 15473548, 14588035, 3368703, 15473548,
        16777011, 14060376, 14060376, 14060376, 8388608};

    public static String[] speakerNames;

    public static final String[] helpTitles;

    private byte dialogTotal;
    private byte dialogPageNo;

    public int defenseValue;
    public int hitCount;
    public int hitCount2;
    public byte[] itemCounts;
    private int[] touchX;

    public int bossHp2;
    public int bossMaxHp2;
    public byte bossPhase;
    private int bossTimer2;
    public String[] aboutLines;

    public static int gameTicks;

    private final byte[] expOffsets;

    private final short[][] actorRects;

    private final short[][] animFrames3;

    private int rollStep;
    public short bgScroll;
    public byte bgmIndex;
    public boolean hideActors;

    private void drawWrappedText(Graphics graphics, int x, int y, String text, int lines, int lineHeight) {
        int step = 0;
        try {
            graphics.setClip(0, 0, 240, 320);
            String temp = text;

            String[] lenis = new String[30];
            step = 1;
            if (level != 25 && level != 5 && level != 11 && level != 3) {
                step = 2;

                // Unless level is one of the four skipped values, it indexes itemImages and must
                // be 0 to 10.
                int yu = itemImages[level].getHeight();
                int k = 0;
                step = 3;

                // Only whole 10-pixel strips are drawn, so a 95-pixel-high portrait shows 9
                // strips, or 90 rows.
                int line = yu / 10;

                int g = itemImages[level].getWidth();

                int yuanx = 0;
                int yuany = 0;
                // Level 0 sits 30 pixels further out: past the right edge when accessoryType is 1,
                // otherwise starting at x -30.
                if (level == 0) {
                    if (accessoryType == 1) {
                        yuanx = 240 - itemImages[level].getWidth() + 30;
                    } else {
                        yuanx = -30;
                    }

                } else if (accessoryType == 1) {
                    yuanx = 240 - itemImages[level].getWidth();
                } else {
                    yuanx = 0;
                }
                // each 10-pixel strip of the portrait grows until it is fully shown
                bossHp2++;
                // The cap keeps each strip from drawing into the next. Because bossHp2 is a field,
                // the reveal advances one row per call and stays full afterwards.
                if (bossHp2 >= 10) {
                    bossHp2 = 10;
                }
                step = 2;

                // Strips are placed so the portrait's bottom row lands at y 261. The panel drawn
                // afterwards from y 258 covers its lowest 3 rows.
                yuany = 261;
                for (int n = 0; n < line; n++) {
                    k = n * 10;
                    ImageDraw.drawRegion(graphics, 0, k, g, bossHp2, yuanx, yuany - yu + n * 10, accessoryType, itemImages[level]);
                }
            }

            step = 3;
            // armorType 8 uses the top panel and a frame at 65,140. armorType also indexes
            // speakerNames for the speaker name.
            if (armorType == 8) {
                drawInfoPanel(graphics);
                ImageDraw.resetClip(graphics);
                ImageDraw.setCellSize(6, 6);
                ImageDraw.fillBox(graphics, 65, 140, 6, 6);
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 258, 240, 62);
                graphics.setColor(13637127);
                // One 120-wide region is drawn with transforms 0 to 3 to fill the 240-wide panel:
                // two full-height copies at y 258 and two half-height copies at y 282.
                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight(), 0, 258, 0, buttonImages[1]);
                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight(), 120, 258, 1, buttonImages[1]);

                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight() / 2, 0, 282, 2, buttonImages[1]);
                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight() / 2, 120, 282, 3, buttonImages[1]);

                ImageDraw.resetClip(graphics);
                ImageDraw.setCellSize(6, 6);

                ImageDraw.fillBox(graphics, 0, 245, 6, 6);
            }

            step = 4;
            int start = 0;

            int len = 0;

            dialogTotal = 0;
            step = 5;
            // the first line leaves room for the speaker's name, later lines hold 11 characters
            for (int i = 0; i < temp.length(); i++) {
                if (dialogTotal == 0) {
                    // The first line is shortened by the name's width counted in glyphs. A name
                    // three glyphs wide leaves 8 characters. Integer division rounds a partial
                    // glyph down.
                    if (len == 11 - hudFont.stringWidth(speakerNames[armorType]) / hudFont.stringWidth("\u4efb")) {
                        dialogTotal++;
                        start = i;
                        len = 0;

                    }

                } else if (len == 11) {
                    dialogTotal++;
                    start = i;
                    len = 0;

                }
                // Each character rewrites the current slot with a longer substring, so after the
                // loop every slot holds its complete line. The text must wrap into at most 30
                // lines.
                lenis[dialogTotal] = temp.substring(start, i + 1);
                len++;
            }

            step = 7;

            graphics.setClip(0, 0, 240, 320);

            int iqq = hudFont.stringWidth(speakerNames[armorType]);
            // dialogPageNo is the first wrapped line shown, so dialogPageNo + lines must stay
            // below 30. Empty slots past the end of the text are skipped.
            for (int i = 0; i < lines; i++) {
                if (lenis[dialogPageNo + i] != null) {
                    // Only line 0 carries the speaker name, and its text starts after the name's
                    // width iqq.
                    if (dialogPageNo + i == 0) {
                        graphics.setColor(0);
                        graphics.drawString(speakerNames[armorType], x + 1, y + i * lineHeight + 1, 20);
                        // textColors has 15 entries, so level must be 0 to 14 here. Level 25 takes
                        // the fixed colour, which equals textColors[0].
                        if (level != 25) {
                            graphics.setColor(textColors[level]);
                            graphics.drawString(speakerNames[armorType], x, y + i * lineHeight, 20);

                        } else {
                            graphics.setColor(10079487);
                            graphics.drawString(speakerNames[armorType], x, y + i * lineHeight, 20);
                        }
                        graphics.setColor(0);
                        graphics.drawString(lenis[dialogPageNo + i], x + 1 + iqq, y + i * lineHeight + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(lenis[dialogPageNo + i], x + iqq, y + i * lineHeight, 20);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(lenis[dialogPageNo + i], x + 1, y + i * lineHeight + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(lenis[dialogPageNo + i], x, y + i * lineHeight, 20);
                    }

                }
            }
        } catch (Exception ex) {
            // step shows how far drawing got before the exception, and the frame is left partly
            // drawn.
            System.out.println(new StringBuffer("draw leni ").append(ex).append(",debug = ").append(step).append(
                    "   " + ",roleHeadIndex = ").append(level).toString());
        }
    }

    private void drawLoading(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            ImageDraw.resetClip(graphics);
            bgScroll++;
            if (bgScroll >= bgImages[0].getWidth()) {
                bgScroll = 0;
            }
            // Three copies one image width apart keep the strip seamless while the image is at
            // least 120 pixels wide, since the third copy ends at 3w - bgScroll.
            graphics.drawImage(bgImages[0], -bgScroll, 75, 20);
            graphics.drawImage(bgImages[0], bgImages[0].getWidth() - bgScroll, 75, 20);
            graphics.drawImage(bgImages[0], bgImages[0].getWidth() * 2 - bgScroll, 75, 20);
            ImageDraw.resetClip(graphics);
            String str = ResourceLoader.dialogTextA[bossPhase];
            graphics.setColor(13814548);
            // The text moves 8 pixels per frame and jumps back to x 240 whenever bgScroll wraps to
            // 0.
            graphics.drawString(str, 240 - bgScroll * 8, 15, 20);
            graphics.drawImage(bgImages[3], 120, 264, 17);
            // The clip widens with blinkFrame2 and reveals the bar image from x 36; at the cap of
            // 204 the clip reaches the right edge at 240.
            graphics.setClip(0, 279, 36 + blinkFrame2, 57);
            graphics.drawImage(bgImages[4], 36, 279, 20);

            graphics.setColor(16777215);

            // progress slows down near the end unless fast loading is on
            if (blinkFrame2 >= 204) {
                blinkFrame2 = 204;
                frameCounter = 10;
            } else if (!fastLoad) {
                if (blinkFrame2 >= 174) {
                    // Once past 174 the bar gains 2 pixels only every tenth frame, so the last 30
                    // pixels take about 150 frames instead of 15.
                    if (bossMaxHp2++ % 10 == 0) {
                        blinkFrame2 += 2;
                    }
                } else {
                    blinkFrame2 += 2;
                }
            } else {
                // Fast loading adds 10 per frame, so from 0 the bar fills in 21 frames, clamped to
                // the same cap of 204.
                blinkFrame2 += 10;
                if (blinkFrame2 >= 204) {
                    blinkFrame2 = 204;
                }
            }
            // hitCount serves as a progress marker that only the catch block prints.
            hitCount = 42;
            hitCount = 43;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("drawLoading  error =  ").append(ex).append(",debug ").append(hitCount).toString());
        }
    }

    private void drawPageScreen(Graphics graphics, String[] pages) {
        graphics.setClip(0, 0, 240, 320);

        switch (appState) {
            case 6:
                graphics.setColor(4274261);
                graphics.fillRect(0, 0, 240, 320);
                ImageDraw.resetClip(graphics);
                drawOutlinedText(graphics, ResourceLoader.dialogTextC[47], screenWidth / 2, 33, 17, 16777215, 4997748);
                drawTextPage(graphics, pages, pageIndex);
                graphics.setColor(16777215);

                graphics.drawString(String.valueOf(pageIndex + 1), 108, 287, 20);
                graphics.drawString("/", 120, 287, 20);
                // The page count is the line count divided by bossTimer2, rounded up: 23 lines at
                // 10 per page give 3. bossTimer2 must not be 0.
                graphics.drawString(String.valueOf(pages.length % bossTimer2 != 0 ? (pages.length / bossTimer2) + 1 : pages.length / bossTimer2), 130, 287, 20);
                paintPrimaryAnim(graphics, 1, 70, 288);
                paintPrimaryAnim(graphics, 0, 160, 288);
                drawPageArrows(graphics, 2);
                break;
            case 9:
                graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
                ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);

                ImageDraw.drawRegion(graphics, 0, 102, 80, 17, 82, 25, 0, tileImages[1]);
                ImageDraw.resetClip(graphics);
                graphics.setColor(4274261);
                graphics.fillRect(0, 0, 240, 320);
                ImageDraw.resetClip(graphics);
                drawOutlinedText(graphics, ResourceLoader.dialogTextC[47], screenWidth / 2, 33, 17, 16777215, 4997748);
                // In this state defenseValue is the page number in place of pageIndex.
                drawTextPage(graphics, pages, defenseValue);
                graphics.setColor(16777215);

                graphics.drawString(String.valueOf(defenseValue + 1), 108, 287, 20);
                graphics.drawString("/", 120, 287, 20);

                graphics.drawString(String.valueOf(pages.length % bossTimer2 != 0 ? (pages.length / bossTimer2) + 1 : pages.length / bossTimer2), 130, 287, 20);
                break;
        }

        drawPageArrows(graphics, 2);
    }

    private void drawAboutScreen(Graphics graphics, String[] lines) {
        graphics.setClip(0, 0, 240, 320);

        drawOutlinedText(graphics, "\u5173\u4e8e\u4fe1\u606f", 120, 8, 17, 16314432, 28920);
        for (int i = 0; i < aboutLines.length; i++) {
            drawOutlinedText(graphics, aboutLines[i], 120, 44 + i * 18, 17, 15726343, 0);
        }
        graphics.setColor(1775354);
        drawPageArrows(graphics, 2);
    }

    private void drawBackdrop(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(ResourceLoader.titleImages[0], 120, 15, 17);

        // Anchor 17 is HCENTER|TOP. The title's top is at y 15, so the logo's top sits 75 pixels
        // below the title's bottom.
        graphics.drawImage(ResourceLoader.logoImages[3], 120,
                20 + ResourceLoader.titleImages[0].getHeight() + 70, 17);
    }

    private void drawLogoScreen(Graphics graphics) {
        try {
            gameTicks++;

            drawBackdrop(graphics);

        } catch (Exception e) {
            System.out.println(new StringBuffer("draw logo ex=  ").append(e).toString());
        }
    }

    private void drawIntroScreen(Graphics graphics) {
        gameTicks++;
        // The intro draws while gameTicks stays below expOffsets.length, then switches state once.
        if (gameTicks <= expOffsets.length - 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ResourceLoader.titleImages[2], 120, 40, 17);
            drawRollLogo(graphics);
        } else {

            // The flag makes the music switch happen only once.
            if (ResourceLoader.musicPlaying) {
                ResourceLoader.stopMidi();
                soundPlayer.playMusic();

                ResourceLoader.musicPlaying = false;
            }
            setState((byte) 3, (byte) 3);

            // release the intro images, keeping the last title image
            for (int i = 0; i < ResourceLoader.titleImages.length - 1; i++) {

                ResourceLoader.titleImages[i] = null;

            }
            for (int i = 0; i < ResourceLoader.logoImages.length; i++) {

                ResourceLoader.logoImages[i] = null;

            }
            // The reset lets the next scene count its own ticks from 0.
            gameTicks = 0;

        }
    }

    private int nextRollIndex() {
        // The step advances before the read, so from the field's initial 0 the first entry
        // returned is entry 1. After the last entry it wraps to 0.
        rollStep++;
        if (rollStep > expOffsets.length - 1) {
            rollStep = 0;
        }
        return expOffsets[rollStep];
    }

    private short[] rollCoords(int token) {
        // Tokens are 1-based and their sign is ignored, so -3 and 3 pick the same rectangle. A
        // token of 0 is out of range.
        return animFrames3[Math.abs(token) - 1];
    }

    private void drawRollLogo(Graphics graphics) {
        int temp = 0;

        try {
            // A negative entry draws nothing for that frame.
            if ((temp = nextRollIndex()) >= 0) {

                // each entry: image number, clip index, x offset, y offset
                short[] aa = actorRects[temp];
                for (int i = 0; i < aa.length / 4; i++) {
                    short[] enemyRect = rollCoords(aa[i * 4 + 1]);

                    int offX = aa[i * 4 + 2];
                    int offY = aa[i * 4 + 3];

                    int m = aa[i * 4];
                    // Image numbers are 1-based, and a slot already set to null is skipped.
                    m--;
                    if (ResourceLoader.logoImages[m] != null) {
                        // Offsets are relative to the logo origin at 32,39.
                        ImageDraw.drawRegion(graphics, enemyRect[0], enemyRect[1],
                                enemyRect[2], enemyRect[3], 32 + offX, 39 + offY, 0, ResourceLoader.logoImages[m]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawRollLogo er: ")
                    .append(e).toString());
        }
    }

    private void drawTitleScreen(Graphics graphics) {

        drawBackdrop(graphics);

        // With a TOP anchor, y = 320 - height puts the image flush with the bottom edge.
        graphics.drawImage(ResourceLoader.titleImages[1], 120,
                320 - ResourceLoader.titleImages[1].getHeight(), 17);

    }

    private void drawSceneBackground(Graphics graphics) {
        ImageDraw.resetClip(graphics);
        bgScroll++;
        if (bgScroll >= bgImages[0].getWidth()) {
            bgScroll = 0;
        }
        graphics.drawImage(bgImages[0], -bgScroll, 0, 20);
        graphics.drawImage(bgImages[0], bgImages[0].getWidth() - bgScroll, 0, 20);
        graphics.drawImage(bgImages[0], bgImages[0].getWidth() * 2 - bgScroll, 0, 20);
        for (int i = 0; i < 4; i++) {
            // Bar i shows itemCounts[3 - i], so the array is drawn right to left. Halving before
            // multiplying rounds odd values down, so 5 gives 40 pixels.
            ImageDraw.drawRegion(graphics, 46 * i, 0, bgImages[2].getWidth() / 4, itemCounts[3 - i] / 2 * 20, 35 + 46 * i, 15, 0, bgImages[2]);
        }
        graphics.setClip(0, 226, 240, 80);
        graphics.setColor(16514966);

        for (int i = 0; i < ResourceLoader.dialogTextE.length; i++) {
            // Lines 25 pixels apart scroll up as hitCount2 grows. The clip from y 226 to 306 hides
            // them outside that band.
            graphics.drawString(ResourceLoader.dialogTextE[i], 3, 308 + i * 25 - hitCount2, 20);
        }
        ImageDraw.resetClip(graphics);

        graphics.drawImage(bgImages[1], 0, 222, 20);
        ImageDraw.drawRegion(graphics, 0, 0, bgImages[1].getWidth(), bgImages[1].getHeight(), 0, 292, 2, bgImages[1]);
        bgmIndex++;
        if (bgmIndex > 7) {
            bgmIndex = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        // bgmIndex cycles 0 to 7, so the skip label shows one frame in eight and blinks. Anchor 40
        // is BOTTOM|RIGHT.
        if (bgmIndex == 7){

            drawOutlinedText(graphics, "\u8df3\u8fc7", 236, 316, 40, 15773712, 0);

        }

    }

    public static final void drawOutlinedText(Graphics graphics, String str,
            int x, int y, int c, int color, int strokeColor) {
        // x/y offsets of the eight stroke copies around the text
        byte[] outlineMap = {-1, -1, -1, 0, -1, 1, 0, 1, 1,
            1, 1, 0, 1, -1, 0, -1};
        byte[] sArray = outlineMap;
        graphics.setColor(strokeColor);
        // The eight offset pairs are drawn in the stroke colour before the text itself, so the
        // fill stays on top.
        for (int n = 0; n < sArray.length >> 1; n++) {
            graphics.drawString(str, x + sArray[n << 1], y
                    + sArray[(n << 1) + 1], c);
        }
        graphics.setColor(color);
        graphics.drawString(str, x, y, c);
    }

    private void drawTextPage(Graphics graphics, String[] linex, int page) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        // count is the end of the page, capped at the array length. With 23 lines at 10 per page,
        // page 2 covers lines 20 to 22.
        int count = (page + 1) * bossTimer2 > linex.length ? linex.length : (page + 1) * bossTimer2;
        for (int i = page * bossTimer2; i < count; i++) {
            graphics.setColor(0);
            graphics.drawString(linex[i], screenWidth / 2 + 1, 71 + (i - page * bossTimer2) * 30, 17);
            graphics.setColor(16777215);
            graphics.drawString(linex[i], screenWidth / 2, 70 + (i - page * bossTimer2) * 30, 17);
        }
        // redraw every occurrence of a highlighted term with a coloured shadow
        for (int i = page * bossTimer2; i < count; i++) {
            for (int j = 0; j < helpTitles.length; j++) {
                // k runs over every start where the term fits, so a term longer than the line is
                // never tested.
                for (int k = 0; k <= linex[i].length() - helpTitles[j].length(); k++) {
                    String temp1 = linex[i].substring(0, k);

                    String temp = linex[i].substring(k, k + helpTitles[j].length());

                    if (temp.equals(helpTitles[j])) {
                        graphics.setColor(6293241);
                        // This x assumes the line is centred on a 240-wide screen, so it lines up
                        // with the text above only while screenWidth is 240. The shadow sits 1
                        // pixel right and down, like the base text.
                        graphics.drawString(linex[i].substring(k, k + helpTitles[j].length()), (240 - hudFont.stringWidth(linex[i])) / 2 + hudFont.stringWidth(temp1) + 1, 71 + (i - page * bossTimer2) * 30, 20);

                        graphics.setColor(16777215);
                        graphics.drawString(linex[i].substring(k, k + helpTitles[j].length()), (240 - hudFont.stringWidth(linex[i])) / 2 + hudFont.stringWidth(temp1), 70 + (i - page * bossTimer2) * 30, 20);
                    }
                }
            }
        }
    }

    private void drawScene2(Graphics graphics) {

        updateRollMap();

        drawBlackBackground(graphics);

        // Layers go background, roll map, drawRageHarms, then drawNormalMap. State 1 leaves out
        // drawRageHarms, and the first group of states leaves out the roll map.
        switch (gameState) {
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
            case 24:
            case 25:
            case 26:
            case 27:
                drawRageHarms(graphics);

                drawNormalMap(graphics);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                drawRollMap(graphics);
                drawRageHarms(graphics);

                drawNormalMap(graphics);

                break;
            case 0:

                int k = 0;
                try {
                    drawRollMap(graphics);

                    drawRageHarms(graphics);

                    drawNormalMap(graphics);
                } catch (Exception ex1) {
                    System.out.println(new StringBuffer("debug 2  ").append(k)
                            .append(",ex1  ").append(ex1).toString());
                }

                break;

            case 1:
                drawRollMap(graphics);

                drawNormalMap(graphics);
                break;

            default:
                k = 0;
                try {
                    drawRollMap(graphics);

                    drawRageHarms(graphics);

                    drawNormalMap(graphics);
                } catch (Exception ex1) {
                    System.out.println(new StringBuffer("drawMap  error ex  ")
                            .append(ex1).append(",debug ").append(k).toString());
                }
                break;

        }

    }

    public final void drawBlackBackground(Graphics graphics) {
        int k = 0;
        try {
            switch (gameState) {
                case 2:
                case 7:
                case 8:
                case 9:
                case 10:
                case 24:
                case 25:
                case 26:
                case 27:
                    for (int i = 0; i < 3; i++) {
                        // The map image is tiled three times across with transforms alternating
                        // between 0 and 1.
                        ImageDraw.drawRegion(graphics, 0, 0, mapImages[0].getWidth(), mapImages[0].getHeight(), i * mapImages[0].getWidth(), 0, i % 2, mapImages[0]);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 40:
                case 41:
                case 42:
                case 43:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 0:
                case 1:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(50943);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 36:
                case 37:
                case 38:
                case 39:
                case 11:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(50943);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 32:
                case 33:
                case 34:
                case 35:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 28:
                case 29:
                case 30:
                case 31:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(7396600);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                default:
                    ImageDraw.resetClip(graphics);
                    graphics.setColor(1081584);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("drawBlack==============e=")
                    .append(ex).append("  ").append("debug11====").append(k).toString());
        }
    }

    private void drawSprites(Graphics graphics, Sprite[] obj) {
        if (obj != null) {
            for (int j = 0; j < obj.length; j++) {
                if ((obj[j] != null) && (obj[j].alive)) {

                    if (rectsOverlap(obj[j].getBounds(), touchX)) {
                        obj[j].paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Unlike drawSprites, these entries must all be non-null.
     */
    private void drawEffects(Graphics graphics, Effect[] effects) {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].alive && rectsOverlap(effects[i].getBounds(), touchX)) {
                    effects[i].paint(graphics);
                }
            }
        }
    }

    private void drawEnemies(Graphics graphics, Candle[] slashes) {
        if (slashes != null) {
            for (int j = 0; j < slashes.length; j++) {
                // Type 10 is left out here. drawSpecialSprites paints it in its own pass, and
                // gameState2 4 suppresses that pass.
                if ((slashes[j].alive) && (slashes[j].active) && (rectsOverlap(slashes[j].getBounds(), touchX)) && (slashes[j].type != 10)) {

                    slashes[j].paint(graphics);
                }
            }
        }
    }

    private void drawSpecialSprites(Graphics graphics, Sprite[] obj) {
        if (gameState2 != 4 && obj != null) {
            for (int j = 0; j < obj.length; j++) {
                if (obj[j].alive && obj[j].active) {

                    if (rectsOverlap(obj[j].getBounds(), touchX)
                            && obj[j].type == 10) {
                        obj[j].paint(graphics);
                    }
                }
            }
        }
    }

    private void drawNpcs(Graphics graphics, Npc[] npcs2) {
        if (npcs2 != null) {
            for (int i = 0; i < npcs2.length; i++) {
                if (npcs2[i].alive) {
                    // actorKind 12 is left out here. drawHighlightNpcs paints it without the
                    // overlap test.
                    if (rectsOverlap(npcs2[i].getBorder(false), touchX) && npcs2[i].actorKind != 12) {
                        npcs2[i].paint(graphics);
                    }
                }
            }
        }
    }

    private void drawHighlightNpcs(Graphics graphics, Npc[] npcs2) {
        if (npcs2 != null) {
            for (int i = 0; i < npcs2.length; i++) {
                if (npcs2[i].actorKind == 12 && npcs2[i].alive) {
                    npcs2[i].paint(graphics);
                }
            }
        }
    }

    private void drawNearSprites(Graphics graphics, Sprite[] obj) {
        if (obj != null) {
            for (int j = 0; j < obj.length; j++) {
                if ((obj[j].alive)) {
                    // This tests against a box built from the camera position widened by 100
                    // pixels, not against touchX.
                    if (rectsOverlap(obj[j].getBounds(),
                            makeRect(cameraX - 100, cameraY - 100, 240 + 100, 330 + 90))) {
                        obj[j].paint(graphics);
                    }
                }
            }
        }
    }

    private void drawUnits(Graphics graphics) {
        int k = 0;
        try {
            k = 1;
            for (int i = 0; i < actors.length; i++) {
                k = 2;
                if ((actors[i] != null) && (actors[i].visible)
                        && (actors[i].active)) {
                    k = 3;
                    if ((actors[i] instanceof Boss)) {
                        k = 10;
                        // In gameState 1, enemies are painted without any overlap test.
                        if (gameState == 1) {
                            actors[i].paint(graphics);
                            int[] hpRect;
                            // This turns the x, y, width, height border into corners. The right
                            // edge passed is x + w, but the bottom is y + h - 1.
                            markTilesInRect(graphics,
                                    (hpRect = actors[i].getBorder(true))[0],
                                    hpRect[1], hpRect[0] + hpRect[2],
                                    hpRect[1] + hpRect[3] - 1);
                        } else if ((rectsOverlap(actors[i].getBorder(false), touchX))
                                || ((rectsOverlap(((Boss) actors[i]).getHitBox(), touchX)))) {
                            k = 4;

                            actors[i].paint(graphics);
                            int[] hpRect;
                            markTilesInRect(graphics,
                                    (hpRect = actors[i].getBorder(true))[0],
                                    hpRect[1], hpRect[0] + hpRect[2],
                                    hpRect[1] + hpRect[3] - 1);
                        }
                    } else if (rectsOverlap(actors[i].getBorder(false), touchX)) {
                        k = 40;
                        // hideActors suppresses non-enemy actors only.
                        if (!hideActors) {
                            actors[i].paint(graphics);
                            int[] hpRect;
                            markTilesInRect(graphics,
                                    (hpRect = actors[i].getBorder(true))[0],
                                    hpRect[1], hpRect[0] + hpRect[2],
                                    hpRect[1] + hpRect[3] - 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // k shows which branch was reached before the exception.
            System.out.println(new StringBuffer("drawAct error  ").append(ex).append(" debug = ").append(k).toString());
        }
    }

}

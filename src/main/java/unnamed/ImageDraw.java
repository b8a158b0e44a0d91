package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing helper of every 240x320 screen (clipped region blits, digits, banner), random numbers and shared screen tables. */
public final class ImageDraw {

    private static final Random random = new Random();
    // Transform codes are flags, 1 mirrors horizontally and 2 flips vertically; these are the
    // matching MIDP transforms (none, mirror, mirror rotated 180, rotated 180).
    private static final int[] transforms = {0, 2, 1, 3};
    private static int cellWidth = 1;
    private static int cellHeight = 1;

    // Camera shake steps, walked from the last entry down to 0 by GameCanvas.applyScrollStep.
    public static short[][] stepOffsetsX = {{2, -2}, {3, -6, 6, -6, 6, -3}};
    public static short[][] stepOffsetsY = {{2, -4, 4, -4, 4, -4, 4, -2}, {3, -6, 6, -6, 6, -3}, {1, -2, 2, -1}, {2, -2, 2, -2, 2, -2}};
    // Colours of the full-screen fade, one per frame: a white flash going dark.
    public static int[] fadeColors = {0xffffff, 0xdddddd, 0xbbbbbb, 0x999999, 0x777777, 0x555555, 0x333333, 0x111111};
    public static int fadeLevel = 255;
    // Scene script started when a map loads, by map id; -1 starts none.
    public static byte[] sceneAnims = new byte[56];
    // Per-map state kept in the save: 2 survives a map load, anything else is reset to -1.
    public static byte[] states = new byte[56];
    public static byte[] slotValues = new byte[56];
    // Item kinds a boss drops after its first four drops.
    public static byte[] bossDropKinds = {3, 4, 5};
    public static String[][] taskDescriptions = new String[BattleScreen.missionCount][0];
    public static int bannerHeight;
    public static boolean resetOnLoad;
    public static int drawLimit = 20;
    public static int drawPhase;

    static {
        for (int i = 0; i < sceneAnims.length; i++) {
            sceneAnims[i] = -1;
            states[i] = -1;
        }
        // The prologue, map 2, the boss maps 10 and 47 and the escort map 11 open with a scene.
        sceneAnims[1] = 1;
        sceneAnims[2] = 2;
        sceneAnims[10] = 3;
        sceneAnims[11] = 4;
        sceneAnims[47] = 5;
    }

    public ImageDraw() {
    }

    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the region sx, sy, w, h of image at x, y (top left), clipped to that rectangle; the
     * clip stays set. A region reaching past the image is cut to it.
     */
    public static final void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int transform, Image image) {
        if (image == null) {
            return;
        }
        if (sx + w > image.getWidth()) {
            w = image.getWidth() - sx;
        }
        if (sy + h > image.getHeight()) {
            h = image.getHeight() - sy;
        }
        if (sx < 0 || sy < 0 || w <= 0 || h <= 0) {
            return;
        }
        g.setClip(x, y, w, h);
        g.drawRegion(image, sx, sy, w, h, transforms[transform & 3], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * One sprite part: clip is {sx, sy, w, h} in image.
     */
    public static final void drawFrame(Graphics g, short[] clip, int x, int y, byte flip, Image image) {
        drawRegion(g, clip[0], clip[1], clip[2], clip[3], x, y, flip, image);
    }

    public static final void drawFrameMirrored(Graphics g, short[] clip, int x, int y, byte flip, Image image) {
        drawRegion(g, clip[0], clip[1], clip[2], clip[3], x, y, flip ^ 1, image);
    }

    /**
     * Draws value with the digit strip image (digits 0 to 9 side by side, each digitW by digitH);
     * anchor places the whole number like a Graphics anchor.
     */
    public static final void drawNumber(Graphics g, Image image, int x, int y, int digitW, int digitH, int value, int anchor) {
        String text = String.valueOf(Math.abs(value));
        int width = text.length() * digitW;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= digitH / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digitH;
        }
        for (int i = 0; i < text.length(); i++) {
            drawRegion(g, (text.charAt(i) - '0') * digitW, 0, digitW, digitH, x + i * digitW, y, 0, image);
        }
        resetClip(g);
    }

    /**
     * Cinema bars at the top and bottom of the screen. They grow to height while open is set and
     * shrink away otherwise; bannerHeight holds their current height.
     */
    public static final void drawBanner(Graphics g, boolean open, int height) {
        if (open) {
            bannerHeight = Math.min(bannerHeight + 5, height);
        } else {
            bannerHeight = Math.max(bannerHeight - 5, 0);
        }
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, bannerHeight);
        g.fillRect(0, 320 - bannerHeight, 240, bannerHeight);
    }

    public static final void setCellSize(int w, int h) {
        cellWidth = w;
        cellHeight = h;
    }

    /**
     * Fills the box x, y, w, h in the current colour as a checkerboard of cells of the size set
     * by setCellSize; a box of one cell is filled whole.
     */
    public static final void fillBox(Graphics g, int x, int y, int w, int h) {
        for (int row = 0; row * cellHeight < h; row++) {
            for (int col = 0; col * cellWidth < w; col++) {
                if (((row + col) & 1) == 0) {
                    g.fillRect(x + col * cellWidth, y + row * cellHeight, Math.min(cellWidth, w - col * cellWidth), Math.min(cellHeight, h - row * cellHeight));
                }
            }
        }
    }

    /**
     * Scales image to w by h (nearest pixel). Mode 0 makes white, the blank colour of a mutable
     * image, transparent so only what was drawn on it shows.
     */
    public static final Image resizeImage(Image image, int mode, int w, int h) {
        int sw = image.getWidth();
        int sh = image.getHeight();
        int[] source = new int[sw * sh];
        image.getRGB(source, 0, sw, 0, 0, sw, sh);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = source[(y * sh / h) * sw + x * sw / w];
                pixels[y * w + x] = (mode == 0 && (pixel & 0xffffff) == 0xffffff) ? 0 : pixel;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    public static final int imageWidth(Image image) {
        return image.getWidth();
    }

    public static final int imageHeight(Image image) {
        return image.getHeight();
    }

    /**
     * Returns 0 to n - 1.
     */
    public static final int randomIndex(int n) {
        return (random.nextInt() & 0x7fffffff) % n;
    }

    /**
     * Returns a to b, both included.
     */
    public static final int randomRange(int a, int b) {
        return a + randomIndex(b - a + 1);
    }

    /**
     * Index of the 40-entry direction table ResourceLoader.directionTable (x step at i, y step at i +
     * 10) whose step points most closely along dx, dy.
     */
    public static final int nearestDirection(int dx, int dy) {
        int best = 0;
        int bestDot = Integer.MIN_VALUE;
        for (int i = 0; i < 40; i++) {
            int dot = dx * ResourceLoader.directionTable[i] + dy * ResourceLoader.directionTable[(i + 10) % 40];
            if (dot > bestDot) {
                bestDot = dot;
                best = i;
            }
        }
        return best;
    }

    /**
     * Splits each task text into the lines the task pages draw, 9 characters a line.
     */
    public static final void setTaskTexts(String[] texts) {
        if (texts == null) {
            return;
        }
        for (int i = 0; i < texts.length && i < taskDescriptions.length; i++) {
            String[] lines = new String[(texts[i].length() + 8) / 9];
            for (int j = 0; j < lines.length; j++) {
                lines[j] = texts[i].substring(j * 9, Math.min(texts[i].length(), j * 9 + 9));
            }
            taskDescriptions[i] = lines;
        }
    }

    /**
     * Puts the banner, cells and draw counters back to their start values.
     */
    public static final void reset() {
        bannerHeight = 0;
        drawPhase = 0;
        drawLimit = 20;
        fadeLevel = 255;
        cellWidth = 1;
        cellHeight = 1;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base of every map object: position, animation, liveness, per-frame update and paint. */
public abstract class Sprite {

    public static GameCanvas game;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int velocityX;
    public int velocityY;
    public int drawX;
    public int drawY;
    public int left;
    public int top;
    public int width;
    public int height;
    public int picture;
    public int stepIndex;
    public int frame;
    public int spriteIndex;
    public int kind;
    public int mapSubIndex;
    public short[] frameTable;
    public byte actionState;
    public byte type;
    public boolean alive;
    public boolean active;
    public boolean gravity;
    public boolean collidable;
    public boolean ignoreWalls;

    public Sprite() {
        // A sprite exists and is enabled once built. Pooled kinds clear alive until they are spawned.
        this.alive = true;
        this.active = true;
    }

    public static final void bind(final GameCanvas gameCanvas, final ImageDraw imageDraw, final ResourceLoader resourceLoader) {
        Sprite.game = gameCanvas;
    }

    /**
     * The per-frame step GameCanvas.updateAll runs on every live sprite. It calls reset(), which
     * the Actor family declares abstract and implements as its own frame step.
     */
    public void update() {
        this.reset();
    }

    public void reset() {
        this.nextFrame();
    }

    /**
     * Shows the next entry of the scriptGrid row of picture and actionState. stepIndex is left one
     * past the entry shown, so stepIndex > length - 1 tells that the last frame has just been
     * shown; the next call starts the row again.
     */
    public void nextFrame() {
        this.frameTable = ResourceLoader.scriptGrid[this.picture][this.actionState];
        if (this.stepIndex >= this.frameTable.length) {
            this.stepIndex = 0;
        }
        this.frame = this.frameTable[this.stepIndex++];
    }

    public void setAction(final int n) {
        this.actionState = (byte)n;
        this.frameTable = ResourceLoader.scriptGrid[this.picture][this.actionState];
        this.stepIndex = 0;
        this.frame = this.frameTable[0];
    }

    public void setState(final byte b) {
        this.setAction(b);
    }

    public boolean canInteract() {
        return this.alive && this.active;
    }

    public void release() {
        this.alive = false;
        this.active = false;
    }

    /**
     * The box of the current action: drawBytesA gives width and height, drawBytesB the x offset,
     * and the box stands on the foot point, as in Actor.getBorder facing right.
     */
    public int[] getBounds() {
        final int n = this.actionState << 1;
        final int n2 = ResourceLoader.drawBytesA[this.picture][n + 1];
        return new int[] { this.posX + ResourceLoader.drawBytesB[this.picture][n], this.posY - n2, ResourceLoader.drawBytesA[this.picture][n], n2 };
    }

    public int[] getRegion() {
        return this.getBounds();
    }

    public void paint(final Graphics graphics) {
        this.paintParts(graphics, false);
    }

    /**
     * Draws the parts of the current frame like Actor.paintFrame does for a picture other than 0:
     * actorGridA parts of four shorts, otherTableA clips, actImages; mirrored about posX when b.
     */
    public final void paintParts(final Graphics graphics, final boolean b) {
        final short[] array = ResourceLoader.actorGridA[this.picture][this.frame];
        final short[] array2 = new short[4];
        for (int i = 0; i < array.length / 4; ++i) {
            final int n = i * 4;
            final int n2 = (Math.abs(array[n + 1]) - 1) * 4;
            for (int j = 0; j < 4; ++j) {
                array2[j] = ResourceLoader.otherTableA[this.picture][n2 + j];
            }
            this.drawX = (b ? (this.posX - array[n + 2] - array2[2]) : (this.posX + array[n + 2])) - Sprite.game.cameraX;
            this.drawY = this.posY + array[n + 3] - Sprite.game.cameraY;
            this.updateAnim();
            if (b) {
                ImageDraw.drawFrameMirrored(graphics, array2, this.drawX, this.drawY, getFlip(array[n], array[n + 1]), Sprite.game.actImages[Math.abs(array[n])]);
            }
            else {
                ImageDraw.drawFrame(graphics, array2, this.drawX, this.drawY, getFlip(array[n], array[n + 1]), Sprite.game.actImages[Math.abs(array[n])]);
            }
        }
    }

    /**
     * Called for each part after drawX and drawY are set, so a subclass can move the part (Boss
     * shakes it while hurt).
     */
    public void updateAnim() {
    }

    /**
     * The ImageDraw transform bits of a part: 1 mirrors it (negative image id), 2 flips it
     * vertically (negative clip index).
     */
    public static final byte getFlip(final short n, final short n2) {
        return (byte)(((n < 0) ? 1 : 0) | ((n2 < 0) ? 2 : 0));
    }

    /**
     * Boxes are {x, y, w, h}. Touching edges do not overlap, and a null box never overlaps.
     */
    public static final boolean intersects(final int[] array, final int[] array2) {
        if (array == null || array2 == null) {
            return false;
        }
        return overlaps(array[0], array[1], array[2], array[3], array2[0], array2[1], array2[2], array2[3]);
    }

    public static final boolean overlaps(final int n, final int n2, final int n3, final int n4, final int[] array) {
        if (array == null) {
            return false;
        }
        return overlaps(n, n2, n3, n4, array[0], array[1], array[2], array[3]);
    }

    public static final boolean overlaps(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        return n < n5 + n7 && n + n3 > n5 && n2 < n6 + n8 && n2 + n4 > n6;
    }
}

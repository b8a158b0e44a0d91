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
    public int frameStartX;
    public int frameStartY;
    public int width;
    public int height;
    public int picture;
    public int stepIndex;
    public int frame;
    public int spriteIndex;
    public int kind;
    public int anchorX;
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
     * Shows the next entry of the frameSequences row of picture and actionState. stepIndex is left one
     * past the entry shown, so stepIndex > length - 1 tells that the last frame has just been
     * shown; the next call starts the row again.
     */
    public void nextFrame() {
        this.frameTable = ResourceLoader.frameSequences[this.picture][this.actionState];
        if (this.stepIndex >= this.frameTable.length) {
            this.stepIndex = 0;
        }
        this.frame = this.frameTable[this.stepIndex++];
    }

    public void setAction(final int action) {
        this.actionState = (byte)action;
        this.frameTable = ResourceLoader.frameSequences[this.picture][this.actionState];
        this.stepIndex = 0;
        this.frame = this.frameTable[0];
    }

    public void setState(final byte state) {
        this.setAction(state);
    }

    public boolean canInteract() {
        return this.alive && this.active;
    }

    public void release() {
        this.alive = false;
        this.active = false;
    }

    /**
     * The box of the current action: bodySizes gives width and height, bodyOffsetsX the x offset,
     * and the box stands on the foot point, as in Actor.getBorder facing right.
     */
    public int[] getBounds() {
        final int index = this.actionState << 1;
        final int boxHeight = ResourceLoader.bodySizes[this.picture][index + 1];
        return new int[] { this.posX + ResourceLoader.bodyOffsetsX[this.picture][index], this.posY - boxHeight, ResourceLoader.bodySizes[this.picture][index], boxHeight };
    }

    public int[] getRegion() {
        return this.getBounds();
    }

    public void paint(final Graphics graphics) {
        this.paintParts(graphics, false);
    }

    /**
     * Draws the parts of the current frame like Actor.paintFrame does for a picture other than 0:
     * actorGridA parts of four shorts, otherTableA clips, actImages; flipped about posX when
     * mirrored is true.
     */
    public final void paintParts(final Graphics graphics, final boolean mirrored) {
        final short[] parts = ResourceLoader.actorGridA[this.picture][this.frame];
        final short[] clip = new short[4];
        for (int i = 0; i < parts.length / 4; ++i) {
            final int part = i * 4;
            final int clipStart = (Math.abs(parts[part + 1]) - 1) * 4;
            for (int j = 0; j < 4; ++j) {
                clip[j] = ResourceLoader.otherTableA[this.picture][clipStart + j];
            }
            this.drawX = (mirrored ? (this.posX - parts[part + 2] - clip[2]) : (this.posX + parts[part + 2])) - Sprite.game.cameraX;
            this.drawY = this.posY + parts[part + 3] - Sprite.game.cameraY;
            this.updateAnim();
            if (mirrored) {
                ImageDraw.drawFrameMirrored(graphics, clip, this.drawX, this.drawY, getFlip(parts[part], parts[part + 1]), Sprite.game.actImages[Math.abs(parts[part])]);
            }
            else {
                ImageDraw.drawFrame(graphics, clip, this.drawX, this.drawY, getFlip(parts[part], parts[part + 1]), Sprite.game.actImages[Math.abs(parts[part])]);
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
    public static final byte getFlip(final short imageId, final short clipIndex) {
        return (byte)(((imageId < 0) ? 1 : 0) | ((clipIndex < 0) ? 2 : 0));
    }

    /**
     * Boxes are {x, y, w, h}. Touching edges do not overlap, and a null box never overlaps.
     */
    public static final boolean intersects(final int[] a, final int[] b) {
        if (a == null || b == null) {
            return false;
        }
        return overlaps(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    public static final boolean overlaps(final int x, final int y, final int w, final int h, final int[] box) {
        if (box == null) {
            return false;
        }
        return overlaps(x, y, w, h, box[0], box[1], box[2], box[3]);
    }

    public static final boolean overlaps(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        return x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2;
    }
}

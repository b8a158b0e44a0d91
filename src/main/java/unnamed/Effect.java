package unnamed;

import javax.microedition.lcdui.Graphics;

/** Pooled one-shot animation from game.effects; one with damage hurts the player. */
public final class Effect extends Sprite {

    public int damage;
    public int loops;
    public int path;
    public byte facing;

    public Effect() {
        this.alive = false;
        this.active = false;
    }

    /**
     * Takes the first free slot of game.effects: foot point x, y; the animation of picture kind
     * and row action plays loops times; damage above 0 is dealt to the player on contact; facing 1
     * mirrors it; path is the effectGrid row that moves it each frame. Nothing happens when the
     * pool is full.
     */
    public static final void spawn(final int x, final int y, final int loops, final int kind, final int action, final int damage, final int facing, final int path) {
        for (int i = 0; i < Sprite.game.effects.length; ++i) {
            final Effect effect = Sprite.game.effects[i];
            if (effect != null && !effect.alive) {
                effect.posX = x;
                effect.posY = y;
                effect.loops = loops;
                effect.kind = kind;
                effect.picture = kind;
                effect.setAction(action);
                effect.damage = damage;
                effect.facing = (byte)facing;
                effect.path = path;
                effect.alive = true;
                effect.active = true;
                return;
            }
        }
    }

    public final void update() {
        if (!this.alive) {
            return;
        }
        final int step = this.stepIndex;
        this.nextFrame();
        // effectGrid[path][step] = {dx, dy}: an optional per-step move, mirrored with the effect.
        if (ResourceLoader.effectGrid != null && this.path < ResourceLoader.effectGrid.length && step < ResourceLoader.effectGrid[this.path].length && ResourceLoader.effectGrid[this.path][step].length >= 2) {
            this.posX += (this.facing == 1) ? -ResourceLoader.effectGrid[this.path][step][0] : ResourceLoader.effectGrid[this.path][step][0];
            this.posY += ResourceLoader.effectGrid[this.path][step][1];
        }
        if (this.damage > 0) {
            Sprite.game.attackPlayer(this.getBounds(), this.damage);
        }
        // The last frame of the row was just shown: one loop is done.
        if (this.stepIndex > this.frameTable.length - 1 && --this.loops <= 0) {
            this.release();
        }
    }

    public final int[] getBounds() {
        final int[] bounds = super.getBounds();
        if (this.facing == 1) {
            bounds[0] = this.posX - (bounds[0] - this.posX) - bounds[2];
        }
        return bounds;
    }

    public final void paint(final Graphics graphics) {
        this.paintParts(graphics, this.facing == 1);
    }
}

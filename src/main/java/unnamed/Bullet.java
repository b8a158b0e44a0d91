package unnamed;

import javax.microedition.lcdui.Graphics;

/** Pooled projectile: the player's sub-weapons (game.bullets) and enemy shots (game.enemyBullets). */
public final class Bullet extends Sprite {

    public int damage;
    public int burstDamage;
    public int burstFrames;
    public int weight;
    public boolean hostile;
    /**
     * The shot's settings {picture, action, damage, weight, facing, pierce}. pierce 0 means a shot
     * that is used up on its first contact.
     */
    public short[] data;

    public Bullet() {
        this.alive = false;
        this.active = false;
        this.data = new short[6];
    }

    /**
     * Shoots along direction angle (0..39, the directionTable table the camera pan also uses: x from
     * entry angle, y from entry angle + 10, scaled by 64) at speed; facing 0 mirrors the picture.
     */
    public static final Bullet spawn(final int angle, final int speed, final int damage, final int x, final int y, final int picture, final int action, final Bullet[] pool, final int kind, final int facing) {
        return launch(0, speed * ResourceLoader.directionTable[angle % 40] >> 6, speed * ResourceLoader.directionTable[(angle + 10) % 40] >> 6, damage, x, y, picture, action, pool, kind, facing);
    }

    /**
     * Shoots with velocity vx, vy; weight is added to vy each frame. The picture faces the way vx
     * goes.
     */
    public static final Bullet launch(final int weight, final int vx, final int vy, final int damage, final int x, final int y, final int picture, final int action, final Bullet[] pool, final int kind) {
        return launch(weight, vx, vy, damage, x, y, picture, action, pool, kind, (vx < 0) ? 0 : 1);
    }

    private static Bullet launch(final int weight, final int vx, final int vy, final int damage, final int x, final int y, final int picture, final int action, final Bullet[] pool, final int kind, final int facing) {
        for (int i = 0; i < pool.length; ++i) {
            final Bullet bullet = pool[i];
            if (bullet != null && !bullet.alive) {
                bullet.posX = x;
                bullet.posY = y;
                bullet.velocityX = vx;
                bullet.velocityY = vy;
                bullet.weight = weight;
                bullet.damage = damage;
                bullet.kind = kind;
                bullet.picture = picture;
                bullet.setAction(action);
                bullet.hostile = pool != Sprite.game.bullets;
                bullet.burstDamage = 0;
                bullet.burstFrames = 0;
                bullet.data[0] = (short)picture;
                bullet.data[1] = (short)action;
                bullet.data[2] = (short)damage;
                bullet.data[3] = (short)weight;
                bullet.data[4] = (short)facing;
                bullet.data[5] = 0;
                bullet.alive = true;
                bullet.active = true;
                return bullet;
            }
        }
        return null;
    }

    public final void update() {
        if (!this.alive) {
            return;
        }
        this.nextFrame();
        // A shot switched off by a hit disappears.
        if (!this.active) {
            this.release();
            return;
        }
        // Kind 7 (the thunder bomb) bursts for burstFrames frames and deals burstDamage damage on every
        // fourth one (Boss.checkHits).
        if (this.burstFrames > 0) {
            this.burstDamage = (this.burstFrames % 4 == 0) ? this.damage : 0;
            if (--this.burstFrames == 0) {
                this.release();
            }
            return;
        }
        this.velocityY += this.weight;
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        if (this.hostile && Sprite.game.player.canInteract() && Sprite.intersects(Sprite.game.player.getBorder(true), this.getBounds())) {
            Sprite.game.playerActor.onHit(this.damage);
            if (this.data[5] == 0) {
                this.release();
                return;
            }
        }
        // The boomerang (kind 3) slows down, turns and is caught when it is back at the player.
        if (this.kind == 3 && !this.hostile) {
            this.velocityX += (this.data[4] == 1) ? -1 : 1;
            if ((this.data[4] == 1) == (this.velocityX < 0) && Sprite.intersects(Sprite.game.player.getBorder(false), this.getBounds())) {
                this.release();
                return;
            }
        }
        if (!Sprite.intersects(this.getBounds(), Sprite.game.getFocusRect())) {
            this.release();
        }
        else if (Actor.isBlocked(Sprite.game.getTile(Sprite.game.toTileX(this.posX), Sprite.game.toTileY(this.posY)), this.velocityY)) {
            this.burst();
        }
    }

    /**
     * Ends the flight: a thunder bomb starts its burst, anything else is gone.
     */
    public final void burst() {
        if (this.kind == 7 && this.burstFrames == 0) {
            this.velocityX = 0;
            this.velocityY = 0;
            this.burstFrames = 12;
            return;
        }
        this.release();
    }

    public final boolean isActive() {
        return this.alive && this.active;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getBurstFrames() {
        return this.burstFrames;
    }

    public final void paint(final Graphics graphics) {
        this.paintParts(graphics, this.data[4] == 0);
    }
}

package unnamed;

/** A pickup, placed from objectMapI or dropped (game.droppedItems); the player takes it by touch. */
public final class Item extends Sprite {

    /**
     * Keys held: entry 0 opens lock type 3 (GameCanvas.tryUnlock/strikeMechanisms).
     */
    public static int[] stock = new int[3];
    /**
     * otherTableC row of the item kind: {picture, action, class, index, amount}. Class 7 is a key
     * (stock[index] + 1), class 3 an orb (orb message index), any other class adds amount to
     * property index.
     */
    public short[] attributes;
    public int mode;

    public Item() {
        this.alive = false;
        this.width = 14;
        this.height = 22;
    }

    /**
     * Puts the item at the top-left corner x, y of its 14 x 22 box. Mode 1 pops it up and lets it
     * fall to the ground; mode 2 leaves it where it is.
     */
    public final void setPlacement(final int x, final int y, final int kind, final int mode) {
        this.posX = x;
        this.posY = y;
        this.kind = kind;
        this.attributes = ResourceLoader.otherTableC[kind];
        this.picture = this.attributes[0];
        this.setAction(this.attributes[1]);
        this.mode = mode;
        this.velocityY = (mode == 1) ? -6 : 0;
        this.alive = true;
        this.active = true;
    }

    public final void activate(final int x, final int y, final byte kind, final int mode) {
        this.setPlacement(x, y, kind, mode);
    }

    public final void update() {
        if (!this.alive) {
            return;
        }
        this.nextFrame();
        if (this.mode == 1) {
            this.velocityY++;
            this.posY += this.velocityY;
            // Boss drops start up to 90 px below the feet, inside or under the ground: such a drop
            // rises to the top of the ground it is in.
            int row = Math.min(Sprite.game.toTileY(this.posY + this.height), Sprite.game.mapRows - 1);
            final int column = Sprite.game.toTileX(this.posX + this.width / 2);
            if (this.velocityY > 0 && Actor.isBlocked(Sprite.game.getTile(column, row), this.velocityY)) {
                while (row > 0 && Actor.isBlocked(Sprite.game.getTile(column, row - 1), this.velocityY)) {
                    --row;
                }
                this.posY = row * 16 - this.height;
                this.mode = 2;
            }
        }
        if (this.active && Sprite.intersects(this.getBounds(), Sprite.game.playerActor.getBorder(false))) {
            this.pickUp();
        }
    }

    private void pickUp() {
        switch (this.attributes[2]) {
            case 7: {
                ++Item.stock[this.attributes[3]];
                break;
            }
            case 3: {
                Sprite.game.orbMessageIndex = (byte)this.attributes[3];
                PlayerActor.showItemMessage = true;
                break;
            }
            default: {
                Sprite.game.playerActor.adjustProperty(this.attributes[3], this.attributes[4]);
                if (this.attributes[3] == 16) {
                    PlayerActor.gotTicket = true;
                }
                break;
            }
        }
        Effect.spawn(this.posX + this.width / 2, this.posY + this.height, 1, 11, 3, 0, 0, 1);
        this.release();
    }

    public final int[] getBounds() {
        return new int[] { this.posX, this.posY, this.width, this.height };
    }
}

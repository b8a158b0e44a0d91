package unnamed;

/** A door (objectMapH) or decor layer (objectMapD): a box that, closed or locked, bars the player. */
public final class Bonus extends Sprite {

    /**
     * One flag for all decor layers: set by an OrganSwitch in stage 10, it lets
     * GameCanvas.findTrigger report layers.
     */
    public static boolean layersReportable;
    public Actor owner;
    public boolean locked;
    public byte switchState;
    public byte state;
    public byte[] stateRange;

    /**
     * kindBase 100 builds door index from objectMapH, 0 decor layer index from objectMapD. The row
     * is {x, y, w, h, kind, locked, picture, first state, last state}, x and y the top-left
     * corner; kind is kindBase plus the row's kind, so doors count from 100.
     */
    public Bonus(final int index, final int kindBase) {
        final short[] row = (kindBase == 100) ? ResourceLoader.objectMapH[index] : ResourceLoader.objectMapD[index];
        this.posX = row[0];
        this.posY = row[1];
        this.width = row[2];
        this.height = row[3];
        this.kind = kindBase + row[4];
        this.locked = row[5] != 0;
        this.picture = row[6];
        this.stateRange = new byte[] { (byte)row[7], (byte)row[8] };
        this.state = this.stateRange[0];
    }

    public final void update() {
        // The frame itself is stepped by EventQueue (events 23 to 25) while the object is in view.
        this.actionState = (this.kind >= 100) ? this.switchState : this.state;
        // A closed door (switchState 0) or a locked layer is a wall for the player.
        if (((this.kind >= 100 && this.switchState == 0) || this.locked) && Sprite.intersects(this.getBounds(), Sprite.game.player.getBorder(true))) {
            Sprite.game.player.collideWall(this.posX, this.posY, this.width, this.height, 0);
        }
    }

    public final int[] getBounds() {
        return new int[] { this.posX, this.posY, this.width, this.height };
    }
}

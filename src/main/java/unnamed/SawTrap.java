package unnamed;

/** Trap type 10: a saw running to and fro that cuts the player until it is struck to a stop. */
public final class SawTrap extends Effect2 {

    private int speed;
    private int range;
    private int startX;
    private int direction = 1;

    public final void loadData(final int index) {
        final short[] row = this.loadTrap(index);
        this.speed = row[9];
        this.range = row[10];
        this.startX = this.posX;
    }

    public final void update() {
        super.update();
        if (this.param == 2) {
            return;
        }
        // GameCanvas.strikeMechanisms raises the level every third blow; at 4 the saw breaks.
        if (this.strikeLevel >= 4) {
            this.param = 2;
            this.setState((byte)1);
            return;
        }
        if (this.posX - this.startX >= this.range) {
            this.direction = -1;
        }
        else if (this.posX <= this.startX) {
            this.direction = 1;
        }
        this.moveBy(this.direction * this.speed, 0);
        Sprite.game.attackPlayer(this.getBounds(), this.damage);
    }
}

package unnamed;

/** Trap types 8 and 9: a block that, switched on, shoots arrows left (8) or right (9). */
public final class ArrowTrap extends Effect2 {

    private int period;
    private int speed;

    public final void loadData(final int index) {
        final short[] row = this.loadTrap(index);
        this.period = row[9];
        this.speed = row[10];
    }

    /**
     * While triggered an arrow (row 1 of the trap's picture) leaves every period frames into
     * game.enemyBullets, where it hurts the player.
     */
    public final void update() {
        super.update();
        if (this.triggered && --this.timer <= 0) {
            this.timer = this.period;
            if (this.type == 8) {
                Bullet.launch(0, -this.speed, 0, this.damage, this.posX, this.posY - this.boxHeight / 2, this.kind, 1, Sprite.game.enemyBullets, 0);
            }
            else {
                Bullet.launch(0, this.speed, 0, this.damage, this.posX + this.boxWidth, this.posY - this.boxHeight / 2, this.kind, 1, Sprite.game.enemyBullets, 0);
            }
        }
    }
}

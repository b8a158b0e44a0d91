package unnamed;

/** Trap types 7, 12 and 14-17: spikes, moving bars and ledges, slopes, hazards, grab points. */
public final class GeneralTrap extends Effect2 {

    private int period;
    private int range;
    private int startX;
    private int startY;
    private int direction = 1;

    public final void loadData(final int index) {
        final short[] row = this.loadTrap(index);
        this.period = row[9];
        this.range = row[10];
        this.startX = this.posX;
        this.startY = this.posY;
    }

    public final void update() {
        super.update();
        switch (this.type) {
            case 7: {
                // Spikes go out (param 1, state 1) and in (param 0, state 0) by turns every period
                // frames; GameCanvas.touchMechanisms hurts only while they are out.
                if (this.period > 0 && ++this.timer >= this.period) {
                    this.timer = 0;
                    this.param = 1 - this.param;
                    this.setState((byte)this.param);
                }
                break;
            }
            case 12:
            case 14: {
                // Once activated, move mode 1 runs to and fro along x and mode 5 along y, period
                // pixels a frame over range pixels from the start.
                if (this.activated && this.moveMode != 0) {
                    final int offset = (this.moveMode == 1) ? (this.posX - this.startX) : (this.posY - this.startY);
                    if (offset >= this.range) {
                        this.direction = -1;
                    }
                    else if (offset <= 0) {
                        this.direction = 1;
                    }
                    if (this.moveMode == 1) {
                        this.moveBy(this.direction * this.period, 0);
                    }
                    else {
                        this.moveBy(0, this.direction * this.period);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base of the map mechanisms, one per objectTable row: traps, platforms, switches. */
public abstract class Effect2 extends Sprite {

    public byte subType;
    public short stateId;
    public int boxWidth;
    public int boxHeight;
    public boolean busy;
    public int timer;
    public int strikeLevel;
    public short counter;
    public boolean flagged;
    public boolean triggered;
    public boolean activated;
    public boolean unlocked;
    public int moveMode;
    public int param;
    public int damage;
    public int lockType;

    /**
     * Reads objectTable row index: its column 3 is the type (7..17) GameCanvas.initTraps chose the
     * class by.
     */
    public final void setIndex(final int index) {
        this.type = (byte)ResourceLoader.objectTable[index][3];
        this.loadData(index);
        this.alive = true;
        this.active = true;
    }

    public abstract void loadData(final int index);

    /**
     * The row of a trap: {x, y, kind, type, subType, param, stateId, damage, lockType, period,
     * range}. kind is its mechanismSizes/frameSequences row; period and range are for the subclass.
     */
    public final short[] loadTrap(final int index) {
        final short[] row = ResourceLoader.objectTable[index];
        this.posX = row[0];
        this.posY = row[1];
        this.kind = row[2];
        this.subType = (byte)row[4];
        this.param = row[5];
        this.stateId = row[6];
        this.damage = row[7];
        this.lockType = row[8];
        this.boxWidth = ResourceLoader.mechanismSizes[this.kind][this.stateId << 1];
        this.boxHeight = ResourceLoader.mechanismSizes[this.kind][(this.stateId << 1) + 1];
        return row;
    }

    /**
     * Keeps the animation row and the box (mechanismSizes[kind] holds width and height per state) on
     * stateId and counts the animation frames in counter.
     */
    public void update() {
        this.picture = this.kind;
        this.actionState = (byte)this.stateId;
        this.boxWidth = ResourceLoader.mechanismSizes[this.kind][this.stateId << 1];
        this.boxHeight = ResourceLoader.mechanismSizes[this.kind][(this.stateId << 1) + 1];
        if (this.counter < Short.MAX_VALUE) {
            ++this.counter;
        }
    }

    public void setState(final byte stateId) {
        this.stateId = stateId;
        this.counter = 0;
        this.busy = true;
    }

    public boolean canInteract() {
        return this.alive && this.active && !this.busy;
    }

    public final boolean isEnabled() {
        return this.alive && this.active;
    }

    public final void paint(final Graphics graphics) {
        this.frameTable = ResourceLoader.frameSequences[this.kind][this.stateId];
        this.frame = this.frameTable[this.counter % this.frameTable.length];
        this.paintParts(graphics, false);
    }

    /**
     * The box stands on the foot point: x from posX to posX + width, y from posY - height to posY.
     */
    public final int[] getBounds() {
        return new int[] { this.getX(), this.getY(), this.boxWidth, this.boxHeight };
    }

    public int getKind() {
        return this.type;
    }

    public final int getType() {
        return this.type;
    }

    public final int getSubType() {
        return this.subType;
    }

    public final int getParam() {
        return this.param;
    }

    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posY - this.boxHeight;
    }

    public final void setY(final int y) {
        this.posY = y + this.boxHeight;
    }

    public final int getWidth() {
        return this.boxWidth;
    }

    public final int getHeight() {
        return this.boxHeight;
    }

    public final int getLeft() {
        return this.posX;
    }

    public final int getBottom() {
        return this.posY;
    }

    public final int getPosition() {
        return this.posY;
    }

    public final boolean isTriggered() {
        return this.triggered;
    }

    /**
     * A lock of type 3 ignores the switch until a key opened it (setUnlocked). A change of the
     * switch keeps the object busy for one update.
     */
    public final void setTriggered(final boolean triggered) {
        if (this.lockType == 3 && !this.unlocked) {
            return;
        }
        this.triggered = triggered;
        this.busy = true;
    }

    public void setReady(final boolean triggered) {
        this.triggered = triggered;
    }

    public final void setActivated(final boolean activated) {
        this.activated = activated;
    }

    public final void setMoveMode(final int moveMode) {
        this.moveMode = moveMode;
        this.activated = true;
    }

    public final int getLevel() {
        return this.strikeLevel;
    }

    public final void setLevel(final int count) {
        this.strikeLevel = count;
    }

    public final void setCooldown(final int timer) {
        this.timer = timer;
    }

    public final int getLockType() {
        return this.lockType;
    }

    public final void setUnlocked(final boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Moves by dx, dy and takes along the player standing on or hanging from this object
     * (player.contactObject).
     */
    public final void moveBy(final int dx, final int dy) {
        this.posX += dx;
        this.posY += dy;
        if (Sprite.game.player.contactObject == this) {
            Sprite.game.player.moveBy(dx, dy);
            Sprite.game.player.prevX += dx;
            Sprite.game.player.prevY += dy;
        }
    }
}

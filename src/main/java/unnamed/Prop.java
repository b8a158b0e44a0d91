package unnamed;

/** One actor property (HP, MP, attack, gold, level, potions...): a value bounded by max. */
public class Prop {

    public short type;
    public short value;
    public short max;

    public final void init(final short type, final short value, final short max) {
        this.type = type;
        this.value = value;
        this.max = max;
    }

    /**
     * Adds amount and returns the new value, kept between 0 and max (a max of 0 or less sets no
     * upper bound). HP damage that ends at 0 returns 0.
     */
    public final int addClamped(final int amount) {
        int value = this.value + amount;
        if (value < 0) {
            value = 0;
        }
        if (this.max > 0 && value > this.max) {
            value = this.max;
        }
        this.value = (short)value;
        return value;
    }

    /**
     * Like addClamped, but a change that would take the value below 0 is refused: nothing changes
     * and -1 is returned (not enough MP, gold...).
     */
    public final int applyChange(final int amount) {
        if (this.value + amount < 0) {
            return -1;
        }
        return this.addClamped(amount);
    }

    public final void add(final int amount) {
        this.addClamped(amount);
    }
}

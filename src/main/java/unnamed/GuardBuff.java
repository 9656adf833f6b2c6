package unnamed;

/**
 * Freeze (kind 1): the unit loses its turn and takes no damage.
 */
public final class GuardBuff extends Buff
{
    public GuardBuff(int kind, int value, int duration, int slot, int row, int col)
    {
        super(kind, value, duration, slot, row, col);
    }

    public int getValue()
    {
        // Whatever value was given, a freeze carries no amount.
        return 0;
    }
}

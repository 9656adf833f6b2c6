package unnamed;

/**
 * Burn (kind 0): the value is the damage of every round.
 */
public final class PowerBuff extends Buff
{
    public PowerBuff(int kind, int value, int duration, int slot, int row, int col)
    {
        super(kind, value, duration, slot, row, col);
    }

    /**
     * The damage this burn takes from its bearer at each round end.
     */
    public int getValue()
    {
        return value;
    }
}

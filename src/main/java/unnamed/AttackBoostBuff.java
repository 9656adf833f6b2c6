package unnamed;

/**
 * Attack boost (kind 3, skills 12 and 17); BuffManager raises the stats. The value is taken from
 * the hero's HP every round (tick counter 2); skill 17 has a value of 0 and does not tick.
 */
public final class AttackBoostBuff extends Buff
{
    public AttackBoostBuff(int kind, int value, int duration, int slot, int row, int col)
    {
        super(kind, value, duration, slot, row, col);
    }

    /**
     * Returns the stored value unchanged, so skill 17 with value 0 never ticks.
     */
    public int getValue()
    {
        return value;
    }
}

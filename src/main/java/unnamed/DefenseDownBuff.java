package unnamed;

/**
 * Armour break (kind 4): lowers the defences only. Its value is the skill's damage percent, so it
 * must not tick.
 */
public final class DefenseDownBuff extends Buff
{
    public DefenseDownBuff(int kind, int value, int duration, int slot, int row, int col)
    {
        super(kind, value, duration, slot, row, col);
    }

    public int getValue()
    {
        // Always 0, so the stored damage percent is never summed into a tick.
        return 0;
    }
}

package unnamed;

/**
 * Curse (kind 2): damage over time like the burn. No skill creates it with the current tables.
 */
public final class CurseBuff extends Buff
{
    public CurseBuff(int kind, int value, int duration, int slot, int row, int col)
    {
        super(kind, value, duration, slot, row, col);
    }

    public int getValue()
    {
        // Ticks by its full value whenever that value is not 0.
        return value;
    }
}

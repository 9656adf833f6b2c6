package unnamed;

/**
 * Two parallel byte arrays kept across save slots (record 5, primary[i] and secondary[i]
 * interleaved). primary[1] doubles the experience, primary[2] picks the base HP tier, primary[3]
 * doubles the gold and primary[7] is a battle-mode flag. 0 in every slot means no change.
 */
public final class Balance
{
    /**
     * Record 5 holds 16 bytes with no count, so both lengths must stay at 8.
     */
    public static byte[]    primary     = new byte[8];
    /**
     * gainExp turns a primary[1] of 0 into a rate of 1, so zero keeps normal experience.
     */
    public static byte[]    secondary   = new byte[8];
}

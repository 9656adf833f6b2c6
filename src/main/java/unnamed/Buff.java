package unnamed;

/**
 * A status on a battle unit. kind picks the class: 0 PowerBuff, 1 GuardBuff, 2 CurseBuff,
 * 3 AttackBoostBuff, 4 DefenseDownBuff. BuffManager applies the stat changes by kind and slot;
 * a subclass only decides the per-round tick.
 */
public abstract class Buff
{
    public int kind;
    // sub-kind: frame of the icon strip and the stat change of kind 3
    public int slot;
    // skill id and skill level, the row and column of PlayerUnit.unitStats
    public int row;
    public int col;
    // rounds given on creation; a merge sets remaining back to it
    public int baseTurns;
    // rounds left; tickBuffs removes the buff at 0
    public int remaining;
    // already summed into this round's tick
    public boolean acted = false;
    // stat changes now applied, in the order strength, speed, defense, attack, agility, wisdom
    public int[] statDeltas = new int[6];
    // caster power times the skill's value percent
    protected int value;

    /**
     * remaining and baseTurns both start at duration; a later merge resets remaining from
     * baseTurns.
     */
    public Buff(int kind, int value, int duration, int slot, int row, int col)
    {
        this.kind = kind;
        // value is protected so that only getValue exposes it; DefenseDownBuff hides it by
        // returning 0.
        this.value = value;
        baseTurns = duration;
        remaining = duration;
        this.slot = slot;
        this.row = row;
        this.col = col;
    }

    /**
     * Amount of the per-round tick. 0 means the buff does not tick.
     */
    public abstract int getValue();
}

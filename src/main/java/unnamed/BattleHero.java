package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle sprite of one party member. Its stats stay in GameScreen.heroes[slotIndex]; this
 * object holds the battle state only.
 */
public final class BattleHero extends Actor
{
    // halves the damage taken; the pose is 8
    public boolean defending = false;
    // pose to go back to after an action: 0, 8 while defending, 11 when weak
    public int idleAction = 0;
    // amounts of the last restore, shown as rising numbers and cleared by BattleScreen
    public int hpGain = 0;
    public int mpGain = 0;
    // sum of this round's buff ticks
    public int pendingValue = 0;
    // hero type, the last digit of the sprite name hero10<type>; items of kinds 1, 2 and 4 test it
    public int targetClass = 0;
    // added to y for the row of buff icons, which is drawn at y + height - 75
    public int height = 0;
    // hit popups: [0] value (0 dodge, below 0 immune), [1] drift row of animOffsets, [2] frame
    public boolean[] effectActive = new boolean[8];
    public int[][] effects = new int[8][3];

    public BattleHero(String name, int id)
    {
        super(name, id);
        // Only the last character is read, so the type must be one digit: "hero105" gives 5.
        targetClass = name.charAt(name.length() - 1) - '0';
    }

    /**
     * Draws the hero's buff icons. They leave a 15x15 clip, so the clip is reset for the actors
     * drawn after this one.
     */
    public void drawEffects(BuffManager manager, Graphics g)
    {
        BuffManager.drawHeroBuffIcons(this, g);
        Draw.resetClip(g);
    }

    /**
     * Adds hpGain to the hero's HP, capped at maxHp. A hero with HP above 0 is alive again.
     */
    public void applyHpGain()
    {
        PlayerUnit unit = GameScreen.heroes[slotIndex];
        unit.hp += hpGain;
        if (unit.hp > unit.maxHp)
        {
            unit.hp = unit.maxHp;
        }
        // Taking alive from HP lets a restore revive a fallen hero; a gain of 0 on a hero at 0 HP
        // keeps it dead.
        alive = unit.hp > 0;
    }

    public void applyMpGain()
    {
        PlayerUnit unit = GameScreen.heroes[slotIndex];
        unit.mp += mpGain;
        if (unit.mp > unit.maxMp)
        {
            // MP is capped at maxMp only; it has no effect on alive.
            unit.mp = unit.maxMp;
        }
    }

    /**
     * Takes damage from HP, down to 0, where the hero dies, and shows it as a popup. The caller
     * sets the hurt pose.
     */
    public void takeDamage(int damage, BattleScreen battle)
    {
        PlayerUnit unit = GameScreen.heroes[slotIndex];
        // Damage of 0 or less leaves HP untouched but still shows a popup, 0 as a dodge and below
        // 0 as immune.
        if (damage > 0)
        {
            unit.hp -= damage;
            if (unit.hp <= 0)
            {
                unit.hp = 0;
                alive = false;
            }
        }
        // heroes stand on the right, so their numbers drift right (row 1)
        addPopup(effectActive, effects, damage, 1);
        hitFlag = true;
    }

    /**
     * Picks the idle pose again, for example after defending: action, or 11 while HP is below a
     * quarter of maxHp.
     */
    public void refreshState(int action, BattleScreen battle)
    {
        PlayerUnit unit = GameScreen.heroes[slotIndex];
        // Example: maxHp 100 and hp 24 give 96 < 100, so pose 11; hp 25 keeps the given action.
        idleAction = unit.hp * 4 < unit.maxHp ? 11 : action;
    }

    /**
     * Adds the battle experience times the rate that the reward screen shows.
     */
    public void gainExp(int amount)
    {
        // Example: primary[1] of 3 gives rate 6, so 50 experience adds 300.
        int rate = Balance.primary[1] * 2;
        if (rate == 0)
        {
            rate = 1;
        }
        GameScreen.heroes[slotIndex].exp += amount * rate;
    }

    /**
     * Grants one level when the experience is enough and puts the notice in BattleScreen.message.
     */
    public boolean levelUp()
    {
        if (!GameScreen.heroes[slotIndex].levelUp())
        {
            return false;
        }
        BattleScreen.message = "\u961f\u5458" + (slotIndex + 1) + "\u5347\u5230" + GameScreen.heroes[slotIndex].level + "\u7ea7";
        return true;
    }

    public boolean isDead()
    {
        return !alive;
    }
}

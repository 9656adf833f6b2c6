package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster in battle, built from one row of GameScreen.bugbearStats and the sprite
 * /animationFile/monster<monsterId>.
 */
public final class Enemy extends Actor
{
    /**
     * [0] HP, [1] attack, [2] defence, [3] double damage %, [4] dodge %, [5] buff power,
     * [6] magic defence, [7] follow-up status skill, [8] its %, [9] HP bar height, [10] max HP.
     */
    public int[] stats = new int[11];
    // (skill id, percent chance) pairs, tried in order on the monster's turn
    public int[] skillList = null;
    // sprite id; it also picks the monster's moves in SkillAction.performMonsterAction
    public int monsterId;
    // place on the field to return to after an attack
    public int homeX = 0;
    public int homeY = 0;
    // sum of this round's buff ticks, taken from stats[0] when the tick has played
    public int pendingDamage = 0;
    // hit popups: [0] value (0 dodge), [1] drift row of animOffsets, [2] frame
    public boolean[] effectActive = new boolean[8];
    /**
     * One row per slot of effectActive, so up to 8 popups show at once.
     */
    public int[][] effects = new int[8][3];

    public Enemy(String name, int id, int monsterId)
    {
        // monsterId is kept here and is not passed to Actor.
        super(name, id);
        this.monsterId = monsterId;
    }

    /**
     * A dead monster stays on the last frame of its death action and keeps reporting the end,
     * so monsters whose death actions differ in length finish step 13 together.
     */
    public boolean advance()
    {
        // Returns true without advancing, so the frame does not move.
        if (!alive && isFinished())
        {
            return true;
        }
        return super.advance();
    }

    /**
     * Shows the damage as a popup. It does not change stats[0]; the callers do that.
     */
    public void takeDamage(int damage)
    {
        // monsters stand on the left, so their numbers drift left (row 0)
        addPopup(effectActive, effects, damage, 0);
        hitFlag = true;
    }

    public void drawEffects(BuffManager manager, Graphics g)
    {
        // the buff icons of a monster are drawn with its HP bar
    }
}

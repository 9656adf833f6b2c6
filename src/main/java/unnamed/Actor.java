package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the battle field, a BattleHero or an Enemy. x and y are its feet on the screen.
 */
public abstract class Actor extends Animation
{
    public boolean alive = true;
    // has had its turn this round
    public boolean acted = false;
    // off the field once a dead monster's death animation has ended
    public boolean removed = false;
    // the skill cursor plays on this unit
    public boolean targeted = false;
    // a status will be applied to this unit
    public boolean marked = false;
    // hit during the current action; BattleScreen clears it
    public boolean hitFlag = false;
    // HP added every 9 frames by step 30
    public int regen = 0;
    // offset of the skill cursor; offsetY also lifts a monster's HP bar
    public int offsetX = 0;
    public int offsetY = 0;
    // party slot of a hero, the index into GameScreen.heroes
    public int slotIndex = 0;
    // null or non-empty
    public Buff[] buffs = null;

    public Actor(String name, int id)
    {
        super(name, id);
    }

    /**
     * Starts a hit popup showing value in the first free slot; row is its drift row of
     * animOffsets.
     */
    static void addPopup(boolean[] active, int[][] popups, int value, int row)
    {
        // Slots are searched in order and the first free one is taken; when all are active the
        // popup is silently dropped.
        for (int i = 0; i < active.length; i++)
        {
            if (!active[i])
            {
                popups[i][0] = value;
                popups[i][1] = row;
                // Frame 0 restarts the drift for a slot being reused.
                popups[i][2] = 0;
                // The slot is marked active only after all three fields are set.
                active[i] = true;
                return;
            }
        }
    }

    /**
     * Draws what belongs to the unit after its sprite.
     */
    public abstract void drawEffects(BuffManager manager, Graphics g);
}

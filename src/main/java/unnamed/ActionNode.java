package unnamed;

/**
 * One node of the battle action queue. types holds the step types that run side by side in one
 * update pass and done marks the finished ones; params is only copied along. BattleScreen links
 * the nodes: next and prev form the appended chain, first and parent the prepended child.
 */
public final class ActionNode
{
    /**
     * Set by BattleScreen.markNodeDone when a whole node has finished, so update stops its loop
     * for this frame.
     */
    public static boolean flagged = false;
    public int[] types;
    public int[] params;
    public boolean[] done;
    public ActionNode next = null;
    public ActionNode prev = null;
    public ActionNode first = null;
    public ActionNode parent = null;
    // set by the walk in markNodeDone once the node has run
    public boolean visited = false;

    /**
     * types, params and done are parallel arrays of equal length; a new node holds one step type
     * with param 0, not yet done.
     */
    public ActionNode(int type)
    {
        types = new int[1];
        types[0] = type;
        params = new int[1];
        params[0] = 0;
        done = new boolean[1];
        done[0] = false;
    }
}

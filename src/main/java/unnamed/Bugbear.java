package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster wandering on the map. Touching it starts the battle battleId; the absorb pulls it
 * to the leader; while the party is fighting it can be captured and carried around the leader.
 * Actions 0..3 stand and 4..7 walk, facing up, down, left and right.
 */
public final class Bugbear extends Animation
{
    public int      battleId    = 0;        // 交给 BattleScreen.enemyGroup
    public boolean  pulled      = false;    // 被封天印吸向主角
    public boolean  captured    = false;    // 被主角带着走
    /**
     * Home point in world pixels and the distance it may wander from it.
     */
    public int      homeX       = 0;
    public int      homeY       = 0;
    public int      range       = 0;
    private int     direction   = 0;        // 0 上, 1 下, 2 左, 3 右
    private int     walkTimer   = 0;        // 剩余的步数, 0 时停下或换方向
    private int     capturePhase = 0;       // 被捕获时主角行走动画的帧

    public Bugbear(String sourceName, int id)
    {
        super(sourceName, id);
    }

    /**
     * One frame of movement, shifted by (dx, dy). A pulled bugbear homes in on the leader; any
     * other one walks a few steps in a random direction, rests, and turns back when a step would
     * leave its range or hit a blocked tile.
     */
    public final void step(int dx, int dy)
    {
        // The shift (dx, dy) is applied first, even while pulled or resting.
        posX += dx;
        posY += dy;
        if (pulled)
        {
            int tx = GameScreen.heroes[0].posX - posX;
            int ty = GameScreen.heroes[0].posY - posY;
            // Clamping to -8..8 moves at most 8 pixels per axis each frame and lands exactly on
            // the leader once closer than that.
            posX += tx > 8 ? 8 : tx < -8 ? -8 : tx;
            posY += ty > 8 ? 8 : ty < -8 ? -8 : ty;
            return;
        }
        if (walkTimer <= 0)
        {
            // Half of the turns are a rest of the same length, facing the drawn way.
            direction = Draw.nextRandom(8);
            // A walk or rest lasts 10 to 29 frames.
            walkTimer = Draw.nextRandom(20) + 10;
            // Directions 0..3 walk with action direction + 4; 4..7 rest with the standing action
            // direction - 4.
            setState(direction < 4 ? direction + 4 : direction - 4);
        }
        --walkTimer;
        if (direction > 3)
        {
            return;
        }
        int nx = posX + (direction == 2 ? -2 : direction == 3 ? 2 : 0);
        int ny = posY + (direction == 0 ? -2 : direction == 1 ? 2 : 0);
        // The range is a square: each axis is checked on its own against the home point.
        if (Math.abs(nx - homeX) > range || Math.abs(ny - homeY) > range || Camera.checkTile(nx, ny) != 0)
        {
            // XOR 1 reverses the way, since the pairs are up/down 0/1 and left/right 2/3.
            direction ^= 1;
            setState(direction + 4);
            return;
        }
        posX = nx;
        posY = ny;
    }

    /**
     * Keeps the frame of the leader's 31-frame walk at which the bugbear was caught, so each
     * captured bugbear circles at its own place.
     */
    public final void captureAt(int walkFrame)
    {
        capturePhase = walkFrame;
    }

    /**
     * Draws the captured bugbear on a 30-pixel circle around the leader, one turn per 31 frames
     * of the walk animation.
     */
    public final void drawAbsorbed(Graphics g)
    {
        // Example: frame + phase of 31 is one full turn; the vertical radius is 15, so the path is
        // an ellipse 30 wide by 15 high.
        double angle = (GameScreen.heroWalkAnim.frame + capturePhase) * 2 * Math.PI / 31;
        drawAt(g, GameScreen.heroes[0].x + (int) (Math.cos(angle) * 30),
                GameScreen.heroes[0].y + (int) (Math.sin(angle) * 15));
    }
}

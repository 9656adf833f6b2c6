package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite that plays one action (state) at a time, one frame per advance(). The resource name
 * is a DataInputStream file, read on first use:
 *   UTF imagePath; short boxX, boxY, boxW, boxH; byte actionCount;
 *   per action: byte frameCount; per frame: short sx, sy, w, h, dx, dy.
 * A frame is the region (sx, sy, w, h) of the image, drawn with its top-left corner at (dx, dy)
 * from the anchor point. The box is the collision rectangle relative to the anchor.
 */
public class Animation
{
    public String   name;                   // resource path
    public int      posX        = 0;        // world position in pixels
    public int      posY        = 0;
    public int      x           = 0;        // screen anchor
    public int      y           = 0;
    public boolean  onScreen    = false;    // set by checkOnScreen
    public boolean  active      = true;     // takes part in update and collision
    public boolean  visible     = true;     // drawn at all
    public int      type        = 0;
    public int      flags       = 0;        // map bits set by the scene loader
    public int      depth       = 0;        // draw order tie-break
    public int      state       = 0;        // current action
    public int      frame       = 0;        // current frame in the action

    private boolean loaded      = false;
    private Image   image       = null;
    // actions[a] holds six shorts per frame: sx, sy, w, h, dx, dy.
    private short[][]   actions     = null;
    private int     boxX, boxY, boxW, boxH;

    /**
     * id is the action to start with.
     */
    public Animation(String name, int id)
    {
        this.name = name;
        state = id;
    }

    // Reads the resource once; false when it is missing or broken.
    private boolean load()
    {
        // Loading happens once until release: a failed read leaves loaded true and actions null,
        // so a broken file is reported only once.
        if (loaded)
        {
            return actions != null;
        }
        loaded = true;
        DataInputStream in = null;
        try
        {
            InputStream stream = getClass().getResourceAsStream(name);
            if (stream == null)
            {
                System.out.println(new StringBuffer("no animation ").append(name).toString());
                return false;
            }
            in = new DataInputStream(stream);
            image = Draw.loadImage(in.readUTF());
            boxX = in.readShort();
            boxY = in.readShort();
            boxW = in.readShort();
            boxH = in.readShort();
            // Counts are unsigned bytes, so a file holds at most 255 actions of at most 255 frames
            // each, at six shorts per frame.
            short[][] read = new short[in.readUnsignedByte()][];
            for (int a = 0; a < read.length; a++)
            {
                read[a] = new short[in.readUnsignedByte() * 6];
                for (int i = 0; i < read[a].length; i++)
                {
                    read[a][i] = in.readShort();
                }
            }
            // actions is assigned only after every short is read, so a truncated file leaves it
            // null, never half filled.
            actions = read;
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer("bad animation ").append(name).toString());
            image = null;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return actions != null;
    }

    // The frame data of the current action; null for an action the file does not have.
    private short[] currentAction()
    {
        // An action index outside the file, or an empty action, draws nothing instead of throwing.
        if (!load() || state < 0 || state >= actions.length || actions[state].length == 0)
        {
            return null;
        }
        return actions[state];
    }

    // Frames in the current action; 1 for an action the file does not have.
    private int frameCount()
    {
        short[] f = currentAction();
        return (f == null) ? 1 : f.length / 6;
    }

    /**
     * Starts action a at frame 0, even when it is the current one.
     */
    public void setState(int a)
    {
        state = a;
        frame = 0;
    }

    public void setFrame(int f)
    {
        int count = frameCount();
        // Clamped to the action: with 4 frames, -2 gives 0 and 9 gives 3.
        frame = (f < 0) ? 0 : ((f >= count) ? count - 1 : f);
    }

    /**
     * Steps exactly one frame; at the end of the action it wraps to frame 0 and returns true.
     */
    public boolean advance()
    {
        // For a missing action frameCount is 1, so every call wraps and returns true.
        if (++frame >= frameCount())
        {
            frame = 0;
            return true;
        }
        return false;
    }

    /**
     * True on the last frame of the action; does not step.
     */
    public boolean isFinished()
    {
        // For a one-frame or missing action this is always true.
        return frame >= frameCount() - 1;
    }

    public void draw(Graphics g)
    {
        drawAt(g, x, y);
    }

    /**
     * Draws the current frame anchored at (px, py); does not step.
     */
    public void drawAt(Graphics g, int px, int py)
    {
        short[] f = currentAction();
        if (f == null)
        {
            return;
        }
        // frame is a public field, so the modulo keeps the index inside this action's frames even
        // when it was set past the end.
        int i = (frame % (f.length / 6)) * 6;
        Draw.drawTransformedRegion(g, image, f[i], f[i + 1], f[i + 2], f[i + 3], px + f[i + 4], py + f[i + 5], Sprite.TRANS_NONE);
    }

    /**
     * Turns the world position into the screen anchor (24-pixel tiles plus the camera offset)
     * and marks the sprite on screen within a 32-pixel margin. An inactive sprite is off screen.
     */
    public boolean checkOnScreen()
    {
        if (active)
        {
            // Example: posX 100, offsetX -5 and tileX 2 give x = 100 - 5 - 48 = 47.
            x = posX + Camera.offsetX - Camera.tileX * 24;
            y = posY + Camera.offsetY - Camera.tileY * 24;
            if (x > -32 && x < Screen.width + 32 && y > -32 && y < Screen.height + 32)
            {
                onScreen = true;
                return true;
            }
        }
        onScreen = false;
        return false;
    }

    /**
     * Whether the screen point (px, py) is inside the collision box at the anchor.
     */
    public boolean contains(int px, int py)
    {
        if (!load())
        {
            return false;
        }
        // The box is half-open: the right and bottom edges are outside.
        return px >= x + boxX && px < x + boxX + boxW && py >= y + boxY && py < y + boxY + boxH;
    }

    /**
     * Drops the image and frame data; a later use reads them again.
     */
    public void release()
    {
        image = null;
        actions = null;
        // loaded is cleared as well, so the next use rereads the file instead of taking the null
        // actions as a failure.
        loaded = false;
    }
}

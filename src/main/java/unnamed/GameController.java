/*
 * Runs the game on its own thread: run() sets the screen size, loads the save records and audio,
 * starts the splash scene, then loops one frame about every 60 ms. Each frame applies a scene
 * switch asked for through changeState, then advances the scene's loading until it reports done,
 * painting black meanwhile. Once loaded, it delivers the queued keys and updates and paints the
 * scene. Key events from the platform's event thread go into a fixed queue guarded by a lock on
 * keyCodes. The loop copies and empties that queue each frame, so scenes only see keys on the loop
 * thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The host of the scenes: a full-screen canvas that runs the frame loop, hands the keys to the
 * current scene and switches scenes on request.
 */
public final class GameController extends GameCanvas implements Runnable
{
    // Milliseconds a frame.
    private static final int FRAME_TIME = 60;

    private final MIDlet midlet;

    /**
     * loaded stays false while the current scene still has loading steps to run; release is called
     * only on a scene that finished loading.
     */
    Screen current = null;
    boolean loaded = false;
    boolean running = true;

    // Scene id asked for by changeState, -1 for none.
    int pending = -1;
    // Frames run so far.
    int frameCount = 0;

    // Keys waiting for the loop thread: code, and whether it is a press.
    private final int[] keyCodes = new int[32];
    private final boolean[] keyDown = new boolean[32];
    /**
     * Up to 32 events wait between frames; later ones are dropped from the queue, though KeyMapper
     * still records their held state.
     */
    private int keyCount = 0;
    // The loop thread's copy of the queue, taken each frame.
    private final int[] codes = new int[keyCodes.length];
    private final boolean[] downs = new boolean[keyCodes.length];

    public GameController(MIDlet midlet)
    {
        // false leaves key events on, so keyPressed and keyReleased below are still called.
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    // Asks for a switch to scene id; it happens at the start of the next frame.
    public void changeState(int id)
    {
        pending = id;
    }

    public void exit()
    {
        running = false;
        Screen.music.stop();
        midlet.notifyDestroyed();
    }

    // Opens the game channel's page.
    public void goOnline()
    {
        try
        {
            midlet.platformRequest("http://wap.games.example");
        }
        catch (Exception e)
        {
        }
    }

    public void run()
    {
        Screen.width = getWidth();
        Screen.height = getHeight();
        Screen.centerX = Screen.width >> 1;
        Screen.centerY = Screen.height >> 1;
        Screen.saveInfo = new String[3][3];
        SaveManager.loadRecords();
        Screen.music = new Audio();

        current = new SplashScene(this);

        Graphics g = getGraphics();

        while (running)
        {
            long start = System.currentTimeMillis();

            // The old scene is released and the collector run before the new scene is built, so
            // the old scene's data can be freed before the new one loads.
            if (pending >= 0)
            {
                int id = pending;
                pending = -1;
                if (loaded)
                {
                    current.release();
                }
                System.gc();
                current = createScene(id);
                loaded = false;
            }

            if (!loaded)
            {
                loaded = current.advanceLoad();
                // Keys pressed during loading are thrown away, so they cannot act on the scene the
                // moment it appears.
                synchronized (keyCodes)
                {
                    keyCount = 0;
                }
            }
            else
            {
                dispatchKeys();
                current.update();
            }

            if (loaded)
            {
                current.paint(g);
            }
            else
            {
                g.setClip(0, 0, Screen.width, Screen.height);
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
            }
            flushGraphics();
            frameCount++;

            // Sleeps the rest of the frame, for example 15 ms after 45 ms of work; a frame of 60
            // ms or more still sleeps 1 ms.
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(rest > 1 ? rest : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private Screen createScene(int id)
    {
        switch (id)
        {
            // Ids 3 and 4 pick their scenes; every other id builds ClearedScreen.
            case 3: return new GameScreen2(this);
            case 4: return new GameScreen(this);
            default: return new ClearedScreen(this);
        }
    }

    private void dispatchKeys()
    {
        int count;

        synchronized (keyCodes)
        {
            count = keyCount;
            // Copying inside the lock and dispatching outside it keeps the event thread from
            // waiting on the scene's key handlers.
            System.arraycopy(keyCodes, 0, codes, 0, count);
            System.arraycopy(keyDown, 0, downs, 0, count);
            keyCount = 0;
        }

        for (int i = 0; i < count; i++)
        {
            if (downs[i])
            {
                current.keyPressed(codes[i]);
            }
            else
            {
                current.keyReleased(codes[i]);
            }
        }
    }

    private void queueKey(int keyCode, boolean down)
    {
        // The held-direction mask is updated at once on the event thread, before the queued key
        // reaches the scene.
        KeyMapper.hold(keyCode, down);

        synchronized (keyCodes)
        {
            if (keyCount < keyCodes.length)
            {
                keyCodes[keyCount] = keyCode;
                keyDown[keyCount] = down;
                keyCount++;
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        queueKey(keyCode, true);
    }

    protected void keyReleased(int keyCode)
    {
        queueKey(keyCode, false);
    }
}

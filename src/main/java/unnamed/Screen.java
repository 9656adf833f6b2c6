package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the scenes that the host runs one at a time, and holder of the globals they share.
 */
public abstract class Screen
{
    // Screen size and centre, set by the host before any scene is built.
    public static int width = 0;
    public static int height = 0;
    public static int centerX = 0;
    public static int centerY = 0;

    // Summaries of the three save slots: [slot][0] title, [1] date, [2] time.
    public static String[][] saveInfo = null;

    // The one background-music player.
    public static Audio music = null;

    // The device can play no sound.
    public static boolean noSound = false;
    // The player's sound setting.
    public static boolean soundOn = false;

    /**
     * As statics these flags outlive any one scene, so the next scene sees what the last one set.
     */
    public static boolean paused = false;
    public static boolean menuOpen = false;
    public static boolean stageCleared = false;

    // The map to load and its entry point; loadRequest 0 loads the map, n loads save record n.
    public static int sceneId = 0;
    public static int sceneEntry = 0;
    public static int loadRequest = 0;

    // The host that switches scenes.
    public GameController controller = null;
    // Staged-load counter of this scene.
    public int loadStep = 0;

    // One load step a call; true when loading has finished.
    public abstract boolean advanceLoad();

    /**
     * Draws with the host's Graphics; scenes read the static screen size above rather than the
     * clip.
     */
    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    // Frees the scene's resources when the host leaves it.
    public abstract void release();
}

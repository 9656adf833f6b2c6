package controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

/**
 * The MIDlet: it shows the host canvas and starts its frame loop. The scenes reach the host
 * through instance.
 */
public final class GameMIDlet extends MIDlet
{
    public static GameController instance = null;

    protected void startApp()
    {
        // startApp runs again on every resume, so the null check keeps a single controller and a
        // single frame-loop thread across pauses.
        if (instance == null)
        {
            instance = new GameController(this);
            Display.getDisplay(this).setCurrent(instance);
            new Thread(instance).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}

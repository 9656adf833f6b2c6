package unnamed;

import controller.GameMIDlet;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator without a window, the way its start command does in a window,
 * and plays it through the host's own key handlers.
 */
final class Host
{
    /**
     * Conditions may throw; waitUntil treats a throw as not holding yet.
     */
    interface Condition
    {
        boolean holds();
    }

    /**
     * One game for the whole JVM; tests that need a fresh one run in a JVM of their own.
     */
    static GameController game;

    // Starts the MIDlet once a test JVM.
    static synchronized GameController start()
    {
        // If loading outruns the 20 s wait, game is set to whatever instance exists then, and may
        // stay null.
        if (game == null)
        {
            // A 240 x 320 device; the MIDlet is loaded by the system class loader, so tests share
            // its statics.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                    "controller.GameMIDlet"});
            waitUntil(() -> GameMIDlet.instance != null && GameMIDlet.instance.loaded, 20000);
            game = GameMIDlet.instance;
        }
        return game;
    }

    // Waits until the condition holds, up to ms milliseconds; false if it never did.
    static boolean waitUntil(Condition condition, long ms)
    {
        // With ms at 0 or less the condition is never checked and the result is false.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            try
            {
                if (condition.holds())
                {
                    return true;
                }
                // A throwing condition skips this sleep and is retried at once.
                Thread.sleep(20);
            }
            catch (RuntimeException e)
            {
                // The game thread may be between states.
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    static Screen scene()
    {
        return game.current;
    }

    // Waits for the scene of the given class to be loaded.
    static boolean inScene(Class type)
    {
        // Both the class and the loaded flag, since current may change before the scene is loaded.
        return waitUntil(() -> type.isInstance(game.current) && game.loaded, 20000);
    }

    // Lets n frames pass.
    static void frames(int n)
    {
        int end = game.frameCount + n;
        // The timeout grows with n: 2 frames wait up to 20400 ms. The result is ignored.
        waitUntil(() -> game.frameCount >= end, 20000 + n * 200L);
    }

    // Presses and releases a key, then lets the game take it.
    static void press(int keyCode)
    {
        // Pressed and released at once; the two frames let the game loop take the key.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frames(2);
    }

    // Starts the game and passes the splash with sound on: the main menu is loaded.
    static GameScreen2 mainMenu()
    {
        start();
        // The splash is shown only on the first start; later calls find the menu already up.
        if (game.current instanceof SplashScene)
        {
            SplashScene splash = (SplashScene) game.current;
            // Waits until the splash asks; the left soft key then picks sound on.
            waitUntil(() -> splash.state == -50, 5000);
            press(-6);
        }
        inScene(GameScreen2.class);
        return (GameScreen2) game.current;
    }

    // Reads a field of the game's own classes, private ones too.
    static int intField(Object owner, String name)
    {
        // The field has to hold an int; any other type throws ClassCastException.
        return ((Integer) field(owner, name)).intValue();
    }

    static Object field(Object owner, String name)
    {
        try
        {
            // getDeclaredField looks only at the runtime class, not its superclasses; a missing
            // field fails the test.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    // Holds a key down for n frames.
    static void hold(int keyCode, int n)
    {
        // Stays down for n frames; the extra frame after the release lets the game take the
        // release.
        game.keyPressed(keyCode);
        frames(n);
        game.keyReleased(keyCode);
        frames(1);
    }
}

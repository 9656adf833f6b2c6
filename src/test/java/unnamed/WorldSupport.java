package unnamed;

import static org.junit.Assert.assertTrue;

// Helpers of the world and event tests: reaching a scene, placing the party, walking and talking.
final class WorldSupport
{
    // A new game, unless one is on.
    static void game()
    {
        Host.start();
        // A running game is kept, so mission values set before enter() survive.
        if (!(Host.scene() instanceof GameScreen))
        {
            GameScreen2 menu = Host.mainMenu();
            assertTrue(Host.waitUntil(() -> !menu.rising, 5000));
            Host.press(-5);
            assertTrue(Host.inScene(GameScreen.class));
        }
    }

    // Sets mission value i in the game on.
    static void mission(int i, int value)
    {
        game();
        // The cast keeps the low 8 bits, so 200 is stored as -56.
        GameScreen.missionData[i] = (byte) value;
    }

    // Scene id at the entry, loaded as an exit loads it.
    static GameScreen enter(int id, int entry)
    {
        game();
        Screen old = Host.scene();
        Screen.sceneId = id;
        Screen.sceneEntry = entry;
        Screen.loadRequest = 0;
        Host.game.changeState(4);
        // The first wait is for the new scene to be loaded, the second for its own loading to end
        // and for state 0.
        assertTrue(Host.waitUntil(() -> Host.scene() != old && Host.game.loaded, 20000));
        assertTrue(Host.waitUntil(() -> !GameScreen.loading && GameScreen.state == 0, 5000));
        return (GameScreen) Host.scene();
    }

    // Puts the party's feet on world point (x, y), with the view on it.
    static void place(int x, int y)
    {
        for (int i = 0; i < GameScreen.heroes.length; i++)
        {
            GameScreen.heroes[i].setPosition(x, y);
        }
        // The camera is reset onto the new position, and two frames let the move take effect
        // before any key.
        Camera.init();
        Host.frames(2);
    }

    // Holds a key until the condition holds, at most ms; true if it did.
    static boolean holdUntil(int keyCode, Host.Condition condition, long ms)
    {
        Host.game.keyPressed(keyCode);
        boolean held = Host.waitUntil(condition, ms);
        // The key is released even when the wait timed out, so it is not held into the next step.
        Host.game.keyReleased(keyCode);
        Host.frames(2);
        return held;
    }

    // Walks into whatever is in the way until an event starts.
    static void bump(int keyCode)
    {
        assertTrue("an event starts", holdUntil(keyCode, () -> GameScreen.state == 1, 5000));
    }

    // Confirms the event's texts until it hands the map back.
    static void confirmAll()
    {
        // At most 40 confirms are sent, so an event that never ends fails instead of looping.
        for (int i = 0; i < 40 && GameScreen.state == 1; i++)
        {
            Host.press(-5);
        }
        // The last confirm may end the event a frame later.
        assertTrue(Host.waitUntil(() -> GameScreen.state != 1, 2000));
    }
}

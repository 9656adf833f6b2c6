package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// Helpers of the menu, upgrade and record tests.
final class MenuSupport
{
    // Starts a new game from the main menu (leaving the map first) and waits on the map.
    static GameScreen newGame()
    {
        // State 3 leaves a running game for the main menu, as the record test also does. It is
        // skipped when the main menu is already the scene, since a new game can only start from
        // there.
        if (Host.game != null && !(Host.scene() instanceof GameScreen2))
        {
            Host.game.changeState(3);
        }
        GameScreen2 menu = Host.mainMenu();
        // Fire is pressed only once the menu has stopped rising and its cursor is on item 0, the
        // item that starts a new game.
        assertTrue(Host.waitUntil(() -> !menu.rising && Host.intField(menu, "menuIndex") == 0, 5000));
        Host.press(-5);
        assertTrue(Host.inScene(GameScreen.class));
        GameScreen world = (GameScreen) Host.scene();
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0 && !GameScreen.loading, 5000));
        return world;
    }

    // Goes to scene id at its entry 0, as an exit does, and waits on the map.
    static GameScreen toScene(int id)
    {
        Screen before = Host.scene();
        // The id and entry are set before changeState(4), which loads the scene they name.
        Screen.sceneId = id;
        Screen.sceneEntry = 0;
        Host.game.changeState(4);
        return nextWorld(before);
    }

    // Waits for a new world scene after `before` to be loaded.
    static GameScreen nextWorld(Screen before)
    {
        // The wait compares against `before` so that the old map, which is also a GameScreen in
        // state 0, cannot end the wait at once.
        assertTrue(Host.waitUntil(() -> Host.scene() != before && Host.scene() instanceof GameScreen
                && Host.game.loaded && GameScreen.state == 0, 20000));
        return (GameScreen) Host.scene();
    }

    // Puts the whole roster in the party.
    static void wholeParty()
    {
        // The party then refers to the roster's array itself, not to a copy.
        GameScreen.heroes = GameScreen2.heroes;
    }

    // Opens the in-game menu with the left soft key and enters tab `tab`.
    static MenuPanel openTab(GameScreen world, int tab)
    {
        Host.press(-6);
        // `tab` counts presses of -4 from the tab the menu opens on. For example, 5 reaches the
        // system tab.
        for (int i = 0; i < tab; i++)
        {
            Host.press(-4);
        }
        Host.press(-5);
        return world.menu;
    }

    // Paints the panel into an image of the screen's size; a paint that throws fails the test.
    static Image paint(MenuPanel panel)
    {
        Image image = Image.createImage(Screen.width, Screen.height);
        panel.paint(image.getGraphics());
        return image;
    }

    /**
     * This is the same paint for the upgrade menu, which is not a MenuPanel.
     */
    static Image paint(UpgradeMenu panel)
    {
        Image image = Image.createImage(Screen.width, Screen.height);
        panel.paint(image.getGraphics());
        return image;
    }

    // The colour of one pixel, without alpha.
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so 0xFF102030 gives 0x102030.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * This reads a String field by name; the cast fails if the field holds another type.
     */
    static String text(Object owner, String field)
    {
        return (String) Host.field(owner, field);
    }

    // The description the panel shows: its wrapped lines joined again.
    static String shown(MenuPanel panel)
    {
        StringBuilder text = new StringBuilder();
        // The lines are joined with nothing between them, so the expected text must be compared
        // without its line breaks.
        Vector lines = (Vector) Host.field(panel, "wrappedMessageLines");
        for (int i = 0; i < lines.size(); i++)
        {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }
}

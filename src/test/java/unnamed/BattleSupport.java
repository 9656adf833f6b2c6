package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Brings a new game to a battle the way the player does: the scene's wandering monster is put on
 * the leader, and touching it starts the fight. The game's loop catches and prints exceptions, so
 * the standard error stream is watched for the game's stack traces.
 */
final class BattleSupport
{
    static GameScreen world;
    static volatile boolean traced;

    static
    {
        // The real stream is kept, so everything still prints while each line is checked as well.
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream()
        {
            private final StringBuilder line = new StringBuilder();

            public void write(int b)
            {
                err.write(b);
                // A line is judged when it ends. Bytes are cast to char, which keeps the ASCII
                // prefix readable.
                if (b == '\n')
                {
                    // Only lines that begin with a stack frame of the game's own package count as
                    // a fault.
                    if (line.indexOf("\tat unnamed.") == 0)
                    {
                        // Nothing here clears the flag, so once set it stays true for the rest of
                        // the JVM.
                        traced = true;
                    }
                    line.setLength(0);
                }
                else
                {
                    line.append((char) b);
                }
            }
        }, true));
    }

    // A new game on the map, once a JVM.
    static GameScreen newGame()
    {
        // Built once and then reused, so state such as the bag, money and hero stats carries over
        // between tests.
        if (world == null)
        {
            Host.mainMenu();
            Host.press(-5);
            assertTrue(Host.inScene(GameScreen.class));
            world = (GameScreen) Host.scene();
            // The result is not checked; a later wait on the same condition catches a stall.
            Host.waitUntil(() -> !GameScreen.loading && GameScreen.state == 0, 10000);
        }
        return world;
    }

    // Leaves a running battle through the game's own return to the map.
    static void toMap()
    {
        newGame();
        // State 4 is the battle. The boosts are cleared first, so a hero does not keep them on the
        // map.
        if (GameScreen.state == 4)
        {
            battle().clearHeroBuffs();
            // The phase is reset before the flag is raised, so the load starts from its first
            // phase.
            GameScreen.loadingPhase = 0;
            GameScreen.loading = true;
        }
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0 && !GameScreen.loading, 10000));
    }

    // Walks the wandering monster onto the leader and waits for the action wheel of the battle.
    static BattleScreen touchMonster()
    {
        toMap();
        Bugbear monster = GameScreen.bugbears[0];
        monster.active = true;
        monster.posX = GameScreen.heroes[0].posX;
        monster.posY = GameScreen.heroes[0].posY;
        // The home moves to the leader's spot along with the position.
        monster.homeX = monster.posX;
        monster.homeY = monster.posY;
        assertTrue("the touch starts a battle", Host.waitUntil(() -> GameScreen.state == 4 && !GameScreen.loading, 10000));
        // The touch uses up the wandering monster.
        assertFalse(monster.active);
        BattleScreen battle = battle();
        assertTrue("the wheel comes up", Host.waitUntil(() -> at(1), 10000));
        return battle;
    }

    // The whole party of three, unhurt, joins the leader: slot 1 is Youyu and slot 2 Baize.
    static void fullParty()
    {
        newGame();
        // The two arrays become the same object, so changes to the party also change
        // GameScreen2.heroes.
        GameScreen.heroes = GameScreen2.heroes;
        for (int i = 0; i < 3; i++)
        {
            GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
        }
    }

    // Back on the map with the leader alone, as a new game has it.
    static void soloParty()
    {
        toMap();
        // A fresh one-element array, so GameScreen2.heroes keeps all three.
        GameScreen.heroes = new PlayerUnit[] {GameScreen2.heroes[0]};
    }

    // The screen as the last frame left it, one RGB value a pixel, row by row.
    static int[] screen()
    {
        int frame = Host.game.frameCount;
        // Waits for a new frame, so the pixels are not older than the last state change. The
        // timeout is not checked.
        Host.waitUntil(() -> Host.game.frameCount != frame, 2000);
        int[] rgb = new int[240 * 320];
        try
        {
            // The back buffer is private to GameCanvas and is read by reflection.
            java.lang.reflect.Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
            buffer.setAccessible(true);
            ((Image) buffer.get(Host.game)).getRGB(rgb, 0, 240, 0, 0, 240, 320);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
        for (int i = 0; i < rgb.length; i++)
        {
            // Drops the alpha byte, so pixels compare against plain 0xRRGGBB values.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    // True when some pixel of the rectangle has the colour.
    static boolean shows(int[] screen, int x, int y, int w, int h, int colour)
    {
        for (int j = y; j < y + h; j++)
        {
            for (int i = x; i < x + w; i++)
            {
                // No bounds check: the rectangle must lie within 240 by 320. For example, y 310
                // with h 10 reads the last rows.
                if (screen[j * 240 + i] == colour)
                {
                    return true;
                }
            }
        }
        return false;
    }

    // A battle with at least two monsters, for the target choice.
    static BattleScreen touchMonsters()
    {
        BattleScreen battle = touchMonster();
        // Each retry leaves through toMap and touches again, so this runs until the random count
        // gives two or more monsters.
        while (BattleScreen.monsters.length < 2)
        {
            battle = touchMonster();
        }
        return battle;
    }

    static BattleScreen battle()
    {
        return world.battle;
    }

    // True while a step of the given type is waiting in the current node of the queue.
    static boolean at(int type)
    {
        // Only the current node is read, and any of its slots may match.
        ActionNode node = battle().actionQueue;
        for (int i = 0; i < node.types.length; i++)
        {
            if (node.types[i] == type && !node.done[i])
            {
                return true;
            }
        }
        return false;
    }

    static boolean waitAt(int type)
    {
        return Host.waitUntil(() -> at(type), 20000);
    }

    // Turns the wheel forward to the action and chooses it.
    static void choose(int action)
    {
        BattleScreen battle = battle();
        assertTrue(waitAt(1));
        // The wheel wraps, so turning forward always reaches the action. Each press waits for the
        // wheel to return.
        while (battle.actionIndex != action)
        {
            Host.press(-2);
            assertTrue(waitAt(1));
        }
        Host.press(-5);
    }

    // How many of the item the bag holds.
    static int count(int item)
    {
        for (int i = 0; i < MenuPanel.itemCount; i++)
        {
            if (MenuPanel.itemData[i][0] == item)
            {
                // Returns the amount in the first slot that holds the item, and 0 when no slot
                // does.
                return MenuPanel.itemData[i][1];
            }
        }
        return 0;
    }

    // Keeps only one monster in the fight, so one blow or one skill can end it.
    static void oneMonster(int hp)
    {
        for (int i = 0; i < BattleScreen.monsters.length; i++)
        {
            Enemy monster = BattleScreen.monsters[i];
            if (i > 0)
            {
                monster.alive = false;
                // Fallen and removed, so these monsters are neither targeted nor counted.
                monster.removed = true;
            }
            monster.stats[0] = hp;
            // Both values are set, because a fresh monster has them equal.
            monster.stats[10] = hp;
        }
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Props and chests (GameScreen.findTrigger, Trap) and the items, money and mission values their
// events give and take (the GIVE, TAKE and SET commands of Player.openCommand).
public class WorldPropsTest
{
    // The village chest opens on the first touch: its event (GIVE) puts herbs, gear and money in
    // the bag, and the chest stays open, also when the scene is entered again, and is only in the
    // way. Walking into the villager runs her event: she turns to the hero, who stops; she takes
    // one herb for a salve (TAKE), and her mission value (SET) makes her thank the hero next time.
    @Test
    public void chestAndVillagerRunTheirEvents()
    {
        // With mission values 1 and 4 at 0, the chest is closed and the villager gives her first
        // event.
        WorldSupport.mission(1, 0);
        WorldSupport.mission(4, 0);
        WorldSupport.enter(14, 0);
        int[] given = {80, 83, 1, 11, 61};         // herbs, mind powders, sword, fan, pendant
        int[] gain = {3, 2, 1, 1, 1};
        // Counts are taken first, so the test holds whatever the bag already had.
        int[] had = new int[given.length];
        for (int i = 0; i < given.length; i++)
        {
            had[i] = BattleSupport.count(given[i]);
        }
        int salves = BattleSupport.count(81);
        int gold = MenuPanel.money;
        Trap chest = GameScreen.items[0];
        WorldSupport.place(84, 440);
        WorldSupport.bump(-1);
        assertEquals(4, Player.eventId);
        // The event sets mission value 1 as soon as it starts, before any text is confirmed.
        assertEquals(10, GameScreen.missionData[1]);
        WorldSupport.confirmAll();
        assertTrue(Host.waitUntil(() -> chest.state == 2, 3000));
        for (int i = 0; i < given.length; i++)
        {
            assertEquals(had[i] + gain[i], BattleSupport.count(given[i]));
        }
        assertEquals(gold + 200, MenuPanel.money);

        // eventId is reset so that -1 after walking proves the open chest started no event.
        Player.eventId = -1;
        Host.hold(-1, 10);
        assertEquals(0, GameScreen.state);
        assertEquals(-1, Player.eventId);
        assertEquals(2, chest.state);

        Trap trader = GameScreen.props[2];
        WorldSupport.place(108, 170);
        WorldSupport.bump(-1);
        assertEquals(8, Player.eventId);
        // State 5 is the villager turned to the hero.
        assertEquals(5, trader.state);
        int y = GameScreen.heroes[0].posY;
        WorldSupport.confirmAll();
        assertEquals(0, GameScreen.state);
        assertEquals(y, GameScreen.heroes[0].posY);
        // Three herbs were given and one was taken for the salve: had + 3 - 1.
        assertEquals(had[0] + 2, BattleSupport.count(80));
        assertEquals(salves + 1, BattleSupport.count(81));
        assertEquals(1, GameScreen.missionData[4]);

        WorldSupport.place(108, 170);
        WorldSupport.bump(-1);
        // Mission value 4, now 1, gives the thanks event 9.
        assertEquals(9, Player.eventId);
        WorldSupport.confirmAll();

        // After entering again the chest must load open, with no touch needed.
        WorldSupport.enter(14, 0);
        Trap again = GameScreen.items[0];
        WorldSupport.place(84, 440);
        assertTrue(Host.waitUntil(() -> again.state == 2, 3000));
    }

    // A mission value of 5 hides a prop when the scene loads; otherwise the prop's first mission
    // value picks its action: 0 keeps action 0, anything else action 2, which then plays through
    // its last frame.
    @Test
    public void propsFollowTheMissionValues()
    {
        // A mission value of 5 hides the prop when the scene loads.
        WorldSupport.mission(7, 5);
        WorldSupport.enter(15, 0);
        assertFalse(GameScreen.props[0].visible);
        WorldSupport.mission(7, 0);
        WorldSupport.enter(15, 0);
        assertTrue(GameScreen.props[0].visible);

        WorldSupport.mission(3, 1);
        WorldSupport.enter(14, 0);
        Trap elder = GameScreen.props[0];
        assertTrue(Host.waitUntil(() -> elder.state == 2, 3000));
        // A fresh prop on action 2, set to frame 10, checks that drawing it does not restart the
        // action.
        Trap prop = new Trap(elder.name, 2);
        prop.triggerData = elder.triggerData;
        prop.setFrame(10);
        prop.draw(Image.createImage(Screen.width, Screen.height).getGraphics());
        assertEquals(2, prop.state);
        assertEquals("not started again on frame 10", 10, prop.frame);
        // Setting the value back to 0 returns the prop to action 0 without reloading the scene.
        WorldSupport.mission(3, 0);
        assertTrue(Host.waitUntil(() -> elder.state == 0, 3000));
    }
}

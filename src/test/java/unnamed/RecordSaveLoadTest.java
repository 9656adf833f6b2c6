/*
 * Checks that a record written from the system tab brings back the game state it captured. state()
 * renders every saved field as text, so one string comparison covers the whole record. played()
 * builds a state unlike a new game's, save() writes it to a slot, and spoiled() overwrites each of
 * those fields before loading, so an equal string after loading can only come from the record. The
 * test also checks that a slot's title, date and time summary survives a fresh read of
 * Screen.saveInfo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

// Saving a record from the system tab, and loading it from there and from the main menu. The
// headless host keeps the record store in memory, fresh in each test JVM.
public class RecordSaveLoadTest
{
    // What a record holds, one line per field.
    private static String state()
    {
        // Field order and separators are fixed, so two snapshots are equal only when every listed
        // value is; arrays go through Arrays.toString, which compares their contents rather than
        // their references.
        StringBuilder s = new StringBuilder();
        PlayerUnit leader = GameScreen.heroes[0];
        s.append("scene ").append(Screen.sceneId).append(" music ").append(Player.musicId)
                .append(" weather ").append(GameScreen.effectMode)
                .append("\nleader at ").append(leader.posX).append(',').append(leader.posY)
                .append(" facing ").append(leader.state).append("\nparty");
        // The party is recorded only by hero type, while the next loop records the full stats of
        // every hero in GameScreen2.heroes, whether in the party or not.
        for (int i = 0; i < GameScreen.heroes.length; i++)
        {
            s.append(' ').append(GameScreen.heroes[i].type);
        }
        for (int i = 0; i < GameScreen2.heroes.length; i++)
        {
            PlayerUnit h = GameScreen2.heroes[i];
            s.append("\nhero ").append(i).append(Arrays.toString(new int[] {h.hp, h.mp, h.sp, h.maxSp,
                    h.level, h.exp, h.nextExp, h.maxHp, h.maxMp, h.strength, h.speed, h.defense, h.attack,
                    h.agility, h.wisdom})).append(" gear ").append(Arrays.toString(h.equipment))
                    .append(" skills ").append(Arrays.toString(h.skillLevels));
        }
        s.append("\nbag ").append(MenuPanel.itemCount).append(' ').append(MenuPanel.battleItemCount);
        // Only the first itemCount rows of itemData belong to the bag, so later rows are left out
        // of the comparison.
        for (int i = 0; i < MenuPanel.itemCount; i++)
        {
            s.append(Arrays.toString(MenuPanel.itemData[i]));
        }
        s.append("\nmoney ").append(MenuPanel.money)
                .append("\ntasks ").append(MenuPanel.availableTaskCount)
                .append(Arrays.toString(MenuPanel.availableTaskIds))
                .append(" done ").append(MenuPanel.completedTaskCount)
                .append(Arrays.toString(MenuPanel.completedTaskIds))
                .append("\nmissions ").append(Arrays.toString(GameScreen.missionData))
                .append("\nchanged ").append(Arrays.toString(GameScreen.missionDone));
        for (int i = 0; i < GameScreen.gauges.length; i++)
        {
            Gauge g = GameScreen.gauges[i];
            s.append("\ngauge ").append(Arrays.toString(new int[] {g.id, g.cur, g.max, g.pointsPerPixel,
                    g.level, g.cost})).append(g.ready).append(g.enabled);
        }
        s.append("\nprops");
        for (int i = 0; i < GameScreen.props.length; i++)
        {
            Trap p = GameScreen.props[i];
            s.append(Arrays.toString(new int[] {p.posX, p.posY, p.destX, p.destY, p.state}));
        }
        s.append("\nauto ").append(GameScreen.autoMove)
                .append("\nbalance ").append(Arrays.toString(Balance.primary))
                .append(Arrays.toString(Balance.secondary));
        return s.toString();
    }

    // A new game played into a state a new game does not have, in scene 15.
    private static GameScreen played()
    {
        MenuSupport.newGame();
        GameScreen world = MenuSupport.toScene(15);
        // A party of heroes 0 and 2 differs from a new game's one-hero party in both size and
        // order.
        GameScreen.heroes = new PlayerUnit[] {GameScreen2.heroes[0], GameScreen2.heroes[2]};
        for (int i = 0; i < 3; i++)
        {
            PlayerUnit h = GameScreen2.heroes[i];
            h.applyStatBonus(-2, 100 + i);          // levels up with leftover exp
            h.hp = 11 + i;
            h.mp = 22 + i;
            h.sp = 33 + i;
            h.defense += 7;
            h.equipment[1] = 31;
            h.skillLevels[1] = 2 + i;
        }
        // Moving the leader 5 pixels right and 3 down takes him off the scene's entry point, so
        // the position after loading has to come from the record.
        GameScreen.heroes[0].setPosition(GameScreen.heroes[0].posX + 5, GameScreen.heroes[0].posY + 3);
        MenuPanel.addItem(80, 3);
        MenuPanel.addItem(84, 1);
        MenuPanel.addItem(41, 1);
        MenuPanel.money = 4321;
        MenuPanel.addTask(1);
        MenuPanel.addTask(3);
        MenuPanel.addCompletedTask(0);
        GameScreen.missionData[2] = 10;
        GameScreen.missionData[5] = 3;
        GameScreen.missionDone[1] = true;
        GameScreen.gauges[0].cur = 123;
        GameScreen.gauges[0].level = 12;
        GameScreen.gauges[1].cost = 7;
        GameScreen.autoMove = true;
        if (GameScreen.props.length > 0)
        {
            GameScreen.props[0].destX = 77;
            GameScreen.props[0].destY = 88;
        }
        Balance.primary[1] = 1;
        Balance.primary[3] = 2;
        Balance.secondary[4] = 9;
        return world;
    }

    // Saves into slot `slot` from the system tab; the menu stays on the slot list.
    private static MenuPanel save(GameScreen world, int slot)
    {
        MenuPanel menu = MenuSupport.openTab(world, 5);
        // One press down from the first row selects the save row, and select opens the slot list
        // (subMenuState 2).
        Host.press(-2);
        Host.press(-5);
        assertEquals(2, menu.subMenuState);
        for (int i = 0; i < slot; i++)
        {
            Host.press(-2);
        }
        Host.press(-5);
        assertEquals(6, menu.subMenuState);
        assertEquals("是否存储记录", MenuSupport.text(menu, "confirmMessage"));
        MenuSupport.paint(menu);
        Host.press(-5);
        assertEquals(2, menu.subMenuState);
        return menu;
    }

    // Changes everything a record holds, back in scene 14.
    private static GameScreen spoiled()
    {
        GameScreen world = MenuSupport.toScene(14);
        GameScreen.heroes = new PlayerUnit[] {GameScreen2.heroes[1]};
        for (int i = 0; i < 3; i++)
        {
            GameScreen2.heroes[i].initByType();
            GameScreen2.heroes[i].equipment[1] = 30;
        }
        GameScreen.loadMissions();
        MenuPanel.clearItems();
        MenuPanel.money = 1;
        MenuPanel.completedTaskCount = 0;
        MenuPanel.completedTaskIds = new byte[0];
        GameScreen.missionDone = new boolean[GameScreen.missionDone.length];
        // Replacing the gauges with new objects drops the cur, level and cost values that played()
        // set.
        GameScreen.gauges[0] = new Gauge(0, 0, 0, 600, false);
        GameScreen.gauges[1] = new Gauge(1, 0, 0, 0, false);
        GameScreen.autoMove = false;
        // Zeroed arrays of length 8 replace the Balance values that played() set at indices 1, 3
        // and 4.
        Balance.primary = new byte[8];
        Balance.secondary = new byte[8];
        return world;
    }

    @Test
    public void savingShowsTheScenesTitleDateAndTimeAndAsksBeforeReplacing()
    {
        MenuSupport.newGame();
        GameScreen world = MenuSupport.toScene(15);
        MenuPanel menu = save(world, 0);
        Calendar now = Calendar.getInstance();
        assertEquals(Player.title, Screen.saveInfo[0][0]);
        // Calendar.MONTH counts from 0, hence the +1; the date parts are not zero-padded.
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/"
                + now.get(Calendar.DATE), Screen.saveInfo[0][1]);
        // Hours, minutes and seconds each take one or two digits, so a time such as 9:5:7 matches.
        assertTrue(Screen.saveInfo[0][2], Screen.saveInfo[0][2].matches("\\d{1,2}:\\d{1,2}:\\d{1,2}"));
        // A copy is kept because the array is replaced below and then refilled by
        // SaveManager.loadRecords.
        String[] summary = Screen.saveInfo[0].clone();

        // Selecting a slot that already holds a record asks to replace it, and the right soft key
        // cancels without writing.
        Host.press(-5);
        assertEquals("是否替换记录", MenuSupport.text(menu, "confirmMessage"));
        Host.press(-7);
        assertEquals(2, menu.subMenuState);

        // As the next start does: the summaries come back from the record store.
        Screen.saveInfo = new String[3][3];
        SaveManager.loadRecords();
        assertEquals(Arrays.asList(summary), Arrays.asList(Screen.saveInfo[0]));
    }

    // One record, loaded from the system tab and then, after the game has changed again, from the
    // main menu (which makes new heroes first): each time the saved game comes back whole.
    @Test
    public void loadingFromTheMenuAndFromTheMainMenuGivesBackTheSavedGame()
    {
        GameScreen world = played();
        String saved = state();
        save(world, 1);
        // Three right soft key presses back out of the slot list and the menu before the state is
        // spoiled.
        Host.press(-7);
        Host.press(-7);
        Host.press(-7);
        world = spoiled();

        MenuPanel menu = MenuSupport.openTab(world, 5);
        // Two presses down from the first row reach the load row, whose slot list is subMenuState
        // 3; one more press down selects slot 1, the slot saved above.
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        assertEquals(3, menu.subMenuState);
        Host.press(-2);
        Host.press(-5);
        assertEquals("是否读取记录", MenuSupport.text(menu, "confirmMessage"));
        Host.press(-5);
        // Loading reloads the saved scene, so the test waits for a scene object other than the
        // current one.
        world = MenuSupport.nextWorld(world);
        assertEquals(saved, state());

        spoiled();
        // State 3 leaves the map for the main menu, as MenuSupport.newGame does.
        Host.game.changeState(3);
        GameScreen2 title = Host.mainMenu();
        Host.press(-2);
        assertTrue(Host.waitUntil(() -> !title.rising, 3000));
        Host.press(-5);                             // 读取记录
        // Down selects slot 1 and the left soft key confirms the load; any newly loaded scene
        // differs from the earlier world object passed to nextWorld.
        Host.press(-2);
        Host.press(-5);
        Host.press(-6);
        MenuSupport.nextWorld(world);
        assertEquals(saved, state());
    }
}

/*
 * Drives tab 3 (skills) and tab 4 (tasks) of the in-game menu. On the skills tab, left and right
 * choose the hero, and the private activeSkillIds array holds that hero's skill ids. The
 * descriptions shown come from PlayerUnit.getSkillDescription at level 0, and confirming a skill
 * asks its price and raises one level if the money covers it. The tasks tab first offers a current
 * and a completed list, and each entry shows its GameScreen.missionNames text after the full-width
 * colon.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The skills tab (each hero's skills with their descriptions) and the tasks tab (the current and
// the completed tasks with their texts).
public class MenuSkillsAndTasksTest
{
    /**
     * Returns the text after the first full-width colon. With no colon, indexOf gives -1 and the
     * whole text comes back.
     */
    private static String body(int mission)
    {
        String text = GameScreen.missionNames[mission];
        return text.substring(text.indexOf("：") + 1);
    }

    @Test
    public void skillsTabListsTheChosenHerosSkillsWithTheirDescriptions()
    {
        GameScreen world = MenuSupport.newGame();
        MenuSupport.wholeParty();
        MenuPanel menu = MenuSupport.openTab(world, 3);
        assertEquals(1, menu.subMenuState);
        // Hero 0 has eight skills. Eight downs from the first stop on the eighth, id 13, so the
        // list clamps instead of wrapping.
        assertArrayEquals(new int[] {0, 1, 2, 3, 10, 11, 12, 13}, (int[]) Host.field(menu, "activeSkillIds"));
        assertEquals(PlayerUnit.getSkillDescription(0, 0), MenuSupport.shown(menu));
        for (int i = 0; i < 8; i++)
        {
            Host.press(-2);
        }
        assertEquals("the list stops at its last skill", PlayerUnit.getSkillDescription(13, 0),
                MenuSupport.shown(menu));
        MenuSupport.paint(menu);

        Host.press(-4);
        // Hero 1 has five skills. Two lefts from hero 1 go to hero 0, then wrap to hero 2.
        assertArrayEquals(new int[] {4, 5, 6, 14, 15}, (int[]) Host.field(menu, "activeSkillIds"));
        assertEquals(PlayerUnit.getSkillDescription(4, 0), MenuSupport.shown(menu));
        Host.press(-3);
        Host.press(-3);
        assertArrayEquals(new int[] {7, 8, 9, 16, 17}, (int[]) Host.field(menu, "activeSkillIds"));
        // Up from the first skill stays on id 7.
        Host.press(-1);
        assertEquals(PlayerUnit.getSkillDescription(7, 0), MenuSupport.shown(menu));
        MenuSupport.paint(menu);
        Host.press(-7);
        assertTrue(menu.isMenuActive);
    }

    // Confirming a skill asks for its price: short money is refused, enough pays for the next
    // level of that skill alone (Youyu's first passive, whose level has its own slot).
    @Test
    public void confirmingASkillPaysForItsNextLevel()
    {
        GameScreen world = MenuSupport.newGame();
        MenuSupport.wholeParty();
        MenuPanel menu = MenuSupport.openTab(world, 3);
        PlayerUnit youyu = GameScreen.heroes[1];
        // Hero 1's list: three downs from index 0 reach index 3, which is skill 14, between 6 and
        // 15.
        Host.press(-4);
        for (int i = 0; i < 3; i++)
        {
            Host.press(-2);
        }
        int[] levels = {youyu.getSkillLevel(6), youyu.getSkillLevel(14), youyu.getSkillLevel(15)};
        // Costs (level + 1) × 2000: at level 0 the price is 2000, so money 1999 is one short.
        int price = (levels[1] + 1) * 2000;
        MenuPanel.money = price - 1;
        Host.press(-5);
        assertEquals("the price is asked", 2, menu.subMenuState);
        MenuSupport.paint(menu);
        // Paying with too little money gives subMenuState 3 and takes nothing.
        Host.press(-5);
        assertEquals("金钱不够", 3, menu.subMenuState);
        assertEquals(price - 1, MenuPanel.money);
        // This press dismisses the refusal. The next two ask the price again and pay it.
        Host.press(-5);
        // Money of price + 5 leaves exactly 5 after paying, which proves that only the price was
        // taken.
        MenuPanel.money = price + 5;
        Host.press(-5);
        Host.press(-5);
        assertEquals("升级成功", 4, menu.subMenuState);
        assertEquals(5, MenuPanel.money);
        assertArrayEquals(new int[] {levels[0], levels[1] + 1, levels[2]},
                new int[] {youyu.getSkillLevel(6), youyu.getSkillLevel(14), youyu.getSkillLevel(15)});
        // Dismissing the success message returns to the skill list.
        Host.press(-5);
        assertEquals(1, menu.subMenuState);
        Host.press(-7);
        assertTrue(menu.isMenuActive);
    }

    @Test
    public void tasksTabShowsCurrentAndCompletedTasksWithTheirText()
    {
        GameScreen world = MenuSupport.newGame();
        MenuPanel menu = MenuSupport.openTab(world, 4);
        // With no tasks, the no-task text is shown. Two backs then leave the tab and close the
        // menu.
        assertEquals("暂时无任务", MenuSupport.text(menu, "itemDescription"));
        Host.press(-7);
        Host.press(-7);
        assertTrue(Host.waitUntil(() -> GameScreen.state == 0, 2000));

        // Gives two current tasks and one completed task, then reopens the tab on the new log.
        MenuPanel.addTask(1);
        MenuPanel.addTask(2);
        MenuPanel.addCompletedTask(0);
        menu = MenuSupport.openTab(world, 4);
        assertEquals(1, menu.subMenuState);
        // Confirming the current list enters it (state 2) on task 1, and down moves to task 2.
        Host.press(-5);
        assertEquals(2, menu.subMenuState);
        assertEquals(body(1), MenuSupport.shown(menu));
        Host.press(-2);
        assertEquals(body(2), MenuSupport.shown(menu));
        MenuSupport.paint(menu);

        Host.press(-7);
        // Back on the list choice, down picks the completed list, and confirming sets
        // MenuPanel.showCompletedTasks.
        Host.press(-2);                             // the completed list
        Host.press(-5);
        assertTrue(MenuPanel.showCompletedTasks);
        assertEquals(body(0), MenuSupport.shown(menu));
        MenuSupport.paint(menu);
        // Two backs leave the list and then the tab, returning focus to the tab bar.
        Host.press(-7);
        Host.press(-7);
        assertTrue(menu.isMenuActive);
    }
}

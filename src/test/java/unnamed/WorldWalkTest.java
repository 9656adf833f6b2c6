package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Entering a scene (GameScreen.advanceLoad) and walking in it (GameScreen.moveHero).
public class WorldWalkTest
{
    // A scene shows its title box for a moment and plays its music when sound is on.
    @Test
    public void sceneShowsItsTitleAndPlaysItsMusic()
    {
        GameScreen world = WorldSupport.enter(15, 0);
        assertEquals("青云林", Player.title);
        assertTrue(world.showHint);
        assertEquals("3.mid", Screen.music.track);
        assertTrue(Audio.state != 0);
        assertTrue(Host.waitUntil(() -> !world.showHint, 5000));
    }

    // Arrows and 2/8/6 walk the leader; the view follows him past the centre and stops at the
    // map's right edge, where he walks on towards it.
    @Test
    public void keysWalkTheLeaderAndTheViewStopsAtTheEdge()
    {
        WorldSupport.enter(15, 0);
        PlayerUnit hero = GameScreen.heroes[0];
        int y = hero.posY;
        // 56, 50 and 54 are the key codes of '8', '2' and '6'; -4 is an arrow key.
        Host.hold(56, 3);
        assertTrue(hero.posY > y);
        y = hero.posY;
        Host.hold(50, 3);
        assertTrue(hero.posY < y);
        int x = hero.posX;
        Host.hold(-4, 3);
        assertTrue(hero.posX > x);

        assertTrue(WorldSupport.holdUntil(54, () -> hero.posX >= 420, 10000));
        // The view's left pixel is tileX * 24 - offsetX; once it stops at the right edge it equals
        // the 480 px map width minus the screen width.
        assertEquals(480 - Screen.width, Camera.tileX * 24 - Camera.offsetX);
        // The leader is drawn well right of centre, so he kept walking after the view stopped.
        assertTrue(hero.x > Screen.centerX + 40);
    }

    // A wall stops the leader; pushing against it he slides along it.
    @Test
    public void wallsStopTheLeaderWhoSlidesAlongThem()
    {
        WorldSupport.enter(14, 0);
        PlayerUnit hero = GameScreen.heroes[0];
        int y = hero.posY;
        Host.hold(-3, 20);
        // The west wall is tile column 0 (x 0..23); the leader's box reaches 11 px left.
        assertTrue(hero.posX - 11 >= 24);
        // He may halt a few pixels short of the wall but never inside column 0.
        assertTrue(hero.posX - 11 < 30);
        // A changed posY proves he slid along the wall rather than just stopping.
        assertTrue(hero.posY != y);
    }

    // The other party members walk the leader's steps: a member replays the oldest of the four
    // steps the one before it keeps, three steps behind it, and stands facing the same way.
    @Test
    public void followersWalkTheLeadersSteps()
    {
        WorldSupport.enter(15, 0);
        GameScreen.heroes = new PlayerUnit[] {GameScreen2.heroes[0], GameScreen2.heroes[1]};
        // The scene is entered again so the new two-member party is placed on entry.
        WorldSupport.enter(15, 0);
        PlayerUnit leader = GameScreen.heroes[0];
        PlayerUnit follower = GameScreen.heroes[1];
        assertTrue(follower.visible);
        assertEquals(leader.posX, follower.posX);
        Host.hold(-4, 12);
        assertTrue(leader.posX > 60 + 24);
        // Three steps behind means three scrollStep moves behind along x.
        assertEquals(leader.posX - 3 * Camera.scrollStep, follower.posX);
        assertEquals(leader.posY, follower.posY);
        assertEquals(7, follower.state);
    }
}

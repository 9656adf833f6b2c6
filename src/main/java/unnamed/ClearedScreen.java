package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 11, asked for when an exit leads to scene 0: the game is cleared. It says so and returns
 * to the main menu on any key.
 */
public final class ClearedScreen extends Screen
{
    public ClearedScreen(GameController gc)
    {
        controller = gc;
    }

    public final boolean advanceLoad()
    {
        // Nothing is loaded, so the screen is ready at once.
        return true;
    }

    public final void paint(Graphics g)
    {
        Draw.resetClip(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setColor(0xffffff);
        g.drawString("恭喜通关", Screen.centerX, Screen.centerY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void update()
    {
    }

    public final void keyPressed(int keyCode)
    {
        // Every key leads to state 3, the main menu, with no delay and nothing saved.
        controller.changeState(3);
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void release()
    {
    }
}

package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns raw key codes into the codes the scenes compare: digits 2, 8, 4, 6 and 5 act as up, down,
 * left, right and fire (-1 to -5); every other code, the soft keys -6 and -7 among them, stays.
 */
public final class KeyMapper
{
    // Directions held down: 1 up, 2 down, 4 left, 8 right.
    public static int pressed = 0;

    public static int mapKey(int keyCode)
    {
        switch (keyCode)
        {
            case Canvas.KEY_NUM2: return -1;
            case Canvas.KEY_NUM8: return -2;
            case Canvas.KEY_NUM4: return -3;
            case Canvas.KEY_NUM6: return -4;
            case Canvas.KEY_NUM5: return -5;
        }

        return keyCode;
    }

    // Keeps the held-direction mask up to date on a press or a release.
    public static void hold(int keyCode, boolean down)
    {
        int key = mapKey(keyCode);

        if (key >= -4 && key <= -1)
        {
            // -1 gives 1, -2 gives 2, -3 gives 4 and -4 gives 8. Fire (-5) and every other code
            // leave the mask as it is.
            int bit = 1 << (-key - 1);
            pressed = down ? (pressed | bit) : (pressed & ~bit);
        }
    }
}

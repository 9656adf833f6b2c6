package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shared static helpers: random numbers, the game font and text wrapping, image loading, digit
 * strips, sheet cells, boxes and widgets. Image helpers clip to the cell they draw and leave that
 * clip set; callers reset it with resetClip. A null image is skipped.
 */
public final class Draw
{
    // The one random source of the game; BattleScreen also reads it directly.
    public static Random random = new Random();

    // The game font; wrapText measures with it.
    public static Font font = Font.getDefaultFont();

    // Line pitch of wrapped text.
    public static int linespace = 20;

    // Width of one full-width character, measured on the arrow drawn between two values.
    public static int cellWidth = font.charWidth('\u2192');

    /**
     * Every image is placed by its top-left corner, so the x and y passed in are the corner of the
     * cell or region.
     */
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    private Draw()
    {
    }

    /**
     * A value from 0 to n - 1; 0 when n is 0 or below.
     */
    public static int nextRandom(int n)
    {
        // Random.nextInt throws IllegalArgumentException for a bound of 0 or below, so such a
        // bound gives 0 instead.
        if (n <= 0)
        {
            return 0;
        }
        return random.nextInt(n);
    }

    /**
     * A value between a and b inclusive, in either order: (-2, -5) gives -5 to -2.
     */
    public static int random(int a, int b)
    {
        int low = Math.min(a, b);
        int high = Math.max(a, b);
        // The span is inclusive. For (-2, -5), low is -5 and nextInt(4) gives 0 to 3, so the
        // result runs from -5 to -2.
        return low + random.nextInt(high - low + 1);
    }

    /**
     * Returns null when the resource is missing or cannot be decoded.
     */
    public static Image loadImage(String path)
    {
        // Any exception, not only a missing resource, ends up as null plus one console line.
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer("no image ").append(path).toString());
            return null;
        }
    }

    /**
     * Appends the lines of text to lines, breaking between characters so that no line is wider
     * than width pixels in font; '\n' also breaks. The mode is always 0 and selects nothing.
     */
    public static void wrapText(Vector lines, String text, int width, int mode)
    {
        if (text == null)
        {
            return;
        }
        int start = 0;
        int lineWidth = 0;
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            char c = text.charAt(i);
            if (c == '\n')
            {
                // The '\n' itself is not kept. Two '\n' in a row give an empty line.
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            // A line keeps at least one character, even one wider than width.
            if (lineWidth + w > width && i > start)
            {
                // The character at i opens the new line; its width is added just below.
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // Adds the rest of the text. Text that ends in '\n', or empty text, adds no extra line.
        if (start < length)
        {
            lines.addElement(text.substring(start));
        }
    }

    /**
     * The number of decimal digits of value, 1 for 0; the sign is ignored.
     */
    public static int numberWidth(int value)
    {
        int v = Math.abs(value);
        int count = 1;
        while (v >= 10)
        {
            v /= 10;
            count++;
        }
        return count;
    }

    /**
     * Draws the last count digits of value from a horizontal strip of w by h glyphs (digit d at
     * x = d * w), left-aligned from x, one glyph every advance pixels.
     */
    public static void drawDigitRow(Graphics g, Image strip, int x, int y, int w, int h, int count, int value, int advance)
    {
        if (strip == null)
        {
            return;
        }
        int v = Math.abs(value);
        // Grows to 10^(count - 1), so the first glyph is the highest digit kept. For 1234 with
        // count 2 it is 10, giving "34".
        int divisor = 1;
        for (int k = 1; k < count; k++)
        {
            divisor *= 10;
        }
        for (int k = 0; k < count; k++)
        {
            // Values shorter than count come out with leading zeros: 7 with count 3 draws "007".
            int d = v / divisor % 10;
            divisor /= 10;
            int cx = x + k * advance;
            // The clip shows only the glyph cell. The strip is shifted left by d * w so that digit
            // d lands at cx.
            g.setClip(cx, y, w, h);
            g.drawImage(strip, cx - d * w, y, TOP_LEFT);
        }
    }

    public static void drawDigitRow(Graphics g, Image strip, int x, int y, int w, int h, int count, int value)
    {
        drawDigitRow(g, strip, x, y, w, h, count, value, w);
    }

    /**
     * Like drawDigitRow, but right-aligned: the last digit ends at x.
     */
    public static void drawDigitRowAt(Graphics g, Image strip, int x, int y, int w, int h, int count, int value, int advance)
    {
        // For count 3, advance 8 and x 100, drawing starts at 76, and the last glyph ends at 100
        // when w equals advance.
        drawDigitRow(g, strip, x - count * advance, y, w, h, count, value, advance);
    }

    public static void drawDigitRowAt(Graphics g, Image strip, int x, int y, int w, int h, int count, int value)
    {
        drawDigitRowAt(g, strip, x, y, w, h, count, value, w);
    }

    /**
     * Draws every digit of value; left-aligned from x when fromLeft, otherwise centred on x.
     */
    public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int w, int h, int advance, boolean fromLeft)
    {
        int count = numberWidth(value);
        // Centring: count 3, advance 8 and x 100 give a left edge of 88.
        int left = fromLeft ? x : x - count * advance / 2;
        drawDigitRow(g, strip, left, y, w, h, count, value, advance);
    }

    public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int w, int h, boolean fromLeft)
    {
        drawNumber(g, strip, value, x, y, w, h, w, fromLeft);
    }

    /**
     * Pixel length of a bar full pixels long showing value out of max, within 0..full; 0 when
     * max is 0 or below.
     */
    public static int barWidth(int full, int value, int max)
    {
        if (max <= 0 || value <= 0)
        {
            return 0;
        }
        if (value >= max)
        {
            return full;
        }
        // Rounds down: a full of 60 with value 1 of 200 is 0 pixels, and 100 of 200 is 30.
        return full * value / max;
    }

    /**
     * Cell frame of a horizontal strip of w by h cells.
     */
    public static void drawFrame(Graphics g, Image sheet, int frame, int x, int y, int w, int h)
    {
        // Row 0, column frame.
        drawCell(g, sheet, 0, frame, x, y, w, h);
    }

    /**
     * Cell frame of a vertical strip of cells h pixels high; w may be less than the cell width
     * to show part of it.
     */
    public static void drawStrip(Graphics g, Image sheet, int frame, int x, int y, int w, int h)
    {
        // Row frame, column 0.
        drawCell(g, sheet, frame, 0, x, y, w, h);
    }

    /**
     * Cell (row, col) of a sheet of w by h cells.
     */
    public static void drawCell(Graphics g, Image sheet, int row, int col, int x, int y, int w, int h)
    {
        if (sheet == null)
        {
            return;
        }
        g.setClip(x, y, w, h);
        // The sheet is moved so that cell (row, col) sits at (x, y). The clip is left set to that
        // cell.
        g.drawImage(sheet, x - col * w, y - row * h, TOP_LEFT);
    }

    public static void resetClip(Graphics g)
    {
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    /**
     * Vertical scroll bar length pixels long from (x, y). total items, top is the first shown
     * and lastRow + 1 rows fit on a page. Without a thumb image the thumb is a plain rectangle.
     * The clip is the full screen again afterwards.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int total, int length, int top, int lastRow, Image thumb)
    {
        // Without an image the thumb is 4 by 10.
        int w = (thumb == null) ? 4 : thumb.getWidth();
        int h = (thumb == null) ? 10 : thumb.getHeight();
        // The range is length minus the thumb size, so the thumb's far end stays on the bar.
        int pos = thumbOffset(length - h, total, top, lastRow);
        g.setClip(x, y, w, length);
        g.setColor(0x00A5FF);
        // The track runs down the middle of the thumb's width.
        g.drawLine(x + w / 2, y, x + w / 2, y + length - 1);
        if (thumb == null)
        {
            g.setColor(0xDDEEEE);
            g.fillRect(x, y + pos, w, h);
        }
        else
        {
            g.drawImage(thumb, x, y + pos, TOP_LEFT);
        }
        resetClip(g);
    }

    /**
     * Horizontal twin of drawScrollBar: a knob on a line length pixels long from (x, y).
     */
    public static void drawSlider(Graphics g, int x, int y, int total, int length, int top, int lastRow, Image knob)
    {
        int w = (knob == null) ? 6 : knob.getWidth();
        int h = (knob == null) ? 10 : knob.getHeight();
        int pos = thumbOffset(length - w, total, top, lastRow);
        g.setClip(x, y, length, h);
        g.setColor(0x00A5FF);
        g.drawLine(x, y + h / 2, x + length - 1, y + h / 2);
        if (knob == null)
        {
            g.setColor(0xDDEEEE);
            g.fillRect(x + pos, y, w, h);
        }
        else
        {
            g.drawImage(knob, x + pos, y, TOP_LEFT);
        }
        resetClip(g);
    }

    // Offset of a thumb over range pixels; 0 when everything fits on one page.
    private static int thumbOffset(int range, int total, int top, int lastRow)
    {
        // Scroll positions past the first page: total 10 with lastRow 3 (4 rows a page) gives 6.
        int steps = total - lastRow - 1;
        if (steps <= 0 || range <= 0)
        {
            return 0;
        }
        // With range 50, top 3 and steps 6 this gives 25. A top outside 0..steps is clamped below.
        int pos = range * top / steps;
        if (pos < 0)
        {
            return 0;
        }
        return (pos > range) ? range : pos;
    }

    /**
     * Decorated box: fill plus four nested frame lines.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int fill)
    {
        // Image helpers leave a cell clip behind, and that clip would cut the box.
        resetClip(g);
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(0x421708);
        // drawRect with w - 1 covers exactly w pixels. Each inner line is inset 1 and 2 pixels
        // narrower.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xEBD35A);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(0x854A1C);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0x002A);
        g.drawRect(x + 3, y + 3, w - 7, h - 7);
    }

    /**
     * Blue panel with the 20 by 20 corner ornaments of corners: cell 1 top-left, cell 0
     * bottom-right.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, Image corners)
    {
        MenuPanel.drawPanelFrame(g, x, y, w, h);
        // The clip is left on the bottom-right ornament cell.
        drawFrame(g, corners, 1, x, y, 20, 20);
        drawFrame(g, corners, 0, x + w - 20, y + h - 20, 20, 20);
    }

    /**
     * Box filled with color; the caller draws the inner layers over it.
     */
    public static void drawOutlinedBox(Graphics g, int x, int y, int w, int h, int color)
    {
        resetClip(g);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Message box: a dark edge, a ring in ring and the inside in fill.
     */
    public static void drawCenteredBox(Graphics g, int x, int y, int w, int h, int ring, int fill)
    {
        // This leaves a 1-pixel edge, a 2-pixel ring (from x + 1 to x + 3) and the fill from an
        // inset of 3.
        drawOutlinedBox(g, x, y, w, h, 0x22);
        g.setColor(ring);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(fill);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
    }

    /**
     * Layered box: edge in edge, two frame lines in light and ring, the inside in fill.
     */
    public static void drawColorBox(Graphics g, int fill, int edge, int light, int ring, int x, int y, int w, int h)
    {
        resetClip(g);
        g.setColor(edge);
        g.fillRect(x, y, w, h);
        g.setColor(light);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(ring);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(fill);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
    }

    /**
     * Text in color text with a 1-pixel outline in color outline.
     */
    public static void drawText(Graphics g, String s, int x, int y, int outline, int text, int anchor)
    {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        // The text goes on last so it covers the middle of the four shifted outline copies.
        g.setColor(text);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Region (sx, sy, w, h) of img at (dx, dy) with a Sprite transform.
     */
    public static void drawTransformedRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform)
    {
        if (img == null)
        {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, TOP_LEFT);
    }

    /**
     * Region (0, 0, w, h) of img at (x, y): mirror 0 draws it as it is, 1 mirrored left to right.
     */
    public static void drawRegion(Graphics g, Image img, int mirror, int x, int y, int w, int h)
    {
        // Any mirror other than 0 mirrors the region.
        drawTransformedRegion(g, img, 0, 0, w, h, x, y, (mirror == 0) ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
    }

    /**
     * One falling particle of size pixels in the current colour: a streak from (x, y) down to
     * the lower left, the way it moves.
     */
    public static void drawParticle(Graphics g, int size, int x, int y)
    {
        // For size 6 the streak runs from (x + 3, y) to (x, y + 5).
        g.drawLine(x + size / 2, y, x, y + size - 1);
    }
}

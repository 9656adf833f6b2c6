package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The tile map of the current scene: 24-pixel tiles, a ground layer, a cover layer drawn over
 * the sprites and a collision layer. A world point (wx, wy) is drawn on screen at
 * wx + offsetX - tileX * 24, so the view's left edge in world pixels is tileX * 24 - offsetX.
 */
public final class Camera
{
    public static int       tileX           = 0;        // 第一列可见的图块
    public static int       tileY           = 0;        // 第一行可见的图块
    public static int       offsetX         = 0;        // 图块内的偏移, -23..0
    public static int       offsetY         = 0;
    public static int       scrollStep      = 6;        // 每帧移动的像素
    public static int       maxX            = 0;        // 主角世界坐标的最大值
    public static int       maxY            = 0;

    /**
     * A screen-sized buffer holding the ground and cover layers of the current view. The battle
     * draws its background into it through canvasGraphics.
     */
    public static Image     backdrop        = null;
    public static Graphics  canvasGraphics  = null;

    private static int      mapWidth        = 0;        // 图块列数
    private static int      mapHeight       = 0;        // 图块行数
    private static Image    tileset         = null;
    private static int      tilesetColumns  = 1;
    private static byte[]   ground          = null;     // 地面图块号
    private static byte[]   cover           = null;     // 遮挡图块号, 0 为无
    private static byte[]   collide         = null;     // 0 可走, 1 阻挡, 2 以上为事件号
    /**
     * Set when the view moved or the battle drew into the buffer, so drawScene renders it again.
     */
    private static boolean  dirty           = true;

    /**
     * Reads the map part of a scene file: width and height in tiles, the tile-set image path,
     * then width * height bytes each of the ground, cover and collision layers, row by row.
     */
    public static void readMap(DataInputStream in) throws IOException
    {
        mapWidth = in.readShort();
        mapHeight = in.readShort();
        tileset = Draw.loadImage(in.readUTF());
        // A missing tile set gives 1 column, so the modulo and division in drawTile never divide
        // by zero.
        tilesetColumns = tileset == null ? 1 : tileset.getWidth() / 24;
        ground = new byte[mapWidth * mapHeight];
        cover = new byte[mapWidth * mapHeight];
        collide = new byte[mapWidth * mapHeight];
        // readFully throws when the file is shorter than width * height bytes per layer.
        in.readFully(ground);
        in.readFully(cover);
        in.readFully(collide);
    }

    /**
     * Places the view on the leader, clamped to the map. A save load (sceneEntry -1) first puts
     * the leader back on the spawn point that the save wrote through getLeaderX/Y.
     */
    public static void init()
    {
        if (backdrop == null)
        {
            backdrop = Image.createImage(Screen.width, Screen.height);
            canvasGraphics = backdrop.getGraphics();
        }
        // Example: a 20-tile wide map gives maxX 479, the last world pixel.
        maxX = mapWidth * 24 - 1;
        maxY = mapHeight * 24 - 1;
        if (Screen.sceneEntry == -1)
        {
            GameScreen.heroes[0].setPosition(Player.spawnX, Player.spawnY);
        }
        setView(GameScreen.heroes[0].posX - Screen.centerX, GameScreen.heroes[0].posY - Screen.centerY);
    }

    /**
     * Sets the view's top-left world point, clamped to the map, and marks the buffer for a
     * redraw.
     */
    private static void setView(int viewX, int viewY)
    {
        // A map smaller than the screen gives a negative limit; the clamp to 0 runs after it and
        // wins, so such a map sits at the top-left.
        int limitX = mapWidth * 24 - Screen.width;
        int limitY = mapHeight * 24 - Screen.height;
        if (viewX > limitX)
        {
            viewX = limitX;
        }
        if (viewY > limitY)
        {
            viewY = limitY;
        }
        if (viewX < 0)
        {
            viewX = 0;
        }
        if (viewY < 0)
        {
            viewY = 0;
        }
        // Example: viewX 53 gives tileX 2 and offsetX 48 - 53 = -5, which keeps offsetX in -23..0.
        tileX = viewX / 24;
        tileY = viewY / 24;
        offsetX = tileX * 24 - viewX;
        offsetY = tileY * 24 - viewY;
        dirty = true;
    }

    /**
     * Scrolls the view by scrollStep: 0 up, 1 down, 2 left, 3 right.
     */
    public static void moveCamera(int dir)
    {
        // Rebuilds the view's world point from the inverse of setView, so repeated scrolling never
        // drifts.
        int viewX = tileX * 24 - offsetX;
        int viewY = tileY * 24 - offsetY;
        switch (dir)
        {
        case 0:
            viewY -= scrollStep;
            break;
        case 1:
            viewY += scrollStep;
            break;
        case 2:
            viewX -= scrollStep;
            break;
        case 3:
            viewX += scrollStep;
            break;
        default:
            break;
        }
        setView(viewX, viewY);
    }

    /**
     * Collision code under the box x-11..x+11, y-10..y+4 around world feet (wx, wy): 1 when any
     * corner is blocked or off the map, else the first event code (2 or more, stored as
     * Player.eventId) or 0.
     */
    public static int checkTile(int wx, int wy)
    {
        int result = 0;
        int code;
        for (int i = 0; i < 4; ++i)
        {
            // Bit 0 of i picks the left or right edge and bit 1 the top or bottom, covering the
            // four corners.
            int px = (i & 1) == 0 ? wx - 11 : wx + 11;
            int py = (i & 2) == 0 ? wy - 10 : wy + 4;
            // Off-map corners count as blocked, which also keeps the index inside the layer.
            if (px < 0 || py < 0 || px >= mapWidth * 24 || py >= mapHeight * 24)
            {
                return 1;
            }
            // The mask reads the byte as 0..255, so event codes above 127 stay positive.
            code = collide[(py / 24) * mapWidth + px / 24] & 0xff;
            if (code == 1)
            {
                return 1;
            }
            // The first event code in corner order wins, yet a blocked corner found later still
            // returns 1.
            if (code >= 2 && result == 0)
            {
                result = code;
            }
        }
        // eventId is written only when an event is found and keeps its old value otherwise.
        if (result >= 2)
        {
            Player.eventId = result;
        }
        return result;
    }

    /**
     * 画出最底下的地形: renders the ground and cover layers of the view into the buffer when
     * needed and copies it to the screen.
     */
    public static void drawScene(Graphics g)
    {
        if (dirty)
        {
            // Filling with black first keeps the area beyond a small map from showing stale
            // pixels.
            canvasGraphics.setClip(0, 0, Screen.width, Screen.height);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, Screen.width, Screen.height);
            // Rows stop at the map edge or the screen bottom; offsetY of -5 on a 320-high screen
            // draws 14 rows.
            for (int ty = tileY; ty < mapHeight && (ty - tileY) * 24 + offsetY < Screen.height; ++ty)
            {
                for (int tx = tileX; tx < mapWidth && (tx - tileX) * 24 + offsetX < Screen.width; ++tx)
                {
                    drawTile(canvasGraphics, ground[ty * mapWidth + tx] & 0xff, tx, ty);
                    if (cover[ty * mapWidth + tx] != 0)
                    {
                        drawTile(canvasGraphics, cover[ty * mapWidth + tx] & 0xff, tx, ty);
                    }
                }
            }
            dirty = false;
        }
        // The clip is reset because earlier drawing may leave a smaller clip behind.
        g.setClip(0, 0, Screen.width, Screen.height);
        g.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Redraws the cover tiles over a sprite standing at screen point (x, y), feet at the bottom
     * centre, so roofs and tree tops hide it. A sprite is taken as 48 pixels wide and tall.
     */
    public static void drawAt(Graphics g, int x, int y)
    {
        // The sprite covers screen x - 24..x + 23 and y - 48..y - 1, converted to tile columns and
        // rows of the map.
        int left = (x - 24 - offsetX) / 24 + tileX;
        int right = (x + 23 - offsetX) / 24 + tileX;
        int top = (y - 48 - offsetY) / 24 + tileY;
        int bottom = (y - 1 - offsetY) / 24 + tileY;
        g.setClip(0, 0, Screen.width, Screen.height);
        // Columns and rows left of or above the map are skipped, so the layer index never goes
        // negative.
        for (int ty = top < 0 ? 0 : top; ty <= bottom && ty < mapHeight; ++ty)
        {
            for (int tx = left < 0 ? 0 : left; tx <= right && tx < mapWidth; ++tx)
            {
                if (cover[ty * mapWidth + tx] != 0)
                {
                    drawTile(g, cover[ty * mapWidth + tx] & 0xff, tx, ty);
                }
            }
        }
    }

    /**
     * Draws tile-set cell t at map tile (tx, ty) of the view.
     */
    private static void drawTile(Graphics g, int t, int tx, int ty)
    {
        // Example: with 10 columns, cell 13 is read at (72, 24) in the tile set.
        Draw.drawTransformedRegion(g, tileset, (t % tilesetColumns) * 24, (t / tilesetColumns) * 24, 24, 24,
                (tx - tileX) * 24 + offsetX, (ty - tileY) * 24 + offsetY, Sprite.TRANS_NONE);
    }

    /**
     * The battle drew its background into the buffer, so the map is rendered again.
     */
    public static void reset()
    {
        dirty = true;
    }

    /**
     * Drops the map and the tile set. The buffer is kept for the next init.
     */
    public static void clear()
    {
        ground = null;
        cover = null;
        collide = null;
        tileset = null;
        mapWidth = 0;
        mapHeight = 0;
        // dirty is set so the next drawScene cannot show the dropped map.
        dirty = true;
    }

    /**
     * The leader's world position, written to the save and read back as Player.spawnX/Y.
     */
    public static int getLeaderX()
    {
        return GameScreen.heroes[0].posX;
    }

    public static int getLeaderY()
    {
        return GameScreen.heroes[0].posY;
    }
}

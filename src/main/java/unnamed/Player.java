package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scene director and event player. clear() builds every scene-specific object from
 * /scene/S<sceneId>.sys; showMessage() runs an event from /scene/XEvent.sys while
 * GameScreen.state is 1 and hands control back when it ends.
 *
 * An event is a list of commands, each an opcode byte and its argument bytes. Opcode 0 is TEXT
 * (UTF speaker, UTF text), shown in the dialogue box a page at a time. Other opcodes are not yet
 * implemented and are skipped.
 */
public final class Player
{
    public static GameScreen    activeScreen    = null;
    public static String        title           = "";       // 场景名称
    public static int           musicId         = 0;        // 场景音乐 "<musicId>.mid"
    /**
     * Pairs of monster animation id and XBugbear row for the random battles of the scene.
     */
    public static byte[]        encounterTable  = new byte[0];
    public static int           encounterId     = 0;        // 要执行的事件号
    public static int           spawnX          = 0;        // 读档时主角的世界坐标
    public static int           spawnY          = 0;
    public static boolean       shaking         = false;
    /**
     * Screen shake: dx, dy, length in frames, frame counter.
     */
    public static int[]         shakeOffsets    = new int[4];
    public static boolean       forceMenu       = false;    // 任何状态都画能量条
    public static boolean       done            = false;    // 当前事件已由玩家确认完毕
    public static int           step            = 0;        // 战斗教学的步骤

    private static final int    TEXT            = 0;        // 指令: 对话
    private static final int    LINES           = 3;        // 每页行数

    private static byte[][]     eventCodes      = null;     // 每个事件的指令
    private static byte[][][]   eventArgs       = null;     // 每条指令的参数
    private static int          event           = -1;
    private static int          command         = 0;
    private static boolean      running         = false;
    private static boolean      confirmed       = false;
    private static String       speaker         = "";
    private static Vector       lines           = new Vector();
    private static int          page            = 0;

    public Player(GameScreen gs)
    {
        activeScreen = gs;
        if (eventCodes == null)
        {
            loadEvents();
        }
    }

    /**
     * Builds the scene Screen.sceneId and, for an entry point of 0 or more, puts the leader
     * there and loads the scene's weather. With sceneEntry -1 (a save load) the position and the
     * weather come from the save.
     */
    public static void clear()
    {
        load(Screen.sceneEntry >= 0, Screen.sceneEntry >= 0);
    }

    /**
     * Builds the current scene again without moving the party.
     */
    public static void show()
    {
        load(false, true);
    }

    /**
     * Scene file, all big-endian:
     * UTF title, byte music, byte effect, byte level; the map (Camera.readMap);
     * byte n, n x (short x, short y, byte dir) entry points;
     * byte n, n x (byte animId, byte row) encounter pairs;
     * byte n, n x (byte x1, y1, x2, y2, scene, entry; byte t, t x 3 bytes) exits;
     * byte n, n x (short x1, y1, x2, y2, kind; byte t, t x 3 shorts) event zones;
     * byte n, n x prop, then byte n, n x item, each (UTF anim, byte id, byte kind, byte type,
     * byte flags, short x, y, destX, destY, byte action, byte t, t x 3 shorts);
     * byte n, n x (UTF anim, byte battleId, short x, short y, short range) bugbears.
     * Triples are (mission index, required value, event id).
     */
    private static void load(boolean enter, boolean weather)
    {
        int sceneId = Screen.sceneId;
        int sceneEntry = Screen.sceneEntry;
        int effect = 0;
        byte[] encounters = new byte[0];
        byte[][] exits = new byte[0][];
        byte[][] exitTriggers = new byte[0][];
        int[][] zones = new int[0][];
        int[][] zoneTriggers = new int[0][];
        Trap[] props = new Trap[0];
        Trap[] items = new Trap[0];
        Bugbear[] bugbears = new Bugbear[0];
        DataInputStream in = null;
        Camera.clear();
        try
        {
            in = new DataInputStream(Player.class.getResourceAsStream(
                    new StringBuffer("/scene/S").append(sceneId).append(".sys").toString()));
            title = in.readUTF();
            musicId = in.readByte();
            effect = in.readByte();
            GameScreen.level = in.readByte();
            Camera.readMap(in);

            int count = in.readByte();
            for (int i = 0; i < count; ++i)
            {
                int x = in.readShort();
                int y = in.readShort();
                int dir = in.readByte();
                if (enter && i == sceneEntry)
                {
                    spawnX = x;
                    spawnY = y;
                    GameScreen.heroes[0].setPosition(x, y);
                    GameScreen.heroes[0].setState(4 + dir);
                }
            }

            encounters = new byte[in.readByte() * 2];
            in.readFully(encounters);

            count = in.readByte();
            exits = new byte[count][6];
            exitTriggers = new byte[count][];
            for (int i = 0; i < count; ++i)
            {
                in.readFully(exits[i]);
                exitTriggers[i] = new byte[in.readByte() * 3];
                in.readFully(exitTriggers[i]);
            }

            count = in.readByte();
            zones = new int[count][5];
            zoneTriggers = new int[count][];
            for (int i = 0; i < count; ++i)
            {
                for (int j = 0; j < 5; ++j)
                {
                    zones[i][j] = in.readShort();
                }
                zoneTriggers[i] = readTriggers(in);
            }

            props = readTraps(in);
            items = readTraps(in);

            bugbears = new Bugbear[in.readByte()];
            for (int i = 0; i < bugbears.length; ++i)
            {
                bugbears[i] = new Bugbear(in.readUTF(), 0);
                bugbears[i].battleId = in.readByte();
                bugbears[i].posX = bugbears[i].homeX = in.readShort();
                bugbears[i].posY = bugbears[i].homeY = in.readShort();
                bugbears[i].range = in.readShort();
                bugbears[i].setState(0);
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer("Scene load error: ").append(sceneId).append(' ').append(e).toString());
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        encounterTable = encounters;
        GameScreen.monsterZones = exits;
        GameScreen.monsterDrops = exitTriggers;
        GameScreen.trapData = zones;
        GameScreen.trapItems = zoneTriggers;
        GameScreen.props = props;
        GameScreen.items = items;
        GameScreen.bugbears = bugbears;
        if (weather)
        {
            GameScreen.loadStage(effect);
        }
    }

    private static int[] readTriggers(DataInputStream in) throws java.io.IOException
    {
        int[] triggers = new int[in.readByte() * 3];
        for (int i = 0; i < triggers.length; ++i)
        {
            triggers[i] = in.readShort();
        }
        return triggers;
    }

    private static Trap[] readTraps(DataInputStream in) throws java.io.IOException
    {
        Trap[] traps = new Trap[in.readByte()];
        for (int i = 0; i < traps.length; ++i)
        {
            traps[i] = new Trap(in.readUTF(), in.readByte());
            traps[i].kind = in.readByte();
            traps[i].type = in.readByte();
            traps[i].flags = in.readByte();
            traps[i].setPosition(in.readShort(), in.readShort());
            traps[i].destX = in.readShort();
            traps[i].destY = in.readShort();
            traps[i].setState(in.readByte());
            traps[i].triggerData = readTriggers(in);
        }
        return traps;
    }

    /**
     * /scene/XEvent.sys: short event count; per event a byte command count; per command a byte
     * opcode, a short argument length and the argument bytes.
     */
    private static void loadEvents()
    {
        byte[][] codes = new byte[0][];
        byte[][][] args = new byte[0][][];
        DataInputStream in = new DataInputStream(Player.class.getResourceAsStream("/scene/XEvent.sys"));
        try
        {
            int count = in.readShort();
            codes = new byte[count][];
            args = new byte[count][][];
            for (int i = 0; i < count; ++i)
            {
                codes[i] = new byte[in.readUnsignedByte()];
                args[i] = new byte[codes[i].length][];
                for (int j = 0; j < codes[i].length; ++j)
                {
                    codes[i][j] = in.readByte();
                    args[i][j] = new byte[in.readUnsignedShort()];
                    in.readFully(args[i][j]);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer("Event init Error: ").append(e).toString());
            codes = new byte[0][];
            args = new byte[0][][];
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
            }
        }
        eventCodes = codes;
        eventArgs = args;
    }

    /**
     * Starts the event encounterId, which every trigger sets before it returns its code. kind is
     * that code (2 for an exit or zone, the prop's type, or a tile code). A second call for the
     * same trigger starts the same event again from its first command.
     */
    public static void showMessage(int kind)
    {
        if (eventCodes == null)
        {
            loadEvents();
        }
        event = encounterId;
        command = 0;
        running = true;
        confirmed = false;
        done = false;
        openCommand();
    }

    /**
     * Runs commands from the current one until one waits for the player; ends the event when
     * none is left.
     */
    private static void openCommand()
    {
        while (event >= 0 && event < eventCodes.length && command < eventCodes[event].length)
        {
            switch (eventCodes[event][command])
            {
            case TEXT:
                try
                {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(eventArgs[event][command]));
                    speaker = in.readUTF();
                    String text = in.readUTF();
                    lines.removeAllElements();
                    Draw.wrapText(lines, text, Screen.width - 24, 0);
                    page = 0;
                    return;
                }
                catch (Exception e)
                {
                    System.out.println(new StringBuffer("Event text error: ").append(event).append(' ').append(e).toString());
                }
                break;
            default:
                break;
            }
            ++command;
        }
        finish();
    }

    /**
     * Ends the event and hands control back to the map, or to the battle when one is running.
     * Held direction keys are dropped, so walking on does not trigger the event again at once.
     */
    private static void finish()
    {
        running = false;
        done = true;
        GameScreen.state = GameScreen.mode == 4 ? 4 : 0;
        KeyMapper.pressed = 0;
    }

    /**
     * Turns the page after a confirm; after the last page the next command runs.
     */
    public static void update()
    {
        if (!running)
        {
            // An event that ended while being started still left the screen in state 1.
            if (GameScreen.state == 1)
            {
                finish();
            }
            return;
        }
        if (confirmed)
        {
            confirmed = false;
            if (++page * LINES >= lines.size())
            {
                ++command;
                openCommand();
            }
        }
    }

    /**
     * Shows page n of the current text again and waits for the player.
     */
    public static void openPage(int n)
    {
        if (event < 0 || event >= eventCodes.length)
        {
            return;
        }
        page = n;
        running = true;
        confirmed = false;
        done = false;
    }

    /**
     * The dialogue box at the bottom of the screen; nothing while no event runs.
     */
    public static void paint(Graphics g)
    {
        if (!running)
        {
            return;
        }
        int boxX = 4;
        int boxW = Screen.width - 8;
        int boxY = Screen.height - 90;
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setFont(Draw.font);
        g.setColor(6630445);
        g.fillRect(boxX, boxY, boxW, 86);
        g.setColor(327936);
        g.drawRect(boxX, boxY, boxW - 1, 85);
        g.drawRect(boxX + 2, boxY + 2, boxW - 5, 81);
        g.setColor(7176295);
        g.drawRect(boxX + 1, boxY + 1, boxW - 3, 83);
        if (speaker.length() > 0)
        {
            g.setColor(16638384);
            g.drawString(speaker, boxX + 8, boxY + 4, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < LINES && page * LINES + i < lines.size(); ++i)
        {
            g.drawString((String) lines.elementAt(page * LINES + i), boxX + 8, boxY + 24 + i * 20,
                    Graphics.TOP | Graphics.LEFT);
        }
        // A small arrow while more pages or commands follow.
        if ((page + 1) * LINES < lines.size() || command + 1 < eventCodes[event].length)
        {
            int ax = boxX + boxW - 14;
            int ay = boxY + 74;
            g.setColor(16638384);
            g.fillTriangle(ax, ay, ax + 8, ay, ax + 4, ay + 5);
        }
    }

    /**
     * Keys arrive mapped: -5 (centre, 5) and -6 (left soft key) turn the page.
     */
    public static void onKeyPressed(int keyCode)
    {
        if (running && (keyCode == -5 || keyCode == -6))
        {
            confirmed = true;
        }
    }

    public static void onKeyReleased(int keyCode)
    {
    }

    /**
     * Stops any event and drops the event table; the next GameScreen loads it again.
     */
    public static void release()
    {
        running = false;
        confirmed = false;
        event = -1;
        lines.removeAllElements();
        eventCodes = null;
        eventArgs = null;
    }
}

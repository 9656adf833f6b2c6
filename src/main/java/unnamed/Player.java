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
 * An event is a list of commands, each an opcode byte and its argument bytes (the opcodes are
 * listed below). TEXT waits for the player; a scripted battle hands the screen to the battle and
 * the event goes on when the battle's trigger or its end gives state 1 back. Unknown opcodes are
 * skipped.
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
    public static int           eventId         = 0;        // 要执行的事件号
    public static int           spawnX          = 0;        // 读档时主角的世界坐标
    public static int           spawnY          = 0;
    public static boolean       shaking         = false;
    /**
     * Screen shake: dx, dy, length in frames, frame counter.
     */
    public static int[]         shakeOffsets    = new int[4];
    public static boolean       forceHud        = false;    // 任何状态都画能量条
    public static boolean       done            = false;    // 当前事件已由玩家确认完毕
    public static int           step            = 0;        // 战斗教学的步骤

    private static final int    TEXT            = 0;        // 对话: UTF 说话人, UTF 内容
    private static final int    TASK            = 1;        // 任务: byte 0 接 1 完成 2 撤下 3 标记, byte 任务号
    private static final int    GIVE            = 2;        // 给予: short 物品号 (负数为主角的属性奖励), short 数量
    private static final int    TAKE            = 3;        // 收走: short 物品号, short 数量
    private static final int    SET             = 4;        // 剧情变量: byte 下标, byte 值
    private static final int    SEAL            = 5;        // 开启封天印: byte 能量条
    private static final int    UPGRADE         = 6;        // 升级菜单: byte 页
    /**
     * Scripted battle: byte round, byte phase (BattleScreen.battleTrigger), byte n, then n pairs
     * of monster animation id and XBugbear row.
     */
    private static final int    BATTLE          = 7;
    private static final int    TRIGGER         = 8;        // 战斗中的下一个剧情点: byte 回合, byte 阶段
    private static final int    TUTORIAL        = 9;        // 战斗教学: byte 步骤
    private static final int    JOIN            = 10;       // 入队: byte GameScreen2.heroes 的下标
    private static final int    MUSIC           = 11;       // 音乐: byte 曲号
    private static final int    FIGHT           = 12;       // 收妖模式: byte 0/1
    /**
     * Screen switch: byte kind, int value. Kinds: 0 hideMap, 1 clearColor, 2 flash, 3 shake for
     * value frames, 4 new-step banner, 5 bugbears drawn in events, 6 bugbear battles, 7 monster
     * level, 8 gauge shown in every state, 9 auto battle allowed.
     */
    private static final int    EFFECT          = 13;
    private static final int    LINES           = 3;        // 每页行数

    private static byte[][]     eventCodes      = null;     // 每个事件的指令
    private static byte[][][]   eventArgs       = null;     // 每条指令的参数
    private static int          event           = -1;
    private static int          command         = 0;
    private static boolean      running         = false;    // 正在显示对话
    private static boolean      waitBattle      = false;    // 等剧情战斗加载完
    private static boolean      paused          = false;    // 等战斗交回控制 (state 1)
    private static boolean      confirmed       = false;
    private static String       speaker         = "";
    private static Vector       lines           = new Vector();
    private static int          page            = 0;

    public Player(GameScreen gs)
    {
        activeScreen = gs;
        // The event table is loaded once and shared by later Players until release drops it.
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
        // A save load (-1) neither moves the leader nor reloads the weather.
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
        // Every table starts empty, so a failed read still installs empty tables below instead of
        // keeping the last scene's.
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

            // Counts are signed bytes; a count over 127 reads as negative and stops the load.
            int count = in.readByte();
            for (int i = 0; i < count; ++i)
            {
                int x = in.readShort();
                int y = in.readShort();
                int dir = in.readByte();
                // Every entry point is read to keep the stream in step, but only the chosen one is
                // used.
                if (enter && i == sceneEntry)
                {
                    spawnX = x;
                    spawnY = y;
                    GameScreen.heroes[0].setPosition(x, y);
                    // This is the same 4 + direction state that join gives a new member.
                    GameScreen.heroes[0].setState(4 + dir);
                }
            }

            // n pairs take 2n bytes.
            encounters = new byte[in.readByte() * 2];
            in.readFully(encounters);

            count = in.readByte();
            exits = new byte[count][6];
            exitTriggers = new byte[count][];
            for (int i = 0; i < count; ++i)
            {
                in.readFully(exits[i]);
                // n triples take 3n bytes.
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
                // A bugbear starts at its home point.
                bugbears[i].posX = bugbears[i].homeX = in.readShort();
                bugbears[i].posY = bugbears[i].homeY = in.readShort();
                bugbears[i].range = in.readShort();
                bugbears[i].setState(0);
            }
        }
        catch (Exception e)
        {
            // Values read before the error stay set; later tables stay empty or partly filled.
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
        // Installed even after an error, so GameScreen never keeps the previous scene's tables.
        encounterTable = encounters;
        GameScreen.exitZones = exits;
        GameScreen.exitTriggers = exitTriggers;
        GameScreen.trapData = zones;
        GameScreen.trapTriggers = zoneTriggers;
        GameScreen.props = props;
        GameScreen.items = items;
        GameScreen.bugbears = bugbears;
        if (weather)
        {
            GameScreen.loadEffect(effect);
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
            // Java evaluates arguments left to right, so the UTF name is read before the byte, as
            // the file orders them (the same holds for x before y below).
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
                // An unsigned byte allows up to 255 commands per event; argument lengths are
                // unsigned shorts.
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
            // An empty table ends every event as soon as it starts.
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
     * Starts the event eventId, which every trigger sets before it returns its code. kind is
     * that code (2 for an exit or zone, the prop's type, or a tile code). A second call for the
     * same trigger starts the same event again from its first command.
     */
    public static void showMessage(int kind)
    {
        if (eventCodes == null)
        {
            loadEvents();
        }
        // An eventId outside the table ends at once through finish.
        event = eventId;
        command = 0;
        running = false;
        waitBattle = false;
        paused = false;
        confirmed = false;
        done = false;
        // This can end the whole event before showMessage returns; update deals with that case.
        openCommand();
    }

    /**
     * Runs commands from the current one until one waits for the player or the battle; ends the
     * event when none is left.
     */
    private static void openCommand()
    {
        while (event >= 0 && event < eventCodes.length && command < eventCodes[event].length)
        {
            try
            {
                // Each command reads only its own argument bytes. A short or bad argument throws,
                // is logged, and the command is skipped.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(eventArgs[event][command]));
                switch (eventCodes[event][command])
                {
                case TEXT:
                    speaker = in.readUTF();
                    String text = in.readUTF();
                    lines.removeAllElements();
                    // The box runs from 4 to width - 4 and text starts at 12, so width - 24 leaves
                    // a 12-pixel right margin.
                    Draw.wrapText(lines, text, Screen.width - 24, 0);
                    page = 0;
                    running = true;
                    // command is not advanced here; update does that after the last page.
                    return;
                case TASK:
                    task(in.readByte(), in.readByte());
                    break;
                case GIVE:
                {
                    int id = in.readShort();
                    int n = in.readShort();
                    // Negative ids are rewards to the leader and are passed on unchanged.
                    if (id >= 0)
                    {
                        MenuPanel.addItem(id, n);
                    }
                    else
                    {
                        GameScreen.heroes[0].applyStatBonus(id, n);
                    }
                    break;
                }
                case TAKE:
                {
                    int id = in.readShort();
                    MenuPanel.consumeItem(id, in.readShort());
                    break;
                }
                case SET:
                {
                    int index = in.readByte();
                    GameScreen.missionData[index] = in.readByte();
                    // Props show, hide and change with the new value at once.
                    GameScreen.updateProps();
                    break;
                }
                case SEAL:
                    GameScreen.resetGauge(in.readByte());
                    break;
                case UPGRADE:
                    // The menu takes over the screen and the event ends; its back key returns
                    // to the map (state 0).
                    activeScreen.panel = new UpgradeMenu();
                    activeScreen.panel.open(in.readByte());
                    // Commands after UPGRADE never run.
                    end(7);
                    return;
                case BATTLE:
                {
                    int round = in.readByte();
                    BattleScreen.battleTrigger = new int[] {round, in.readByte()};
                    BattleScreen.encounter = new byte[in.readByte() * 2];
                    in.readFully(BattleScreen.encounter);
                    // Filled later by the battle load, one monster per pair.
                    BattleScreen.monsters = new Enemy[BattleScreen.encounter.length / 2];
                    BattleScreen.isRandomBattle = false;
                    // Loading phases 0, 4 and 5 build the battle while the state stays 1.
                    GameScreen.loading = true;
                    GameScreen.loadingPhase = 0;
                    running = false;
                    waitBattle = true;
                    // The return skips the ++command at the end of the loop, so it is done here
                    // and the event resumes after BATTLE.
                    ++command;
                    return;
                }
                case TRIGGER:
                {
                    int round = in.readByte();
                    BattleScreen.battleTrigger = new int[] {round, in.readByte()};
                    break;
                }
                case TUTORIAL:
                {
                    // The battle's current step becomes tutorial step 27, which shows the next
                    // text; steps 3-13 queue the replaced step (pendingAction) again after it.
                    step = in.readByte();
                    ActionNode node = activeScreen.battle.actionQueue;
                    activeScreen.battle.pendingAction = node.types[0];
                    node.types[0] = 27;
                    node.done[0] = false;
                    // State 4 lets the battle run the replaced step.
                    GameScreen.state = 4;
                    break;
                }
                case JOIN:
                    join(in.readByte());
                    break;
                case MUSIC:
                    musicId = in.readByte();
                    // musicId 3 gives "3.mid".
                    Screen.music.track = new StringBuffer().append(musicId).append(".mid").toString();
                    Audio.state = 0;
                    if (Screen.soundOn)
                    {
                        Screen.music.stop();
                        Screen.music.setLoops(-1);
                        Screen.music.play();
                    }
                    break;
                case FIGHT:
                    GameScreen.fighting = in.readByte() != 0;
                    break;
                case EFFECT:
                    effect(in.readByte(), in.readInt());
                    break;
                default:
                    break;
                }
            }
            catch (Exception e)
            {
                System.out.println(new StringBuffer("Event error: ").append(event).append(' ').append(command)
                        .append(' ').append(e).toString());
            }
            // Also runs after a failed command, so a bad command is skipped, not retried.
            ++command;
        }
        finish();
    }

    /**
     * The task log: 0 a new task, 1 a completed one (it leaves the open list if it is there), 2
     * a task dropped from the open list, 3 a task marked as changed.
     */
    private static void task(int op, int id)
    {
        switch (op)
        {
        case 0:
            MenuPanel.addTask(id);
            break;
        case 1:
            // The task leaves the open list only if it is there; it is added to the completed list
            // either way.
            for (int i = 0; i < MenuPanel.availableTaskCount; ++i)
            {
                if (MenuPanel.availableTaskIds[i] == id)
                {
                    MenuPanel.removeTask(id);
                    break;
                }
            }
            MenuPanel.addCompletedTask(id);
            break;
        case 2:
            MenuPanel.removeTask(id);
            break;
        case 3:
            MenuPanel.markChanged(id);
            break;
        default:
            break;
        }
    }

    /**
     * Roster member k joins the party at the leader's place; it starts following after the one
     * before it has made four steps, as after a scene load.
     */
    private static void join(int k)
    {
        // A new array one longer; the members keep their order and the newcomer goes last.
        PlayerUnit[] party = new PlayerUnit[GameScreen.heroes.length + 1];
        System.arraycopy(GameScreen.heroes, 0, party, 0, GameScreen.heroes.length);
        PlayerUnit hero = GameScreen2.heroes[k];
        PlayerUnit last = GameScreen.heroes[GameScreen.heroes.length - 1];
        hero.setPosition(GameScreen.heroes[0].posX, GameScreen.heroes[0].posY);
        // The newcomer faces the same way as the leader.
        hero.setState(GameScreen.heroes[0].state % 4 + 4);
        hero.comboReady = false;
        hero.comboCount = 0;
        hero.active = true;
        hero.visible = true;
        hero.checkOnScreen();
        last.comboReady = false;
        last.comboCount = 0;
        party[party.length - 1] = hero;
        GameScreen.heroes = party;
    }

    private static void effect(int kind, int value)
    {
        switch (kind)
        {
        case 0:
            GameScreen.hideMap = value != 0;
            break;
        case 1:
            GameScreen.clearColor = value;
            break;
        case 2:
            GameScreen.flashing = true;
            GameScreen.flashStep = 0;
            break;
        case 3:
            // Shake by 2 and -2 for value frames, counted from 0.
            shakeOffsets[0] = 2;
            shakeOffsets[1] = -2;
            shakeOffsets[2] = value;
            shakeOffsets[3] = 0;
            shaking = true;
            break;
        case 4:
            GameScreen.newStepAnim.setFrame(0);
            GameScreen.showHintBottom = value != 0;
            break;
        case 5:
            GameScreen.bugbearReady = value != 0;
            break;
        case 6:
            GameScreen.spawnEnabled = value != 0;
            break;
        case 7:
            GameScreen.level = value;
            break;
        case 8:
            forceHud = value != 0;
            break;
        case 9:
            GameScreen.autoMove = value != 0;
            break;
        default:
            break;
        }
    }

    /**
     * Ends the event and hands control back to the map, or to the battle when one is running.
     * Held direction keys are dropped, so walking on does not trigger the event again at once.
     */
    private static void finish()
    {
        // Battle mode 4 takes back state 4; anything else goes to the map, state 0.
        end(GameScreen.mode == 4 ? 4 : 0);
    }

    private static void end(int state)
    {
        running = false;
        waitBattle = false;
        paused = false;
        done = true;
        GameScreen.state = state;
        KeyMapper.pressed = 0;
    }

    /**
     * Turns the page after a confirm; after the last page the next command runs. A waiting
     * event goes on once the battle is built, and again when the battle gives state 1 back.
     */
    public static void update()
    {
        if (waitBattle)
        {
            // Waits until battle mode is on and the loading phases have finished.
            if (GameScreen.mode == 4 && !GameScreen.loading)
            {
                waitBattle = false;
                paused = true;
                // Hands the screen to the battle; the event stays paused until the battle sets
                // state 1.
                GameScreen.state = 4;
            }
            return;
        }
        if (paused)
        {
            // The battle's trigger or its end sets state 1, and the commands after BATTLE or
            // TRIGGER go on.
            if (GameScreen.state == 1)
            {
                paused = false;
                done = false;
                openCommand();
            }
            return;
        }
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
            // With 7 lines there are pages 0, 1 and 2. The third confirm makes page 3, 9 >= 7, and
            // the next command runs.
            if (++page * LINES >= lines.size())
            {
                ++command;
                // In the battle tutorial each text is a page that BattleScreen (step 27) reads
                // through done and step; openPage or the next trigger goes on.
                if (step > 0 && GameScreen.mode == 4)
                {
                    running = false;
                    paused = true;
                    done = true;
                    return;
                }
                // The next command may be another TEXT or may end the event.
                openCommand();
            }
        }
    }

    /**
     * Goes on with the tutorial's next text and shows its page n.
     */
    public static void openPage(int n)
    {
        if (paused)
        {
            paused = false;
            done = false;
            openCommand();
        }
        // Only a TEXT reached by openCommand sets running; if the event ended instead, page stays
        // as it was.
        if (running)
        {
            page = n;
        }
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
        // Above the gauge while forceHud shows it.
        int boxY = Screen.height - (forceHud ? 120 : 90);
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setFont(Draw.font);
        g.setColor(6630445);
        // An 86-pixel box with three frame lines inset by 0, 1 and 2.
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
            // Lines sit 20 pixels apart from boxY + 24, so the third one starts at boxY + 64.
            g.drawString((String) lines.elementAt(page * LINES + i), boxX + 8, boxY + 24 + i * 20,
                    Graphics.TOP | Graphics.LEFT);
        }
        // A small arrow while more pages or commands follow.
        if ((page + 1) * LINES < lines.size() || command + 1 < eventCodes[event].length)
        {
            // running is set only by a TEXT in a valid event, so event indexes eventCodes here.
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
        // Confirms count only while text is showing.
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
        waitBattle = false;
        paused = false;
        confirmed = false;
        done = false;
        step = 0;
        event = -1;
        // A scripted battle left by a scene change (the tutorial's last step) must not make the
        // next battle scripted too.
        BattleScreen.isRandomBattle = true;
        lines.removeAllElements();
        // A null table makes the next Player load it again.
        eventCodes = null;
        eventArgs = null;
    }
}

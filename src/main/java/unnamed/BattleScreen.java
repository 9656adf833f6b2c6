/*
 * Runs one turn-based fight. initBattle builds the party sprites, the monsters, the rewards and
 * the images. update advances one frame, handleKey turns keys into choices, render draws the
 * frame, and releaseBattle frees everything. Each step of the fight is a numbered node type in a
 * tree of ActionNode objects rooted at actionQueue. The handlers work only on the entries of the
 * current node. prependNode and appendNode queue the steps that follow, and markNodeDone moves on
 * once every entry is done. Heroes act first in a round, then monsters. SkillAction and
 * BuffManager receive this object and run several node types.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    /**
     * Set when the party falls while Balance.primary[7] is nonzero, in place of calling gameOver.
     * Nothing in this class sets it back to false.
     */
    public boolean defeatPending = false;
    /**
     * Pair of round and phase, compared in update against turnCounter: element 0 with the low 16
     * bits and element 1 with the enemy-phase bit, which is 0 for heroes and 1 for monsters. When
     * both match, the trigger is cleared and GameScreen.state becomes 1. A round of 999 is also
     * tested by initBattle for the banner and by the defeat path in update.
     */
    public static int[] battleTrigger = null;
    /**
     * Selects the boss formulas in initBattle for random encounters. Bosses get higher growth,
     * capped at 70 rather than 60, a random attack bonus, a wider HP spread and a flat experience
     * reward that is not summed per monster.
     */
    public static boolean isBossBattle = false;
    /**
     * Images for the whole fight, held in 45 fixed slots. render, drawMenu and drawHeroStatus
     * index them directly, so the slot numbers must match what initBattle and gameOver load. Slot
     * 30 holds the same image as slot 23.
     */
    public Image[] images = null;
    /**
     * Labels of the action wheel, indexed by actionIndex. handleKey treats 0 as active skills, 1
     * as attack, 2 as defend, 3 as items and 4 as skills paid with SP.
     */
    public static String[] actionLabels = {"\u672f", "\u653b", "\u5fa1", "\u7269", "\u7edd"};
    /**
     * Resting spots of the five wheel boxes around the screen centre. Slot 0, 30 pixels above the
     * centre, is where the selected action settles. Slots 1 to 4 form a ring at and below the
     * centre.
     */
    public static int[] menuTargetX = {Screen.centerX, Screen.centerX - 40, Screen.centerX - 20, Screen.centerX + 20, Screen.centerX + 40};
    public static int[] menuTargetY = {Screen.centerY - 30, Screen.centerY, Screen.centerY + 30, Screen.centerY + 30, Screen.centerY};
    /**
     * Animated box positions, indexed by action rather than by slot. update moves action
     * (actionIndex + i) % 5 toward slot i, so changing actionIndex by one sends every box one slot
     * around. All boxes start at the centre, so the first slide fans them out.
     */
    public static int[] menuCurrentX = {Screen.centerX, Screen.centerX, Screen.centerX, Screen.centerX, Screen.centerX};
    public static int[] menuCurrentY = {Screen.centerY, Screen.centerY, Screen.centerY, Screen.centerY, Screen.centerY};
    /**
     * Targeting of the current item or enemy action. -1 means an enemy attack on one hero, or a
     * failed item check. 0 means one downed hero, 1 the whole party, 2 one chosen hero, and 100 an
     * item that ends the fight. render draws pointers over every live hero for 1 and 100.
     */
    public int targetMode = 0;
    /**
     * Frame 0 to 8 of the regen float of node 30, used as the column of animOffsets[1]. At 9 the
     * regen is applied and the counter goes back to 0.
     */
    public int frameTick = 0;
    /**
     * Float paths of hit numbers. Row 2d holds x offsets and row 2d+1 holds y offsets for
     * direction d, which is taken from effects[j][1]. The column is the effect frame
     * effects[j][2]. An effect ends when its frame reaches the x row's length of 8, so only node
     * 30 reads the ninth y entry.
     */
    public int[][] animOffsets = {{0, -1, -2, -3, -4, -5, -6, -7}, {-50, -70, -80, -85, -88, -90, -91, -92, -93},
            {0, 1, 2, 3, 4, 5, 6, 7}, {-50, -70, -80, -85, -88, -90, -91, -92, -93}};
    public int phase = 0;
    /**
     * Battle index of the hero whose turn it is. In the enemy phase update reuses it for the hero
     * a monster attacks, picked at random.
     */
    public int activeHeroIndex = 0;
    /**
     * Index into monsters of the chosen target. In the enemy phase advanceMonsterTurn reuses it
     * for the monster that is acting, so every enemy-side handler reads the actor from here.
     */
    public int targetIndex = 0;
    /**
     * Hero who opened the item list, saved on confirm and restored by node 7 so the item spends
     * that hero's turn.
     */
    public int savedHeroIndex = 0;
    /**
     * Set to 1 by update when the whole party falls.
     */
    public static int battleRound = 0;
    /**
     * Vertical pixel offset of the description text in drawMenu. Node 6 lowers it by one each
     * frame while the text is taller than its box.
     */
    public int menuScroll = 0;
    public int tickCounter = 0;
    /**
     * Level of the skill being cast. Together with SkillAction.skillId it selects the cost column,
     * 5 + skillLevel, of PlayerUnit.unitStats.
     */
    public int skillLevel = 0;
    /**
     * One battle sprite per GameScreen.heroes entry, in the same order. initBattle sets slotIndex
     * to the array index, so GameScreen.heroes[slotIndex] holds the hero's stats.
     */
    public BattleHero[] heroes = null;
    /**
     * Static so the other battle classes can reach it. releaseBattle releases each monster and
     * sets the array to null.
     */
    public static Enemy[] monsters = null;
    /**
     * Animation played when an item takes effect, created again for each use. render draws it only
     * while flags is 0.
     */
    public Animation useItemAnim = null;
    public Animation pointAnim = null;
    /**
     * initBattle stores the same skill05 animation in backgroundAnim and effectAnim. update and
     * render drive it through effectAnim, and releaseBattle releases it through backgroundAnim.
     */
    public Animation backgroundAnim = null;
    public Animation effectAnim = null;
    /**
     * Heroes and monsters in one array. sortActors re-sorts it by y every frame so that render
     * draws the lower actors last.
     */
    public Actor[] actors = null;
    /**
     * Node type to return to when a message box (node 4) is dismissed or target selection is
     * cancelled.
     */
    public int pendingAction = 0;
    /**
     * Hero whose level-ups step 3 of the victory sequence is checking. A key press at step 4 or 6
     * moves it to the next hero.
     */
    public int heroAnimIndex = 0;
    /**
     * Bit 1 is set when a hero reaches a monster in node 20. Bit 2 is set while an item waits for
     * the hero's pose to end. render draws useItemAnim only when flags is 0, which node 8 sets
     * once the pose ends.
     */
    public byte flags = 0;
    /**
     * Round number in the low 16 bits, starting at 1, with bit 16 set during the enemy phase.
     * Example: 0x10003 is round 3 with the monsters acting. advanceMonsterTurn then adds 1 and
     * masks with 0xffff, which gives 4 and clears the bit.
     */
    public int turnCounter = 0;
    /**
     * Frame counter shared by many nodes, bumped once at the end of every update and wrapped after
     * 100000. A handler that sets it to -1 makes the bump land on 0 in the same frame. render also
     * uses it to raise the gain numbers through turnOffsets.
     */
    public int stateTimer = 0;
    /**
     * menuRow is the visible row, 0 to 3, and menuPage is the list index of the top row. The entry
     * under the cursor is menuItems[menuPage + menuRow].
     */
    public int menuRow = 0;
    public int menuPage = 0;
    /**
     * Text of the node 4 message box and of the level-up box in the victory sequence.
     */
    public static String message = "";
    /**
     * Item id under the cursor, used as the row of GameScreen.itemStats and GameScreen.itemNames.
     */
    public int selectedItem = 0;
    /**
     * Upper byte of itemStats[selectedItem][0], read when an item is confirmed. Bits 0x10, 0x20
     * and 0x40 choose the targeting in handleKey, and for 0x10 items the low three bits choose the
     * check.
     */
    public int itemFlags = 0;
    /**
     * Entries of the open list. For actionIndex 0 and 4 it is the hero's own skill array, assigned
     * by reference. For 3 it holds inventory slot indexes, and for the shop (5) it holds item ids
     * 80 to 92.
     */
    public int[] menuItems = null;
    /**
     * Sub-state of nodes 8 and 26: 0 for a hero's item use, 2 for a monster's action, 3 for an
     * animation-only step, and -1 once node 26 has finished.
     */
    public int menuMode = 0;
    /**
     * Hero targeted by an item or ally skill. nextAliveHero and prevAliveHero step it.
     */
    public int heroTargetIndex = 0;
    /**
     * Wheel action restored when the shop (actionIndex 5) is closed with -7.
     */
    public int savedAction = 0;
    /**
     * Wrapped lines of the description for the entry under the cursor, drawn by drawMenu.
     */
    public Vector logLines = new Vector();
    /**
     * Set to 2 on a monster critical, rolled against its stats[3] when its turn starts.
     * physicalDamage and magicDamage set it back to 1.
     */
    public byte damageMultiplier = 1;
    /**
     * True while node 8 plays the item animation, after the hero's pose has ended.
     */
    public boolean useItemActive = false;
    /**
     * True through the monster phase. handleKey drops every key while it is set, and node types 0
     * and 2 in update act only then.
     */
    public boolean enemyTurn = false;
    /**
     * When true, nextAliveHero and prevAliveHero stop on downed heroes instead of live ones.
     * Revive skills and items set it.
     */
    public boolean targetOnlyDead = false;
    /**
     * Offsets of the battle view in render. They are translated back before the status strip, top
     * bar and banner are drawn.
     */
    public int shakeY = 0;
    public int shakeX = 0;
    /**
     * Rise in pixels of the HP and MP gain numbers, indexed by stateTimer 0 to 6. render uses the
     * small digits for the last three frames and clears the gains at frame 6.
     */
    public byte[] turnOffsets = {8, 16, 24, 32, 28, 30, 27};
    /**
     * Marks heroes that gained a level in the victory sequence. Step 3 then updates column 0 of
     * their heroStatSnapshot row.
     */
    public boolean[] heroDone = null;
    /**
     * True when node 2 was reached from a skill list, so confirming there casts
     * SkillAction.skillId instead of a plain attack.
     */
    public boolean skillIsTargeted = false;
    /**
     * Current node of the step tree. Every handler loops over its types and done arrays, and
     * markNodeDone replaces it with the next node once all entries are done.
     */
    public ActionNode actionQueue = null;
    /**
     * Runs nodes 21, 24 and 25 and draws their overlays.
     */
    public SkillAction skillManager = new SkillAction(this);
    /**
     * Step of the victory sequence in node 14: 0 waits, 3 checks level-ups, 4 and 6 show the
     * level-up box, 8 grows the drop box, 9 shows drops and 11 stands in when there are none, 12
     * shows experience, and 13 shows gold and then starts loading.
     */
    public int introStep = 0;
    /**
     * False for scripted encounters, whose encounter array is filled before initBattle and whose
     * rewards come straight from the tables. The exits from the fight in this class set it back to
     * true.
     */
    public static boolean isRandomBattle = true;
    /**
     * Only in cave fights can an item with bit 0x10 and low bits 0 be used, through targetMode
     * 100.
     */
    public static boolean isCaveBattle = false;
    /**
     * Cleared at the start of each update. Nodes 38 to 40 use it to advance hero hit poses only
     * once per frame, even when the current node holds several such entries; heroFallsAdvanced
     * does the same for node 32.
     */
    public boolean heroHitsAdvanced = false;
    public boolean heroFallsAdvanced = false;
    /**
     * Sliding banner. Phase 0 halves warningX from the screen width down to 0, phase 1 holds for
     * 10 frames, and phase 2 blinks for 35 frames before showingWarning goes false.
     */
    public boolean showingWarning = false;
    public int warningPhase = 0;
    public int warningTimer = 0;
    public int warningX = 0;
    /**
     * Height of the black bar over the top of the screen. initBattle sets it to 20. It stays while
     * the banner runs and then shrinks by 4 pixels a frame: 16, 12, 8, 4, 0.
     */
    public int topBarHeight = 30;
    /**
     * Rest position of effectAnim. Node 9 sets it 25 pixels left of and 50 pixels above hero 1,
     * and node 23 puts effectAnim back there after hero 1 acts.
     */
    public static int cameraHomeX = 0;
    public static int cameraHomeY = 0;
    /**
     * Chooses whether render draws effectAnim before or after the actors.
     */
    public static boolean drawEffectsOnTop = false;
    /**
     * Two bytes per monster: the animation id at the even index and the kind, a row of the bugbear
     * tables, at the odd index. initBattle fills it for random fights. Scripted fights set it
     * beforehand, and its length then gives the monster count.
     */
    public static byte[] encounter = null;
    // battleId of the bugbear that started the fight. initBattle picks the monsters from
    // Player.encounterTable and does not read it.
    public static int enemyGroup = 0;
    /**
     * Per hero: strength, speed, defense, agility, wisdom and attack as they were when the fight
     * began.
     */
    public int[][] heroStatSnapshot = null;
    /**
     * Draws buff icons and hit effects and runs nodes 28, 29, 33, 34, 35, 37 and 41.
     */
    public BuffManager effectRenderer = new BuffManager(this);
    /**
     * One 16-row ARGB strip used by the darkening effect of skills 10 to 17. Pixel data starts at
     * index 2. Index 0 holds the running alpha and index 1 counts frames.
     */
    public int[] screenPixels = null;
    public static boolean isBlackScreen = false;
    /**
     * -1 draws nothing. Any other value fills the battle view with that colour. The darkening
     * effect sets it to 0, black, after its tenth frame.
     */
    public static int screenTint = -1;
    /**
     * While set, render writes the name of the skill under the list cursor at the top of the
     * screen.
     */
    public static boolean showSkillName = false;
    /**
     * autoFighting makes update call updateAutoBattle each frame. autoPendingAction lets one
     * synthetic key through handleKey. autoTimer paces the presses, autoChoice is the skill row
     * picked, and autoTarget is the last monster still on screen.
     */
    public boolean autoFighting = false;
    public boolean autoPendingAction = false;
    public int autoTimer = 0;
    public int autoChoice = 0;
    public int autoTarget = 0;
    // 0 = several monsters, 1 = one monster left, 2 = one weak monster left, 3 = not enough MP
    public int autoMode = 0;
    // monster positions by monster count
    public int[][][] monsterPositions = {{{57, 217}}, {{57, 190}, {67, 245}}, {{57, 180}, {67, 222}, {57, 260}},
            {{35, 190}, {72, 210}, {40, 230}, {77, 250}}, {{35, 190}, {72, 205}, {40, 220}, {77, 235}, {45, 250}}};
    /**
     * Experience per hero. It is summed over the monsters, except in boss fights, where it is set
     * outright.
     */
    public int expReward = 0;
    /**
     * A short holding the sum of monster gold. The end of initBattle divides it per hero and
     * scales it.
     */
    public short goldReward = 0;
    /**
     * Item ids rolled when the fight starts, added to the inventory on victory and listed in the
     * drop box. addDropItem grows it by one entry at a time.
     */
    public static short[] dropItems = null;
    /**
     * Hero position saved when an attack or skill is confirmed. Node 23 snaps the hero back to it.
     */
    public int returnX;
    public int returnY;
    /**
     * Selected wheel action 0 to 4, or 5 while the shop list is open.
     */
    public int actionIndex;
    /**
     * Half height of the drop box while it grows in victory step 8.
     */
    public int introBarHeight;
    /**
     * Red ARGB strip whose alpha render raises while node 16 is shown.
     */
    public int[] gameOverPixels;

    public BattleScreen() {
        returnX = 0;
        returnY = 0;
        actionIndex = 0;
        introBarHeight = 0;
        gameOverPixels = null;
    }

    /**
     * Builds a fight from scratch. It positions the party by size, rolls or reads the encounter,
     * scales monster stats and rewards to GameScreen.level, loads the images, and starts the step
     * tree with node 9. It must run before update, render or handleKey, because those read heroes,
     * monsters, actors and actionQueue without null checks. dropItems must be null or empty
     * beforehand, since this method only grows it; releaseBattle sets it to null.
     */
    public final void initBattle() {
        // The absorb animation is freed for the length of the fight; releaseBattle loads it again.
        releaseAbsorbAnim();
        shakeX = 0;
        shakeY = 0;
        // Balance.primary[7] being nonzero, together with a trigger round of 999, turns on the
        // sliding warning banner.
        if (Balance.primary[7] != 0 && battleTrigger[0] == 999) {
            showingWarning = true;
        }
        warningPhase = 0;
        warningTimer = 0;
        heroAnimIndex = 0;
        topBarHeight = 20;
        actionIndex = 0;
        // The banner starts at the right edge and halves its x each frame.
        warningX = Screen.width;
        effectAnim = new Animation("/animationFile/skill05", 0);
        backgroundAnim = effectAnim;
        // Only some slots are loaded. Code that draws images[1] depends on it being filled
        // elsewhere, by gameOver; slots 15, 43 and 44 are loaded after the nulls below.
        images = new Image[45];
        // fight3 is drawn once straight onto the canvas and then dropped, so it is seen only until
        // the first render.
        images[0] = Draw.loadImage("/animationFile/fight/fight3.png");
        Camera.canvasGraphics.setClip(0, 0, Screen.width, Screen.height);
        Camera.canvasGraphics.drawImage(images[0], 0, 0, 20);
        images[0] = null;
        images[4] = Draw.loadImage("/gamemenu/62.png");
        images[5] = Draw.loadImage("/gamemenu/15.png");
        images[6] = Draw.loadImage("/gamemenu/14.png");
        images[11] = Draw.loadImage("/animationFile/fight/bloodLine.png");
        images[12] = null;
        images[13] = null;
        images[14] = Draw.loadImage("/animationFile/fight/dodge.png");
        images[15] = null;
        images[18] = Draw.loadImage("/fightmenu/8.png");
        images[19] = Draw.loadImage("/fightmenu/0.png");
        images[20] = null;
        images[21] = null;
        images[22] = null;
        images[23] = Draw.loadImage("/gamemenu/6.png");
        images[24] = null;
        images[25] = null;
        images[26] = null;
        images[27] = null;
        images[28] = null;
        images[29] = null;
        // Slot 30 shares slot 23's image. render draws monster numbers from slot 30 and hero
        // numbers from slot 23.
        images[30] = images[23];
        images[31] = Draw.loadImage("/animationFile/fight/immune.png");
        images[32] = Draw.loadImage("/fightmenu/16.png");
        images[33] = null;
        images[34] = null;
        images[35] = null;
        images[36] = null;
        images[37] = null;
        images[38] = null;
        images[39] = null;
        images[40] = null;
        images[41] = null;
        images[42] = null;
        images[43] = null;
        images[44] = null;
        // big digits of the rising numbers, the auto battle icon (two 19x20 cells) and its label
        // (two 101x15 cells: offered, running)
        images[15] = Draw.loadImage("/animationFile/fight/bigNumber.png");
        images[43] = Draw.loadImage("/animationFile/fight/auto.png");
        images[44] = Draw.loadImage("/animationFile/fight/autoText.png");
        // One battle sprite per party member, loaded by hero type. slotIndex keeps the party index
        // so GameScreen.heroes[slotIndex] gives the hero's stats.
        heroes = new BattleHero[GameScreen.heroes.length];
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            heroes[i] = new BattleHero("/animationFile/hero10" + GameScreen.heroes[i].type, 0);
            heroes[i].setState(0);
            heroes[i].slotIndex = i;
        }
        // Fixed spots by party size. A party of any other size keeps the positions the sprites
        // were created with.
        switch (heroes.length) {
            case 1:
                heroes[0].x = 202;
                heroes[0].y = 217;
                break;
            case 2:
                heroes[0].x = 205;
                heroes[0].y = 245;
                heroes[1].x = 205;
                heroes[1].y = 205;
                break;
            case 3:
                heroes[1].x = 195;
                heroes[1].y = 205;
                heroes[0].x = 190;
                heroes[0].y = 232;
                heroes[2].x = 202;
                heroes[2].y = 258;
                break;
            default:
                break;
        }
        int monsterCount = 0;
        int entryCount;
        // A random fight rolls the monster count: below 20 gives one, below 50 two, and anything
        // else three. Each monster then draws a kind pair from Player.encounterTable, so the same
        // kind can appear more than once.
        if (isRandomBattle) {
            int roll;
            if ((roll = Draw.nextRandom(100)) < 20) {
                monsterCount = 1;
            } else if (roll < 50) {
                monsterCount = 2;
            } else if (roll < 100) {
                monsterCount = 3;
            }
            // encounterTable holds pairs of animation id and kind, so half its length is the
            // number of kinds to pick from.
            int kinds = Player.encounterTable.length / 2;
            System.out.println("有几种怪 n = " + kinds);
            entryCount = monsterCount * 2;
            System.out.println("战斗有几个怪*2 len = " + entryCount);
            encounter = new byte[entryCount];
            for (int i = 0; i < entryCount; i += 2) {
                int pick = Draw.nextRandom(kinds);
                System.out.println("抽到谁了 ran = " + pick);
                encounter[i] = Player.encounterTable[pick * 2];
                encounter[i + 1] = Player.encounterTable[pick * 2 + 1];
                System.out.println(GameScreen.bugbearDrops[encounter[i + 1]].length + "个物品");
                // Each drop row of a kind holds an item id and a percent. A roll below the percent
                // adds the item, so one monster can yield several drops and two monsters can add
                // the same item twice.
                for (int j = 0; j < GameScreen.bugbearDrops[encounter[i + 1]].length; j++) {
                    if (Draw.nextRandom(100) < GameScreen.bugbearDrops[encounter[i + 1]][j][1]) {
                        addDropItem((short) GameScreen.bugbearDrops[encounter[i + 1]][j][0]);
                        System.out.println("添加物品 " + GameScreen.bugbearDrops[encounter[i + 1]][j][0]);
                    }
                }
            }
            // With no drops rolled, an empty array lets the victory code read dropItems.length
            // safely.
            if (dropItems == null) {
                dropItems = new short[0];
            }
            for (int i = 0; i < dropItems.length; i++) {
                System.out.print(dropItems[i] + " ");
            }
            System.out.println();
            monsters = new Enemy[entryCount / 2];
        } else {
            // Scripted fight: encounter was filled before this call, so only the drops are rolled
            // here.
            entryCount = encounter.length;
            for (int i = 0; i < entryCount; i += 2) {
                System.out.println(GameScreen.bugbearDrops[encounter[i + 1]].length + "个物品");
                for (int j = 0; j < GameScreen.bugbearDrops[encounter[i + 1]].length; j++) {
                    if (Draw.nextRandom(100) < GameScreen.bugbearDrops[encounter[i + 1]][j][1]) {
                        addDropItem((short) GameScreen.bugbearDrops[encounter[i + 1]][j][0]);
                        System.out.println("添加物品 " + GameScreen.bugbearDrops[encounter[i + 1]][j][0]);
                    }
                }
            }
            if (dropItems == null) {
                dropItems = new short[0];
            }
        }
        expReward = 0;
        goldReward = 0;
        int entry = 0;
        int slot = 0;
        // entry steps through the byte pairs and slot through the monsters, so pair 2k feeds
        // monster k.
        while (entry < entryCount) {
            byte monsterId = encounter[entry];
            monsters[slot] = new Enemy("/animationFile/monster" + monsterId, 0, monsterId);
            monsters[slot].setState(0);
            byte kind = encounter[entry + 1];
            // The first nine table columns become the base stats. Column 11 becomes stats[9], the
            // height at which render draws the monster's HP bar. Columns 9 and 10 hold the fixed
            // experience and gold used by scripted fights.
            System.arraycopy(GameScreen.bugbearStats[kind], 0, monsters[slot].stats, 0, 9);
            // The pair table read after the stats holds (skill id, percent chance) pairs.
            monsters[slot].skillList = GameScreen.bugbearPaths[kind];
            monsters[slot].stats[9] = GameScreen.bugbearStats[kind][11];
            if (isRandomBattle) {
                if (isBossBattle) {
                    // growth is a percentage that starts at 20 and rises by 15 per full 10 levels,
                    // capped at 70. Example: level 25 gives 20 + 2 * 15 = 50.
                    int growth = 20 + GameScreen.level / 10 * 15;
                    if (growth > 70) {
                        growth = 70;
                    }
                    // Boss attack is growth percent of the level's stat-0 growth plus the mean of
                    // the stat-2 and stat-6 growth. Then comes a random bonus from Draw.nextRandom
                    // of a fifth of that, plus the table attack.
                    monsters[slot].stats[1] = PlayerUnit.getStatGrowth(GameScreen.level, 0) * growth / 100 + (PlayerUnit.getStatGrowth(GameScreen.level, 2) + PlayerUnit.getStatGrowth(GameScreen.level, 6)) / 2;
                    monsters[slot].stats[1] += Draw.nextRandom(monsters[slot].stats[1] / 5) + GameScreen.bugbearStats[kind][1];
                    // Smaller parties meet weaker monsters: the stat loses (3 - heroes) * 30
                    // percent. Example: with one hero an attack of 200 loses 120 and keeps 80;
                    // with three heroes nothing is taken off.
                    monsters[slot].stats[1] -= monsters[slot].stats[1] * (3 - heroes.length) * 30 / 100;
                    // HP starts at four times 145 percent of the level's stat-1 growth. It is then
                    // cut by a tenth and given a random bonus below half of itself. It rises 20
                    // percent per full 10 levels, with integer rounding each time (level 25
                    // applies it twice, about 1.44), and finally gets the table HP and the party
                    // cut.
                    monsters[slot].stats[0] = PlayerUnit.getStatGrowth(GameScreen.level, 1) * 145 / 100 * 4;
                    monsters[slot].stats[0] = monsters[slot].stats[0] - monsters[slot].stats[0] / 10 + Draw.nextRandom(monsters[slot].stats[0] / 2);
                    int tiers = GameScreen.level / 10;
                    for (int i = 0; i < tiers; i++) {
                        monsters[slot].stats[0] = monsters[slot].stats[0] * 120 / 100;
                    }
                    monsters[slot].stats[0] += GameScreen.bugbearStats[kind][0];
                    monsters[slot].stats[0] -= monsters[slot].stats[0] * (3 - heroes.length) * 30 / 100;
                    monsters[slot].stats[2] = PlayerUnit.getStatGrowth(GameScreen.level, 1) * growth / 100 / 3 + GameScreen.bugbearStats[kind][2];
                    monsters[slot].stats[6] = PlayerUnit.getStatGrowth(GameScreen.level, 1) * growth / 100 + GameScreen.bugbearStats[kind][6];
                    // Boss experience is assigned rather than added: a quarter of what the current
                    // level needs, whatever the number of monsters.
                    expReward = PlayerUnit.getExpForLevel(GameScreen.level) / 4;
                    goldReward += GameScreen.level / 10 * 50 + 50;
                    System.out.println("boss:");
                    System.out.println("hp = " + monsters[slot].stats[0]);
                    System.out.println("物攻 = " + monsters[slot].stats[1]);
                    System.out.println("物防 = " + monsters[slot].stats[2]);
                    System.out.println("魔防 = " + monsters[slot].stats[6]);
                    System.out.println("经验 = " + expReward);
                    System.out.println("金钱 = " + goldReward);
                    System.out.println();
                } else {
                    // Normal monsters grow 10 plus 10 per full 10 levels, capped at 60. Example:
                    // level 25 gives 30.
                    int growth = 10 + GameScreen.level / 10 * 10;
                    if (growth > 60) {
                        growth = 60;
                    }
                    monsters[slot].stats[1] = PlayerUnit.getStatGrowth(GameScreen.level, 0) * growth / 100 + (PlayerUnit.getStatGrowth(GameScreen.level, 2) + PlayerUnit.getStatGrowth(GameScreen.level, 6)) / 2;
                    monsters[slot].stats[1] += GameScreen.bugbearStats[kind][1];
                    monsters[slot].stats[1] -= monsters[slot].stats[1] * (3 - heroes.length) * 30 / 100;
                    monsters[slot].stats[0] = PlayerUnit.getStatGrowth(GameScreen.level, 1) * 145 / 100 * 4;
                    // The random bonus here is below a fifth rather than the boss's half, so
                    // normal HP varies less.
                    monsters[slot].stats[0] = monsters[slot].stats[0] - monsters[slot].stats[0] / 10 + Draw.nextRandom(monsters[slot].stats[0] / 5);
                    int tiers = GameScreen.level / 10;
                    for (int i = 0; i < tiers; i++) {
                        monsters[slot].stats[0] = monsters[slot].stats[0] * 120 / 100;
                    }
                    monsters[slot].stats[0] += GameScreen.bugbearStats[kind][0];
                    monsters[slot].stats[0] -= monsters[slot].stats[0] * (3 - heroes.length) * 30 / 100;
                    monsters[slot].stats[2] = PlayerUnit.getStatGrowth(GameScreen.level, 1) * growth / 100 / 3 + GameScreen.bugbearStats[kind][2];
                    monsters[slot].stats[6] = PlayerUnit.getStatGrowth(GameScreen.level, 1) * growth / 100 + GameScreen.bugbearStats[kind][6];
                    // Each monster's experience share shrinks as levels rise: the divisor is 8
                    // plus 2 per full 10 levels, capped at 16. Example: level 25 gives 12, so each
                    // monster adds getExpForLevel(25) / 12.
                    int expDivisor = 8 + GameScreen.level / 10 * 2;
                    if (expDivisor > 16) {
                        expDivisor = 16;
                    }
                    expReward += PlayerUnit.getExpForLevel(GameScreen.level) / expDivisor;
                    // Each normal monster adds 20 gold plus 25 per full 10 levels. Example: level
                    // 25 gives 70.
                    goldReward += GameScreen.level / 10 * 25 + 20;
                    System.out.println("hp = " + monsters[slot].stats[0]);
                    System.out.println("物攻 = " + monsters[slot].stats[1]);
                    System.out.println("物防 = " + monsters[slot].stats[2]);
                    System.out.println("魔防 = " + monsters[slot].stats[6]);
                    System.out.println("经验 = " + expReward);
                    System.out.println("金钱 = " + goldReward);
                    System.out.println();
                }
            } else {
                // A scripted encounter, where isRandomBattle is false, uses the fixed table rewards
                // instead of level-scaled stats.
                goldReward += GameScreen.bugbearStats[kind][10];
                expReward += GameScreen.bugbearStats[kind][9];
            }
            // stats[10] keeps the starting HP as the maximum, used for the bar width, the digits
            // and the regen cap.
            monsters[slot].stats[10] = monsters[slot].stats[0];
            entry += 2;
            slot++;
        }
        // The party total is divided per hero before the rate is applied. Example: 210 / 3 = 70,
        // multiplied by Balance.primary[3] * 2, or by 1 when that value is 0. goldReward is a
        // short, so large products wrap.
        goldReward /= heroes.length;
        int goldRate;
        if ((goldRate = Balance.primary[3] * 2) == 0) {
            goldRate = 1;
        }
        goldReward *= goldRate;
        // Positions come from the monsterPositions row for this monster count, and homeX and homeY
        // keep them for node 26 to return to.
        for (int i = 0; i < entryCount / 2; i++) {
            monsters[i].x = monsterPositions[entryCount / 2 - 1][i][0];
            monsters[i].y = monsterPositions[entryCount / 2 - 1][i][1];
            monsters[i].homeX = monsterPositions[entryCount / 2 - 1][i][0];
            monsters[i].homeY = monsterPositions[entryCount / 2 - 1][i][1];
        }
        Screen.music.track = "6.mid";
        Audio.state = 0;
        if (Screen.soundOn) {
            Screen.music.stop();
            Screen.music.play(-1);
            Screen.music.rewind();
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].hpGain = 0;
            heroes[i].applyHpGain();
        }
        pointAnim = new Animation("/animationFile/point", 0);
        activeHeroIndex = 0;
        targetMode = 0;
        // Round 1, hero phase, with the enemy bit clear.
        turnCounter = 1;
        heroDone = new boolean[heroes.length];
        heroStatSnapshot = new int[heroes.length][6];
        for (int i = 0; i < heroes.length; i++) {
            heroStatSnapshot[i][0] = GameScreen.heroes[i].strength;
            heroStatSnapshot[i][1] = GameScreen.heroes[i].speed;
            heroStatSnapshot[i][2] = GameScreen.heroes[i].getDefense();
            heroStatSnapshot[i][3] = GameScreen.heroes[i].agility;
            heroStatSnapshot[i][4] = GameScreen.heroes[i].wisdom;
            heroStatSnapshot[i][5] = GameScreen.heroes[i].getAttack();
        }
        for (int i = 0; i < heroes.length; i++) {
            heroDone[i] = false;
        }
        // Heroes come first in actors, but sortActors reorders the array every frame, so nothing
        // should rely on this order after the first update.
        actors = new Actor[heroes.length + monsters.length];
        for (int i = 0; i < heroes.length; i++) {
            actors[i] = heroes[i];
        }
        for (int i = 0; i < monsters.length; i++) {
            actors[i + heroes.length] = monsters[i];
        }
        // The tree starts with node 9, the entry animation. When it ends, node 9 queues node 5,
        // the wheel slide.
        actionQueue = new ActionNode(9);
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            // Every hero starts in state 5. Node 9 advances them all and moves on once hero 0's
            // animation has finished.
            heroes[i].setState(5);
        }
        // effectAnim starts in state 3 at the saved home position. Node 9 switches it to state 2
        // beside hero 1 when the party has two or more heroes.
        effectAnim.setState(3);
        effectAnim.x = cameraHomeX;
        effectAnim.y = cameraHomeY;
    }

    /**
     * Grows dropItems by one, copying the old entries into a new array, so n drops cost n copies.
     * A null array starts as a single entry.
     */
    private static void addDropItem(short id) {
        if (dropItems == null) {
            dropItems = new short[1];
            dropItems[0] = id;
            return;
        }
        short[] grown = new short[dropItems.length + 1];
        for (int i = 0; i < dropItems.length; i++) {
            grown[i] = dropItems[i];
        }
        grown[dropItems.length] = id;
        dropItems = grown;
    }

    /**
     * Undoes initBattle. It resets the turn, menu, auto and reward state, drops every image,
     * releases every sprite and animation, clears the buff icons and stops the music. Downed
     * heroes get an HP gain of 1 applied while their sprites still exist. It reads actors and
     * backgroundAnim without null checks, so it needs a preceding initBattle.
     */
    public final void releaseBattle() {
        // The reverse of initBattle's first step: the absorb animation is loaded again for use
        // outside the fight.
        loadAbsorbAnim();
        resetAutoBattle();
        activeHeroIndex = 0;
        targetIndex = 0;
        pendingAction = 0;
        turnCounter = 0;
        stateTimer = 0;
        menuRow = 0;
        menuPage = 0;
        message = "";
        selectedItem = 0;
        itemFlags = 0;
        menuItems = null;
        menuMode = 0;
        heroTargetIndex = 0;
        damageMultiplier = 1;
        useItemActive = false;
        enemyTurn = false;
        expReward = 0;
        goldReward = 0;
        dropItems = null;
        for (int i = 0; images != null && i < images.length; i++) {
            images[i] = null;
        }
        images = null;
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        // Runs before the release loop below, because applyHpGain is called on the battle sprites
        // that the loop then sets to null.
        for (int i = 0; heroes != null && i < heroes.length; i++) {
            if (heroes[i] != null && !heroes[i].alive) {
                heroes[i].hpGain = 1;
                heroes[i].applyHpGain();
            }
        }
        for (int i = 0; heroes != null && i < heroes.length; i++) {
            heroes[i].release();
            heroes[i] = null;
        }
        heroes = null;
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            monsters[i].release();
            monsters[i] = null;
        }
        monsters = null;
        backgroundAnim.release();
        if (useItemAnim != null) {
            useItemAnim.release();
            useItemAnim = null;
        }
        if (SkillAction.cursor != null) {
            SkillAction.cursor.release();
            SkillAction.cursor = null;
        }
        if (pointAnim != null) {
            pointAnim.release();
            pointAnim = null;
        }
        logLines.removeAllElements();
        gameOverPixels = null;
        for (int i = 0; BuffManager.buffIcons != null && i < BuffManager.buffIcons.length; i++) {
            BuffManager.buffIcons[i] = null;
        }
        Screen.music.stop();
    }

    /**
     * Feeds one key to every unfinished entry of the current node, where the node type decides
     * what the key does. 1 is the wheel, 2 the monster target, 4 a message box, 5 the wheel slide,
     * 6 a list, 7 the item target, 14 victory, 16 game over, 27 Player and 42 an ally target. A
     * choice is committed by queueing the next node with prependNode and marking this entry done.
     * It also calls itself with -5 to confirm targets that need no choice.
     */
    public final void handleKey(int key) {
        key = KeyMapper.mapKey(key);
        // No input while the monsters act.
        if (enemyTurn) {
            return;
        }
        // Key 51 stops auto battle when GameScreen.autoMove allows it. While auto battle runs,
        // keys are dropped unless updateAutoBattle set autoPendingAction, and each synthetic key
        // uses that flag up.
        if (autoFighting && GameScreen.autoMove && key == 51) {
            resetAutoBattle();
        }
        if (autoFighting && !autoPendingAction && GameScreen.autoMove) {
            return;
        }
        if (autoFighting && GameScreen.autoMove) {
            autoPendingAction = false;
        }
        int count = 0;
        int pick = 0;
        // node indexes the entries of the current node, and finished entries are skipped.
        for (int node = 0; node < actionQueue.types.length; node++) {
            if (!actionQueue.done[node]) {
                handled: switch (actionQueue.types[node]) {
                    case 1: {
                        int nextNode;
                        switch (key) {
                            // -7 on the wheel opens the shop: actionIndex 5 lists item ids 80 to
                            // 92, and savedAction keeps the wheel action to restore on close.
                            case -7: {
                                savedAction = actionIndex;
                                actionIndex = 5;
                                menuItems = null;
                                menuItems = new int[13];
                                selectedItem = 80;
                                count = 80;
                                int i = 0;
                                while (i < 13) {
                                    menuItems[i] = count;
                                    i++;
                                    count++;
                                }
                                selectedItem = menuItems[0];
                                logLines.removeAllElements();
                                Draw.wrapText(logLines, GameScreen.itemNames[selectedItem][1], 75, 0);
                                menuRow = 0;
                                menuPage = 0;
                                nextNode = 6;
                                break;
                            }
                            case -5: {
                                // Attack: the default target is the live monster with the highest
                                // index. tryFinishLastMonster skips selection when one monster is
                                // left.
                                if (actionIndex == 1) {
                                    pick = monsters.length - 1;
                                    while (true) {
                                        if (monsters[pick].alive) {
                                            targetIndex = pick;
                                            pendingAction = actionQueue.types[node];
                                            skillIsTargeted = false;
                                            if (!tryFinishLastMonster(node)) {
                                                nextNode = 2;
                                                break;
                                            }
                                            break handled;
                                        }
                                        pick--;
                                    }
                                    break;
                                }
                                // Defend: the hero takes pose 8 as its idle pose, and the turn
                                // passes at once. A defending hero takes half damage in
                                // attackHero.
                                if (actionIndex == 2) {
                                    heroes[activeHeroIndex].acted = true;
                                    heroes[activeHeroIndex].setState(8);
                                    heroes[activeHeroIndex].defending = true;
                                    heroes[activeHeroIndex].idleAction = 8;
                                    advanceHeroTurn(node);
                                    continue;
                                }
                                // Only skills (0), items (3) and SP skills (4) open a list. Any
                                // other action ignores the key.
                                if (actionIndex != 0 && actionIndex != 3 && actionIndex != 4) {
                                    continue;
                                }
                                switch (actionIndex) {
                                    case 0:
                                        menuItems = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].activeSkills;
                                        logLines.removeAllElements();
                                        Draw.wrapText(logLines, PlayerUnit.getSkillDescription(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].activeSkills[0],
                                                GameScreen.heroes[heroes[activeHeroIndex].slotIndex].skillLevels[0]), 110, 0);
                                        break;
                                    case 3:
                                        // Counts the inventory entries usable in battle, those
                                        // with bit 8 set in the upper byte of itemStats[id][0],
                                        // then lists their inventory slots.
                                        MenuPanel.battleItemCount = 0;
                                        for (int i = 0; i < MenuPanel.itemCount; i++) {
                                            if ((GameScreen.itemStats[MenuPanel.itemData[i][0]][0] >> 8 & 8) != 0) {
                                                MenuPanel.battleItemCount++;
                                            }
                                        }
                                        if (MenuPanel.battleItemCount != 0) {
                                            menuItems = null;
                                            menuItems = new int[MenuPanel.battleItemCount];
                                            count = 0;
                                            for (int i = 0; i < MenuPanel.itemCount; i++) {
                                                if ((GameScreen.itemStats[MenuPanel.itemData[i][0]][0] >> 8 & 8) != 0) {
                                                    menuItems[count] = i;
                                                    count++;
                                                }
                                            }
                                            // menuItems holds inventory slot indexes, not item
                                            // ids. The id comes from MenuPanel.itemData[slot][0].
                                            selectedItem = MenuPanel.itemData[menuItems[0]][0];
                                            logLines.removeAllElements();
                                            Draw.wrapText(logLines, GameScreen.itemNames[selectedItem][1], 75, 0);
                                            break;
                                        }
                                        // With no usable item, a message box opens. Dismissing it
                                        // returns to this wheel node through pendingAction.
                                        message = "无任何药品";
                                        pendingAction = actionQueue.types[node];
                                        prependNode(4, actionQueue);
                                        markNodeDone(node);
                                        return;
                                    case 4:
                                        menuItems = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills;
                                        logLines.removeAllElements();
                                        Draw.wrapText(logLines, PlayerUnit.getSkillDescription(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills[0],
                                                GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills[0])), 110, 0);
                                        break;
                                    default:
                                        break;
                                }
                                menuRow = 0;
                                menuPage = 0;
                                nextNode = 6;
                                break;
                            }
                            // Keys -4 and -2 add one to actionIndex modulo 5, and -3 and -1
                            // subtract one, going from 0 to 4. Either way node 18 animates the
                            // boxes to their new slots.
                            case -4:
                            case -2:
                                actionIndex = ++actionIndex % 5;
                                nextNode = 18;
                                break;
                            case -3:
                            case -1:
                                actionIndex--;
                                if (actionIndex < 0) {
                                    actionIndex = 4;
                                }
                                nextNode = 18;
                                break;
                            // Key 51 turns auto battle on when GameScreen.autoMove allows it. The
                            // wheel node stays open so updateAutoBattle can press keys in it.
                            case 51:
                                if (GameScreen.autoMove) {
                                    autoFighting = true;
                                    autoTimer = 0;
                                    System.out.println("自动战斗");
                                }
                                continue;
                            default:
                                continue;
                        }
                        // Shared exit of the wheel: the next step is queued as a child and this
                        // entry is finished, so markNodeDone moves to it.
                        prependNode(nextNode, actionQueue);
                        markNodeDone(node);
                        break;
                    }
                    // Target selection: -7 goes back to the node type in pendingAction, -5 commits
                    // the attack or skill, and the other keys cycle through live monsters.
                    case 2:
                        switch (key) {
                            case -7:
                                prependNode(pendingAction, actionQueue);
                                break;
                            case -5:
                                heroes[activeHeroIndex].acted = true;
                                if (skillIsTargeted) {
                                    // When the hero of type 1 casts skill 14, the action 2
                                    // pose is set before the cast starts.
                                    if (GameScreen.heroes[activeHeroIndex].type == 1 && SkillAction.skillId == 14) {
                                        heroes[activeHeroIndex].setState(2);
                                    }
                                    prependNode(21, actionQueue);
                                    // Active skills (wheel 0) cost MP and also add 10 SP, up to
                                    // maxSp. SP skills subtract their cost from sp instead.
                                    if (actionIndex == 0) {
                                        // The MP cost is column 5 + skill level of unitStats. MP
                                        // is clamped at 0, and every cast also adds 10 SP up to
                                        // maxSp.
                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp -= PlayerUnit.unitStats[SkillAction.skillId][5 + skillLevel];
                                        if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp < 0) {
                                            GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp = 0;
                                        }
                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp += 10;
                                        if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp >= GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp) {
                                            GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp;
                                        }
                                    } else {
                                        PlayerUnit hero = GameScreen.heroes[heroes[activeHeroIndex].slotIndex];
                                        hero.sp = hero.sp - PlayerUnit.unitStats[menuItems[menuPage + menuRow]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + menuRow]) + 5];
                                    }
                                    // Skills 10 to 17 darken the screen. screenPixels holds the
                                    // strip that update fades in over 10 frames, and showSkillName
                                    // writes the skill's name at the top.
                                    switch (SkillAction.skillId) {
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                            screenPixels = new int[Screen.width * 16 + 2];
                                            screenPixels[0] = 0;
                                            screenPixels[1] = 0;
                                            for (int i = 2; i < screenPixels.length; i++) {
                                                // The alpha byte comes from count and the colour
                                                // from the low 24 bits of pick, both locals of this
                                                // method. update then replaces the alpha with index
                                                // 0 every frame.
                                                screenPixels[i] = count << 24 | pick & 0xffffff;
                                            }
                                            isBlackScreen = true;
                                            showSkillName = true;
                                            System.out.println("黑屏技");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // A plain attack depends on the hero's party slot. Slots 0 and
                                    // 2 run the wind-up node 44 before they approach; slot 1 goes
                                    // straight to node 21. Every attack adds 10 SP.
                                    switch (heroes[activeHeroIndex].slotIndex) {
                                        case 0:
                                            heroes[activeHeroIndex].setState(5);
                                            prependNode(44, actionQueue);
                                            break;
                                        case 1:
                                            heroes[activeHeroIndex].setState(2);
                                            prependNode(21, actionQueue);
                                            break;
                                        case 2:
                                            heroes[activeHeroIndex].setState(1);
                                            prependNode(44, actionQueue);
                                            break;
                                        default:
                                            break;
                                    }
                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp += 10;
                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp >= GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp) {
                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp;
                                    }
                                }
                                // The starting spot is saved so that node 23 can put the hero back
                                // after the attack.
                                returnX = heroes[activeHeroIndex].x;
                                returnY = heroes[activeHeroIndex].y;
                                stateTimer = 0;
                                break;
                            case -4:
                            case -1:
                                // Cycles to the previous live monster, going from 0 to the last.
                                // At least one monster must be alive for the loop to end.
                                do {
                                    targetIndex = --targetIndex < 0 ? monsters.length - 1 : targetIndex;
                                } while (!monsters[targetIndex].alive);
                                continue;
                            case -3:
                            case -2:
                                do {
                                    targetIndex = ++targetIndex < monsters.length ? targetIndex : 0;
                                } while (!monsters[targetIndex].alive);
                                continue;
                            default:
                                continue;
                        }
                        markNodeDone(node);
                        break;
                    // Message box: any key dismisses it and returns to the node type in
                    // pendingAction.
                    case 4:
                        prependNode(pendingAction, actionQueue);
                        markNodeDone(node);
                        break;
                    // A key during the wheel slide snaps box i to slot i and opens the wheel at
                    // once.
                    case 5:
                        for (int i = 0; i < 5; i++) {
                            menuCurrentX[i] = menuTargetX[i];
                            menuCurrentY[i] = menuTargetY[i];
                        }
                        prependNode(1, actionQueue);
                        markNodeDone(node);
                        break;
                    case 6: {
                        // -7 closes the list and goes back to the wheel. Leaving the shop also
                        // restores the wheel action from savedAction.
                        if (key == -7) {
                            menuScroll = 0;
                            prependNode(1, actionQueue);
                            markNodeDone(node);
                            if (actionIndex == 5) {
                                actionIndex = savedAction;
                            }
                            return;
                        }
                        Vector lines;
                        String text;
                        int wrapWidth;
                        describe: {
                            int itemId;
                            switch (actionIndex) {
                                case 0:
                                case 4:
                                    skillMenu: {
                                        if (key == -5) {
                                            // A skill is usable when the hero's MP (wheel 0) or SP
                                            // (wheel 4) reaches unitStats column 5 + skill level.
                                            // Otherwise -5 does nothing and the list stays open.
                                            if (actionIndex == 0
                                                    ? GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp
                                                    >= PlayerUnit.unitStats[menuItems[menuPage + menuRow]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + menuRow]) + 5]
                                                    : GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp
                                                    >= PlayerUnit.unitStats[menuItems[menuPage + menuRow]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + menuRow]) + 5]) {
                                                pick = monsters.length - 1;
                                                while (true) {
                                                    if (monsters[pick].alive) {
                                                        targetIndex = pick;
                                                        // pendingAction ends up as this list node's type, so
                                                        // cancelling target selection returns to the list.
                                                        pendingAction = 6;
                                                        pendingAction = actionQueue.types[node];
                                                        skillIsTargeted = true;
                                                        if (actionIndex == 0) {
                                                            SkillAction.skillId = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].activeSkills[menuPage + menuRow];
                                                            skillLevel = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(SkillAction.skillId);
                                                            System.out.println("iCurrentSkillID = " + SkillAction.skillId);
                                                            System.out.println("iSkillLV = " + skillLevel);
                                                        } else {
                                                            SkillAction.skillId = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills[menuPage + menuRow];
                                                            skillLevel = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(SkillAction.skillId);
                                                        }
                                                        // Loads the skill's magic animation into
                                                        // SkillAction.cursor. render draws it over each
                                                        // actor marked targeted.
                                                        loadSkillAnim(SkillAction.skillId);
                                                        if (SkillAction.cursor != null) {
                                                            SkillAction.cursor.setState(0);
                                                            heroes[activeHeroIndex].setState(0);
                                                        } else {
                                                            System.out.println("空的啊");
                                                        }
                                                        // Column 4 of mapTable selects the targeting: 0 for
                                                        // enemies (column 1 equal to 1 means a single
                                                        // target), 1 for allies, 2 for the caster itself,
                                                        // and 3 for reviving a downed ally.
                                                        switch (PlayerUnit.mapTable[menuItems[menuPage + menuRow]][4]) {
                                                            case 0: {
                                                                // A single-target enemy skill goes to node 2, whose
                                                                // -5 handler pays the cost and casts, unless
                                                                // tryFinishLastMonster has already confirmed it.
                                                                if (PlayerUnit.mapTable[menuItems[menuPage + menuRow]][1] == 1) {
                                                                    if (!tryFinishLastMonster(node)) {
                                                                        prependNode(2, actionQueue);
                                                                        markNodeDone(node);
                                                                    }
                                                                    break;
                                                                }
                                                                // An area skill skips target selection. It does its
                                                                // own darkening check, pays the cost and queues node
                                                                // 21 here.
                                                                System.out.println("群体");
                                                                switch (SkillAction.skillId) {
                                                                    case 10:
                                                                    case 11:
                                                                    case 12:
                                                                    case 13:
                                                                    case 14:
                                                                    case 15:
                                                                    case 16:
                                                                    case 17:
                                                                        screenPixels = new int[Screen.width * 16 + 2];
                                                                        screenPixels[0] = 0;
                                                                        screenPixels[1] = 0;
                                                                        for (int i = 2; i < screenPixels.length; i++) {
                                                                            screenPixels[i] = count << 24 | pick & 0xffffff;
                                                                        }
                                                                        isBlackScreen = true;
                                                                        showSkillName = true;
                                                                        System.out.println("黑屏技");
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                heroes[activeHeroIndex].acted = true;
                                                                prependNode(21, actionQueue);
                                                                markNodeDone(node);
                                                                returnX = heroes[activeHeroIndex].x;
                                                                returnY = heroes[activeHeroIndex].y;
                                                                stateTimer = 0;
                                                                if (actionIndex == 0) {
                                                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp -= PlayerUnit.unitStats[SkillAction.skillId][5 + skillLevel];
                                                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp < 0) {
                                                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp = 0;
                                                                    }
                                                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp += 10;
                                                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp >= GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp) {
                                                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp;
                                                                    }
                                                                } else {
                                                                    PlayerUnit hero = GameScreen.heroes[heroes[activeHeroIndex].slotIndex];
                                                                    hero.sp = hero.sp - PlayerUnit.unitStats[menuItems[menuPage + menuRow]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + menuRow]) + 5];
                                                                }
                                                                break;
                                                            }
                                                            case 1: {
                                                                // Ally skills: a single-target one opens node 42 on
                                                                // the caster with pointer mode 2, while an all-ally
                                                                // one casts at once with the same costs as an area
                                                                // skill.
                                                                targetOnlyDead = false;
                                                                if (PlayerUnit.mapTable[menuItems[menuPage + menuRow]][1] == 1) {
                                                                    heroTargetIndex = activeHeroIndex;
                                                                    prependNode(42, actionQueue);
                                                                    markNodeDone(node);
                                                                    menuMode = 2;
                                                                    targetMode = 2;
                                                                    break;
                                                                }
                                                                returnX = heroes[activeHeroIndex].x;
                                                                returnY = heroes[activeHeroIndex].y;
                                                                heroes[activeHeroIndex].acted = true;
                                                                prependNode(21, actionQueue);
                                                                markNodeDone(node);
                                                                if (actionIndex == 0) {
                                                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp -= PlayerUnit.unitStats[SkillAction.skillId][5 + skillLevel];
                                                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp < 0) {
                                                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp = 0;
                                                                    }
                                                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp += 10;
                                                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp >= GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp) {
                                                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp;
                                                                    }
                                                                } else {
                                                                    PlayerUnit hero = GameScreen.heroes[heroes[activeHeroIndex].slotIndex];
                                                                    hero.sp = hero.sp - PlayerUnit.unitStats[menuItems[menuPage + menuRow]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + menuRow]) + 5];
                                                                }
                                                                switch (SkillAction.skillId) {
                                                                    case 10:
                                                                    case 11:
                                                                    case 12:
                                                                    case 13:
                                                                    case 14:
                                                                    case 15:
                                                                    case 16:
                                                                    case 17:
                                                                        screenPixels = new int[Screen.width * 16 + 2];
                                                                        screenPixels[0] = 0;
                                                                        screenPixels[1] = 0;
                                                                        for (int i = 2; i < screenPixels.length; i++) {
                                                                            screenPixels[i] = count << 24 | pick & 0xffffff;
                                                                        }
                                                                        isBlackScreen = true;
                                                                        showSkillName = true;
                                                                        System.out.println("黑屏技");
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                            }
                                                            // A self skill queues node 42 on the caster and
                                                            // confirms it at once with a recursive -5.
                                                            case 2:
                                                                heroTargetIndex = activeHeroIndex;
                                                                prependNode(42, actionQueue);
                                                                markNodeDone(node);
                                                                handleKey(-5);
                                                                break;
                                                            case 3: {
                                                                // A revive skill needs a downed hero; with none, the
                                                                // key is dropped and the list stays open. The cursor
                                                                // starts at the first downed hero after the caster.
                                                                boolean anyDown = false;
                                                                for (int i = 0; i < heroes.length; i++) {
                                                                    if (!heroes[i].alive) {
                                                                        anyDown = true;
                                                                    }
                                                                }
                                                                if (!anyDown) {
                                                                    return;
                                                                }
                                                                targetOnlyDead = true;
                                                                heroTargetIndex = activeHeroIndex;
                                                                heroTargetIndex = nextAliveHero(heroTargetIndex);
                                                                prependNode(42, actionQueue);
                                                                markNodeDone(node);
                                                                break;
                                                            }
                                                            default:
                                                                break;
                                                        }
                                                        menuScroll = 0;
                                                        break skillMenu;
                                                    }
                                                    pick--;
                                                }
                                            }
                                            break skillMenu;
                                        }
                                        // Up moves the cursor and scrolls the page back at row 0.
                                        // Down moves it only while a next entry exists and scrolls
                                        // once the row would pass 3. Example: six skills allow
                                        // rows 0 to 3 on pages 0 to 2, reaching index 5.
                                        if (key == -1) {
                                            menuRow--;
                                            if (menuRow < 0) {
                                                menuRow = 0;
                                                if (menuPage > 0) {
                                                    menuPage--;
                                                }
                                            }
                                        } else {
                                            if (key != -2) {
                                                break skillMenu;
                                            }
                                            menuRow += menuRow + 1 >= menuItems.length ? 0 : 1;
                                            if (menuRow > 3) {
                                                menuRow = 3;
                                                if (menuPage + 4 < menuItems.length) {
                                                    menuPage++;
                                                }
                                            }
                                        }
                                        menuScroll = 0;
                                    }
                                    // After any key, the description of the entry under the cursor
                                    // is wrapped again, 110 pixels wide for skills.
                                    logLines.removeAllElements();
                                    if (actionIndex == 4) {
                                        lines = logLines;
                                        text = PlayerUnit.getSkillDescription(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills[menuPage + menuRow],
                                                GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills[menuPage + menuRow]));
                                        wrapWidth = 110;
                                        break describe;
                                    }
                                    lines = logLines;
                                    text = PlayerUnit.getSkillDescription(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].activeSkills[menuPage + menuRow],
                                            GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(GameScreen.heroes[heroes[activeHeroIndex].slotIndex].activeSkills[menuPage + menuRow]));
                                    wrapWidth = 110;
                                    break describe;
                                case 3: {
                                    // Confirming an item reads its flag byte and picks the
                                    // targeting mode before node 7 asks for the hero.
                                    if (key == -5) {
                                        menuScroll = 0;
                                        savedHeroIndex = activeHeroIndex;
                                        itemFlags = GameScreen.itemStats[selectedItem][0] >> 8;
                                        int mode;
                                        targetChosen: {
                                            // 0x10 items check the party. Low bits 0 work only in
                                            // cave fights, as targetMode 100. Low bits 1 need a
                                            // hero with targetClass above 0, 2 one with
                                            // targetClass 1, and 4 one with targetClass 2. 3 and
                                            // the values above 4 match no test, so they fail.
                                            if ((itemFlags & 0x10) != 0) {
                                                targetMode = -1;
                                                switch (itemFlags & 7) {
                                                    case 0:
                                                        if (isCaveBattle) {
                                                            targetMode = 100;
                                                        }
                                                        break;
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                    case 4:
                                                        targetMode = 1;
                                                        for (int i = 0; i < heroes.length; i++) {
                                                            if (heroes[i] != null && ((itemFlags & 7) == 1 && heroes[i].targetClass > 0
                                                                    || (itemFlags & 7) == 2 && heroes[i].targetClass == 1
                                                                    || (itemFlags & 7) == 4 && heroes[i].targetClass == 2)) {
                                                                mode = 1;
                                                                break targetChosen;
                                                            }
                                                        }
                                                        targetMode = -1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (targetMode == -1) {
                                                    message = "无法使用";
                                                    pendingAction = actionQueue.types[node];
                                                    prependNode(4, actionQueue);
                                                    markNodeDone(node);
                                                    return;
                                                }
                                                heroTargetIndex = activeHeroIndex;
                                                prependNode(7, actionQueue);
                                                markNodeDone(node);
                                                return;
                                            }
                                            // 0x20 items revive: the first downed hero is targeted
                                            // with mode 0, and node 7 then steps only between
                                            // downed heroes.
                                            if ((itemFlags & 0x20) != 0) {
                                                for (int i = 0; i < heroes.length; i++) {
                                                    if (heroes[i] != null && !heroes[i].alive) {
                                                        targetMode = 0;
                                                        heroTargetIndex = i;
                                                        targetOnlyDead = true;
                                                        prependNode(7, actionQueue);
                                                        markNodeDone(node);
                                                        return;
                                                    }
                                                }
                                                message = "无法使用";
                                                pendingAction = actionQueue.types[node];
                                                prependNode(4, actionQueue);
                                                markNodeDone(node);
                                                return;
                                            }
                                            // 0x40 items act on the whole party (mode 1). Any
                                            // other item targets one live hero (mode 2).
                                            if ((itemFlags & 0x40) != 0) {
                                                targetOnlyDead = false;
                                                mode = 1;
                                            } else {
                                                targetOnlyDead = false;
                                                mode = 2;
                                            }
                                        }
                                        targetMode = mode;
                                        heroTargetIndex = activeHeroIndex;
                                        prependNode(7, actionQueue);
                                        markNodeDone(node);
                                        return;
                                    }
                                    // Same cursor rules as the skill list.
                                    if (key == -1) {
                                        menuRow--;
                                        if (menuRow < 0) {
                                            menuRow = 0;
                                            if (menuPage > 0) {
                                                menuPage--;
                                            }
                                        }
                                        menuScroll = 0;
                                    } else if (key == -2) {
                                        menuRow += menuRow + 1 >= menuItems.length ? 0 : 1;
                                        if (menuRow > 3) {
                                            menuRow = 3;
                                            if (menuPage + 4 < menuItems.length) {
                                                menuPage++;
                                            }
                                        }
                                        menuScroll = 0;
                                    }
                                    logLines.removeAllElements();
                                    itemId = MenuPanel.itemData[menuItems[menuPage + menuRow]][0];
                                    break;
                                }
                                case 5: {
                                    if (key == -5) {
                                        // Shop confirm buys one item when its price,
                                        // itemStats[id][1], is within MenuPanel.money. Either way
                                        // a message box follows and leads back to this list.
                                        if (GameScreen.itemStats[selectedItem][1] <= MenuPanel.money) {
                                            message = "购买成功";
                                            MenuPanel.addItem(selectedItem, 1);
                                            MenuPanel.money -= GameScreen.itemStats[selectedItem][1];
                                        } else {
                                            message = "金钱不足";
                                        }
                                        pendingAction = actionQueue.types[node];
                                        prependNode(4, actionQueue);
                                        markNodeDone(node);
                                        return;
                                    }
                                    if (key == -1) {
                                        menuRow--;
                                        if (menuRow < 0) {
                                            menuRow = 0;
                                            if (menuPage > 0) {
                                                menuPage--;
                                            }
                                        }
                                        menuScroll = 0;
                                    } else if (key == -2) {
                                        menuRow += menuRow + 1 >= menuItems.length ? 0 : 1;
                                        if (menuRow > 3) {
                                            menuRow = 3;
                                            if (menuPage + 4 < menuItems.length) {
                                                menuPage++;
                                            }
                                        }
                                        menuScroll = 0;
                                    }
                                    logLines.removeAllElements();
                                    itemId = menuItems[menuPage + menuRow];
                                    break;
                                }
                                default:
                                    continue;
                            }
                            selectedItem = itemId;
                            lines = logLines;
                            text = GameScreen.itemNames[selectedItem][1];
                            wrapWidth = 75;
                        }
                        Draw.wrapText(lines, text, wrapWidth, 0);
                        break;
                    }
                    // Item target: -7 goes back to the list, the arrows step through heroes of the
                    // wanted kind, and -5 uses the item.
                    case 7: {
                        if (key == -7) {
                            prependNode(6, actionQueue);
                            markNodeDone(node);
                            break;
                        }
                        if (key == -5) {
                            // targetMode 100 ends the fight. The item is removed and loading
                            // starts, with loadingPhase 7 for scripted fights and 0 otherwise.
                            if (targetMode == 100) {
                                GameScreen.loadingPhase = 0;
                                if (!isRandomBattle) {
                                    isRandomBattle = true;
                                    GameScreen.loadingPhase = 7;
                                }
                                MenuPanel.removeItemAt(menuItems[menuPage + menuRow]);
                                // the boosts end with the fight, as after a win
                                clearHeroBuffs();
                                GameScreen.loading = true;
                                return;
                            }
                            // The item spends the turn of the hero who opened the list, wherever
                            // the cursor moved.
                            activeHeroIndex = savedHeroIndex;
                            if ((itemFlags & 0x40) != 0) {
                                for (int i = 0; i < heroes.length; i++) {
                                    heroes[i].hpGain = 0;
                                    heroes[i].mpGain = 0;
                                    if (heroes[i].alive) {
                                        // Restore kind in the low three bits. 0 restores HP by
                                        // maxHp * itemStats[2] / 100 + itemStats[3], 1 restores MP
                                        // the same way, and 2 restores both by the percentage
                                        // only. Example: maxHp 400, 25 percent and 50 flat give
                                        // 150. Downed heroes are skipped.
                                        if ((count = GameScreen.itemStats[selectedItem][0] >> 8 & 7) == 0) {
                                            pick = GameScreen.heroes[i].maxHp;
                                            heroes[i].hpGain = pick * GameScreen.itemStats[selectedItem][2] / 100 + GameScreen.itemStats[selectedItem][3];
                                            heroes[i].applyHpGain();
                                        } else {
                                            if (count == 1) {
                                                pick = GameScreen.heroes[i].maxMp;
                                                heroes[i].mpGain = pick * GameScreen.itemStats[selectedItem][2] / 100 + GameScreen.itemStats[selectedItem][3];
                                            } else {
                                                if (count != 2) {
                                                    continue;
                                                }
                                                heroes[i].hpGain = GameScreen.heroes[i].maxHp * GameScreen.itemStats[selectedItem][2] / 100;
                                                heroes[i].mpGain = GameScreen.heroes[i].maxMp * GameScreen.itemStats[selectedItem][2] / 100;
                                                heroes[i].applyHpGain();
                                            }
                                            heroes[i].applyMpGain();
                                        }
                                    }
                                }
                            } else {
                                heroes[heroTargetIndex].hpGain = 0;
                                heroes[heroTargetIndex].mpGain = 0;
                                if ((count = GameScreen.itemStats[selectedItem][0] >> 8 & 7) == 0) {
                                    pick = GameScreen.heroes[heroTargetIndex].maxHp;
                                    heroes[heroTargetIndex].hpGain = pick * GameScreen.itemStats[selectedItem][2] / 100 + GameScreen.itemStats[selectedItem][3];
                                    heroes[heroTargetIndex].applyHpGain();
                                } else if (count == 1) {
                                    pick = GameScreen.heroes[heroTargetIndex].maxMp;
                                    heroes[heroTargetIndex].mpGain = pick * GameScreen.itemStats[selectedItem][2] / 100 + GameScreen.itemStats[selectedItem][3];
                                    heroes[heroTargetIndex].applyMpGain();
                                } else if (count == 2) {
                                    // both, as a percentage only, like the party branch above
                                    heroes[heroTargetIndex].hpGain = GameScreen.heroes[heroTargetIndex].maxHp * GameScreen.itemStats[selectedItem][2] / 100;
                                    heroes[heroTargetIndex].mpGain = GameScreen.heroes[heroTargetIndex].maxMp * GameScreen.itemStats[selectedItem][2] / 100;
                                    heroes[heroTargetIndex].applyHpGain();
                                    heroes[heroTargetIndex].applyMpGain();
                                }
                            }
                            // The item leaves the inventory by its slot and the hero's turn is
                            // spent. Node 8 in menuMode 0 then plays the hero's pose and the item
                            // animation before the turn passes. flags bit 2 hides the item
                            // animation until the pose ends.
                            MenuPanel.removeItemAt(menuItems[menuPage + menuRow]);
                            heroes[activeHeroIndex].acted = true;
                            flags |= 2;
                            heroes[activeHeroIndex].setState(5);
                            stateTimer = 0;
                            menuMode = 0;
                            prependNode(8, actionQueue);
                            markNodeDone(node);
                            break;
                        }
                        switch (key) {
                            case -4:
                            case -1:
                                heroTargetIndex = prevAliveHero(heroTargetIndex);
                                break;
                            case -3:
                            case -2:
                                heroTargetIndex = nextAliveHero(heroTargetIndex);
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
                    // Victory: the steps that wait on a timer can be skipped with any key, but the
                    // level-up box at step 4 needs -5.
                    case 14:
                        switch (introStep) {
                            case 0:
                                // A key at step 0 pays out at once instead of after three frames.
                                introStep = 2;
                                stateTimer = 0;
                                // The party's purse gains the per-hero share of initBattle once,
                                // the amount that the reward box shows.
                                MenuPanel.money += goldReward;
                                for (int i = 0; i < heroes.length; i++) {
                                    heroes[i].gainExp(expReward);
                                    introStep = 3;
                                }
                                continue;
                            case 4:
                                switch (key) {
                                    case -5:
                                        introStep = 3;
                                        heroAnimIndex++;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 6:
                                introStep = 3;
                                heroAnimIndex++;
                                continue;
                            case 9:
                            case 11:
                                introStep = 12;
                                stateTimer = 0;
                                continue;
                            case 12:
                                stateTimer = 0;
                                introStep = 13;
                                continue;
                            case 13:
                                stateTimer = 0;
                                GameScreen.loadingPhase = 0;
                                if (!isRandomBattle) {
                                    isRandomBattle = true;
                                    GameScreen.loadingPhase = 7;
                                }
                                GameScreen.loading = true;
                                continue;
                            default:
                                continue;
                        }
                    // Game over: -5 hands control to GameMIDlet state 3.
                    case 16:
                        if (key == -5) {
                            GameMIDlet.instance.changeState(3);
                        }
                        break;
                    // Keys go to Player, and update reads the outcome from Player.step.
                    case 27:
                        Player.onKeyPressed(key);
                        break;
                    // Ally target of a skill: -5 or -6 casts, darkening the screen for any skill
                    // and charging MP or SP as a targeted enemy skill does. The arrows step
                    // through heroes that match targetOnlyDead.
                    case 42:
                        switch (key) {
                            case -7:
                                prependNode(6, actionQueue);
                                markNodeDone(node);
                                continue;
                            case -6:
                            case -5:
                                heroes[activeHeroIndex].acted = true;
                                prependNode(21, actionQueue);
                                markNodeDone(node);
                                returnX = heroes[activeHeroIndex].x;
                                returnY = heroes[activeHeroIndex].y;
                                stateTimer = 0;
                                screenPixels = new int[Screen.width * 16 + 2];
                                screenPixels[0] = 0;
                                screenPixels[1] = 0;
                                for (int i = 2; i < screenPixels.length; i++) {
                                    screenPixels[i] = count << 24 | pick & 0xffffff;
                                }
                                isBlackScreen = true;
                                showSkillName = true;
                                System.out.println("黑屏技");
                                if (actionIndex == 0) {
                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp -= PlayerUnit.unitStats[SkillAction.skillId][5 + skillLevel];
                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp < 0) {
                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp = 0;
                                    }
                                    GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp += 10;
                                    if (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp >= GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp) {
                                        GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].maxSp;
                                    }
                                    continue;
                                }
                                GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp -= PlayerUnit.unitStats[menuItems[menuPage + menuRow]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + menuRow]) + 5];
                                continue;
                            case -4:
                            case -2:
                                heroTargetIndex = nextAliveHero(heroTargetIndex);
                                continue;
                            case -3:
                            case -1:
                                heroTargetIndex = prevAliveHero(heroTargetIndex);
                                continue;
                            default:
                                continue;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws one frame of the fight from the current state. The battle view is drawn with the shake
     * offset: backdrop, darkening, tint, pointers, actors with effects, HP bars, party status and
     * the per-node overlays. The status strip, Player layer, top bar and banner follow without
     * shake. Some state changes here: pointAnim and useItemAnim advance, gameOverPixels fades in,
     * negative monster HP is set to 0 and negative monster hit numbers are flipped. It needs
     * initBattle to have run.
     */
    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.translate(shakeX, shakeY);
        graphics.drawImage(Camera.backdrop, 0, 0, 20);
        // While auto battle runs, the second label cell and both icon cells are drawn. The wheel
        // draws the first cells when auto battle is only on offer.
        if (autoFighting && GameScreen.autoMove) {
            Draw.drawStrip(graphics, images[44], 1, Screen.width - 58, 5, 101, 15);
            Draw.drawFrame(graphics, images[43], 0, Screen.width - 77, 1, 19, 20);
            Draw.drawFrame(graphics, images[43], 1, Screen.width - 77, 1, 19, 20);
            Draw.resetClip(graphics);
        }
        if (isBlackScreen) {
            // Each pass draws the same 16-row strip one step further down, starting at pixel 2 of
            // screenPixels.
            for (int row = 0; row < (Screen.height >> 4) + 1; row++) {
                // Draws the same 16-row strip at every 16-pixel step. The extra row covers heights
                // that are not a multiple of 16, for example 320 >> 4 = 20 strips plus one.
                // The last strip is cut at the bottom edge, which drawRGB must not cross.
                graphics.drawRGB(screenPixels, 2, Screen.width, 0, row << 4, Screen.width, Math.min(16, Screen.height - (row << 4)), true);
            }
        }
        if (screenTint != -1) {
            graphics.setColor(screenTint);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
        // The name comes from the hero's list at menuPage + menuRow, so those must still point at
        // the cast skill.
        if (showSkillName) {
            graphics.setColor(-1);
            int[] skills;
            if (actionIndex == 0) {
                skills = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].activeSkills;
            } else {
                skills = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].passiveSkills;
            }
            graphics.drawString(PlayerUnit.skillDescriptions[skills[menuPage + menuRow]][0], Screen.centerX, 25, 17);
        }
        // pointAnim advances once per frame here in render, not in update.
        pointAnim.advance();
        // First pass over the current node. It draws the pointer over the active hero on the wheel
        // nodes, and on nodes 7 and 42 over the chosen hero, or over every live hero in the party
        // modes.
        for (int node = 0; node < actionQueue.types.length; node++) {
            if (!actionQueue.done[node]) {
                switch (actionQueue.types[node]) {
                    case 1:
                    case 5:
                    case 18:
                        pointAnim.drawAt(graphics, heroes[activeHeroIndex].x, heroes[activeHeroIndex].y);
                        break;
                    case 7:
                    case 42:
                        if (targetMode != 1 && targetMode != 100) {
                            pointAnim.drawAt(graphics, heroes[heroTargetIndex].x, heroes[heroTargetIndex].y);
                            break;
                        }
                        for (int i = 0; i < heroes.length; i++) {
                            if (heroes[i].alive) {
                                pointAnim.drawAt(graphics, heroes[i].x, heroes[i].y);
                            }
                        }
                        continue;
                    default:
                        continue;
                }
            }
        }
        // effectAnim goes under or over the actors depending on drawEffectsOnTop.
        if (!drawEffectsOnTop) {
            effectAnim.draw(graphics);
        }
        // update sorts actors by y, so nearer actors are drawn later and overlap those behind.
        for (int i = 0; i < actors.length; i++) {
            if (!actors[i].removed) {
                actors[i].draw(graphics);
                actors[i].drawEffects(effectRenderer, graphics);
                if (actors[i].targeted) {
                    SkillAction.cursor.drawAt(graphics, actors[i].x + actors[i].offsetX, actors[i].y + actors[i].offsetY);
                }
            }
        }
        if (drawEffectsOnTop) {
            effectAnim.draw(graphics);
        }
        // During hero target selection only the target's bar is drawn, by the second pass.
        // Otherwise every monster still on screen gets a bar.
        boolean targeting = false;
        int slot;
        for (slot = 0; slot < actionQueue.types.length; slot++) {
            if (actionQueue.types[slot] == 2 && !enemyTurn) {
                targeting = true;
                break;
            }
        }
        if (!targeting) {
            for (slot = 0; slot < monsters.length; slot++) {
                if (!monsters[slot].removed) {
                    // Negative HP is set to 0 here, so the bar and the digits never go below zero.
                    if (monsters[slot].stats[0] < 0) {
                        monsters[slot].stats[0] = 0;
                    }
                    graphics.translate(0, -20);
                    // Bar width in 10-bit fixed point: (hp << 10) / maxHp * 32 >> 10. Example: 150
                    // of 300 HP gives 512 * 32 >> 10 = 16 of 32 pixels.
                    int barWidth = (monsters[slot].stats[0] << 10) / monsters[slot].stats[10] * 32 >> 10;
                    Draw.drawStrip(graphics, images[11], 1, monsters[slot].x - 17, monsters[slot].y + monsters[slot].offsetY - monsters[slot].stats[9], 32, 6);
                    Draw.drawStrip(graphics, images[11], 0, monsters[slot].x - 17, monsters[slot].y + monsters[slot].offsetY - monsters[slot].stats[9], barWidth, 6);
                    effectRenderer.drawMonsterBuffIcons(monsters[slot], graphics);
                    // The clip shows the 5x7 cell that starts 50 pixels into the digit strip as a
                    // separator. Current HP goes through drawDigitRowAt at the separator, and the
                    // maximum through drawDigitRow just after it.
                    graphics.setClip(monsters[slot].x - 3, monsters[slot].y + monsters[slot].offsetY - monsters[slot].stats[9] - 8, 5, 7);
                    graphics.drawImage(images[30], monsters[slot].x - 53, monsters[slot].y + monsters[slot].offsetY - monsters[slot].stats[9] - 8, 0);
                    Draw.drawDigitRowAt(graphics, images[30], monsters[slot].x - 3, monsters[slot].y + monsters[slot].offsetY - monsters[slot].stats[9] - 8, 5, 7,
                            Draw.numberWidth(monsters[slot].stats[0]), monsters[slot].stats[0], 4);
                    Draw.drawDigitRow(graphics, images[30], monsters[slot].x + 2, monsters[slot].y + monsters[slot].offsetY - monsters[slot].stats[9] - 8, 5, 7,
                            Draw.numberWidth(monsters[slot].stats[10]), monsters[slot].stats[10], 4);
                    graphics.translate(0, 20);
                }
            }
        }
        drawHeroStatus(graphics);
        // Second pass: the overlay of each unfinished entry. Wheel types 1, 5 and 18 break out of
        // the switch into the wheel drawing below it; all other types continue.
        for (int node = 0; node < actionQueue.types.length; node++) {
            if (!actionQueue.done[node]) {
                switch (actionQueue.types[node]) {
                    case 1:
                    case 5:
                        // Auto battle on offer but not running: the first cells of the label and
                        // the icon.
                        if (!autoFighting && GameScreen.autoMove) {
                            Draw.drawStrip(graphics, images[44], 0, Screen.width - 103, 5, 101, 15);
                            Draw.drawFrame(graphics, images[43], 0, Screen.width - 122, 1, 19, 20);
                        }
                        break;
                    case 2:
                    case 12: {
                        graphics.translate(0, -20);
                        // Same bar as in the loop above, but without offsetY, plus a black band
                        // with the target's name taken from its kind byte in encounter.
                        int barWidth = (monsters[targetIndex].stats[0] << 10) / monsters[targetIndex].stats[10] * 32 >> 10;
                        Draw.drawStrip(graphics, images[11], 1, monsters[targetIndex].x - 17, monsters[targetIndex].y - monsters[targetIndex].stats[9], 32, 6);
                        Draw.drawStrip(graphics, images[11], 0, monsters[targetIndex].x - 17, monsters[targetIndex].y - monsters[targetIndex].stats[9], barWidth, 6);
                        effectRenderer.drawMonsterBuffIcons(monsters[targetIndex], graphics);
                        graphics.setClip(monsters[targetIndex].x - 3, monsters[targetIndex].y - monsters[targetIndex].stats[9] - 8, 5, 7);
                        graphics.drawImage(images[30], monsters[targetIndex].x - 53, monsters[targetIndex].y - monsters[targetIndex].stats[9] - 8, 0);
                        Draw.drawDigitRowAt(graphics, images[30], monsters[targetIndex].x - 3, monsters[targetIndex].y - monsters[targetIndex].stats[9] - 8, 5, 7,
                                Draw.numberWidth(monsters[targetIndex].stats[0]), monsters[targetIndex].stats[0], 4);
                        Draw.drawDigitRow(graphics, images[30], monsters[targetIndex].x + 2, monsters[targetIndex].y - monsters[targetIndex].stats[9] - 8, 5, 7,
                                Draw.numberWidth(monsters[targetIndex].stats[10]), monsters[targetIndex].stats[10], 4);
                        graphics.translate(0, 20);
                        Draw.resetClip(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(0, 18, Screen.width, 25);
                        graphics.setColor(-1);
                        graphics.drawString(GameScreen.bugbearNames[encounter[targetIndex * 2 + 1]], Screen.centerX, 20, 17);
                        continue;
                    }
                    case 4:
                        Draw.drawColorBox(graphics, 7517, 42, 42495, 5132453, Screen.centerX - 70, Screen.centerY - 5, 140, 30);
                        graphics.setColor(14531413);
                        graphics.drawString(message, Screen.centerX, Screen.centerY, 17);
                        continue;
                    case 6:
                        drawMenu(graphics);
                        continue;
                    case 8:
                        // Item animation: only in menuMode 0 with flags 0, that is after the
                        // hero's pose. It is drawn over the target hero, or over every live hero
                        // in the party modes.
                        switch (menuMode) {
                            case 0:
                                if (flags == 0) {
                                    if (useItemAnim != null) {
                                        useItemAnim.advance();
                                    }
                                    if (targetMode != 1 && targetMode != 100) {
                                        if (useItemAnim != null) {
                                            useItemAnim.drawAt(graphics, heroes[heroTargetIndex].x, heroes[heroTargetIndex].y);
                                        }
                                        continue;
                                    }
                                    for (slot = 0; slot < heroes.length; slot++) {
                                        if (heroes[slot].alive && useItemAnim != null) {
                                            useItemAnim.drawAt(graphics, heroes[slot].x, heroes[slot].y);
                                        }
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 14:
                        slot = 0;
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        // The victory boxes sit 11 pixels lower; the translate is undone after the
                        // switch.
                        graphics.translate(0, 11);
                        switch (introStep) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // Only steps 4 and 6 show the message box; steps 3 and 5 draw
                                // nothing.
                                if (introStep != 4 && introStep != 6) {
                                    break;
                                }
                                graphics.setClip(0, 0, Screen.width, Screen.height);
                                Draw.drawOutlinedBox(graphics, Screen.centerX - 75, Screen.centerY - 14, 150, 28, 34);
                                graphics.setColor(43775);
                                graphics.fillRect(Screen.centerX - 74, Screen.centerY - 13, 148, 26);
                                graphics.setColor(4437);
                                graphics.fillRect(Screen.centerX - 72, Screen.centerY - 11, 144, 22);
                                graphics.setColor(14531413);
                                graphics.drawString(message, Screen.centerX, Screen.centerY - 10, 17);
                                break;
                            case 8: {
                                // Step 8 draws the box at the height introBarHeight has reached
                                // while update grows it.
                                int height = introBarHeight;
                                Draw.drawCenteredBox(graphics, Screen.centerX - 78, Screen.centerY - height + 2, 156, height - 2 << 1, 43775, 4437);
                                break;
                            }
                            case 9: {
                                // Drop box: 20 pixels per line with half height 5 + 10 per drop.
                                // Example: three drops give a 70-pixel box. Names come from the
                                // low byte of each id.
                                int halfHeight = 5 + dropItems.length * 10;
                                graphics.setClip(0, 0, Screen.width, Screen.height);
                                Draw.drawCenteredBox(graphics, Screen.centerX - 78, Screen.centerY - halfHeight, 156, halfHeight << 1, 43775, 4437);
                                int lineY = -halfHeight + 5;
                                slot = 0;
                                while (slot < dropItems.length) {
                                    graphics.setColor(14531413);
                                    graphics.drawString("获得" + GameScreen.itemNames[dropItems[slot] & 0xff][0], Screen.centerX, Screen.centerY + lineY, 17);
                                    slot++;
                                    lineY += 20;
                                }
                                break;
                            }
                            case 12: {
                                Draw.drawCenteredBox(graphics, Screen.centerX - 78, Screen.centerY - 12, 156, 28, 43775, 4437);
                                graphics.setColor(14531413);
                                int expRate;
                                if ((expRate = Balance.primary[1] * 2) == 0) {
                                    expRate = 1;
                                }
                                // The displayed experience is the reward times Balance.primary[1] *
                                // 2, or times 1 when that value is 0, times the number of heroes.
                                graphics.drawString("全队获得经验" + expReward * expRate * heroes.length, Screen.centerX, Screen.centerY - 8, 17);
                                break;
                            }
                            case 13:
                                Draw.drawCenteredBox(graphics, Screen.centerX - 78, Screen.centerY - 12, 156, 28, 43775, 4437);
                                graphics.setColor(14531413);
                                graphics.drawString("获得金钱" + goldReward, Screen.centerX, Screen.centerY - 8, 17);
                                break;
                            default:
                                break;
                        }
                        graphics.translate(0, -11);
                        continue;
                    case 16:
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        // fade the red game-over layer in
                        if ((gameOverPixels[slot] >> 24 & 0xff) < 130) {
                            for (int i = 0; i < gameOverPixels.length; i++) {
                                gameOverPixels[i] += 134217728;
                            }
                        }
                        for (slot = 0; slot < (Screen.height >> 4) + 1; slot++) {
                            graphics.drawRGB(gameOverPixels, 0, Screen.width, 0, slot << 4, Screen.width, Math.min(16, Screen.height - (slot << 4)), true);
                        }
                        graphics.drawImage(images[1], Screen.centerX, Screen.centerY, 3);
                        continue;
                    case 18:
                        break;
                    case 21:
                        skillManager.drawOverlay(graphics);
                        continue;
                    case 24:
                    case 25:
                        skillManager.drawTint(graphics);
                        continue;
                    case 28:
                        effectRenderer.drawCurrentAttackEffect(graphics);
                        continue;
                    case 29:
                        effectRenderer.drawHeroAttackEffect(graphics);
                        continue;
                    case 30:
                        // Regen numbers float along row 1 of animOffsets. From frameTick 5,
                        // animOffsets[0].length - 3, the small digits replace the big ones.
                        // Numbers are centred at 14 pixels per digit.
                        for (int i = 0; i < monsters.length; i++) {
                            if (monsters[i].regen != 0 && monsters[i].alive) {
                                if (frameTick >= animOffsets[0].length - 3) {
                                    Draw.drawDigitRow(graphics, images[23], monsters[i].x - Draw.numberWidth(monsters[i].regen) * 14 / 2, monsters[i].y + animOffsets[1][frameTick], 5, 7,
                                            Draw.numberWidth(monsters[i].regen), monsters[i].regen, 4);
                                } else {
                                    Draw.drawDigitRow(graphics, images[15], monsters[i].x - Draw.numberWidth(monsters[i].regen) * 14 / 2, monsters[i].y + animOffsets[1][frameTick], 14, 18,
                                            Draw.numberWidth(monsters[i].regen), monsters[i].regen, 14);
                                }
                            }
                        }
                        for (slot = 0; slot < heroes.length; slot++) {
                            if (heroes[slot].regen != 0 && heroes[slot].alive) {
                                if (frameTick >= animOffsets[0].length - 3) {
                                    Draw.drawDigitRow(graphics, images[23], heroes[slot].x - Draw.numberWidth(heroes[slot].regen) * 14 / 2, heroes[slot].y + animOffsets[1][frameTick], 5, 7,
                                            Draw.numberWidth(heroes[slot].regen), heroes[slot].regen, 4);
                                } else {
                                    Draw.drawDigitRow(graphics, images[15], heroes[slot].x - Draw.numberWidth(heroes[slot].regen) * 14 / 2, heroes[slot].y + animOffsets[1][frameTick], 14, 18,
                                            Draw.numberWidth(heroes[slot].regen), heroes[slot].regen, 14);
                                }
                            }
                        }
                        continue;
                    case 33:
                        effectRenderer.drawAttackEffect(graphics);
                        continue;
                    case 41:
                        effectRenderer.drawTargetEffect(graphics);
                        continue;
                    default:
                        continue;
                }
                // action wheel
                graphics.setClip(0, 0, Screen.width, Screen.height);
                for (slot = 0; slot < 5; slot++) {
                    graphics.setColor(42);
                    graphics.fillRect(menuCurrentX[(actionIndex + slot) % 5] - 13, menuCurrentY[(actionIndex + slot) % 5] - 24, 26, 28);
                    graphics.setColor(4478378);
                    graphics.drawRect(menuCurrentX[(actionIndex + slot) % 5] - 12, menuCurrentY[(actionIndex + slot) % 5] - 23, 24, 25);
                    graphics.setColor(4437);
                    graphics.fillRect(menuCurrentX[(actionIndex + slot) % 5] - 10, menuCurrentY[(actionIndex + slot) % 5] - 20, 21, 21);
                    graphics.setColor(14544622);
                    graphics.drawString(actionLabels[(actionIndex + slot) % 5], menuCurrentX[(actionIndex + slot) % 5], menuCurrentY[(actionIndex + slot) % 5], 33);
                }
                graphics.setColor(42);
                graphics.fillRect(menuCurrentX[(actionIndex + slot) % 5] - 13, menuCurrentY[(actionIndex + slot) % 5] - 24, 26, 28);
                graphics.setColor(4478378);
                graphics.drawRect(menuCurrentX[(actionIndex + slot) % 5] - 12, menuCurrentY[(actionIndex + slot) % 5] - 23, 24, 25);
                graphics.setColor(43775);
                graphics.fillRect(menuCurrentX[(actionIndex + slot) % 5] - 10, menuCurrentY[(actionIndex + slot) % 5] - 20, 21, 21);
                graphics.setColor(4437);
                graphics.drawString(actionLabels[actionIndex], menuCurrentX[actionIndex], menuCurrentY[actionIndex], 33);
            }
        }
        // Hit effects float along animOffsets. A value of 0 draws the dodge image, a negative
        // value the immune image, and a positive one the number.
        for (int i = 0; i < heroes.length; i++) {
            for (int j = 0; j < heroes[i].effectActive.length; j++) {
                if (heroes[i].effectActive[j]) {
                    if (heroes[i].effects[j][0] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.drawImage(images[14], heroes[i].x + animOffsets[heroes[i].effects[j][1] << 1][heroes[i].effects[j][2]],
                                heroes[i].y + animOffsets[(heroes[i].effects[j][1] << 1) + 1][heroes[i].effects[j][2]], 33);
                    } else if (heroes[i].effects[j][0] < 0) {
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.drawImage(images[31], heroes[i].x,
                                heroes[i].y + animOffsets[(heroes[i].effects[j][1] << 1) + 1][heroes[i].effects[j][2]], 17);
                    } else {
                        Draw.drawDigitRow(graphics, images[23],
                                heroes[i].x - Draw.numberWidth(heroes[i].effects[j][0]) * 14 / 2
                                + animOffsets[heroes[i].effects[j][1] << 1][heroes[i].effects[j][2]],
                                heroes[i].y + animOffsets[(heroes[i].effects[j][1] << 1) + 1][heroes[i].effects[j][2]], 5, 7,
                                Draw.numberWidth(heroes[i].effects[j][0]), heroes[i].effects[j][0], 4);
                    }
                }
            }
        }
        for (int i = 0; i < monsters.length; i++) {
            if (!monsters[i].removed) {
                for (int j = 0; j < monsters[i].effectActive.length; j++) {
                    if (monsters[i].effectActive[j]) {
                        if (monsters[i].effects[j][0] == 0) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            graphics.drawImage(images[14],
                                    monsters[i].x - images[14].getWidth() / 2 + animOffsets[monsters[i].effects[j][1] << 1][monsters[i].effects[j][2]],
                                    monsters[i].y + animOffsets[(monsters[i].effects[j][1] << 1) + 1][monsters[i].effects[j][2]], 0);
                        } else {
                            // Monster hit numbers are shown as magnitudes, so a negative value is
                            // flipped in place.
                            if (monsters[i].effects[j][0] < 0) {
                                monsters[i].effects[j][0] = -monsters[i].effects[j][0];
                            }
                            Draw.drawDigitRow(graphics, images[23],
                                    monsters[i].x - Draw.numberWidth(monsters[i].effects[j][0]) * 14 / 2 + animOffsets[monsters[i].effects[j][1] << 1][monsters[i].effects[j][2]],
                                    monsters[i].y + animOffsets[(monsters[i].effects[j][1] << 1) + 1][monsters[i].effects[j][2]], 5, 7,
                                    Draw.numberWidth(monsters[i].effects[j][0]), monsters[i].effects[j][0], 4);
                        }
                    }
                }
            }
        }
        int step;
        // Gain numbers rise through turnOffsets while stateTimer is 0 to 6, HP 46 pixels and MP 30
        // pixels above the hero. Example: stateTimer 2 draws HP at y - 70. Frame 6 zeroes the
        // gains so nothing is drawn, and frames 4 and 5 use the small digits.
        if ((step = stateTimer) < turnOffsets.length) {
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].alive) {
                    if (step == turnOffsets.length - 1) {
                        heroes[i].hpGain = 0;
                        heroes[i].mpGain = 0;
                    }
                    if (step >= turnOffsets.length - 3) {
                        if (heroes[i].hpGain != 0) {
                            Draw.drawNumber(graphics, images[23], heroes[i].hpGain, heroes[i].x, heroes[i].y - 46 - turnOffsets[step], 5, 7, false);
                        }
                        if (heroes[i].mpGain == 0) {
                            continue;
                        }
                    } else {
                        if (heroes[i].hpGain != 0) {
                            Draw.drawNumber(graphics, images[15], heroes[i].hpGain, heroes[i].x, heroes[i].y - 46 - turnOffsets[step], 14, 18, false);
                        }
                        if (heroes[i].mpGain == 0) {
                            continue;
                        }
                    }
                    Draw.drawNumber(graphics, images[23], heroes[i].mpGain, heroes[i].x, heroes[i].y - 30 - turnOffsets[step], 5, 7, false);
                }
            }
        }
        // The shake ends here, so the status strip, Player layer, top bar and banner stay still.
        graphics.translate(-shakeX, -shakeY);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.drawImage(images[32], Screen.width, Screen.height, 40);
        Player.paint(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, topBarHeight);
        if (showingWarning) {
            graphics.setColor(-1);
            // Phase 2 blinks: the text shows while warningTimer / 5 is even and hides otherwise.
            // Example: timers 0 to 4 show it and 5 to 9 hide it.
            switch (warningPhase) {
                case 0:
                case 1:
                    break;
                case 2:
                    if (warningTimer / 5 % 2 == 0) {
                        break;
                    }
                    return;
                default:
                    return;
            }
            graphics.drawString("左软键可秒杀怪物", warningX, 0, 0);
        }
    }

    /**
     * True when no one on the side is alive; side 0 checks the monsters and any other value the
     * heroes. An empty side counts as defeated.
     */
    public final boolean isSideDefeated(int side) {
        if (side == 0) {
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i].alive) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].alive) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Plays the turn with synthetic keys through handleKey, setting autoPendingAction before each
     * one so it passes the gate. On the wheel it picks a plan when autoTimer is 1 and presses -2
     * until actionIndex matches, then -5. In a list it presses -2 until menuRow equals autoChoice,
     * then -5, and on target selection it confirms. Victory and game over turn auto battle off.
     */
    private void updateAutoBattle() {
        for (int node = 0; node < actionQueue.types.length; node++) {
            if (!actionQueue.done[node]) {
                switch (actionQueue.types[node]) {
                    case 1:
                        if (autoTimer == 1) {
                            autoPendingAction = true;
                            autoMode = pickAutoMode();
                            // autoMode is set first because chooseAutoAction and checkMpCost both
                            // read it.
                            autoChoice = chooseAutoAction(activeHeroIndex);
                            int wantedAction = checkMpCost(activeHeroIndex, autoChoice);
                            // Each -2 turns the wheel one step. Node 18 then animates and node 1
                            // comes back, so reaching an action can take several presses.
                            handleKey(actionIndex != wantedAction ? -2 : -5);
                            autoTimer = 0;
                        }
                        advanceAutoTimer();
                        break;
                    case 2:
                        if (autoTimer == 2) {
                            autoPendingAction = true;
                            handleKey(-5);
                            autoTimer = 0;
                        }
                        advanceAutoTimer();
                        break;
                    case 6:
                        if (autoTimer == 2) {
                            autoPendingAction = true;
                            handleKey(menuRow != autoChoice ? -2 : -5);
                            autoTimer = 0;
                        }
                        advanceAutoTimer();
                        break;
                    case 14:
                    case 16:
                        autoFighting = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns a row in the hero's active skill list. With several monsters, hero 0 takes row 3 and
     * heroes 1 and 2 take row 2. With one strong monster, hero 0 takes row 2 if the target carries
     * a buff of kind 4, else row 1. Hero 1 takes row 0 if it carries kind 0, else row 1, and hero
     * 2 takes row 1. Modes 2 and 3 give 0.
     */
    private int chooseAutoAction(int heroIndex) {
        switch (autoMode) {
            case 0:
                switch (heroIndex) {
                    case 0:
                        return 3;
                    case 1:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return 0;
                }
            case 1:
                switch (heroIndex) {
                    case 0:
                        if (monsters[autoTarget].buffs != null) {
                            for (int i = 0; i < monsters[autoTarget].buffs.length; i++) {
                                if (monsters[autoTarget].buffs[i].kind == 4) {
                                    return 2;
                                }
                            }
                        }
                        return 1;
                    case 1:
                        if (monsters[autoTarget].buffs != null) {
                            for (int i = 0; i < monsters[autoTarget].buffs.length; i++) {
                                if (monsters[autoTarget].buffs[i].kind == 0) {
                                    return 0;
                                }
                            }
                        }
                        return 1;
                    case 2:
                        return 1;
                    default:
                        return 0;
                }
            default:
                break;
        }
        return 0;
    }

    /**
     * Frame count for updateAutoBattle, set back to 0 at 100000.
     */
    private void advanceAutoTimer() {
        if (++autoTimer == 100000) {
            autoTimer = 0;
        }
    }

    /**
     * Apart from the MP fallback, it maps autoMode to a wheel action: skills (0) for modes 0 and
     * 1, and attack (1) for mode 2, where one weak monster is left.
     */
    private int checkMpCost(int heroIndex, int skillId) {
        // Falls back to a plain attack, wheel action 1, when MP is short, and records this as
        // autoMode 3. skillId is the menu row that chooseAutoAction picked in activeSkills.
        if (GameScreen.heroes[heroIndex].mp < PlayerUnit.unitStats[GameScreen.heroes[heroIndex].activeSkills[skillId]][5 + GameScreen.heroes[heroIndex].getSkillLevel(GameScreen.heroes[heroIndex].activeSkills[skillId])]) {
            System.out.println("MP不足普攻吧");
            autoMode = 3;
            return 1;
        }
        switch (autoMode) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Counts monsters still on screen and keeps the last one as autoTarget. One left gives mode 1,
     * or 2 when its HP is below 50; several give 0. It tests removed, not alive, so a monster in
     * its death animation still counts.
     */
    private int pickAutoMode() {
        int remaining = 0;
        for (int i = 0; i < monsters.length; i++) {
            if (!monsters[i].removed) {
                remaining++;
                autoTarget = i;
            }
        }
        if (remaining == 1) {
            if (monsters[autoTarget].stats[0] < 50) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Clears every auto-battle field. Used by releaseBattle and when key 51 cancels auto battle.
     */
    private void resetAutoBattle() {
        autoFighting = false;
        autoPendingAction = false;
        autoTimer = 0;
        autoChoice = 0;
        autoTarget = 0;
        autoMode = 0;
    }

    /**
     * Advances the fight one frame: auto battle, the darkening fade, the scripted trigger, idle
     * animations, and then one pass over the current node's entries. Each type runs its step and
     * may queue the next. The pass stops once markNodeDone has replaced the node, which sets
     * ActionNode.flagged. Entries that break out of the switch (22 without a kill, 13 with
     * survivors, and 37) end the action through advanceHeroTurn.
     */
    public final void update() {
        if (autoFighting) {
            updateAutoBattle();
        }
        heroHitsAdvanced = false;
        heroFallsAdvanced = false;
        if (isBlackScreen) {
            // Darkening fade: alpha grows by 25 a frame, from 25 to 250 over 10 frames. Then the
            // strip stops and screenTint 0 keeps the view black.
            screenPixels[0] += 25;
            for (int i = 2; i < screenPixels.length; i++) {
                screenPixels[i] = screenPixels[0] << 24 | screenPixels[i] & 0xffffff;
            }
            if (++screenPixels[1] == 10) {
                isBlackScreen = false;
                screenTint = 0;
            }
        }
        // Example: a trigger of {3, 1} fires as round 3's monster phase begins. update then
        // returns at once with GameScreen.state at 1.
        if (battleTrigger != null && (turnCounter & 0xffff) == battleTrigger[0] && turnCounter >> 16 == battleTrigger[1]) {
            battleTrigger = null;
            GameScreen.state = 1;
            return;
        }
        for (int i = 0; i < heroes.length; i++) {
            // Only the idle-type states animate here: heroes in 0, 8 and 11, monsters in 0 and 2.
            // Other poses are advanced by the node that owns them.
            if (heroes[i].state == 0 || heroes[i].state == 8 || heroes[i].state == 11) {
                heroes[i].advance();
            }
        }
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i].state == 0 || monsters[i].state == 2) {
                monsters[i].advance();
            }
        }
        if (heroes.length > 1 && effectAnim.state == 2) {
            effectAnim.advance();
        }
        // Cleared before the pass. markNodeDone sets it when the node is replaced, which stops the
        // loop at the next unfinished entry.
        ActionNode.flagged = false;
        for (int node = 0; node < actionQueue.types.length; node++) {
            if (!actionQueue.done[node]) {
                if (ActionNode.flagged) {
                    break;
                }
                switch (actionQueue.types[node]) {
                    case 0:
                    case 2:
                        // Enemy phase, after a five-frame pause. Type 2 picks the hero to hit, and
                        // type 0 then picks the move.
                        if (enemyTurn && ++stateTimer > 5) {
                            if (actionQueue.types[node] == 0) {
                                int nextNode;
                                if (targetMode == -1) {
                                    returnX = monsters[targetIndex].x;
                                    returnY = monsters[targetIndex].y;
                                    // Skill rolls go in list order. Each skill-and-percent pair is
                                    // tried once and the first success wins. Example: {5, 30, 7,
                                    // 50} uses skill 5 on a roll below 30, else skill 7 on a
                                    // second roll below 50, else a plain attack with skillId -1.
                                    // Negative skill ids load no animation.
                                    for (int i = 0; i < monsters[targetIndex].skillList.length; i += 2) {
                                        if (Draw.nextRandom(100) < monsters[targetIndex].skillList[i + 1]) {
                                            SkillAction.skillId = monsters[targetIndex].skillList[i];
                                            if (SkillAction.skillId >= 0) {
                                                loadSkillAnim(SkillAction.skillId);
                                            }
                                            prependNode(24, actionQueue);
                                            markNodeDone(node);
                                            return;
                                        }
                                        SkillAction.skillId = -1;
                                    }
                                    // On a plain attack, the target hero defends with a chance of
                                    // getDefense() percent.
                                    if (Draw.nextRandom(100) < GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getDefense()) {
                                        heroes[activeHeroIndex].defending = true;
                                    }
                                    nextNode = 24;
                                } else {
                                    menuMode = 2;
                                    nextNode = 8;
                                }
                                prependNode(nextNode, actionQueue);
                                markNodeDone(node);
                                continue;
                            }
                            // The monster crits on a roll below stats[3]. Then a live hero is
                            // found by stepping on from a random start, and it becomes
                            // activeHeroIndex.
                            stateTimer = -1;
                            damageMultiplier = 1;
                            targetMode = -1;
                            if (Draw.nextRandom(100) < monsters[targetIndex].stats[3]) {
                                damageMultiplier = 2;
                            }
                            activeHeroIndex = Draw.nextRandom(heroes.length);
                            while (!heroes[activeHeroIndex].alive) {
                                activeHeroIndex = ++activeHeroIndex >= heroes.length ? 0 : activeHeroIndex;
                            }
                            prependNode(0, actionQueue);
                            markNodeDone(node);
                        }
                        continue;
                    case 5:
                    case 18: {
                        // Wheel slide: box (actionIndex + i) % 5 moves half the way to slot i each
                        // frame and snaps once within 1 pixel. Example: x 100 toward 140 goes 120,
                        // 130, 135, 137, 138, 139, then snaps to 140. When all five are home, the
                        // wheel node opens.
                        for (int i = 0; i < 5; i++) {
                            if (Math.abs(menuTargetY[i] - menuCurrentY[(actionIndex + i) % 5]) <= 1
                                    && Math.abs(menuTargetX[i] - menuCurrentX[(actionIndex + i) % 5]) <= 1) {
                                menuCurrentX[(actionIndex + i) % 5] = menuTargetX[i];
                                menuCurrentY[(actionIndex + i) % 5] = menuTargetY[i];
                            } else {
                                menuCurrentX[(actionIndex + i) % 5] += menuTargetX[i] - menuCurrentX[(actionIndex + i) % 5] >> 1;
                                menuCurrentY[(actionIndex + i) % 5] += menuTargetY[i] - menuCurrentY[(actionIndex + i) % 5] >> 1;
                            }
                        }
                        boolean settled = true;
                        for (int i = 0; i < 5; i++) {
                            if (menuCurrentX[(actionIndex + i) % 5] != menuTargetX[i] || menuCurrentY[(actionIndex + i) % 5] != menuTargetY[i]) {
                                settled = false;
                            }
                        }
                        if (settled) {
                            prependNode(1, actionQueue);
                            markNodeDone(node);
                        }
                        continue;
                    }
                    case 6:
                        switch (actionIndex) {
                            case 0:
                            case 3:
                            case 4:
                            case 5:
                                // Description scroll: text taller than 130 pixels, at 20 per line,
                                // moves up 1 pixel a frame. Once it has scrolled fully off, it
                                // restarts 80 pixels down. Example: 8 lines are 160 pixels, so
                                // menuScroll runs from 0 to -160 and then jumps to 80.
                                if (logLines.size() * 20 > 130) {
                                    menuScroll--;
                                    if (-menuScroll == logLines.size() * 20) {
                                        menuScroll = 80;
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 8:
                        // After the pose, the item animation plays. In menuMode 0 its end passes
                        // the hero's turn, or goes back to the wheel slide when itemFlags is
                        // negative.
                        if (useItemActive) {
                            switch (menuMode) {
                                case 0:
                                    if (useItemAnim != null && useItemAnim.isFinished()) {
                                        useItemActive = false;
                                        if (itemFlags < 0) {
                                            prependNode(5, actionQueue);
                                            markNodeDone(node);
                                            continue;
                                        }
                                        advanceHeroTurn(node);
                                    }
                                    continue;
                                case 2:
                                    stateTimer = -1;
                                    prependNode(23, actionQueue);
                                    markNodeDone(node);
                                    useItemActive = false;
                                    continue;
                                case 3:
                                    useItemAnim.advance();
                                    if (useItemAnim.isFinished()) {
                                        useItemActive = false;
                                        useItemAnim.release();
                                        useItemAnim = null;
                                        advanceHeroTurn(node);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // The hero's pose plays first. When it ends, the item animation is created
                        // and the stored gains are applied according to targetMode.
                        switch (menuMode) {
                            case 0:
                                if (heroes[activeHeroIndex].advance()) {
                                    stateTimer = 0;
                                    useItemActive = true;
                                    heroes[activeHeroIndex].setState(heroes[activeHeroIndex].idleAction);
                                    flags = 0;
                                    if (useItemAnim != null) {
                                        useItemAnim.release();
                                    }
                                    useItemAnim = null;
                                    useItemAnim = new Animation("/animationFile/useDurg", 0);
                                    if (targetMode != 100) {
                                        // 0x10 items with low bits 0 queue node 15 and return.
                                        // Other 0x10 items skip the gain step.
                                        if ((itemFlags & 0x10) != 0) {
                                            switch (itemFlags & 7) {
                                                case 0:
                                                    prependNode(15, actionQueue);
                                                    markNodeDone(node);
                                                    return;
                                                default:
                                                    continue;
                                            }
                                        }
                                        // 0 restores HP, 1 restores MP, 2 restores both
                                        int restoreKind = GameScreen.itemStats[selectedItem][0] >> 8 & 7;
                                        switch (targetMode) {
                                            case 0:
                                                heroes[heroTargetIndex].applyHpGain();
                                                break;
                                            case 1:
                                                for (int i = 0; i < heroes.length; i++) {
                                                    if (heroes[i].alive) {
                                                        if (restoreKind == 0) {
                                                            heroes[i].applyHpGain();
                                                        } else {
                                                            if (restoreKind != 1) {
                                                                if (restoreKind != 2) {
                                                                    continue;
                                                                }
                                                                heroes[i].applyHpGain();
                                                            }
                                                            heroes[i].applyMpGain();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2:
                                                if (restoreKind == 0) {
                                                    heroes[heroTargetIndex].applyHpGain();
                                                    break;
                                                }
                                                heroes[heroTargetIndex].applyMpGain();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                continue;
                            case 3:
                                useItemAnim.advance();
                                if (useItemAnim.isFinished()) {
                                    useItemAnim.release();
                                    useItemAnim = null;
                                    useItemAnim = new Animation("/animationFile/useDurg", 0);
                                    heroes[activeHeroIndex].setState(0);
                                    useItemActive = true;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 9:
                        // Entry animation: every hero advances. When hero 0's animation ends, all
                        // heroes take idle poses, effectAnim moves beside hero 1 in parties of two
                        // or more, and node 5 opens the wheel.
                        for (int i = 0; i < heroes.length; i++) {
                            heroes[i].advance();
                        }
                        if (heroes[0].isFinished()) {
                            for (int i = 0; i < heroes.length; i++) {
                                heroes[i].refreshState(0, this);
                                heroes[i].setState(heroes[i].idleAction);
                            }
                            if (heroes.length > 1) {
                                effectAnim.setState(2);
                                effectAnim.x = cameraHomeX = heroes[1].x - 25;
                                effectAnim.y = cameraHomeY = heroes[1].y - 50;
                            }
                            prependNode(5, actionQueue);
                            markNodeDone(node);
                        }
                        continue;
                    // Death animations: each dead monster still on screen advances until all have
                    // ended, and then they are removed. Survivors send the action on through
                    // advanceHeroTurn. With none left, the drops go to the inventory, hero buffs
                    // are cleared and victory starts.
                    case 13: {
                        boolean allFinished = true;
                        for (int i = 0; i < monsters.length; i++) {
                            if (!monsters[i].alive && !monsters[i].removed && !monsters[i].advance()) {
                                allFinished = false;
                            }
                        }
                        if (allFinished) {
                            for (int i = 0; i < monsters.length; i++) {
                                if (!monsters[i].alive) {
                                    monsters[i].removed = true;
                                }
                            }
                            if (!isSideDefeated(0)) {
                                break;
                            }
                            for (int i = 0; i < dropItems.length; i++) {
                                MenuPanel.addItem(dropItems[i], 1);
                            }
                            stateTimer = 0;
                            introStep = 0;
                            clearHeroBuffs();
                            prependNode(14, actionQueue);
                            markNodeDone(node);
                        }
                        continue;
                    }
                    case 14:
                        // Victory timeline. Step 0 pays after three frames, and step 3 walks the
                        // heroes through levelUp, pausing at step 4 for each hero that levels.
                        // Then the drop box grows (8) and shows for 8 frames (9, or 11 without
                        // drops). The experience box (12) and gold box (13) follow for 8 frames
                        // each, and then loading starts.
                        switch (introStep) {
                            case 0:
                                if (stateTimer == 3) {
                                    introStep = 2;
                                    stateTimer = 0;
                                    MenuPanel.money += goldReward;
                                    for (int i = 0; i < heroes.length; i++) {
                                        heroes[i].gainExp(expReward);
                                        introStep = 3;
                                    }
                                }
                                continue;
                            case 3: {
                                // levelUp is called until it returns false, so several levels show
                                // as one box per hero. introStep 4 makes update return and wait
                                // for -5, which moves heroAnimIndex on.
                                while (heroAnimIndex < heroes.length) {
                                    while (heroes[heroAnimIndex].levelUp()) {
                                        introStep = 4;
                                        stateTimer = 0;
                                        heroDone[heroAnimIndex] = true;
                                    }
                                    if (introStep == 4) {
                                        return;
                                    }
                                    heroAnimIndex++;
                                }
                                // Either way the next step depends only on the drops: none leads
                                // to step 11, otherwise the box grows from height 10.
                                boolean leveled = false;
                                for (int i = 0; i < heroes.length; i++) {
                                    if (heroDone[i]) {
                                        leveled = true;
                                        heroStatSnapshot[i][0] = GameScreen.heroes[i].strength;
                                    }
                                }
                                if (leveled) {
                                    if (dropItems.length == 0) {
                                        introStep = 11;
                                        stateTimer = 0;
                                        continue;
                                    }
                                    introStep = 8;
                                    introBarHeight = 10;
                                    stateTimer = 0;
                                    continue;
                                }
                                if (dropItems.length == 0) {
                                    introStep = 11;
                                    stateTimer = 0;
                                    continue;
                                }
                                introStep = 8;
                                introBarHeight = 10;
                                stateTimer = 0;
                                continue;
                            }
                            case 8:
                                // Grows by half the remaining height each frame and snaps when 1
                                // is left. Example: two drops give a target of 25, reached as 10,
                                // 17, 21, 23, 24, then 25, followed by step 9.
                                introBarHeight += 5 + dropItems.length * 10 - introBarHeight >> 1;
                                if (introBarHeight < 5 + dropItems.length * 10 && 5 + dropItems.length * 10 - introBarHeight != 1) {
                                    continue;
                                }
                                introBarHeight = 5 + dropItems.length * 10;
                                introStep = 9;
                                stateTimer = 0;
                                continue;
                            case 9:
                            case 11:
                                if (stateTimer == 8) {
                                    introStep = 12;
                                    stateTimer = 0;
                                }
                                continue;
                            case 12:
                                if (stateTimer == 8) {
                                    stateTimer = 0;
                                    introStep = 13;
                                }
                                continue;
                            case 13:
                                if (stateTimer == 8) {
                                    GameScreen.loadingPhase = 0;
                                    if (!isRandomBattle) {
                                        isRandomBattle = true;
                                        GameScreen.loadingPhase = 7;
                                    }
                                    GameScreen.loading = true;
                                }
                                continue;
                            default:
                                continue;
                        }
                    // Approach: hero 0 halves its distance to a spot 50 pixels right of the target
                    // at stateTimer 0 and lands there at 1. Hero 2 waits for its animation
                    // instead. Both then set flags bit 1 and hand over to node 21. The -1 set by
                    // node 44 makes these frames 0 and 1.
                    case 20:
                        switch (activeHeroIndex) {
                            case 0:
                                switch (stateTimer) {
                                    case 0:
                                        heroes[activeHeroIndex].x -= heroes[activeHeroIndex].x - (monsters[targetIndex].x + 50) >> 1;
                                        heroes[activeHeroIndex].y -= heroes[activeHeroIndex].y - monsters[targetIndex].y;
                                        continue;
                                    case 1:
                                        heroes[activeHeroIndex].x = monsters[targetIndex].x + 50;
                                        heroes[activeHeroIndex].y = monsters[targetIndex].y + 1;
                                        flags |= 1;
                                        prependNode(21, actionQueue);
                                        markNodeDone(node);
                                        continue;
                                    default:
                                        continue;
                                }
                            case 2:
                                if (heroes[activeHeroIndex].advance()) {
                                    heroes[activeHeroIndex].setState(2);
                                    flags |= 1;
                                    prependNode(21, actionQueue);
                                    markNodeDone(node);
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 21:
                        // SkillAction runs the hero's attack or skill for this entry.
                        skillManager.performAction(node);
                        continue;
                    case 22: {
                        // Hit check after a hero's action: monsters at 0 HP die and take pose 3.
                        // Node 13 then plays the deaths, and node 5, appended, opens the wheel
                        // afterwards. With no kill the switch breaks and the turn moves on.
                        heroes[activeHeroIndex].setState(heroes[activeHeroIndex].idleAction);
                        stateTimer = -1;
                        boolean anyKilled = false;
                        for (int i = 0; i < monsters.length; i++) {
                            if (monsters[i].stats[0] <= 0 && monsters[i].alive) {
                                monsters[i].alive = false;
                                monsters[i].setState(3);
                                anyKilled = true;
                            }
                        }
                        if (anyKilled) {
                            if (useItemAnim != null) {
                                useItemAnim.release();
                                useItemAnim = null;
                            }
                            prependNode(13, actionQueue);
                            appendNode(5, actionQueue);
                            markNodeDone(node);
                            return;
                        }
                        break;
                    }
                    case 23:
                        // After an action, hit flags are cleared. In the enemy phase the monster
                        // goes idle and node 26 follows. Otherwise the hero snaps back to returnX
                        // and returnY, which takes a frame, effectAnim goes home if hero 1 acted,
                        // and node 22 checks for kills.
                        stateTimer = -1;
                        for (int i = 0; i < heroes.length; i++) {
                            heroes[i].hitFlag = false;
                        }
                        for (int i = 0; i < monsters.length; i++) {
                            monsters[i].hitFlag = false;
                        }
                        if (enemyTurn) {
                            monsters[targetIndex].setState(0);
                            prependNode(26, actionQueue);
                            markNodeDone(node);
                            continue;
                        }
                        if (heroes[activeHeroIndex].x != returnX) {
                            heroes[activeHeroIndex].x = returnX;
                            heroes[activeHeroIndex].y = returnY;
                            continue;
                        }
                        if (activeHeroIndex == 1) {
                            effectAnim.x = cameraHomeX;
                            effectAnim.y = cameraHomeY;
                        }
                        heroes[activeHeroIndex].setState(heroes[activeHeroIndex].idleAction);
                        prependNode(22, actionQueue);
                        markNodeDone(node);
                        continue;
                    case 24:
                        skillManager.performMonsterAction(node);
                        continue;
                    case 25:
                        skillManager.performMonsterAction(node);
                        continue;
                    case 26:
                        // Monster return, which in menuMode 2 waits 10 frames. The monster goes
                        // home, and while any hero lives the next monster acts. A lost scripted
                        // fight without round 999 starts loading. Otherwise defeat is flagged or
                        // gameOver runs.
                        if (menuMode == 2) {
                            if (stateTimer > 10) {
                                stateTimer = -1;
                                menuMode = -1;
                                monsters[targetIndex].x = monsters[targetIndex].homeX;
                                monsters[targetIndex].y = monsters[targetIndex].homeY;
                                if (targetMode == 1) {
                                    for (int i = 0; i < heroes.length; i++) {
                                        if (heroes[i].alive) {
                                            heroes[i].setState(heroes[i].idleAction);
                                        }
                                    }
                                } else if (heroes[activeHeroIndex].defending) {
                                    heroes[activeHeroIndex].setState(heroes[activeHeroIndex].idleAction);
                                }
                                if (!isSideDefeated(1)) {
                                    advanceMonsterTurn(node);
                                    continue;
                                }
                                battleRound = 1;
                                // This branch loads with loadingPhase 6, while the branch below
                                // uses 7.
                                if (!isRandomBattle && battleTrigger[0] != 999) {
                                    clearHeroBuffs();
                                    stateTimer = 0;
                                    isRandomBattle = true;
                                    prependNode(-1, actionQueue);
                                    markNodeDone(node);
                                    GameScreen.loadingPhase = 6;
                                    GameScreen.loading = true;
                                    continue;
                                }
                                // With Balance.primary[7] set, defeat is only flagged, and the
                                // caller handles it.
                                if (Balance.primary[7] != 0) {
                                    defeatPending = true;
                                    return;
                                }
                                gameOver();
                                return;
                            }
                            continue;
                        }
                        monsters[targetIndex].x = monsters[targetIndex].homeX;
                        monsters[targetIndex].y = monsters[targetIndex].homeY;
                        if (monsters[targetIndex].x <= monsters[targetIndex].homeX) {
                            menuMode = -1;
                            monsters[targetIndex].x = monsters[targetIndex].homeX;
                            monsters[targetIndex].y = monsters[targetIndex].homeY;
                            stateTimer = -1;
                            if (!isSideDefeated(1)) {
                                advanceMonsterTurn(node);
                                continue;
                            }
                            if (!isRandomBattle && battleTrigger[0] != 999) {
                                clearHeroBuffs();
                                stateTimer = 0;
                                isRandomBattle = true;
                                prependNode(-1, actionQueue);
                                markNodeDone(node);
                                GameScreen.loadingPhase = 7;
                                GameScreen.loading = true;
                                continue;
                            }
                            if (Balance.primary[7] != 0) {
                                defeatPending = true;
                                return;
                            }
                            gameOver();
                            return;
                        }
                        continue;
                    case 27:
                        // Player step results: 1 opens page 0, 2 and 8 confirm target selection at
                        // once, 3 to 13 return to pendingAction, and 14 switches to scene 98 in
                        // state 4 and refills hero 0's HP.
                        Player.update();
                        if (Player.done) {
                            switch (Player.step) {
                                case 1:
                                    Player.step = 2;
                                    Player.openPage(0);
                                    break;
                                case 2:
                                    prependNode(2, actionQueue);
                                    markNodeDone(node);
                                    handleKey(-5);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    prependNode(pendingAction, actionQueue);
                                    markNodeDone(node);
                                    break;
                                case 8:
                                    prependNode(2, actionQueue);
                                    markNodeDone(node);
                                    handleKey(-5);
                                    break;
                                case 14:
                                    Screen.sceneId = 98;
                                    Screen.sceneEntry = 0;
                                    GameMIDlet.instance.changeState(4);
                                    GameScreen.heroes[0].hp = GameScreen.heroes[0].maxHp;
                                    break;
                                default:
                                    break;
                            }
                        }
                        continue;
                    case 28:
                        effectRenderer.handleAttackResult(node);
                        continue;
                    case 29:
                        effectRenderer.handleHeroAttackResult(node);
                        continue;
                    case 30:
                        // Regen tick: after the 9-frame float, every live actor gains its regen,
                        // capped at its maximum. A hero that goes over the cap is refreshed and
                        // returns to its idle pose.
                        frameTick++;
                        if (frameTick == 9) {
                            frameTick = 0;
                            for (int i = 0; i < monsters.length; i++) {
                                if (monsters[i].alive) {
                                    monsters[i].stats[0] += monsters[i].regen;
                                    if (monsters[i].stats[0] > monsters[i].stats[10]) {
                                        monsters[i].stats[0] = monsters[i].stats[10];
                                    }
                                }
                            }
                            for (int i = 0; i < heroes.length; i++) {
                                if (heroes[i].alive) {
                                    GameScreen.heroes[i].hp += heroes[i].regen;
                                    if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) {
                                        GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
                                        heroes[i].refreshState(0, this);
                                        heroes[i].setState(heroes[i].idleAction);
                                    }
                                }
                            }
                            markNodeDone(node);
                        }
                        continue;
                    case 31:
                        // Single death: when the target's animation ends, it is removed. If it was
                        // the last monster, victory starts as in node 13.
                        if (monsters[targetIndex].advance()) {
                            monsters[targetIndex].removed = true;
                            if (!isSideDefeated(0)) {
                                markNodeDone(node);
                                continue;
                            }
                            for (int i = 0; i < dropItems.length; i++) {
                                MenuPanel.addItem(dropItems[i], 1);
                            }
                            stateTimer = 0;
                            introStep = 0;
                            clearHeroBuffs();
                            prependNode(14, actionQueue);
                            markNodeDone(node);
                        }
                        continue;
                    case 32: {
                        // Falls: heroes in pose 12 advance once per frame and switch to pose 13
                        // when done. The entry ends when no hero is left in pose 12.
                        boolean stillFalling = false;
                        if (!heroFallsAdvanced) {
                            for (int i = 0; i < heroes.length; i++) {
                                switch (heroes[i].slotIndex) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        if (heroes[i].state == 12 && heroes[i].advance()) {
                                            heroes[i].setState(13);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        for (int i = 0; i < heroes.length; i++) {
                            switch (heroes[i].slotIndex) {
                                case 0:
                                case 1:
                                case 2:
                                    if (heroes[i].state == 12) {
                                        stillFalling = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (!stillFalling) {
                            markNodeDone(node);
                        }
                        heroFallsAdvanced = true;
                        continue;
                    }
                    case 33:
                        effectRenderer.handleHeroAction(node);
                        continue;
                    case 34:
                        effectRenderer.castNextMonsterBuff(monsters, node);
                        continue;
                    case 35:
                        effectRenderer.castNextHeroBuff(heroes, node);
                        continue;
                    case 36:
                        // Node 36 only marks its place between the buff steps.
                        markNodeDone(node);
                        continue;
                    case 37:
                        // The buff tick ends the round set-up, and the break then starts the hero
                        // phase through advanceHeroTurn.
                        effectRenderer.tickBuffs(monsters, heroes);
                        break;
                    case 38:
                    case 39:
                    case 40: {
                        // Hit reactions in poses 7, 9 and 10: each hero advances once per frame
                        // even with several entries. A hero whose pose ends at 0 HP falls, taking
                        // pose 12 and adding node 32 to this node; the others return to idle. The
                        // entry ends when no hero is still reacting.
                        if (!heroHitsAdvanced) {
                            for (int i = 0; i < heroes.length; i++) {
                                switch (heroes[i].slotIndex) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        if (heroes[i].state != 7 && heroes[i].state != 9 && heroes[i].state != 10 || !heroes[i].advance()) {
                                            break;
                                        }
                                        if (GameScreen.heroes[heroes[i].slotIndex].hp <= 0) {
                                            heroes[i].setState(12);
                                            resizeNodeArrays(32, actionQueue);
                                            break;
                                        }
                                        heroes[i].setState(heroes[i].idleAction);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        boolean stillHit = false;
                        for (int i = 0; i < heroes.length; i++) {
                            switch (heroes[i].slotIndex) {
                                case 0:
                                case 1:
                                case 2:
                                    if (heroes[i].state != 7 && heroes[i].state != 9 && heroes[i].state != 10) {
                                        break;
                                    }
                                    stillHit = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (!stillHit) {
                            markNodeDone(node);
                        }
                        heroHitsAdvanced = true;
                        continue;
                    }
                    case 41:
                        effectRenderer.handleTargetAction(node);
                        continue;
                    case 44:
                        // Wind-up before a plain attack. Hero 0 goes from pose 5 to 6, then into
                        // pose 1, 45 pixels further left, and on to node 20. Hero 2 jumps next to
                        // the target in pose 1 and goes on to node 20.
                        heroes[activeHeroIndex].advance();
                        switch (activeHeroIndex) {
                            case 0:
                                if (heroes[activeHeroIndex].isFinished()) {
                                    if (heroes[activeHeroIndex].state == 5) {
                                        heroes[activeHeroIndex].setState(6);
                                        continue;
                                    }
                                    heroes[activeHeroIndex].setState(1);
                                    heroes[activeHeroIndex].x -= 45;
                                    prependNode(20, actionQueue);
                                    markNodeDone(node);
                                    stateTimer = -1;
                                }
                                continue;
                            case 2:
                                if (heroes[activeHeroIndex].isFinished()) {
                                    heroes[activeHeroIndex].x = monsters[targetIndex].x + 50;
                                    heroes[activeHeroIndex].y = monsters[targetIndex].y + 1;
                                    heroes[activeHeroIndex].setState(1);
                                    prependNode(20, actionQueue);
                                    markNodeDone(node);
                                }
                                continue;
                            default:
                                continue;
                        }
                    default:
                        continue;
                }
                advanceHeroTurn(node);
            }
        }
        // Hit effects advance one frame each, and an effect ends when its frame reaches the length
        // of its x path.
        for (int i = 0; i < monsters.length; i++) {
            if (!monsters[i].removed) {
                for (int j = 0; j < monsters[i].effectActive.length; j++) {
                    if (monsters[i].effectActive[j]) {
                        monsters[i].effects[j][2]++;
                        if (monsters[i].effects[j][2] == animOffsets[monsters[i].effects[j][1] << 1].length) {
                            monsters[i].effectActive[j] = false;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < heroes.length; i++) {
            for (int j = 0; j < heroes[i].effectActive.length; j++) {
                if (heroes[i].effectActive[j]) {
                    heroes[i].effects[j][2]++;
                    if (heroes[i].effects[j][2] == animOffsets[heroes[i].effects[j][1] << 1].length) {
                        heroes[i].effectActive[j] = false;
                    }
                }
            }
        }
        // The shared frame counter ticks once per update, after every handler has run.
        if (++stateTimer > 100000) {
            stateTimer = 0;
        }
        sortActors();
        // While the banner runs, update returns before the top bar can shrink.
        if (showingWarning) {
            switch (warningPhase) {
                case 0:
                    if (warningX >= 1) {
                        warningX >>= 1;
                        return;
                    }
                    warningX = 0;
                    warningPhase = 1;
                    return;
                case 1:
                    if (++warningTimer == 10) {
                        warningPhase = 2;
                        warningTimer = 0;
                        return;
                    }
                    break;
                case 2:
                    if (++warningTimer == 35) {
                        showingWarning = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (topBarHeight > 0) {
            topBarHeight -= 4;
        }
    }

    /**
     * Calls removeHeroBuff with index 0 once for each buff counted at the start, rather than with
     * a moving index.
     */
    public final void clearHeroBuffs() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].buffs != null) {
                int length = heroes[i].buffs.length;
                for (int j = 0; j < length; j++) {
                    effectRenderer.removeHeroBuff(heroes[i], 0);
                }
            }
        }
    }

    /**
     * Gives the next monster its action: the first live monster that has not acted and is not
     * stunned becomes targetIndex, and node 2 starts its turn. With none left the round ends.
     * Acted flags reset, live heroes stop defending and go idle, turnCounter moves to the next
     * round with the enemy bit cleared, and buff nodes 34 to 37 are appended so that node 37 later
     * starts the hero phase.
     */
    private void advanceMonsterTurn(int node) {
        for (int i = 0; i < monsters.length; i++) {
            targetIndex = i;
            if (monsters[targetIndex] != null && monsters[targetIndex].alive && !monsters[targetIndex].acted && !BuffManager.hasMonsterStunBuff(monsters[i])) {
                monsters[targetIndex].acted = true;
                stateTimer = -1;
                prependNode(2, actionQueue);
                markNodeDone(node);
                return;
            }
        }
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && monsters[i].alive) {
                monsters[i].acted = false;
            }
        }
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].alive) {
                heroes[i].defending = false;
                heroes[i].refreshState(0, this);
                heroes[i].setState(heroes[i].idleAction);
            }
        }
        activeHeroIndex = 0;
        turnCounter++;
        turnCounter &= 0xffff;
        stateTimer = 0;
        enemyTurn = false;
        phase = 0;
        activeHeroIndex = 0;
        targetIndex = 0;
        appendNode(34, actionQueue);
        appendNode(35, actionQueue);
        appendNode(36, actionQueue);
        appendNode(37, actionQueue);
        frameTick = 0;
        markNodeDone(node);
    }

    /**
     * Finds the next hero to act, going from activeHeroIndex and wrapping, and skips downed, acted
     * and stunned heroes. A hero found resets the wheel to action 0 and finishes the entry. When
     * all have acted, acted flags reset, bit 16 of turnCounter marks the enemy phase, and
     * advanceMonsterTurn starts the monsters. Hit flags, targetOnlyDead and the skill id are
     * cleared either way.
     */
    private void advanceHeroTurn(int node) {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].hitFlag = false;
        }
        for (int i = 0; i < monsters.length; i++) {
            monsters[i].hitFlag = false;
        }
        targetOnlyDead = false;
        SkillAction.skillId = -1;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[activeHeroIndex] != null && heroes[activeHeroIndex].alive && !heroes[activeHeroIndex].acted && !BuffManager.hasHeroStunBuff(heroes[activeHeroIndex])) {
                actionIndex = 0;
                markNodeDone(node);
                return;
            }
            activeHeroIndex = ++activeHeroIndex % heroes.length;
        }
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].alive) {
                heroes[i].acted = false;
            }
        }
        stateTimer = 0;
        turnCounter |= 0x10000;
        enemyTurn = true;
        advanceMonsterTurn(node);
    }

    /**
     * Draws a 78-pixel-wide panel per hero at the bottom, shifted 15 pixels down, with a portrait
     * cell, the level and bars for HP, MP and SP with current and maximum numbers. images[5] is a
     * strip of 5-pixel rows: HP fill at row 0, MP at 5, SP at 10 and the empty bar at 15. The clip
     * picks the row and cuts the width.
     */
    private void drawHeroStatus(Graphics graphics) {
        graphics.translate(0, 15);
        for (int i = 0; i < heroes.length; i++) {
            Draw.resetClip(graphics);
            graphics.drawImage(images[6], 4 + i * 78, Screen.height - 52, 0);
            for (int bar = 0; bar < 3; bar++) {
                graphics.setClip(41 + i * 78, Screen.height - 49 + bar * 10, 36, 5);
                graphics.drawImage(images[5], 41 + i * 78, Screen.height - 49 + bar * 10 - 15, 0);
            }
            // Draw.barWidth scales the value to a 36-pixel bar, and the clip cuts the fill to that
            // width.
            int hpWidth = Draw.barWidth(36, GameScreen.heroes[i].hp, GameScreen.heroes[i].maxHp);
            graphics.setClip(41 + i * 78, Screen.height - 49 + 0, hpWidth, 5);
            graphics.drawImage(images[5], 41 + i * 78, Screen.height - 49 + 0, 0);
            graphics.setClip(56 + i * 78, Screen.height - 54 + 0, 5, 7);
            graphics.drawImage(images[23], 56 + i * 78 - 50, Screen.height - 54 + 0, 0);
            Draw.drawDigitRow(graphics, images[23], 56 + i * 78 + 5, Screen.height - 54 + 0, 5, 7, Draw.numberWidth(GameScreen.heroes[i].maxHp), GameScreen.heroes[i].maxHp, 4);
            Draw.drawDigitRowAt(graphics, images[23], 56 + i * 78, Screen.height - 54 + 0, 5, 7, Draw.numberWidth(GameScreen.heroes[i].hp), GameScreen.heroes[i].hp, 4);
            int mpWidth = Draw.barWidth(36, GameScreen.heroes[i].mp, GameScreen.heroes[i].maxMp);
            graphics.setClip(41 + i * 78, Screen.height - 49 + 10, mpWidth, 5);
            graphics.drawImage(images[5], 41 + i * 78, Screen.height - 49 + 10 - 5, 0);
            graphics.setClip(56 + i * 78, Screen.height - 54 + 10, 5, 7);
            graphics.drawImage(images[23], 56 + i * 78 - 50, Screen.height - 54 + 10, 0);
            Draw.drawDigitRow(graphics, images[23], 56 + i * 78 + 5, Screen.height - 54 + 10, 5, 7, Draw.numberWidth(GameScreen.heroes[i].maxMp), GameScreen.heroes[i].maxMp, 4);
            Draw.drawDigitRowAt(graphics, images[23], 56 + i * 78, Screen.height - 54 + 10, 5, 7, Draw.numberWidth(GameScreen.heroes[i].mp), GameScreen.heroes[i].mp, 4);
            int spWidth = Draw.barWidth(36, GameScreen.heroes[i].sp, GameScreen.heroes[i].maxSp);
            graphics.setClip(41 + i * 78, Screen.height - 49 + 20, spWidth, 5);
            graphics.drawImage(images[5], 41 + i * 78, Screen.height - 49 + 20 - 10, 0);
            graphics.setClip(56 + i * 78, Screen.height - 54 + 20, 5, 7);
            graphics.drawImage(images[23], 56 + i * 78 - 50, Screen.height - 54 + 20, 0);
            Draw.drawDigitRow(graphics, images[23], 56 + i * 78 + 5, Screen.height - 54 + 20, 5, 7, Draw.numberWidth(GameScreen.heroes[i].maxSp), GameScreen.heroes[i].maxSp, 4);
            Draw.drawDigitRowAt(graphics, images[23], 56 + i * 78, Screen.height - 54 + 20, 5, 7, Draw.numberWidth(GameScreen.heroes[i].sp), GameScreen.heroes[i].sp, 4);
            Draw.drawFrame(graphics, images[4], i, 7 + i * 78, 271, 25, 25);
            Draw.resetClip(graphics);
            Draw.drawDigitRowAt(graphics, images[23], 34 + i * 78, Screen.height - 54, 5, 7, Draw.numberWidth(GameScreen.heroes[i].level), GameScreen.heroes[i].level, 4);
        }
        graphics.translate(0, -15);
    }

    /**
     * Three nested fills. The innermost is inset 2 pixels on the left and top and 3 pixels on the
     * right and bottom.
     */
    private static void drawBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(42);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(5132453);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(7517);
        graphics.fillRect(x + 2, y + 2, width - 5, height - 5);
    }

    /**
     * Draws the list of node 6 in one of two layouts. Skills (0, 4) use a 120-wide list with names
     * greyed when the hero cannot pay. Items (3) show counts, and the shop (5) shows prices and
     * the purse. The scrolling description goes in the right box. Four rows show from menuPage,
     * and the cursor image marks menuRow.
     */
    private void drawMenu(Graphics graphics) {
        switch (actionIndex) {
            case 0:
            case 4: {
                int length = menuItems.length;
                drawBox(graphics, 0, 100, 120, 145);
                graphics.setColor(42495);
                graphics.drawRect(5, 107, 110, 130);
                graphics.drawString("名称", 15, 108, 0);
                Draw.drawScrollBar(graphics, 105, 140, menuItems.length, 75, menuPage, 3, null);
                graphics.setColor(42495);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(10, 129 + i * 24, 85, 129 + i * 24);
                }
                for (int i = 0; i < 4 && i < length; i++) {
                    // A row is greyed when MP is below the cost for active skills, or when SP is
                    // below mapTable column 2 for SP skills.
                    if (actionIndex == 0
                            ? GameScreen.heroes[heroes[activeHeroIndex].slotIndex].mp < PlayerUnit.unitStats[menuItems[menuPage + i]][GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getSkillLevel(menuItems[menuPage + i]) + 5]
                            : GameScreen.heroes[heroes[activeHeroIndex].slotIndex].sp < PlayerUnit.mapTable[menuItems[menuPage + i]][2]) {
                        graphics.setColor(42495);
                    } else {
                        graphics.setColor(14544622);
                    }
                    graphics.drawString(PlayerUnit.skillDescriptions[menuItems[menuPage + i]][0], 15, 130 + i * 24, 0);
                }
                drawBox(graphics, 120, 100, 120, 145);
                graphics.setColor(14544622);
                graphics.setClip(123, 102, 110, 140);
                int size = logLines.size();
                for (int i = 0; i < size; i++) {
                    graphics.drawString((String) logLines.elementAt(i), 123, 103 + i * 20 + menuScroll, 20);
                }
                break;
            }
            case 3:
            case 5: {
                int length = menuItems.length;
                drawBox(graphics, 0, 100, 155, 145);
                graphics.setColor(42495);
                graphics.drawRect(5, 107, 145, 130);
                graphics.drawString("名称", 15, 108, 0);
                graphics.drawString(actionIndex == 3 ? "数量" : "价钱", 100, 108, 0);
                Draw.drawScrollBar(graphics, 140, 140, menuItems.length, 75, menuPage, 3, null);
                graphics.setColor(42495);
                for (int i = 0; i < 5; i++) {
                    graphics.drawLine(10, 129 + i * 24, 130, 129 + i * 24);
                }
                graphics.setColor(14544622);
                for (int i = 0; i < 4 && i < length; i++) {
                    if (actionIndex == 5) {
                        graphics.drawString(GameScreen.itemNames[menuItems[menuPage + i]][0], 15, 130 + i * 24, 0);
                        graphics.drawString("" + GameScreen.itemStats[menuItems[menuPage + i]][1], 110, 130 + i * 24, 17);
                    } else {
                        graphics.drawString(GameScreen.itemNames[MenuPanel.itemData[menuItems[menuPage + i]][0]][0], 15, 130 + i * 24, 0);
                        graphics.drawString(Integer.toString(MenuPanel.itemData[menuItems[menuPage + i]][1]), 110, 130 + i * 24, 17);
                    }
                }
                graphics.drawImage(images[18], 50, Screen.height - 94, 0);
                Draw.drawNumber(graphics, images[30], MenuPanel.money, 70, Screen.height - 91, 5, 7, 4, true);
                drawBox(graphics, 155, 100, 85, 145);
                graphics.setColor(14544622);
                graphics.setClip(157, 102, 80, 140);
                int size = logLines.size();
                for (int i = 0; i < size; i++) {
                    graphics.drawString((String) logLines.elementAt(i), 158, 103 + i * 20 + menuScroll, 20);
                }
                break;
            }
            default:
                return;
        }
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.drawImage(images[19], 5, 135 + menuRow * 24, 0);
    }

    /**
     * Plain monster hit on a hero. Damage is monsters[targetIndex].stats[1] minus the hero's
     * wisdom, divided by divisor and floored at 0. It is then multiplied by damageMultiplier and
     * halved when defending. Below 10 it becomes Draw.nextRandom(10) + 10. Example: attack 200,
     * wisdom 80, divisor 2 and a crit give 120, or 60 when defending. The hit pose and a node 38
     * or 40 entry are added first. Downed heroes are skipped.
     */
    public final void attackHero(int divisor, int heroIndex) {
        if (!heroes[heroIndex].alive) {
            return;
        }
        if (heroes[heroIndex].defending) {
            resizeNodeArrays(38, actionQueue);
            switch (heroes[heroIndex].slotIndex) {
                case 0:
                case 1:
                case 2:
                    heroes[heroIndex].setState(9);
                    break;
                default:
                    break;
            }
        } else {
            resizeNodeArrays(40, actionQueue);
            switch (heroes[heroIndex].slotIndex) {
                case 0:
                case 1:
                case 2:
                    heroes[heroIndex].setState(7);
                    break;
                default:
                    break;
            }
        }
        int raw = (monsters[targetIndex].stats[1] - GameScreen.heroes[heroes[heroIndex].slotIndex].wisdom) / divisor;
        int damage = (raw < 0 ? 0 : raw) * damageMultiplier;
        if (heroes[heroIndex].defending) {
            damage >>= 1;
        }
        if (damage < 10) {
            heroes[heroIndex].takeDamage(Draw.nextRandom(10) + 10, this);
        } else {
            heroes[heroIndex].takeDamage(damage, this);
        }
    }

    /**
     * Same as attackHero, but it subtracts speed instead of wisdom and does not skip downed
     * heroes.
     */
    public final void skillAttackHero(int divisor, int heroIndex) {
        if (heroes[heroIndex].defending) {
            resizeNodeArrays(38, actionQueue);
            switch (heroes[heroIndex].slotIndex) {
                case 0:
                case 1:
                case 2:
                    heroes[heroIndex].setState(9);
                    break;
                default:
                    break;
            }
        } else {
            resizeNodeArrays(40, actionQueue);
            switch (heroes[heroIndex].slotIndex) {
                case 0:
                case 1:
                case 2:
                    heroes[heroIndex].setState(7);
                    break;
                default:
                    break;
            }
        }
        int raw = (monsters[targetIndex].stats[1] - GameScreen.heroes[heroes[heroIndex].slotIndex].speed) / divisor;
        int damage = (raw < 0 ? 0 : raw) * damageMultiplier;
        if (heroes[heroIndex].defending) {
            damage >>= 1;
        }
        if (damage < 10) {
            heroes[heroIndex].takeDamage(Draw.nextRandom(10) + 10, this);
        } else {
            heroes[heroIndex].takeDamage(damage, this);
        }
    }

    /**
     * Hero physical hit on a monster. A roll below the monster's stats[4] misses and returns 0.
     * Otherwise damage is (strength - stats[2]) / divisor plus a spread of Random.nextInt() %
     * (strength / 10), which can be negative. It is at least 1 and doubles on a roll below
     * getAttack(). Example: strength 120, defence 40, divisor 2 gives 40 plus -11 to 11.
     */
    public final int physicalDamage(int divisor, int monsterIndex) {
        damageMultiplier = 1;
        if (Draw.nextRandom(100) < monsters[monsterIndex].stats[4]) {
            return 0;
        }
        int damage;
        if ((damage = (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].strength - monsters[monsterIndex].stats[2]) / divisor
                + Draw.random.nextInt() % (GameScreen.heroes[heroes[activeHeroIndex].slotIndex].strength / 10)) <= 0) {
            damage = 1;
        }
        if (Draw.nextRandom(100) < GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getAttack()) {
            damage *= 2;
        }
        return damage;
    }

    /**
     * Hero magic hit: agility minus stats[6], at least 1, doubled on a roll below getAttack(),
     * then scaled by percent and kept at least 1. Example: agility 90, magic defence 30 and
     * percent 150 give 60 * 150 / 100 = 90. Unlike physicalDamage, it has no miss roll.
     */
    public final int magicDamage(int percent, int monsterIndex) {
        damageMultiplier = 1;
        int base;
        if ((base = GameScreen.heroes[heroes[activeHeroIndex].slotIndex].agility - monsters[monsterIndex].stats[6]) <= 0) {
            base = 1;
        }
        if (Draw.nextRandom(100) < GameScreen.heroes[heroes[activeHeroIndex].slotIndex].getAttack()) {
            base *= 2;
        }
        int damage;
        if ((damage = base * percent / 100) <= 0) {
            damage = 1;
        }
        return damage;
    }

    /**
     * Skips target selection when one monster is left. The count of monsters not yet removed stops
     * at two and returns false. With one, targetIndex is set to that monster, node 2 is queued and
     * confirmed by a recursive -5, and true tells the caller not to queue its own node.
     */
    private boolean tryFinishLastMonster(int node) {
        int remaining = 0;
        for (int i = 0; i < monsters.length; i++) {
            if (!monsters[i].removed) {
                remaining++;
                targetIndex = i;
                if (remaining == 2) {
                    return false;
                }
            }
        }
        prependNode(2, actionQueue);
        markNodeDone(node);
        handleKey(-5);
        return true;
    }

    /**
     * Adds a sibling after the last node of the next chain. It runs once the current node and its
     * children are finished.
     */
    public static void appendNode(int type, ActionNode root) {
        ActionNode last = root;
        while (last.next != null) {
            last = last.next;
        }
        last.next = new ActionNode(type);
        last.next.prev = last;
    }

    /**
     * Adds a child under the deepest first child. It runs as soon as the current node's entries
     * are all done, before any appended sibling.
     */
    public static void prependNode(int type, ActionNode root) {
        ActionNode last = root;
        while (last.first != null) {
            last = last.first;
        }
        last.first = new ActionNode(type);
        last.first.parent = last;
    }

    /**
     * Adds one entry of the given type to the current node's parallel arrays. It runs in the same
     * pass as the existing entries and keeps the node open until it is marked done.
     */
    private void resizeNodeArrays(int type, ActionNode node) {
        int[] types = new int[node.types.length + 1];
        int[] params = new int[node.params.length + 1];
        boolean[] done = new boolean[node.done.length + 1];
        System.arraycopy(node.types, 0, types, 0, actionQueue.types.length);
        System.arraycopy(node.params, 0, params, 0, actionQueue.types.length);
        System.arraycopy(node.done, 0, done, 0, actionQueue.types.length);
        types[types.length - 1] = type;
        params[params.length - 1] = 0;
        done[done.length - 1] = false;
        node.types = types;
        node.params = params;
        node.done = done;
    }

    /**
     * Marks one entry done; control moves on only when every entry of the node is done. The node
     * is then flagged visited, and ActionNode.flagged stops the update pass. The walk goes down to
     * an unvisited first child when there is one. Otherwise it climbs to parents and steps back
     * through previous siblings, unlinking finished nodes, until it reaches an unvisited node.
     * When even the root is finished, it is reused as a fresh type 5 node, the wheel slide.
     */
    public final void markNodeDone(int index) {
        actionQueue.done[index] = true;
        for (int i = 0; i < actionQueue.done.length; i++) {
            if (!actionQueue.done[i]) {
                return;
            }
        }
        ActionNode.flagged = true;
        ActionNode finishedNode = actionQueue;
        boolean visited = true;
        walk: while (true) {
            finishedNode.visited = visited;
            while (actionQueue != null) {
                while (actionQueue != null) {
                    if (!actionQueue.visited) {
                        return;
                    }
                    if (actionQueue.first != null) {
                        actionQueue = actionQueue.first;
                        continue;
                    }
                    if (actionQueue.next == null) {
                        break;
                    }
                    actionQueue = actionQueue.next;
                }
                if (actionQueue.next != null && actionQueue.next.visited) {
                    actionQueue = actionQueue.next;
                    return;
                }
                if (actionQueue.parent == null) {
                    if (actionQueue.prev != null) {
                        actionQueue = actionQueue.prev;
                        actionQueue.next.prev = null;
                        actionQueue.next = null;
                        continue;
                    }
                    // the whole chain is finished: start over with a fresh node
                    actionQueue.types = null;
                    actionQueue.params = null;
                    actionQueue.done = null;
                    actionQueue.types = new int[1];
                    actionQueue.types[0] = 5;
                    actionQueue.params = new int[1];
                    actionQueue.params[0] = 0;
                    actionQueue.done = new boolean[1];
                    actionQueue.done[0] = false;
                    finishedNode = actionQueue;
                    visited = false;
                    continue walk;
                }
                actionQueue = actionQueue.parent;
                actionQueue.first.parent = null;
                actionQueue.first = null;
            }
            return;
        }
    }

    // insertion sort by screen y so lower actors are drawn on top
    private void sortActors() {
        for (int i = 1; i < actors.length; i++) {
            int current = i;
            int previous = i - 1;
            // Ties on y put the higher slotIndex first. Example: two actors at y 217 with
            // slotIndex 1 and 2 end up in the order 2, 1.
            while (actors[current].y < actors[previous].y || actors[current].y == actors[previous].y && actors[current].slotIndex > actors[previous].slotIndex) {
                Actor swap = actors[current];
                actors[current] = actors[previous];
                actors[previous] = swap;
                if (--previous < 0 || --current < 0) {
                    break;
                }
            }
        }
    }

    /**
     * Steps forward with wrap until it finds a hero whose alive value differs from targetOnlyDead:
     * a live hero normally, a downed one for revives. At least one such hero must exist. If only
     * the starting hero qualifies, the loop wraps back to it.
     */
    private int nextAliveHero(int heroIndex) {
        do {
            heroIndex++;
            heroIndex %= heroes.length;
        } while (heroes[heroIndex].alive == targetOnlyDead);
        return heroIndex;
    }

    /**
     * Backward version of nextAliveHero, going from 0 to the last hero.
     */
    private int prevAliveHero(int heroIndex) {
        do {
            if (--heroIndex < 0) {
                heroIndex = heroes.length - 1;
            }
        } while (heroes[heroIndex].alive == targetOnlyDead);
        return heroIndex;
    }

    /**
     * Puts the skill's animation, /animationFile/magic_ followed by the id, into
     * SkillAction.cursor.
     */
    public final void loadSkillAnim(int skillId) {
        SkillAction.cursor = createSkillAnim(skillId);
        System.out.println("成功加载" + skillId + "技能");
    }

    private static Animation createSkillAnim(int skillId) {
        return new Animation("/animationFile/magic_" + skillId, 0);
    }

    /**
     * Switches to the game-over screen. It builds a red strip with alpha 0 for render to fade in,
     * loads the game-over image into slot 1, and clears enemyTurn so that handleKey reads keys
     * again.
     */
    public final void gameOver() {
        isRandomBattle = true;
        GameScreen.loadingPhase = 0;
        gameOverPixels = new int[Screen.width << 4];
        for (int i = 0; i < gameOverPixels.length; i++) {
            gameOverPixels[i] = 16711680;
        }
        images[1] = Draw.loadImage("/animationFile/fight/gameOver.png");
        enemyTurn = false;
        // Overwrites the current node with type 16. From then on, handleKey only waits for key -5
        // to leave through changeState(3).
        actionQueue.types[0] = 16;
        actionQueue.done[0] = false;
    }

    /**
     * Frees GameScreen.absorbAnim for the length of the fight.
     */
    private static void releaseAbsorbAnim() {
        if (GameScreen.absorbAnim != null) {
            GameScreen.absorbAnim.release();
            GameScreen.absorbAnim = null;
        }
    }

    /**
     * Loads it only when absent, so repeated calls load it once.
     */
    private static void loadAbsorbAnim() {
        if (GameScreen.absorbAnim == null) {
            GameScreen.absorbAnim = new Animation("/animationFile/xiguai", 0);
        }
    }
}

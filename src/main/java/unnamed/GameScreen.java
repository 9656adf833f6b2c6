/*
 * Runs the field map of the game: advanceLoad is called once per step until it returns true,
 * rebuilding the scene either from a save record or from a fresh start, and afterwards update()
 * and paint() run each frame under the static state and mode values. In state 0, moveHero probes
 * tiles, prop and item triggers, exits and trap zones before the leader steps. resolveEncounters
 * advances and y-sorts every sprite and settles contact with roaming bugbears, either by starting
 * a battle through the loading phases or by absorbing them for rewards. paint layers the sprites
 * by their flag bits and adds screen effects, floating text, a flash, loading screens and an info
 * box. Most data is static and shared with Player, Camera, MenuPanel and BattleScreen; a static
 * initializer reads the item, mission-list and bugbear tables, and release() tears the scene down
 * and resets the flags.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {

	// 静态资源
	public static short[][] itemStats = null;
	/**
	 * Text for each item row read by loadItems: [i][0] is the name and [i][1] two strings joined
	 * by "。"; itemStats above holds the seven shorts of the same row.
	 */
	public static String[][] itemNames = null;

	/**
	 * One byte of progress per mission, loaded from the save (step 2) or by loadMissions. Triggers
	 * compare entries against stored values; updateProps reads 5 as hiding a prop and 0 to 3 as
	 * its state, and findTrigger turns a 0 into 10 when the leader touches an item.
	 */
	public static byte[] missionData = null;
	public static String[] missionNames = null;

	/**
	 * Twelve values per bugbear type from loadBugbears; the first comes from an int in the file,
	 * the other eleven from shorts.
	 */
	public static int[][] bugbearStats = null;
	/**
	 * Pairs of shorts per bugbear type; a type with path length 0 gets an empty array.
	 */
	public static int[][] bugbearPaths = null;
	/**
	 * One row per trap zone as read by checkTrapZone: [0] to [3] are the left, top, right and
	 * bottom tiles (24 pixels each) and [4] picks the kind, 0 firing inside, 1 firing outside and
	 * 2 blocking.
	 */
	public static int[][] trapData = null;
	/**
	 * Triples per trap zone: mission index, the value that missionData must equal, and the event
	 * id put in Player.eventId.
	 */
	public static int[][] trapTriggers = null;
	/**
	 * One row per exit: a tile rectangle in [0] to [3] laid out as in trapData, then the target
	 * scene id in [4] and its entry point in [5].
	 */
	public static byte[][] exitZones = null;
	/**
	 * Triples per exit in the trapTriggers layout; a match stops the exit and raises an event
	 * instead.
	 */
	public static byte[][] exitTriggers = null;

	public static String[] titles = {"楚凌天", "悠雨", "白泽"};

	// UI 面板
	public UpgradeMenu panel = null;
	public MenuPanel menu = null;
	public BattleScreen battle = null;

	// 动画资源
	public static Animation heroWalkAnim = null;
	public static Animation heroAltAnim = null;
	/**
	 * Every hero of GameScreen2.heroes, then props, bugbears and items, built in load step 15;
	 * resolveEncounters reorders it by y each frame, so indexes into it are not stable across
	 * frames.
	 */
	public static Animation[] sprites = null;
	/**
	 * Copy of the non-hero part of sprites taken in step 15, in the props, bugbears, items order
	 * of that moment; the per-frame sort does not touch it.
	 */
	public static Animation[] sortedSprites = null;

	/**
	 * The active party in walking order; heroes[0] is the leader that moveHero steers, and every
	 * other member replays the step buffer of the one before it.
	 */
	public static PlayerUnit[] heroes = null;
	/**
	 * Props checked by findTrigger when the leader touches them and by updateProps for visibility
	 * and state.
	 */
	public static Trap[] props = null;
	/**
	 * Items on the map; a pickup sets state 1, and resolveEncounters moves a finished state-1 item
	 * on to state 2.
	 */
	public static Trap[] items = null;
	/**
	 * Roaming enemies; an active one that touches the leader's point starts a battle, or is
	 * absorbed or captured, in resolveEncounters.
	 */
	public static Bugbear[] bugbears = null;

	// 状态标志
	public static boolean spawnEnabled = true;
	/**
	 * While true, key handlers ignore input and update() runs loadingPhase steps instead of game
	 * logic; phase 1 in paint clears it. spawnEnabled, above, gates all bugbear contact in
	 * resolveEncounters.
	 */
	public static boolean loading = false;
	/**
	 * Set by findTrigger when an item answers with something other than -1; moveHero then clears
	 * it instead of clearing fighting, so fighting survives that one event.
	 */
	public boolean skipFlag = false;
	/**
	 * Loading phase shared by paint and update; the sequence is described where paint switches on
	 * it.
	 */
	public static int loadingPhase = 0;
	/**
	 * Frames the scene title banner has been shown; paint hides the banner after 30.
	 */
	public int hintTimer = 0;
	public boolean showHint = false;
	/**
	 * Drawn with anchor 33 (BOTTOM|HCENTER) one pixel right of each sprite that has flag bit 1.
	 */
	public Image shadowImage = null;

	// 游戏状态
	public static int state = 0;
	/**
	 * Chooses what paint draws: 0 the map with its effects, 4 the battle. state, above, routes
	 * keys and logic: 0 walking, 1 keys and updates go to Player, 3 the menu, 4 the battle, 7 the
	 * upgrade panel.
	 */
	public static int mode = 0;
	/**
	 * Frame state of effect 1: 1 draws the dark strips; a nextRandom(100) below 5 sets -2, which
	 * fills the screen white once and counts up through -1 and 0 back to 1, so the strips are gone
	 * for three frames.
	 */
	public static int effectState = 0;

	// 粒子效果
	public static Image[] effectImages = null;
	/**
	 * Effect 1: particles[0] holds x,y pairs with the current spot in the low 16 bits and the
	 * start spot in the high 16, and particles[1] holds a draw value and a speed per pair. Effect
	 * 2: one row of world x, world y and leftward speed.
	 */
	public static int[][] particles = null;
	public static Trap effectSprite = null;
	/**
	 * Bound for the random cell pick in loadEffect case 1: (width / 20) * 32, e.g. 384 for a
	 * 240-pixel screen.
	 */
	public static int particleOffset = 0;
	/**
	 * Ten x,y pairs from loadEffect case 1: cell c gives x = c % 12 * 20 and y = c / 12 * 10, so c
	 * = 30 gives (120, 20).
	 */
	public static short[] particlePositions = null;
	/**
	 * Active screen effect: 0 none, 1 falling dust with dark strips, 2 a drifting cloud sprite.
	 * loadEffect sets it and releaseEffects takes the same index.
	 */
	public static int effectMode = 0;

	/**
	 * While true, touching a bugbear captures it and refills the party instead of starting a
	 * battle, and the leader is drawn with heroWalkAnim.
	 */
	public static boolean fighting = false;

	// 任务卡提示动画
	public static boolean[] missionDone = null;
	/**
	 * These two flags show the new-mission and new-step cards; update advances them and drawHints
	 * paints them.
	 */
	public static boolean showMissionAnim = false;
	public static boolean showHintBottom = false;
	public static Animation newMissionAnim = new Animation("/animationFile/newmission", 0);
	public static Animation newStepAnim = new Animation("/animationFile/newstep", 0);

	// 飘字提示
	public static String[] popupTexts = null;
	/**
	 * Parallel to popupTexts (above) and popupOffsets: frames each line has been shown; update
	 * drops the first line when it reaches 30.
	 */
	public static int[] popupTimers = null;
	/**
	 * Vertical position of each popup line; update moves it up 4 per frame until it reaches index
	 * * 20.
	 */
	public static int[] popupOffsets = null;

	/**
	 * When true, Player.paint runs beneath the sprites instead of after them in state 1, and the
	 * clearColor fill is skipped.
	 */
	public static boolean hideMap = false;
	/**
	 * -1 means none; any other value fills the screen over the map before the sprites are drawn
	 * and also stops Camera.drawAt from running after each sprite.
	 */
	public static int clearColor = -1;
	/**
	 * In state 1, bugbears are left out of the middle drawing layer until this is true.
	 */
	public static boolean bugbearReady = false;
	public static String[] bugbearNames = null;
	/**
	 * Per bugbear type, pairs of shorts read after the name.
	 */
	public static int[][][] bugbearDrops = null;

	/**
	 * Two gauges, built on a fresh start or read from the save; tickGauges fills both, but only
	 * index 0 feeds the absorb key and the HUD.
	 */
	public static Gauge[] gauges = new Gauge[2];
	/**
	 * Lets a fresh start create the gauges once; loading a save clears it as well.
	 */
	public static boolean firstStart = true;

	/**
	 * Gauge clock: lastTick marks the last whole second counted by tickGauges, now holds its
	 * latest reading.
	 */
	public static long lastTick = 0L;
	public static long now = 0L;

	/**
	 * absorbing blocks keys and movement while an absorb runs; absorbCount is how many bugbears
	 * remain to be drained.
	 */
	public static boolean absorbing = false;
	public static int absorbCount = 0;

	/**
	 * Played on the leader during an absorb; reaching frame 10 of its state 0 pulls all active
	 * bugbears.
	 */
	public static Animation absorbAnim = new Animation("/animationFile/xiguai", 0);

	/**
	 * A three-frame full-screen red, white, red flash after the last absorbed bugbear.
	 */
	public static boolean flashing = false;
	public static int flashStep = 0;

	/**
	 * Saved and restored in load step 9.
	 */
	public static boolean autoMove = false;

	/**
	 * Feeds the experience divisor for absorb rewards; release sets it to 0.
	 */
	public static int level = 0;

	public static int spawnCounter = 0;
	public static int stage = 0;
	public static int pendingStage = 0;
	public static int pendingX = 0;
	public static int pendingY = 0;

	public static Trap[] shopItems = null;
	public static Bugbear[] shopBugbears = null;
	/**
	 * Seven HUD pictures loaded in step 16 from /power/0.png to /power/6.png.
	 */
	public static Image[] powerImages = new Image[7];
	/**
	 * Open only during a save load: step 0 creates it and the later save steps read on from it.
	 * The finally block closes it after every step, which a ByteArrayInputStream ignores, so the
	 * next step still reads from the current position.
	 */
	private DataInputStream saveStream = null;
	private byte[] saveData = null;
	public static GameScreen instance = null;

	/**
	 * While true the menu is updated and drawn over the scene; keys are still routed by state.
	 */
	public static boolean menuShown = false;
	/**
	 * Non-empty text is drawn in a centred box by paint; any key in state 3 clears it.
	 */
	public String infoText = "";
	public Animation bgAnim = null;
	public Image[] cachedImages = null;
	/**
	 * Frame counter used modulo 11 and 31 for hero animation frames; it wraps to 0 past one
	 * million.
	 */
	public int animTick = 0;
	/**
	 * Which side a blocked move tries next: a failed sidestep flips it so the following frame
	 * tries the other side.
	 */
	private boolean altDirection = false;
	// 碰撞检测用的六个偏移点 (x, y)
	private byte[] moveOffsets = {-12, -8, 12, -8, -12, 4, 12, 4, 0, -8, 0, 4};

	static {
		// 静态资源加载
		loadItems();
		// loadMissionList and loadBugbears return at once if their tables already exist; loadItems
		// reads its table every time it runs.
		loadMissionList();
		loadBugbears();
	}

	public GameScreen(GameController controller) {
		this.controller = controller;
		new Player(this);
	}

	/**
	 * Runs one loading step per call, numbered by loadStep, and returns true only at step 16,
	 * which does not advance the counter. With a save slot in Screen.loadRequest, steps 0, 2, 3,
	 * 5, 6, 9 and 10 read the record in that fixed order; otherwise steps 0, 1 and 5 set up a
	 * fresh scene. Steps 11, 12, 13, 15 and 16 run in both cases, and any other step number only
	 * advances.
	 */
	public final boolean advanceLoad() {
		System.out.println("iPercent=" + loadStep);
		if (Screen.loadRequest != 0) {
			try {
				switch (loadStep) {
					case 0:
						state = 0;
						effectMode = 0;
						// The whole record for the slot id is read at once; the steps below must
						// read its fields in exactly the order they were written.
						saveData = SaveManager.readRecord(Screen.loadRequest);
						saveStream = new DataInputStream(new ByteArrayInputStream(saveData));
						break;
					case 2: {
						// Mission progress: a short count, then one byte per mission.
						short count = saveStream.readShort();
						missionData = null;
						missionData = new byte[count];
						for (int i = 0; i < count; ++i) {
							missionData[i] = saveStream.readByte();
						}
						break;
					}
					case 3:
						// Scene block: scene id, spawn point, effect index and music id.
						Screen.sceneId = saveStream.readInt();
						System.out.println("场景ID = " + Screen.sceneId);
						// -1 means no named entry point: Player.clear leaves the party where it is,
						// and Camera.init (step 11) puts the leader on the spawnX/spawnY read just
						// below.
						Screen.sceneEntry = -1;
						Player.clear();
						Player.spawnX = saveStream.readInt();
						Player.spawnY = saveStream.readInt();
						effectMode = saveStream.readByte();
						Player.musicId = saveStream.readByte();
						// The weather effect saved with the scene is rebuilt here. loadEffect also
						// writes effectMode back.
						loadEffect(effectMode);
						break;
					case 5:
						// The party order is saved as indexes into GameScreen2.heroes. Every member's
						// stats follow, not only the active ones. Props must already exist at this
						// point, because their count is not stored.
						heroes = new PlayerUnit[saveStream.readByte()];

						for (int i = 0; i < heroes.length; ++i) {
							heroes[i] = GameScreen2.heroes[saveStream.readByte()];
						}

						for (int i = 0; i < GameScreen2.heroes.length; ++i) {
							GameScreen2.heroes[i].load(saveStream);
							GameScreen2.heroes[i].comboReady = false;
						}

						for (int i = 0; i < props.length; ++i) {
							props[i].posX = saveStream.readInt();
							props[i].posY = saveStream.readInt();
							props[i].destX = saveStream.readInt();
							props[i].destY = saveStream.readInt();
							props[i].setState(saveStream.readInt());
						}
						break;
					case 6:
						// Inventory: item count and battle-item count as shorts, then item-count
						// pairs of bytes, then money as an int.
						MenuPanel.itemCount = saveStream.readShort();
						MenuPanel.battleItemCount = saveStream.readShort();
						MenuPanel.itemData = null;
						MenuPanel.itemData = new byte[MenuPanel.itemCount][2];

						for (int i = 0; i < MenuPanel.itemData.length; ++i) {
							for (int j = 0; j < 2; ++j) {
								MenuPanel.itemData[i][j] = saveStream.readByte();
							}
						}

						MenuPanel.money = saveStream.readInt();
						break;
					case 9:
						// Task block: available then completed ids, each list with a byte count,
						// then missionDone flags, both gauges and autoMove.
						MenuPanel.availableTaskCount = saveStream.readByte();
						MenuPanel.availableTaskIds = null;
						MenuPanel.availableTaskIds = new byte[MenuPanel.availableTaskCount];

						for (int i = 0; i < MenuPanel.availableTaskCount; ++i) {
							MenuPanel.availableTaskIds[i] = saveStream.readByte();
						}

						MenuPanel.completedTaskCount = saveStream.readByte();
						MenuPanel.completedTaskIds = null;
						MenuPanel.completedTaskIds = new byte[MenuPanel.completedTaskCount];

						for (int i = 0; i < MenuPanel.completedTaskCount; ++i) {
							MenuPanel.completedTaskIds[i] = saveStream.readByte();
						}
						missionDone = null;
						missionDone = new boolean[saveStream.readByte()];
						for (int i = 0; i < missionDone.length; ++i) {
							missionDone[i] = saveStream.readBoolean();
						}
						// Fresh Gauge objects are filled from the save, replacing whatever the
						// fresh-start path made.
						for (int i = 0; i < gauges.length; ++i) {
							gauges[i] = new Gauge();
							gauges[i].load(saveStream);
						}
						autoMove = saveStream.readBoolean();
						// A save load counts as the first start, so the fresh-start branch will
						// not rebuild the gauges later.
						firstStart = false;
						break;
					case 10:
						saveData = null;
						// Record 5 holds Balance settings as interleaved byte pairs: byte 2i goes
						// to primary[i] and 2i+1 to secondary[i]. A missing record leaves both
						// arrays as they were.
						saveData = SaveManager.readRecord(5);
						if (saveData != null) {
							for (int i = 0; i < Balance.primary.length; ++i) {
								Balance.primary[i] = saveData[i * 2];
								Balance.secondary[i] = saveData[i * 2 + 1];
							}
							// primary[2] sets every hero's maxHp: 1 gives 400, 2 gives 700, 3
							// gives 1000; any other value leaves maxHp unchanged.
							switch (Balance.primary[2]) {
								case 1:
									for (int i = 0; i < GameScreen2.heroes.length; ++i) {
										GameScreen2.heroes[i].maxHp = 400;
									}
									break;
								case 2:
									for (int i = 0; i < GameScreen2.heroes.length; ++i) {
										GameScreen2.heroes[i].maxHp = 700;
									}
									break;
								case 3:
									for (int i = 0; i < GameScreen2.heroes.length; ++i) {
										GameScreen2.heroes[i].maxHp = 1000;
									}
									break;
								default:
									break;
							}
						}
						// Clearing the slot id ends the save branch; steps 11 and later then pass
						// through the fresh-start switch, which has nothing for them.
						Screen.loadRequest = 0;
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// A failed read is only printed; loadStep still advances, so loading goes on with
				// whatever was read.
				e.printStackTrace();
			} finally {
				try {
					if (saveStream != null) {
						// Only this reference to the array is dropped; the stream keeps its own.
						saveData = null;
						saveStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			switch (loadStep) {
				case 0:
					state = 0;
					effectMode = 0;
					break;
				// Step 1 picks how the party is placed: paused, returning from the menu, or a
				// plain clear.
				case 1:
					if (Screen.paused) {
						// 记一下现在的场景和出生点
						int sceneId = Screen.sceneId;
						int sceneEntry = Screen.sceneEntry;
						// Player.clear runs while the scene id is 2 with entry 0; the real scene
						// and entry are put back afterwards for the later steps.
						Screen.sceneId = 2;
						Screen.sceneEntry = 0;
						Player.clear();
						Screen.sceneId = sceneId;
						Screen.sceneEntry = sceneEntry;
						break;
					}
					if (Screen.menuOpen) {
						// Returning from the menu shows the party where it was instead of clearing
						// it, and consumes the flag.
						Player.show();
						Screen.menuOpen = false;
						break;
					}
					Player.clear();
					break;
				case 5:
					// Only the first fresh start builds the gauges; later scene loads keep their
					// charge.
					if (firstStart) {
						gauges[0] = new Gauge(0, 0, 0, 600, false);
						gauges[1] = new Gauge(1, 0, 0, 0, false);
						firstStart = false;
						System.out.println("第一次");
					}
					Screen.loadRequest = 0;
					break;
				default:
					break;
			}
		}

		switch (loadStep) {
			case 11:
				Player.activeScreen = this;
				// Player.activeScreen must point here before Camera.init runs.
				Camera.init();
				break;
			case 12:
				// Needs missionData, from step 2 or the running game, and the props.
				updateProps();
				break;
			case 13:
				// Every hero is hidden, then the party members are stacked on the leader's
				// position, state and frame, with their follow buffers reset.
				for (int i = 0; i < GameScreen2.heroes.length; ++i) {
					GameScreen2.heroes[i].visible = false;
				}

				for (int i = 0; i < heroes.length; ++i) {
					heroes[i].comboReady = false;
					heroes[i].comboCount = 0;
					heroes[i].setPosition(heroes[0].posX, heroes[0].posY);
					heroes[i].setState(heroes[0].state);
					heroes[i].setFrame(heroes[0].frame);
					heroes[i].active = true;
					heroes[i].visible = true;
					heroes[i].checkOnScreen();
				}
				break;
			case 15: {
				// Sizes come from the arrays that exist, a missing group counting as 0. Example: 3
				// heroes, 2 props, 4 bugbears and 1 item give 10 sprites, with sortedSprites
				// holding the 7 after the heroes.
				int heroCount = GameScreen2.heroes == null ? 0 : GameScreen2.heroes.length;
				int bugbearCount = bugbears == null ? 0 : bugbears.length;
				int propCount = props == null ? 0 : props.length;
				int itemCount = items == null ? 0 : items.length;
				sprites = new Animation[heroCount + bugbearCount + propCount + itemCount];
				sortedSprites = new Animation[bugbearCount + propCount + itemCount];
				int offset = 0;
				// 英雄
				if (heroCount != 0) {
					for (int i = 0; i < GameScreen2.heroes.length; ++i) {
						// All heroes go in, not only the party; the ones hidden in step 13 fail
						// the visible check when drawing.
						sprites[i] = GameScreen2.heroes[i];
					}

					offset = 0 + heroCount;
				}
				// 道具
				if (propCount != 0) {
					System.arraycopy(props, 0, sprites, offset, props.length);
					offset += propCount;
				}
				// 野怪
				if (bugbearCount != 0) {
					System.arraycopy(bugbears, 0, sprites, offset, bugbears.length);
					offset += bugbearCount;
				}

				if (itemCount != 0) {
					System.arraycopy(items, 0, sprites, offset, items.length);
				}
				// 除英雄以外的精灵
				System.arraycopy(sprites, heroCount, sortedSprites, 0, sortedSprites.length);

				for (int i = 0; i < sprites.length; ++i) {
					sprites[i].checkOnScreen();
				}
				break;
			}
			case 16:
				// One pass now places and sorts the sprites before the first frame is painted.
				resolveEncounters();
				hintTimer = 0;
				showHint = true;
				shadowImage = Draw.loadImage("/yingzi.png");
				// The leader's walk while capturing (fighting) and hero03's map animation.
				heroWalkAnim = new Animation("/animationFile/herowalk", 0);
				heroAltAnim = new Animation("/animationFile/heroalt", 0);
				// The track file is the music id plus ".mid", e.g. id 3 plays 3.mid.
				Screen.music.track = Player.musicId + ".mid";
				Audio.state = 0;
				if (Screen.soundOn) {
					Screen.music.stop();
					Screen.music.setLoops(-1);
					Screen.music.play();
				}
				// This resets the gauge clock so the loading time is not counted as one long gap
				// in tickGauges.
				lastTick = System.currentTimeMillis();
				for (int i = 0; i < powerImages.length; ++i) {
					powerImages[i] = Draw.loadImage("/power/" + i + ".png");
				}
				// Loading is complete; loadStep stays at 16.
				return true;
			default:
				break;
		}

		++loadStep;
		return false;
	}

	/* 道具触发系统，针对 props 部分 */

	/**
	 * Evaluate triggers for all props and apply state.
	 */
	public static void updateProps() {
		// Each prop's triggerData is read in triples whose first entry is a mission index. A value
		// of 5 for any listed mission hides the prop and stops the scan; otherwise maxState
		// becomes the largest value in 0..3 among them, or 0 if none. Example: values 2 then 1
		// give maxState 2; values 2 then 5 hide it with maxState left at 2.
		int triggerLength = 0;
		int value = 0;

		for (int i = 0; i < props.length; ++i) {
			triggerLength = props[i].triggerData.length;
			props[i].visible = true;
			props[i].maxState = 0;

			for (int j = 0; j < triggerLength; j += 3) {
				value = missionData[props[i].triggerData[j]];
				if (value == 5) {
					props[i].visible = false;
					break;
				}

				if (value >= 0 && value <= 3 && value > props[i].maxState) {
					props[i].maxState = value;
				}
			}
		}
	}

	/**
	 * Keys are first passed through KeyMapper; nothing is handled while loading or absorbing, and
	 * the rest is routed by state.
	 */
	public final void keyPressed(int keyCode) {
		keyCode = KeyMapper.mapKey(keyCode);
		if (loading || absorbing) {
			return;
		}
		switch (state) {
			case 0:
				switch (keyCode) {
					// Codes -7 and -6 open the main menu, except while paused.
					case -7:
					case -6:
						if (Screen.paused) {
							return;
						}
						menu = new MenuPanel();
						menu.reset();
						menu.animationTimer = 0;
						menu.subMenuState = 0;
						state = 3;
						menuShown = true;
						break;
					// These codes are swallowed on the map.
					case 42:
					case 49:
					case 51:
					case 57:
						break;
					// Code 48 starts an absorb when gauge 0 is full: the active bugbears are
					// counted into absorbCount, and with none the absorb is dropped without
					// spending the gauge.
					case 48:
						if (Screen.paused) {
							return;
						}
						if (gauges[0].ready) {
							absorbing = true;
						}

						if (absorbing) {
							if (bugbears != null && state == 0) {
								for (int i = 0; i < bugbears.length; ++i) {
									if (bugbears[i].active) {
										absorbCount++;
									}
								}
							}
							if (absorbCount == 0) {
								absorbing = false;
							} else {
								fighting = false;
								// The gauge is marked spent before draining starts;
								// resolveEncounters lowers its value once per bugbear reached.
								gauges[0].ready = false;
								// Shake setup read by paint: x and y offset, a 100-frame length,
								// and the frame counter.
								Player.shakeOffsets[0] = 2;
								Player.shakeOffsets[1] = -2;
								Player.shakeOffsets[2] = 100;
								Player.shakeOffsets[3] = 0;
								Player.shaking = true;
								absorbAnim.setState(0);
								gauges[0].begin(absorbCount);
							}
							System.out.println("可以吸的怪有" + absorbCount + "个");
						}
						break;
					// Code 55 opens the menu on its task page; with no available tasks it opens
					// the menu with the "暂时无任务" box instead and leaves the page unset.
					case 55:
						if (Screen.paused) {
							return;
						}
						menu = new MenuPanel();
						menu.reset();
						menu.animationTimer = 0;
						state = 3;
						menuShown = true;
						if (MenuPanel.availableTaskCount == 0) {
							infoText = "暂时无任务";
							return;
						}
						menu.currentMenuItem = 4;
						menu.subMenuState = 1;
						showMissionAnim = false;
						showHintBottom = false;
						menu.isMenuActive = false;
						break;
					default:
						break;
				}
				break;
			case 1:
				Player.onKeyPressed(keyCode);
				break;
			case 3:
				// Any key in the menu takes the info box ("暂时无任务") away.
				infoText = "";
				menu.handleKey(keyCode);
				break;
			case 4:
				battle.handleKey(keyCode);
				break;
			case 7:
				Player.activeScreen.panel.onKey(keyCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Only state 1 reacts to releases, and it hands them to Player.
	 */
	public final void keyReleased(int keyCode) {
		if (loading || absorbing) {
			return;
		}
		switch (state) {
			case 0:
				break;
			case 1:
				Player.onKeyReleased(keyCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws one frame: the map or battle by mode, then effects, menu, Player or panel by state,
	 * floating text, the flash, the loading screen and the info box. Any exception is printed and
	 * the rest of the frame skipped.
	 */
	public final void paint(Graphics g) {
		try {
			switch (mode) {
				case 0:
					// The shake offset applies on odd counter values only, so the picture jumps
					// back and forth each frame; the translation is undone near the end of this
					// case.
					if (Player.shaking) {
						if (++Player.shakeOffsets[3] % 2 != 0) {
							g.translate(Player.shakeOffsets[0], Player.shakeOffsets[1]);
						}
					}
					// 画出最底下的地形与人物
					Camera.drawScene(g);

					// With hideMap, Player draws here beneath the sprites instead of after
					// everything.
					if (hideMap) {
						Player.paint(g);
					}

					// A clear colour hides the map drawn above while keeping the sprites drawn
					// next.
					if (clearColor != -1 && !hideMap) {
						Draw.resetClip(g);
						g.setColor(clearColor);
						g.fillRect(0, 0, Screen.width, Screen.height);
					}

					// Three layers by flag bits: sprites with bit 8 go first (below), sprites with
					// neither 4 nor 8 form the middle layer in y order, and sprites with bit 4 go
					// last (on top). Bit 1 adds the shadow image.
					for (int i = 0; i < sprites.length; ++i) {
						if (sprites[i].visible && sprites[i].onScreen && (sprites[i].flags & 0x8) != 0) {
							sprites[i].draw(g);
							if (sprites[i].visible && sprites[i].onScreen && (sprites[i].flags & 1) != 0) {
								g.setClip(0, 0, Screen.width, Screen.height);
								g.drawImage(shadowImage, sprites[i].x + 1, sprites[i].y, 33);
							}
						}
					}

					for (int i = 0; i < sprites.length; ++i) {
						if (sprites[i].visible && sprites[i].onScreen && (sprites[i].flags & 0xC) == 0
							&& (!(sprites[i] instanceof Bugbear) || state != 1 || bugbearReady)) {
							g.setClip(0, 0, Screen.width, Screen.height);
							if (sprites[i].visible && sprites[i].onScreen && (sprites[i].flags & 1) != 0) {
								g.setClip(0, 0, Screen.width, Screen.height);
								g.drawImage(shadowImage, sprites[i].x + 1, sprites[i].y, 33);
							}

							// Outside fighting and absorbing, state 1 draws only hero01, while
							// other states draw hero03 through heroAltAnim without a shadow and
							// every other hero normally. While fighting or absorbing only hero01
							// is drawn, as heroWalkAnim plus captured bugbears when fighting, or
							// as absorbAnim when absorbing.
							if (sprites[i] instanceof PlayerUnit) {
								if (!fighting && !absorbing) {
									if (state == 1) {
										if (sprites[i].name.indexOf("hero01") != -1) {
											g.setClip(0, 0, Screen.width, Screen.height);
											g.drawImage(shadowImage, sprites[i].x + 1, sprites[i].y, 33);
											sprites[i].draw(g);
										}
									} else if (sprites[i].name.indexOf("hero03") != -1) {
										g.setClip(0, 0, Screen.width, Screen.height);
										// Facing comes from the hero's state modulo 4 and the
										// frame from animTick modulo 11, so the animation loops
										// every 11 frames.
										heroAltAnim.setState(sprites[i].state % 4);
										heroAltAnim.setFrame(animTick % 11);
										heroAltAnim.drawAt(g, sprites[i].x, sprites[i].y);
									} else {
										g.setClip(0, 0, Screen.width, Screen.height);
										g.drawImage(shadowImage, sprites[i].x + 1, sprites[i].y, 33);
										sprites[i].draw(g);
									}
								} else if (sprites[i].name.indexOf("hero01") != -1) {
									if (fighting) {
										if (sprites[i].name.indexOf("hero01") != -1) {
											g.setClip(0, 0, Screen.width, Screen.height);
											// The shadow sits 6 pixels lower under the walk
											// animation, whose frame is animTick modulo 31.
											g.drawImage(shadowImage, sprites[i].x + 1, sprites[i].y + 6, 33);
											heroWalkAnim.setState(sprites[i].state % 4);
											heroWalkAnim.setFrame(animTick % 31);
											heroWalkAnim.drawAt(g, sprites[i].x, sprites[i].y);

											for (int j = 0; j < bugbears.length; ++j) {
												if (bugbears[j].captured) {
													bugbears[j].drawAbsorbed(g);
												}
											}
										}
									} else {
										absorbAnim.drawAt(g, sprites[i].x, sprites[i].y);
									}
								}
							} else {
								sprites[i].draw(g);
							}
							// Camera.drawAt runs after each middle-layer sprite only while no
							// clear colour is set.
							if (clearColor == -1) {
								Camera.drawAt(g, sprites[i].x, sprites[i].y);
							}
						}
					}

					for (int i = 0; i < sprites.length; ++i) {
						if (sprites[i].visible && sprites[i].onScreen && (sprites[i].flags & 4) != 0) {
							if (sprites[i].visible && sprites[i].onScreen && (sprites[i].flags & 1) != 0) {
								g.setClip(0, 0, Screen.width, Screen.height);
								g.drawImage(shadowImage, sprites[i].x + 1, sprites[i].y, 33);
							}

							sprites[i].draw(g);
						}
					}

					if (showHint) {
						// The title banner is clipped to a 39-pixel strip from y 40 and lasts 31
						// frames, until hintTimer passes 30.
						g.setClip(0, 40, Screen.width, 39);
						drawPanel(g, Screen.centerX - 80, 40, 161, 31);
						g.setColor(16638384);
						// Anchor 17 is TOP|HCENTER, centring the title across the panel.
						g.drawString(Player.title, Screen.centerX, 45, 17);
						if (++hintTimer > 30) {
							showHint = false;
						}
					}

					if (state != 1) {
						drawHints(g);
					}

					if (Player.shaking) {
						// Undoes whatever translation is active, then ends the shake once the
						// counter reaches the length in shakeOffsets[2].
						g.translate(-g.getTranslateX(), -g.getTranslateY());
						if (Player.shakeOffsets[2] <= Player.shakeOffsets[3]) {
							Player.shaking = false;
						}
					}

					// The HUD appears in state 0, or in any state while Player.forceHud is set.
					if (Player.forceHud) {
						drawHud(g);
					} else {
						if (state == 0) {
							drawHud(g);
						}
					}
					break;
				case 4:
					battle.render(g);
					break;
				default:
					break;
			}

			switch (mode) {
				case 0:
					drawEffects(g, effectMode);
					break;
				default:
					break;
			}

			if (menuShown) {
				menu.paint(g);
			}

			switch (state) {
				case 1:
					if (!hideMap) {
						Player.paint(g);
					}
					break;
				case 7:
					Player.activeScreen.panel.paint(g);
					break;
				default:
					break;
			}

			g.setClip(0, 0, Screen.width, Screen.height);
			// Each popup line is drawn at its own offset; update moves and removes them.
			if (popupTexts != null) {
				for (int i = 0; i < popupTexts.length; ++i) {
					Draw.drawText(g, popupTexts[i], Screen.width, popupOffsets[i], 7920365, 2487, 24);
				}
			}

			if (flashing) {
				Draw.resetClip(g);
				// flashStep 0 is red, 1 white, 2 red and the end; step 2 sets -1 so the increment
				// below leaves 0 for the next flash.
				switch (flashStep) {
					case 0:
						g.setColor(0xff0000);
						break;
					case 1:
						g.setColor(0xffffff);
						break;
					case 2:
						g.setColor(0xff0000);
						flashing = false;
						flashStep = -1;
						break;
					default:
						break;
				}

				g.fillRect(0, 0, Screen.width, Screen.height);
				++flashStep;
			}

			if (loading) {
				// A loading step is painted here and carried out in update(). The paths are
				// 0→4→2/3/5→1, then 7→8→6→1, and 10→11→1. Phase 1 ends loading. The phase painted
				// at 4 is chosen by the current state: 4 leaves the battle, 1 switches mode, and
				// 0 starts a battle.
				switch (loadingPhase) {
					case 0:
					case 7:
					case 10:
						g.setColor(0);
						g.fillRect(0, 0, Screen.width, Screen.height);
						g.setColor(-1);
						g.drawString("加载中.", 0, Screen.height, 36);
						if (loadingPhase == 7) {
							loadingPhase = 8;
							break;
						}
						if (loadingPhase == 0) {
							loadingPhase = 4;
							break;
						}
						if (loadingPhase == 10) {
							loadingPhase = 11;
						}
						break;
					case 1:
						g.setColor(0);
						g.fillRect(0, 0, Screen.width, Screen.height);
						g.setColor(-1);
						g.drawString("加载中..", 0, Screen.height, 36);
						loadingPhase = 0;
						loading = false;
						break;
					case 4:
						g.setClip(0, 0, Screen.width, Screen.height);
						g.setColor(0);
						g.setColor(-1);
						g.drawString("加载中...", 0, Screen.height, 36);
						if (state == 4) {
							loadingPhase = 3;
							break;
						}
						if (state == 1) {
							loadingPhase = 5;
							break;
						}
						if (state == 0) {
							loadingPhase = 2;
						}
						break;
					case 8:
						g.setClip(0, 0, Screen.width, Screen.height);
						g.setColor(0);
						g.fillRect(0, 0, Screen.width, Screen.height);
						g.setColor(-1);
						g.drawString("加载中.", 0, Screen.height, 36);
						loadingPhase = 6;
						break;
					// Phase 11 only paints; update moves it on to phase 1.
					case 11:
						g.setClip(0, 0, Screen.width, Screen.height);
						g.setColor(0);
						g.fillRect(0, 0, Screen.width, Screen.height);
						g.setColor(-1);
						g.drawString("加载中..", 0, Screen.height, 36);
						break;
					default:
						break;
				}
			}

			// The info box is 176 by 26, centred across the screen and starting 15 above the
			// centre line, built from three nested fills one pixel apart to give a two-line
			// border.
			if (!infoText.equals("")) {
				int boxX = (Screen.width - 176) / 2;
				int boxY = Screen.centerY - 15;
				g.setClip(boxX, boxY, 176, 26);
				g.setColor(7723);
				g.fillRect(boxX, boxY, 176, 26);
				g.setColor(6788237);
				g.fillRect(boxX + 1, boxY + 1, 174, 24);
				g.setColor(14914);
				g.fillRect(boxX + 2, boxY + 2, 172, 22);
				g.setColor(12832398);
				g.drawString(infoText, Screen.centerX, boxY + 2, 17);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 绘制面板
	private static void drawPanel(Graphics g, int x, int y, int width, int height) {
		// Fills the area, then draws two dark outlines with a lighter one between them; drawRect
		// covers width + 1 pixels, hence the width - 1, - 3 and - 5 so each outline stays inside
		// the width by height area.
		Draw.resetClip(g);
		g.setColor(6630445);
		g.fillRect(x, y, width, height);
		g.setColor(327936);
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
		g.setColor(7176295);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}

	// 新任务提示
	private static void drawHints(Graphics g) {
		// Nothing is drawn while paused.
		if (Screen.paused) {
			return;
		} else {
			boolean hintShown = false;
			// The new-mission card sits at (120, 20), and the new-step card goes below it at y 40
			// when both show. The "7号键查看" line is drawn once, by whichever card is in state 1
			// first.
			if (showMissionAnim) {
				newMissionAnim.drawAt(g, 120, 20);
				if (newMissionAnim.state == 1) {
					Draw.resetClip(g);
					Draw.drawText(g, "7号键查看", Screen.width, 0, 7920365, 2487, 24);
					hintShown = true;
				}
			}

			if (showHintBottom) {
				newStepAnim.drawAt(g, 120, showMissionAnim ? 40 : 20);
				if (!hintShown && newStepAnim.state == 1) {
					Draw.resetClip(g);
					Draw.drawText(g, "7号键查看", Screen.width, 0, 7920365, 2487, 24);
				}
			}
		}
	}

	// 绘制能量仪表
	private static void drawHud(Graphics g) {
		// Only gauge 0 is drawn: both loops stop after i = 0.
		if (Screen.paused) {
			return;
		} else {
			Draw.resetClip(g);
			for (int i = 0; i < 1; ++i) {
				// Anchor 36 is BOTTOM|LEFT, so these images hang from the bottom edge.
				g.drawImage(powerImages[0], 1, Screen.height - 1 - i, 36);
				if (gauges[i].ready) {
					g.drawImage(powerImages[1], 2, Screen.height - 2 - i, 36);
				}
			}
			g.drawImage(powerImages[4], 27, Screen.height - 1, 36);
			for (int i = 0; i < 1; ++i) {
				Draw.drawCell(g, powerImages[2], 0, gauges[i].enabled ? 1 : 0, 4, Screen.height - 24 - i, 20, 20);
			}
			Draw.drawDigitRow(g, powerImages[5], 27, Screen.height - 28, 5, 7, 1, 0);
			// The bar image is clipped to the fill width: the full max / pointsPerPixel when
			// ready, otherwise level. Example: max 600 and 10 points per pixel give a 60-pixel
			// bar, and at cur 250 level is 25.
			g.setClip(27, Screen.height - 12,
				gauges[0].ready ? gauges[0].max / gauges[0].pointsPerPixel : gauges[0].level, 5);
			// Anchor 0 is treated as TOP|LEFT.
			g.drawImage(powerImages[3], 27, Screen.height - 12, 0);
			Draw.resetClip(g);
			// Anchor 40 is BOTTOM|RIGHT, pinning the image to the lower right corner.
			g.drawImage(powerImages[6], Screen.width, Screen.height, 40);
		}
	}

	/**
	 * Frees what loadEffect made for the same index: 1 drops the dust arrays and strip images, 2
	 * the cloud sprite. Other indexes only run the collector.
	 */
	public static void releaseEffects(int index) {
		switch (index) {
			case 1:
				particleOffset = 0;
				particlePositions = null;
				if (effectSprite != null) {
					effectSprite.release();
					effectSprite = null;
				}

				for (int i = 0; i < effectImages.length; ++i) {
					effectImages[i] = null;
				}
				effectImages = null;
				particles = null;
				break;
			case 2:
				effectSprite.release();
				effectSprite = null;
				break;
			default:
				break;
		}
		System.gc();
	}

	/**
	 * Builds the effect for index 1 (dust) or 2 (cloud) and stores the index in effectMode; any
	 * other index only sets effectMode.
	 */
	public static void loadEffect(int index) {
		switch (index) {
			case 1: {
				// 创建浮尘粒子
				particleOffset = (Screen.width / 20) * 32;
				particlePositions = new short[20];
				for (int i = 0; i < 20; i += 2) {
					int cell = Draw.nextRandom(particleOffset);
					particlePositions[i] = (short) ((cell % 12) * 20);
					particlePositions[i + 1] = (short) ((cell / 12) * 10);
				}

				// Two translucent black strips Screen.width by 16: each pixel is 0 with only alpha
				// set, 0x66 for effectImages[1] and 0x33 for effectImages[0]. drawEffects tiles
				// strip 1 down the screen.
				int[][] pixels = new int[2][Screen.width << 4];

				for (int i = 0; i < (Screen.width << 4); ++i) {
					pixels[0][i] |= 0x66000000;
					pixels[1][i] |= 0x33000000;
				}

				effectImages = new Image[2];
				// The true argument makes the alpha byte count when drawing.
				effectImages[1] = Image.createRGBImage(pixels[0], Screen.width, 16, true);
				effectImages[0] = Image.createRGBImage(pixels[1], Screen.width, 16, true);
				// The screen is split into 20 by 10 cells and a sixth of them become particles.
				// Example: 240 by 320 gives 12 × 32 = 384 cells and 64 particles, stored as 128
				// x,y ints.
				int[] cells = new int[(Screen.width / 20) * (Screen.height / 10)];
				particles = new int[2][(cells.length * 1 / 6) * 2];
				int last = cells.length - 1;

				for (int i = 0; i < cells.length; ++i) {
					cells[i] = i + 1;
				}

				// 打乱前一半格子
				for (int i = 0; i < (cells.length >> 1); ++i) {
					// Each pass swaps a random cell with the current tail cell and moves the tail
					// one left, changing the order before cells are read from the front.
					int pick = Draw.nextRandom(cells.length);
					int swap = cells[pick];
					cells[pick] = cells[last];
					cells[last] = swap;
					--last;
				}

				int cellIndex = 0;
				int[] row;
				int slot;
				int high;
				for (int p = 0; p < particles[0].length; cellIndex++) {
					// Cell number c gives x = (c % 12 + 1) * 20 and y = (c / 12 + 1) * 10; e.g. c
					// = 25 gives (40, 30).
					particles[0][p] = (cells[cellIndex] % 12 + 1) * 20;
					particles[0][p + 1] = (cells[cellIndex] / 12 + 1) * 10;

					// 高 16 位保存粒子的起点
					if (particles[0][p + 1] - ((Screen.width - particles[0][p]) << 1) < 0) {
						// Particles move 1 left for every 2 down, so the start is where that line
						// back through (x, y) meets the top or the right edge. Top case: x = 40, y
						// = 30 on a 240 screen gives 30 - 400 < 0, so the start is (55, 0), with
						// y's high half left 0.
						int left = particles[0][p];
						row = particles[0];
						slot = p;
						high = left + (particles[0][p + 1] >> 1);
					} else {
						// Right-edge case: x = 220, y = 100 gives 100 - 40 = 60, so the start is
						// (240, 60).
						int top = particles[0][p + 1];
						particles[0][p + 1] |= (top - ((Screen.width - particles[0][p]) << 1)) << 16;
						row = particles[0];
						slot = p;
						high = Screen.width;
					}

					// The start x goes into the high half of the x word.
					row[slot] = row[slot] | high << 16;
					particles[1][p] = Draw.nextRandom(3) * 5 + 3;
					// This is the speed: each frame x drops by it and y grows by twice it.
					particles[1][p + 1] = Draw.nextRandom(15) + 5;
					p += 2;
				}

				// Effect 1 starts in its steady state with the strips drawn.
				effectState = 1;
				break;
			}
			case 2:
				particles = new int[1][3];
				// The cloud starts 30 pixels past the right edge in world pixels (tiles are 24
				// wide) at a random height within the view.
				particles[0][0] = Camera.tileX * 24 + Screen.width + 30;
				particles[0][1] = (Camera.tileY * 24) + Draw.nextRandom(Screen.height);
				particles[0][2] = Draw.nextRandom(4) + 2;
				effectSprite = new Trap("/animationFile/yun", 0);
				effectSprite.setState(0);
				break;
			default:
				break;
		}

		effectMode = index;
		System.gc();
	}

	/**
	 * Draws the active effect over the map and also moves its particles, so effects only advance
	 * while they are painted.
	 */
	private static void drawEffects(Graphics g, int effect) {
		g.setClip(0, 0, Screen.width, Screen.height);
		switch (effect) {
			case 0:
				return;
			case 1: {
				if (effectState == 1) {
					if (Draw.nextRandom(100) < 5) {
						effectState = -2;
					}
				}
				// Number of 16-pixel strips that fit the height; e.g. 320 gives 20.
				int rows = Screen.height >> 4;
				switch (effectState) {
					case -2:
						g.setColor(0xffffff);
						g.fillRect(0, 0, Screen.width, Screen.height);
						++effectState;
						break;
					case -1:
						++effectState;
						break;
					case 0:
						++effectState;
						break;
					case 1:
						for (int i = 0; i < rows; ++i) {
							g.drawImage(effectImages[effectState], 0, i << 4, 20);
						}
						break;
					default:
						break;
				}

				g.setColor(14345455);
				int length = particles[0].length;

				// Each frame a particle moves left by its speed and down by twice it, and is drawn
				// 13 pixels above its y.
				for (int p = 0; p < length; p += 2) {
					particles[0][p] -= particles[1][p + 1];
					particles[0][p + 1] += particles[1][p + 1] << 1;
					Draw.drawParticle(g, particles[1][p] & 0xffff, particles[0][p] & 0xffff,
						(particles[0][p + 1] & 0xffff) - 13);
					// Only the low 12 bits of x are tested against 6; a particle near the left
					// edge, past the bottom, or when nextRandom(100) is below 10 goes back to its
					// start with new values.
					if ((particles[0][p] & 0xfff) < 6 || (particles[0][p + 1] & 0xfff) > Screen.height
						|| Draw.nextRandom(100) < 10) {
						// 回到起点
						int startX = particles[0][p] >> 16;
						// The high half keeps the start; only the low half is replaced.
						particles[0][p] = particles[0][p] & ~0xffff | startX & 0xffff;
						int startY = particles[0][p + 1] >> 16;
						particles[0][p + 1] = particles[0][p + 1] & ~0xffff | startY & 0xffff;
						particles[1][p] = Draw.nextRandom(3) * 5 + 3;
						particles[1][p + 1] = Draw.nextRandom(15) + 5;
					}
				}
				break;
			}
			case 2:
				for (int i = 0; i < particles.length; ++i) {
					// World to screen: add the camera offset and subtract the tile origin.
					int drawX = particles[i][0] + Camera.offsetX - (Camera.tileX * 24);
					int drawY = particles[i][1] + Camera.offsetY - (Camera.tileY * 24);
					effectSprite.drawAt(g, drawX, drawY);
					particles[i][0] -= particles[i][2];
					// Once 70 off the left or 30 beyond the top or bottom, the cloud respawns past
					// the right edge.
					if (drawX < -70 || drawY > Screen.height + 30 || drawY < -30) {
						particles[0][0] = Camera.tileX * 24 + Screen.width + 30;
						particles[0][1] = (Camera.tileY * 24) + Draw.nextRandom(Screen.height);
						particles[i][2] = Draw.nextRandom(4) + 2;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Drops the cached images and releases bgAnim; both fields may already be null.
	 */
	private void releaseDialog() {
		for (int i = 0; cachedImages != null && i < cachedImages.length; ++i) {
			cachedImages[i] = null;
		}

		cachedImages = null;
		if (bgAnim != null) {
			bgAnim.release();
			bgAnim = null;
		}
	}

	/**
	 * Advances one frame: normal logic by state while not loading, otherwise the pending loading
	 * phase, then the popup timers. Exceptions are printed and the frame ends.
	 */
	public final void update() {
		try {
			if (!loading) {
				if (++animTick > 1000000) {
					animTick = 0;
				}

				if (menuShown) {
					menu.update();
				}

				switch (state) {
					case 0: {
						// Walking frame order: gauges tick, the leader moves unless absorbing,
						// encounters are resolved, then the notice cards advance.
						tickGauges();
						if (!absorbing) {
							moveHero(KeyMapper.pressed, true);
						}
						resolveEncounters();
						// When advance reports true while the card is in state 0, the card
						// switches to state 1, where drawHints adds the key prompt.
						if (showMissionAnim && newMissionAnim.advance() && newMissionAnim.state == 0) {
							newMissionAnim.setState(1);
						}

						if (showHintBottom && newStepAnim.advance() && newStepAnim.state == 0) {
							newStepAnim.setState(1);
						}
						break;
					}
					case 1:
						Player.update();
						break;
					case 4:
						battle.update();
						break;
					default:
						break;
				}
			} else {
				// Each phase here runs after paint has moved to it and shown a loading frame, and
				// each ends by setting phase 1, which paint uses to clear loading.
				switch (loadingPhase) {
					// Phase 2 builds the battle before mode and state become 4.
					case 2:
						battle = new BattleScreen();
						battle.initBattle();
						BattleScreen.isRandomBattle = true;
						BattleScreen.isCaveBattle = true;
						mode = 4;
						state = 4;
						loadingPhase = 1;
						break;
					// Phase 3: back from battle to walking, restarting the scene music and the
					// camera.
					case 3:
						battle.releaseBattle();
						System.gc();
						Screen.music.track = Player.musicId + ".mid";
						if (Screen.soundOn) {
							Screen.music.stop();
							Screen.music.setLoops(-1);
							Screen.music.play();
						}
						Camera.reset();
						mode = 0;
						state = 0;
						loadingPhase = 1;
						break;
					// Phase 5 toggles mode only; state stays 1.
					case 5:
						if (mode == 0) {
							battle = new BattleScreen();
							battle.initBattle();
							mode = 4;
							loadingPhase = 1;
						} else if (mode == 4) {
							mode = 0;
							loadingPhase = 1;
						}
						break;
					// Phase 6: back from battle into state 1.
					case 6:
						battle.releaseBattle();
						System.gc();
						Screen.music.track = Player.musicId + ".mid";
						if (Screen.soundOn) {
							Screen.music.stop();
							Screen.music.setLoops(-1);
							Screen.music.play();
						}
						Camera.reset();
						mode = 0;
						state = 1;
						loadingPhase = 1;
						break;
					// Phase 11 switches the music to 5.mid.
					case 11:
						Screen.music.track = "5.mid";
						if (Screen.soundOn) {
							Screen.music.stop();
							Screen.music.setLoops(-1);
							Screen.music.play();
						}
						loadingPhase = 1;
						break;
					default:
						break;
				}
			}

			if (popupTexts != null) {
				for (int i = 0; i < popupTimers.length; ++i) {
					++popupTimers[i];
					// Every offset and target is a multiple of 4, so steps of 4 land exactly on
					// index * 20. Example: after the first line is removed, the one at 20 reaches
					// 0 in five frames.
					if (popupOffsets[i] != i * 20) {
						popupOffsets[i] -= 4;
					}
				}
			}

			// 移除显示时间已到的第一条提示
			while (popupTexts != null && popupTimers[0] == 30) {
				// Lines are removed from the front while the first has shown 30 frames, so a pair
				// added together leaves together.
				if (popupTimers.length == 1) {
					popupTexts = null;
					popupTimers = null;
					popupOffsets = null;
				} else {
					String[] texts = new String[popupTexts.length - 1];
					int[] timers = new int[popupTexts.length - 1];
					int[] offsets = new int[popupTexts.length - 1];

					for (int i = 1; i < popupTexts.length; ++i) {
						texts[i - 1] = popupTexts[i];
						timers[i - 1] = popupTimers[i];
						offsets[i - 1] = popupOffsets[i];
					}

					popupTexts = texts;
					popupTimers = timers;
					popupOffsets = offsets;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one point per whole second to each enabled gauge that is not ready. A gap over 2
	 * seconds only restarts the clock, so pauses add nothing. Between 1 and 2 seconds one point is
	 * added and the leftover kept: elapsed 1300 ms sets lastTick to now - 300.
	 */
	private static void tickGauges() {
		now = System.currentTimeMillis();

		if (now - lastTick > 1000L) {
			if (now - lastTick > 2000L) {
				lastTick = now;
			} else {
				for (int i = 0; i < gauges.length; ++i) {
					if (gauges[i].enabled && !gauges[i].ready) {
						// A gauge with max 0 counts as ready at once.
						if (gauges[i].max == 0) {
							gauges[i].ready = true;
						}

						if (gauges[i].cur < gauges[i].max) {
							++gauges[i].cur;
							// level climbs one per pointsPerPixel points; with 10 it rises at cur
							// 10, 20, 30.
							if (gauges[i].cur % gauges[i].pointsPerPixel == 0) {
								++gauges[i].level;
							}

							if (gauges[i].cur == gauges[i].max) {
								gauges[i].ready = true;
							}
						}
					}
				}
				lastTick = now - (now - lastTick) % 1000L;
			}
		}
	}

	/**
	 * Moves the leader one scrollStep in the first direction bit set, tested up (1), down (2),
	 * left (4), right (8). On a blocked move with retry, it tries once sideways, the side picked
	 * by altDirection. Followers replay the step buffer of the hero ahead, and a trigger result
	 * puts the game in state 1 with Player.showMessage.
	 */
	private void moveHero(int dir, boolean retry) {
		int dirIndex = -1;
		int result = 0;

		if ((dir & 1) != 0) {
			// 上
			dirIndex = 0;
			// Checks run in order and stop at the first non-zero result: tile 1 blocks, a prop or
			// item trigger of -1 blocks, an exit result of 1 blocks, and a trap zone result of 100
			// blocks. checkExit may switch scene even when it returns 0.
			if ((result = Camera.checkTile(heroes[0].posX, heroes[0].posY - Camera.scrollStep)) == 1 ||
				(result == 0 && (result = findTrigger(heroes[0].x, heroes[0].y - Camera.scrollStep, 4)) == -1) ||
				(result == 0 && (result = checkExit(heroes[0].posX, heroes[0].posY - Camera.scrollStep)) == 1) ||
				(result == 0 && (result = checkTrapZone(heroes[0].posX, heroes[0].posY - Camera.scrollStep)) == 100)) {
				// Blocked up or down tries left or right; a second failure flips altDirection so
				// the next frame tries the other side.
				if (retry) {
					dir = altDirection ? 8 : 4;
					moveHero(dir, false);
					return;
				}

				altDirection = !altDirection;
				return;
			} else if (result == 0) {
				// Steps are clamped at the map edge and recorded with their direction; the camera
				// scrolls only once the leader is past the screen centre.
				heroes[0].recordStep(0, heroes[0].posY > 0 ? -Camera.scrollStep : 0, 0);
				if (heroes[0].y < Screen.centerY) {
					Camera.moveCamera(0);
				}
			}
		} else if ((dir & 2) != 0) {
			// 下
			dirIndex = 1;
			if (((result = Camera.checkTile(heroes[0].posX, heroes[0].posY + Camera.scrollStep)) == 1) ||
				(result == 0 && (result = findTrigger(heroes[0].x, heroes[0].y + Camera.scrollStep, 5)) == -1) ||
				(result == 0 && (result = checkExit(heroes[0].posX, heroes[0].posY + Camera.scrollStep)) == 1) ||
				(result == 0 && (result = checkTrapZone(heroes[0].posX, heroes[0].posY + Camera.scrollStep)) == 100)) {
				if (retry) {
					dir = altDirection ? 8 : 4;
					moveHero(dir, false);
					return;
				}

				altDirection = !altDirection;
				return;
			} else if (result == 0) {
				heroes[0].recordStep(0, heroes[0].posY < Camera.maxY ? Camera.scrollStep : 0, 1);
				if (heroes[0].y > Screen.centerY) {
					Camera.moveCamera(1);
				}
			}
		} else if ((dir & 4) != 0) {
			// 左
			dirIndex = 2;
			if (((result = Camera.checkTile(heroes[0].posX - Camera.scrollStep, heroes[0].posY)) == 1) ||
				(result == 0 && (result = findTrigger(heroes[0].x - Camera.scrollStep, heroes[0].y, 6)) == -1) ||
				(result == 0 && (result = checkExit(heroes[0].posX - Camera.scrollStep, heroes[0].posY)) == 1) ||
				(result == 0 && (result = checkTrapZone(heroes[0].posX - Camera.scrollStep, heroes[0].posY)) == 100)) {
				if (retry) {
					dir = altDirection ? 1 : 2;
					moveHero(dir, false);
					return;
				}

				altDirection = !altDirection;
				return;
			} else if (result == 0) {
				heroes[0].recordStep(heroes[0].posX > 0 ? -Camera.scrollStep : 0, 0, 2);
				if (heroes[0].x < Screen.centerX) {
					Camera.moveCamera(2);
				}
			}
		} else if ((dir & 8) != 0) {
			// 右
			dirIndex = 3;
			if (((result = Camera.checkTile(heroes[0].posX + Camera.scrollStep, heroes[0].posY)) == 1) ||
				(result == 0 && (result = findTrigger(heroes[0].x + Camera.scrollStep, heroes[0].y, 7)) == -1) ||
				(result == 0 && (result = checkExit(heroes[0].posX + Camera.scrollStep, heroes[0].posY)) == 1) ||
				(result == 0 && (result = checkTrapZone(heroes[0].posX + Camera.scrollStep, heroes[0].posY)) == 100)) {
				if (retry) {
					dir = altDirection ? 1 : 2;
					moveHero(dir, false);
					return;
				}

				altDirection = !altDirection;
				return;
			} else if (result == 0) {
				heroes[0].recordStep(heroes[0].posX < Camera.maxX ? Camera.scrollStep : 0, 0, 3);
				if (heroes[0].x > Screen.centerX) {
					Camera.moveCamera(3);
				}
			}
		}

		// After a free step, each follower whose predecessor has buffered steps copies the entry
		// at comboCount: dx, dy and direction, walking in state direction + 8. States 4 to 7 stand
		// and 8 to 11 walk, the facing being state % 4.
		if (dirIndex >= 0 && result == 0) {
			for (int i = 1; i < heroes.length; ++i) {
				if (heroes[i - 1].comboReady) {
					if (heroes[i].state != heroes[i - 1].comboBuffer[heroes[i - 1].comboCount * 3 + 2] + 8) {
						heroes[i].setState(heroes[i - 1].comboBuffer[heroes[i - 1].comboCount * 3 + 2] + 8);
					}

					// 队友沿着前一个角色的移动轨迹行走
					heroes[i].recordStep(heroes[i - 1].comboBuffer[heroes[i - 1].comboCount * 3],
						heroes[i - 1].comboBuffer[heroes[i - 1].comboCount * 3 + 1],
						heroes[i - 1].comboBuffer[heroes[i - 1].comboCount * 3 + 2]);
				}
			}

			if (heroes[0].state != dirIndex + 8) {
				heroes[0].setState(dirIndex + 8);
			}
		} else if (dirIndex == -1) {
			// No direction pressed: everyone stands, facing where they walked.
			for (int i = 0; i < heroes.length; ++i) {
				if (heroes[i].state >= 8 || heroes[i].state < 4) {
					heroes[i].setState(heroes[i].state % 4 + 4);
				}
			}
		}

		// A positive result (an event) stops the party facing its way and hands control to Player
		// in state 1. fighting ends here unless skipFlag, set by an item pickup, keeps it once.
		if (result >= 1) {
			heroes[0].setState(dirIndex + 4);

			for (int i = 1; i < heroes.length; ++i) {
				heroes[i].setState(heroes[i].state % 4 + 4);
			}

			Player.showMessage(result);
			state = 1;
			if (fighting) {
				if (skipFlag) {
					skipFlag = false;
				} else {
					fighting = false;
				}
			}
		}

		// Results of 50 or more have already been through the block above; this repeats the
		// message and the fighting check.
		if (result >= 50) {
			Player.showMessage(result);
			state = 1;
			if (fighting) {
				if (skipFlag) {
					skipFlag = false;
					return;
				}

				fighting = false;
			}
		}
	}

	/**
	 * Advances all sprites, finishes item pickups, runs the absorb pull and sorts sprites for
	 * drawing, then handles the first active bugbear the leader's point touches; the method
	 * returns after that one bugbear.
	 */
	public static final void resolveEncounters() {
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i].checkOnScreen();
			sprites[i].advance();
		}

		for (int i = 0; i < items.length; ++i) {
			if (items[i].state == 1 && items[i].isFinished()) {
				items[i].setState(2);
			}
		}

		if (absorbing) {
			absorbAnim.advance();
			// At frame 10 of the absorb animation every active bugbear is marked pulled.
			if (absorbAnim.state == 0 && absorbAnim.frame == 10) {
				absorbAnim.setState(1);
				if (bugbears != null && state == 0) {
					for (int i = 0; i < bugbears.length; ++i) {
						if (bugbears[i].active) {
							bugbears[i].pulled = true;
						}
					}
				}
			}
		}

		// 按 y 坐标与深度排序，决定绘制顺序
		for (int i = 1; i < sprites.length; ++i) {
			// Insertion sort: ascending y, and on equal y the larger depth goes first; the stop
			// test ends a swap run at the front.
			int current = i;
			int previous = i - 1;
			while (sprites[current].y < sprites[previous].y
				|| sprites[current].y == sprites[previous].y && sprites[current].depth > sprites[previous].depth) {
				Animation swap = sprites[current];
				sprites[current] = sprites[previous];
				sprites[previous] = swap;
				if (--previous < 0 || --current < 0) {
					break;
				}
			}
		}

		if (bugbears != null && state == 0) {
			for (int i = 0; i < bugbears.length; ++i) {
				if (bugbears[i].active) {
					bugbears[i].advance();
					bugbears[i].step(0, 0);

					// Contact means the leader's x, y lies inside the bugbear; spawnEnabled false
					// turns off all contact.
					if (spawnEnabled && bugbears[i].contains(heroes[0].x, heroes[0].y)) {
						// Plain contact starts a battle: the bugbear is spent, its battleId
						// becomes the enemy group, and loading starts at phase 0, which in state 0
						// leads to phase 2.
						if (!fighting && !absorbing) {
							bugbears[i].active = false;
							bugbears[i].checkOnScreen();
							BattleScreen.enemyGroup = bugbears[i].battleId;
							loading = true;
							loadingPhase = 0;
							return;
						}

						if (absorbing) {
							// Each absorbed bugbear but the last costs gauge 0 its cost and
							// recomputes the level, and under 10 points left counts as empty. The
							// last one empties the gauge, flashes the screen and ends the absorb.
							if (absorbCount > 1) {
								absorbCount--;
								gauges[0].cur -= gauges[0].cost;
								gauges[0].level = gauges[0].cur / gauges[0].pointsPerPixel;
								if (gauges[0].cur < 10) {
									gauges[0].cur = 0;
									gauges[0].level = 0;
								}
							} else {
								// 这是最后一个
								flashing = true;
								gauges[0].cur = 0;
								gauges[0].level = 0;
								System.out.println("吸完了");
								absorbing = false;
								absorbCount = 0;
								heroes[0].setState(5);
								Player.shaking = false;
							}

							int rewardCount = 0;
							int roll;
							// rewardCount is 3 for any roll below 500.
							if ((roll = Draw.nextRandom(100)) >= 500) {
								if (roll < 10) {
									rewardCount = 2;
								} else if (roll < 20) {
									rewardCount = 3;
								}
							} else {
								rewardCount = 3;
							}

							int rewardKinds = Player.encounterTable.length / 2;
							int size;
							byte[] rewards = new byte[size = rewardCount * 2];
							int expGain = 0;
							int goldBase = 0;
							for (int r = 0; r < size; r += 2) {
								int pick = Draw.nextRandom(rewardKinds);
								rewards[r] = Player.encounterTable[pick * 2];
								rewards[r + 1] = Player.encounterTable[pick * 2 + 1];
								// Experience per reward is nextExp divided by 8 plus 2 for every
								// 10 levels, the divisor capped at 16. Example: level 25 gives 12,
								// so nextExp 600 yields 50 per reward and 150 for three.
								int divisor = 8 + level / 10 * 2;
								int capped = divisor > 16 ? 16 : divisor;
								expGain += heroes[0].nextExp / capped;
								goldBase += 50;
							}

							// Gold is 50 per reward times twice Balance.primary[3] (1 when that is
							// 0), split over the party: 3 rewards, primary[3] = 1 and 3 heroes
							// give 150 × 2 / 3 = 100.
							int multiplier;
							if ((multiplier = Balance.primary[3] * 2) == 0) {
								multiplier = 1;
							}
							int goldGain = goldBase * multiplier / heroes.length;
							MenuPanel.money += goldGain;

							// Two lines are added, at 0 and 20 on an empty list or 20 and 40 below
							// the last line otherwise; update slides them up.
							if (popupTexts == null) {
								popupTexts = new String[2];
								popupTimers = new int[2];
								popupOffsets = new int[2];
								popupTexts[0] = "获得经验" + expGain;
								popupTexts[1] = "获得金钱" + goldGain;
								popupTimers[0] = 0;
								popupTimers[1] = 0;
								popupOffsets[0] = 0;
								popupOffsets[1] = 20;
							} else {
								String[] texts = new String[popupTexts.length + 2];
								int[] timers = new int[popupTexts.length + 2];
								int[] offsets = new int[popupTexts.length + 2];
								for (int j = 0; j < popupTexts.length; ++j) {
									texts[j] = popupTexts[j];
									timers[j] = popupTimers[j];
									offsets[j] = popupOffsets[j];
								}
								texts[texts.length - 2] = "获得经验" + expGain;
								texts[texts.length - 1] = "获得金钱" + goldGain;
								timers[texts.length - 2] = 0;
								timers[texts.length - 1] = 0;
								offsets[texts.length - 2] = popupOffsets[popupOffsets.length - 1] + 20;
								offsets[texts.length - 1] = popupOffsets[popupOffsets.length - 1] + 40;
								popupTexts = texts;
								popupTimers = timers;
								popupOffsets = offsets;
							}

							for (int j = 0; j < heroes.length; ++j) {
								heroes[j].exp += expGain;
								// levelUp is repeated until it returns false, so a large gain can
								// raise several levels.
								while (heroes[j].levelUp()) {
								}
							}
						} else if (fighting) {
							// Frames 8 to 23 of the walk animation give mana, any other frame
							// health; each hero also gets 2 sp, then clampStats bounds the values.
							boolean restoreHp = !(heroWalkAnim.frame > 7 && heroWalkAnim.frame < 24);
							String label = restoreHp ? "全队加血" : "全队加蓝";

							if (popupTexts == null) {
								popupTexts = new String[2];
								popupTimers = new int[2];
								popupOffsets = new int[2];
								popupTexts[0] = label + 10 + "点";
								popupTexts[1] = "全队加怒" + 2 + "点";
								popupTimers[0] = 0;
								popupTimers[1] = 0;
								popupOffsets[0] = 0;
								popupOffsets[1] = 20;
							} else {
								String[] texts = new String[popupTexts.length + 2];
								int[] timers = new int[popupTexts.length + 2];
								int[] offsets = new int[popupTexts.length + 2];
								for (int j = 0; j < popupTexts.length; ++j) {
									texts[j] = popupTexts[j];
									timers[j] = popupTimers[j];
									offsets[j] = popupOffsets[j];
								}
								texts[texts.length - 2] = label + 10 + "点";
								texts[texts.length - 1] = "全队加怒" + 2 + "点";
								timers[texts.length - 2] = 0;
								timers[texts.length - 1] = 0;
								offsets[texts.length - 2] = popupOffsets[popupOffsets.length - 1] + 20;
								offsets[texts.length - 1] = popupOffsets[popupOffsets.length - 1] + 40;
								popupTexts = texts;
								popupTimers = timers;
								popupOffsets = offsets;
							}

							for (int j = 0; j < heroes.length; ++j) {
								if (restoreHp) {
									heroes[j].hp += 10;
								} else {
									heroes[j].mp += 10;
								}
								heroes[j].sp += 2;
								heroes[j].clampStats();
							}
						}

						// 准备消失
						bugbears[i].active = false;
						// While fighting lasts, paint draws captured bugbears through
						// drawAbsorbed; captureAt receives the walk frame of the capture.
						if (fighting) {
							bugbears[i].captured = true;
							bugbears[i].captureAt(heroWalkAnim.frame);
						}
						bugbears[i].pulled = false;
						bugbears[i].checkOnScreen();
						return;
					}
				}
			}
		}
	}

	/**
	 * Resets a skill meter to full charge.
	 * Sets cur=max, level=max, ready=true, flag=true
	 *
	 * @param idx skill meter index (0 or 1)
	 */
	public static void resetGauge(int idx) {
		gauges[idx].cur = gauges[idx].max;
		gauges[idx].level = gauges[idx].max;
		gauges[idx].ready = true;
		gauges[idx].enabled = true;
	}

	// 检查场景出口
	private static int checkExit(int x, int y) {
		// A zone is hit when the leader box, x ± 11 and y - 10 to y + 4, overlaps the tile
		// rectangle. Example: tiles 2 to 4 across and 3 down cover x 48 to 120 and y 72 to 96.
		for (int zone = 0; zone < exitZones.length; ++zone) {
			if (x + 11 >= exitZones[zone][0] * 24
				&& x - 11 <= exitZones[zone][2] * 24 + 24
				&& y + 4 >= exitZones[zone][1] * 24
				&& y - 10 < exitZones[zone][3] * 24 + 24) {
				for (int j = 0; j < exitTriggers[zone].length; j += 3) {
					// The first matching trigger wins: its event id goes to Player and 2 stops the
					// move.
					if (missionData[exitTriggers[zone][j]] == exitTriggers[zone][j + 1]) {
						Player.eventId = exitTriggers[zone][j + 2];
						return 2;
					}
				}

				// No trigger: the scene changes, scene 0 going to MIDlet state 11 and marking the
				// stage cleared, any other to state 4. The loop carries on to later zones and,
				// without a trigger there, 0 is returned.
				Screen.sceneId = exitZones[zone][4];
				Screen.sceneEntry = exitZones[zone][5];
				if (Screen.sceneId == 0) {
					GameMIDlet.instance.changeState(11);
					Screen.stageCleared = true;
				} else {
					GameMIDlet.instance.changeState(4);
				}
			}
		}

		return 0;
	}

	// 检查所有陷阱区域
	private static int checkTrapZone(int topX, int topY) {
		for (int zone = 0; zone < trapData.length; ++zone) {
			// Kind 0 fires its triggers inside, kind 1 fires them whenever the leader is outside,
			// and kind 2 blocks movement with 100. A fired trigger returns 2 with Player.eventId
			// set.
			switch (trapData[zone][4]) {
				case 0:
					if (topX + 11 >= trapData[zone][0] * 24
						&& topX - 11 <= trapData[zone][2] * 24 + 24
						&& topY + 4 >= trapData[zone][1] * 24
						&& topY - 10 < trapData[zone][3] * 24 + 24) {
						for (int j = 0; j < trapTriggers[zone].length; j += 3) {
							if (missionData[trapTriggers[zone][j]] == trapTriggers[zone][j + 1]) {
								Player.eventId = trapTriggers[zone][j + 2];
								return 2;
							}
						}
					}
					break;
				case 1:
					if (topX + 11 >= trapData[zone][0] * 24
						&& topX - 11 <= trapData[zone][2] * 24 + 24
						&& topY + 4 >= trapData[zone][1] * 24
						&& topY - 10 < trapData[zone][3] * 24 + 24) {
						break;
					} else {
						for (int j = 0; j < trapTriggers[zone].length; j += 3) {
							if (missionData[trapTriggers[zone][j]] == trapTriggers[zone][j + 1]) {
								Player.eventId = trapTriggers[zone][j + 2];
								return 2;
							}
						}
						break;
					}
				case 2:
					if (topX + 11 >= trapData[zone][0] * 24
						&& topX - 11 <= trapData[zone][2] * 24 + 24
						&& topY + 4 >= trapData[zone][1] * 24
						&& topY - 10 < trapData[zone][3] * 24 + 24) {
						return 100;
					}
					break;
				default:
					break;
			}
		}
		return 0;
	}

	/**
	 * Tests the six points of moveOffsets around (x, y) against props and then items, handling the
	 * first hit and returning its trigger result, or 0 when nothing is touched. direction is the
	 * standing state 4 to 7 the leader turns to.
	 */
	private int findTrigger(int x, int y, int direction) {
		int result = 0;

		// 道具
		for (int i = 0; i < props.length; ++i) {
			for (int o = 0; o < 12; o += 2) {
				// Only kind-1 props with flag bit 2 that are active and visible react.
				if (props[i].kind == 1
					&& (props[i].flags & 2) != 0
					&& props[i].active
					&& props[i].visible
					&& props[i].contains(x + moveOffsets[o], y + moveOffsets[o + 1])) {
					heroes[0].setState(direction);
					result = props[i].checkTrigger();
					for (int j = 1; j < heroes.length; ++j) {
						heroes[j].setState(heroes[j].state % 4 + 4);
					}
					if (props[i].flags == 4 && result == -1) {
						return result;
					} else {
						// The prop turns to face the leader: even states go up one and odd ones
						// down one, so 4 and 5 swap, as do 6 and 7.
						props[i].setState(direction % 2 == 0 ? direction + 1 : direction - 1);
						return result;
					}
				}
			}
		}

		for (int i = 0; i < items.length; ++i) {
			for (int o = 0; o < 12; o += 2) {
				if (items[i].contains(x + moveOffsets[o], y + moveOffsets[o + 1])) {
					result = items[i].checkTrigger();
					// A mission still at 0 is set to 10 on first touch.
					if (missionData[items[i].triggerData[0]] == 0) {
						missionData[items[i].triggerData[0]] = 10;
					}

					// Any result other than -1 starts the pickup: the party stands, the item
					// enters state 1, and skipFlag keeps fighting alive through the event.
					if (result != -1) {
						heroes[0].setState(direction);
						for (int j = 1; j < heroes.length; ++j) {
							heroes[j].setState(heroes[j].state % 4 + 4);
						}
						items[i].setState(1);
						skipFlag = true;
					}
					return result;
				}
			}
		}

		return 0;
	}

	/**
	 * Tears down the scene: scene objects are released and dropped; camera, battle, Player, menu,
	 * panel, effect and dialog resources are freed; the music stops and the static flags return to
	 * their start values. Loaded tables and gauges stay.
	 */
	public final void release() {
		level = 0;

		for (int i = 0; i < powerImages.length; ++i) {
			powerImages[i] = null;
		}

		for (int i = 0; props != null && i < props.length; ++i) {
			props[i].release();
			props[i] = null;
		}

		props = null;

		for (int i = 0; items != null && i < items.length; ++i) {
			items[i].release();
			items[i] = null;
		}

		items = null;

		for (int i = 0; bugbears != null && i < bugbears.length; ++i) {
			bugbears[i].release();
			bugbears[i] = null;
		}

		bugbears = null;

		for (int i = 0; sprites != null && i < sprites.length; ++i) {
			sprites[i] = null;
		}

		sprites = null;

		for (int i = 0; sortedSprites != null && i < sortedSprites.length && sortedSprites[i] != null; ++i) {
			sortedSprites[i] = null;
		}

		sortedSprites = null;

		Camera.clear();
		if (mode == 4) {
			battle.releaseBattle();
		}

		Player.release();
		if (menu != null) {
			menu.releaseImages();
		}
		if (panel != null) {
			panel.close();
		}

		// effectMode still holds the live effect here; it is reset only afterwards.
		releaseEffects(effectMode);
		effectMode = 0;
		releaseDialog();
		Screen.music.stop();
		spawnEnabled = true;
		state = 0;
		mode = 0;
		loading = false;
		loadingPhase = 0;
		effectMode = 0;
		hintTimer = 0;
		showHint = false;
		menuShown = false;
		hideMap = false;
		clearColor = -1;
		flashing = false;
		flashStep = 0;
	}

	// 读取物品表
	private static void loadItems() {
		// Item table layout: a short count, then per item a UTF name, two UTF strings joined with
		// "。", and seven shorts. A read error is printed and leaves the remaining rows unfilled.
		DataInputStream dataInputStream = new DataInputStream(GameScreen.class.getResourceAsStream("/scene/XExpre.sys"));
		try {
			short expLen = dataInputStream.readShort();
			System.out.println("物品" + expLen + "个");
			itemStats = null;
			itemNames = null;
			itemStats = new short[expLen][7];
			itemNames = new String[expLen][2];

			for (int i = 0; i < itemStats.length; ++i) {
				itemNames[i][0] = dataInputStream.readUTF();
				itemNames[i][1] = dataInputStream.readUTF() + "。" + dataInputStream.readUTF();
				itemStats[i][0] = dataInputStream.readShort();
				itemStats[i][1] = dataInputStream.readShort();
				itemStats[i][2] = dataInputStream.readShort();
				itemStats[i][3] = dataInputStream.readShort();
				itemStats[i][4] = dataInputStream.readShort();
				itemStats[i][5] = dataInputStream.readShort();
				itemStats[i][6] = dataInputStream.readShort();
			}
			System.out.println("-------------------------Expression load over!------------------------->>>OK");
		} catch (Exception e) {
			System.out.println("Expression init Error:at GameScreen static block");
			return;
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception e) {
				System.out.println("Expression init Error:at GameScreen static block");
			}
		}
	}

	/**
	 * Reads the starting mission progress, an unsigned byte count then one byte each, and empties
	 * the available task list. Unlike the other loaders it has no guard and is not run by the
	 * static initializer.
	 */
	public static void loadMissions() {
		DataInputStream dataInputStream = new DataInputStream(GameScreen.class.getResourceAsStream("/scene/XMission.sys"));

		try {
			int count = dataInputStream.readUnsignedByte();
			System.out.println("任务个数 " + count);
			missionData = null;
			missionData = new byte[count];

			for (int i = 0; i < count; ++i) {
				missionData[i] = dataInputStream.readByte();
			}

			MenuPanel.availableTaskIds = null;
			MenuPanel.availableTaskIds = new byte[0];
		} catch (Exception e) {
			System.out.println("Mission init Error:at GameScreen static block");
			return;
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception e) {
				System.out.println("Mission init Error:at GameScreen static block");
			}
		}
	}

	private static void loadMissionList() {
		// Loaded once: an existing table is kept.
		if (missionNames != null) {
			return;
		}
		DataInputStream dataInputStream = new DataInputStream(GameScreen.class.getResourceAsStream("/scene/XMissionList.sys"));
		try {
			// Layout: a short count, then one UTF name per mission; every done flag starts false.
			short count = dataInputStream.readShort();
			missionNames = new String[count];
			missionDone = new boolean[count];

			for (int i = 0; i < count; ++i) {
				missionNames[i] = dataInputStream.readUTF();
				missionDone[i] = false;
			}
			System.out.println("-------------------------MissionList load over!-------------------->>>OK");
		} catch (Exception e) {
			System.out.println("MissionList init Error:at GameScreen static block");
			return;
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception e) {
				System.out.println("MissionList init Error:at GameScreen static block");
			}
		}
	}

	// 野怪加载
	private static void loadBugbears() {
		// Loaded once; later calls return.
		if (bugbearStats != null) {
			return;
		} else {
			DataInputStream dataInputStream = new DataInputStream(GameScreen.class.getResourceAsStream("/scene/XBugbear.sys"));

			try {
				// Layout per bugbear: twelve stats (one int then eleven shorts), a short path
				// length n followed by 2n shorts (or two skipped shorts when n is 0), a UTF name,
				// and a short drop count with two shorts per drop.
				short count = dataInputStream.readShort();
				System.out.println("一共" + count + "条");
				bugbearStats = new int[count][12];
				bugbearPaths = new int[count][];
				bugbearNames = new String[count];
				bugbearDrops = new int[count][][];

				for (int i = 0; i < count; ++i) {
					for (int j = 0; j < 12; ++j) {
						bugbearStats[i][j] = j == 0 ? dataInputStream.readInt() : dataInputStream.readShort();
					}

					short pathLength = dataInputStream.readShort();
					bugbearPaths[i] = new int[pathLength * 2];
					if (pathLength == 0) {
						dataInputStream.readShort();
						dataInputStream.readShort();
					} else {
						for (int j = 0; j < bugbearPaths[i].length; ++j) {
							bugbearPaths[i][j] = dataInputStream.readShort();
						}
					}

					bugbearNames[i] = dataInputStream.readUTF();
					short dropCount = dataInputStream.readShort();
					bugbearDrops[i] = new int[dropCount][2];

					for (int j = 0; j < dropCount; ++j) {
						bugbearDrops[i][j][0] = dataInputStream.readShort();
						bugbearDrops[i][j][1] = dataInputStream.readShort();
					}
				}

				System.out.println("-------------------------Bugbear load over!-------------------->>>OK");
			} catch (Exception e) {
				System.out.println("Bugbear init Error:at GameScreen static block");
				System.out.println(e);
				return;
			} finally {
				try {
					dataInputStream.close();
				} catch (Exception e) {
					System.out.println("Bugbear init Error:at GameScreen static block");
					System.out.println(e);
				}
			}
		}
	}
}

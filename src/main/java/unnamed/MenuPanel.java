/*
 * Runs the in-game pause menu: six tabs for the party overview, equipment, bag, skills, tasks and
 * system options. It also holds the static inventory, task lists and money that other code reads
 * and that saveGame writes. The owner calls reset() to load the images and start on the party tab,
 * then calls update() each frame for the description auto-scroll and the close check, handleKey()
 * with a key code, and paint(). Input is a state machine on isMenuActive, currentMenuItem and
 * subMenuState: handleKey changes these fields and the shared inventory, and paint draws whatever
 * they describe. Choosing tab 10 makes update() drop the images and hand control back to the game
 * screen, so reset() must run before the next paint.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {
	public boolean isMenuActive = true; // 是否显示顶级菜单
	public int currentMenuItem = 0;     // 当前页签：0-队伍，1-装备，2-物品，3-技能，4-任务，5-系统，10-关闭菜单
	/**
	 * Meaning depends on the tab. In the bag tab, 1 picks a category, 2 browses the list, 3 shows
	 * the use/sell choice and 4 the sell confirmation. In the skill tab, 2 asks to upgrade and 3
	 * and 4 show the outcome. In the system tab, 2 and 3 are the save and load slot lists and 6
	 * and 7 their confirmations, which is why adding or subtracting 4 moves between them.
	 */
	public int subMenuState = 0;        // 子菜单状态

	private int selectedCharacter = 0;  // 当前选中的角色索引
	/**
	 * Reused per tab: equipment slot 0-5 in the equipment tab, category 0 (consumables) or 1
	 * (equipment) in the bag, list 0 (available) or 1 (completed) in the task tab, and the row 0-5
	 * of the system menu or 0-2 of the save slots.
	 */
	private int currentItemIndex = 0;   // 当前选中的项目索引
	/**
	 * First entry shown in the eight-row lists; the entry under the cursor is always
	 * selectSlotIndex + itemScrollOffset.
	 */
	private int itemScrollOffset = 0;   // 项目列表的滚动偏移量

	private int cursorItemIndex = 0;    // 物品操作选项（使用/卖出）的光标
	/**
	 * Row 0-7 within the visible page; moving past row 7 or above row 0 shifts itemScrollOffset
	 * instead.
	 */
	private int selectSlotIndex = 0;    // 列表中选中行的索引

	private String option1Text; // 第一个选项的文本
	private String option2Text; // 第二个选项的文本

	/**
	 * Cleared by clearItems and when a load is confirmed.
	 */
	public static int battleItemCount = 0; // 战斗中可用物品的数量, 随存档保存
	public static int itemCount = 0;    // 现有物品数量
	/**
	 * Rows 0 to itemCount-1 are live; further rows are spare capacity that addItem grows by ten.
	 * addItem keeps consumable rows (type 100) ahead of all others, ordered by id, and only stacks
	 * onto an existing row while the sum stays under 99.
	 */
	public static byte[][] itemData = null; // 物品数据：[物品ID, 数量]

	public static byte availableTaskCount = 0; // 可用任务数量
	/**
	 * addTask and removeTask replace it with an array one longer or shorter; the ids index
	 * GameScreen.missionNames and missionDone.
	 */
	public static byte[] availableTaskIds = new byte[0]; // 可用任务ID数组
	/**
	 * addCompletedTask replaces it with an array one longer; the completed list in the task tab
	 * reads it up to completedTaskCount.
	 */
	public static byte[] completedTaskIds = new byte[0]; // 完成任务ID数组
	public static boolean showCompletedTasks = false; // 是否显示完成任务
	public static byte completedTaskCount = 0; // 完成任务数量

	/**
	 * Indices 0-7 follow the stat order strength, speed, attack, agility, wisdom, defense, maxHp,
	 * maxMp that equipItem applies. fillStatsIncrements fills them with the change caused by the
	 * last equip, and the equipment tab shows them as arrows.
	 */
	private int[] characterStatsIncrements = new int[8]; // 所选角色的属性增量
	/**
	 * Built by buildSkillList whenever the skill tab or its hero changes: active skill ids first,
	 * then passive ones.
	 */
	private int[] activeSkillIds; // 当前角色的技能ID（主动与被动）
	/**
	 * Both arrays hold row numbers into itemData, not item ids, and go stale after any inventory
	 * change, so every path that uses, sells or equips rebuilds them through getConsumableIndices
	 * and getEquipmentIndices.
	 */
	private int[] weaponIndices; // 消耗品在背包中的下标
	private int[] accessoryIndices; // 非消耗品在背包中的下标

	/**
	 * Counts frames; update wraps it to 0 past 10,000,000 so it cannot overflow, and useItem and
	 * releaseImages also zero it.
	 */
	public int animationTimer = 0; // 动画计时器

	/**
	 * 65 slots indexed by image number; slot 2 holds the tab label sheet and the numbers skipped
	 * in loadImages stay null. paint reads the others directly, so loadImages must have run first.
	 */
	private Image[] menuImages = null;  // 菜单图像
	private StringBuffer stringBuffer = new StringBuffer(); // 字符串缓冲区
	/**
	 * A non-empty value is shown as a centered popup by paint and swallows the next key press in
	 * handleKey.
	 */
	private String itemDescription = ""; // 弹出的提示文字
	/**
	 * Shown over the save slot list while non-empty; the confirm and back keys in states 6 and 7
	 * clear it.
	 */
	private String confirmMessage = ""; // 存档/读档的确认提示
	private boolean isScrollActive = false; // 滚动是否激活
	private int descriptionScrollY = 0; // 描述滚动的Y偏移
	private int scrollDirection = 1; // 表示滚动方向的变量
	/**
	 * Height in pixels of the description clip; text taller than this is auto-scrolled by update.
	 * It is set to 120 for the equipment tab and 200 for the bag, skill and task tabs.
	 */
	private int maxScrollHeight = 0; // 描述区域的可见高度
	/**
	 * Acts as a pause timer that only changes while the text sits at either end; see update.
	 */
	private int scrollSpeedCounter = 0; // 滚动到两端时的停顿计数
	/**
	 * Shared by every tab: the description lines of the selected entry, or all help lines on the
	 * help page, so tab and state changes clear it.
	 */
	private Vector wrappedMessageLines = new Vector(); // 存储消息行的向量
	/**
	 * Index i names hero i, and useItem also indexes it with an exclusive weapon's type 0-2.
	 */
	private String[] heroNames = {"楚凌天", "悠雨", "白泽"}; // 角色名称
	/**
	 * Help pages are 1-based; page p shows wrapped lines (p-1)*8 up to (p-1)*8+7.
	 */
	private int currentPage = 0; // 当前页码
	private int totalPages = 0; // 总页数

	/**
	 * Text colors, indexed by column 5 of GameScreen.itemStats when equipment names are drawn.
	 */
	public static int[] charColors = {0xDDEEEE, 0xD5D591, 0xBAE656, 0xF28F00, 0x00CCFF, 0x38FFD7, 0xFFAE00, 0xFF00E0,
			0xFEFF33, 0xFF0000};//颜色
	/**
	 * Raised by sales, lowered by skill upgrades, zeroed when quitting is confirmed, and saved as
	 * an int.
	 */
	public static int money = 0;//金币
	public static int tokenCount = 0;

	//显示物品文本
	private void showItemDescription(int itemId, int maxWidth) {
		// Column 1 of GameScreen.itemNames is the description text; column 0, used by the lists,
		// is the display name.
		resetScroll(GameScreen.itemNames[itemId][1], maxWidth);
	}

	//设置文本行
	private void resetScroll(String text, int maxWidth) {
		// Restarts the auto-scroll from the top with a fresh pause, so a newly chosen entry never
		// opens part-way through its text.
		scrollSpeedCounter = 0; // 将停顿计数器重置为0
		scrollDirection = 1; // 将滚动方向设置为向下
		descriptionScrollY = 0; // 将滚动偏移重置为0
		wrappedMessageLines.removeAllElements(); // 清除之前消息中的所有项目
		Draw.wrapText(wrappedMessageLines, text, maxWidth, 0); // 换行输入文本
	}

	//清除物品
	public static void clearItems() {
		itemCount = 0; // 清除物品
		// Ten rows of [id, count]; addItem grows this by ten whenever at most one spare row
		// remains.
		itemData = new byte[10][2]; // 初始化可容纳10个物品的数组
		battleItemCount = 0;
		availableTaskCount = 0;
		// A new game also starts without the tasks completed in an earlier game of this run.
		completedTaskCount = 0;
		completedTaskIds = new byte[0];
	}

	//重置数据
	public final void reset() {
		// Must run before the menu is painted because it loads menuImages. It also returns to the
		// tab bar on the party tab and clears the text state, but leaves the selected hero, the
		// list offset and the inventory as they were.
		animationTimer = 0; // 将动画计时器重置为0
		currentItemIndex = 0; // 重置当前项目索引
		subMenuState = 0; // 将子菜单状态设置为0
		loadImages(); // 加载菜单图像
		isMenuActive = true; // 激活菜单页面
		currentMenuItem = 0; // 将当前菜单项设置为0
		wrappedMessageLines.removeAllElements(); // 清除所有文本行
		stringBuffer.delete(0, stringBuffer.length()); // 清空字符串缓冲区
	}

	//加载图片
	private boolean loadImages() {
		Draw.loadImage("/gamemenu/block.png");
		// Numbers 0 to 64 map to files named after the number under /gamemenu, except slot 2,
		// which loads the tab label sheet, and the listed numbers, which stay null and are never
		// drawn.
		menuImages = new Image[65];
		for (int i = 0; i < menuImages.length; i++) {
			switch (i) {
				// 这些编号不加载图像
				case 0:
				case 1:
				case 4:
				case 12:
				case 22:
				case 25:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 35:
				case 37:
				case 40:
				case 42:
				case 43:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 53:
				case 63:
					menuImages[i] = null;
					break;
				case 2:
					menuImages[i] = Draw.loadImage("/gamemenu/mainwords.png");//页签文字图
					break;
				default:
					menuImages[i] = Draw.loadImage("/gamemenu/" + i + ".png");
					break;
			}
		}
		return false;
	}

	//更新图像
	public final void update() {
		// Auto-scroll runs only while a description is active and its height (line count times
		// Draw.linespace) exceeds the visible height; shorter text stays still.
		if ((isScrollActive) && (wrappedMessageLines.size() * Draw.linespace > maxScrollHeight)) {
			// The text moves 2 pixels per frame only while the counter equals 10. The counter
			// changes only while the text sits at an end, so it works as a pause: from a fresh
			// start it counts 0 up to 10 before moving, and at the bottom it climbs 10 to 25,
			// flips direction and falls back to 10, about 30 frames, before moving back.
			if (scrollSpeedCounter == 10) {
				descriptionScrollY += (scrollDirection * 2);
			}
			// The lower limit lets the text run 10 pixels past its last line; reaching that limit
			// or 0 is what advances the pause counter.
			if ((descriptionScrollY >= wrappedMessageLines.size() * Draw.linespace - maxScrollHeight + 10)
					|| (descriptionScrollY <= 0)) {
				scrollSpeedCounter += scrollDirection;
			}
			// Turning at 25 and at 0 gives the two ends different pauses: returning to the top
			// with counter 10 and direction -1, the counter drops to 0, flips, and climbs to 10
			// again, about 20 frames.
			if ((scrollSpeedCounter >= 25) || (scrollSpeedCounter <= 0)) {
				scrollDirection *= -1;
			}
		}

		// Tab 10 is the close request set by the back key on the tab bar or by Continue in the
		// system tab; dropping the images here means reset() must be called before this panel
		// paints again.
		if (currentMenuItem == 10) {
			releaseImages();
			GameScreen.menuShown = false;
			GameScreen.state = 0;
		}

		++animationTimer;
		if (animationTimer > 10000000) {
			animationTimer = 0;
		}
	}

	//接收按键
	public final void handleKey(int keyInput) {
		// A popup message uses up exactly one key: whatever is pressed only dismisses it.
		if (!itemDescription.equals("")) {
			itemDescription = "";
			return;
		}

		// At the top level a key moves between tabs or enters the current one; -7 asks to close
		// the menu.
		if (isMenuActive) {
			switch (keyInput) {
				case -7:
					currentMenuItem = 10;
					break;
				// -6, -5 and -2 all enter the current tab. The party tab has nothing to enter, so
				// it returns before isMenuActive is cleared.
				case -6:
				case -5:
				case -2:
					switch (currentMenuItem) {
						case 0: // 队伍总览 - 不进入
							return;
						case 1: // 装备
							// The equipment tab always opens on the first hero and weapon slot,
							// and shows that slot's description only when something is equipped
							// (-1 marks an empty slot).
							selectedCharacter = 0;
							currentItemIndex = 0;
							if (GameScreen.heroes[selectedCharacter].equipment[0] != -1) {
								showItemDescription(
										GameScreen.heroes[selectedCharacter].equipment[0],
										95);
							}
							isScrollActive = true;
							maxScrollHeight = 120;
							subMenuState = 1;
							break;
						case 2: // 物品
							// An empty bag shows a popup and stays on the tab bar instead of
							// entering.
							if (itemCount == 0) {
								itemDescription = "没有任何物品";
								return;
							}
							itemScrollOffset = 0;
							selectSlotIndex = 0;
							currentItemIndex = 0;
							// The row lists are rebuilt on entry because the inventory can change
							// while the menu is not open.
							weaponIndices = getConsumableIndices();
							accessoryIndices = getEquipmentIndices();
							subMenuState = 1;
							break;
						case 3: // 技能
							// Entering relies on activeSkillIds having been built by
							// buildSkillList, which the tab bar does on every arrival at tab 3.
							// The width 73 is the wrap width of the description column.
							selectSlotIndex = 0;
							isScrollActive = true;
							maxScrollHeight = 200;
							subMenuState = 1;
							// The text is built from the skill id and the hero's current level of
							// that skill.
							resetScroll(PlayerUnit.getSkillDescription(activeSkillIds[selectSlotIndex + itemScrollOffset],
									GameScreen.heroes[selectedCharacter].getSkillLevel(
											activeSkillIds[selectSlotIndex + itemScrollOffset])), 73);
							break;
						case 4: // 任务
							// With no accepted task, a popup is shown and the tab is not entered.
							if (availableTaskCount == 0) {
								itemDescription = "暂时无任务";
								return;
							}
							currentItemIndex = 0;
							subMenuState = 1;
							// Entering hides the new-task animation that addTask and
							// addCompletedTask start, and the bottom hint.
							GameScreen.showMissionAnim = false;
							GameScreen.showHintBottom = false;
							break;
						case 5: // 系统
							currentItemIndex = 0;
							subMenuState = 1;
							break;
					}
					// Reached by every tab that was entered; returning here skips the tab-bar
					// movement code below.
					isMenuActive = false;
					return;
				case -4:
					subMenuState = 0;
					currentItemIndex = 0;
					// -4 steps right and wraps 5 to 0, -3 steps left and wraps 0 to 5; both leave
					// the sub-state and slot index at zero.
					currentMenuItem = (++currentMenuItem > 5) ? 0 : currentMenuItem;
					wrappedMessageLines.removeAllElements();
					// Arriving at the skill tab builds the skill list for the current
					// selectedCharacter right away, since entering the tab and drawing it both
					// index activeSkillIds.
					if (currentMenuItem == 3) {
						buildSkillList();
						return;
					}
					break;
				case -3:
					subMenuState = 0;
					currentItemIndex = 0;
					currentMenuItem = (--currentMenuItem < 0) ? 5 : currentMenuItem;
					wrappedMessageLines.removeAllElements();
					if (currentMenuItem == 3) {
						buildSkillList();
						return;
					}
					break;
			}
			return;
		}

		// Inside a tab, keys are routed by tab and then by subMenuState.
		switch (currentMenuItem) {
			case 0: // 队伍总览 - 不处理
				return;
			case 1: // 装备
				switch (subMenuState) {
					case 1: // 角色与装备槽选择
						switch (keyInput) {
							// Backing out resets the hero, slot and description so the next entry
							// starts fresh.
							case -7:
								currentItemIndex = 0;
								itemScrollOffset = 0;
								selectedCharacter = 0;
								subMenuState = 0;
								descriptionScrollY = 0;
								isScrollActive = false;
								wrappedMessageLines.removeAllElements();
								isMenuActive = true;
								break;
							// The confirm keys do nothing here; equipping is done from the bag
							// tab.
							case -6:
							case -5:
								break;
							case -4:
								// -4 and -3 cycle the hero with wrap-around: with three heroes -4
								// goes from 2 to 0 and -3 goes from 0 to 2. The same slot is kept
								// and its description shown for the new hero.
								selectedCharacter = (selectedCharacter == GameScreen.heroes.length - 1) ? 0
										: selectedCharacter + 1;
								wrappedMessageLines.removeAllElements();
								if (GameScreen.heroes[selectedCharacter].equipment[
										currentItemIndex] != -1) {
									showItemDescription(
											GameScreen.heroes[selectedCharacter].equipment[
													currentItemIndex], 95);
								}
								break;
							case -3:
								selectedCharacter = ((selectedCharacter == 0) ? GameScreen.heroes.length :
										selectedCharacter) - 1;
								wrappedMessageLines.removeAllElements();
								if (GameScreen.heroes[selectedCharacter].equipment[
										currentItemIndex] != -1) {
									showItemDescription(
											GameScreen.heroes[selectedCharacter].equipment[
													currentItemIndex], 95);
								}
								break;
							case -2:
								// -2 and -1 move through the six slots 0-5 with wrap-around and
								// refresh the description, leaving it empty when the slot holds
								// -1.
								currentItemIndex = (++currentItemIndex > 5) ? 0 : currentItemIndex;
								wrappedMessageLines.removeAllElements();
								if (GameScreen.heroes[selectedCharacter].equipment[
										currentItemIndex] != -1) {
									showItemDescription(
											GameScreen.heroes[selectedCharacter].equipment[
													currentItemIndex], 95);
								}
								break;
							case -1:
								currentItemIndex = (--currentItemIndex < 0) ? 5 : currentItemIndex;
								wrappedMessageLines.removeAllElements();
								if (GameScreen.heroes[selectedCharacter].equipment[
										currentItemIndex] != -1) {
									showItemDescription(
											GameScreen.heroes[selectedCharacter].equipment[
													currentItemIndex], 95);
								}
								break;
						}
						break;
				}
				return;
			case 2: // 物品
				// Category choice: currentItemIndex 0 is the consumable list, 1 the equipment
				// list.
				if (subMenuState == 1) { // 分类选择
					switch (keyInput) {
						case -7: // (backspace)
							subMenuState = 0;
							isMenuActive = true;
							break;
						case -6:
						case -5:
							// Opening a category needs at least one row in it; otherwise the popup
							// reports that there are no items. On entry the cursor sits on the
							// first row and that item's description is wrapped to 75 pixels.
							if (((currentItemIndex == 0) ? weaponIndices : accessoryIndices).length
									> 0) {
								maxScrollHeight = 200;
								isScrollActive = true;
								itemScrollOffset = 0;
								selectSlotIndex = 0;
								showItemDescription(itemData[((currentItemIndex == 0)
										? weaponIndices
										: accessoryIndices)[selectSlotIndex + itemScrollOffset]][0],
										75);
								subMenuState = 2;
							} else {
								itemDescription = "无物品";
							}
							break;
						// Left and right change the hero that Use or Equip will target, both here
						// and in the list.
						case -4:
							selectedCharacter = (selectedCharacter == GameScreen.heroes.length
									- 1) ? 0 : selectedCharacter + 1;
							break;
						case -3:
							selectedCharacter =
									((selectedCharacter == 0) ? GameScreen.heroes.length
											: selectedCharacter) - 1;
							break;
						case -2:
						case -1:
							// With only two categories, Up and Down both toggle between 0 and 1.
							currentItemIndex = (++currentItemIndex) % 2;
							break;
					}
					return;
				} else if (subMenuState == 2) { // 物品列表
					switch (keyInput) {
						case -7: // (backspace)
							// Leaving the list resets its position so the next category opened
							// starts at the top.
							selectSlotIndex = 0;
							itemScrollOffset = 0;
							subMenuState = 1;
							isScrollActive = false;
							wrappedMessageLines.removeAllElements();
							break;
						case -6:
						case -5:
							// Opens the option popup with its cursor on the first option;
							// consumables offer Use/Sell and equipment Equip/Sell.
							if (selectSlotIndex + itemScrollOffset < itemCount) {
								subMenuState = 3;
								cursorItemIndex = 0;
								if (currentItemIndex == 0) {
									option1Text = "使用";
									option2Text = "卖出";
								} else {
									option1Text = "装备";
									option2Text = "卖出";
								}
							}
							break;
						case -4:
							selectedCharacter = (selectedCharacter == GameScreen.heroes.length
									- 1) ? 0 : selectedCharacter + 1;
							break;
						case -3:
							selectedCharacter =
									((selectedCharacter == 0) ? GameScreen.heroes.length
											: selectedCharacter) - 1;
							break;
						case -2: // Down
							// Down with ten rows: at slot 7 and offset 0, 0+7+1 < 10 lets the slot
							// become 8, which is pulled back to 7 while the offset becomes 1, so
							// the page scrolls and entry 8 is selected. At the last entry nothing
							// moves, but the description is still refreshed.
							if (itemCount != 0) {
								if (selectSlotIndex + itemScrollOffset + 1 < ((currentItemIndex == 0)
										? weaponIndices : accessoryIndices).length) {
									selectSlotIndex += 1;
									if (selectSlotIndex == 8) {
										selectSlotIndex -= 1;
										itemScrollOffset += 1;
									}
								}
								if (currentItemIndex == 0) {
									showItemDescription(itemData[weaponIndices[
													itemScrollOffset + selectSlotIndex]][0],
											75);
								} else {
									showItemDescription(itemData[accessoryIndices[
													itemScrollOffset + selectSlotIndex]][0],
											75);
								}
							}
							break;
						case -1: // Up
							if (itemCount != 0) {
								// Up mirrors Down: at slot 0 with offset 3 the slot would become
								// -1, so it returns to 0 and the offset drops to 2; at entry 0
								// nothing moves.
								if (selectSlotIndex + itemScrollOffset - 1 >= 0) {
									selectSlotIndex -= 1;
									if (selectSlotIndex < 0) {
										selectSlotIndex += 1;
										itemScrollOffset -= 1;
									}
								}
								if (currentItemIndex == 0) {
									showItemDescription(itemData[weaponIndices[
													itemScrollOffset + selectSlotIndex]][0],
											75);
								} else {
									showItemDescription(itemData[accessoryIndices[
													itemScrollOffset + selectSlotIndex]][0],
											75);
								}
							}
							break;
					}
					return;
				} else if (subMenuState == 3) { // 使用/卖出选项
					switch (keyInput) {
						case -7: // (backspace)
							// Back from the option popup returns to the list with the position
							// kept.
							subMenuState = 2;
							break;
						case -6:
						case -5:
							switch (cursorItemIndex) {
								case 0: // 使用或装备
									// Use/Equip targets selectedCharacter. On success the row
									// lists are rebuilt, and if the selected entry fell off the
									// end, as when the last unit of the last consumable is used,
									// the cursor moves up a row, or the page scrolls back one when
									// already on row 0.
									if (useItem(
											((currentItemIndex == 0) ? weaponIndices
													: accessoryIndices)[selectSlotIndex
													+ itemScrollOffset],
											selectedCharacter)) {
										weaponIndices = getConsumableIndices();
										accessoryIndices = getEquipmentIndices();
										if (selectSlotIndex + itemScrollOffset >= ((currentItemIndex
												== 0) ? weaponIndices : accessoryIndices).length) {
											selectSlotIndex -= 1;
											if (selectSlotIndex < 0) {
												selectSlotIndex = 0;
												if (itemScrollOffset != 0) {
													itemScrollOffset -= 1;
												}
											}
										}
									}
									break;
								// Sell goes to the confirmation state; returning skips the list
								// refresh below.
								case 1: // 卖出
									subMenuState = 4;
									return;
							}
							// Reached after Use/Equip whether or not it succeeded: an emptied
							// category drops back to category choice, otherwise the list shows
							// again with the description of the entry now under the cursor.
							weaponIndices = getConsumableIndices();
							accessoryIndices = getEquipmentIndices();
							if (((currentItemIndex == 0) ? weaponIndices : accessoryIndices)
									.length == 0) {
								subMenuState = 1;
							} else {
								subMenuState = 2;
								showItemDescription(itemData[((currentItemIndex == 0)
										? weaponIndices
										: accessoryIndices)[selectSlotIndex + itemScrollOffset]][0],
										75);
							}
							break;
						case -2:
						case -1:
							// Up and Down toggle between the two options.
							cursorItemIndex = (++cursorItemIndex) % 2;
							break;
					}
					return;
				} else if (subMenuState == 4) { // 卖出确认
					switch (keyInput) {
						case -7: // (backspace)
							subMenuState = 2;
							break;
						// Only -6 confirms the sale here; -5 and the other keys except back are
						// ignored.
						case -6:
							// The sale pays half of column 1 of the item's stats, rounded down: a
							// price of 151 gives 75. removeItemAt takes one unit, so a stack of 3
							// becomes 2 and keeps its row.
							byte weapon = itemData[((currentItemIndex == 0) ? weaponIndices
									: accessoryIndices)[selectSlotIndex + itemScrollOffset]][0];
							// Get the sell price of the item we are selling.
							money += (GameScreen.itemStats[weapon][1] / 2);
							// Remove the item we are selling.
							MenuPanel.removeItemAt(
									((currentItemIndex == 0) ? weaponIndices : accessoryIndices)[selectSlotIndex
											+ itemScrollOffset]);
							// Same clamping as after Use: the lists are rebuilt and the cursor
							// moves up if the sold entry was the last one in its list.
							weaponIndices = getConsumableIndices();
							accessoryIndices = getEquipmentIndices();
							if (selectSlotIndex + itemScrollOffset >= ((currentItemIndex == 0)
									? weaponIndices : accessoryIndices).length) {
								selectSlotIndex -= 1;
								if (selectSlotIndex < 0) {
									selectSlotIndex = 0;
									if (itemScrollOffset != 0) {
										itemScrollOffset -= 1;
									}
								}
							}
							if (((currentItemIndex == 0) ? weaponIndices : accessoryIndices)
									.length == 0) {
								subMenuState = 1;
							} else {
								subMenuState = 2;
								showItemDescription(itemData[((currentItemIndex == 0)
										? weaponIndices
										: accessoryIndices)[selectSlotIndex + itemScrollOffset]][0],
										75);
							}
							break;
					}
					return;
				}
				break;

			case 3: //技能
				// Skill list of selectedCharacter, eight rows per page like the bag list.
				if (subMenuState == 1) { // 技能列表
					switch (keyInput) {
						case -7: // (backspace)
							// Leaving resets the hero and list position, so the next visit starts
							// at the first hero's first skill.
							selectedCharacter = 0;
							selectSlotIndex = 0;
							itemScrollOffset = 0;
							subMenuState = 0;
							isScrollActive = false;
							wrappedMessageLines.removeAllElements();
							isMenuActive = true;
							break;
						case -6:
						case -5:
							// Confirm opens the upgrade prompt for the skill under the cursor.
							subMenuState = 2;
							break;
						case -4:
							// Changing hero rebuilds the skill list before it is indexed and
							// restarts at its first entry.
							selectedCharacter = (selectedCharacter == GameScreen.heroes.length
									- 1) ? 0 : selectedCharacter + 1;
							selectSlotIndex = 0;
							itemScrollOffset = 0;
							buildSkillList();
							resetScroll(PlayerUnit.getSkillDescription(activeSkillIds[selectSlotIndex + itemScrollOffset],
									GameScreen.heroes[selectedCharacter].
											getSkillLevel(activeSkillIds[selectSlotIndex
											+ itemScrollOffset])), 73);
							break;
						case -3:
							selectedCharacter =
									((selectedCharacter == 0) ? GameScreen.heroes.length
											: selectedCharacter) - 1;
							selectSlotIndex = 0;
							itemScrollOffset = 0;
							buildSkillList();
							resetScroll(PlayerUnit.getSkillDescription(activeSkillIds[selectSlotIndex + itemScrollOffset],
									GameScreen.heroes[selectedCharacter].
											getSkillLevel(activeSkillIds[selectSlotIndex
											+ itemScrollOffset])), 73);
							break;
						case -2:
							// Down only moves while another skill follows; as in the bag list,
							// reaching row 8 scrolls the offset instead.
							if (selectSlotIndex + itemScrollOffset + 1 < activeSkillIds.length) {
								selectSlotIndex += 1;
								if (selectSlotIndex == 8) {
									selectSlotIndex -= 1;
									itemScrollOffset += 1;
								}
							}
							resetScroll(PlayerUnit.getSkillDescription(activeSkillIds[selectSlotIndex + itemScrollOffset],
									GameScreen.heroes[selectedCharacter].
											getSkillLevel(activeSkillIds[selectSlotIndex
											+ itemScrollOffset])), 73);
							break;
						case -1:
							// Up at row 0 scrolls the offset back, stopping at 0, so the top entry
							// stays selected.
							selectSlotIndex -= 1;
							if (selectSlotIndex < 0) {
								selectSlotIndex += 1;
								itemScrollOffset -= 1;
								if (itemScrollOffset < 0) {
									itemScrollOffset = 0;
								}
							}
							resetScroll(PlayerUnit.getSkillDescription(activeSkillIds[selectSlotIndex + itemScrollOffset],
									GameScreen.heroes[selectedCharacter].
											getSkillLevel(activeSkillIds[selectSlotIndex
											+ itemScrollOffset])), 73);
							break;
					}
					return;
				} else if (subMenuState == 2) { // 技能升级确认
					switch (keyInput) {
						case -7: // (backspace)
							subMenuState = 1;
							break;
						case -6:
						case -5:
							// The price is (current level + 1) * 2000, so level 2 costs 6000. When
							// money falls short, state 3 shows the not-enough notice and nothing
							// is spent.
							if (money < (GameScreen.heroes[selectedCharacter].getSkillLevel(activeSkillIds[
									selectSlotIndex + itemScrollOffset]) + 1) * 2000) {
								subMenuState = 3;
								break;
							}
							money -= (GameScreen.heroes[selectedCharacter].getSkillLevel(activeSkillIds[
									selectSlotIndex + itemScrollOffset]) + 1) * 2000;//根据技能等级决定价格
							GameScreen.heroes[selectedCharacter].skillLevels[
									selectSlotIndex + itemScrollOffset] += 1;
							// State 4 shows the success notice until a key closes it.
							subMenuState = 4;
							break;
					}
					return;
				} else if (subMenuState == 3 || subMenuState == 4) {
					// Both notices close on back or either confirm key and return to the skill
					// list.
					switch (keyInput) {
						case -7:
						case -6:
						case -5:
							subMenuState = 1;
							break;
					}
					return;
				}
				break;
			case 4: // 任务
				switch (subMenuState) {
					case 1:
						switch (keyInput) {
							// Leaving the task tab also clears showCompletedTasks so the available
							// list is the default next time.
							case -7: // (backspace)
								subMenuState = 0;
								isScrollActive = false;
								wrappedMessageLines.removeAllElements();
								isMenuActive = true;
								selectSlotIndex = 0;
								itemScrollOffset = 0;
								showCompletedTasks = false;
								break;
							case -6:
							case -5:
								// Confirm opens the description of the first task in the chosen
								// list. The completed list (currentItemIndex 1) is skipped while
								// empty, and showCompletedTasks records which list the detail view
								// reads.
								if (currentItemIndex == 1) {
									if (completedTaskCount == 0) {
										return;
									}
									showCompletedTasks = true;
								}
								isScrollActive = true;
								maxScrollHeight = 200;
								subMenuState = 2;
								selectSlotIndex = 0;
								itemScrollOffset = 0;
								if (showCompletedTasks) {
									String missionName = GameScreen.missionNames[completedTaskIds[
											selectSlotIndex + itemScrollOffset]];
									// missionNames entries hold the title and the description
									// separated by a full-width colon, and the part after it is
									// the description. If the colon is absent, indexOf gives -1
									// and the whole entry is used.
									missionName = missionName.substring(missionName.indexOf("：") + 1);
									resetScroll(missionName, 73);
								} else {
									String missionName = GameScreen.missionNames[availableTaskIds[
											selectSlotIndex + itemScrollOffset]];
									missionName = missionName.substring(missionName.indexOf("：") + 1);
									resetScroll(missionName, 73);
								}
								break;
							case -2:
							case -1:
								// Toggles between the available (0) and completed (1) task lists.
								currentItemIndex = (++currentItemIndex) % 2;
								break;
						}
						break;
					case 2:
						switch (keyInput) {
							case -7: // (backspace)
								subMenuState = 1;
								isScrollActive = false;
								wrappedMessageLines.removeAllElements();
								selectSlotIndex = 0;
								itemScrollOffset = 0;
								showCompletedTasks = false;
								break;
							case -6:
							case -5:
								break;
							case -2:
								// Down is bounded by the count of whichever list is open; reaching
								// row 8 again scrolls the offset by one.
								if (selectSlotIndex + itemScrollOffset + 1 < ((showCompletedTasks)
										? completedTaskCount : availableTaskCount)) {
									selectSlotIndex += 1;
									if (selectSlotIndex > 7) {
										selectSlotIndex -= 1;
										itemScrollOffset += 1;
									}
									if (showCompletedTasks) {
										String missionName = GameScreen.missionNames[
												completedTaskIds[selectSlotIndex + itemScrollOffset]];
										missionName = missionName.substring(missionName.indexOf("：") + 1);
										resetScroll(missionName, 73);
									} else {
										String missionName = GameScreen.missionNames[
												availableTaskIds[selectSlotIndex + itemScrollOffset]];
										missionName = missionName.substring(missionName.indexOf("：") + 1);
										resetScroll(missionName, 73);
									}
								}
								break;
							case -1:
								// Up at the first row scrolls back, never below offset 0, then
								// refreshes the description in every case.
								selectSlotIndex -= 1;
								if (selectSlotIndex < 0) {
									selectSlotIndex += 1;
									itemScrollOffset -= 1;
									if (itemScrollOffset < 0) {
										itemScrollOffset = 0;
									}
								}
								if (showCompletedTasks) {
									String missionName = GameScreen.missionNames[
											completedTaskIds[selectSlotIndex + itemScrollOffset]];
									missionName = missionName.substring(missionName.indexOf("：") + 1);
									resetScroll(missionName, 73);
								} else {
									String missionName = GameScreen.missionNames[
											availableTaskIds[selectSlotIndex + itemScrollOffset]];
									missionName = missionName.substring(missionName.indexOf("：") + 1);
									resetScroll(missionName, 73);
								}
								break;
						}
						break;
				}
				return;
			case 5: // 系统
				switch (subMenuState) {
					// Main list of the system tab: Continue, Save, Load, Sound, Help and Quit as
					// rows 0-5.
					case 1:     //主页面
						switch (keyInput) {
							case -7: // (backspace)
								subMenuState = 0;
								isMenuActive = true;
								break;
							case -6:
							case -5:
								switch (currentItemIndex) {
									// Continue uses the same close request as the back key on the
									// tab bar.
									case 0: // 继续游戏
										currentMenuItem = 10;
										return;
									case 1: // 保存
										// Save and Load both open the three-slot list with its
										// cursor on the first slot.
										currentItemIndex = 0;
										subMenuState = 2;
										break;
									case 2: // 读取
										currentItemIndex = 0;
										subMenuState = 3;
										break;
									case 3: // 声音
										// Sound flips the shared flag, then starts the music
										// looping or stops it straight away.
										Screen.soundOn = !Screen.soundOn;
										if (Screen.soundOn) {
											Screen.music.setLoops(-1);
											Screen.music.play();
											return;
										}
										Screen.music.stop();
										return;
									case 4: // 游戏帮助
										// Help wraps every help paragraph to 160 pixels into one
										// list and splits it into pages of eight lines: 17 lines
										// give 17 >> 3 = 2, plus 1 for the remainder, so 3 pages,
										// while 16 lines give exactly 2.
										currentItemIndex = 0;
										subMenuState = 4;
										wrappedMessageLines.removeAllElements();
										for (int i = 0; i < GameScreen2.helpTexts.length; ++i) {
											Draw.wrapText(wrappedMessageLines, GameScreen2.helpTexts[i],
													160, 0);
										}
										currentPage = 1;
										totalPages = (wrappedMessageLines.size() % 8 == 0)
												? wrappedMessageLines.size() >> 3 :
												(wrappedMessageLines.size() >> 3) + 1;
										return;
									case 5: // 退出游戏
										// Quit only asks for confirmation; state 5 does the rest.
										subMenuState = 5;
										break;
								}
								break;
							case -2: // Down
								// Six rows, 0-5, with wrap-around.
								currentItemIndex = (++currentItemIndex > 5) ? 0 : currentItemIndex;
								break;
							case -1: // Up
								currentItemIndex = (--currentItemIndex < 0) ? 5 : currentItemIndex;
								break;
						}
						return;
					case 2: // 保存游戏中
					case 3: // 读取游戏中
						switch (keyInput) {
							case -7: // (backspace)
								// Back from the slot list puts the cursor on the row that opened
								// it: state 2 gives 1 (Save) and state 3 gives 2 (Load).
								currentItemIndex = subMenuState - 1;
								subMenuState = 1;
								break;
							case -6:
							case -5:
								// Adding 4 turns the slot list state into its confirmation, 2 to 6
								// and 3 to 7. Saving is offered on any slot, with a replace prompt
								// when the slot holds a record; loading is only offered when the
								// slot's first label differs from the empty-slot text.
								if (subMenuState == 2) {
									subMenuState += 4;
									if (!Screen.saveInfo[currentItemIndex][0].equals("无记录")) {
										confirmMessage = "是否替换记录";
									} else {
										confirmMessage = "是否存储记录";
									}
								} else if (!Screen.saveInfo[currentItemIndex][0].equals("无记录")) {
									subMenuState += 4;
									confirmMessage = "是否读取记录";
								}
								break;
							case -2: // Down
								// Three save slots, 0-2, with wrap-around.
								currentItemIndex =
										(++currentItemIndex > 2) ? 0 : currentItemIndex;
								break;
							case -1: // Up
								currentItemIndex =
										(--currentItemIndex < 0) ? 2 : currentItemIndex;
								break;
						}
						return;
					case 4:         //游戏帮助中
						switch (keyInput) {
							// Leaving help puts the cursor back on the Help row (4) and drops the
							// wrapped help lines.
							case -7: {
								isScrollActive = false;
								currentItemIndex = 4;
								subMenuState = 1;
								wrappedMessageLines.removeAllElements();
								break;
							}
							case -6:
								break;
							case -4: // 下一页
							case -3: // 上一页
								// -3 and -4 step back and forward by one page, clamped to
								// 1..totalPages.
								if (keyInput == -3) {
									currentPage = (--currentPage < 1) ? 1 : currentPage;
								} else if (keyInput == -4) {
									currentPage = (++currentPage > totalPages) ? totalPages :
											currentPage;
								}
								break;
						}
						return;
					case 5: // 是否退出游戏
						switch (keyInput) {
							// Quitting zeroes money and asks the MIDlet to change to state 3.
							case -6: // (action)
								subMenuState = 0;
								money = 0;
								GameMIDlet.instance.changeState(3);
								break;
							case -7: // (backspace)
								subMenuState = 1;
								break;
						}
						return;
					case 6: // 存档确认
						switch (keyInput) {
							case -7: // (backspace)
								// Subtracting 4 returns from the confirmation to the slot list.
								subMenuState -= 4;
								if (!confirmMessage.equals("")) {
									confirmMessage = "";
									return;
								}
								break;
							case -6: // (action)
							case -5:
								// The record is written before returning to the list, so the list
								// already shows the slot's new labels.
								saveGame(currentItemIndex);
								subMenuState -= 4;
								if (!confirmMessage.equals("")) {
									confirmMessage = "";
									return;
								}
								break;
						}
						return;
					case 7: // 读档确认
						switch (keyInput) {
							case -7: // (backspace)
								subMenuState -= 4;
								if (!confirmMessage.equals("")) {
									confirmMessage = "";
									return;
								}
								break;
							case -6: // (action)
							case -5:
								// Marks the game screen as not initialized (firstStart) before
								// switching, and resets menu navigation so the next menu opening
								// starts at the party tab.
								GameScreen.firstStart = true;
								// loadGame only queues the request and switches the MIDlet state,
								// so the resets after it still apply to this panel.
								loadGame(currentItemIndex);
								currentMenuItem = 0;
								subMenuState = 0;
								selectedCharacter = 0;
								currentItemIndex = 0;
								selectSlotIndex = 0;
								itemScrollOffset = 0;
								battleItemCount = 0;
								if (!confirmMessage.equals("")) {
									confirmMessage = "";
									return;
								}
								break;
						}
						break;
				}
				break;
		}
	}

	//绘制菜单
	public final void paint(Graphics graphics0) {
		// Every paint redraws the whole screen: background, frame edges and top corners, tab bar,
		// party status strip, then the current tab and any popup on top.
		graphics0.setClip(0, 0, Screen.width, Screen.height);
		graphics0.setColor(0x1339);
		graphics0.fillRect(0, 0, Screen.width, Screen.height);

		// 绘制整个框架的边线
		graphics0.setColor(0xffffff);
		graphics0.fillRect(0, 0, Screen.width, 2);
		graphics0.setColor(0xCBD1D7);
		graphics0.fillRect(0, 0, 2, Screen.height);
		graphics0.fillRect(Screen.width - 2, 0, 2, Screen.height);

		// 顶部两角
		graphics0.drawImage(menuImages[44], 0, 0, 0);
		// The right corner reuses the same corner image at the right edge, drawn with transform 2.
		Draw.drawTransformedRegion(graphics0, menuImages[44], 0, 0, 6, 6, Screen.width - 6, 0, 2);

		// The 24 strips of 10 pixels cover 240 pixels and are clipped to leave 9 pixels at each
		// side.
		graphics0.setClip(9, 0, Screen.width - 18, Screen.height);
		for (int i = 0; i < 24; ++i) {
			graphics0.drawImage(menuImages[45], 0 + i * 10, 26, 0);
		}

		graphics0.setClip(0, 0, Screen.width, Screen.height);

		graphics0.drawImage(menuImages[3], 0, 24, 0);
		Draw.drawTransformedRegion(graphics0, menuImages[3], 0, 0, menuImages[3].getWidth(),
				menuImages[3].getHeight(), Screen.width - menuImages[3].getWidth(), 24,
				2);

		// 绘制顶部的六个页签
		for (int i = 0; i < 6; ++i) {
			// Tab i sits 32 pixels after tab i-1, starting 90 pixels left of center; the selected
			// tab gets an extra highlight drawn one pixel up and left.
			Draw.resetClip(graphics0);
			graphics0.drawImage(menuImages[57],
					Screen.centerX - 9 * 10 + i * 32, 3, 0);
			if (i == currentMenuItem) {
				graphics0.drawImage(menuImages[58], Screen.centerX - 9 * 10 + i * 32 - 1,
						2, 0);
			}
			// Each icon is a 16x16 cell of one sheet: clipping to the cell and shifting the sheet
			// left by i*16 shows frame i, so tab 2 draws the sheet 32 pixels to the left.
			graphics0.setClip(Screen.centerX - (8 * 10 + 7) + i * 32, 6, 16, 16);
			graphics0.drawImage(menuImages[56],
					Screen.centerX - (8 * 10 + 7) + i * 32
							- i * 16, 6, 0);
			// Labels come from a sheet of 23x11 cells. Shifting left by i*23 picks the column;
			// drawing at the clip top shows the first row for the selected tab, and drawing 11
			// pixels higher shows the second row for the others.
			graphics0.setClip(Screen.centerX - 9 * 10 + i * 32 - 1, 30, 23, 11);
			if (i == currentMenuItem)
				graphics0.drawImage(menuImages[2],
						Screen.centerX - 9 * 10 + i * 32 - i * 23 - 1, 30, 0);
			else
				graphics0.drawImage(menuImages[2],
						Screen.centerX - 9 * 10 + i * 32 - i * 23 - 1, 19, 0);
		}

		// 底部的队员状态栏
		graphics0.setClip(0, 0, Screen.width, Screen.height);
		// One 78-pixel column per hero; the system tab hides the bars.
		for (int i = 0; i < GameScreen.heroes.length; ++i) {
			graphics0.setClip(0, 0, Screen.width, Screen.height);
			graphics0.drawImage(menuImages[13], 0, Screen.height,
					Graphics.LEFT | Graphics.BOTTOM);

			if (currentMenuItem != 5) {
				graphics0.drawImage(menuImages[14], 4 + i * 78,
						Screen.height - 52, 0);
				// Each bar first gets its full 36-pixel background from rows 15-19 of the bar
				// sheet, then a fill clipped to the width from Draw.barWidth. Shifting the sheet
				// up 0, 5 and 10 pixels makes HP, MP and SP show rows 0-4, 5-9 and 10-14.
				for (int k = 0; k < 3; ++k) {
					graphics0.setClip(41 + i * 78, Screen.height - 49 + k * 10, 36, 5);
					graphics0.drawImage(menuImages[15], 41 + i * 78,
							Screen.height - 49 + k * 10 - 15, 0);
				}
				// Draw HP bar
				int width = Draw.barWidth(36, GameScreen.heroes[i].hp,
						GameScreen.heroes[i].maxHp);
				graphics0.setClip(41 + i * 78, Screen.height - 49 + 0, width, 5);
				graphics0.drawImage(menuImages[15], 41 + i * 78,
						Screen.height - 49 + 0, 0);
				graphics0.setClip(56 + i * 78, Screen.height - 54 + 0, 5, 7);
				// A 5x7 cell taken 50 pixels into the digit sheet is drawn between the current
				// value and the maximum.
				graphics0.drawImage(menuImages[6], 56 + i * 78 - 50,
						Screen.height - 54 + 0, 0);
				Draw.drawDigitRow(graphics0, menuImages[6], 56 + i * 78 + 5, Screen.height - 54 + 0, 5,
						7, Draw.numberWidth(GameScreen.heroes[i].maxHp), GameScreen.heroes[i].maxHp, 4);
				Draw.drawDigitRowAt(graphics0, menuImages[6], 56 + i * 78, Screen.height - 54 + 0, 5,
						7, Draw.numberWidth(GameScreen.heroes[i].hp),
						GameScreen.heroes[i].hp, 4);

				// Draw MP bar
				width = Draw.barWidth(36, GameScreen.heroes[i].mp, GameScreen.heroes[i].maxMp);
				graphics0.setClip(41 + i * 78, Screen.height - 49 + 10, width, 5);
				graphics0.drawImage(menuImages[15], 41 + i * 78,
						Screen.height - 49 + 10 - 5, 0);
				graphics0.setClip(56 + i * 78, Screen.height - 54 + 10, 5, 7);
				graphics0.drawImage(menuImages[6], 56 + i * 78 - 50,
						Screen.height - 54 + 10, 0);
				Draw.drawDigitRow(graphics0, menuImages[6], 56 + i * 78 + 5, Screen.height - 54 + 10, 5, 7,
						Draw.numberWidth(GameScreen.heroes[i].maxMp),
						GameScreen.heroes[i].maxMp, 4);
				Draw.drawDigitRowAt(graphics0, menuImages[6], 56 + i * 78, Screen.height - 54 + 10, 5, 7,
						Draw.numberWidth(GameScreen.heroes[i].mp),
						GameScreen.heroes[i].mp, 4);

				// Draw SP bar
				width = Draw.barWidth(36, GameScreen.heroes[i].sp, GameScreen.heroes[i].maxSp);
				graphics0.setClip(41 + i * 78, Screen.height - 49 + 20, width, 5);
				graphics0.drawImage(menuImages[15], 41 + i * 78,
						Screen.height - 49 + 20 - 10, 0);
				graphics0.setClip(56 + i * 78, Screen.height - 54 + 20, 5, 7);
				graphics0.drawImage(menuImages[6], 56 + i * 78 - 50,
						Screen.height - 54 + 20, 0);
				Draw.drawDigitRow(graphics0, menuImages[6], 56 + i * 78 + 5, Screen.height - 54 + 20, 5, 7,
						Draw.numberWidth(GameScreen.heroes[i].maxSp),
						GameScreen.heroes[i].maxSp, 4);
				Draw.drawDigitRowAt(graphics0, menuImages[6], 56 + i * 78, Screen.height - 54 + 20, 5, 7,
						Draw.numberWidth(GameScreen.heroes[i].sp),
						GameScreen.heroes[i].sp, 4);
				// Portrait frame i of the face sheet, matching the hero index.
				Draw.drawFrame(graphics0, menuImages[62], i, 7 + i * 78, 271, 25, 25);
			}
		}

		// Money is drawn on every tab, in the bottom strip.
		Draw.drawDigitRow(graphics0, menuImages[6], 117, Screen.height - 15, 5, 7, Draw.numberWidth(money), money, 4);

		// Draw selected menu option
		switch (currentMenuItem) {
			case 0: // 队伍
				drawHeroList(graphics0);
				break;
			case 1: // 装备
				drawHeroDetail(graphics0);
				break;
			case 2: // 物品
				drawBag(graphics0);
				break;
			case 3: // 技能
				drawUpgradeDialog(graphics0);
				break;
			case 4: // 任务
				drawTaskList(graphics0);
				break;
			case 5: // 系统
				drawSystemMenu(graphics0);
				break;
		}
		// The popup is three nested fills 220x26 around the vertical center, decorated top and
		// bottom, with the message centered; it covers whatever the tab drew.
		if (itemDescription.equals("") == false) {
			int popupY = Screen.centerY - 15;
			graphics0.setClip(10, popupY, 220,
					26);
			graphics0.setColor(0x2a);
			graphics0.fillRect(10, popupY, 220,
					26);
			graphics0.setColor(0x00a5ff);
			graphics0.fillRect(10 + 1, popupY + 1, 218, 24);
			graphics0.setColor(0x1d5d);
			graphics0.fillRect(10 + 2, popupY + 2, 216, 22);

			graphics0.drawImage(menuImages[17], 80 + 10 * 4, popupY + 1,
					Graphics.TOP | Graphics.HCENTER);
			graphics0.drawImage(menuImages[17], 80 + 10 * 4, popupY +
					26 - 2, Graphics.TOP | Graphics.HCENTER);

			graphics0.setColor(0xD4B85B);
			graphics0.drawString(itemDescription, Screen.centerX, popupY + 2,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	//绘制英雄界面
	private void drawHeroList(Graphics graphics) {
		// 每个英雄处理一次
		for (int i = 0; i < GameScreen.heroes.length; ++i) {

			// Each hero gets a 76x220 card at x = 4 + i*78, with nested border lines and corner
			// cells.
			Draw.resetClip(graphics);

			// 画个外框
			graphics.setColor(0x3f7a);
			graphics.fillRect(4 + i * 78, 46, 76, 220);
			graphics.setColor(0x421708);
			graphics.drawRect(4 + i * 78, 46, 75, 219);
			graphics.setColor(0xEBD35A);
			graphics.drawRect(5 + i * 78, 47, 73, 217);
			graphics.setColor(0x854A1C);
			graphics.drawRect(6 + i * 78, 48, 71, 215);
			graphics.setColor(0x002a);
			graphics.drawRect(7 + i * 78, 49, 69, 213);

			// 四个角
			Draw.drawCell(graphics, menuImages[59], 1, 1, 4 + i * 78, 46, 14, 14);
			Draw.drawCell(graphics, menuImages[59], 0, 1, 4 + i * 78, 252, 14, 14);
			Draw.drawCell(graphics, menuImages[59], 1, 0, 66 + i * 78, 46, 14, 14);
			Draw.drawCell(graphics, menuImages[59], 0, 0, 66 + i * 78, 252, 14, 14);

			// 名字栏
			drawFrame(graphics, 10 + i * 78, 52, 64, 25);
			Draw.drawFrame(graphics, menuImages[60], 0, 9 + i * 78, 51, 31, 22);
			Draw.drawFrame(graphics, menuImages[60], 1, 44 + i * 78, 56, 31, 22);
			Draw.resetClip(graphics);
			graphics.setColor(0x11d52);
			graphics.drawString(heroNames[i], 42 + i * 78, 55,
					Graphics.HCENTER | Graphics.TOP);

			// draw level
			Draw.resetClip(graphics);
			graphics.drawImage(menuImages[5], 15 + i * 78, 79, 0);
			Draw.drawDigitRow(graphics, menuImages[6], 17 + i * 78 + 30, 83, 5, 7,
					Draw.numberWidth(GameScreen.heroes[i].level),
					GameScreen.heroes[i].level, 4);

			// draw base stats
			Draw.resetClip(graphics);
			graphics.drawImage(menuImages[10], 15 + i * 78, 94, 0);
			// drawAt paints the hero sprite and advance steps its animation, so the sprites
			// animate only while this tab is painted.
			GameScreen.heroes[i].drawAt(graphics, 16 + i * 78 + 26, 160);
			GameScreen.heroes[i].advance();
			// Values are laid out by k / 3 for the column, 33 pixels apart, and k % 3 for the row,
			// 15 pixels apart: strength, speed and attack on the left, agility, wisdom and defense
			// on the right.
			int statsArray[] = new int[6];
			statsArray[0] = GameScreen.heroes[i].strength;
			statsArray[1] = GameScreen.heroes[i].speed;
			statsArray[2] = GameScreen.heroes[i].getAttack();
			statsArray[3] = GameScreen.heroes[i].agility;
			statsArray[4] = GameScreen.heroes[i].wisdom;
			statsArray[5] = GameScreen.heroes[i].getDefense();
			for (int k = 0; k < 3; ++k) {
				Draw.resetClip(graphics);
				graphics.drawImage(menuImages[7], 8 + i * 78, 170 + k * 15, 0);
				Draw.drawCell(graphics, menuImages[61], 0, k, 12 + i * 78, 172 + k * 15, 11, 11);
				Draw.drawCell(graphics, menuImages[61], 1, k, 45 + i * 78, 172 + k * 15, 11, 11);
			}
			for (int k = 0; k < 6; ++k) {
				Draw.drawDigitRow(graphics, menuImages[6], k / 3 * 33 + i * 78 + 26, 174 + k % 3 * 15, 5, 7,
						Draw.numberWidth(statsArray[k]), statsArray[k], 4);
			}

			// draw EXP
			Draw.resetClip(graphics);
			graphics.drawImage(menuImages[9], 13 + i * 78, 216, 0);
			for (int k = 0; k < 2; ++k) {
				Draw.resetClip(graphics);
				graphics.drawImage(menuImages[11], 8 + i * 78, 230 + k * 15, 0);
				Draw.drawStrip(graphics, menuImages[61], 2 + k, 12 + i * 78, 231 + k * 15, 33, 11);
			}
			// Current experience and the amount needed for the next level, on rows 235 and 250.
			Draw.drawDigitRowAt(graphics, menuImages[6], 71 + i * 78, 235, 5, 7,
					Draw.numberWidth(GameScreen.heroes[i].exp),
					GameScreen.heroes[i].exp, 4);
			Draw.drawDigitRowAt(graphics, menuImages[6], 71 + i * 78, 250, 5, 7,
					Draw.numberWidth(GameScreen.heroes[i].nextExp),
					GameScreen.heroes[i].nextExp, 4);
		}
	}

	//绘制英雄细节
	private void drawHeroDetail(Graphics graphics) {
		Draw.resetClip(graphics);
		graphics.setColor(0x3f7a);
		// The left card, 115 pixels wide, holds the six equipment slots; the right side shows the
		// stats of selectedCharacter.
		graphics.fillRect(4, 46, 115, 220);
		graphics.setColor(0x421708);
		graphics.drawRect(4, 46, 115 - 1, 220 - 1);
		graphics.setColor(0xEBD35A);
		graphics.drawRect(5, 46 + 1, 115 - 3, 220 - 3);
		graphics.setColor(0x854A1C);
		graphics.drawRect(6, 46 + 2, 115 - 5, 220 - 5);
		graphics.setColor(0x002a);
		graphics.drawRect(7, 46 + 3, 115 - 7, 220 - 7);

		// 四个角
		Draw.drawCell(graphics, menuImages[59], 1, 1, 4, 46, 14, 14);
		Draw.drawCell(graphics, menuImages[59], 0, 1, 4, 252, 14, 14);
		Draw.drawCell(graphics, menuImages[59], 1, 0, 105, 46, 14, 14);
		Draw.drawCell(graphics, menuImages[59], 0, 0, 105, 252, 14, 14);

		// 名字栏
		drawFrame(graphics, 10, 52, 103, 25);
		Draw.drawFrame(graphics, menuImages[60], 0, 9, 51, 31, 22);
		Draw.drawFrame(graphics, menuImages[60], 1, 83, 56, 31, 22);
		Draw.resetClip(graphics);

		// 装备槽
		for (int i = 0; i < 6; ++i) {
			Draw.resetClip(graphics);
			// Slot i shows frame i of the slot icon strip behind its item name.
			graphics.drawImage(menuImages[64], 10, 82 + i * 30, 0);
			Draw.drawStrip(graphics, menuImages[16], (subMenuState == 2) ? currentItemIndex : i,
					13, 85 + i * 30, 20, 20);
		}

		for (int i = 0; i < 6; ++i) {
			Draw.resetClip(graphics);
			graphics.drawImage(menuImages[18], 121, 47 + i * 13, 0);
			// Stat label cells: rows 0-2 come from column 0 and rows 3-5 from column 1 of the
			// label sheet, in the order strength, speed, attack, agility, wisdom, defense.
			if (i < 3) {
				Draw.drawCell(graphics, menuImages[61], 0, i, 127, 48 + i * 13, 11, 11);
			} else {
				Draw.drawCell(graphics, menuImages[61], 1, i - 3, 127, 48 + i * 13, 11, 11);
			}
		}

		Draw.drawDigitRowAt(graphics, menuImages[6], 156, 50,
				5, 7, Draw.numberWidth(GameScreen.heroes[selectedCharacter].strength),
				GameScreen.heroes[selectedCharacter].strength, 4);

		Draw.drawDigitRowAt(graphics, menuImages[6], 156, 63,
				5, 7, Draw.numberWidth(GameScreen.heroes[selectedCharacter].speed),
				GameScreen.heroes[selectedCharacter].speed, 4);

		Draw.drawDigitRowAt(graphics, menuImages[6], 156, 76,
				5, 7, Draw.numberWidth(GameScreen.heroes[selectedCharacter].getAttack()),
				GameScreen.heroes[selectedCharacter].getAttack(), 4);

		Draw.drawDigitRowAt(graphics, menuImages[6], 156, 89,
				5, 7, Draw.numberWidth(GameScreen.heroes[selectedCharacter].agility),
				GameScreen.heroes[selectedCharacter].agility, 4);

		Draw.drawDigitRowAt(graphics, menuImages[6], 156, 102,
				5, 7, Draw.numberWidth(GameScreen.heroes[selectedCharacter].wisdom),
				GameScreen.heroes[selectedCharacter].wisdom, 4);

		Draw.drawDigitRowAt(graphics, menuImages[6], 156, 115,
				5, 7, Draw.numberWidth(GameScreen.heroes[selectedCharacter].getDefense()),
				GameScreen.heroes[selectedCharacter].getDefense(), 4);

		// 属性增减提示
		for (int i = 0; i < 6; ++i) {
			// The last equip's change per stat: arrow frame 0 for a gain, 1 for a loss, then the
			// magnitude. Attack and defense (2 and 5) are shown divided by 100, so an increment of
			// 250 shows as 2; maxHp and maxMp changes are not drawn.
			if (characterStatsIncrements[i] != 0) {
				if (characterStatsIncrements[i] > 0) {
					Draw.drawFrame(graphics, menuImages[46], 0, 156,
							50 + i * 13, 7, 7);
				} else {
					Draw.drawFrame(graphics, menuImages[46], 1, 156,
							50 + i * 13, 7, 7);
				}
				if (i != 2 && i != 5) {
					Draw.drawDigitRow(graphics, menuImages[6], 162,
							50 + i * 13, 5, 7, Draw.numberWidth(
									Math.abs(characterStatsIncrements[i])),
							Math.abs(characterStatsIncrements[i]), 4);
				} else {
					Draw.drawDigitRow(graphics, menuImages[6], 162,
							50 + i * 13, 5, 7, Draw.numberWidth(
									Math.abs(characterStatsIncrements[i] / 100)),
							Math.abs(characterStatsIncrements[i] / 100), 4);
				}
			}
		}

		Draw.resetClip(graphics);
		graphics.drawImage(menuImages[10], 181, 51, 0);
		GameScreen.heroes[selectedCharacter].drawAt(graphics, 207, 115);
		GameScreen.heroes[selectedCharacter].advance();

		// 说明文字区域
		drawPanelFrame(graphics, 121, 128, 113, 137);
		Draw.drawFrame(graphics, menuImages[19], 1, 121, 128, 20, 20);
		Draw.drawFrame(graphics, menuImages[19], 0, 214, 245, 20, 20);
		// The description clip is 95 wide and maxScrollHeight tall; each line is drawn
		// Draw.linespace lower than the last and lifted by the scroll offset.
		graphics.setClip(132, 137, 95, maxScrollHeight);
		graphics.setColor(0xDDEEEE);
		for (int i = 0; i < wrappedMessageLines.size(); ++i) {
			graphics.drawString((String) wrappedMessageLines.elementAt(i),
					132, 137 + i * Draw.linespace - descriptionScrollY, Graphics.LEFT | Graphics.TOP);
		}

		switch (subMenuState) {
			// State 1 falls through into state 0: the slot label is added first, then the names
			// are drawn the same way for both states.
			case 1:
				// A 22x11 window onto a sheet, moved up 11 pixels per slot, shows the label of the
				// current slot.
				graphics.setClip(50, 59, 22, 11);
				graphics.drawImage(menuImages[8], 50,
						59 - currentItemIndex * 11, 0);
			case 0:
				Draw.resetClip(graphics);
				for (int i = 0; i < 6; ++i) {
					String itemName = "";
					// Empty slots (-1) draw an empty string; a piece's name is colored by
					// charColors at column 5 of its stats.
					if (GameScreen.heroes[selectedCharacter]
							.equipment[i] != -1) {
						itemName = GameScreen.itemNames[GameScreen.heroes[
								selectedCharacter].equipment[i]][0];
						graphics.setColor(charColors[GameScreen.itemStats[
								GameScreen.heroes[selectedCharacter].equipment[
										i]][5]]);
					}
					graphics.drawString(itemName, 40, 85 + i * 30, 0);
				}
				// Cursors mark the current slot and the chosen hero's column in the bottom strip.
				if (subMenuState == 1) {
					graphics.drawImage(menuImages[54], 100,
							92 + currentItemIndex * 30, 0);
					graphics.drawImage(menuImages[55],
							13 + selectedCharacter * 78, 257, 0);
				}
				break;
		}
	}

	//绘制背包界面
	private void drawBag(Graphics graphics) {
		drawPanelFrame(graphics, 4, 47, 230, 218);

		// 物品列表框
		drawBox(graphics, 39, 53, 93, 206, false);

		// 分类标签
		if (subMenuState == 0) {
			// Before a category is chosen both tabs use frame 0 and the scroll bar gets a count of
			// 0.
			Draw.drawFrame(graphics, menuImages[52], 0, 11, 53, 27, 58);
			Draw.drawFrame(graphics, menuImages[52], 0, 11, 112, 27, 58);

			Draw.drawFrame(graphics, menuImages[41], 0, 19, 62, 13, 39);
			Draw.drawFrame(graphics, menuImages[41], 1, 19, 121, 13, 39);
			Draw.drawScrollBar(graphics, 133, 66, 0, 180, 0, 7, menuImages[38]);
		}

		if (subMenuState >= 1) {
			// The chosen category's tab uses frame 1 and the other frame 0.
			int temp = ((currentItemIndex == 0) ? 1 : 0);
			Draw.drawFrame(graphics, menuImages[52], temp, 11, 53, 27, 58);
			Draw.drawFrame(graphics, menuImages[52], Math.abs(temp - 1), 11, 112, 27, 58);

			Draw.drawFrame(graphics, menuImages[41], 0, 19, 62, 13, 39);
			Draw.drawFrame(graphics, menuImages[41], 1, 19, 121, 13, 39);

			graphics.setColor(0xDDEEEE);
			// Up to eight rows from itemScrollOffset, 25 pixels apart, each with name and count;
			// equipment names take their color from charColors at column 5, consumables stay
			// light.
			if (currentItemIndex == 0) {
				for (int i = itemScrollOffset; i < itemScrollOffset + 8 && i
						< weaponIndices.length; ++i) {
					graphics.setClip(0, 0, Screen.width, Screen.height);
					graphics.drawString(GameScreen.itemNames[itemData[
							weaponIndices[i]][0]][0], 44, 78 + (i - itemScrollOffset) * 25 - 1,
							Graphics.LEFT | Graphics.BOTTOM);
					Draw.drawDigitRow(graphics, menuImages[6],
							112, 78 + (i - itemScrollOffset) * 25 - 18 + 5,
							5, 7, Draw.numberWidth(
									itemData[weaponIndices[i]][1]),
							itemData[weaponIndices[i]][1], 4);
				}
				Draw.drawScrollBar(graphics, 133,
						67, weaponIndices.length, 180, itemScrollOffset, 7, menuImages[38]);

			} else {
				for (int i = itemScrollOffset; i < itemScrollOffset + 8 && i
						< accessoryIndices.length; ++i) {
					graphics.setClip(0, 0, Screen.width, Screen.height);
					graphics.setColor(charColors[GameScreen.itemStats[
							itemData[accessoryIndices[i]][0]][5]]);
					graphics.drawString(GameScreen.itemNames[itemData[
							accessoryIndices[i]][0]][0], 44, 78 + (i - itemScrollOffset) * 25 - 1,
							Graphics.LEFT | Graphics.BOTTOM);
					Draw.drawDigitRow(graphics, menuImages[6],
							112, 78 + (i - itemScrollOffset) * 25 - 18 + 5,
							5, 7, Draw.numberWidth(
									itemData[accessoryIndices[i]][1]),
							itemData[accessoryIndices[i]][1], 4);
				}
				Draw.drawScrollBar(graphics, 133,
						67, accessoryIndices.length, 180, itemScrollOffset, 7, menuImages[38]);
			}
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.drawImage(menuImages[55],
					13 + selectedCharacter * 78, 257, 0);
		}
		if (subMenuState >= 2) {
			// From state 2 on, the selected item's wrapped description fills the right column at
			// 20 pixels per line, shifted by the scroll offset.
			graphics.setClip(152, 57, 75, 200);
			for (int i = 0; i < wrappedMessageLines.size(); ++i) {
				graphics.setColor(0xDDEEEE);
				graphics.drawString((String) wrappedMessageLines.elementAt(i),
						152, 57 + i * 20 - descriptionScrollY, 0);
			}

			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.drawImage(menuImages[54], 90, 65 + selectSlotIndex * 25, 0);
		}
		// The option popup draws its image twice side by side, the second with transform 2; the
		// cursor rows 20 pixels apart match cursorItemIndex 0 and 1, and the return skips the sell
		// screen.
		if (subMenuState == 3) {
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.drawImage(menuImages[36], 105, 120, 0);
			Draw.drawTransformedRegion(graphics, menuImages[36], 0, 0,
					menuImages[36].getWidth(), menuImages[36].getHeight(),
					105 + menuImages[36].getWidth(), 120, 2);

			graphics.setColor(0xD1E4F0);
			graphics.drawString(option1Text, 133, 125, Graphics.TOP | Graphics.HCENTER);

			graphics.drawString(option2Text, 133, 145, Graphics.TOP | Graphics.HCENTER);

			graphics.drawImage(menuImages[54], 143, 132 + cursorItemIndex * 20, 0);
			return;
		}
		// The sell confirmation clears the screen to white (color -1 keeps only its low 24 bits)
		// and shows the same half-price figure that handleKey adds to money.
		if (subMenuState == 4) {
			graphics.setColor(-1);
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.fillRect(0, 0, Screen.width, Screen.height);

			graphics.setColor(0x71151E);
			graphics.drawString("卖出可获得" +
									GameScreen.itemStats[itemData[((currentItemIndex == 0) ? weaponIndices
											: accessoryIndices)[selectSlotIndex + itemScrollOffset]][0]][1] /
									2 + "金钱",
					Screen.centerX,
					Screen.centerY,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("是", 0, Screen.height, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawString("否", Screen.width, Screen.height,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	//将主动与被动技能存入技能列表
	private void buildSkillList() {
		// Concatenates the hero's active then passive skill ids: 3 active and 2 passive give 5
		// entries, with the passives at 3 and 4.
		activeSkillIds = null;
		activeSkillIds = new int[GameScreen.heroes[selectedCharacter].activeSkills.length
				+ GameScreen.heroes[selectedCharacter].passiveSkills.length];
		for (int i = 0; i < GameScreen.heroes[selectedCharacter].activeSkills.length; ++i) {
			activeSkillIds[i] = GameScreen.heroes[selectedCharacter].activeSkills[i];
		}
		for (int i = 0; i < GameScreen.heroes[selectedCharacter].passiveSkills.length; ++i) {
			activeSkillIds[i + GameScreen.heroes[selectedCharacter].activeSkills.length
					] = GameScreen.heroes[selectedCharacter].passiveSkills[i];
		}
	}

	//绘制技能界面及升级窗口
	private void drawUpgradeDialog(Graphics graphics) {
		// The left column lists up to eight skills by name from PlayerUnit.skillDescriptions
		// starting at itemScrollOffset; the right column shows the description in state 1.
		drawPanelFrame(graphics, 4, 47, 230, 218);
		// 中间分隔线
		graphics.setColor(0x2a);
		graphics.drawLine(145, 50, 145, 261);
		graphics.drawLine(142, 52, 142, 259);
		graphics.drawLine(148, 52, 148, 259);
		graphics.setColor(0x7fb0);
		graphics.drawLine(144, 50, 144, 261);
		graphics.drawLine(146, 50, 146, 261);
		graphics.setColor(0x65A1);
		graphics.drawLine(143, 51, 143, 260);
		graphics.drawLine(147, 51, 147, 260);
		graphics.setColor(0x62a0);
		graphics.fillRect(10, 53, 131, 206);

		// The row separators are drawn once before the names and again after each row.
		for (int i = 0; i < 8; ++i) {
			graphics.drawImage(menuImages[23], 11, 78 + i * 25, 0);
		}
		for (int i = 0; i < 8; ++i) {
			if (i + itemScrollOffset < activeSkillIds.length) {
				graphics.setColor(0xDDEEEE);
				graphics.drawString(PlayerUnit.skillDescriptions[activeSkillIds[i
						+ itemScrollOffset]][0], 40, 79 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
				graphics.setClip(15, 59 + i * 25, 100, 20);
				graphics.setClip(0, 0, Screen.width, Screen.height);
			}
			graphics.setColor(0xA77838);
			graphics.drawImage(menuImages[23], 11, 78 + i * 25, 0);
		}
		if (subMenuState == 1) {
			graphics.setClip(152, 57, 75, 200);
			graphics.setColor(-1);
			for (int i = 0; i < wrappedMessageLines.size(); ++i) {
				graphics.drawString((String) wrappedMessageLines.elementAt(i),
						152, 57 + i * 20 - descriptionScrollY, 0);
			}

			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.drawImage(menuImages[54], 122, 65 + selectSlotIndex * 25, 0);
			graphics.drawImage(menuImages[55], 13 + selectedCharacter * 78, 255, 0);
			return;
		}
		// States 2-4 replace the whole screen with a white notice: the upgrade price with confirm
		// and back labels, the not-enough-money message, or success.
		if (subMenuState == 2) {
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.setColor(-1);
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			graphics.setColor(0x71151E);
			graphics.drawString("升级需要"
							+ ((GameScreen.heroes[selectedCharacter].
							getSkillLevel(activeSkillIds[selectSlotIndex + itemScrollOffset]) +
							1) * 2000) + "两",
					Screen.centerX, Screen.centerY,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("确定", 0, Screen.height, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawString("返回", Screen.width, Screen.height,
					Graphics.RIGHT | Graphics.BOTTOM);
		} else if (subMenuState == 3) {
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.setColor(-1);
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			graphics.setColor(0x71151E);
			graphics.drawString("金钱不够", Screen.centerX, Screen.centerY,
					Graphics.TOP | Graphics.HCENTER);
		} else if (subMenuState == 4) {
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.setColor(-1);
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			graphics.setColor(0x71151E);
			graphics.drawString("升级成功", Screen.centerX, Screen.centerY,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	//绘制任务界面
	private void drawTaskList(Graphics graphics) {
		drawPanelFrame(graphics, 4, 47, 230, 218);
		// Same list frame as the bag, but without the per-row markers.
		drawBox(graphics, 39, 53, 93, 206, true);

		// 分类标签
		if (subMenuState == 0) {
			Draw.drawFrame(graphics, menuImages[52], 0, 11, 53, 27, 58);
			Draw.drawFrame(graphics, menuImages[52], 0, 11, 112, 27, 58);

			Draw.drawFrame(graphics, menuImages[26], 1, 19, 67, 12, 28);
			Draw.drawFrame(graphics, menuImages[26], 0, 19, 126, 12, 28);
			Draw.drawScrollBar(graphics, 133, 66, 0, 180, 0, 7, menuImages[38]);
		}

		if (subMenuState >= 1) {
			int temp = ((currentItemIndex == 0) ? 1 : 0);
			Draw.drawFrame(graphics, menuImages[52], temp, 11, 53, 27, 58);
			Draw.drawFrame(graphics, menuImages[52], (Math.abs(temp - 1)), 11, 112, 27, 58);

			Draw.drawFrame(graphics, menuImages[26], 1, 19, 67, 12, 28);
			Draw.drawFrame(graphics, menuImages[26], 0, 19, 126, 12, 28);
			Draw.resetClip(graphics);

			// currentItemIndex picks the listed set here, while the detail color below follows
			// showCompletedTasks, which handleKey sets only when entering the completed list.
			if (currentItemIndex == 0) {
				for (int i = itemScrollOffset; i < availableTaskCount
						&& i < itemScrollOffset + 8; ++i) {
					// 已完成的任务用另一种颜色
					graphics.setColor((GameScreen.missionDone[
							availableTaskIds[i]]) ? 0xA77838 : 0xDDEEEE);

					// Only the title before the full-width colon is listed; tasks flagged in
					// missionDone are drawn in the darker color.
					int splitIndex = GameScreen.missionNames[
							availableTaskIds[i]].indexOf("：");
					graphics.drawString(GameScreen.missionNames[
									availableTaskIds[i]].substring(0, splitIndex),
							44, 78 + (i - itemScrollOffset) * 25 - 1, Graphics.LEFT | Graphics.BOTTOM);
				}
				Draw.drawScrollBar(graphics, 133,
						67, availableTaskCount, 180, itemScrollOffset, 7, menuImages[38]);
			} else {
				for (int i = itemScrollOffset; i < completedTaskCount
						&& i < itemScrollOffset + 8; ++i) {
					// 已完成的任务用另一种颜色
					graphics.setColor((GameScreen.missionDone[
							completedTaskIds[i]]) ? 0xA77838 : 0xDDEEEE);
					int splitIndex = GameScreen.missionNames[
							completedTaskIds[i]].indexOf("：");
					graphics.drawString(GameScreen.missionNames[
									completedTaskIds[i]].substring(0, splitIndex),
							44, 78 + (i - itemScrollOffset) * 25 - 1, Graphics.LEFT | Graphics.BOTTOM);
				}
				Draw.drawScrollBar(graphics, 133,
						67, completedTaskCount, 180, itemScrollOffset, 7, menuImages[38]);
			}

			// 任务描述
			if (subMenuState == 2) {
				graphics.setClip(152, 57, 75, 200);
				// The description takes the same missionDone color as its title.
				graphics.setColor((GameScreen.missionDone[(showCompletedTasks ? completedTaskIds
						: availableTaskIds)[selectSlotIndex + itemScrollOffset]]) ? 0xA77838 : 0xDDEEEE);
				for (int i = 0; i < wrappedMessageLines.size(); ++i) {
					graphics.drawString((String) wrappedMessageLines.elementAt(i),
							152, 57 + i * 20 - descriptionScrollY, 0);
				}
			}

			if (subMenuState > 1) {
				graphics.setClip(0, 0, Screen.width, Screen.height);
				graphics.drawImage(menuImages[54], 122, 65 + selectSlotIndex * 25, 0);
			}
		}
	}

	//绘制系统菜单
	private void drawSystemMenu(Graphics graphics) {
		Draw.resetClip(graphics);
		// Six rows 27 pixels apart; in state 1 the cursor is placed at 92 + currentItemIndex*27.
		Draw.drawText(graphics, "继续游戏", 85, 85, 0x6996, 0xDDEEEE, 0);
		Draw.drawText(graphics, "保存游戏", 85, 112, 0x6996, 0xDDEEEE, 0);
		Draw.drawText(graphics, "读取游戏", 85, 139, 0x6996, 0xDDEEEE, 0);
		Draw.drawText(graphics, "声音 " + ((Screen.soundOn) ? "开" : "关"), 85, 166, 0x6996,
				0xDDEEEE, 0);
		Draw.drawText(graphics, "游戏帮助", 85, 193, 0x6996, 0xDDEEEE, 0);
		Draw.drawText(graphics, "退出游戏", 85, 220, 0x6996, 0xDDEEEE, 0);

		if (subMenuState == 1) {
			Draw.resetClip(graphics);
			graphics.drawImage(menuImages[54], 150, 92 + currentItemIndex * 27, 0);
		}

		switch (subMenuState) {
			case 2:		//保存游戏页面
			case 3:		//读取游戏页面
			case 6:   //保存确认
			case 7:   //读取确认
				Draw.resetClip(graphics);
				// 画个外框
				graphics.setColor(0x2a);
				graphics.fillRect(28, 63, 187, 218);
				graphics.setColor(0x00a5ff);
				graphics.drawRect(29, 64, 182, 214);
				graphics.drawRect(30, 65, 180, 212);
				graphics.setColor(0x1d5d);
				graphics.fillRect(33, 68, 176, 208);
				// Three slots 63 pixels apart, each with up to three label lines from
				// Screen.saveInfo; a null first label leaves the slot blank. The selected slot
				// gets a double highlight outline.
				for (int i = 0; i < 3; ++i) {
					if (Screen.saveInfo[i][0] != null) {
						graphics.setColor(0xDDBB55);
						graphics.drawString(Screen.saveInfo[i][0],
								Screen.centerX, 80 + i * 63, Graphics.TOP | Graphics.HCENTER);

						graphics.drawString(Screen.saveInfo[i][1],
								Screen.centerX, 99 + i * 63, Graphics.TOP | Graphics.HCENTER);

						graphics.drawString(Screen.saveInfo[i][2],
								Screen.centerX, 118 + i * 63, Graphics.TOP | Graphics.HCENTER);
					}
					graphics.setColor(0x4E50A5);
					graphics.drawRect(Screen.centerX - 78, 80 + i * 63 - 3, 156, 60);
				}
				graphics.setColor(0x2a);
				graphics.drawRect(Screen.centerX - 80, 80 + currentItemIndex * 63 - 5, 160, 64);
				graphics.setColor(0x00a5ff);
				graphics.drawRect(Screen.centerX - 79, 80 + currentItemIndex * 63 - 4, 158, 62);

				graphics.setColor(0x4E50A5);
				graphics.drawRect(Screen.centerX - 78, 80 + currentItemIndex * 63 - 3, 156, 60);

				if (!confirmMessage.equals("")) {
					final int j = Screen.centerY - 15;
					graphics.setClip(10, j, 220, 26);
					graphics.setColor(0x2a);
					graphics.fillRect(10, j, 220, 26);
					graphics.setColor(0x00a5ff);
					graphics.fillRect(10 + 1, j + 1, 218, 24);
					graphics.setColor(0x1d5d);
					graphics.fillRect(10 + 2, j + 2, 216, 22);
					graphics.drawImage(menuImages[17], 80 + 10 * 4, j + 1,
							Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(menuImages[17], 80 + 10 * 4, j + 26 - 2,
							Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(0xD4B85B);
					graphics.drawString(confirmMessage, Screen.centerX, j + 2,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;

			case 4:   //游戏帮助页面
				Draw.resetClip(graphics);
				// 画个外框
				graphics.setColor(0x2a);
				graphics.fillRect(28, 63, 187, 218);
				graphics.setColor(0x00a5ff);
				graphics.drawRect(29, 64, 182, 214);
				graphics.drawRect(30, 65, 180, 212);
				graphics.setColor(0x1d5d);
				graphics.fillRect(33, 68, 176, 208);
				graphics.setColor(0xDDEEEE);
				graphics.drawString("游戏帮助", Screen.centerX, 71,
						Graphics.TOP | Graphics.HCENTER);
				for (int i = 0; i < 8 && ((currentPage - 1) << 3) + i < wrappedMessageLines.size(); ++i) {
					graphics.drawString((String) wrappedMessageLines.elementAt(
							((currentPage - 1) << 3) + i), 42, 91 + i * 20, Graphics.LEFT | Graphics.TOP);
				}

				graphics.drawString(currentPage + "/" + totalPages, Screen.centerX,
						251, Graphics.TOP | Graphics.HCENTER);
				break;

			case 5: // 退出游戏页面
				Draw.resetClip(graphics);
				// 画个外框
				graphics.setColor(0x2a);
				graphics.fillRect(28, 63, 187, 218);
				graphics.setColor(0x00a5ff);
				graphics.drawRect(29, 64, 182, 214);
				graphics.drawRect(30, 65, 180, 212);
				graphics.setColor(0x1d5d);
				graphics.fillRect(33, 68, 176, 208);
				graphics.setColor(0xDDEEEE);
				graphics.drawString("是否退出游戏", Screen.centerX, 150, Graphics.TOP | Graphics.HCENTER);

				graphics.drawString("是", 34, 278, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString("否", 209, 278, Graphics.RIGHT | Graphics.BOTTOM);
				break;
		}
	}

	/**
	 * Light panel with three nested outlines, used behind the name plates.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(0xDAE8EC);
		graphics.fillRect(x, y, w, h);

		graphics.setColor(0x9797CD);
		graphics.drawRect(x, y, w - 1, h - 1);
		graphics.drawRect(x + 2, y + 2, w - 5, h - 5);
		graphics.setColor(0x21326A);
		graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	/**
	 * Dark panel with six nested outlines one pixel apart, used as the background of the bag,
	 * skill and task tabs and the equipment description.
	 */
	static void drawPanelFrame(Graphics graphics, int x, int y, int w, int h) {
		Draw.resetClip(graphics);
		graphics.setColor(0x1d5d);
		graphics.fillRect(x, y, w, h);
		graphics.setColor(0x4086);
		graphics.drawRect(x, y, w - 1, h - 1);
		graphics.setColor(0x7fb0);
		graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
		graphics.drawRect(x + 3, y + 3, w - 7, h - 7);
		graphics.setColor(0x002a);
		graphics.drawRect(x + 2, y + 2, w - 5, h - 5);
		graphics.drawRect(x + 5, y + 5, w - 11, h - 11);
		graphics.setColor(0x65A1);
		graphics.drawRect(x + 4, y + 4, w - 9, h - 9);
	}

	private void drawBox(Graphics graphics, int x, int y, int w, int h, boolean viewable) {
		Draw.resetClip(graphics);
		graphics.setColor(0x62a0);
		graphics.fillRect(x, y, w, h);
		for (int i = 0; i < 9; ++i) {
			graphics.setColor(0x4086);
			graphics.fillRect(x + 1, y + i * 25, w - 2, 1);
			graphics.setColor(0x1CA2D6);
			graphics.fillRect(x + 1, y + 1 + i * 25, w - 2, 1);
		}
		graphics.setColor(42);
		graphics.drawRect(x, y, w - 1, h - 1);
		if (viewable == false) {
			for (int i = 0; i < 8; ++i) {
				graphics.drawImage(menuImages[39], x + 70, y + 7 + i * 25, 0);
			}
		}
	}

	//添加任务
	public static void addTask(int index) {
		// Grows the list by one, copying the old ids and appending the new one at the end as a
		// byte, then restarts the new-task animation from frame 0.
		++availableTaskCount;
		byte[] newTaskIds = new byte[availableTaskCount];
		for (int i = 0; i < availableTaskIds.length; ++i) {
			newTaskIds[i] = availableTaskIds[i];
		}
		newTaskIds[availableTaskIds.length] = (byte) index;
		availableTaskIds = newTaskIds;
		GameScreen.newMissionAnim.setFrame(0);
		GameScreen.showMissionAnim = true;
	}

	//添加已完成任务
	public static void addCompletedTask(int i) {
		// Same growth as addTask for the completed list, which also restarts the new-task
		// animation.
		++completedTaskCount;
		byte[] tempTaskBuffer = new byte[completedTaskCount];
		for (int j = 0; j < completedTaskIds.length; ++j) {
			tempTaskBuffer[j] = completedTaskIds[j];
		}
		tempTaskBuffer[completedTaskIds.length] = (byte) i;
		completedTaskIds = tempTaskBuffer;
		GameScreen.newMissionAnim.setFrame(0);
		GameScreen.showMissionAnim = true;
	}

	//标记任务状态已改变
	public static void markChanged(int index) {
		// Sets the task's done flag, which the task lists draw in the darker color, and prints the
		// index to standard output.
		GameScreen.missionDone[index] = true;
		System.out.println("改变 " + index);
	}

	//移除任务
	public static void removeTask(int index) {
		// Rebuilds the list without every entry equal to index while the count drops by one, so
		// index is expected to appear exactly once. The new-task animation flag is cleared during
		// the copy.
		--availableTaskCount;
		byte[] tempArray = new byte[availableTaskCount];
		int temp = 0;
		for (int i = 0; i < availableTaskIds.length; ++i) {
			if (availableTaskIds[i] != index) {
				tempArray[temp] = availableTaskIds[i];
				++temp;
				GameScreen.showMissionAnim = false;
			}
		}
		availableTaskIds = tempArray;
	}

	//移除物品
	public static void removeItemAt(int index) {
		if (itemCount > 0) { // There is at 1 or more items.
			// If there is only one of this item left in inventory, shift the items down.
			if (itemData[index][1] == 1) {
				// Shifting rows up keeps the consumables-first order; the old last row keeps a
				// copy that itemCount now excludes.
				for (int i = index; i < itemCount - 1; ++i) {
					itemData[i][0] = itemData[i + 1][0];
					itemData[i][1] = itemData[i + 1][1];
				}
				--itemCount;
			} else { // Otherwise just remove one and maintain the order.
				--itemData[index][1];
			}
		}
	}

	//丢弃物品
	public static void consumeItem(int id, int amount) {
		// Only the first row with the id is considered: when it holds at least amount,
		// removeItemAt takes one unit from it; when it holds fewer, nothing changes.
		for (int i = 0; i < itemCount; ++i) {
			if (itemData[i][0] == id) {
				if (itemData[i][1] >= amount) {
					removeItemAt(i);
				} else {
					return;
				}
				break;
			}
		}
	}

	//获取消耗品
	private static int[] getConsumableIndices() {
		// Two passes, counting then filling, so the result has no spare slots. The type is the low
		// byte of column 0, and 100 means consumable: rows of types 100, 100, 5, 9 give {0, 1}
		// here and {2, 3} from getEquipmentIndices.
		int count = 0;
		for (int i = 0; i < itemCount; ++i) {
			if ((GameScreen.itemStats[itemData[i][0]][0] & 255) == 100) {
				++count;
			}
		}
		int[] consumables = new int[count];
		int temp = 0;
		for (int i = 0; i < itemCount; ++i) {
			if ((GameScreen.itemStats[itemData[i][0]][0] & 255) == 100) {
				consumables[temp] = i;
				temp++;
			}
		}
		return consumables;
	}

	//获取装备
	private static int[] getEquipmentIndices() {
		// The complement of getConsumableIndices: every live row whose type is not 100, in row
		// order.
		int count = 0;
		for (int i = 0; i < itemCount; ++i) {
			if ((GameScreen.itemStats[itemData[i][0]][0] & 255) != 100) {
				++count;
			}
		}
		int[] equipment = new int[count];
		int temp = 0;
		for (int i = 0; i < itemCount; ++i) {
			if ((GameScreen.itemStats[itemData[i][0]][0] & 255) != 100) {
				equipment[temp] = i;
				temp++;
			}
		}
		return equipment;
	}

	//添加物品
	public static void addItem(int id, int amount) {
		int insertSlot = 0;

		// Check to see if size of inventory needs increased.
		if (itemCount + 1 >= itemData.length) {
			// Growth happens while at most one spare row remains, keeping at least two spare rows;
			// the insert below copies row itemCount into row itemCount+1, which needs that second
			// spare row. Only row references are copied.
			byte[][] inventoryTemp = new byte[(itemCount + 10)][2];
			System.arraycopy(itemData, 0, inventoryTemp, 0, itemCount);
			itemData = inventoryTemp;
		}

		// Search for the same item and stack it.
		for (int i = 0; i < itemCount; ++i) {
			// Stacking needs the new total to stay under 99: holding 95 and adding 4 makes 99, so
			// a new row is started instead.
			if (itemData[i][0] == id && itemData[i][1] + amount < 99) {
				itemData[i][1] += amount;
				return;
			}
		}

		// If this is a consumable 100 item then we must find its first slot in the item array.
		if ((GameScreen.itemStats[id][0] & 255) == 100) {
			// A consumable goes before the first non-consumable row or before the first consumable
			// with a larger id, keeping consumables first and sorted by id. Rows holding ids 3 and
			// 8, then equipment, receiving id 5 put it at row 1.
			for (int i = 0; i < itemCount; ++i) {
				if ((GameScreen.itemStats[itemData[i][0]][0] & 255) != 100) {
					insertSlot = i;
					// Move all the items down one slot to make room for the consumable
					for (int j = itemCount; j >= insertSlot; --j) {
						itemData[j + 1][0] = itemData[j][0];
						itemData[j + 1][1] = itemData[j][1];
					}
					itemData[insertSlot][0] = (byte) id;
					itemData[insertSlot][1] = (byte) amount;
					++itemCount;
					return;
				} else if (itemData[i][0] > id) {
					insertSlot = i;
					// Move all the items down one slot to make room for the consumable
					for (int j = itemCount; j >= insertSlot; --j) {
						itemData[j + 1][0] = itemData[j][0];
						itemData[j + 1][1] = itemData[j][1];
					}
					itemData[insertSlot][0] = (byte) id;
					itemData[insertSlot][1] = (byte) amount;
					++itemCount;
					return;
				}
			}
		} else if ((GameScreen.itemStats[id][0] & 255) <= 9) { // 装备与收藏品
		} else { // 其他类型不加入背包
			// Equipment (types 0-8) and collectibles (9) are appended below; any other type is
			// dropped without being stored.
			return;
		}

		// 追加到背包末尾
		itemData[itemCount][0] = (byte) id;
		itemData[itemCount][1] = (byte) amount;
		// Increment the size of the inventory.
		++itemCount;
	}

	private static void loadGame(int index) {
		// Records only which record to load, as slot index + 2, and switches the MIDlet to state
		// 4; the reading happens outside this class.
		Screen.loadRequest = index + 2;
		GameMIDlet.instance.changeState(4);
	}

	private void saveGame(int id) {
		// Writes two records through SaveManager: the chosen slot with the full game state, then
		// record 3 with the Balance pairs shared by all slots.
		int event;
		ByteArrayOutputStream byteSession =
			new ByteArrayOutputStream();
		DataOutputStream dataSession = new DataOutputStream(byteSession);

		// The slot labels are updated in memory before the data is written; if the write below
		// fails, they are read back from the store.
		Screen.saveInfo[id][0] = Player.title;
		//日期
		Calendar calendar = Calendar.getInstance();
		// Date label as year/month/day; Calendar.MONTH counts from zero, hence the +1. The shared
		// buffer is emptied after each label so the next starts blank.
		stringBuffer.append(calendar.get(Calendar.YEAR));
		stringBuffer.append("/");
		stringBuffer.append(calendar.get(Calendar.MONTH) + 1);
		stringBuffer.append("/");
		stringBuffer.append(calendar.get(Calendar.DATE));
		Screen.saveInfo[id][1] = stringBuffer.toString();
		stringBuffer.delete(0, stringBuffer.length());
		//时间
		stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY));
		stringBuffer.append(":");
		stringBuffer.append(calendar.get(Calendar.MINUTE));
		stringBuffer.append(":");
		stringBuffer.append(calendar.get(Calendar.SECOND));
		Screen.saveInfo[id][2] = stringBuffer.toString();
		stringBuffer.delete(0, stringBuffer.length());

		try {
			// Slot record layout in write order: mission data (short length, then bytes), scene
			// id, leader x and y, effect mode, music id, hero count and types, each hero's own
			// data, five ints per prop, item count, battle item count, item rows as id/count byte
			// pairs, money, both task lists with byte counts, missionDone flags with a byte count,
			// each gauge's data, then the auto-move flag. Changing any field or its width changes
			// this layout.
			dataSession.writeShort(GameScreen.missionData.length);
			for (int i = 0; i < GameScreen.missionData.length; ++i) {
				dataSession.writeByte(GameScreen.missionData[i]);
			}
			dataSession.writeInt(Screen.sceneId);//地图
			dataSession.writeInt(Camera.getLeaderX());
			dataSession.writeInt(Camera.getLeaderY());
			dataSession.writeByte(GameScreen.effectMode);
			dataSession.writeByte(Player.musicId);
			dataSession.writeByte(GameScreen.heroes.length);
			for (int i = 0; i < GameScreen.heroes.length; ++i) {
				dataSession.writeByte(GameScreen.heroes[i].type);
			}
			for (int i = 0; i < GameScreen2.heroes.length; ++i) {
				GameScreen2.heroes[i].save(dataSession);
			}
			for (int i = 0; i < GameScreen.props.length; ++i) {
				dataSession.writeInt(GameScreen.props[i].posX);
				dataSession.writeInt(GameScreen.props[i].posY);
				dataSession.writeInt(GameScreen.props[i].destX);
				dataSession.writeInt(GameScreen.props[i].destY);
				dataSession.writeInt(GameScreen.props[i].state);
			}
			dataSession.writeShort(itemCount);
			dataSession.writeShort(battleItemCount);
			for (int i = 0; i < itemCount; ++i) {
				for (int j = 0; j < 2; ++j) {
					dataSession.writeByte(itemData[i][j]);
				}
			}
			dataSession.writeInt(money);
			dataSession.writeByte(availableTaskCount);
			for (event = 0; event < availableTaskCount; ++event) {
				dataSession.writeByte(availableTaskIds[event]);
			}
			dataSession.writeByte(completedTaskCount);
			for (event = 0; event < completedTaskCount; ++event) {
				dataSession.writeByte(completedTaskIds[event]);
			}
			dataSession.writeByte(GameScreen.missionDone.length);
			for (event = 0; event < GameScreen.missionDone.length; ++event) {
				dataSession.writeBoolean(GameScreen.missionDone[event]);
			}
			for (event = 0; event < GameScreen.gauges.length; ++event) {
				GameScreen.gauges[event].save(dataSession);
			}
			dataSession.writeBoolean(GameScreen.autoMove);
			SaveManager.writeRecord(id, byteSession.toByteArray());
			// Resetting the byte stream keeps the slot data out of record 3; the same
			// DataOutputStream keeps writing into it.
			byteSession.reset();

			// 公共数据写入第3号记录
			for (event = 0; event < Balance.primary.length; ++event) {
				// Writes key and value as byte pairs without a count, so the reader must know
				// Balance.primary.length.
				dataSession.writeByte(Balance.primary[event]);
				dataSession.writeByte(Balance.secondary[event]);
			}

			SaveManager.writeRecord(3, byteSession.toByteArray());
			dataSession.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			SaveManager.loadRecords();
		}
	}

	private boolean useItem(int itemSlot, int playerNum) {
		// Returns true after an equip or a use, and false when the item cannot be used here, with
		// itemDescription giving the reason; handleKey rebuilds its row lists only on true.
		animationTimer = 0;
		byte itemID = itemData[itemSlot][0];
		// The low byte of column 0 is the item type: 0-2 hero-exclusive weapons, 3-8 other
		// equipment, 9 collectibles, 100 consumables.
		switch (GameScreen.itemStats[itemID][0] & 255) {
			case 0: // 角色专属武器
			case 1:
			case 2:
				// Types 0–2 are hero-exclusive weapons whose type value equals the owning hero's
				// index, both in heroes[] and in heroNames. Equipping therefore succeeds
				// only on that hero.
				if ((GameScreen.itemStats[itemID][0] & 255) == playerNum) {
					equipItem(playerNum, itemID, itemSlot, false);
					itemDescription = "装备成功";
					return true;
				}
				// The item type is used directly as an index into heroNames, which relies on
				// types 0–2 matching its three names.
				itemDescription = heroNames[GameScreen.itemStats[itemID][0] & 255]
						+ "专属武器";
				return false;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Types 3-8 fit any hero; passing true moves the equipment cursor to the slot that
				// was filled.
				equipItem(playerNum, itemID, itemSlot, true);
				itemDescription = "装备成功";
				return true;
			case 9: // 收藏品
				itemDescription = "收藏物品";
				return false;
			case 100: // consumable
				// Bits 12 and 13 of column 0 must both be clear for the item to be usable from the
				// menu; bit 14 makes it act on every hero, and bits 8 and 9 pick HP (0), MP (1) or
				// both (2).
				if ((GameScreen.itemStats[itemID][0] >> 12 & 3) == 0) {
					// check AOE or single target
					if ((GameScreen.itemStats[itemID][0] >> 12 & 4) != 0) {
						// 全体
						switch (GameScreen.itemStats[itemID][0] >> 8 & 3) {
							case 0: // HP
								for (int i = 0; i < GameScreen.heroes.length; ++i) {
									// The amount is (maxHp * 1024 / 100 * column 2 + column 3) >>
									// 10, because + binds tighter than >>; column 2 is a
									// percentage and column 3 a flat amount in 1/1024 units. With
									// maxHp 500, 30 percent and flat 0: 512000 / 100 = 5120, times
									// 30 = 153600, shifted down 10 gives 150, then capped at the
									// maximum.
									GameScreen.heroes[i].hp += ((GameScreen.heroes[i].maxHp
											<< 10) / 100) * GameScreen.itemStats[itemID][2]
											+ GameScreen.itemStats[itemID][3] >> 10;
									if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) {
										GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
									}
								}
								break;
							case 1: // MP
								for (int i = 0; i < GameScreen.heroes.length; ++i) {
									GameScreen.heroes[i].mp += ((GameScreen.heroes[i].maxMp
											<< 10) / 100) * GameScreen.itemStats[itemID][2]
											+ GameScreen.itemStats[itemID][3] >> 10;

									if (GameScreen.heroes[i].mp > GameScreen.heroes[i].maxMp) {
										GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp;
									}
								}
								break;
							case 2: // HP and MP
								for (int i = 0; i < GameScreen.heroes.length; ++i) {
									GameScreen.heroes[i].hp += ((GameScreen.heroes[i].maxHp
											<< 10) / 100) * GameScreen.itemStats[itemID][2]
											+ GameScreen.itemStats[itemID][3] >> 10;
									if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) {
										GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
									}

									GameScreen.heroes[i].mp += ((GameScreen.heroes[i].maxMp
											<< 10) / 100) * GameScreen.itemStats[itemID][2]
											+ GameScreen.itemStats[itemID][3] >> 10;
									if (GameScreen.heroes[i].mp > GameScreen.heroes[i].maxMp) {
										GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp;
									}
								}
								break;
						}
					} else {
						// Single target.
						switch (GameScreen.itemStats[itemID][0] >> 8 & 3) {
							case 0: // HP
								GameScreen.heroes[playerNum].hp += ((GameScreen.heroes[playerNum].maxHp
										<< 10) / 100) * GameScreen.itemStats[itemID][2]
										+ GameScreen.itemStats[itemID][3] >> 10;
								if (GameScreen.heroes[playerNum].hp > GameScreen.heroes[playerNum].maxHp) {
									GameScreen.heroes[playerNum].hp = GameScreen.heroes[playerNum].maxHp;
								}
								break;
							case 1: // MP
								GameScreen.heroes[playerNum].mp += ((GameScreen.heroes[playerNum].maxMp
										<< 10) / 100) * GameScreen.itemStats[itemID][2]
										+ GameScreen.itemStats[itemID][3] >> 10;
								if (GameScreen.heroes[playerNum].mp > GameScreen.heroes[playerNum].maxMp) {
									GameScreen.heroes[playerNum].mp = GameScreen.heroes[playerNum].maxMp;
								}
								break;
							case 2: // HP and MP
								GameScreen.heroes[playerNum].hp += ((GameScreen.heroes[playerNum].maxHp
										<< 10) / 100) * GameScreen.itemStats[itemID][2]
										+ GameScreen.itemStats[itemID][3] >> 10;
								if (GameScreen.heroes[playerNum].hp > GameScreen.heroes[playerNum].maxHp) {
									GameScreen.heroes[playerNum].hp = GameScreen.heroes[playerNum].maxHp;
								}

								GameScreen.heroes[playerNum].mp += ((GameScreen.heroes[playerNum].maxMp
										<< 10) / 100) * GameScreen.itemStats[itemID][2]
										+ GameScreen.itemStats[itemID][3] >> 10;
								if (GameScreen.heroes[playerNum].mp > GameScreen.heroes[playerNum].maxMp) {
									GameScreen.heroes[playerNum].mp = GameScreen.heroes[playerNum].maxMp;
								}
								break;
						}
					}
					// One unit is removed after the effect is applied; itemSlot still points at
					// the item because nothing above reorders the inventory.
					removeItemAt(itemSlot);
					itemDescription = "使用成功";
					return true;
				}
				// Consumables with bit 12 or 13 set are refused with a popup and stay in the bag.
				itemDescription = "此药品无法使用";
				return false;
			default:
				return true;
		}
	}

	private void equipItem(int playerNum, int itemID, int itemSlot, boolean setSlotIndex) {
		// Applies the stat difference between the new piece and the one it replaces, then swaps
		// the pieces. The only caller passes selectedCharacter as playerNum, so the stat changes
		// and the equipment swap land on the same hero.
		int equipLocation = 0;
		fillStatsIncrements(playerNum, itemID);

		GameScreen.heroes[playerNum].strength += characterStatsIncrements[0];
		GameScreen.heroes[playerNum].speed += characterStatsIncrements[1];
		GameScreen.heroes[playerNum].attack += characterStatsIncrements[2];
		GameScreen.heroes[playerNum].agility += characterStatsIncrements[3];
		GameScreen.heroes[playerNum].wisdom += characterStatsIncrements[4];
		GameScreen.heroes[playerNum].defense += characterStatsIncrements[5];
		GameScreen.heroes[playerNum].maxHp += characterStatsIncrements[6];
		GameScreen.heroes[playerNum].maxMp += characterStatsIncrements[7];
		// A lower maximum, as after swapping to a piece with less maxHp, cuts the current HP or MP
		// down to it.
		if (GameScreen.heroes[playerNum].maxHp < GameScreen.heroes[playerNum].hp) {
			GameScreen.heroes[playerNum].hp = GameScreen.heroes[playerNum].maxHp;
		}
		if (GameScreen.heroes[playerNum].maxMp < GameScreen.heroes[playerNum].mp
				) {
			GameScreen.heroes[playerNum].mp = GameScreen.heroes[playerNum].maxMp;
		}

		// 根据物品类型确定装备槽
		switch (GameScreen.itemStats[itemID][0] & 255) {
			// Weapons (types 0–3) go to slot 0, and types 4–8 go to slots 1–5.
			case 3:
				equipLocation = 0;
				break;
			case 0:
				equipLocation = 0;
				break;
			case 1:
				equipLocation = 0;
				break;
			case 2:
				equipLocation = 0;
				break;
			case 4:
				equipLocation = 1;
				break;
			case 5:
				equipLocation = 2;
				break;
			case 6:
				equipLocation = 3;
				break;
			case 7:
				equipLocation = 4;
				break;
			case 8:
				equipLocation = 5;
				break;
		}

		// If we have a replaced item, push it back into our storage.
		if (GameScreen.heroes[selectedCharacter].equipment[equipLocation] != -1) {
			addItem(GameScreen.heroes[selectedCharacter].equipment[equipLocation],
					1);
		}
		// equipment holds the six slots' item ids; -1 means an empty slot. The item id
		// is narrowed to a short.
		GameScreen.heroes[selectedCharacter].equipment[equipLocation] = (short) itemID;
		removeItemAt(itemSlot);
		if (setSlotIndex == true) {
			currentItemIndex = equipLocation;
		}
	}

	// Fills characterStatsIncrements with the stats of item itemID less those of the piece in
	// its slot (types 0-3 slot 0, types 4-8 slots 1-5). Columns 2-4 of the item table raise
	// the stats that UpgradeMenu names for the slot; SLOT_STATS gives their increment index.
	private void fillStatsIncrements(int playerNum, int itemID) {
		// Type 6 gives slot 3, whose entry {3, 4, 5} sends columns 2, 3 and 4 to agility, wisdom
		// and defense; a new column 2 of 12 over an old 8 gives an agility increment of 4. An
		// empty slot counts as all zeros, and types 0-3 all share slot 0 through the max with 0.
		int slot = Math.max((GameScreen.itemStats[itemID][0] & 255) - 3, 0);
		int oldID = GameScreen.heroes[playerNum].equipment[slot];
		for (int i = 0; i < characterStatsIncrements.length; ++i) {
			characterStatsIncrements[i] = 0;
		}
		for (int i = 0; i < 3; ++i) {
			if (SLOT_STATS[slot][i] >= 0) {
				characterStatsIncrements[SLOT_STATS[slot][i]] = GameScreen.itemStats[itemID][2 + i]
						- ((oldID == -1) ? 0 : GameScreen.itemStats[oldID][2 + i]);
			}
		}
	}

	// Per equipment slot, the increment index raised by item columns 2, 3 and 4 (-1: none).
	private static final byte[][] SLOT_STATS = {{0, 3, 2}, {1, 4, 6}, {0, 1, 7}, {3, 4, 5}, {3, 2, -1},
			{6, 7, 5}};

	public final void releaseImages() {
		// Nulls every image slot and then the array, so paint cannot run again until reset reloads
		// them; a second call only zeroes animationTimer.
		if (menuImages != null) {
			for (int i = 0; i < menuImages.length; ++i) {
				menuImages[i] = null;
			}
			menuImages = null;
		}
		animationTimer = 0;
	}

}

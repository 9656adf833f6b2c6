package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuffManager {
	/**
	 * One icon strip per buff kind 0..4. Static, so every construction of a BuffManager reloads
	 * the array and replaces the images the other instances use.
	 */
	public static Image[] buffIcons = new Image[5];
	/**
	 * Number of kind-0 buffs on whichever monster was last passed to updateBuffCount. One value is
	 * shared by all monsters and is drawn beside every monster's kind 0 / slot 0 icon.
	 */
	public int buffCount = 0;
	public BattleScreen battle = null;

	public BuffManager(BattleScreen battle) {
		this.battle = battle;
		for (int i = 0; i < 5; i++) {
			buffIcons[i] = Draw.loadImage("/animationFile/fight/buffer" + i + ".png");
		}
	}

	/**
	 * Amount = active hero's agility * column 6 of skill row mapTable[skillId][0] / 100, using
	 * integer division; column 2 of the same row is passed next. Example: agility 80 and column 6
	 * = 150 give 80*150/100 = 120. A buffType outside 0..4 returns null.
	 */
	private Buff createHeroBuff(int buffType, int index, int skillId, int skillLevel) {
		Buff newBuff = null;
		switch (buffType) {
		case 0:
			newBuff = new PowerBuff(buffType, GameScreen.heroes[battle.heroes[battle.activeHeroIndex].slotIndex].agility * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 1:
			newBuff = new GuardBuff(buffType, GameScreen.heroes[battle.heroes[battle.activeHeroIndex].slotIndex].agility * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 2:
			newBuff = new CurseBuff(buffType, GameScreen.heroes[battle.heroes[battle.activeHeroIndex].slotIndex].agility * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 3:
			newBuff = new AttackBoostBuff(buffType, GameScreen.heroes[battle.heroes[battle.activeHeroIndex].slotIndex].agility * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 4:
			newBuff = new DefenseDownBuff(buffType, GameScreen.heroes[battle.heroes[battle.activeHeroIndex].slotIndex].agility * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		default:
			return null;
		}
		return newBuff;
	}

	/**
	 * Same as createHeroBuff, but kinds 0, 1, 2 and 4 scale from stats[5] of the monster at
	 * SkillAction.casterIndex. Kind 3 still scales from the active hero's agility.
	 */
	private Buff createMonsterBuff(int buffType, int index, int skillId, int skillLevel) {
		Buff newBuff = null;
		switch (buffType) {
		case 0:
			newBuff = new PowerBuff(buffType, BattleScreen.monsters[SkillAction.casterIndex].stats[5] * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 1:
			newBuff = new GuardBuff(buffType, BattleScreen.monsters[SkillAction.casterIndex].stats[5] * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 2:
			newBuff = new CurseBuff(buffType, BattleScreen.monsters[SkillAction.casterIndex].stats[5] * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 3:
			newBuff = new AttackBoostBuff(buffType, GameScreen.heroes[battle.heroes[battle.activeHeroIndex].slotIndex].agility * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		case 4:
			newBuff = new DefenseDownBuff(buffType, BattleScreen.monsters[SkillAction.casterIndex].stats[5] * PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6] / 100, PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][2], index, skillId, skillLevel);
			break;
		default:
			return null;
		}
		return newBuff;
	}

	/**
	 * The buff is built through createMonsterBuff, so its amount follows the casting monster's
	 * stats[5]. New buffs go at the end of the array, and that order decides both stat stacking
	 * and icon scan order.
	 */
	private void addHeroBuff(BattleHero hero, int buffType, int index, int skillId, int skillLevel) {
		Buff newBuff = createMonsterBuff(buffType, index, skillId, skillLevel);
		boolean merged = false;

		// The first buff gets a one-element array; buffs is null whenever a hero has none.
		if (hero.buffs == null) {
			hero.buffs = new Buff[1];
			hero.buffs[0] = newBuff;
		} else {
			// an existing buff of the same kind and slot only gets its duration refreshed
			if (buffType == 3) {
				// Only kind 3 is checked for a match; any other kind is appended again even if the
				// same kind and slot already exists.
				for (int i = 0; i < hero.buffs.length; i++) {
					if (hero.buffs[i].kind == buffType && hero.buffs[i].slot == index) {
						// The freshly built buff is dropped here, and the matched buff keeps its
						// current statDeltas.
						hero.buffs[i].remaining = hero.buffs[i].baseTurns;
						merged = true;
						break;
					}
				}
			}

			if (!merged) {
				// Grows the array by exactly one through a full copy, keeping the existing order.
				Buff[] tempBuffs = new Buff[hero.buffs.length + 1];
				for (int i = 0; i < hero.buffs.length; i++) {
					tempBuffs[i] = hero.buffs[i];
				}
				tempBuffs[tempBuffs.length - 1] = newBuff;

				hero.buffs = null;
				hero.buffs = tempBuffs;
			}
		}

		// this buff clears buffs of kinds 0, 1 and 4
		if (buffType == 3 && index == 5) {
			// removeHeroBuff shrinks the array and shifts later entries down, so i-- rechecks the
			// same index. Each removal also reapplies all remaining stats. The kind-3 slot-5 buff
			// just added is not removed, since its kind is 3.
			for (int i = 0; i < hero.buffs.length; i++) {
				if (hero.buffs[i].kind == 0 || hero.buffs[i].kind == 1 || hero.buffs[i].kind == 4) {
					removeHeroBuff(hero, i);
					i--;
				}
			}
		}

		// A merged (refreshed) buff leaves all stats as they were.
		if (!merged)
			applyHeroBuffStats(hero);
	}

	private void addMonsterBuff(Enemy monster, int buffType, int index, int skillId, int skillLevel) {
		// The buff is built through createHeroBuff, so its amount follows the active hero's
		// agility. Here only kind 4 is refreshed instead of appended.
		Buff newBuff = createHeroBuff(buffType, index, skillId, skillLevel);
		boolean merged = false;

		if (monster.buffs == null) {
			monster.buffs = new Buff[1];
			monster.buffs[0] = newBuff;
		} else {
			if (buffType == 4) {
				for (int i = 0; i < monster.buffs.length; i++) {
					if (monster.buffs[i].kind == buffType && monster.buffs[i].slot == index) {
						monster.buffs[i].remaining = monster.buffs[i].baseTurns;
						merged = true;
						break;
					}
				}
			}

			if (!merged) {
				Buff[] tempBuffs = new Buff[monster.buffs.length + 1];
				for (int i = 0; i < monster.buffs.length; i++) {
					tempBuffs[i] = monster.buffs[i];
				}
				tempBuffs[tempBuffs.length - 1] = newBuff;
				monster.buffs = null;
				monster.buffs = tempBuffs;
			}
		}

		// Sets the shared buffCount from this monster before the debug print of its array length.
		updateBuffCount(monster);
		System.out.println("这个怪物的buff个数是" + monster.buffs.length + "个");

		if (!merged)
			applyMonsterBuffStats(monster);
	}

	/**
	 * Counts kind-0 entries; a null array gives 0. The result replaces buffCount and is not
	 * returned.
	 */
	private void updateBuffCount(Enemy monster) {
		int count = 0;
		if (monster.buffs != null) {
			for (int i = 0; i < monster.buffs.length; i++) {
				if (monster.buffs[i].kind == 0) {
					count++;
				}
			}
		}
		buffCount = count;
	}

	// reverts every buff's stat deltas, then recomputes them from the current stats
	private static void applyHeroBuffStats(BattleHero character) {
		if (character.buffs == null) {
			return;
		}

		// First pass: subtract each buff's stored deltas from the hero record in
		// GameScreen.heroes, then zero them. This brings the stats back to their unbuffed values,
		// so calling this method again does not stack the effects.
		for (int i = 0; i < character.buffs.length; i++) {
			GameScreen.heroes[character.slotIndex].strength -= character.buffs[i].statDeltas[0];
			GameScreen.heroes[character.slotIndex].speed -= character.buffs[i].statDeltas[1];
			GameScreen.heroes[character.slotIndex].defense -= character.buffs[i].statDeltas[2];
			GameScreen.heroes[character.slotIndex].attack -= character.buffs[i].statDeltas[3];
			GameScreen.heroes[character.slotIndex].agility -= character.buffs[i].statDeltas[4];
			GameScreen.heroes[character.slotIndex].wisdom -= character.buffs[i].statDeltas[5];

			for (int r = 0; r < 6; r++)
				character.buffs[i].statDeltas[r] = 0;
		}

		// Second pass, in array order: a percentage buff reads stats already raised by earlier
		// buffs. Two kind-3 slot-0 buffs on strength 40 give 40+200 = 240, then 240+1200 = 1440.
		// Kinds 0, 1 and 2 set no deltas here.
		for (int i = 0; i < character.buffs.length; i++) {
			switch (character.buffs[i].kind) {
				case 3:
					switch (character.buffs[i].slot) {
						case 0:
							// Slot 0 adds five times strength and agility, so each becomes six
							// times its value. Example: strength 40 gains 200 and becomes 240.
							character.buffs[i].statDeltas[0] = GameScreen.heroes[character.slotIndex].strength * 500
									/ 100;
							character.buffs[i].statDeltas[4] = GameScreen.heroes[character.slotIndex].agility * 500
									/ 100;
							GameScreen.heroes[character.slotIndex].strength += character.buffs[i].statDeltas[0];
							System.out.println("攻击 = " + GameScreen.heroes[character.slotIndex].strength);
							GameScreen.heroes[character.slotIndex].agility += character.buffs[i].statDeltas[4];
							System.out.println("魔攻 = " + GameScreen.heroes[character.slotIndex].agility);
							break;
						case 1:
							// Slot 1 adds the unitStats entry at the buff's row and col, times
							// 100, to defense.
							character.buffs[i].statDeltas[2] = PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col]
									* 100;
							System.out.println(character.buffs[i].statDeltas[2]);

							GameScreen.heroes[character.slotIndex].defense += character.buffs[i].statDeltas[2];
							break;
						case 2:
							// Slot 2 adds a percentage given by the unitStats entry. Example:
							// strength 120 with entry 25 gains 120*25/100 = 30.
							character.buffs[i].statDeltas[0] = GameScreen.heroes[character.slotIndex].strength
									* PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col] / 100;
							character.buffs[i].statDeltas[4] = GameScreen.heroes[character.slotIndex].agility
									* PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col] / 100;
							GameScreen.heroes[character.slotIndex].strength += character.buffs[i].statDeltas[0];
							GameScreen.heroes[character.slotIndex].agility += character.buffs[i].statDeltas[4];
							break;
						case 3:
							// Slot 3 adds the unitStats entry as a flat amount to both strength
							// and agility.
							character.buffs[i].statDeltas[0] = PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col];
							character.buffs[i].statDeltas[4] = PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col];
							GameScreen.heroes[character.slotIndex].strength += character.buffs[i].statDeltas[0];
							GameScreen.heroes[character.slotIndex].agility += character.buffs[i].statDeltas[4];
							break;
						case 4:
							// Slot 4 adds a fixed 10000 to attack.
							character.buffs[i].statDeltas[3] = 10000;
							GameScreen.heroes[character.slotIndex].attack += character.buffs[i].statDeltas[3];
							break;
						case 5:
							// Slot 5 adds three times speed and wisdom, so each becomes four times
							// its value, e.g. speed 50 gains 150 and becomes 200. addHeroBuff
							// pairs this slot with clearing kinds 0, 1 and 4.
							character.buffs[i].statDeltas[1] = GameScreen.heroes[character.slotIndex].speed * 3;
							character.buffs[i].statDeltas[5] = GameScreen.heroes[character.slotIndex].wisdom * 3;
							GameScreen.heroes[character.slotIndex].speed += character.buffs[i].statDeltas[1];
							System.out.println("防御 = " + GameScreen.heroes[character.slotIndex].speed);
							GameScreen.heroes[character.slotIndex].wisdom += character.buffs[i].statDeltas[5];
							System.out.println("魔防 = " + GameScreen.heroes[character.slotIndex].wisdom);
							break;
					}
					break;
				case 4:
					// Kind 4 lowers speed and wisdom by the unitStats percentage. The value is
					// negated before dividing, and Java truncates toward zero: speed 55 at 30%
					// gives -1650/100 = -16.
					character.buffs[i].statDeltas[1] = -GameScreen.heroes[character.slotIndex].speed * PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col]
							/ 100;
					character.buffs[i].statDeltas[5] = -GameScreen.heroes[character.slotIndex].wisdom * PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col]
							/ 100;
					GameScreen.heroes[character.slotIndex].speed += character.buffs[i].statDeltas[1];
					GameScreen.heroes[character.slotIndex].wisdom += character.buffs[i].statDeltas[5];
					break;
			}

		}
	}

	/**
	 * Same two-pass revert-then-recompute scheme for enemies, with delta r reverted from
	 * stats[r+1]. Only kind 4 sets deltas here, at indexes 1 and 5, which land on stats[2] and
	 * stats[6].
	 */
	private static void applyMonsterBuffStats(Enemy character) {
		if (character.buffs == null) {
			return;
		}

		for (int i = 0; i < character.buffs.length; i++) {
			for (int r = 0; r < 6; r++) {
				character.stats[r + 1] -= character.buffs[i].statDeltas[r];
			}

			for (int r = 0; r < 6; r++)
				character.buffs[i].statDeltas[r] = 0;
		}

		for (int i = 0; i < character.buffs.length; i++) {
			switch (character.buffs[i].kind) {

				case 4:

					// Same negative-percentage rule as the hero kind-4 case, applied to stats[2]
					// and stats[6].
					character.buffs[i].statDeltas[1] = -character.stats[2] * PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col]
							/ 100;
					character.buffs[i].statDeltas[5] = -character.stats[6] * PlayerUnit.unitStats[character.buffs[i].row][character.buffs[i].col]
							/ 100;

					character.stats[2] += character.buffs[i].statDeltas[1];

					character.stats[6] += character.buffs[i].statDeltas[5];

					System.out.println("物防" + character.stats[2]);
					System.out.println("魔防" + character.stats[6]);

					break;
			}

		}
	}

	/**
	 * Takes back the removed buff's deltas, drops it from the array while keeping the order of the
	 * rest, then recomputes the others. removedIndex must be a valid index into a non-null array.
	 */
	public final void removeHeroBuff(BattleHero character, int removedIndex) {
		GameScreen.heroes[character.slotIndex].strength -= character.buffs[removedIndex].statDeltas[0];
		GameScreen.heroes[character.slotIndex].speed -= character.buffs[removedIndex].statDeltas[1];
		GameScreen.heroes[character.slotIndex].defense -= character.buffs[removedIndex].statDeltas[2];
		GameScreen.heroes[character.slotIndex].attack -= character.buffs[removedIndex].statDeltas[3];
		GameScreen.heroes[character.slotIndex].agility -= character.buffs[removedIndex].statDeltas[4];
		GameScreen.heroes[character.slotIndex].wisdom -= character.buffs[removedIndex].statDeltas[5];

		// Removing the last buff sets the array back to null, which every reader in this class
		// checks for.
		if (character.buffs.length == 1) {
			character.buffs = null;
		} else {
			int counter = 0;
			Buff[] tempBuffs = new Buff[character.buffs.length - 1];
			for (int i = 0; i < character.buffs.length; i++) {
				if (i != removedIndex) {
					tempBuffs[counter] = character.buffs[i];
					counter++;
				}
			}
			character.buffs = tempBuffs;
		}

		// The remaining percentage deltas were computed on stats that included the removed buff,
		// so they are reverted and recomputed from the new values.
		applyHeroBuffStats(character);
	}

	/**
	 * Enemy form of removeHeroBuff; it also refreshes the shared buffCount from this monster after
	 * recomputing.
	 */
	public final void removeMonsterBuff(Enemy character, int removedIndex) {
		character.stats[1] -= character.buffs[removedIndex].statDeltas[0];
		character.stats[2] -= character.buffs[removedIndex].statDeltas[1];
		character.stats[4] -= character.buffs[removedIndex].statDeltas[2];
		character.stats[3] -= character.buffs[removedIndex].statDeltas[3];
		character.stats[5] -= character.buffs[removedIndex].statDeltas[4];
		character.stats[6] -= character.buffs[removedIndex].statDeltas[5];

		if (character.buffs.length == 1) {
			character.buffs = null;
		} else {
			int counter = 0;
			Buff[] tempBuffs = new Buff[character.buffs.length - 1];
			for (int i = 0; i < character.buffs.length; i++) {
				if (i != removedIndex) {
					tempBuffs[counter] = character.buffs[i];
					counter++;
				}
			}
			character.buffs = tempBuffs;
		}

		applyMonsterBuffStats(character);
		updateBuffCount(character);
	}

	/**
	 * True when the hero has any kind-1 buff; false for a null array.
	 */
	public static boolean hasHeroStunBuff(BattleHero character) {
		if (character.buffs == null)
			return false;

		for (int i = 0; i < character.buffs.length; i++) {
			if (character.buffs[i].kind == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Enemy form of hasHeroStunBuff: any kind-1 buff gives true.
	 */
	public static boolean hasMonsterStunBuff(Enemy character) {
		if (character.buffs == null)
			return false;

		for (int i = 0; i < character.buffs.length; i++) {
			if (character.buffs[i].kind == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Once per round: every buff of a living unit loses one remaining turn and has acted cleared.
	 * Buffs on dead units do not count down. A buff is removed only when its count reaches exactly
	 * zero.
	 */
	public final void tickBuffs(Enemy[] enemies, BattleHero[] heroes) {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].alive) {
				for (int j = 0; enemies[i].buffs != null && j < enemies[i].buffs.length; j++) {
					enemies[i].buffs[j].remaining--;
					// Clearing acted lets castNextMonsterBuff and castNextHeroBuff pick this buff
					// up again in the next round.
					enemies[i].buffs[j].acted = false;

					if (enemies[i].buffs[j].remaining == 0) {
						removeMonsterBuff(enemies[i], j);
						// The removal shifted later buffs down, so the same index is visited
						// again.
						j--;
					}
				}
			}
		}

		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].alive) {
				for (int j = 0; heroes[i].buffs != null && j < heroes[i].buffs.length; j++) {
					heroes[i].buffs[j].remaining--;
					heroes[i].buffs[j].acted = false;

					if (heroes[i].buffs[j].remaining == 0) {
						removeHeroBuff(heroes[i], j);
						j--;
					}
				}
			}
		}
	}

	/**
	 * Resumable scan: each call finds the next buff on a living enemy with a nonzero value that
	 * has not acted, sets up one effect and returns. Once the scan passes the last enemy, it marks
	 * the node done and resets targetIndex to 0.
	 */
	public final void castNextMonsterBuff(Enemy[] enemies, int currentNodeId) {
		while (battle.targetIndex < enemies.length) {
			// A dead enemy, an enemy with no buffs or a finished phase moves on to the next enemy,
			// with phase reset to 0.
			if (!enemies[battle.targetIndex].alive || enemies[battle.targetIndex].buffs == null
					|| battle.phase >= enemies[battle.targetIndex].buffs.length) {
				battle.phase = 0;
				battle.targetIndex++;
			} else {
				// Zero-value buffs and buffs already handled in a group this round are skipped.
				if (enemies[battle.targetIndex].buffs[battle.phase].getValue() == 0
						|| enemies[battle.targetIndex].buffs[battle.phase].acted) {
					battle.phase++;
				} else {
					int targetBuff = enemies[battle.targetIndex].buffs[battle.phase].kind;
					int targetStat = enemies[battle.targetIndex].buffs[battle.phase].slot;

					battle.loadSkillAnim(enemies[battle.targetIndex].buffs[battle.phase].row);

					enemies[battle.targetIndex].pendingDamage = 0;

					// tickCounter selects the cursor state below and the hit frames and targets
					// used later in handleAttackResult and the draw methods.
					battle.tickCounter = PlayerUnit.mapTable[enemies[battle.targetIndex].buffs[battle.phase].row][0];

					// all buffs of the same kind and slot act together this turn
					for (int i = 0; i < enemies[battle.targetIndex].buffs.length; i++) {
						if (enemies[battle.targetIndex].buffs[i].kind == targetBuff
								&& enemies[battle.targetIndex].buffs[i].slot == targetStat) {
							enemies[battle.targetIndex].buffs[i].acted = true;
							enemies[battle.targetIndex].pendingDamage += enemies[battle.targetIndex].buffs[i].getValue();

						}
					}

					// Only counter 3 sets the cursor to state 1; other counters leave it as
					// loadSkillAnim set it.
					switch (battle.tickCounter) {
						case 3:
							SkillAction.cursor.setState(1);
							break;
					}

					// Node 28 goes to the front of the queue so it runs next. Node 34 is appended
					// behind everything already queued.
					BattleScreen.prependNode(28, battle.actionQueue);
					battle.markNodeDone(currentNodeId);

					BattleScreen.appendNode(34, battle.actionQueue);
					return;
				}
			}
		}

		battle.markNodeDone(currentNodeId);
		battle.targetIndex = 0;
	}

	/**
	 * Hero form of castNextMonsterBuff: the grouped values add up in pendingValue, activeHeroIndex
	 * serves as the cursor, and nodes 29 and 35 are queued.
	 */
	public final void castNextHeroBuff(BattleHero[] heroes, int currentNodeId) {
		while (battle.activeHeroIndex < heroes.length) {
			if (!heroes[battle.activeHeroIndex].alive || heroes[battle.activeHeroIndex].buffs == null
					|| battle.phase >= heroes[battle.activeHeroIndex].buffs.length) {
				battle.phase = 0;
				battle.activeHeroIndex++;
			} else {
				if (heroes[battle.activeHeroIndex].buffs[battle.phase].getValue() == 0
						|| heroes[battle.activeHeroIndex].buffs[battle.phase].acted) {
					battle.phase++;
				} else {
					int targetBuff = heroes[battle.activeHeroIndex].buffs[battle.phase].kind;
					int targetStat = heroes[battle.activeHeroIndex].buffs[battle.phase].slot;

					heroes[battle.activeHeroIndex].pendingValue = 0;

					battle.loadSkillAnim(heroes[battle.activeHeroIndex].buffs[battle.phase].row);

					battle.tickCounter = PlayerUnit.mapTable[heroes[battle.activeHeroIndex].buffs[battle.phase].row][0];

					for (int i = 0; i < heroes[battle.activeHeroIndex].buffs.length; i++) {
						if (heroes[battle.activeHeroIndex].buffs[i].kind == targetBuff
								&& heroes[battle.activeHeroIndex].buffs[i].slot == targetStat) {
							heroes[battle.activeHeroIndex].buffs[i].acted = true;
							heroes[battle.activeHeroIndex].pendingValue += heroes[battle.activeHeroIndex].buffs[i]
									.getValue();
						}
					}

					// Counters 0 and 12 put the cursor in state 2 and counter 2 in state 1,
					// matching the hit frames used in handleHeroAttackResult.
					switch (battle.tickCounter) {
						case 0:
						case 12:
							SkillAction.cursor.setState(2);
							break;
						case 2:
							SkillAction.cursor.setState(1);
							break;
					}
					BattleScreen.prependNode(29, battle.actionQueue);
					battle.markNodeDone(currentNodeId);

					BattleScreen.appendNode(35, battle.actionQueue);
					return;
				}
			}
		}

		battle.markNodeDone(currentNodeId);
		battle.activeHeroIndex = 0;
	}

	/**
	 * Draws one icon per distinct (kind, slot) pair, however many buffs share it, in
	 * kind-then-slot order, 15 px apart, just above the hero. kind must be below 5 and slot below
	 * 7 to fit the grid.
	 */
	public static void drawHeroBuffIcons(BattleHero character, Graphics g) {
		if (character.buffs == null) {
			return;
		}

		boolean[][] revision = new boolean[5][7];
		for (int i = 0; i < character.buffs.length; i++) {

			revision[character.buffs[i].kind][character.buffs[i].slot] = true;
		}

		int drawnIcons = 0;
		for (int i = 0; i < revision.length; i++) {
			for (int j = 0; j < revision[i].length; j++) {
				if (revision[i][j]) {
					// The clip shows one 15-px cell. The strip is shifted left by slot*15 so cell
					// j shows. Example: the third icon (drawnIcons 2) of slot 3 clips at x+8 and
					// draws the strip at x-37, which shows its pixels 45..59.
					g.setClip(character.x - 22 + drawnIcons * 15, character.y + character.height - 75, 15, 15);

					g.drawImage(buffIcons[i], character.x - 22 - j * 15 + drawnIcons * 15,
							character.y + character.height - 75, 0);
					drawnIcons++;
				}
			}
		}
	}

	/**
	 * Enemy form of drawHeroBuffIcons, with icons placed stats[9]+22 px above the enemy's y.
	 */
	public final void drawMonsterBuffIcons(Enemy character, Graphics g) {
		if (character.buffs == null) {
			return;
		}

		boolean[][] revision = new boolean[5][7];
		for (int i = 0; i < character.buffs.length; i++) {

			revision[character.buffs[i].kind][character.buffs[i].slot] = true;
		}

		int drawnIcons = 0;
		for (int i = 0; i < revision.length; i++) {
			for (int j = 0; j < revision[i].length; j++) {
				if (revision[i][j]) {
					g.setClip(character.x - 22 + drawnIcons * 15, character.y - character.stats[9] - 22, 15, 15);

					g.drawImage(buffIcons[i], character.x - 22 - j * 15 + drawnIcons * 15,
							character.y - character.stats[9] - 22, 0);

					// The kind 0 / slot 0 icon also shows the shared buffCount as digits drawn
					// with image 23.
					if (i == 0 && j == 0) {
						Draw.drawDigitRow(g, battle.images[23], character.x - 7 + drawnIcons * 15,
								character.y - character.stats[9] - 23, 5, 7, Draw.numberWidth(buffCount), buffCount, 4);
					}

					drawnIcons++;
				}
			}
		}
	}

	/**
	 * Runs each tick while a hero's skill animation plays on monsters. Skill 16 first resets hero
	 * slot 2's state to 0 if it reports dead.
	 */
	public final void handleHeroAction(int currentNodeId) {

		if (SkillAction.skillId == 16) {
			if (battle.heroes[2].isDead())
				battle.heroes[2].setState(0);
		}

		// advance() returning true ends the animation: the cursor is released, node 23 is queued
		// first and this node is marked done.
		if (SkillAction.cursor.advance()) {
			if (SkillAction.cursor != null) {
				SkillAction.cursor.release();
				SkillAction.cursor = null;
			}

			BattleScreen.prependNode(23, battle.actionQueue);
			battle.markNodeDone(currentNodeId);

			return;
		}

		// Buffs are added on cursor frame 1. Counters 0, 3 and 4 hit the single monster at
		// targetIndex; 1, 5 and 7 hit every living, marked monster.
		if (SkillAction.cursor.frame == 1) {
			switch (battle.tickCounter) {
				case 0:
				case 3:
				case 4:
					// The buff type is parameter 0 and the slot is parameter 4 of the skill row.
					battle.effectRenderer.addMonsterBuff(BattleScreen.monsters[battle.targetIndex],
							PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][0],
							PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][4],
							SkillAction.skillId, battle.skillLevel);
					break;
				case 1:
				case 5:
				case 7:
					for (int i = 0; i < BattleScreen.monsters.length; i++) {
						if (!BattleScreen.monsters[i].alive || !BattleScreen.monsters[i].marked)
							continue;

						battle.effectRenderer.addMonsterBuff(BattleScreen.monsters[i],
								PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][0],
								PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][4],
								SkillAction.skillId, battle.skillLevel);

					}
					break;
			}
		}
	}

	/**
	 * Single-target counters draw 20 px above the target. The group counters also include 2, 6 and
	 * 8, which handleHeroAction adds no buffs for.
	 */
	public final void drawAttackEffect(Graphics g) {
		switch (battle.tickCounter) {
			case 0:
			case 3:
			case 4:
				SkillAction.cursor.drawAt(g, BattleScreen.monsters[battle.targetIndex].x,
						BattleScreen.monsters[battle.targetIndex].y - 20);
				break;
			case 1:
			case 5:
			case 7:
			case 2:
			case 6:
			case 8:
				for (int i = 0; i < BattleScreen.monsters.length; i++) {
					if (!BattleScreen.monsters[i].alive || !BattleScreen.monsters[i].marked)
						continue;

					SkillAction.cursor.drawAt(g, BattleScreen.monsters[i].x, BattleScreen.monsters[i].y);
				}
				break;
		}
	}

	/**
	 * Runs each tick while a monster's skill animation plays on heroes. On finish it clears
	 * defeatPending and marks the node done without queuing a follow-up.
	 */
	public final void handleTargetAction(int currentNodeId) {

		if (SkillAction.skillId == 16) {
			if (battle.heroes[2].isDead())
				battle.heroes[2].setState(0);
		}

		if (SkillAction.cursor.advance()) {
			if (SkillAction.cursor != null) {
				SkillAction.cursor.release();
				SkillAction.cursor = null;
			}
			battle.defeatPending = false;
			battle.markNodeDone(currentNodeId);

			return;
		}

		if (SkillAction.cursor.frame == 1) {
			switch (battle.tickCounter) {
				// Counter 2 buffs only the hero at heroTargetIndex. The group case skips everyone
				// while defeatPending is set.
				case 2:
					battle.effectRenderer.addHeroBuff(battle.heroes[battle.heroTargetIndex],
							PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][0],
							PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][4],
							SkillAction.skillId, battle.skillLevel);
					break;
				case 6:
				// A monster's follow-up status (SkillAction.endTurn) lands on the hero it marked.
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 7:
					for (int i = 0; i < battle.heroes.length; i++) {
						if (!battle.heroes[i].alive || !battle.heroes[i].marked || battle.defeatPending)
							continue;

						battle.effectRenderer.addHeroBuff(battle.heroes[i],
								PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][0],
								PlayerUnit.skillParams[PlayerUnit.mapTable[SkillAction.skillId][0]][4],
								SkillAction.skillId, battle.skillLevel);
					}
					break;
			}
		}
	}

	public final void drawTargetEffect(Graphics g) {
		// Counter 2 is the single-hero case and 6 the party case, as in handleTargetAction.
		// A monster's follow-up status is drawn on the hero it marked.
		switch (battle.tickCounter) {
			case 2:
				SkillAction.cursor.drawAt(g, battle.heroes[battle.heroTargetIndex].x, battle.heroes[battle.heroTargetIndex].y);
				break;
			case 6:
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// The group branch also covers counters 8 through 12, which handleTargetAction
				// adds no buffs for.
				for (int i = 0; i < battle.heroes.length; i++) {
					if (!battle.heroes[i].alive || !battle.heroes[i].marked || battle.defeatPending)
						continue;

					SkillAction.cursor.drawAt(g, battle.heroes[i].x, battle.heroes[i].y);
				}
				break;
		}
	}

	/**
	 * When the animation ends, pendingDamage from the monster buff scan is taken from stats[0]. At
	 * zero or below the monster is marked dead, set to state 3, and node 31 is queued first.
	 */
	public final void handleAttackResult(int currentNodeId) {
		if (SkillAction.cursor.advance()) {

			BattleScreen.monsters[battle.targetIndex].stats[0] -= BattleScreen.monsters[battle.targetIndex].pendingDamage;
			if (BattleScreen.monsters[battle.targetIndex].stats[0] <= 0) {
				BattleScreen.monsters[battle.targetIndex].alive = false;
				BattleScreen.monsters[battle.targetIndex].setState(3);

				BattleScreen.prependNode(31, battle.actionQueue);
			}

			if (SkillAction.cursor != null) {
				SkillAction.cursor.release();
				SkillAction.cursor = null;
			}

			battle.markNodeDone(currentNodeId);

			return;
		}

		// Hit and recover frames per counter: counter 2 hits on frame 2 and returns to state 0 on
		// frame 4; counters 3 and 7 use frames 3 and 7.
		switch (battle.tickCounter) {
			case 2:
				if (SkillAction.cursor.frame == 2) {
					BattleScreen.monsters[battle.targetIndex]
							.takeDamage(BattleScreen.monsters[battle.targetIndex].pendingDamage);
					BattleScreen.monsters[battle.targetIndex].setState(2);
				} else if (SkillAction.cursor.frame == 4) {
					BattleScreen.monsters[battle.targetIndex].setState(0);
				}
				break;
			case 3:
			case 7:
				if (SkillAction.cursor.frame == 3) {
					BattleScreen.monsters[battle.targetIndex]
							.takeDamage(BattleScreen.monsters[battle.targetIndex].pendingDamage);
					BattleScreen.monsters[battle.targetIndex].setState(2);
				} else if (SkillAction.cursor.frame == 7) {
					BattleScreen.monsters[battle.targetIndex].setState(0);
				}
				break;
		}
	}

	/**
	 * Draws the cursor 20 px above the monster at targetIndex, as the single-target case of
	 * drawAttackEffect does.
	 */
	public final void drawCurrentAttackEffect(Graphics g) {
		SkillAction.cursor.drawAt(g, BattleScreen.monsters[battle.targetIndex].x,
				BattleScreen.monsters[battle.targetIndex].y - 20);
	}

	/**
	 * When side 1 is defeated, the battle either ends or reloads through GameScreen.loadingPhase 6.
	 * Otherwise the node just completes.
	 */
	public final void handleHeroAttackResult(int currentNodeId) {
		// The not-defeated path and the reload path do not return, so the frame switch below still
		// runs in the same call.
		if (SkillAction.cursor.advance()) {
			if (!battle.isSideDefeated(1)) {
				battle.markNodeDone(currentNodeId);
			} else {
				BattleScreen.battleRound = 1;

				// In a random battle or with trigger 999, a nonzero Balance.primary[7] only sets
				// defeatPending; zero ends the game.
				if (BattleScreen.isRandomBattle || BattleScreen.battleTrigger[0] == 999) {
					if (Balance.primary[7] != 0) {
						battle.defeatPending = true;
						battle.markNodeDone(currentNodeId);
						return;
					} else {
						battle.gameOver();
						return;
					}
				} else {
					battle.clearHeroBuffs();

					battle.stateTimer = 0;
					BattleScreen.isRandomBattle = true;
					BattleScreen.prependNode(-1, battle.actionQueue);
					battle.markNodeDone(currentNodeId);

					GameScreen.loadingPhase = 6;
					GameScreen.loading = true;
				}
			}
		}

		// Counters 0 and 12 hit on frame 5 and return to the hero's idleAction on frame 7; counter
		// 2 uses frames 2 and 4. Damage is pendingValue from castNextHeroBuff.
		switch (battle.tickCounter) {
			case 0:
			case 12:
				if (SkillAction.cursor.frame == 5) {
					battle.heroes[battle.activeHeroIndex].takeDamage(battle.heroes[battle.activeHeroIndex].pendingValue, battle);
					battle.heroes[battle.activeHeroIndex].setState(2);
				} else if (SkillAction.cursor.frame == 7) {
					battle.heroes[battle.activeHeroIndex]
							.setState(battle.heroes[battle.activeHeroIndex].idleAction);
				}
				break;
			case 2:
				if (SkillAction.cursor.frame == 2) {
					battle.heroes[battle.activeHeroIndex].takeDamage(battle.heroes[battle.activeHeroIndex].pendingValue, battle);
					battle.heroes[battle.activeHeroIndex].setState(2);
				} else if (SkillAction.cursor.frame == 4) {
					battle.heroes[battle.activeHeroIndex]
							.setState(battle.heroes[battle.activeHeroIndex].idleAction);
				}
				break;
		}
	}

	/**
	 * Draws the cursor at the position of the hero whose buff is acting.
	 */
	public final void drawHeroAttackEffect(Graphics g) {
		SkillAction.cursor.drawAt(g, battle.heroes[battle.activeHeroIndex].x,
				battle.heroes[battle.activeHeroIndex].y);
	}
}

/*
 * Plays battle actions one frame per call: performAction() runs the active hero's plain attacks
 * and skills, and performMonsterAction() runs the turn of the monster at game.targetIndex against
 * the active hero. Each call advances the hero, monster, effect or cursor animation, and on set
 * frame numbers it applies damage or healing, sets target and mark flags, or flashes the screen.
 * When an action ends, the code prepends a follow-up node to game.actionQueue and marks the
 * current node done. Playback state is kept in static fields (skillId, cursor, attackStep, locked,
 * hitCount) and in overlayColor, which drawOverlay() and drawTint() paint over the whole screen.
 * Hero skills end through reset(), which clears screen effects, and monster turns end through
 * endTurn(), which may queue a follow-up status skill. Branches that advance cursor do so without
 * a null check, so cursor must already be loaded when they run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance is bound to one BattleScreen, but nearly all playback state is static. It is
 * therefore shared by every instance and stays set until a skill's own ending, reset() or
 * endTurn() changes it.
 */
public final class SkillAction
{

    /**
     * The battle every action works against. Heroes, targetIndex, activeHeroIndex, the action
     * queue and the damage helpers are all reached through it, while monsters come from the static
     * BattleScreen.monsters array.
     */
    public BattleScreen game;
    /**
     * Skill being played back; -1 means no skill, and performMonsterAction() then treats a monster
     * action as a plain physical attack.
     */
    public static int skillId = -1;
    /**
     * Shared skill animation; frame numbers checked in performAction() and
     * performMonsterAction() are frames of this object. reset() releases and nulls it only when
     * its state is 0, while endTurn() releases it whenever it is not null.
     */
    public static Animation cursor = null;
    /**
     * Step counter for the flying effect of a slotIndex 1 hero attack. State 2 zeroes it when the
     * swing ends, state 1 reads it and post-increments it once per call, and the hit's ending
     * zeroes it again. Only the values 1, 2 and 3 move the effect, and larger values just keep
     * counting.
     */
    public static int attackStep = 0;
    /**
     * Set by endTurn() to the index of the acting monster when that monster's follow-up status
     * skill is queued.
     */
    public static int casterIndex = 0;
    /**
     * Becomes true when the effect animation of skill 4, 5, 6 or 15 reaches frame 3. While it is
     * true, those skills also advance cursor on every call, after the effect.
     */
    public static boolean locked = false;
    /**
     * Counts completed passes of skill 14's looping effect. The ending that fires at 5 sets it
     * back to 0, so the next use starts from zero.
     */
    public static int hitCount = 0;
    /**
     * RGB colour painted over the whole screen by drawOverlay() and drawTint(). The value -1 means
     * no overlay. Skills step it through 0xff0000, 0xffffff and -1 on successive frames for a red,
     * white, clear flash. Several monster attacks also treat a value other than -1 as the signal
     * that a second hit should follow.
     */
    public int overlayColor = -1;

    /**
     * Stores only the battle reference. The static fields are not touched, so values left by an
     * earlier instance or action stay in place.
     */
    public SkillAction(BattleScreen battle)
    {
        game = battle;
    }




    /**
     * Advances the active hero's skill by one frame. It dispatches first on the hero's state and
     * then on slotIndex or skillId. Hits fire on fixed frame numbers, so a frame skipped by
     * advance() means the hit never happens. animIndex is the action-queue node that is marked
     * done when the skill finishes.
     */
    public final void performAction(int animIndex)
    {
        // The hero's state selects the phase. State 0 picks the next state from skillId, states 1
        // and 2 run plain attacks by slotIndex, states 3 and 5 wind up a skill and set targets,
        // state 4 plays the hit frames, and state 8 plays skills 7, 8 and 9. A state not listed
        // here does nothing.
        switch(game.heroes[game.activeHeroIndex].state)
        {

            case 0: // '\0'
                // Writes a debug line with the current skillId to standard output. This happens on
                // every state-0 call, including calls that only wait for advance() to return true.
                System.out.println((new StringBuffer()).append("\u6280\u80FDID = ").append(skillId).toString());
                // A skillId not listed below, 14 among them, falls to default and leaves the hero
                // in state 0.
                switch(skillId)
                {
                    default:
                        break;
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                    case 10: // '\n'
                    case 11: // '\013'
                    case 12: // '\f'
                    case 13: // '\r'
                        // Both of these skill groups enter state 5. There, the choice between the
                        // cursor-led path and the effect-led path is made by slotIndex, not by
                        // skillId.
                        game.heroes[game.activeHeroIndex].setState(5);
                        break;

                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 15: // '\017'
                        game.heroes[game.activeHeroIndex].setState(5);
                        break;

                    case 7: // '\007'
                        // Skill 7 waits until the hero's wind-up reports true from advance(). It
                        // then flags every hero, living or not, and moves to state 8, where cursor
                        // times the heal.
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            for (int iz = 0; iz < game.heroes.length; iz++)
                                game.heroes[iz].targeted = true;

                            game.heroes[game.activeHeroIndex].setState(8);
                        }
                        break;

                    case 8: // '\b'
                        // Skill 8 flags its single target and enters state 8 on the same call,
                        // without waiting for advance().
                        BattleScreen.monsters[game.targetIndex].targeted = true;
                        game.heroes[game.activeHeroIndex].setState(8);
                        break;

                    case 9: // '\t'
                        // Skill 9 waits the same way as skill 7 but flags every monster, ready for
                        // the two area hits in state 8.
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            for (int iz = 0; iz < BattleScreen.monsters.length; iz++)
                                BattleScreen.monsters[iz].targeted = true;

                            game.heroes[game.activeHeroIndex].setState(8);
                        }
                        break;

                    case 16: // '\020'
                    case 17: // '\021'
                        // Skills 16 and 17 go through a separate wind-up in state 3 before they
                        // reach their hit frames in state 4 under slotIndex 2.
                        game.heroes[game.activeHeroIndex].setState(3);
                        break;
                }
                break;

            case 1: // '\001'
                // Second phase of a plain attack, chosen by slotIndex. Slot 0 goes straight to the
                // strike in state 2. Slot 1 flies the effect animation to the target and hits from
                // here. Slot 2 comes back here after its strike to return the hero to returnX and
                // returnY.
                switch(game.heroes[game.activeHeroIndex].slotIndex)
                {
                    case 0: // '\0'
                        System.out.println("\u51C6\u5907\u653B\u51FB");
                        game.heroes[game.activeHeroIndex].setState(2);
                        break;

                    case 1: // '\001'
                        // The hero and effect animations both advance on every call. The switch
                        // reads attackStep before incrementing it, so the first call after it was
                        // zeroed moves nothing, and step 3 lands on the fourth call.
                        game.heroes[game.activeHeroIndex].advance();
                        game.effectAnim.advance();
                        switch(attackStep++)
                        {
                            case 1: // '\001'
                                // Shifts bind looser than subtraction, so the whole gap to the
                                // point 40 pixels right of the target is shifted. Step 1 moves x a
                                // quarter of the way and y half the way. Example: x 200 and target
                                // x 40 give the point 80, a gap of 120, 120 >> 2 = 30, and a new x
                                // of 170.
                                game.effectAnim.x -= game.effectAnim.x - (BattleScreen.monsters[game.targetIndex].x + 40) >> 2;
                                game.effectAnim.y -= game.effectAnim.y - BattleScreen.monsters[game.targetIndex].y >> 1;
                                break;

                            case 2: // '\002'
                                // Step 2 moves x half of the remaining gap and sets y exactly to
                                // the target's y. Continuing the example: the gap is 90, 90 >> 1 =
                                // 45, and x becomes 125.
                                game.effectAnim.x -= game.effectAnim.x - (BattleScreen.monsters[game.targetIndex].x + 40) >> 1;
                                game.effectAnim.y -= game.effectAnim.y - BattleScreen.monsters[game.targetIndex].y;
                                break;

                            case 3: // '\003'
                                // Step 3 snaps the effect onto the point and starts effect state
                                // 1, whose frame numbers time the hit below.
                                game.effectAnim.x = BattleScreen.monsters[game.targetIndex].x + 40;
                                game.effectAnim.y = BattleScreen.monsters[game.targetIndex].y;
                                game.effectAnim.setState(1);
                                break;
                        }
                        // Every skillId other than 14 hits once on effect frame 3 and ends on
                        // frame 7. Skill 14 takes the looping branch instead.
                        if (skillId != 14)
                        {
                            if(game.effectAnim.state == 1)
                                if(game.effectAnim.frame == 3)
                                {
                                    // The monster enters state 2 while it is hit. takeDamage()
                                    // receives the signed value and stats[0] drops by its absolute
                                    // value. Every damage site in this class uses this same pair
                                    // of steps.
                                    BattleScreen.monsters[game.targetIndex].setState(2);
                                    int damage = game.physicalDamage(1, game.targetIndex);
                                    BattleScreen.monsters[game.targetIndex].takeDamage(damage);
                                    BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(damage);
                                } else
                                if(game.effectAnim.frame == 7)
                                {
                                    // This ending sets the effect to state 2 and the monster back
                                    // to state 0. It queues node 23, marks the current node done,
                                    // clears attackStep and stops drawing effects on top. Unlike
                                    // skill 14's ending, it does not call reset().
                                    game.effectAnim.setState(2);
                                    BattleScreen.monsters[game.targetIndex].setState(0);
                                    BattleScreen.prependNode(23, game.actionQueue);
                                    game.markNodeDone(animIndex);
                                    attackStep = 0;
                                    BattleScreen.drawEffectsOnTop = false;
                                }
                        } else
                        if(game.effectAnim.state == 1)
                        {
                            // On frame 3 skill 14 hits and flashes red. On frame 4 it flashes
                            // white, and on frame 5 it clears the flash. On frame 7 it rewinds the
                            // effect through setFrame(0), so frames 3 to 7 repeat.
                            switch(game.effectAnim.frame)
                            {
                                case 3: // '\003'
                                    BattleScreen.monsters[game.targetIndex].setState(2);
                                    int damage = game.physicalDamage(1, game.targetIndex);
                                    // A null buffs array adds no bonus. Otherwise each buff of
                                    // kind 0 adds its own Draw.random(50, 100) roll, so two such
                                    // buffs add two rolls. The buffs stay on the monster, unlike
                                    // with skill 4, which removes one.
                                    if(BattleScreen.monsters[game.targetIndex].buffs != null)
                                    {
                                        for(int i = 0; i < BattleScreen.monsters[game.targetIndex].buffs.length; i++)
                                            if(BattleScreen.monsters[game.targetIndex].buffs[i].kind == 0)
                                                damage += Draw.random(50, 100);

                                    }
                                    BattleScreen.monsters[game.targetIndex].takeDamage(damage);
                                    BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(damage);
                                    overlayColor = 0xff0000;
                                    break;

                                case 4: // '\004'
                                    overlayColor = 0xffffff;
                                    break;

                                case 5: // '\005'
                                    overlayColor = -1;
                                    break;

                                case 7: // '\007'
                                    hitCount++;
                                    game.effectAnim.setFrame(0);
                                    BattleScreen.monsters[game.targetIndex].setState(0);
                                    break;
                            }
                            // hitCount rises on frame 7 just before this check, so the ending runs
                            // on the fifth rewind, after five frame-3 hits. The ending also clears
                            // any flash that is still set, zeroes hitCount and calls reset().
                            if(hitCount == 5)
                            {
                                overlayColor = -1;
                                game.effectAnim.setState(2);
                                BattleScreen.prependNode(23, game.actionQueue);
                                game.markNodeDone(animIndex);
                                attackStep = 0;
                                BattleScreen.drawEffectsOnTop = false;
                                hitCount = 0;
                                reset();
                            }
                        }
                        break;

                    case 2: // '\002'
                        // Return phase for slotIndex 2. Once the hero's animation reports true,
                        // the hero is set back to state 1 at the saved returnX and returnY, node
                        // 23 is queued and the action node is marked done.
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            game.heroes[game.activeHeroIndex].setState(1);
                            game.heroes[game.activeHeroIndex].x = game.returnX;
                            game.heroes[game.activeHeroIndex].y = game.returnY;
                            BattleScreen.prependNode(23, game.actionQueue);
                            game.markNodeDone(animIndex);
                        }
                        break;
                }
                break;

            case 2: // '\002'
                // Strike phase, again chosen by slotIndex. Slot 0 and slot 2 hit here. Slot 1 only
                // finishes its swing and hands over to the flying effect in state 1.
                switch(game.heroes[game.activeHeroIndex].slotIndex)
                {
                    case 0: // '\0'
                        // The hero advances first and the new frame is then tested. The hit lands
                        // on frame 1 and the action finishes on frame 3.
                        game.heroes[game.activeHeroIndex].advance();
                        if (game.heroes[game.activeHeroIndex].frame == 1)
                        {
                            BattleScreen.monsters[game.targetIndex].setState(2);
                            int damage = game.physicalDamage(1, game.targetIndex);
                            BattleScreen.monsters[game.targetIndex].takeDamage(damage);
                            BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(damage);
                        }
                        if (game.heroes[game.activeHeroIndex].frame == 3)
                        {
                            BattleScreen.monsters[game.targetIndex].setState(0);
                            BattleScreen.prependNode(23, game.actionQueue);
                            game.markNodeDone(animIndex);
                        }
                        break;

                    case 1: // '\001'
                        // Once the swing ends, the hero goes back to state 1 with the effect reset
                        // to state 0, attackStep zeroed and effects drawn above units until the
                        // hit ends.
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            game.heroes[game.activeHeroIndex].setState(1);
                            game.effectAnim.setState(0);
                            attackStep = 0;
                            BattleScreen.drawEffectsOnTop = true;
                        }
                        break;

                    case 2: // '\002'
                        // Slot 2 hits on frame 2. On frame 7 it releases the target and goes to
                        // state 1, where the hero returns home and the action ends.
                        game.heroes[game.activeHeroIndex].advance();
                        if (game.heroes[game.activeHeroIndex].frame == 2)
                        {
                            BattleScreen.monsters[game.targetIndex].setState(2);
                            int damage = game.physicalDamage(1, game.targetIndex);
                            BattleScreen.monsters[game.targetIndex].takeDamage(damage);
                            BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(damage);

                        }
                        if (game.heroes[game.activeHeroIndex].frame == 7)
                        {
                            BattleScreen.monsters[game.targetIndex].setState(0);
                            game.heroes[game.activeHeroIndex].setState(1);
                        }
                        break;
                }
                break;

            case 3: // '\003'
                // After the wind-up, skill 16 flags every monster and skill 17 flags every hero.
                // Both then continue in state 4.
                switch(skillId)
                {
                    default:
                        break;

                    case 16: // '\020'
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            for (int iu = 0; iu < BattleScreen.monsters.length; iu++)
                                BattleScreen.monsters[iu].targeted = true;

                            game.heroes[game.activeHeroIndex].setState(4);
                        }
                        break;

                    case 17: // '\021'
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            for (int i = 0; i < game.heroes.length; i++)
                                game.heroes[i].targeted = true;

                            game.heroes[game.activeHeroIndex].setState(4);
                        }
                        break;
                }
                break;

            case 4: // '\004'
                // Hit phase. Slot 0 runs the cursor-only skills, slot 1 runs the skills led by the
                // effect animation, and slot 2 runs skills 16 and 17. Each frame number checked
                // below is cursor's frame after that call's advance().
                switch(game.heroes[game.activeHeroIndex].slotIndex)
                {
                    case 0: // '\0'
                        switch(skillId)
                        {
                            case 0: // '\0'
                                // Skill 0 deals a fifth of the target's current stats[0] on cursor
                                // frame 6, using integer division: 900 gives 180 and 4 gives 0. It
                                // does not call magicDamage() at all.
                                cursor.advance();
                                if(cursor.frame == 6)
                                {
                                    BattleScreen.monsters[game.targetIndex].setState(2);
                                    int i = BattleScreen.monsters[game.targetIndex].stats[0] / 5;
                                    BattleScreen.monsters[game.targetIndex].takeDamage(i);
                                    BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(i);
                                }
                                // Frame 13 ends skill 0 with the common finish: the target's flag
                                // and states are cleared, node 23 is queued, the node is marked
                                // done, and reset() clears the screen effects.
                                if(cursor.frame == 13)
                                {
                                    BattleScreen.monsters[game.targetIndex].targeted = false;
                                    BattleScreen.monsters[game.targetIndex].setState(0);
                                    game.heroes[game.activeHeroIndex].setState(0);
                                    BattleScreen.prependNode(23, game.actionQueue);
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 1: // '\001'
                                cursor.advance();
                                if(cursor.frame == 3)
                                {
                                    BattleScreen.monsters[game.targetIndex].setState(2);
                                    // Skill 1's damage comes from column 6 of the skillParams row
                                    // chosen by mapTable[skillId][0]. That is the same row whose
                                    // column 1 holds the status chance rolled on frame 8.
                                    // unitStats and skillLevel are not used here.
                                    int ix = game.magicDamage(PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6], game.targetIndex);
                                    BattleScreen.monsters[game.targetIndex].takeDamage(ix);
                                    BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(ix);
                                }
                                if(cursor.frame == 8)
                                {
                                    BattleScreen.monsters[game.targetIndex].setState(0);
                                    game.heroes[game.activeHeroIndex].setState(0);
                                    // Chance roll: skillParams[...][1] is used as a percent
                                    // against nextRandom(100). On success the target is marked
                                    // and the status animation stays loaded, because cursor state
                                    // 1 stops reset() from releasing it. tickCounter is also set.
                                    if(Draw.nextRandom(100) < PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][1])
                                    {
                                        BattleScreen.monsters[game.targetIndex].targeted = false;
                                        cursor.setState(1);
                                        BattleScreen.monsters[game.targetIndex].marked = true;
                                        BattleScreen.prependNode(33, game.actionQueue);
                                        game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                    } else
                                    {
                                        BattleScreen.prependNode(23, game.actionQueue);
                                    }
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 2: // '\002'
                                cursor.advance();
                                // Frames below 18 with remainder 1 are 1, 5, 9, 13 and 17, giving
                                // five hits of a fifth each. Remainder 3 (frames 3, 7, 11 and 15)
                                // puts the monster in state 3 between hits. Example: a magicDamage
                                // of 250 gives 50 per hit and 250 in all, while 123 gives 24 per
                                // hit and 120 in all.
                                if(cursor.frame < 18)
                                    if(cursor.frame % 4 == 1)
                                    {
                                        BattleScreen.monsters[game.targetIndex].setState(2);
                                        int j = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], game.targetIndex);
                                        j /= 5;
                                        BattleScreen.monsters[game.targetIndex].takeDamage(j);
                                        BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(j);
                                    } else
                                    if(cursor.frame % 4 == 3)
                                        BattleScreen.monsters[game.targetIndex].setState(3);
                                // Skill 2 ends on frame 24, so frames 18 to 23 play as a tail with
                                // no hits.
                                if(cursor.frame == 24)
                                {
                                    BattleScreen.monsters[game.targetIndex].targeted = false;
                                    BattleScreen.monsters[game.targetIndex].setState(0);
                                    game.heroes[game.activeHeroIndex].setState(0);
                                    BattleScreen.prependNode(23, game.actionQueue);
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 3: // '\003'
                                cursor.advance();
                                // Skill 3 gives four area hits on frames 1, 3, 5 and 7. Each hit
                                // is a quarter of that monster's own magicDamage, so the total is
                                // the full value less the truncation: 203 gives 50 four times, 200
                                // in all.
                                if(cursor.frame == 1 || cursor.frame == 3 || cursor.frame == 5 || cursor.frame == 7)
                                    for(int k1 = 0; k1 < BattleScreen.monsters.length; k1++)
                                    {
                                        BattleScreen.monsters[k1].setState(2);
                                        int ix1 = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], k1);
                                        ix1 /= 4;
                                        BattleScreen.monsters[k1].takeDamage(ix1);
                                        BattleScreen.monsters[k1].stats[0] -= Math.abs(ix1);
                                    }

                                // Frame 12 clears every monster's flag and state, then runs the
                                // common finish.
                                if(cursor.frame == 12)
                                {
                                    for(int i2 = 0; i2 < BattleScreen.monsters.length; i2++)
                                    {
                                        BattleScreen.monsters[i2].targeted = false;
                                        BattleScreen.monsters[i2].setState(0);
                                    }

                                    game.heroes[game.activeHeroIndex].setState(0);
                                    BattleScreen.prependNode(23, game.actionQueue);
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 10: // '\n'
                                cursor.advance();
                                // Skill 10 uses the same five frames as skill 2, but hits every
                                // monster. Each hit is a fifth of magicDamage plus a tenth of that
                                // monster's stats[0].
                                if(cursor.frame < 18 && cursor.frame % 4 == 1)
                                {
                                    for(int l1 = 0; l1 < BattleScreen.monsters.length; l1++)
                                    {
                                        BattleScreen.monsters[l1].setState(2);
                                        int iy = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], l1);
                                        iy /= 5;
                                        // The bonus reads stats[0] after the earlier hits have
                                        // lowered it, so it shrinks from hit to hit. With stats[0]
                                        // at 1000 and magicDamage at 200, the first hit is 40 +
                                        // 100 = 140, leaving 860. The second hit is 40 + 86 = 126.
                                        iy += BattleScreen.monsters[l1].stats[0] / 10;
                                        BattleScreen.monsters[l1].takeDamage(iy);
                                        BattleScreen.monsters[l1].stats[0] -= Math.abs(iy);
                                    }

                                }
                                if(cursor.frame == 24)
                                {
                                    for(int j2 = 0; j2 < BattleScreen.monsters.length; j2++)
                                    {
                                        BattleScreen.monsters[j2].targeted = false;
                                        BattleScreen.monsters[j2].setState(0);
                                    }

                                    game.heroes[game.activeHeroIndex].setState(0);
                                    BattleScreen.prependNode(23, game.actionQueue);
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 11: // '\013'
                                cursor.advance();
                                // Skill 11 hits every monster once on frame 3. Like skill 1, it
                                // uses the column 6 value from the mapTable-selected skillParams
                                // row.
                                if(cursor.frame == 3)
                                {
                                    for(int i3 = 0; i3 < BattleScreen.monsters.length; i3++)
                                    {
                                        BattleScreen.monsters[i3].setState(2);
                                        int iz = game.magicDamage(PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][6], i3);
                                        BattleScreen.monsters[i3].takeDamage(iz);
                                        BattleScreen.monsters[i3].stats[0] -= Math.abs(iz);
                                    }

                                }
                                // On frame 8 every monster is marked with no chance roll. cursor
                                // is kept in state 1 so reset() does not free it, node 33 is
                                // queued and tickCounter is taken from mapTable.
                                if(cursor.frame == 8)
                                {
                                    for(int l2 = 0; l2 < BattleScreen.monsters.length; l2++)
                                    {
                                        BattleScreen.monsters[l2].setState(0);
                                        BattleScreen.monsters[l2].targeted = false;
                                        BattleScreen.monsters[l2].marked = true;
                                    }

                                    game.heroes[game.activeHeroIndex].setState(0);
                                    cursor.setState(1);
                                    BattleScreen.prependNode(33, game.actionQueue);
                                    game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 12: // '\f'
                                // Skill 12 waits until cursor.advance() returns true and then
                                // rolls the status chance on the active hero itself. On success
                                // nodes 41 and 23 are prepended. On a failed roll no node is
                                // prepended here, and only the current node is marked done.
                                if(cursor.advance())
                                {
                                    game.heroes[game.activeHeroIndex].setState(0);
                                    if(Draw.nextRandom(100) < PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][1])
                                    {
                                        game.heroes[game.activeHeroIndex].targeted = false;
                                        cursor.setState(1);
                                        game.heroes[game.activeHeroIndex].marked = true;
                                        BattleScreen.prependNode(41, game.actionQueue);
                                        game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                        BattleScreen.prependNode(23, game.actionQueue);
                                    }
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 13: // '\r'
                                cursor.advance();
                                // Damage grows across the animation. Frames 1, 3, 5 and 7 each
                                // roll nextRandom(200), frame 10 rolls Draw.random(200, 1000), and
                                // frame 20 rolls Draw.random(1000, 2000). Each roll is made
                                // separately for every monster.
                                switch(cursor.frame)
                                {
                                    case 1: // '\001'
                                    case 3: // '\003'
                                    case 5: // '\005'
                                    case 7: // '\007'
                                        for(int i4 = 0; i4 < BattleScreen.monsters.length; i4++)
                                        {
                                            BattleScreen.monsters[i4].setState(2);
                                            int i1 = Draw.nextRandom(200);
                                            BattleScreen.monsters[i4].takeDamage(i1);
                                            BattleScreen.monsters[i4].stats[0] -= Math.abs(i1);
                                        }

                                        break;

                                    case 10: // '\n'
                                        for(int j4 = 0; j4 < BattleScreen.monsters.length; j4++)
                                        {
                                            BattleScreen.monsters[j4].setState(2);
                                            int j1 = Draw.random(200, 1000);
                                            BattleScreen.monsters[j4].takeDamage(j1);
                                            BattleScreen.monsters[j4].stats[0] -= Math.abs(j1);
                                        }

                                        break;

                                    case 20: // '\024'
                                        for(int k4 = 0; k4 < BattleScreen.monsters.length; k4++)
                                        {
                                            BattleScreen.monsters[k4].setState(2);
                                            int k1 = Draw.random(1000, 2000);
                                            BattleScreen.monsters[k4].takeDamage(k1);
                                            BattleScreen.monsters[k4].stats[0] -= Math.abs(k1);
                                        }

                                        // From frame 20 the battle shake alternates -1, 1, -1, 1
                                        // across frames 20 to 23. Over frames 21 to 23 the overlay
                                        // flashes red, then white, then clears. Frame 24 sets
                                        // shakeX back to 0 before the finish.
                                        game.shakeX = -1;
                                        break;

                                    case 21: // '\025'
                                        game.shakeX = 1;
                                        overlayColor = 0xff0000;
                                        break;

                                    case 22: // '\026'
                                        game.shakeX = -1;
                                        overlayColor = 0xffffff;
                                        break;

                                    case 23: // '\027'
                                        game.shakeX = 1;
                                        overlayColor = -1;
                                        break;

                                    case 24: // '\030'
                                        game.shakeX = 0;
                                        for(int l4 = 0; l4 < BattleScreen.monsters.length; l4++)
                                        {
                                            BattleScreen.monsters[l4].targeted = false;
                                            BattleScreen.monsters[l4].setState(0);
                                        }

                                        game.heroes[game.activeHeroIndex].setState(0);
                                        BattleScreen.prependNode(23, game.actionQueue);
                                        game.markNodeDone(animIndex);
                                        reset();
                                        break;
                                }
                                break;
                        }
                        break;

                    case 1: // '\001'
                        switch(skillId)
                        {
                            case 4: // '\004'
                                // Skills 4, 5, 6 and 15 share this opening. The effect animation
                                // that state 5 put into state 1 reaches frame 3, which sets
                                // locked, flags the targets and restarts cursor at state 0. Effect
                                // frame 7 sends the effect back to state 0. While locked is set,
                                // cursor advances on the same call as the effect.
                                game.effectAnim.advance();
                                if(game.effectAnim.state == 1)
                                {
                                    if(game.effectAnim.frame == 3)
                                    {
                                        locked = true;
                                        BattleScreen.monsters[game.targetIndex].targeted = true;
                                        cursor.setState(0);
                                    }
                                    if(game.effectAnim.frame == 7)
                                        game.effectAnim.setState(0);
                                }
                                if(locked)
                                {
                                    cursor.advance();
                                    // The switch runs on cursor frames, and the order of its cases
                                    // does not matter. Frame 4 hits. Frames 5 and 6 continue a
                                    // flash only if frame 4 started one, turning red to white and
                                    // then clearing it. Frame 8 ends the skill.
                                    switch(cursor.frame)
                                    {
                                        case 5: // '\005'
                                            if(overlayColor == -1)
                                                break;
                                            overlayColor = 0xffffff;
                                            break;

                                        case 6: // '\006'
                                            if(overlayColor != -1)
                                                overlayColor = -1;
                                            break;

                                        case 4: // '\004'
                                            BattleScreen.monsters[game.targetIndex].setState(2);
                                            int j = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], game.targetIndex);
                                            // Only the first kind-0 buff counts, because the inner
                                            // break leaves the buff loop, not the switch. That
                                            // buff is removed and a red flash starts.
                                            if(BattleScreen.monsters[game.targetIndex].buffs != null)
                                            {
                                                for(int j2 = 0; j2 < BattleScreen.monsters[game.targetIndex].buffs.length; j2++)
                                                    if(BattleScreen.monsters[game.targetIndex].buffs[j2].kind == 0)
                                                    {
                                                        // This branch runs only when slotIndex is 1, so the
                                                        // strength always comes from GameScreen.heroes[1].
                                                        // The multiplier is column 6 of the row for
                                                        // mapTable[5][0], which is skill 5's row, not skill
                                                        // 4's. Example: strength 90 and a multiplier of 40
                                                        // add 90 * 40 / 60 = 60.
                                                        int jx = GameScreen.heroes[game.heroes[game.activeHeroIndex].slotIndex].strength;
                                                        jx *= PlayerUnit.skillParams[PlayerUnit.mapTable[5][0]][6];
                                                        jx /= 60;
                                                        j += jx;
                                                        game.effectRenderer.removeMonsterBuff(BattleScreen.monsters[game.targetIndex], j2);
                                                        overlayColor = 0xff0000;
                                                        break;
                                                    }

                                            }
                                            BattleScreen.monsters[game.targetIndex].takeDamage(j);
                                            BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(j);
                                            break;

                                        case 8: // '\b'
                                            BattleScreen.monsters[game.targetIndex].targeted = false;
                                            BattleScreen.monsters[game.targetIndex].setState(0);
                                            game.heroes[game.activeHeroIndex].setState(0);
                                            game.effectAnim.setState(2);
                                            BattleScreen.prependNode(23, game.actionQueue);
                                            game.markNodeDone(animIndex);
                                            reset();
                                            break;
                                    }
                                }
                                break;

                            case 5: // '\005'
                                // Skill 5 uses the same effect-then-cursor opening. It hits on
                                // cursor frame 5 and rolls the status chance on frame 10. On
                                // success the effect goes to state 2 and cursor stays in state 1.
                                // On failure only node 23 is queued.
                                game.effectAnim.advance();
                                if(game.effectAnim.state == 1)
                                {
                                    if(game.effectAnim.frame == 3)
                                    {
                                        locked = true;
                                        BattleScreen.monsters[game.targetIndex].targeted = true;
                                        cursor.setState(0);
                                    }
                                    if(game.effectAnim.frame == 7)
                                        game.effectAnim.setState(0);
                                }
                                if(locked)
                                {
                                    cursor.advance();
                                    if(cursor.frame == 5)
                                    {
                                        BattleScreen.monsters[game.targetIndex].setState(2);
                                        int k = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], game.targetIndex);
                                        BattleScreen.monsters[game.targetIndex].takeDamage(k);
                                        BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(k);
                                    }
                                    if(cursor.frame == 10)
                                    {
                                        BattleScreen.monsters[game.targetIndex].setState(0);
                                        game.heroes[game.activeHeroIndex].setState(0);
                                        if(Draw.nextRandom(100) < PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][1])
                                        {
                                            BattleScreen.monsters[game.targetIndex].targeted = false;
                                            game.effectAnim.setState(2);
                                            cursor.setState(1);
                                            BattleScreen.monsters[game.targetIndex].marked = true;
                                            BattleScreen.prependNode(33, game.actionQueue);
                                            game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                        } else
                                        {
                                            BattleScreen.prependNode(23, game.actionQueue);
                                        }
                                        game.markNodeDone(animIndex);
                                        reset();
                                    }
                                }
                                break;

                            case 6: // '\006'
                                // Skill 6 uses the same opening but flags every monster. It makes
                                // one area hit on cursor frame 2 and finishes on frame 8, with no
                                // status roll.
                                game.effectAnim.advance();
                                if(game.effectAnim.state == 1)
                                {
                                    if(game.effectAnim.frame == 3)
                                    {
                                        locked = true;
                                        for(int l = 0; l < BattleScreen.monsters.length; l++)
                                            BattleScreen.monsters[l].targeted = true;

                                        cursor.setState(0);
                                    }
                                    if(game.effectAnim.frame == 7)
                                        game.effectAnim.setState(0);
                                }
                                if(locked)
                                {
                                    cursor.advance();
                                    if(cursor.frame == 2)
                                    {
                                        for(int i1 = 0; i1 < BattleScreen.monsters.length; i1++)
                                        {
                                            BattleScreen.monsters[i1].setState(2);
                                            int l2 = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], i1);
                                            BattleScreen.monsters[i1].takeDamage(l2);
                                            BattleScreen.monsters[i1].stats[0] -= Math.abs(l2);
                                        }

                                    }
                                    if(cursor.frame == 8)
                                    {
                                        for(int j1 = 0; j1 < BattleScreen.monsters.length; j1++)
                                        {
                                            BattleScreen.monsters[j1].targeted = false;
                                            BattleScreen.monsters[j1].setState(0);
                                        }

                                        game.heroes[game.activeHeroIndex].setState(0);
                                        game.effectAnim.setState(2);
                                        BattleScreen.prependNode(23, game.actionQueue);
                                        game.markNodeDone(animIndex);
                                        reset();
                                    }
                                }
                                break;

                            case 15: // '\017'
                                // Skill 15 is the area version with a status mark. It hits every
                                // monster on frame 5. On frame 9 it marks them all without a roll,
                                // keeps cursor in state 1 and queues node 33.
                                game.effectAnim.advance();
                                if(game.effectAnim.state == 1)
                                {
                                    if(game.effectAnim.frame == 3)
                                    {
                                        locked = true;
                                        for(int k1 = 0; k1 < BattleScreen.monsters.length; k1++)
                                            BattleScreen.monsters[k1].targeted = true;

                                        cursor.setState(0);
                                    }
                                    if(game.effectAnim.frame == 7)
                                        game.effectAnim.setState(0);
                                }
                                if(locked)
                                {
                                    cursor.advance();
                                    if(cursor.frame == 5)
                                    {
                                        for(int l1 = 0; l1 < BattleScreen.monsters.length; l1++)
                                        {
                                            BattleScreen.monsters[l1].setState(2);
                                            int i3 = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], l1);
                                            BattleScreen.monsters[l1].takeDamage(i3);
                                            BattleScreen.monsters[l1].stats[0] -= Math.abs(i3);
                                        }

                                    }
                                    if(cursor.frame == 9)
                                    {
                                        for(int i2 = 0; i2 < BattleScreen.monsters.length; i2++)
                                        {
                                            BattleScreen.monsters[i2].targeted = false;
                                            BattleScreen.monsters[i2].setState(0);
                                            BattleScreen.monsters[i2].marked = true;
                                        }

                                        game.heroes[game.activeHeroIndex].setState(0);
                                        game.effectAnim.setState(2);
                                        cursor.setState(1);
                                        BattleScreen.prependNode(33, game.actionQueue);
                                        game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                        game.markNodeDone(animIndex);
                                        reset();
                                    }
                                }
                                break;
                        }
                        break;

                    case 2: // '\002'
                        switch(skillId)
                        {
                            case 16: // '\020'
                                // Skill 16 makes an area hit on cursor frame 6. On frame 11 every
                                // monster is marked with no roll, the hero goes to state 6 rather
                                // than 0, cursor stays in state 1 and node 33 is queued.
                                cursor.advance();
                                if(cursor.frame == 6)
                                {
                                    for(int i3 = 0; i3 < BattleScreen.monsters.length; i3++)
                                    {
                                        BattleScreen.monsters[i3].setState(2);
                                        int j3 = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], i3);
                                        BattleScreen.monsters[i3].takeDamage(j3);
                                        BattleScreen.monsters[i3].stats[0] -= Math.abs(j3);
                                    }

                                }
                                if(cursor.frame == 11)
                                {
                                    for(int j3 = 0; j3 < BattleScreen.monsters.length; j3++)
                                    {
                                        BattleScreen.monsters[j3].setState(0);
                                        BattleScreen.monsters[j3].targeted = false;
                                        BattleScreen.monsters[j3].marked = true;
                                    }

                                    game.heroes[game.activeHeroIndex].setState(6);
                                    cursor.setState(1);
                                    BattleScreen.prependNode(33, game.actionQueue);
                                    game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;

                            case 17: // '\021'
                                cursor.advance();
                                // On frame 5 every hero, living or not, gets hpGain equal to
                                // strength times the unitStats entry for the skill level, divided
                                // by 100. Example: strength 80 and an entry of 150 give 120. Hero
                                // 2, a fixed index, is then put in state 4.
                                if(cursor.frame == 5)
                                {
                                    for(int k3 = 0; k3 < game.heroes.length; k3++)
                                    {
                                        // Every hero's hpGain is based on the attack power
                                        // of hero 0's slotIndex entry, not on the caster.
                                        // applyHpGain() applies the value to each hero.
                                        game.heroes[k3].hpGain = GameScreen.heroes[game.heroes[0].slotIndex].strength * PlayerUnit.unitStats[skillId][game.skillLevel] / 100;
                                        game.heroes[k3].applyHpGain();
                                    }

                                    game.heroes[2].setState(4);
                                }
                                if(cursor.frame == 7)
                                {
                                    game.heroes[game.activeHeroIndex].setState(6);
                                    // Same status roll as the other skills, but on success it
                                    // marks every hero and queues nodes 41 and 23. On failure no
                                    // node is prepended.
                                    if(Draw.nextRandom(100) < PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][1])
                                    {
                                        for(int j5 = 0; j5 < game.heroes.length; j5++)
                                        {
                                            game.heroes[j5].targeted = false;
                                            game.heroes[j5].marked = true;
                                        }

                                        cursor.setState(1);
                                        BattleScreen.prependNode(41, game.actionQueue);
                                        game.tickCounter = PlayerUnit.mapTable[skillId][0];
                                        BattleScreen.prependNode(23, game.actionQueue);
                                    }
                                    game.markNodeDone(animIndex);
                                    reset();
                                }
                                break;
                        }
                        break;
                }
                break;

            case 5: // '\005'
                // Wind-up state. Slot 0 sets targets by skillId and then enters state 4. Slot 1
                // treats every skill alike and also starts the effect animation that state 4
                // follows.
                switch(game.heroes[game.activeHeroIndex].slotIndex)
                {
                    case 0: // '\0'
                        switch(skillId)
                        {
                            case 0: // '\0'
                            case 1: // '\001'
                            case 2: // '\002'
                                if (game.heroes[game.activeHeroIndex].advance())
                                {
                                    BattleScreen.monsters[game.targetIndex].targeted = true;
                                    // Skills 0 to 2 flag the single target once the wind-up
                                    // reports true. The next group flags every monster instead.
                                    game.heroes[game.activeHeroIndex].setState(4);
                                }
                                break;

                            case 3: // '\003'
                            case 10: // '\n'
                            case 11: // '\013'
                            case 13: // '\r'
                                if (game.heroes[game.activeHeroIndex].advance())
                                {
                                    for (int j1 = 0; j1 < BattleScreen.monsters.length; j1++)
                                        BattleScreen.monsters[j1].targeted = true;

                                    game.heroes[game.activeHeroIndex].setState(4);
                                }
                                break;

                            case 12: // '\f'
                                // Skill 12 flags the active hero and enters state 4 on the same
                                // call, without waiting for advance().
                                game.heroes[game.activeHeroIndex].targeted = true;
                                game.heroes[game.activeHeroIndex].setState(4);
                                break;
                        }
                        break;

                    case 1: // '\001'
                        if (game.heroes[game.activeHeroIndex].advance())
                        {
                            game.heroes[game.activeHeroIndex].setState(4);
                            game.effectAnim.setState(1);
                        }
                        break;
                }
                break;

            case 8: // '\b'
                switch(skillId)
                {
                    default:
                        break;

                    case 7: // '\007'
                        cursor.advance();
                        if (cursor.frame == 5)
                        {
                            for (int lv = 0; lv < game.heroes.length; lv++)
                            {
                                // Only living heroes receive the value. Dead ones are skipped
                                // but still have their target flag cleared on frame 7.
                                if (game.heroes[lv].alive)
                                {
                                    // The heal amount uses GameScreen.heroes indexed by hero 2's
                                    // slotIndex, and every living hero gets the same value:
                                    // strength 60 and an entry of 200 give 120. Hero 2 is then put
                                    // in state 8.
                                    game.heroes[lv].hpGain = GameScreen.heroes[game.heroes[2].slotIndex].strength * PlayerUnit.unitStats[skillId][game.skillLevel] / 100;
                                    game.heroes[lv].applyHpGain();
                                }

                            }

                            game.heroes[2].setState(8);
                        }
                        // Frame 7 clears every hero's target flag, dead heroes included, then runs
                        // the common finish.
                        if (cursor.frame == 7)
                        {
                            for (int j2 = 0; j2 < game.heroes.length; j2++)
                                game.heroes[j2].targeted = false;

                            game.heroes[game.activeHeroIndex].setState(0);
                            BattleScreen.prependNode(23, game.actionQueue);
                            game.markNodeDone(animIndex);
                            reset();
                        }
                        break;

                    case 8: // '\b'
                        cursor.advance();
                        // Skill 8 works like skill 1 but takes magicDamage from unitStats at
                        // skillLevel. It hits on frame 6 and rolls the status chance on frame 11.
                        // The target's flag is cleared on both outcomes.
                        if (cursor.frame == 6)
                        {
                            BattleScreen.monsters[game.targetIndex].setState(2);
                            int damage = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], game.targetIndex);
                            BattleScreen.monsters[game.targetIndex].takeDamage(damage);
                            BattleScreen.monsters[game.targetIndex].stats[0] -= Math.abs(damage);
                        }
                        if (cursor.frame == 11)
                        {
                            BattleScreen.monsters[game.targetIndex].setState(0);
                            game.heroes[game.activeHeroIndex].setState(0);
                            if (Draw.nextRandom(100) < PlayerUnit.skillParams[PlayerUnit.mapTable[skillId][0]][1])
                            {
                                BattleScreen.monsters[game.targetIndex].targeted = false;
                                cursor.setState(1);
                                BattleScreen.monsters[game.targetIndex].marked = true;
                                BattleScreen.prependNode(33, game.actionQueue);
                                game.tickCounter = PlayerUnit.mapTable[skillId][0];
                            } else
                            {
                                BattleScreen.monsters[game.targetIndex].targeted = false;
                                BattleScreen.prependNode(23, game.actionQueue);
                            }
                            game.markNodeDone(animIndex);
                            reset();
                        }
                        break;

                    case 9: // '\t'
                        cursor.advance();
                        // Skill 9 makes two area hits of half magicDamage each, on frames 2 and 8.
                        // A magicDamage of 301 gives 150 per hit. Frame 10 finishes the skill.
                        if (cursor.frame == 2 || cursor.frame == 8)
                            for (int k2 = 0; k2 < BattleScreen.monsters.length; k2++)
                            {
                                BattleScreen.monsters[k2].setState(2);
                                int damage = game.magicDamage(PlayerUnit.unitStats[skillId][game.skillLevel], k2);
                                damage /= 2;
                                BattleScreen.monsters[k2].takeDamage(damage);
                                BattleScreen.monsters[k2].stats[0] -= Math.abs(damage);
                            }

                        if (cursor.frame == 10)
                        {
                            for (int l2 = 0; l2 < BattleScreen.monsters.length; l2++)
                            {
                                BattleScreen.monsters[l2].targeted = false;
                                BattleScreen.monsters[l2].setState(0);
                            }

                            game.heroes[game.activeHeroIndex].setState(0);
                            BattleScreen.prependNode(23, game.actionQueue);
                            game.markNodeDone(animIndex);
                            reset();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Resets the clip to the whole screen first, so the fill covers everything, whatever clip an
     * earlier draw left behind. With overlayColor at -1, only the clip is reset.
     */
    public final void drawOverlay(Graphics g)
    {
        g.setClip(0, 0, Screen.width, Screen.height);
        if(overlayColor != -1)
        {
            g.setColor(overlayColor);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
    }

    /**
     * Marks every living hero as a target for an area action.
     */
    private void flagSelectable()
    {
        for(int i = 0; i < game.heroes.length; i++)
            if(game.heroes[i].alive)
                game.heroes[i].targeted = true;

    }

    /**
     * Calls attackHero(1, i) for each hero whose targeted flag is set. The flags are set during
     * the monster's setup and cleared after its last frame, so every call in between hits the same
     * heroes.
     */
    private void applyEffectToUnits()
    {
        for(int i = 0; i < game.heroes.length; i++)
            if(game.heroes[i].targeted)
                game.attackHero(1, i);

    }

    /**
     * Plays one frame of the monster at game.targetIndex acting on the active hero. State 0
     * positions the monster or flags targets by monsterId, enters state 1, prepends node 25 and
     * marks nextIndex done. State 1 plays the attack by monsterId and calls endTurn() on its last
     * frame.
     */
    public final void performMonsterAction(int nextIndex)
    {
        // The monster's state picks setup (0) or playback (1). Any other state does nothing.
        switch(BattleScreen.monsters[game.targetIndex].state)
        {
        default:
            break;

        case 0: // '\0'
            switch(BattleScreen.monsters[game.targetIndex].monsterId)
            {
                default:
                    break;

                case 0: // '\0'
                    // With skillId -1 the monster makes a plain attack. It is moved beside the
                    // active hero, 70 pixels to the left here, with y one more than the hero's.
                    // With a skill set, it stays in place and every living hero is flagged
                    // instead.
                    if(skillId == -1)
                    {
                        BattleScreen.monsters[game.targetIndex].x = game.heroes[game.activeHeroIndex].x - 70;
                        BattleScreen.monsters[game.targetIndex].y = game.heroes[game.activeHeroIndex].y + 1;
                    } else
                    {
                        flagSelectable();
                    }
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 1: // '\001'
                    // Monster 1 always flags only the active hero and never moves.
                    game.heroes[game.activeHeroIndex].targeted = true;
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 17: // '\021'
                case 18: // '\022'
                case 19: // '\023'
                    // These ids always move 50 pixels left of the hero, whatever skillId is.
                    BattleScreen.monsters[game.targetIndex].x = game.heroes[game.activeHeroIndex].x - 50;
                    BattleScreen.monsters[game.targetIndex].y = game.heroes[game.activeHeroIndex].y + 1;
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 9: // '\t'
                case 11: // '\013'
                    // These ids move 30 pixels left of the hero. In state 1, ids 5 and 6 then play
                    // with the 2–4 group, while 9 and 11 play the two-hit flash.
                    BattleScreen.monsters[game.targetIndex].x = game.heroes[game.activeHeroIndex].x - 30;
                    BattleScreen.monsters[game.targetIndex].y = game.heroes[game.activeHeroIndex].y + 1;
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 7: // '\007'
                    // Monster 7 always flags every living hero and never moves.
                    flagSelectable();
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 8: // '\b'
                case 14: // '\016'
                case 15: // '\017'
                    // With skillId -1 these ids move 40 pixels left of the hero. With a skill set,
                    // they flag every living hero.
                    if(skillId == -1)
                    {
                        BattleScreen.monsters[game.targetIndex].x = game.heroes[game.activeHeroIndex].x - 40;
                        BattleScreen.monsters[game.targetIndex].y = game.heroes[game.activeHeroIndex].y + 1;
                    } else
                    {
                        flagSelectable();
                    }
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 10: // '\n'
                    // Monster 10's skill flags only the active hero. Its plain attack moves it 30
                    // pixels left of the hero.
                    if(skillId == -1)
                    {
                        BattleScreen.monsters[game.targetIndex].x = game.heroes[game.activeHeroIndex].x - 30;
                        BattleScreen.monsters[game.targetIndex].y = game.heroes[game.activeHeroIndex].y + 1;
                    } else
                    {
                        game.heroes[game.activeHeroIndex].targeted = true;
                    }
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;

                case 12: // '\f'
                case 13: // '\r'
                case 16: // '\020'
                    // A coin flip chooses whether this action hits all living heroes or only the
                    // active hero.
                    if(Draw.nextRandom(100) < 50)
                        flagSelectable();
                    else
                        game.heroes[game.activeHeroIndex].targeted = true;
                    BattleScreen.monsters[game.targetIndex].setState(1);
                    BattleScreen.prependNode(25, game.actionQueue);
                    game.markNodeDone(nextIndex);
                    break;
            }
            break;

        case 1: // '\001'
            // Playback. A plain attack hits while the monster's own frame is 2, tested before
            // advance(), and ends when advance() returns true. Skill attacks advance the monster
            // and cursor together and time everything on cursor frames.
            switch(BattleScreen.monsters[game.targetIndex].monsterId)
            {
                case 0: // '\0'
                    if(skillId == -1)
                    {
                        if(BattleScreen.monsters[game.targetIndex].frame == 2)
                            game.skillAttackHero(1, game.activeHeroIndex);
                        if(BattleScreen.monsters[game.targetIndex].advance())
                            endTurn(nextIndex);
                        break;
                    }
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // Area hit on cursor frame 2. Frame 5 ends the turn. The target flags are
                    // cleared after endTurn(), because endTurn() clears only the marks.
                    if(cursor.frame == 2)
                        applyEffectToUnits();
                    if(cursor.frame == 5)
                    {
                        endTurn(nextIndex);
                        for(int i3 = 0; i3 < game.heroes.length; i3++)
                            game.heroes[i3].targeted = false;

                    }
                    break;

                case 1: // '\001'
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // Monster 1 makes a single hit on cursor frame 3 through attackHero() and ends
                    // on frame 8.
                    if(cursor.frame == 3)
                        game.attackHero(1, game.activeHeroIndex);
                    if(cursor.frame == 8)
                    {
                        endTurn(nextIndex);
                        game.heroes[game.activeHeroIndex].targeted = false;
                    }
                    break;

                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 17: // '\021'
                case 18: // '\022'
                case 19: // '\023'
                    // Plain melee: one skillAttackHero() hit on monster frame 2, then endTurn()
                    // once the animation reports true.
                    if(BattleScreen.monsters[game.targetIndex].frame == 2)
                        game.skillAttackHero(1, game.activeHeroIndex);
                    if(BattleScreen.monsters[game.targetIndex].advance())
                        endTurn(nextIndex);
                    break;

                case 7: // '\007'
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // Monster 7 uses the same timing as monster 0's skill: an area hit on cursor
                    // frame 2 and the end on frame 5.
                    if(cursor.frame == 2)
                        applyEffectToUnits();
                    if(cursor.frame == 5)
                    {
                        endTurn(nextIndex);
                        for(int i = 0; i < game.heroes.length; i++)
                            game.heroes[i].targeted = false;

                    }
                    break;

                case 8: // '\b'
                    if(skillId == -1)
                    {
                        if(BattleScreen.monsters[game.targetIndex].frame == 2)
                            game.skillAttackHero(1, game.activeHeroIndex);
                        if(BattleScreen.monsters[game.targetIndex].advance())
                            endTurn(nextIndex);
                        break;
                    }
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // Monster 8's skill makes three area hits on cursor frames 3, 7 and 11 and
                    // ends on frame 14.
                    switch(cursor.frame)
                    {
                        case 3: // '\003'
                        case 7: // '\007'
                        case 11: // '\013'
                            applyEffectToUnits();
                            break;

                        case 14: // '\016'
                            endTurn(nextIndex);
                            for(int j1 = 0; j1 < game.heroes.length; j1++)
                                game.heroes[j1].targeted = false;

                            break;
                    }
                    break;

                case 9: // '\t'
                case 11: // '\013'
                    // These ids play the same way whatever skillId is. Frame 2 hits, and a
                    // nextRandom(100) < 50 roll may set a red overlay. That overlay is the only
                    // thing that allows the second hit on frame 3, which turns it white. Frame 4
                    // clears it.
                    switch(BattleScreen.monsters[game.targetIndex].frame)
                    {
                        case 2: // '\002'
                            game.skillAttackHero(1, game.activeHeroIndex);
                            if(Draw.nextRandom(100) < 50)
                                this.overlayColor = 0xff0000;
                            break;

                        case 3: // '\003'
                            if(this.overlayColor != -1)
                            {
                                this.overlayColor = 0xffffff;
                                game.skillAttackHero(1, game.activeHeroIndex);
                            }
                            break;

                        case 4: // '\004'
                            if(this.overlayColor != -1)
                                this.overlayColor = -1;
                            break;
                    }
                    if(BattleScreen.monsters[game.targetIndex].advance())
                    {
                        // The overlay is cleared again when the animation ends, in case the last
                        // flash step was not reached.
                        overlayColor = -1;
                        endTurn(nextIndex);
                    }
                    break;

                case 10: // '\n'
                    if(skillId == -1)
                    {
                        if(BattleScreen.monsters[game.targetIndex].frame == 2)
                            game.skillAttackHero(1, game.activeHeroIndex);
                        if(BattleScreen.monsters[game.targetIndex].advance())
                            endTurn(nextIndex);
                        break;
                    }
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // On cursor frame 2 the active hero loses 50 mp, floored at 0: 30 becomes 0
                    // and 80 becomes 30. GameScreen.heroes is indexed here by activeHeroIndex, not
                    // through a slotIndex. The turn ends on frame 11, and this skill calls no
                    // damage helper.
                    if(cursor.frame == 2)
                    {
                        GameScreen.heroes[game.activeHeroIndex].mp -= 50;
                        if(GameScreen.heroes[game.activeHeroIndex].mp < 0)
                            GameScreen.heroes[game.activeHeroIndex].mp = 0;
                    }
                    if(cursor.frame == 11)
                    {
                        endTurn(nextIndex);
                        game.heroes[game.activeHeroIndex].targeted = false;
                    }
                    break;

                case 12: // '\f'
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // Monster 12's skill makes four area hits on cursor frames 1, 3, 5 and 7 and
                    // ends on frame 12.
                    switch(cursor.frame)
                    {
                        case 1: // '\001'
                        case 3: // '\003'
                        case 5: // '\005'
                        case 7: // '\007'
                            applyEffectToUnits();
                            break;

                        case 12: // '\f'
                            endTurn(nextIndex);
                            for(int k1 = 0; k1 < game.heroes.length; k1++)
                                game.heroes[k1].targeted = false;

                            break;
                    }
                    break;

                case 13: // '\r'
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    // Five area hits on cursor frames 1, 5, 9, 13 and 17, the same timing as hero
                    // skill 2. The turn ends on frame 24.
                    if(cursor.frame < 18 && cursor.frame % 4 == 1)
                        applyEffectToUnits();
                    if(cursor.frame == 24)
                    {
                        endTurn(nextIndex);
                        for(int l = 0; l < game.heroes.length; l++)
                            game.heroes[l].targeted = false;

                    }
                    break;

                case 14: // '\016'
                    if(skillId == -1)
                    {
                        // Monster 14's plain attack uses the same red-white two-hit flash as ids 9
                        // and 11. Its skill uses monster 13's five-hit timing.
                        switch(BattleScreen.monsters[game.targetIndex].frame)
                        {
                            case 2: // '\002'
                                game.skillAttackHero(1, game.activeHeroIndex);
                                if(Draw.nextRandom(100) < 50)
                                    overlayColor = 0xff0000;
                                break;

                            case 3: // '\003'
                                if(overlayColor != -1)
                                {
                                    overlayColor = 0xffffff;
                                    game.skillAttackHero(1, game.activeHeroIndex);
                                }
                                break;

                            case 4: // '\004'
                                if(overlayColor != -1)
                                    overlayColor = -1;
                                break;
                        }
                        if(BattleScreen.monsters[game.targetIndex].advance())
                        {
                            overlayColor = -1;
                            endTurn(nextIndex);
                        }
                        break;
                    }
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    if(cursor.frame < 18 && cursor.frame % 4 == 1)
                        applyEffectToUnits();
                    if(cursor.frame == 24)
                    {
                        endTurn(nextIndex);
                        for(int i2 = 0; i2 < game.heroes.length; i2++)
                            game.heroes[i2].targeted = false;

                    }
                    break;

                case 15: // '\017'
                    if(skillId == -1)
                    {
                        // Monster 15's plain attack adds a battle shake to the two-hit flash: -1
                        // with the red overlay, 1 with the white, and 0 when it clears.
                        switch(BattleScreen.monsters[game.targetIndex].frame)
                        {
                            case 2: // '\002'
                                game.skillAttackHero(1, game.activeHeroIndex);
                                if(Draw.nextRandom(100) < 50)
                                {
                                    overlayColor = 0xff0000;
                                    game.shakeX = -1;
                                }
                                break;

                            case 3: // '\003'
                                if(overlayColor != -1)
                                {
                                    overlayColor = 0xffffff;
                                    game.shakeX = 1;
                                    game.skillAttackHero(1, game.activeHeroIndex);
                                }
                                break;

                            case 4: // '\004'
                                if(overlayColor != -1)
                                {
                                    overlayColor = -1;
                                    game.shakeX = 0;
                                }
                                break;
                        }
                        if(BattleScreen.monsters[game.targetIndex].advance())
                        {
                            overlayColor = -1;
                            endTurn(nextIndex);
                        }
                        break;
                    }
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    if(cursor.frame < 18 && cursor.frame % 4 == 1)
                        applyEffectToUnits();
                    // After the five area hits, cursor frames 19 to 22 alternate red and white,
                    // and frame 23 clears the overlay.
                    switch(cursor.frame)
                    {
                        case 19: // '\023'
                            overlayColor = 0xff0000;
                            break;

                        case 20: // '\024'
                            overlayColor = 0xffffff;
                            break;

                        case 21: // '\025'
                            overlayColor = 0xff0000;
                            break;

                        case 22: // '\026'
                            overlayColor = 0xffffff;
                            break;

                        case 23: // '\027'
                            overlayColor = -1;
                            break;
                    }
                    if(cursor.frame == 24)
                    {
                        // The overlay is cleared directly before the turn ends, in case frame 23
                        // was not reached.
                        this.overlayColor = -1;
                        endTurn(nextIndex);
                        for(int j2 = 0; j2 < game.heroes.length; j2++)
                            game.heroes[j2].targeted = false;

                    }
                    break;

                case 16: // '\020'
                    BattleScreen.monsters[game.targetIndex].advance();
                    cursor.advance();
                    switch(cursor.frame)
                    {
                        case 4: // '\004'
                        case 8: // '\b'
                        case 12: // '\f'
                            // Each flagged hero is attacked once on frames 4, 8 and 12.
                            applyEffectToUnits();

                            break;

                        case 15: // '\017'
                            endTurn(nextIndex);
                            for(int l2 = 0; l2 < game.heroes.length; l2++)
                                game.heroes[l2].targeted = false;

                            break;
                    }
                    break;
            }
            break;
        }
    }

    /**
     * Performs the same fill as drawOverlay(): the clip is set to the whole screen, and
     * overlayColor is painted unless it is -1.
     */
    public final void drawTint(Graphics g)
    {
        g.setClip(0, 0, Screen.width, Screen.height);
        if(overlayColor != -1)
        {
            g.setColor(overlayColor);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
    }

    /**
     * Ends the monster's turn and clears the hero marks. It returns early if the active hero has
     * died. Otherwise stats[8] is the percent chance of a follow-up status skill, whose id comes
     * from stats[7]. The early return skips the cursor release before it.
     */
    private void endTurn(int animIndex)
    {
        // The order matters. Marks are cleared before the follow-up roll, so a mark set below
        // survives. The node is marked done before the early return, so a dead hero still ends the
        // turn.
        for(int i = 0; i < game.heroes.length; i++)
            game.heroes[i].marked = false;

        // stateTimer is set to -1 and the monster goes back to state 0. Node 26, not node 23 as
        // after hero actions, is prepended.
        game.stateTimer = -1;
        BattleScreen.monsters[game.targetIndex].setState(0);
        BattleScreen.prependNode(26, game.actionQueue);
        game.markNodeDone(animIndex);
        if(game.heroes[game.activeHeroIndex].isDead())
            return;
        if(cursor != null)
        {
            cursor.release();
            cursor = null;
        }
        // stats[8] of the acting monster is the threshold: with 25, the roll succeeds when
        // nextRandom(100) returns less than 25. On success the active hero is marked and node 41
        // is prepended.
        if(Draw.nextRandom(100) < BattleScreen.monsters[game.targetIndex].stats[8])
        {
            game.heroes[game.activeHeroIndex].marked = true;
            BattleScreen.prependNode(41, game.actionQueue);
            // tickCounter, skillId and the loaded animation all switch to the status skill given
            // by stats[7]. Whatever runs next therefore sees that skill's id in skillId.
            game.tickCounter = PlayerUnit.mapTable[BattleScreen.monsters[game.targetIndex].stats[7]][0];
            skillId = BattleScreen.monsters[game.targetIndex].stats[7];
            casterIndex = game.targetIndex;
            game.loadSkillAnim(skillId);
            // tickCounter picks cursor's starting state: 0 and 12 give state 2, 1 gives state 1,
            // and 2 gives state 0. Any other value keeps the state loadSkillAnim() left. cursor is
            // used right after loadSkillAnim() without a null check.
            switch(game.tickCounter)
            {
            case 0: // '\0'
                cursor.setState(2);
                break;

            case 1: // '\001'
                cursor.setState(1);
                break;

            case 2: // '\002'
                cursor.setState(0);
                break;

            case 12: // '\f'
                cursor.setState(2);
                break;
            }
        }
    }

    /**
     * Clears the per-skill screen effects: the tint, the stored screen pixels, the skill-name flag
     * and both shake offsets. overlayColor is not touched, so each skill clears its own flash.
     */
    private void reset()
    {
        BattleScreen.screenTint = -1;
        game.screenPixels = null;
        BattleScreen.showSkillName = false;
        game.shakeX = 0;
        game.shakeY = 0;
        // cursor is freed only while it is in state 0. Skills that set it to state 1 for a status
        // mark, and endTurn() settings of states 1 or 2, keep it loaded after the action ends.
        if(cursor != null && cursor.state == 0)
        {
            cursor.release();
            cursor = null;
        }
    }
}

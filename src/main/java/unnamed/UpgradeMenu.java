/*
 * Runs the upgrade menu with three tabs: gear upgrades, skill upgrades and a gold-for-token
 * exchange. All of them act on GameScreen.heroes[0] and on the shared MenuPanel money and token
 * counts. open loads the sprites and sets the token slider bounds; onKey turns key codes into
 * cursor moves, mode changes and purchases; paint draws the current tab and mode; close clears the
 * cursors and drops the sprites. A gear choice goes from the list through fillCompare (preview and
 * stat deltas) to a confirm step that applies statDelta and pays, and skills go from the list
 * through fillSkillText to their own confirm step. paint reads IMG, so open must run before it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all menu state in instance fields so that onKey and paint, which are called separately,
 * see the same cursor, mode, preview and message.
 */
public final class UpgradeMenu {
    /**
     * Scratch buffer reused by fillSkillText for wrapped description lines; it is emptied there
     * and in close.
     */
    public Vector wrapLines = new Vector();
    /**
     * Index of the first list row shown; the selected entry is always cursor + scrollCursor. Only
     * the skill tab moves it forward, up to 1, so entries 0..6 can be reached there.
     */
    public int scrollCursor  = 0;
    /**
     * Highlighted row on screen, kept in 0..5 to match the six rows paint draws per list.
     */
    public int cursor        = 0;
    public int mode          = 0; // 0=list, 1=confirm
    public int tab           = 0; // 0=equipment, 1=skills, 2=token exchange

    // preview panel: [0]=current item color, [1]=upgraded item color,
    // [2..7] = stat rows (old→new) colors
    public int[]    previewColor = new int[8];
    /**
     * Per-stat change from the current tier to the next, filled by fillCompare and added on
     * confirm: index 0 strength, 1 speed, 2 defense, 3 maxMp, 4 wisdom, 5 attack, 6 maxHp, 7
     * agility.
     */
    public int[]    statDelta    = new int[8];
    /**
     * Slider position on the token tab; each step right buys one token and each step left sells
     * one, so it moves together with MenuPanel.tokenCount.
     */
    public int      tokenChoice  = 0;
    /**
     * Upper slider bound, computed once in open so it stays fixed while gold and tokens change
     * hands.
     */
    public int      tokenMax     = 0;
    // gold paid or returned per token
    public int      coinPerToken = 500;
    /**
     * Text of the info bubble; the empty string means no bubble, and both onKey and paint test for
     * exactly that.
     */
    public String   message      = "";
    // parallel to previewColor: the on-screen stat values as pre-formatted text
    public String[] previewLabel = new String[8];
    // menu sprites; slot 2 is not loaded here
    public Image[]  IMG          = null;
    // description lines of the skill shown on the confirm screen, filled by fillSkillText
    public String[][] skillDescLines = new String[0][];

    public final void open(int activeTab) {
        // Slot 2 stays null here; nothing draws it. The token screen draws slots 5 to 8: the
        // slider knob, the gold and token icons and the 7x9 digit strip.
        IMG       = new Image[10];
        // Slots 0, 1, 3 and 4 serve the two lists: row background, scrollbar sprite, pointer and
        // the gauge strip that paint cuts with a clip.
        IMG[0]    = Draw.loadImage("/gamemenu/23.png");
        IMG[1]    = Draw.loadImage("/gamemenu/38.png");
        IMG[2]    = null;
        IMG[3]    = Draw.loadImage("/gamemenu/34.png");
        IMG[4]    = Draw.loadImage("/gamemenu/24.png");
        IMG[5]    = Draw.loadImage("/gamemenu/25.png");
        IMG[6]    = Draw.loadImage("/gamemenu/27.png");
        IMG[7]    = Draw.loadImage("/gamemenu/28.png");
        IMG[8]    = Draw.loadImage("/gamemenu/29.png");
        IMG[9]    = Draw.loadImage("/gamemenu/19.png");
        // Every open starts in list mode; cursor and scrollCursor are not touched here and keep
        // the zeros that close leaves.
        mode      = 0;
        tab = activeTab;
        // token modal cap: tokens buyable with all gold + owned tokens
        tokenMax   = MenuPanel.money / coinPerToken + MenuPanel.tokenCount;
        tokenChoice = MenuPanel.tokenCount; // slider starts at the tokens already owned
    }

    /**
     * Resets the list position and the bubble and releases the sprite references; mode and tab are
     * left as they are until the next open sets them.
     */
    public final void close() {
        cursor       = 0;
        scrollCursor = 0;
        message      = "";
        wrapLines.removeAllElements();
        if (IMG != null) {
            for (int i = 0; i < IMG.length; i++) {
                IMG[i] = null;
            }
            IMG = null;
        }
    }

    /**
     * Handles one key press for the current tab and mode. Codes used: -1 and -2 move the cursor up
     * and down, -3 and -4 move the token slider, -5 and -6 confirm, -7 goes back.
     */
    public final void onKey(int key) {
        // dismiss info-bubble on any key
        if (!message.equals("")) {
            message = "";
            // The key that clears the bubble is used up and has no other effect.
            return;
        }
        switch (tab) {
        case 0:
            switch(mode) {
            case 0:
                // list mode
                if (key == -7) {
                    // BACK: close detail, return to game menu
                    close();
                    // Leaving the menu is signalled by setting GameScreen.state to 0; the return
                    // skips the rest of the switch.
                    if (GameScreen.state != 0) {
                        GameScreen.state = 0;
                        return;
                    }
                } else {
                    if (key != -5 && key != -6) {
                        if (key == -1) {
                            cursor--;
                            // At the top row, up scrolls the list back by one instead of moving
                            // the cursor further.
                            if (cursor < 0) {
                                cursor = 0;
                                if (scrollCursor > 0) {
                                    scrollCursor--;
                                }
                            }
                        } else {
                            if (key == -2) {
                                cursor++;
                                // The gear list is six slots and all six rows are visible, so down
                                // stops at the last row without scrolling.
                                if (cursor > 5) {
                                    cursor = 5;
                                }
                            }
                        }
                    } else {
                        // OK: open the upgrade preview unless the item is at its cap
                        int i;
                        // The item's tier number decides the outcome: 0 opens the preview for the
                        // next tier and 2 shows the maxed message. Example: tier 14 gives 14 % 10
                        // = 4, so 0; tier 19 gives 9, so 2.
                        if ((i = getGearAvailability(GameScreen.heroes[0].equipment[cursor + scrollCursor])) == 1) {
                            message = "无法升级";
                        } else if (i == 0) {
                            mode = 1;
                            // The next tier is the current tier plus one; fillCompare fills
                            // statDelta and the preview labels that the confirm branch and paint
                            // then use.
                            fillCompare(cursor + scrollCursor, GameScreen.heroes[0].equipment[cursor + scrollCursor] + 1);
                        } else {
                            message = "已满级";
                        }
                    }
                }
                break;
            case 1:
                // preview/confirm mode
                if (key == -7) {
                    mode = 0;
                } else {
                    if (key == -5 || key == -6) {
                        // Column 1 of the next tier's row is its gold cost, the same figure paint
                        // shows on the preview screen.
                        if (MenuPanel.money >= GameScreen.itemStats[GameScreen.heroes[0].equipment[scrollCursor + cursor] + 1][1]) {
                            // Adds the precomputed deltas; only the stats fillCompare set for this
                            // slot are non-zero, and the rest add 0.
                            GameScreen.heroes[0].strength  += statDelta[0];
                            GameScreen.heroes[0].speed     += statDelta[1];
                            GameScreen.heroes[0].defense   += statDelta[2];
                            GameScreen.heroes[0].maxMp     += statDelta[3];
                            GameScreen.heroes[0].wisdom    += statDelta[4];
                            GameScreen.heroes[0].attack    += statDelta[5];
                            GameScreen.heroes[0].maxHp     += statDelta[6];
                            GameScreen.heroes[0].agility   += statDelta[7];
                            // A delta can be negative when the next tier's value is lower, so
                            // current HP or MP could end up above the new maximum.
                            if (GameScreen.heroes[0].maxHp < GameScreen.heroes[0].hp) {
                                // clamp HP to new max
                                GameScreen.heroes[0].hp = GameScreen.heroes[0].maxHp;
                            }
                            if (GameScreen.heroes[0].maxMp < GameScreen.heroes[0].mp) {
                                // clamp MP to new max
                                GameScreen.heroes[0].mp = GameScreen.heroes[0].maxMp;
                            }
                            mode = 0;
                            // pay the cost of the next tier and raise the item to it
                            MenuPanel.money -= GameScreen.itemStats[GameScreen.heroes[0].equipment[scrollCursor + cursor] + 1][1];
                            GameScreen.heroes[0].equipment[scrollCursor + cursor]++;
                        } else {
                            message = "金钱不足";
                        }
                    }
                }
                break;
            default:
                break;
            }
            break;

        case 1:
            switch(mode) {
            case 0:
                // list mode
                if (key == -7) {
                    // BACK: close detail, return to game menu
                    close();
                    if (GameScreen.state != 0) {
                        GameScreen.state = 0;
                        return;
                    }
                } else {
                    if (key != -5 && key != -6) {
                        if (key == -1) {
                            // Same up handling as the gear list: at the top row the list scrolls
                            // back instead.
                            cursor--;
                            if (cursor < 0) {
                                cursor = 0;
                                if (scrollCursor > 0) {
                                    scrollCursor--;
                                }
                            }
                        } else {
                            if (key == -2) {
                                cursor++;
                                // Past the last visible row, down scrolls instead, but cursor +
                                // scrollCursor may not exceed 6. Example: cursor 5 with
                                // scrollCursor 1 is entry 6; one more down makes scrollCursor 2,
                                // the sum 7, and the step is undone.
                                if (cursor > 5) {
                                    cursor = 5;
                                    scrollCursor++;
                                    if (cursor + scrollCursor > 6) {
                                        scrollCursor--;
                                    }
                                }
                            }
                        }
                    } else {
                        // OK: the first four rows are active skills, the rest passive ones
                        int state = cursor + scrollCursor < 4 ? GameScreen.heroes[0].getSkillAvailability(GameScreen.heroes[0].activeSkills[cursor + scrollCursor]) : GameScreen.heroes[0].getSkillAvailability(GameScreen.heroes[0].passiveSkills[cursor + scrollCursor - 4]);
                        // Rows 0..3 look up activeSkills and rows 4 and up look up passiveSkills
                        // at row - 4. The availability code is then read as in the gear list: 1
                        // and 2 show a message, and 0 opens the confirm screen.
                        if (state == 1) {
                            message = "无法升级";
                        } else if (state == 0) {
                            mode = 1;
                            // The level passed comes from skillLevels indexed by list row, not by
                            // skill id; confirm and paint use the same index.
                            fillSkillText(cursor + scrollCursor < 4 ? GameScreen.heroes[0].activeSkills[cursor + scrollCursor] : GameScreen.heroes[0].passiveSkills[cursor + scrollCursor - 4], GameScreen.heroes[0].skillLevels[scrollCursor + cursor]);
                        } else {
                            message = "已满级";
                        }
                    }
                }
                break;
            case 1:
                // confirm mode
                if (key == -7) {
                    // BACK/CLEAR: return to list without upgrading
                    mode = 0;
                } else {
                    if (key == -5 || key == -6) {
                        // OK: upgrade skill, cost = (level+1)*2000
                        if (MenuPanel.money >= (GameScreen.heroes[0].skillLevels[scrollCursor + cursor] + 1) * 2000) {
                            MenuPanel.money -= (GameScreen.heroes[0].skillLevels[scrollCursor + cursor] + 1) * 2000;
                            GameScreen.heroes[0].skillLevels[scrollCursor + cursor]++;
                            mode = 0;
                        } else {
                            message = "金钱不足";
                        }
                    }
                }
                break;
            default:
                break;
            }
            break;

        case 2:
            // The token tab has no list mode; each LEFT or RIGHT step trades one token for
            // coinPerToken gold right away.
            if (key == -3) {
                // LEFT: decrement token choice
                tokenChoice--;
                // At 0 the choice is clamped and nothing is sold, so the return skips the trade
                // below.
                if (tokenChoice < 0) {
                    tokenChoice = 0;
                    return;
                }
                // converting token → gold
                MenuPanel.tokenCount--;
                MenuPanel.money += coinPerToken;
            } else if (key == -4) {
                // RIGHT: increment token choice
                tokenChoice++;
                // The cap from open allows at most money / coinPerToken purchases beyond the owned
                // tokens, so buying within it keeps money at zero or above for this session.
                if (tokenChoice > tokenMax) {
                    // revert: already at max
                    tokenChoice--;
                    return;
                }
                // converting gold → token
                MenuPanel.tokenCount++;
                MenuPanel.money -= coinPerToken;
            } else if (key == -5 || key == -6) {
                // OK: confirm and exit
                close();
                if (GameScreen.state != 0) {
                    GameScreen.state = 0;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Draws in panel coordinates after translating, then undoes the translation so the bubble is
     * drawn in screen coordinates. Anchors follow the Graphics constants: 17 is TOP|HCENTER, 24
     * TOP|RIGHT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT and 0 TOP|LEFT.
     */
    public final void paint(Graphics g) {
        // center the 176x204 menu panel on screen
        g.translate((Screen.width - 176) / 2, (Screen.height - 204) / 2);
        Draw.drawFrame(g, 7, 10, 162, 197, 0x3F7E);
        // The clip is in translated coordinates, so this rectangle starts at the panel origin and
        // reaches past the panel.
        g.setClip(0, 0, Screen.width, Screen.height);
        switch(tab) {
        case 0:
            // gear upgrade screen
            g.setColor(0xD4B85B);
            g.drawString("装备升级", 88, 17, 17);
            switch(mode) {
            case 0:
                for (int i = 0; i < 6; i++) {
                    g.drawImage(IMG[0], 88, 68 + i * 25, 17);
                    // Column 5 of an item's row picks its name colour from charColors.
                    g.setColor(MenuPanel.charColors[GameScreen.itemStats[GameScreen.heroes[0].equipment[scrollCursor + i]][5]]);
                    g.drawString(GameScreen.itemNames[GameScreen.heroes[0].equipment[scrollCursor + i]][0], 70, 68 + i * 25 - 2, 36);
                    // panel viewport: 100x20 clip rectangle per row
                    g.setClip(25, 48 + i * 25, 100, 20);
                    // the clip shows the gauge frame matching the row's upgrade state
                    g.drawImage(IMG[4], 25, 48 + i * 25 - getGearAvailability(GameScreen.heroes[0].equipment[scrollCursor + i]) * 20, 0);
                    // Restores the full clip so the next row's name is not cut by this row's
                    // 100x20 window.
                    g.setClip(0, 0, Screen.width, Screen.height);
                }
                // The pointer sprite sits 15 pixels above the selected row's position at y = 68 +
                // cursor * 25.
                g.drawImage(IMG[3], 10, 68 + cursor * 25 - 15, 0);
                break;
            case 1:
                g.setColor(previewColor[0]);
                // The old name is right-anchored and the new name left-anchored, half a cell on
                // either side of the centred arrow.
                g.drawString(previewLabel[0], 88 - Draw.cellWidth / 2, 48, 24);
                g.setColor(65280);
                g.drawString("→", 88, 48, 17);
                g.setColor(previewColor[1]);
                g.drawString(previewLabel[1], 88 + Draw.cellWidth / 2, 48, 0);
                // Stat rows come in old/new pairs at indices 2-3, 4-5 and 6-7 and are drawn at y
                // 68, 88 and 108, since yy / 2 * 20 gives 20, 40 and 60. A null old label hides
                // its row, as fillCompare does for slot 4.
                int yy = 2;
                while (yy < 8) {
                    if (previewLabel[yy] != null) {
                        g.setColor(0xFFFFFF);
                        g.drawString(previewLabel[yy], 88 - Draw.cellWidth / 2, 48 + yy / 2 * 20, 24);
                        g.setColor(65280);
                        g.drawString("→", 88, 48 + yy / 2 * 20, 17);
                        g.setColor(0xFFFFFF);
                        g.drawString(previewLabel[yy + 1], 88 + Draw.cellWidth / 2, 48 + yy / 2 * 20, 0);
                    }
                    yy += 2;
                }
                // column 1 of the next tier holds its gold cost
                g.drawString("升级需要" + GameScreen.itemStats[GameScreen.heroes[0].equipment[scrollCursor + cursor] + 1][1], 88, 138, 17);
                g.setColor(0xFFFFFF);
                g.drawString("确定", 20, 198, 36);
                g.drawString("返回", 156, 198, 40);
                break;
            default:
                break;
            }
            break;

        case 1:
            // skill upgrade screen
            g.setColor(0xD4B85B);
            g.drawString("技能升级", 88, 12, 17);
            switch(mode) {
            case 0:
                g.setColor(0xDDEEEE);
                for (int i = 0; i < 6; i++) {
                    g.drawImage(IMG[0], 80, 68 + i * 25, 17);
                    // Uses the same active/passive split as onKey: rows below 4 name activeSkills
                    // and later rows name passiveSkills at row - 4.
                    g.drawString(scrollCursor + i < 4 ? PlayerUnit.skillDescriptions[GameScreen.heroes[0].activeSkills[scrollCursor + i]][0] : PlayerUnit.skillDescriptions[GameScreen.heroes[0].passiveSkills[scrollCursor + i - 4]][0], 65, 68 + i * 25 - 2, 36);
                    // panel viewport: 100x20 clip rectangle per row at x=20
                    g.setClip(20, 48 + i * 25, 100, 20);
                    // the clip shows the gauge frame matching the skill's upgrade state
                    g.drawImage(IMG[4], 20, 48 + i * 25 - (scrollCursor + i < 4 ? GameScreen.heroes[0].getSkillAvailability(GameScreen.heroes[0].activeSkills[scrollCursor + i]) : GameScreen.heroes[0].getSkillAvailability(GameScreen.heroes[0].passiveSkills[scrollCursor + i - 4])) * 20, 0);
                    g.setClip(0, 0, Screen.width, Screen.height);
                }
                g.drawImage(IMG[3], 5, 68 + cursor * 25 - 15, 0);
                // scrollbar for the skill list
                Draw.drawScrollBar(g, 146, 59, 7, 120, scrollCursor, 5, IMG[1]);
                break;
            case 1:
                g.setColor(0xFFFFFF);
                // Read here only for the price; fillSkillText wrapped the description for this
                // same level when the confirm screen opened.
                int curLvl = GameScreen.heroes[0].skillLevels[scrollCursor + cursor];
                // description lines of the selected skill at its current level
                for (int yy = 0; yy < skillDescLines[0].length; yy++) {
                    g.drawString(skillDescLines[0][yy], 88, 48 + yy * 21, 17);
                }
                // cost (curLvl+1)*2000
                g.drawString("升级需要" + (curLvl + 1) * 2000, 88, 138, 17);
                g.drawString("确定", 20, 198, 36);
                g.drawString("返回", 156, 198, 40);
                break;
            default:
                break;
            }
            break;

        case 2:
            // token exchange screen
            Draw.drawPanel(g, 9, 12, 158, 193, IMG[9]);
            Draw.resetClip(g);
            g.setColor(0xD4B85B);
            g.drawString("真元兑换", 88, 12, 17);
            g.drawImage(IMG[6], 35, 80, 0);
            g.drawImage(IMG[7], 110, 120, 0);
            // Gets tokenMax + 1, the number of choices 0..tokenMax, together with the current
            // choice.
            Draw.drawSlider(g, 35, 100, tokenMax + 1, 100, tokenChoice, 0, IMG[5]);
            // Both counts use the 7x9 digit strip in IMG[8], each with the width numberWidth gives
            // for its value.
            Draw.drawDigitRow(g, IMG[8], 60, 82, 7, 9, Draw.numberWidth(MenuPanel.money), MenuPanel.money);
            Draw.drawDigitRowAt(g, IMG[8], 110, 122, 7, 9, Draw.numberWidth(MenuPanel.tokenCount), MenuPanel.tokenCount);
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(0xFFFFFF);
            g.drawString("确定", 20, 198, 36);
            break;
        default:
            break;
        }
        // Undoes the panel translation so the bubble below uses screen coordinates.
        g.translate(-(Screen.width - 176) / 2, -(Screen.height - 204) / 2);
        if (!message.equals("")) {
            // The bubble shares the panel's left edge and width and sits around Screen.centerY;
            // the three nested fills leave a two-pixel border.
            int px = (Screen.width - 176) / 2;
            int py = Screen.centerY - 15;
            // bubble viewport: 176x26 clip region
            g.setClip(px, py, 176, 26);
            g.setColor(0x2A);
            g.fillRect(px, py, 176, 26);
            g.setColor(0xA5FF);
            g.fillRect(px + 1, py + 1, 174, 24);
            g.setColor(0x1D5D);
            g.fillRect(px + 2, py + 2, 172, 22);
            g.setColor(0xD4B85B);
            g.drawString(message, Screen.centerX, py + 2, 17);
        }
    }

    // fills skillDescLines[0] with the wrapped description of skill `skillId` at level `level`
    private void fillSkillText(int skillId, int level) {
        // Starts from an empty buffer so the array built below holds only this skill's
        // description.
        wrapLines.removeAllElements();
        // Wraps the description text for this skill and level to a width of 150.
        Draw.wrapText(wrapLines, PlayerUnit.getSkillDescription(skillId, level), 150, 0);
        // The array always has exactly one row, which paint reads as skillDescLines[0].
        skillDescLines = new String[1][wrapLines.size()];
        for (int i = 0; i < wrapLines.size(); i++) {
            skillDescLines[0][i] = (String) wrapLines.elementAt(i);
        }
    }

    // 2 when the tier is the last of its series of ten (maxed), 0 when it can still be upgraded
    private static int getGearAvailability(int tier) {
        return tier % 10 == 9 ? 2 : 0;
    }

    // fills the before/after preview for upgrading equipment `slot` to tier `upgraded`
    private void fillCompare(int slot, int upgraded) {
        // Reads the tier through cursor + scrollCursor; the caller passes that same sum as slot,
        // so both refer to one item.
        previewColor[0] = MenuPanel.charColors[GameScreen.itemStats[GameScreen.heroes[0].equipment[cursor + scrollCursor]][5]];
        previewColor[1] = MenuPanel.charColors[GameScreen.itemStats[GameScreen.heroes[0].equipment[cursor + scrollCursor] + 1][5]];
        previewLabel[0] = GameScreen.itemNames[GameScreen.heroes[0].equipment[cursor + scrollCursor]][0];
        previewLabel[1] = GameScreen.itemNames[GameScreen.heroes[0].equipment[cursor + scrollCursor] + 1][0];
        // zero all delta slots
        statDelta[0] = 0;
        statDelta[1] = 0;
        statDelta[2] = 0;
        statDelta[3] = 0;
        statDelta[4] = 0;
        statDelta[5] = 0;
        statDelta[6] = 0;
        statDelta[7] = 0;
        // columns 2..4 of the item table hold the stats raised by each slot
        switch(slot) {
        case 0:
            // Each delta is the next tier's column minus the current tier's. Example: column 2 at
            // 10 now and 14 next gives +4 strength on confirm.
            statDelta[0] = GameScreen.itemStats[upgraded][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
            statDelta[7] = GameScreen.itemStats[upgraded][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
            statDelta[5] = GameScreen.itemStats[upgraded][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
            // upgraded - 1 is the current tier, so each label pair shows the current value first
            // and the next value second.
            previewLabel[2] = "攻:" + GameScreen.itemStats[upgraded - 1][2];
            previewLabel[3] = "" + GameScreen.itemStats[upgraded][2];
            previewLabel[4] = "术:" + GameScreen.itemStats[upgraded - 1][3];
            previewLabel[5] = "" + GameScreen.itemStats[upgraded][3];
            // shown divided by 100
            previewLabel[6] = "运:" + GameScreen.itemStats[upgraded - 1][4] / 100;
            previewLabel[7] = "" + GameScreen.itemStats[upgraded][4] / 100;
            previewColor[2] = MenuPanel.charColors[0];
            previewColor[3] = MenuPanel.charColors[0];
            previewColor[4] = MenuPanel.charColors[3];
            previewColor[5] = MenuPanel.charColors[3];
            previewColor[6] = MenuPanel.charColors[5];
            previewColor[7] = MenuPanel.charColors[5];
            break;
        case 1:
            // Slot 1 maps columns 2, 3 and 4 to speed, wisdom and maxHp.
            statDelta[1] = GameScreen.itemStats[upgraded][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
            statDelta[4] = GameScreen.itemStats[upgraded][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
            statDelta[6] = GameScreen.itemStats[upgraded][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
            previewLabel[2] = "御:" + GameScreen.itemStats[upgraded - 1][2];
            previewLabel[3] = "" + GameScreen.itemStats[upgraded][2];
            previewLabel[4] = "界:" + GameScreen.itemStats[upgraded - 1][3];
            previewLabel[5] = "" + GameScreen.itemStats[upgraded][3];
            previewLabel[6] = "血:" + GameScreen.itemStats[upgraded - 1][4];
            previewLabel[7] = "" + GameScreen.itemStats[upgraded][4];
            previewColor[2] = MenuPanel.charColors[1];
            previewColor[3] = MenuPanel.charColors[1];
            previewColor[4] = MenuPanel.charColors[6];
            previewColor[5] = MenuPanel.charColors[6];
            previewColor[6] = MenuPanel.charColors[4];
            previewColor[7] = MenuPanel.charColors[4];
            break;
        case 2:
            // Slot 2 maps columns 2, 3 and 4 to strength, speed and maxMp.
            statDelta[0] = GameScreen.itemStats[upgraded][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
            statDelta[1] = GameScreen.itemStats[upgraded][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
            statDelta[3] = GameScreen.itemStats[upgraded][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
            previewLabel[2] = "攻:" + GameScreen.itemStats[upgraded - 1][2];
            previewLabel[3] = "" + GameScreen.itemStats[upgraded][2];
            previewLabel[4] = "御:" + GameScreen.itemStats[upgraded - 1][3];
            previewLabel[5] = "" + GameScreen.itemStats[upgraded][3];
            previewLabel[6] = "精:" + GameScreen.itemStats[upgraded - 1][4];
            previewLabel[7] = "" + GameScreen.itemStats[upgraded][4];
            previewColor[2] = MenuPanel.charColors[6];
            previewColor[3] = MenuPanel.charColors[6];
            previewColor[4] = MenuPanel.charColors[7];
            previewColor[5] = MenuPanel.charColors[7];
            previewColor[6] = MenuPanel.charColors[4];
            previewColor[7] = MenuPanel.charColors[4];
            break;
        case 3:
            // Slot 3 maps columns 2, 3 and 4 to agility, wisdom and defense; column 4 is shown
            // divided by 100, as in slot 0.
            statDelta[7] = GameScreen.itemStats[upgraded][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
            statDelta[4] = GameScreen.itemStats[upgraded][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
            statDelta[2] = GameScreen.itemStats[upgraded][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
            previewLabel[2] = "术:" + GameScreen.itemStats[upgraded - 1][2];
            previewLabel[3] = "" + GameScreen.itemStats[upgraded][2];
            previewLabel[4] = "界:" + GameScreen.itemStats[upgraded - 1][3];
            previewLabel[5] = "" + GameScreen.itemStats[upgraded][3];
            previewLabel[6] = "闪:" + GameScreen.itemStats[upgraded - 1][4] / 100;
            previewLabel[7] = "" + GameScreen.itemStats[upgraded][4] / 100;
            previewColor[2] = MenuPanel.charColors[6];
            previewColor[3] = MenuPanel.charColors[6];
            previewColor[4] = MenuPanel.charColors[7];
            previewColor[5] = MenuPanel.charColors[7];
            previewColor[6] = MenuPanel.charColors[4];
            previewColor[7] = MenuPanel.charColors[4];
            break;
        case 4:
            // Slot 4 uses only columns 2 and 3, for agility and attack; column 3 is shown divided
            // by 100.
            statDelta[7] = GameScreen.itemStats[upgraded][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
            statDelta[5] = GameScreen.itemStats[upgraded][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
            previewLabel[2] = "术:" + GameScreen.itemStats[upgraded - 1][2];
            previewLabel[3] = "" + GameScreen.itemStats[upgraded][2];
            previewLabel[4] = "运:" + GameScreen.itemStats[upgraded - 1][3] / 100;
            previewLabel[5] = "" + GameScreen.itemStats[upgraded][3] / 100;
            // this slot has only two stats, the third row stays empty
            previewLabel[6] = null;
            previewLabel[7] = null;
            previewColor[2] = MenuPanel.charColors[6];
            previewColor[3] = MenuPanel.charColors[6];
            previewColor[4] = MenuPanel.charColors[7];
            previewColor[5] = MenuPanel.charColors[7];
            previewColor[6] = MenuPanel.charColors[4];
            previewColor[7] = MenuPanel.charColors[4];
            break;
        case 5:
            // Slot 5 maps columns 2, 3 and 4 to maxHp, maxMp and defense; column 4 is shown
            // divided by 100.
            statDelta[6] = GameScreen.itemStats[upgraded][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
            statDelta[3] = GameScreen.itemStats[upgraded][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
            statDelta[2] = GameScreen.itemStats[upgraded][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
            previewLabel[2] = "血:" + GameScreen.itemStats[upgraded - 1][2];
            previewLabel[3] = "" + GameScreen.itemStats[upgraded][2];
            previewLabel[4] = "精:" + GameScreen.itemStats[upgraded - 1][3];
            previewLabel[5] = "" + GameScreen.itemStats[upgraded][3];
            previewLabel[6] = "闪:" + GameScreen.itemStats[upgraded - 1][4] / 100;
            previewLabel[7] = "" + GameScreen.itemStats[upgraded][4] / 100;
            previewColor[2] = MenuPanel.charColors[0];
            previewColor[3] = MenuPanel.charColors[0];
            previewColor[4] = MenuPanel.charColors[5];
            previewColor[5] = MenuPanel.charColors[5];
            previewColor[6] = MenuPanel.charColors[3];
            previewColor[7] = MenuPanel.charColors[3];
            break;
        // A slot outside 0..5 leaves all deltas at zero and keeps the stat labels from the
        // previous call.
        default:
            break;
        }
    }
}

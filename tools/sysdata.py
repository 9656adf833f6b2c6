#!/usr/bin/env python3
"""sysdata.py -- writes the four tables GameScreen reads in its static block and loadMissions.

Run from the repository root: python3 tools/sysdata.py
Output: src/main/resources/scene/XExpre.sys, XMission.sys, XMissionList.sys, XBugbear.sys

All DataInputStream, big-endian; UTF = writeUTF (u16 length + UTF-8).

XExpre.sys (GameScreen.loadItems): short N; per item UTF name, UTF descA, UTF descB
(itemNames[i][1] = descA + "。" + descB), 7 shorts s0..s6 (itemStats[i]).
    s0  low byte = type: 0/1/2 weapon of hero 0/1/2, 4/5/6 armour slots 1..3, 7/8 accessory
        slots 4/5, 9 collectible, 100 consumable. High byte flags: bits 8-10 restore kind
        (0 HP, 1 MP, 2 both), bit 11 usable in battle, bit 12 special (kind 0: escape from a
        cave battle), bit 13 revive a downed hero, bit 14 whole party.
    s1  price (sell = s1 / 2; upgrading to id t costs s1 of t)
    s2..s4  consumable: restore % of max (s3 flat = 0: MenuPanel counts it in 1/1024, the
        battle in points, so only the percentage agrees); equipment: the three stats of the
        slot as UpgradeMenu labels them (crit, dodge shown / 100)
    s5  colour index 0..9 into MenuPanel.charColors (the tier), s6 unused
  Ids: 0..79 equipment in series of ten (tier = id % 10; UpgradeMenu walks id + 1 and stops at
  tier 9): 0 hero 0 weapon, 10 hero 1 weapon, 20 hero 2 weapon, 30/40/50 armour, 60/70
  accessories, matching the new game's slots {i*10, 30, 40, 50, 60, 70}. 80..92 consumables
  (the battle shop lists exactly 80..92; the monsters drop some of them).

XMission.sys (GameScreen.loadMissions): u8 N; N signed bytes = missionData (all 0 at the
  start). Indexes the scenes test and set (tools/scene.py, MISSION_* there).

XMissionList.sys (loadMissionList): short N; N UTF task texts "title：body" (the full-width
  colon is required). N <= 127 (the save stores it as a signed byte).

XBugbear.sys (loadBugbears): short N; per monster kind: int c0, shorts c1..c11; short P, then
  2P shorts of (skill id, percent) pairs, or two dummy shorts when P == 0; UTF name; short D,
  D x (short item id, short percent). Columns: c0 HP bonus, c1 attack, c2 defence, c3 crit %,
  c4 dodge %, c5 buff power, c6 magic defence, c7 follow-up status skill, c8 its chance %,
  c9 exp and c10 gold of a scripted fight, c11 HP-bar height. Rows 0..2 are the kinds the
  scenes' encounter tables use, 3 and 4 the scripted battles' (tools/scene.py). P = 0: the
  monster only strikes.
  The pairs are rolled in order each turn (BattleScreen.update node 0); a hit casts that skill
  with the cursor magic_<id>. How a monster acts is set by its sprite id (the encounter table's
  animId, SkillAction.performMonsterAction): 0, 8, 10, 14, 15 strike or cast; 1, 7, 12, 13, 16 act
  only through the skill cursor, so their rows need a first pair at 100 (else a
  NullPointerException); 2..6, 9, 11, 17..19 only strike. Follow-up c7 (SkillAction.endTurn,
  PlayerUnit.mapTable row): 1 or 11 armour break, 8 freeze (16 reads heroes[2], so not with a
  smaller party); 5 and 15 (burn) deal no damage to a hero. Skill 1 takes
  unitStats[1][skill level] % (50 at level 0) off the hero's speed and wisdom for three rounds.
"""
import os
import struct

OUT = 'src/main/resources/scene'


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# ---------------------------------------------------------------- items
TIER = ['', '+1', '+2', '+3', '+4', '+5', '+6', '+7', '+8', '+9']

# series base id, type, name, descA, price base, stat labels, per-tier stats (s2, s3, s4)
SERIES = [
    (0, 0, '凌天剑', '楚凌天专属武器', 200, '攻、术、运', lambda t: (20 + 12 * t, 5 + 4 * t, 100 * t)),
    (10, 1, '流云扇', '悠雨专属武器', 200, '攻、术、运', lambda t: (15 + 8 * t, 12 + 8 * t, 100 * t)),
    (20, 2, '玄木杖', '白泽专属武器', 200, '攻、术、运', lambda t: (12 + 6 * t, 18 + 10 * t, 50 * t)),
    (30, 4, '布衣', '护甲', 150, '御、界、血', lambda t: (8 + 6 * t, 5 + 4 * t, 20 + 20 * t)),
    (40, 5, '护腕', '护腕', 120, '攻、御、精', lambda t: (4 + 3 * t, 4 + 3 * t, 2 + 2 * t)),
    (50, 6, '头巾', '头饰', 120, '术、界、闪', lambda t: (4 + 3 * t, 4 + 3 * t, 50 * t)),
    (60, 7, '玉佩', '饰品', 180, '术、运', lambda t: (5 + 4 * t, 100 * t, 0)),
    (70, 8, '灵符', '饰品', 180, '血、精、闪', lambda t: (20 + 15 * t, 2 + 2 * t, 50 * t)),
]

HP, MP, BOTH = 0, 1, 2
BATTLE, SPECIAL, REVIVE, PARTY = 0x08, 0x10, 0x20, 0x40

# id 80..92: name, descA, descB, restore kind, flags, price, percent
CONSUMABLES = [
    ('止血草', '恢复少量生命', '单人恢复25%生命', HP, BATTLE, 50, 25),
    ('金创药', '恢复生命', '单人恢复50%生命', HP, BATTLE, 150, 50),
    ('续命丹', '恢复全部生命', '单人恢复100%生命', HP, BATTLE, 400, 100),
    ('清心散', '恢复少量法力', '单人恢复25%法力', MP, BATTLE, 60, 25),
    ('凝神丹', '恢复法力', '单人恢复50%法力', MP, BATTLE, 180, 50),
    ('玉露丸', '恢复全部法力', '单人恢复100%法力', MP, BATTLE, 450, 100),
    ('培元丹', '恢复生命与法力', '单人恢复30%生命和法力', BOTH, BATTLE, 200, 30),
    ('九转金丹', '恢复生命与法力', '单人恢复60%生命和法力', BOTH, BATTLE, 500, 60),
    ('回春散', '全队恢复生命', '全队恢复30%生命', HP, BATTLE | PARTY, 300, 30),
    ('百花露', '全队恢复法力', '全队恢复30%法力', MP, BATTLE | PARTY, 300, 30),
    ('天香续命露', '全队恢复生命与法力', '全队恢复50%生命和法力', BOTH, BATTLE | PARTY, 800, 50),
    ('还魂丹', '复活倒下的同伴', '战斗中复活一人并恢复20%生命', HP, BATTLE | REVIVE, 600, 20),
    ('遁地符', '从洞穴战斗中逃脱', '只能在洞穴中的战斗里使用', HP, BATTLE | SPECIAL, 200, 0),
]


def items():
    rows = []
    for base, kind, name, desc, price, labels, stats in SERIES:
        for t in range(10):
            s2, s3, s4 = stats(t)
            rows.append((name + TIER[t], desc, labels + '随等级提升',
                         [kind, price * (t + 1), s2, s3, s4, t, 0]))
    for name, a, b, restore, flags, price, pct in CONSUMABLES:
        rows.append((name, a, b, [((flags | restore) << 8) | 100, price, pct, 0, 0, 0, 0]))
    assert len(rows) == 93
    out = struct.pack('>h', len(rows))
    for name, a, b, s in rows:
        out += utf(name) + utf(a) + utf(b) + struct.pack('>7h', *s)
    return out


# ---------------------------------------------------------------- missions and tasks
MISSIONS = [0] * 16

TASKS = [
    '初入江湖：与村口的老者谈一谈，打听附近的消息。',
    '村中宝箱：老者说村子西南角有一只宝箱，里面有留给你的东西。',
    '青云林：过桥往东便是青云林，林中妖物横行，小心前行。',
    '封天印：能量充满后，按0号键开启封天印，吸取附近的妖物。',
]


def missions():
    return bytes([len(MISSIONS)]) + bytes(v & 0xff for v in MISSIONS)


def tasks():
    assert all('：' in t for t in TASKS) and len(TASKS) <= 127
    return struct.pack('>h', len(TASKS)) + b''.join(utf(t) for t in TASKS)


# ---------------------------------------------------------------- monster kinds
# c0 HP, c1 atk, c2 def, c3 crit, c4 dodge, c5 buff, c6 mdef, c7 status skill, c8 chance,
# c9 exp, c10 gold, c11 bar height; name; drops (item id, percent); skills (id, percent)
# A random fight sets HP, attack and defences from the scene level (BattleScreen.initBattle) and
# adds c0, c1, c2, c6; a blow below 10 still takes 10..19. At levels 1..3 a kind's HP comes to
# 364..458 + c0 (a lone hero's foes lose 60 %): with c0 about -250 a new game's blow (about 66)
# fells one in one or two, so the hero (150 HP, 200 after the elder) outlasts three of them.
# A scripted fight takes c0 as the HP itself, so it uses rows 3 and 4 only.
MONSTERS = [
    # sprite 0: strikes, or one time in four 碧水滔天 on the whole party
    ([-260, 5, 2, 5, 5, 0, 2, 0, 0, 20, 15, 40], '野狼', [(80, 30)], [(9, 25)]),
    # sprite 1 acts only through a skill: 五雷轰顶 on one hero, every turn
    ([-240, 8, 4, 5, 3, 0, 3, 0, 0, 30, 25, 40], '山魈', [(80, 30), (83, 20)], [(2, 100)]),
    # sprite 2 strikes; three times in ten the blow breaks the hero's armour (skill 1)
    ([-220, 10, 6, 3, 0, 0, 8, 1, 30, 45, 40, 40], '树妖', [(81, 15), (83, 20)], []),
    # the battle tutorial's target: it outlasts the lesson and barely strikes back
    ([3000, 1, 0, 0, 0, 0, 0, 0, 0, 10, 10, 40], '木人', [], []),
    ([200, 12, 6, 5, 0, 0, 8, 0, 0, 120, 100, 50], '树妖王', [(82, 100)], []),
]


def bugbears():
    out = struct.pack('>h', len(MONSTERS))
    for c, name, drops, skills in MONSTERS:
        out += struct.pack('>i', c[0]) + struct.pack('>11h', *c[1:])
        out += struct.pack('>h', len(skills))
        out += b''.join(struct.pack('>hh', i, p) for i, p in skills) or struct.pack('>hh', 0, 0)
        out += utf(name) + struct.pack('>h', len(drops))
        out += b''.join(struct.pack('>hh', i, p) for i, p in drops)
    return out


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, data in (('XExpre.sys', items()), ('XMission.sys', missions()),
                       ('XMissionList.sys', tasks()), ('XBugbear.sys', bugbears())):
        open(os.path.join(OUT, name), 'wb').write(data)


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""scene.py -- writes the scenes read by unnamed.Player.clear() and Camera.readMap(), the event
table read by Player.showMessage(), the tile set and the sprite shadow.

Run from the repository root: python3 tools/scene.py
Output: src/main/resources/scene/S<id>.sys, scene/XEvent.sys, scene/tiles.png, yingzi.png

Scene file /scene/S<id>.sys (DataInputStream, big-endian; UTF = writeUTF):
    UTF title; byte music ("<music>.mid"); byte effect (weather 0/1/2); byte level
    short w, h (tiles of 24 px); UTF tile-set image;
    w*h bytes ground, w*h bytes cover (0 = none), w*h bytes collision
        (0 free, 1 blocked, 2.. an event tile whose code is the event id), row by row
    byte n; n x (short x, short y, byte dir)            entry points, world px of the feet;
                                                        dir 0 up 1 down 2 left 3 right
    byte n; n x (byte animId, byte row)                 encounter table: monster<animId>,
                                                        XBugbear row
    byte n; n x (byte x1, y1, x2, y2, scene, entry;     exits (tiles); scene 0 = game cleared
                 byte t; t x 3 bytes)
    byte n; n x (short x1, y1, x2, y2, kind;            event zones (tiles); kind 0 fires
                 byte t; t x 3 shorts)                  inside, 1 outside, 2 is solid
    byte n; n x prop, then byte n; n x item, each:
        UTF anim; byte id; byte kind (1 = can be touched); byte type (code returned, 1..49);
        byte flags (1 shadow, 2 touchable, 4 top pass, 8 bottom pass);
        short x, y, destX, destY; byte action; byte t; t x 3 shorts
    byte n; n x (UTF anim, byte battleId, short x, short y, short range)   wandering monsters
Trigger triples are (mission index, required value, event id): the first whose missionData
value matches runs the event; an exit or zone with a match is blocked by its event, a prop or
item with no match is solid. An item's first mission index is its own flag (0 -> 10 on touch).

Event table /scene/XEvent.sys: short n; per event byte c; per command byte opcode, short length,
length argument bytes. Opcodes (Player.openCommand; the writers are the functions below):
    0 TEXT      UTF speaker ("" for none), UTF text; waits for the player
    1 TASK      byte op (0 new: MenuPanel.addTask, 1 completed: removeTask if open, then
                addCompletedTask, 2 dropped: removeTask, 3 markChanged), byte task id
    2 GIVE      short item, short n: item >= 0 MenuPanel.addItem; < 0 the leader's
                PlayerUnit.applyStatBonus (-1 gold, -2 exp, -3 agility, -4 attack, -5 wisdom,
                -7 level, -8 maxHp, -9 maxMp)
    3 TAKE      short item, short n: MenuPanel.consumeItem
    4 SET       byte index, byte value: GameScreen.missionData, then updateProps
    5 SEAL      byte gauge: GameScreen.resetGauge
    6 UPGRADE   byte tab: UpgradeMenu.open, state 7; ends the event
    7 BATTLE    byte round, byte phase (BattleScreen.battleTrigger; round 0 never comes), byte n,
                n x (byte monster animation id, byte XBugbear row): a scripted battle; the event
                goes on at the trigger and after the battle
    8 TRIGGER   byte round, byte phase: the battle's next trigger
    9 TUTORIAL  byte step: the battle's current step becomes tutorial step 27 for the next text
                (BattleScreen: 1 shows one more text, 2 attacks, 3..13 go on, 14 to scene 98)
   10 JOIN      byte k: GameScreen2.heroes[k] joins GameScreen.heroes
   11 MUSIC     byte n: "<n>.mid", kept as the scene music
   12 FIGHT     byte 0/1: GameScreen.fighting (capture mode)
   13 EFFECT    byte kind, int value: 0 hideMap, 1 clearColor (-1 off), 2 flash, 3 shake value
                frames, 4 showHintBottom, 5 bugbearReady, 6 spawnEnabled, 7 level, 8
                Player.forceHud, 9 autoMove (auto battle)

Mission indexes (XMission.sys, tools/sysdata.py) are the MISSION_* names below.
"""
import os
import struct
import zlib

OUT = 'src/main/resources'


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def png(path, w, h, pixel):
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    open(path, 'wb').write(data)


# ---------------------------------------------------------------- tile set: one row of 24x24 cells
# index: (colour, blocked) -- flat colours; blocked cells get a dark 1-px edge
TILES = [
    ((0x4C, 0xA0, 0x48), False),   # 0 grass
    ((0xC8, 0xA0, 0x64), False),   # 1 path
    ((0x30, 0x70, 0xD0), True),    # 2 water
    ((0x70, 0x70, 0x70), True),    # 3 stone wall
    ((0x6B, 0x45, 0x20), True),    # 4 tree trunk
    ((0x1E, 0x5A, 0x1E), False),   # 5 tree top (cover)
    ((0x8B, 0x5A, 0x2B), False),   # 6 bridge
    ((0xB0, 0x80, 0x50), True),    # 7 house wall
    ((0x90, 0x28, 0x20), False),   # 8 roof (cover)
    ((0x6C, 0xC0, 0x60), False),   # 9 flowers
]
TILESET = '/scene/tiles.png'


def tileset(path):
    def pixel(x, y):
        colour, blocked = TILES[x // 24]
        cx, cy = x % 24, y % 24
        if blocked and (cx == 0 or cy == 0 or cx == 23 or cy == 23):
            return tuple(c // 2 for c in colour) + (255,)
        return colour + (255,)
    png(path, 24 * len(TILES), 24, pixel)


# map characters: ground tile, collision
LEGEND = {'.': (0, 0), '=': (1, 0), '~': (2, 1), '#': (3, 1), 'T': (4, 1), 'b': (6, 0),
          'H': (7, 1), ',': (9, 0)}
# a tree or a house wall puts its top (tree crown or roof) on the cell above, as cover
COVER = {'T': 5, 'H': 8}


def layers(rows, events):
    # events: map character -> event id, drawn as stone; its collision code is the event id
    h, w = len(rows), len(rows[0])
    assert all(len(r) == w for r in rows)
    ground = bytearray(w * h)
    cover = bytearray(w * h)
    collide = bytearray(w * h)
    for y, row in enumerate(rows):
        for x, ch in enumerate(row):
            ground[y * w + x], collide[y * w + x] = (3, events[ch]) if ch in events else LEGEND[ch]
            if ch in COVER and y > 0 and rows[y - 1][x] not in '#':
                cover[(y - 1) * w + x] = COVER[ch]
    return w, h, bytes(ground), bytes(cover), bytes(collide)


def tile(tx, ty):
    # world point of the feet in the middle of a tile
    return tx * 24 + 12, ty * 24 + 16


def triples(ts, fmt):
    return struct.pack('>b', len(ts)) + b''.join(struct.pack('>3' + fmt, *t) for t in ts)


def trap(anim, kind, typ, flags, pos, action, ts):
    x, y = pos
    return (utf(anim) + struct.pack('>bbbb', 0, kind, typ, flags) + struct.pack('>4h', x, y, 0, 0)
            + struct.pack('>b', action) + triples(ts, 'h'))


def scene(s):
    w, h, ground, cover, collide = layers(s['map'], s.get('events', {}))
    out = utf(s['title']) + struct.pack('>bbb', s['music'], s['effect'], s['level'])
    out += struct.pack('>hh', w, h) + utf(TILESET) + ground + cover + collide
    out += struct.pack('>b', len(s['entries']))
    for (x, y), d in s['entries']:
        out += struct.pack('>hhb', x, y, d)
    out += struct.pack('>b', len(s['encounters']))
    out += b''.join(struct.pack('>bb', a, r) for a, r in s['encounters'])
    out += struct.pack('>b', len(s['exits']))
    for rect, target, entry, ts in s['exits']:
        out += struct.pack('>6b', *(rect + (target, entry))) + triples(ts, 'b')
    out += struct.pack('>b', len(s['zones']))
    for rect, kind, ts in s['zones']:
        out += struct.pack('>5h', *(rect + (kind,))) + triples(ts, 'h')
    for group in ('props', 'items'):
        out += struct.pack('>b', len(s[group])) + b''.join(trap(*t) for t in s[group])
    out += struct.pack('>b', len(s['bugbears']))
    for anim, battle, (x, y), rng in s['bugbears']:
        out += utf(anim) + struct.pack('>bhhh', battle, x, y, rng)
    return out


UP, DOWN, LEFT, RIGHT = 0, 1, 2, 3
NPC, CHEST, BUGBEAR = '/animationFile/npc', '/animationFile/chest', '/animationFile/bugbear'
YOUYU, BAIZE = '/animationFile/hero02', '/animationFile/hero03'

# ---------------------------------------------------------------- mission values (XMission.sys)
(MISSION_ZERO, MISSION_CHEST14, MISSION_CHEST15, MISSION_ELDER, MISSION_TRADE, MISSION_TUTOR,
 MISSION_MASTER, MISSION_YOUYU, MISSION_BOSS, MISSION_BAIZE) = range(10)
# task ids (XMissionList.sys, tools/sysdata.py)
TASK_CHEST, TASK_FOREST, TASK_SEAL = 1, 2, 3


# ---------------------------------------------------------------- event commands (unnamed.Player)
def text(speaker, words):
    return (0, utf(speaker) + utf(words))


def task(op, tid):          # op 0 new, 1 completed, 2 dropped, 3 marked as changed
    return (1, struct.pack('>bb', op, tid))


def give(item, n):          # item >= 0 into the bag; < 0 PlayerUnit.applyStatBonus on the leader
    return (2, struct.pack('>hh', item, n))


def take(item, n):
    return (3, struct.pack('>hh', item, n))


def set_(index, value):
    return (4, struct.pack('>bb', index, value))


def seal(gauge):
    return (5, struct.pack('>b', gauge))


def upgrade(tab):
    return (6, struct.pack('>b', tab))


def battle(trig, pairs):    # trig (round, phase); pairs (monster animation id, XBugbear row)
    return (7, struct.pack('>bbb', trig[0], trig[1], len(pairs))
            + b''.join(struct.pack('>bb', a, r) for a, r in pairs))


def trigger(rnd, phase):
    return (8, struct.pack('>bb', rnd, phase))


def tutorial(step):
    return (9, struct.pack('>b', step))


def join(k):
    return (10, struct.pack('>b', k))


def music(n):
    return (11, struct.pack('>b', n))


def fight(on):
    return (12, struct.pack('>b', on))


HIDEMAP, COLOR, FLASH, SHAKE, HINT, BUGBEARS_SHOWN, BATTLES, LEVEL, GAUGE, AUTO = range(10)


def effect(kind, value=0):
    return (13, struct.pack('>bi', kind, value))


# ---------------------------------------------------------------- events, by name; ids follow
# the order. A tile event's id is its collision code, so it must be 2..49.
EVENTS = {}


def event(name, *cmds):
    EVENTS[name] = (len(EVENTS), list(cmds))
    return EVENTS[name][0]


def eid(name):
    return EVENTS[name][0]


event('ELDER_FIRST',
      text('老者', '年轻人，你终于醒了。'),
      text('老者', '村子西南角有一只宝箱，里面有我留给你的东西，先去把它打开吧。'),
      task(0, TASK_CHEST), set_(MISSION_ELDER, 1))
event('ELDER_WAIT', text('老者', '宝箱就在村子西南角。'))
event('ELDER_DONE',
      text('老者', '字条你看过了吧？过桥往东便是青云林，林中妖物横行。'),
      task(1, TASK_CHEST), task(3, TASK_CHEST),
      give(-8, 50), give(-2, 30),
      text('老者', '我这点修为就传给你了。（生命上限+50，经验+30）'),
      task(0, TASK_FOREST), set_(MISSION_ELDER, 3))
event('ELDER_LATER', text('老者', '过了桥就是青云林，路上千万小心。你的真元，我可以替你兑换。'), upgrade(2))
event('CHEST14',
      text('', '宝箱打开了。箱底压着一张字条：“过桥往东便是青云林，林中妖物见人便扑，小心应对。”'),
      give(80, 3), give(83, 2), give(1, 1), give(11, 1), give(61, 1), give(-1, 200),
      text('', '得到止血草×3、清心散×2、凌天剑+1、流云扇+1、玉佩+1、金钱200。'))
event('BRIDGE', text('楚凌天', '桥那头就是青云林……还是先去见过村口的老者吧。'))
event('SMITH', text('铁匠', '刀剑要常磨。拿来我看看，要升级哪一件？'), upgrade(0))
event('TRADE_ASK', text('村妇', '孩子病了，要是有止血草就好了……'))
event('TRADE',
      text('村妇', '这是止血草？太好了！这瓶金创药你拿着。'),
      take(80, 1), give(81, 1), set_(MISSION_TRADE, 1))
event('TRADE_THANKS', text('村妇', '孩子好多了，多谢你。'))
event('TUTOR',
      text('武师', '出村之前，先跟我学学怎么打仗。这个木人就是你的对手。'),
      set_(MISSION_TUTOR, 1),
      battle((1, 0), [(3, 3)]),
      # round 1: the wheel and the attack (steps 1 and 2)
      trigger(2, 0), tutorial(1),
      text('武师', '这就是战斗。圆盘上是术、攻、御、物、绝，用方向键转动，中键确定。'),
      text('武师', '先试试攻击：确定之后，你会冲上去打木人一下。'),
      # round 2: a page, then the battle goes on (step 3)
      trigger(3, 0), tutorial(3),
      text('武师', '每个回合你出手之后，敌人也会还手。看好自己的生命。'),
      # round 3: the end of the lesson (step 14: to the training ground)
      tutorial(14),
      text('武师', '不错！随我到练武场来。'))
event('TUTOR_DONE', text('武师', '想学新招就拿钱来，要练哪一招？'), upgrade(1))
event('MASTER98',
      effect(COLOR, 0x000000),
      text('武师', '（四周忽然暗了下来……）看好了！'),
      effect(COLOR, -1), effect(FLASH), effect(SHAKE, 20),
      text('武师', '这一掌，你看清了吗？'),
      effect(HIDEMAP, 1),
      text('武师', '从今往后，战斗中按3键就能让大家自己出手。'),
      effect(HIDEMAP, 0), effect(AUTO, 1), effect(LEVEL, 3),
      set_(MISSION_MASTER, 1))
event('MASTER98_LATER', text('武师', '回村去吧，往南就是出口。'))
event('STAY', text('武师', '站住！话还没说完呢。'))
event('CHEST15',
      text('', '宝箱里是一方古印——封天印！'),
      seal(0), task(0, TASK_SEAL), effect(GAUGE, 1),
      text('', '左下角就是它的能量。能量充满后，按0号键开启封天印，吸取附近的妖物。'),
      effect(GAUGE, 0))
event('YOUYU',
      effect(BUGBEARS_SHOWN, 1),
      text('悠雨', '这些妖物缠了我一路……你也是来青云林除妖的？我和你一起走。'),
      join(1), set_(MISSION_YOUYU, 5), set_(MISSION_BAIZE, 1), effect(BUGBEARS_SHOWN, 0),
      text('悠雨', '我的法术能困住妖物，走近它们就能收服，还能给大家恢复气力。'),
      fight(1), effect(HINT, 1))
event('BOSS',
      text('树妖王', '闯进我的林子，就别想出去！'),
      music(5), battle((0, 0), [(5, 4)]), music(3),
      text('', '树妖王倒下了，林中的妖气渐渐散去。'),
      set_(MISSION_BOSS, 5), task(1, TASK_FOREST), task(3, TASK_FOREST), effect(LEVEL, 4))
event('ROOTS', text('楚凌天', '粗大的树根封住了去路……林子深处的树妖王还在。'))
event('SHRINE',
      effect(SHAKE, 30), effect(FLASH),
      text('', '石台上刻着“封天”二字。一道天雷劈下，四周的尘土都扬了起来。'))
event('BAIZE_WAIT', text('白泽', '荒原凶险，你孤身一人走不远。带上同伴再来找我。'))
event('BAIZE',
      text('白泽', '荒原上妖物横行，我陪你们一起走。'),
      join(2), set_(MISSION_BAIZE, 5),
      text('白泽', '我的冰术能冻住妖物，让它们错过出手的时机。'))
assert 2 <= eid('SHRINE') < 50


def events():
    table = sorted(EVENTS.values())
    out = struct.pack('>h', len(table))
    for _, cmds in table:
        out += struct.pack('>B', len(cmds))
        for opcode, args in cmds:
            out += struct.pack('>bH', opcode, len(args)) + args
    return out


# ---------------------------------------------------------------- scenes
VILLAGE = {
    'title': '青云村', 'music': 2, 'effect': 0, 'level': 1,
    'map': [
        '####################',
        '#..T.....,.....~~..#',
        '#......HHH.....~~T.#',
        '#.T....HHH.....~~..#',
        '#.......=......~~..#',
        '#..,....=..T...~~..#',
        '#.......=......~~.,#',
        '#.T.....=......~~..#',
        '#.......=....,.~~..#',
        '#.......=......~~..#',
        '#==============bb===',
        '#==============bb===',
        '#......,.......~~..#',
        '#.T............~~.T#',
        '#.......T......~~..#',
        '#..,...........~~..#',
        '#....T.....T...~~..#',
        '#..............~~.,#',
        '#.....,........~~..#',
        '####################',
    ],
    # 0: a new game; 1: back from the forest; 2: back from the training ground
    'entries': [(tile(3, 10), RIGHT), (tile(17, 10), LEFT), (tile(11, 12), DOWN)],
    'encounters': [(0, 0)],
    'exits': [((19, 10, 19, 11), 15, 0, [])],
    # the bridge stays closed until the elder has been heard out
    'zones': [((15, 10, 16, 11), 0, [(MISSION_ELDER, 0, eid('BRIDGE')), (MISSION_ELDER, 1, eid('BRIDGE'))])],
    'props': [
        (NPC, 1, 1, 3, tile(6, 9), 4 + DOWN,
         [(MISSION_ELDER, 0, eid('ELDER_FIRST')), (MISSION_ELDER, 3, eid('ELDER_LATER')),
          (MISSION_CHEST14, 10, eid('ELDER_DONE')), (MISSION_ZERO, 0, eid('ELDER_WAIT'))]),
        (NPC, 1, 1, 3, tile(10, 4), 4 + LEFT, [(MISSION_ZERO, 0, eid('SMITH'))]),
        (NPC, 1, 1, 3, tile(4, 5), 4 + DOWN,
         [(MISSION_TRADE, 1, eid('TRADE_THANKS')), (MISSION_CHEST14, 10, eid('TRADE')),
          (MISSION_ZERO, 0, eid('TRADE_ASK'))]),
        (NPC, 1, 1, 3, tile(12, 14), 4 + UP,
         [(MISSION_TUTOR, 0, eid('TUTOR')), (MISSION_ZERO, 0, eid('TUTOR_DONE'))]),
    ],
    'items': [(CHEST, 0, 1, 1, tile(3, 16), 0, [(MISSION_CHEST14, 0, eid('CHEST14'))])],
    'bugbears': [(BUGBEAR, 0, tile(17, 15), 36)],
}

FOREST = {
    'title': '青云林', 'music': 3, 'effect': 2, 'level': 2,
    'map': [
        '####################',
        '#T..T..T..T..T..T..#',
        '#...........T......#',
        '#.T..T...........T.#',
        '#......T....T...,..#',
        '#.T...........T....#',
        '#....T...T.........#',
        '#.T.........T...T..#',
        '#......T...........#',
        '#..T.........T...T.#',
        '====================',
        '====================',
        '#..T....T.........T#',
        '#.....T.....T......#',
        '#.T..........T.....#',
        '#.....T..,,......T.#',
        '#..T.....,,..T.....#',
        '#.......T.....T....#',
        '#.T..T.....T....T..#',
        '####################',
    ],
    # 0: from the village; 1: back from the wasteland
    'entries': [(tile(2, 10), RIGHT), (tile(17, 11), LEFT)],
    'encounters': [(0, 0), (1, 1), (2, 2)],
    'exits': [((0, 10, 0, 11), 14, 1, []),
              ((19, 10, 19, 11), 16, 0, [(MISSION_BOSS, 0, eid('ROOTS'))])],
    # a thorn thicket nobody walks through
    'zones': [((9, 15, 10, 16), 2, [])],
    'props': [
        (YOUYU, 1, 1, 3, tile(6, 12), 4 + UP, [(MISSION_YOUYU, 0, eid('YOUYU'))]),
        (BUGBEAR, 1, 1, 3, tile(15, 9), 4 + DOWN, [(MISSION_BOSS, 0, eid('BOSS'))]),
    ],
    'items': [(CHEST, 0, 1, 1, tile(17, 5), 0, [(MISSION_CHEST15, 0, eid('CHEST15'))])],
    'bugbears': [(BUGBEAR, 0, tile(8, 5), 36), (BUGBEAR, 0, tile(12, 14), 36),
                 (BUGBEAR, 0, tile(15, 6), 36)],
}

WASTELAND = {
    'title': '荒原', 'music': 1, 'effect': 1, 'level': 3,
    'map': [
        '####################',
        '#..................#',
        '#.....#.....#......#',
        '#.........S........#',
        '#..................#',
        '#...T..........T...#',
        '====================',
        '====================',
        '====================',
        '#..................#',
        '#.....T.......#....#',
        '#..................#',
        '#..T.........T.....#',
        '#..................#',
        '####################',
    ],
    'entries': [(tile(1, 7), RIGHT)],
    'encounters': [(1, 1), (2, 2)],
    # west back to the forest; east out of the story: scene 0, the game is cleared
    'exits': [((0, 6, 0, 8), 15, 1, []), ((19, 6, 19, 8), 0, 0, [])],
    'zones': [],
    # Baize joins once Youyu is in the party
    'props': [(BAIZE, 1, 1, 3, tile(10, 12), 4 + UP,
               [(MISSION_BAIZE, 0, eid('BAIZE_WAIT')), (MISSION_BAIZE, 1, eid('BAIZE'))])],
    'items': [],
    'bugbears': [(BUGBEAR, 0, tile(6, 11), 30), (BUGBEAR, 0, tile(14, 3), 30)],
    # the shrine: a tile whose collision code is its event
    'events': {'S': eid('SHRINE')},
}

TRAINING = {
    'title': '练武场', 'music': 1, 'effect': 0, 'level': 2,
    'map': [
        '##############',
        '#T....,,....T#',
        '#............#',
        '#..========..#',
        '#..=......=..#',
        '#..=......=..#',
        '#..=......=..#',
        '#..=......=..#',
        '#..=......=..#',
        '#..=......=..#',
        '#..========..#',
        '#............#',
        '#T..........T#',
        '#......=.....#',
        '#......=.....#',
        '######==######',
    ],
    # 0: after the battle tutorial (BattleScreen step 14)
    'entries': [(tile(6, 8), UP)],
    'encounters': [],
    'exits': [((6, 15, 7, 15), 14, 2, [])],
    # the ring: leaving it is stopped until the master has spoken
    'zones': [((3, 3, 10, 10), 1, [(MISSION_MASTER, 0, eid('STAY'))])],
    'props': [(NPC, 1, 1, 3, tile(6, 5), 4 + DOWN,
               [(MISSION_MASTER, 0, eid('MASTER98')), (MISSION_ZERO, 0, eid('MASTER98_LATER'))])],
    'items': [],
    'bugbears': [],
}

SCENES = {14: VILLAGE, 15: FOREST, 16: WASTELAND, 98: TRAINING}


def main():
    os.makedirs(os.path.join(OUT, 'scene'), exist_ok=True)
    for sid, s in SCENES.items():
        open(os.path.join(OUT, 'scene', 'S%d.sys' % sid), 'wb').write(scene(s))
    open(os.path.join(OUT, 'scene', 'XEvent.sys'), 'wb').write(events())
    tileset(OUT + TILESET)
    # the shadow under sprites, drawn BOTTOM|HCENTER at their feet
    png(os.path.join(OUT, 'yingzi.png'), 20, 6, lambda x, y: (0, 0, 0, 0x60))


if __name__ == '__main__':
    main()

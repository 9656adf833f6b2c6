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
length argument bytes. Opcode 0 TEXT: UTF speaker ("" for none), UTF text. Further opcodes get
new numbers; Player skips the ones it does not know.

Mission indexes (XMission.sys, tools/sysdata.py): 0 always 0, 1 village chest, 2 forest chest.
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


def layers(rows):
    h, w = len(rows), len(rows[0])
    assert all(len(r) == w for r in rows)
    ground = bytearray(w * h)
    cover = bytearray(w * h)
    collide = bytearray(w * h)
    for y, row in enumerate(rows):
        for x, ch in enumerate(row):
            ground[y * w + x], collide[y * w + x] = LEGEND[ch]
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
    w, h, ground, cover, collide = layers(s['map'])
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

# ---------------------------------------------------------------- events
E_ELDER, E_CHEST14, E_BRIDGE, E_CHEST15, E_ELDER2 = range(5)
EVENTS = [
    [('老者', '年轻人，你终于醒了。'),
     ('老者', '村外的青云林近来妖物横行。过桥之前，先去村子西南角把那只宝箱打开吧，里面有我留给你的东西。')],
    [('', '宝箱打开了。箱底压着一张字条：“过桥往东便是青云林，林中妖物见人便扑，小心应对。”')],
    [('楚凌天', '桥那头就是青云林……还是先照老者说的，去村子西南角看看那只宝箱吧。')],
    [('', '宝箱打开了，里面只有一层薄薄的灰尘。')],
    [('老者', '字条你看过了吧？过了桥就是青云林，路上千万小心。')],
]


def events():
    out = struct.pack('>h', len(EVENTS))
    for cmds in EVENTS:
        out += struct.pack('>B', len(cmds))
        for speaker, text in cmds:
            args = utf(speaker) + utf(text)
            out += struct.pack('>bH', 0, len(args)) + args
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
    # 0: a new game; 1: back from the forest
    'entries': [(tile(3, 10), RIGHT), (tile(17, 10), LEFT)],
    'encounters': [(0, 0)],
    'exits': [((19, 10, 19, 11), 15, 0, [])],
    # the bridge stays closed while the village chest is shut
    'zones': [((15, 10, 16, 11), 0, [(1, 0, E_BRIDGE)])],
    'props': [(NPC, 1, 1, 3, tile(6, 9), 4 + DOWN, [(1, 0, E_ELDER), (1, 10, E_ELDER2)])],
    'items': [(CHEST, 0, 1, 1, tile(3, 16), 0, [(1, 0, E_CHEST14)])],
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
        '===========........#',
        '===========....T...#',
        '#..T....T.........T#',
        '#.....T.....T......#',
        '#.T..........T.....#',
        '#.....T..T.......T.#',
        '#..T.........T.....#',
        '#.......T.....T....#',
        '#.T..T.....T....T..#',
        '####################',
    ],
    'entries': [(tile(2, 10), RIGHT)],
    'encounters': [(0, 0), (1, 1), (2, 2)],
    'exits': [((0, 10, 0, 11), 14, 1, [])],
    'zones': [],
    'props': [],
    'items': [(CHEST, 0, 1, 1, tile(17, 5), 0, [(2, 0, E_CHEST15)])],
    'bugbears': [(BUGBEAR, 0, tile(8, 5), 36), (BUGBEAR, 0, tile(12, 14), 36),
                 (BUGBEAR, 0, tile(15, 9), 36)],
}

SCENES = {14: VILLAGE, 15: FOREST}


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

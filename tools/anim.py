#!/usr/bin/env python3
"""anim.py -- writes the animation files read by unnamed.Animation, with their placeholder PNGs.

Run from the repository root: python3 tools/anim.py
Output: src/main/resources/animationFile/<name> (no extension) and <png>.png (flat colour).

File format (DataInputStream, big-endian):
    UTF    imagePath                    e.g. "/animationFile/hero01.png"
    short  boxX, boxY, boxW, boxH       collision box relative to the anchor point (x, y)
    byte   actionCount
      per action: byte frameCount
        per frame: short sx, sy, w, h   region of the image
                   short dx, dy         its top-left corner relative to the anchor

Every frame here is the whole w by h placeholder image. The anchor is where the game puts the
sprite: for characters the middle of the feet (dx = -w/2, dy = -h).

The table gives, per name: png, colour RRGGBBAA, w, h, dx, dy, box, frames per action.
Action and frame counts are what the callers index through Animation.setState and setFrame
(GameScreen on the map; BattleScreen and SkillAction in battle):
  hero01..03      map heroes: 0..3 spare, 4..7 stand, 8..11 walk (GameScreen.moveHero)
  herowalk        heroWalkAnim: 4 directions x 31 frames; heroalt: heroAltAnim 4 x 11
  hero100..102    battle heroes: actions 0..13, 8 frames (strike hits on frames 1..7)
  monster0..19    battle monsters 0..19: 0 idle, 1 attack (hits on 2..4), 2 hurt, 3 down; all the
                  same length so dying monsters finish together
  magic_0..20     skill cursor: 0 skill (frames up to 24), 1 status, 2 buff tick (frames up to 7);
                  hero skills 0..17, monster skill ids up to 20 (mapTable rows)
  skill05         hero 1's projectile: 0 fly, 1 hit (frames 3 and 7), 2 aura, 3 start
  xiguai          absorb: 0 (switches at frame 10), 1 loop
  newmission, newstep   0 intro, 1 loop; drawn centred below (120, 20)
  yun             cloud (a Trap): 3 actions of 11 frames
  npc, chest      props and items (Traps): actions 0..2 of 11 frames (Trap switches on frame 10),
                  4..7 facing the hero
  bugbear         map monster: 8 actions of 4 frames
"""
import os
import struct
import zlib

OUT = 'src/main/resources/animationFile'


def png(path, w, h, rgba):
    raw = b''.join(b'\0' + bytes(rgba) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    open(path, 'wb').write(data)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def feet(w, h):
    # anchor at the middle of the feet; box = the ground patch around it (12 px up, 4 px down)
    return -w // 2, -h, (-w // 2, -12, w, 16)


# name -> (png, colour, w, h, dx, dy, box, [frames per action])
TABLE = {}


def add(names, pngname, colour, w, h, actions, dx=None, dy=None, box=None):
    fdx, fdy, fbox = feet(w, h)
    for n in names:
        TABLE[n] = (pngname, colour, w, h, fdx if dx is None else dx, fdy if dy is None else dy,
                    fbox if box is None else box, actions)


add(['hero01'], 'hero01', '3060E0FF', 24, 32, [4] * 12)
add(['hero02'], 'hero02', '30A040FF', 24, 32, [4] * 12)
add(['hero03'], 'hero03', '9040C0FF', 24, 32, [4] * 12)
add(['herowalk'], 'hero01', '3060E0FF', 24, 32, [31] * 4)
add(['heroalt'], 'hero03', '9040C0FF', 24, 32, [11] * 4)
add(['hero100'], 'hero100', '3060E0FF', 32, 48, [8] * 14)
add(['hero101'], 'hero101', '30A040FF', 32, 48, [8] * 14)
add(['hero102'], 'hero102', '9040C0FF', 32, 48, [8] * 14)
add(['monster%d' % i for i in range(20)], 'monster', 'C03030FF', 40, 40, [6] * 4)
add(['magic_%d' % i for i in range(21)], 'magic', 'FFE04080', 48, 48, [25, 10, 10])
add(['skill05'], 'skill05', '40E0E0C0', 24, 24, [8] * 4, dy=-36)
add(['point'], 'point', 'FFFFFFFF', 12, 10, [4], dy=-64)
add(['useDurg'], 'useDurg', '40FF4080', 32, 32, [8], dy=-40)
add(['xiguai'], 'xiguai', 'A040FF80', 48, 48, [12, 8], dy=-40)
add(['newmission'], 'newmission', 'FF9020FF', 80, 16, [8, 4], dy=0)
add(['newstep'], 'newstep', 'E0E040FF', 80, 16, [8, 4], dy=0)
add(['yun'], 'yun', 'FFFFFFC0', 64, 32, [11] * 3, dx=0, dy=0, box=(0, 0, 64, 32))
add(['npc'], 'npc', 'A06030FF', 24, 32, [11] * 8)
add(['chest'], 'chest', 'E0B020FF', 20, 16, [11] * 8)
add(['bugbear'], 'bugbear', '802020FF', 24, 24, [4] * 8)


def main():
    os.makedirs(OUT, exist_ok=True)
    pngs = {}
    for name, (pngname, colour, w, h, dx, dy, box, actions) in sorted(TABLE.items()):
        rgba = tuple(int(colour[i:i + 2], 16) for i in range(0, 8, 2))
        if pngs.setdefault(pngname, (w, h, rgba)) != (w, h, rgba):
            raise SystemExit('png %s used with two sizes or colours' % pngname)
        out = utf('/animationFile/%s.png' % pngname) + struct.pack('>4h', *box)
        out += struct.pack('>B', len(actions))
        for count in actions:
            out += struct.pack('>B', count) + struct.pack('>6h', 0, 0, w, h, dx, dy) * count
        open(os.path.join(OUT, name), 'wb').write(out)
    for pngname, (w, h, rgba) in pngs.items():
        png(os.path.join(OUT, pngname + '.png'), w, h, rgba)


if __name__ == '__main__':
    main()

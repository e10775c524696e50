#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: text.bin, the animation tables
animb.mks/animb.mky, flat-colour placeholder images (the art is missing), silent placeholder sounds
for every file SoundPlayer names, and the six levels.
The formats are the ones GameScreen reads (loadText, loadSpriteData/loadAnimTable/drawAnimation,
loadLevel). Run it from the project root after changing anything below."""
import os
import re
import struct
import zlib

OUT = "src/main/resources"
SRC = "src/main/java"

# ---- texts: id -> plain English; ids not listed are empty ----
TEXTS = {
    0: "Exit", 1: "Menu", 2: "Next", 3: "Select", 4: "Back", 5: "Yes", 6: "No", 7: "More",
    8: "Resume", 9: "Quit", 10: "OK", 11: "Start", 12: "Cancel",
    13: "Play", 14: "Options", 15: "Help", 16: "About", 17: "Exit",
    18: "Squad|A small real-time squad game.|Lead a scout and a gunner through six missions.",
    19: "Arrows or 2 4 6 8 move the cursor.|Fire or 5 on your unit selects it; on the ground it moves"
        " there; on an enemy the gunner attacks and the scout in the water grabs it; on an object"
        " the unit works on it.|1 hold position.|3 fire at will on or off.|7 move and fight on the"
        " way.|9 the gunner throws a grenade.|Left soft key: next unit. Right soft key: menu."
        "|Waiting on cover lures the nearest enemy.",
    20: "Select mission", 21: "Left or right to choose", 22: "Fire to select",
    24: "Loading",
    26: "Music: on", 27: "Music: off", 28: "Vibration: on", 29: "Vibration: off",
    30: "Hints: on", 31: "Hints: off", 32: "Reset progress",
    33: "Hidden menu", 34: "Start pending: on", 35: "Start pending: off",
    36: "Invincible: on", 37: "Invincible: off", 38: "Progress", 39: "Phase",
    40: "Reset progress", 41: "Every mission rating", 42: "will be erased.", 43: "Missions stay open.", 44: "Are you sure?",
    51: "Mission",
    76: "Night raid on the river camp. Blow up the radio mast.",
    77: "Objective: select a unit, put the cursor on the mast and press fire.",
    89: "Two sentries guard the docks. Take them from the water.",
    90: "Objective: the scout swims to each sentry and carries it off.",
    102: "A mine blocks the bridge road. Disarm it.",
    103: "Objective: send a unit to the mine.",
    114: "Escort the engineer to the truck.",
    115: "Objective: get into the truck. Keep the engineer alive.",
    127: "Sabotage both fuel depots.",
    128: "Objective: send a unit to each depot.",
    137: "Hack the enemy radio.",
    138: "Objective: send a unit to the radio and hold out.",
    186: "In position", 187: "Target lost", 188: "Mission failed", 189: "Done, regrouping",
    190: "I'm hit!", 191: "Mission complete", 192: "Rating", 193: "Planting a charge",
    194: "Disarming", 195: "Paused", 196: "Grenades", 197: "Sabotaging the fuel",
    198: "Cutting the wires", 199: "Opening the crate", 200: "Hacking the radio",
    201: "Going in", 202: "Too far away", 203: "Psst! Over here", 204: "Can't go there",
    205: "Only through water", 206: "Too far from the target", 207: "No grenades left",
    208: "Fire at will", 209: "Hold fire", 210: "Only the gunner throws",
    212: "Scout", 213: "Gunner", 217: "Someone is on it",
    264: "Locked", 265: "Press 5 to start",
}

# ---- images: name -> (width, height, colour); every one is flat, the art is missing ----
SQUAD, ENEMY, OBJECT, EFFECT, HUD = 0x3070ff, 0xe02020, 0xd0a020, 0xffffa0, 0x40a040
IMAGES = {
    "hud_pieces": (42, 16, HUD), "hud_icons": (16, 16, 0xf0e040), "title": (120, 28, HUD),
    "torso1normal": (12, 27, SQUAD), "torso1hit": (12, 27, 0x90b0ff), "torso1death": (12, 8, 0x203070),
    "torso2normal": (12, 27, 0x30c0c0), "torso2hit": (12, 27, 0x90e0e0), "silentkill": (12, 27, 0x2050c0),
    "shadowtorso": (12, 10, 0x5080ff), "highlight": (12, 27, 0xf0f0f0),
    "torsoe2normal": (12, 27, ENEMY), "torsoe1crumple": (12, 16, 0xa01010), "torsoe2death": (12, 8, 0x601010),
    "objects": (16, 16, OBJECT), "doors": (16, 16, 0x806020),
    "effect": (4, 4, EFFECT), "grenade": (4, 4, 0x206020), "explosions": (24, 24, 0xff8000),
}
IMAGE_NAMES = ["cursors_blue", "effect", "bazookashell", "objects", "cursors_red", "commandicons",
               "cursors_green", "legs_e", "torsoe1hit", "blood", "torsoe1crumple", "bloodpool",
               "legs_w", "torsoe2hit", "torsoe2normal", "legs_n", "legs_s", "torsoe3normal", "smoke",
               "torsoe4normal", "explosions", "effect2", "font", "highlight", "hud_pieces",
               "hud_icons", "sniperview", "torso1normal", "landmine", "title", "doors", "grenade",
               "torso1hit", "torso1death", "torso2normal", "torso2hit", "silentkill", "shadow",
               "shadowtorso", "smoketrail", "torsoe2death", "truck"]

# Map tiles: graphic tile (index into morocco.png), battle tile bits, colour.
TILES = {".": (0, 1, 0xc8b070), "~": (1, 4, 0x2050a0), "+": (2, 32, 0x607030),
         "#": (3, 16, 0x505050), "X": (4, 64, 0x804020)}

# ---- animations: id -> (frames, looping hint only), frame = (duration, [(image, dx, dy)]) ----
UNIT, BODY, SWIM, OBJ = (-6, -27), (-6, -8), (-6, -10), (-8, -16)


def one(image, offset, duration=500):
    return [(duration, [(image, offset)])]


ANIMS = {}
for group, image in (((12088, 12018, 12298, 12508, 12158, 12368, 12438, 12228), "torso1normal"),
                     ((11892, 11874, 11946, 12000, 11910, 11964, 11982, 11928), "torso1normal"),
                     ((12644, 12578, 12842, 13040, 12710, 12908, 12974, 12776), "torso1normal"),
                     ((14394, 14324, 14604, 14814, 14464, 14674, 14744, 14534), "torso2normal"),
                     ((14198, 14180, 14252, 14306, 14216, 14270, 14288, 14234), "torso2normal"),
                     ((14950, 14884, 15148, 15346, 15016, 15214, 15280, 15082), "torso2normal")):
    for anim in group:
        ANIMS[anim] = one(image, UNIT)
# State 6 (hit): played once, its length is how long the unit is stunned.
for anim in (10964, 10834, 11354, 11744, 11094, 11484, 11614, 11224):
    ANIMS[anim] = one("torso1hit", UNIT, 400)
for anim in (13270, 13140, 13660, 14050, 13400, 13790, 13920, 13530):
    ANIMS[anim] = one("torso2hit", UNIT, 400)
ANIMS.update({
    10528: one("torso1normal", UNIT), 13106: one("torso2normal", UNIT),
    10562: one("torso1death", BODY), 10698: one("torso1death", BODY),
    9604: one("highlight", UNIT), 9622: one("highlight", UNIT), 9688: one("highlight", UNIT),
    15454: one("shadowtorso", SWIM), 15436: one("shadowtorso", SWIM),
    15788: one("shadowtorso", SWIM), 15722: one("shadowtorso", SWIM),
    15704: one("shadowtorso", SWIM), 15686: one("shadowtorso", SWIM),
    # The carry: the carried enemy is hidden once the first frame has passed.
    15488: [(600, [("silentkill", UNIT)]), (600, [("silentkill", UNIT)])],
    15424: one("torsoe2death", BODY),
    9986: one("doors", OBJ), 9974: one("objects", OBJ),
    200: one("torsoe2normal", UNIT), 240: one("torsoe1crumple", (-6, -16), 800),
    280: one("objects", OBJ),
    320: [(100, [("effect", (-2, -2))]), (100, [("effect", (2, -6))])],
    360: one("grenade", (-2, -2)),
    400: [(200, [("explosions", (-12, -12))]), (200, [("explosions", (-12, -12))])],
    # Menu and soft keys.
    9510: one("hud_pieces", (0, -10)), 9528: one("hud_pieces", (-42, -10)),
    9350: one("hud_pieces", (-3, 0)), 9314: one("hud_pieces", (-3, 0)),
    9362: one("hud_pieces", (0, 0)), 9374: one("hud_pieces", (0, 0)),
    9546: [(500, [("hud_pieces", (0, 0))]), (500, [("hud_icons", (0, 0))])],
    9860: one("title", (-60, 0)), 16274: one("title", (-60, -14)),
})
# Sprite sizes where a sprite is smaller than its image.
SPRITE_SIZE = {(9510, "hud_pieces"): (42, 10), (9528, "hud_pieces"): (42, 10),
               (9350, "hud_pieces"): (7, 4), (9314, "hud_pieces"): (7, 4),
               (9362, "hud_pieces"): (4, 7), (9374, "hud_pieces"): (4, 7),
               (9546, "hud_pieces"): (16, 16)}

# ---- levels: map rows, then spawns (kind, col, row, work type, work subState) ----
LEVELS = [
    (["################",
      "#..............#",
      "#......#.......#",
      "#......#.......#",
      "#......#.......#",
      "#......#####...#",
      "#..............#",
      "#.~~~~.....+...#",
      "#.~~~~.........#",
      "#.~~~~.........#",
      "#..............#",
      "#..............#",
      "#..............#",
      "################"],
     [(1, 2, 2, 0, 0), (2, 3, 2, 0, 0), (16, 11, 3, 110, 6), (3, 6, 9, 0, 0), (4, 10, 11, 0, 0)]),
    (["################",
      "#..............#",
      "#..............#",
      "#..............#",
      "#~~~~~~~~~~~~~~#",
      "#~~~~~~~~~~~~~~#",
      "#..............#",
      "#..............#",
      "#...+..........#",
      "#..............#",
      "#..............#",
      "################"],
     [(1, 2, 2, 0, 0), (2, 3, 2, 0, 0), (3, 5, 6, 0, 0), (24, 11, 6, 0, 0), (25, 11, 9, 0, 0)]),
    (["################",
      "#......~~......#",
      "#......~~......#",
      "#......~~......#",
      "#......++......#",
      "#......~~......#",
      "#......~~......#",
      "#......~~......#",
      "#......~~......#",
      "#......~~......#",
      "#......~~......#",
      "################"],
     [(1, 2, 4, 0, 0), (2, 2, 5, 0, 0), (42, 13, 4, 150, 8), (3, 12, 9, 0, 0), (6, 13, 1, 0, 0)]),
    (["################",
      "#..............#",
      "#..XX..........#",
      "#..XX.....#....#",
      "#.........#....#",
      "#.........#....#",
      "#..+......#....#",
      "#..............#",
      "#..............#",
      "#.............##",
      "#..............#",
      "################"],
     [(1, 2, 8, 0, 0), (2, 3, 8, 0, 0), (32, 2, 9, 0, 0), (43, 13, 2, 120, 7), (3, 13, 6, 0, 0),
      (24, 7, 1, 0, 0)]),
    (["################",
      "#..............#",
      "#..............#",
      "#....####......#",
      "#..............#",
      "#..........+...#",
      "#..............#",
      "#..~~~.........#",
      "#..~~~.........#",
      "#..............#",
      "#..............#",
      "################"],
     [(1, 2, 2, 0, 0), (2, 3, 2, 0, 0), (26, 7, 1, 130, 6), (26, 13, 9, 130, 6), (44, 2, 9, 140, 6),
      (4, 13, 6, 0, 0), (25, 7, 9, 0, 0)]),
    (["################",
      "#..............#",
      "#..............#",
      "#.....#........#",
      "#.....#....+...#",
      "#.....#........#",
      "#..............#",
      "#..~~~~........#",
      "#..~~~~........#",
      "#..............#",
      "#..............#",
      "################"],
     [(1, 2, 2, 0, 0), (2, 3, 2, 0, 0), (16, 13, 2, 170, 6), (44, 2, 9, 160, 6), (26, 13, 10, 210, 6),
      (3, 9, 6, 0, 0), (4, 11, 9, 0, 0), (24, 7, 10, 0, 0)]),
]


def png(width, height, colour_at):
    rows = b"".join(b"\0" + b"".join(struct.pack(">I", colour_at(x, y))[1:] for x in range(width))
                    for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def used_animations():
    ids = set()
    for name in os.listdir(SRC):
        text = open(os.path.join(SRC, name)).read()
        ids.update(int(n) for n in re.findall(r"(?:animId = |play\(|drawAnimation\(|queueAnimation\()(\d+)", text))
    return ids


def sound_files():
    return set(re.findall(r'"(\w+\.(?:mid|amr))"', open(os.path.join(SRC, "SoundPlayer.java")).read()))


def main():
    os.makedirs(OUT, exist_ok=True)
    # text.bin: two ignored bytes, entry and char counts, (offset, length) pairs, the chars.
    count = max(TEXTS) + 1
    chars = b""
    index = b""
    for i in range(count):
        text = TEXTS.get(i, "").encode("latin-1")
        index += struct.pack("<HH", len(chars), len(text))
        chars += text
    write("text.bin", b"\0\0" + struct.pack("<HH", count, len(chars)) + index + chars)

    # Sprites: one per (image, size); five big-endian shorts each.
    sprites = []
    table = [0] * 8229
    taken = set()
    for anim in sorted(ANIMS):
        pos = anim >> 1
        data = [len(ANIMS[anim])]
        for duration, parts in ANIMS[anim]:
            data += [duration, len(parts)]
            for image, (dx, dy) in parts:
                size = SPRITE_SIZE.get((anim, image), IMAGES[image][:2])
                key = (IMAGE_NAMES.index(image),) + size
                if key not in sprites:
                    sprites.append(key)
                data += [sprites.index(key), dx, dy]
        span = set(range(pos, pos + len(data)))
        assert not span & taken, "animation %d overlaps another" % anim
        taken |= span
        table[pos:pos + len(data)] = data
    missing = used_animations() - set(ANIMS)
    assert not missing, "no entry for %s" % sorted(missing)
    assert len(sprites) <= 272
    mks = b"".join(struct.pack(">hhhhh", image, 0, 0, w, h) for image, w, h in sprites)
    write("animb.mks", mks + b"\0" * (2720 - len(mks)))
    write("animb.mky", b"".join(struct.pack(">h", v) for v in table))

    for name, (w, h, colour) in IMAGES.items():
        write(name + ".png", png(w, h, lambda x, y, c=colour: c))
    write("font.png", png(93 * 5, 12, lambda x, y: 0xc0f0c0))
    colours = {tile[0]: tile[2] for tile in TILES.values()}
    write("morocco.png", png(128, 80, lambda x, y: colours.get((y >> 4) * 8 + (x >> 4), 0xc8b070)))

    # Silent sounds, about a second each. MIDI: format 0, one track, 96 ticks a beat at the default
    # 120 beats a minute, ending at tick 192 with no notes. AMR: the magic, then 50 NO_DATA frames.
    for name in sound_files():
        if name.endswith(".mid"):
            track = b"\x81\x40\xff\x2f\x00"
            write(name, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track)
        else:
            write(name, b"#!AMR\n" + b"\x7c" * 50)

    for number, (rows, spawns) in enumerate(LEVELS, 1):
        w, h = len(rows[0]), len(rows)
        data = b"\0\0\0" + struct.pack("<HH", w, h)
        data += bytes(TILES[c][0] for row in rows for c in row)
        data += bytes(TILES[c][1] for row in rows for c in row)
        data += b"\0" + bytes([len(spawns)])
        for kind, col, row, work, sub in spawns:
            assert TILES[rows[row][col]][1] & 80 == 0
            data += struct.pack("<BBHHB", kind, work, col * 16 + 8, row * 16 + 8, sub)
        write("mission%02d.lvl" % number, data + b"\0\0")


main()

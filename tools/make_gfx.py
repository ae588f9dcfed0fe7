#!/usr/bin/env python3
"""Writes the graphics packs /gt (sprites), /c (colours) and /f (fonts) read by hg.util.Gfx.

Placeholder art: each sprite frame is a flat box (fill colour, 1-px border, optional darker band
of `shade` pixels at its bottom, optional inset and a label per frame). Colours are ARGB; alpha 0
means "not drawn" (a label then still uses the border's RGB). Sizes suit a 360x480 screen with
72-px map cells, 60-px rows and 30-px layer steps.

Usage: python3 tools/make_gfx.py [output dir, default src/main/resources]
"""
import os
import struct
import sys

# MIDP Graphics anchors and Font constants
HCENTER, VCENTER, LEFT, RIGHT, TOP, BOTTOM = 1, 2, 4, 8, 16, 32
FACE_SYSTEM, FACE_PROPORTIONAL = 0, 64
PLAIN, BOLD = 0, 1
SMALL, MEDIUM, LARGE = 8, 0, 16

NONE = 0x00000000          # not drawn
WHITE_TEXT = 0x00FFFFFF    # no border, white label

# sprite id -> [w, h, frames, cols, anchor, shade, inset, fill, border, labels]
sprites = [[24, 24, 1, 1, TOP | LEFT, 0, 0, 0xFF808080, 0xFF404040, ""] for _ in range(272)]


def put(ids, w, h, frames=1, fill=0xFF808080, border=0xFF404040, anchor=TOP | LEFT,
        cols=None, shade=0, inset=0, labels=""):
    for i in ids:
        sprites[i] = [w, h, frames, cols or frames, anchor, shade, inset, fill, border, labels]


def darker(c):
    return 0xFF000000 | ((c >> 16 & 255) * 3 // 5) << 16 | ((c >> 8 & 255) * 3 // 5) << 8 | (c & 255) * 3 // 5


def digits(extra=None):
    return "|".join([str(d) for d in range(10)] + ([extra] if extra else []))


PANEL, PANEL_EDGE = 0xFF2C4660, 0xFF9CC0E0

# --- menus and front end ---
put([0], 220, 44, fill=0xFF7A2E1E, border=0xFFF0C060, anchor=TOP | HCENTER)          # header
put([1], 120, 160, fill=0xFF2A3A4C, border=PANEL_EDGE)                               # keypad picture (ControlImage)
put([2], 40, 40, 12, 0xFF4A6A8C, 0xFFFFE080, cols=3,
    labels="1|2|3|4|5|6|7|8|9|*|0|#")                                                # keypad cells (ControlButton)
put([5], 12, 12, fill=PANEL, border=PANEL_EDGE)                                      # nine-slice frame
put([6], 8, 24, fill=0xFF3A4E66, border=0xFF2A3A4C, anchor=BOTTOM | LEFT)            # far layer (width = sway)
put([7], 90, 24, fill=0xFF33523A, border=0xFF26402C, anchor=BOTTOM | LEFT)           # mid layer
put([8], 90, 40, fill=0xFF4A3A28, border=0xFF3A2C1E, anchor=BOTTOM | LEFT)           # near layer (width = step)
put([9], 60, 10, fill=0xFF5C7A3A, border=0xFF46602C, anchor=BOTTOM | LEFT)           # floor strip
put([10], 96, 64, fill=0xFF6A5A48, border=0xFFD0B080, anchor=BOTTOM | HCENTER)       # centre scene
put([11], 10, 18, 2, 0xFFE0E0E0, 0xFFC03020)                                         # rockets
put([12], 10, 18, 2, 0xFFF0D040, 0xFFC03020)
put([13], 10, 10, 4, 0xFFA0A0A0, 0xFF707070)                                         # smoke (frames = trail)
put([14], 30, 14, 4, 0xFFF08020, 0xFFFFE080)                                         # landing
put([15], 14, 12, fill=0xFFFFD040, border=0xFF000000, anchor=TOP | HCENTER)          # slider knob
put([16], 12, 12, fill=0xFF0E1620, border=PANEL_EDGE)                                # slider strip
put([17], 20, 20, 2, 0xFF0E1620, 0xFFFFFFFF, labels="|X")                            # checkbox off/on
put([18], 20, 20, fill=0xFFFFD040, border=0xFF000000, labels="!")                    # hint
put([19], 40, 48, 4, 0xFFB0A0D0, 0xFF302040, labels="?|?|?|?")                       # help fallback, effect

# --- world: figures (base sprite per facing, walk/eat frames after it) ---
put([20, 21], 40, 56, 4, 0xFFD08080, 0xFF402020)                                     # intro pigs
put([22], 56, 56, fill=0xFF8C7A5A, border=0xFF4A3E2A)                                # movable block
put([23], 48, 48, fill=0xFFB08040, border=0xFF4A3010)
for first, last, fill, border, letter in [(24, 39, 0xFFF0A0A8, 0xFF602030, "H"),
                                          (40, 51, 0xFFD04848, 0xFF300808, "W"),
                                          (52, 63, 0xFF90B050, 0xFF203010, "P"),
                                          (64, 75, 0xFFA8A8B8, 0xFF202030, "D"),
                                          (76, 91, 0xFF902020, 0xFFFFC040, "E"),
                                          (92, 107, 0xFFF0F0D0, 0xFF806020, "A")]:
    put(range(first, last + 1), 40, 56, 4, fill, border, anchor=BOTTOM | HCENTER, labels="|".join([letter] * 4))
put([66, 69, 72, 75], 40, 56, 4, 0xFF606070, 0xFF202030, anchor=BOTTOM | HCENTER, labels="x|x|x|x")  # dead

# --- world: block tiles 72 wide, 60 top face + 30 front face ---
TILES = [0xFF7A9A4A, 0xFF8A7A5A, 0xFF8C8C8C, 0xFF6A7F96, 0xFFA89060, 0xFF7A6A8A]
for i in list(range(111, 166)) + list(range(183, 216)) + [237]:
    put([i], 72, 90, 1, TILES[i % len(TILES)], darker(TILES[i % len(TILES)]), BOTTOM | RIGHT, shade=30)
for i in [118, 129, 130, 134]:                                                       # animated, fragile
    sprites[i][2] = sprites[i][3] = 4
put([119], 72, 30, 4, NONE, 0xFF80C0FF, BOTTOM | RIGHT)                              # effect under push items
for i, fill in [(135, 0xFFB09020), (136, 0xFF3050B0), (137, 0xFFB03030)]:            # doors
    put([i], 72, 90, 4, fill, darker(fill), BOTTOM | RIGHT, inset=10, labels="DOOR|DOOR|open|open")
for i, fill in [(161, 0xFF8040C0), (165, 0xFF40A0C0)]:                               # special gates
    put([i], 72, 90, 4, fill, 0xFFFFFFFF, BOTTOM | RIGHT, inset=6, labels="GATE|GATE|GATE|GATE")
put(range(166, 175), 72, 90, 1, NONE, NONE, BOTTOM | RIGHT)                          # shadow overlays (not drawn)
put(range(175, 183), 72, 90, 1, 0xFF303848, 0xFF202530, BOTTOM | RIGHT, shade=30)    # map border
put(range(184, 187), 72, 30, 2, 0xFFA0A0A0, 0xFF303030, BOTTOM | RIGHT, inset=10, labels="up|down")  # weight buttons
put(range(187, 190), 72, 60, 3, 0xFF8A6A40, 0xFFFFFFFF, BOTTOM | RIGHT, inset=22, labels="off|..|on")  # levers
put([190], 72, 30, 3, 0xFF909090, 0xFF303030, BOTTOM | RIGHT, inset=8, labels="^^^|^|")  # spikes up/half/down
put(range(191, 194), 72, 60, 2, 0xFFE0E0E0, 0xFFC02020, BOTTOM | RIGHT, inset=20, labels="o|X")  # targets
put([194, 195, 196], 48, 48, 1, 0xFFB08040, 0xFF4A3010, BOTTOM | HCENTER)            # push items
put([197], 48, 48, 1, 0xFF8040C0, 0xFFFFFFFF, BOTTOM | HCENTER, labels="K")          # gate keys
put([198], 48, 48, 1, 0xFF40A0C0, 0xFFFFFFFF, BOTTOM | HCENTER, labels="K")
put([199], 24, 24, 4, 0xFFFFD040, 0xFF806000, BOTTOM | HCENTER)                      # collectable
put(range(216, 224), 16, 16, 2, 0xFFFFA040, 0xFF802000, BOTTOM | HCENTER)            # bullets
put([224], 56, 64, 8, NONE, 0xFFFFFFFF, BOTTOM | HCENTER)                            # cage fill
put([225], 24, 24, 4, 0xFFFFE080, 0xFF806000, BOTTOM | HCENTER)
put([226], 48, 56, 6, NONE, 0xFFFFFFFF, BOTTOM | HCENTER)                            # puff effect
put([227], 72, 90, 4, 0xFFD0A020, 0xFF604000, BOTTOM | RIGHT, shade=30, labels="GOAL|GOAL|GOAL|GOAL")
put([228], 40, 30, 4, NONE, 0xFFFFE040, BOTTOM | HCENTER)                            # goal marker
put([229], 72, 60, 1, NONE, 0xFF40FF40, BOTTOM | RIGHT)                              # goal hint
put([230], 48, 48, 4, 0xFFE04010, 0xFFFFC000, BOTTOM | HCENTER)                      # lava
put([231], 48, 48, 4, 0xFF60A0E0, 0xFF203050, BOTTOM | HCENTER)
put([232], 16, 16, 2, 0xFFFFA040, 0xFF802000, BOTTOM | HCENTER)
put([233], 32, 32, 4, NONE, 0xFFFFFF80, HCENTER | VCENTER)                           # hit
put([234], 48, 40, 4, NONE, 0xFF90C040, BOTTOM | HCENTER)                            # stink
put([238], 48, 56, 4, NONE, 0xFFC080FF, BOTTOM | HCENTER)                            # spawn
put([239], 72, 60, 4, NONE, 0xFFFFFF00, BOTTOM | RIGHT)                              # map cursor (top face)
put([240], 32, 32, 4, NONE, 0xFFFFFFFF, HCENTER | VCENTER, labels="+|+|+|+")         # crosshair

# --- HUD, boxes, level select ---
put([241, 242, 244], 100, 40, 2, PANEL, PANEL_EDGE)                                  # centre / soft key plates
put([245], 84, 40, 1, PANEL, PANEL_EDGE, TOP | RIGHT)                                # counter panel (as tall as the soft key plates: the result box rests on it)
put([246], 16, 20, 11, NONE, WHITE_TEXT, labels=digits("x"))                         # counter digits + prefix
put([248], 96, 30, 10, NONE, WHITE_TEXT,
    labels="Select|Menu|Menu|Look|Switch|Back|Close|Exit|Yes|No")                    # soft key labels
for i, fill, letter in [(249, 0xFFB07880, "H"), (250, 0xFFF0A0A8, "H"), (251, 0xFF707080, "D"),
                        (252, 0xFFA8A8B8, "D"), (253, 0xFFD04848, "W"), (254, 0xFF90B050, "P"),
                        (255, 0xFF808080, "?")]:
    put([i], 28, 28, 1, fill, 0xFF000000, labels=letter)                              # pig icons
put([256], 64, 80, 1, 0xFFF0A0A8, 0xFF602030, labels="A")                            # speaker portraits
put([257], 64, 80, 1, 0xFFA8A8B8, 0xFF202030, labels="D")
put([258], 12, 12, 1, 0xFFF2E6C8, 0xFF6B4A2A)                                        # message box frame
put([259], 16, 12, 1, 0xFFF2E6C8, 0xFF6B4A2A)                                        # speech tail
put([260], 20, 32, 2, PANEL, PANEL_EDGE, labels="<|>")                               # page arrows
put([261], 16, 12, 2, NONE, WHITE_TEXT, labels="^|v")                                # scroll arrows
put([262], 16, 16, 3, 0xFF506070, 0xFFB0C0D0, labels=">||]")                         # bar head, empty, cap
put([263], 16, 16, 1, 0xFFFFD040, 0xFF806000, labels="$")                            # coin
put([264], 14, 18, 10, NONE, WHITE_TEXT, labels=digits())                            # level digits
put([265], 24, 28, 1, 0xFF505860, 0xFFFFD040)                                        # padlock
put([266], 10, 14, 11, NONE, WHITE_TEXT, labels=digits("x"))                         # score digits
put([267], 80, 100, 4, 0xFFFFD040, 0xFFFFFFFF)                                       # level cursor
put([268], 56, 64, 1, 0xFF405060, 0xFF203040)                                        # jar back
put([269], 56, 64, 1, 0xFF607890, 0xFFC0D0E0)                                        # jar front
put([270, 271], 16, 40, 1, 0xFF101822, 0xFF101822)                                   # transition edges

colors = [0xFFFFFF] * 34
colors[5:9] = [0xFFFFFF, 0x000000, 0xFFD040, 0x000000]    # More-Games button normal/alt, focused/alt
colors[9:14] = [0x1B2838, 0xFFFFFF, 0x000000, 0xE8E8E8, 0xFFE8A0]  # menu bg, title/alt, text, menu 18 text
colors[15:17] = [0xE0E0E0, 0x000000]                      # button text / alt
colors[19:21] = [0xFFD040, 0x000000]                      # focused button text / alt
colors[31:34] = [0x101822, 0xFFFFFF, 0x5A1A10]            # progress/help bg, header text/outline
backgrounds = [0xFFFFFF, 0x000000, 0x000000, 0x000000]    # behind /s0.png, /s1.png, ...

fonts = [(FACE_PROPORTIONAL, BOLD, LARGE),     # 0 titles, headers
         (FACE_PROPORTIONAL, PLAIN, MEDIUM),   # 1 body, boxes
         (FACE_PROPORTIONAL, BOLD, MEDIUM),    # 2 loading, help
         (FACE_PROPORTIONAL, BOLD, LARGE)]     # 3 menu buttons


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")
    os.makedirs(out, exist_ok=True)
    gt = struct.pack(">bh", 0, len(sprites))
    for w, h, frames, cols, anchor, shade, inset, fill, border, labels in sprites:
        gt += struct.pack(">hhbbbbbII", w, h, frames, cols, anchor, shade, inset, fill, border) + utf(labels)
    c = struct.pack(">bh", 1, len(colors)) + b"".join(struct.pack(">i", v) for v in colors)
    c += struct.pack(">h", len(backgrounds)) + b"".join(struct.pack(">i", v) for v in backgrounds)
    f = struct.pack(">bb", 2, len(fonts)) + b"".join(struct.pack(">bbb", *v) for v in fonts)
    for name, data in (("gt", gt), ("c", c), ("f", f)):
        with open(os.path.join(out, name), "wb") as fh:
            fh.write(data)


if __name__ == "__main__":
    main()

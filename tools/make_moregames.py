#!/usr/bin/env python3
"""Writes the more-games data of the game into src/main/resources.

Files written (each opened by the game as "/<name>"):
  mi                  more-games description, key=value lines ended by CR LF
                      (hg/util/moregames/MoreGamesHG.loadInfo; every key can be overridden by
                      an application property of the same name)
  mg/softkeyicons.png six equal cells in a row: 0 visit (bottom left), 1 back (bottom right),
                      4 next (right edge), 5 previous (left edge); 2 and 3 are not drawn
  mg/game<n>.png      picture of game n, drawn at the top of its page
  mg/link.png         icon an operator's descriptor can give a link item (menu-item-<i>-icon,
                      hg/util/ad/MenuLink; see README.md)

Plain Python 3, standard library only. Run from anywhere: python3 tools/make_moregames.py
"""

import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# Games are numbered from 1 with no gaps. Every link points at this machine.
GAMES = [
    ("Pig Racer", "Pig Racer: race your pig across the farm and beat the clock.",
     "http://localhost/games/1"),
    ("Pig Tower", "Pig Tower: stack the crates higher and higher without letting them fall.",
     "http://localhost/games/2"),
]

CELL = 32
CELLS = [(90, 170, 90), (190, 80, 80), (60, 60, 60), (60, 60, 60), (150, 150, 150), (150, 150, 150)]
GAME_COLORS = [(230, 180, 70), (90, 140, 220)]


def make_mi():
    lines = []
    for i, (name, desc, link) in enumerate(GAMES, 1):
        lines.append("moregames.game.%d.name=%s" % (i, name))
        lines.append("moregames.game.%d.desc=%s" % (i, desc))
        lines.append("moregames.game.%d.link=%s" % (i, link))
    return "".join(line + "\r\n" for line in lines).encode("utf-8")


def png_chunk(kind, body):
    return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)


def make_png(width, height, color_at):
    rows = bytearray()
    for y in range(height):
        rows.append(0)  # filter: none
        for x in range(width):
            rows += bytes(color_at(x, y))
    return (b"\x89PNG\r\n\x1a\n"
            + png_chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + png_chunk(b"IDAT", zlib.compress(bytes(rows), 9))
            + png_chunk(b"IEND", b""))


def boxed(width, height, fill):
    def color_at(x, y):
        edge = x < 2 or y < 2 or x >= width - 2 or y >= height - 2
        return (255, 255, 255) if edge else fill
    return color_at


def softkeys_at(x, y):
    return boxed(CELL, CELL, CELLS[x // CELL])(x % CELL, y)


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def main():
    write("mi", make_mi())
    write("mg/softkeyicons.png", make_png(6 * CELL, CELL, softkeys_at))
    for i, color in enumerate(GAME_COLORS, 1):
        write("mg/game%d.png" % i, make_png(120, 80, boxed(120, 80, color)))
    write("mg/link.png", make_png(24, 24, boxed(24, 24, (230, 120, 40))))


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Writes the start-up and menu data of the game into src/main/resources.

Files written (each opened by the game as "/<name>"):
  ldf          language descriptor              (hg/util/Language.loadLanguage)
  EN.MAIN.lng  strings of text group 0 "MAIN"   (hg/util/Language.readStrings)
  mt           menu definitions                 (hg/menu/Menu.loadMenuData, MenuItemFactory)
  st           sound table                      (hg/sound/Sound.load)
  NN.wav       short tones for the sound table  (hg/sound/Sound.openStream)
  s0.png       plain splash picture             (unnamed/HG.startLoading)

Plain Python 3, standard library only. Run from anywhere: python3 tools/make_data.py
"""

import math
import os
import struct
import wave
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


# ---------------------------------------------------------------------------------------------
# Strings (text group 0, file EN.MAIN.lng). A text id is the index in this table.
# Ids fixed by the Java code come first; ids only used by the menu data follow.
# ---------------------------------------------------------------------------------------------

STRINGS = {
    # record store name prefix (Util: "hg0" settings, "hg1" progress, "hg2" saved game)
    0: "hg",

    # --- menu texts (used by the /mt tables below) ---
    1: "New game",
    2: "Select level",
    3: "Options",
    4: "Help",
    # 5 is used by the code, see below
    6: "About",
    7: "Exit",
    8: "Sound",
    9: "Do you want sound?",
    10: "Sound on",
    11: "Sound off",
    12: "",
    13: "Music volume",
    14: "Effects volume",
    15: "Vibration",
    16: "Hints",
    17: "Reset progress",
    18: "Reset the progress of all levels?",
    19: "Reset",
    20: "Game menu",
    21: "Resume",
    22: "Save game",
    23: "Restart level",
    24: "Load saved game",
    25: "Save and quit",
    26: "Quit to main menu",
    27: "Cheats",
    28: "Unlock all levels",
    29: "Back",
    30: "Controls",
    31: "Arrow keys: walk.\nSelect: the pig's action.\nLeft soft key or #: next pig.\n*: previous pig.\n"
        "Right soft key: look around.\n0: pause.",
    32: "Looking around",
    33: "Arrow keys: move the view.\nSelect: take the pig under the cursor.\nLeft soft key: back to your pig.\n"
        "* and #: previous and next pig.\nRight soft key: game menu.",
    34: "The pigs",
    35: "Hunger pig: lifts and carries crates.",
    36: "Death pig: changes its form.",
    37: "War pig: shoots at targets.",
    38: "Pesti pig: makes a stink cloud.",
    39: "Goal",
    40: "Bring every pig to a goal tile. Levers, buttons and targets open doors and move platforms. "
        "Do not let a guard catch a pig.",
    41: "A puzzle game with four pigs.",
    42: "Version",
    43: "Thank you for playing!",

    # --- texts fixed by the code ---
    5: "Well done! You have finished the last level.",   # result box, level mode 2 (Game)
    50: "Bonus:",                                         # result box "<50> N" (BoxHandler)
    51: "No bonus.",                                      # result box otherwise (BoxHandler)
    # key names (Config.keyCodeMap, KeyHandler.keyNames)
    54: "Click", 55: "Down", 56: "Left", 57: "Right", 58: "Up", 59: "0",
    60: "1", 61: "2", 62: "3", 63: "4", 64: "5", 65: "6", 66: "7", 67: "8", 68: "9",
    69: "#", 70: "*", 71: "Menu", 72: "Escape",
    # pig lost (DeathPig, HungerPig, PestiPig, WarPig through Game.triggerChase)
    73: "The Death pig is lost!",
    74: "The Hunger pig is lost!",
    75: "The Pesti pig is lost!",
    76: "The War pig is lost!",
    77: "Level complete!",                                # result box (Game)
    78: "Press select to go on.",                         # result box, levels below 26 (BoxHandler)
    86: "Points needed:",                                 # locked bonus level "<86> total/cost"
    95: "This level is locked. Finish the levels before it first.",
    96: "Select level",                                   # level select header
    99: "More games",                                     # more games title without /mi name
    100: "Games portal",                                  # operator link item (README, src/test/resources/links.jad)
    113: "Loading",                                       # loading bars
    114: "Press select to load your saved game, or the right soft key for the main menu.",
    116: "Press select to try again, or the right soft key for the main menu.",
    117: "Continue",                                      # main menu item 0 when a save exists
    125: "Paused",                                        # pause screen
    126: "To resume, press",                              # pause screen, followed by the key name

    # --- level 0 (no speaker) ---
    127: "Welcome! Four pigs need your help.",
    128: "Every pig has to reach a goal tile.",
    129: "Look around with the arrow keys. Press select to take control of a pig.",
    130: "Now try it yourself!",
    # --- level 1 ---
    131: "Hello! This is the Hunger pig.",
    132: "It is always hungry. And it can lift crates.",
    133: ("Walk with the arrow keys. Hold a key to keep walking; a short tap turns the pig on "
          "the spot. Walk into a lever to pull it, and stand on a button to keep it down. Press "
          "select for the special action of the pig you steer. The left soft key switches to the "
          "next pig, and the right soft key lets you look around the whole map. Press 0 to pause "
          "the game. A long text like this one scrolls with the up and down keys."),
    134: "Reach the goal tile to finish the level.",
    135: "See the red lever? Walk into it.",
    136: "A lever opens the door of its colour.",
    137: "Good. The red door is open now.",
    138: "Buttons work like levers.",
    139: "But a button only stays down while something stands on it.",
    140: "Step on the blue button to open the blue door.",
    141: "Almost there.",
    142: "Walk onto the goal tile.",
    143: "Well done!",
    # --- level 2 ---
    144: "Some crates are needed later. Keep them safe.",
    145: "Press select next to a crate to lift it.",
    146: "Press select again to put it down.",
    147: "Put the crate on the button to keep the door open.",
    # --- level 3 ---
    148: "Careful, a guard walks here.",
    149: "If it catches a pig, the level is lost.",
    150: "Watch how it moves before you go.",
    151: "Platforms carry pigs across gaps.",
    # --- level 4 ---
    152: "Pull the lever and wait for the platform.",
    153: "The red lever moves the red platform.",
    154: "Ride it to the other side.",
    155: "Stay out of the guard's way.",
    156: "The goal is close now.",
    # --- level 5 ---
    157: "This is the War pig.",
    158: "It can shoot. Press select to fire.",
    159: "Shoot a target to switch it.",
    160: "Targets work like levers, but from far away.",
    161: "The door opens when the target is hit.",
    162: "A shot also stops a guard for a moment.",
    # --- level 6 ---
    163: "Three crates must stay on the map.",
    164: "Do not shoot what you need.",
    165: "The yellow lever opens the yellow door.",
    # --- level 7 ---
    166: "Two levers, two platforms.",
    167: "Pull one, then the other.",
    168: "Find the right order.",
    # --- level 8 ---
    169: "A button, a target and a lever.",
    170: "Each one opens something else.",
    171: "Try them one by one.",
    172: "And keep away from the guard.",
    # --- level 9 ---
    173: "Two guards now. Look around before you move.",
    # --- level 10 ---
    174: "A pig is trapped in a cage.",
    175: "Free it to finish the level.",
    176: "The lever opens the cage.",
    177: "Switch between pigs with the left soft key.",
    178: "Every pig must reach a goal tile.",
    179: "The * and # keys switch pigs too.",
    # --- level 11 ---
    180: "Platforms move when a button is pressed.",
    181: "Put a crate on the button to keep it pressed.",
    182: "Watch the guard on the platform.",
    183: "Timing is everything.",
    # --- level 12 ---
    184: "This is the Pesti pig.",
    185: "Press select to make a stink cloud. Guards run away from it.",
    # --- level 13 ---
    186: "Red lever, red platform. Yellow lever, yellow platform.",
    187: "Use both to get across.",
    # --- level 14 ---
    188: "Two targets open two doors.",
    189: "Find a way to hit both.",
    # --- level 15 ---
    190: "Smoke hides the way. Look around first.",
    191: "Levers move the walls.",
    # --- level 16 ---
    192: "This is the Death pig.",
    193: "Press select to change its form.",
    194: "Press select again to change back.",
    195: "Try both forms to find the way.",
    196: "",  # not used by any level
    # --- level 17 ---
    197: "Hit the target to open the first door.",
    198: "Then find the buttons for the other doors.",
    # --- level 18 ---
    199: "Watch out for the spikes.",
    200: "Spikes hurt every pig.",
    201: "The lever turns them off.",
    202: "Then hurry across.",
    203: "The button opens the wall.",
    204: "Use the stink cloud on the guard.",
    205: "It will run away.",
    206: "Now the way is free.",
    # --- level 19 ---
    207: "Platforms go up and down here.",
    208: "Wait for the right moment.",
    # --- level 20 ---
    209: "A balance: weight on one side lifts the other.",
    # --- level 21 ---
    210: "Many levers and many walls.",
    211: "Each lever moves a wall. Look around first.",
    # --- level 22 ---
    212: "Two balances and two guards.",
    213: "Put crates on the balances to lift the pig.",
    # --- level 23 ---
    214: "Buttons and targets move the platforms.",
    215: "Keep the crate. You will need it.",
    # --- level 24 ---
    216: "Three guards walk here.",
    217: "Wait until they pass.",
    # --- level 25 (last level) ---
    218: "This is the last level.",
    219: "All the pigs are here.",
    220: "Free them from the cages.",
    221: "Use everything you have learned.",
    222: "The buttons open the cages.",
    223: "The levers move the walls.",
    224: "Hit the target to move the platform.",
    225: "Almost done.",
    226: "One more pig to free.",
    227: "Bring them all to the goal.",
    228: "",  # not used by any level
    229: "",  # not used by any level
    230: "You made it this far.",
    231: "Then finish it.",
    232: "All pigs to the goal!",
    233: "Go!",
    234: "Good luck.",
    235: "Thank you.",
    236: "See you.",
    237: "Goodbye!",
    # --- levels 26 to 30 (bonus levels) ---
    238: "Bonus level: bring every pig to a goal tile.",
}


# ---------------------------------------------------------------------------------------------
# Menus (file mt). A menu is found by its position in the file, so MENUS[i] is menu id i.
# Each menu is (style, [entries]); an entry is (type, [ints]).
# ---------------------------------------------------------------------------------------------

# entry types (MenuItemFactory.readItems) and how many ints each one reads
TITLE, LEFT_SOFT, RIGHT_SOFT = 1, 2, 3
BUTTON, CHECKBOX, CONTROL_BUTTON, CONTROL_IMAGE, CONTROL_NEXT = 101, 104, 105, 106, 107
IMAGE, IMAGE_AND_TEXT, SLIDER, SPACER, TEXT, TITLE_ITEM = 108, 109, 111, 112, 113, 114
INTS = {TITLE: 1, LEFT_SOFT: 3, RIGHT_SOFT: 3, BUTTON: 3, CHECKBOX: 4, CONTROL_BUTTON: 2,
        CONTROL_IMAGE: 1, CONTROL_NEXT: 2, IMAGE: 3, IMAGE_AND_TEXT: 4, SLIDER: 5, SPACER: 2,
        TEXT: 3, TITLE_ITEM: 1}

# commands (HG.scheduleCommandLoop, MenuImpl.handleAction, Game.handleCommand)
SAVE_SETTINGS, CANCEL_SETTINGS, EXIT, BACK = 0x1002, 0x1003, 0x1004, 0x1005
RESTART_LEVEL = 0x3000          # loadLevel(0): reload the current level
OPEN_IN = 0x4000                # | menu id: open inside the current menu (Back returns)
PUSH = 0x5000                   # | menu id: push a new menu on top
PLAY_LEVEL, LOAD_SAVE, QUIT, SAVE_AND_QUIT = 2, 3, 4, 5
UNLOCK_ALL, HELP_PAGES, LEVEL_SELECT, SAVE_GAME, RESET_PROGRESS = 11, 13, 14, 15, 16
SOUND_ON, SOUND_OFF = 17, 18

# soft key labels are frames of sprite 248
LABEL_SELECT, LABEL_BACK = 0, 5

# menu styles (MenuImpl.layoutMenu): 1 plain menu, 3 centred dialog, 5 side margins that keep
# the items clear of the page arrows (sprite 260) and in line with the title bar
PLAIN, DIALOG, PAGE = 1, 3, 5

# Text anchors: HCENTER|TOP and LEFT|TOP; fonts: 1 body text
CENTER, LEFT = 17, 20
BODY = 1

FIRST_HELP_PAGE = 2


def title(s):
    return (TITLE, [s])


def button(s, command, param=-1):
    return (BUTTON, [s, command, param])


def text(s, anchor=CENTER, font=BODY):
    return (TEXT, [s, anchor, font])


def spacer(tenths=5, font=BODY):
    return (SPACER, [tenths, font])


def checkbox(s, setting, group=0, on_value=1):
    return (CHECKBOX, [s, setting, group, on_value])


def slider(setting, lo=0, hi=100, step=10, marks=0):
    return (SLIDER, [setting, lo, hi, step, marks])


def left_soft(label, command, param=-1):
    return (LEFT_SOFT, [label, command, param])


def right_soft(label, command, param=-1):
    return (RIGHT_SOFT, [label, command, param])


def control_image(image):
    return (CONTROL_IMAGE, [image])


def control_next(right_page, left_page):
    # MenuControls: the right key opens the first value, the left key the second (-1 = none)
    return (CONTROL_NEXT, [right_page, left_page])


EMPTY = (PLAIN, [])

MENUS = [
    # 0: not used
    EMPTY,
    # 1: about. MenuImpl inserts "(c) 2010" at index 0 and the MIDlet version at index 6,
    #    which lands right after the "Version" line.
    (PLAIN, [
        title(6),
        text(41),
        spacer(),
        text(43),
        spacer(),
        text(42),
        spacer(),
        button(29, BACK),
    ]),
    # 2-5: help pages, opened by command 13 (param = first page) in a MenuControls
    (PAGE, [
        title(30),
        text(31),
        control_next(3, -1),
        right_soft(LABEL_BACK, BACK),
    ]),
    (PAGE, [
        title(32),
        text(33),
        control_next(4, 2),
        right_soft(LABEL_BACK, BACK),
    ]),
    (PAGE, [
        title(34),
        control_image(249), text(35),
        control_image(251), text(36),
        control_image(253), text(37),
        control_image(254), text(38),
        control_next(5, 3),
        right_soft(LABEL_BACK, BACK),
    ]),
    (PAGE, [
        title(39),
        text(40),
        control_next(-1, 4),
        right_soft(LABEL_BACK, BACK),
    ]),
    # 6-9: not used
    EMPTY, EMPTY, EMPTY, EMPTY,
    # 10: main menu. Item 0 becomes "Continue" (command 3) when a saved game exists; More Games
    #     goes in at index 2 when /mi is present.
    (PLAIN, [
        button(1, PLAY_LEVEL, 0),
        button(2, LEVEL_SELECT),
        button(3, OPEN_IN | 18),
        button(4, HELP_PAGES, FIRST_HELP_PAGE),
        button(6, OPEN_IN | 1),
        button(7, EXIT),
    ]),
    # 11: in-game menu. Item 3 is removed when there is no saved game.
    (PLAIN, [
        title(20),
        button(21, BACK),
        button(22, SAVE_GAME),
        button(23, RESTART_LEVEL),
        button(24, LOAD_SAVE, -100),
        button(4, HELP_PAGES, FIRST_HELP_PAGE),
        button(25, SAVE_AND_QUIT),
        button(26, QUIT),
        right_soft(LABEL_BACK, BACK),
    ]),
    # 12-14: not used
    EMPTY, EMPTY, EMPTY,
    # 15: cheat menu (cheat code 79463 while paused)
    (PLAIN, [
        title(27),
        button(28, UNLOCK_ALL),
        button(29, BACK),
    ]),
    # 16: first menu after the splash; either sound command opens the main menu.
    (PLAIN, [
        title(8),
        text(9),
        button(10, SOUND_ON),
        button(11, SOUND_OFF),
    ]),
    # 17: confirm dialog for reset progress, pushed from the options. A dialog is closed before
    #     its command runs; the right soft key closes it without resetting.
    (DIALOG, [
        text(18),
        button(19, RESET_PROGRESS),
        right_soft(LABEL_BACK, BACK),
    ]),
    # 18: options. Opening it backs up the settings; left soft key saves, right soft key cancels.
    (PLAIN, [
        title(3),
        text(13),
        slider(4),
        text(14),
        slider(5),
        checkbox(15, 6),
        checkbox(16, 9),
        button(17, PUSH | 17),
        left_soft(LABEL_SELECT, SAVE_SETTINGS),
        right_soft(LABEL_BACK, CANCEL_SETTINGS),
    ]),
]


# ---------------------------------------------------------------------------------------------
# Sounds (file st). Index = sound id. The file of sound i is "/0i.wav" / "/i.wav".
# ---------------------------------------------------------------------------------------------

WAV = 6                     # format byte: .wav, audio/x-wav
LOOP, MUSIC, ANY_VOLUME = 0x08, 0x10, 0x30
MUSIC_VOLUME, EFFECTS_VOLUME = 4, 5     # settings used as volume and gate

# Each entry is (flags, priority, group, next, volume setting, alias); None would write a
# disabled entry (0xFF). Music is gated by setting 4, effects by setting 5, jingles by either of
# them. A playing sound blocks sounds of the same or lower priority and is stopped by higher ones.
# "next" is played when the sound ends; an alias plays that other id's file and settings instead.


def music(group, alias=-1):
    return (MUSIC | LOOP, 1, group, -1, MUSIC_VOLUME, alias)


def jingle(alias=-1, next=-1):
    return (ANY_VOLUME, 2, -1, next, EFFECTS_VOLUME, alias)


def effect(alias=-1):
    return (0, 1, -1, -1, EFFECTS_VOLUME, alias)


SOUNDS = [
    jingle(next=1),   # 0 sound switched on; the menu music follows (MenuImpl leaves it playing)
    music(1),         # 1 menu and level select music (group 1)
    music(2),         # 2 level music (group 2)
    music(2, 2),      # 3 level music
    music(2, 2),      # 4 level music
    music(2, 2),      # 5 level music
    music(2, 2),      # 6 level music
    music(2, 2),      # 7 level music
    jingle(),         # 8 pig lost
    jingle(),         # 9 level complete
    effect(14),       # 10 text box, left speaker
    effect(14),       # 11 text box, left speaker
    effect(14),       # 12 guard
    effect(14),       # 13 fragile block
    effect(),         # 14 collect
    effect(14),       # 15 guard
    effect(31),       # 16 text box, right speaker
    effect(31),       # 17 text box, right speaker
    effect(31),       # 18 focus
    effect(14),       # 19 Hunger pig
    effect(14),       # 20 locked level / pig blocked
    effect(14),       # 21 Death pig
    jingle(),         # 22 level start
    jingle(22),       # 23 level start
    jingle(22),       # 24 level start
    effect(31),       # 25 camera switch
    effect(14),       # 26 War pig shot
    effect(14),       # 27 Hunger pig
    effect(14),       # 28 Pesti pig
    effect(14),       # 29 guard
    effect(14),       # 30 push
    effect(),         # 31 effects volume preview
    effect(14),       # 32 movable
]

# Notes of the tone files: (frequency Hz, duration ms); frequency 0 is a rest.
C4, E4, G4, A4, C5, D5, E5, F5, G5, A5, C6 = 262, 330, 392, 440, 523, 587, 659, 698, 784, 880, 1047
TONES = {
    0: [(C5, 120), (G5, 200)],
    1: [(C5, 200), (E5, 200), (G5, 200), (E5, 200), (F5, 200), (D5, 200), (E5, 200), (C5, 200)],
    2: [(A4, 200), (C5, 200), (E5, 200), (C5, 200), (D5, 200), (F5, 200), (A5, 200), (F5, 200)],
    8: [(G4, 150), (E4, 150), (C4, 300)],
    9: [(C5, 100), (E5, 100), (G5, 100), (C6, 250)],
    14: [(A5, 60), (C6, 90)],
    22: [(G4, 100), (C5, 200)],
    31: [(1000, 120)],
}
RATE = 8000


# ---------------------------------------------------------------------------------------------
# Writers
# ---------------------------------------------------------------------------------------------

def java_utf(s):
    """DataOutputStream.writeUTF: 2-byte length, then modified UTF-8."""
    out = bytearray()
    for ch in s:
        c = ord(ch)
        if c > 0xFFFF:  # stored as a surrogate pair, each coded on its own
            c -= 0x10000
            units = [0xD800 + (c >> 10), 0xDC00 + (c & 0x3FF)]
        else:
            units = [c]
        for u in units:
            if 0 < u < 0x80:
                out.append(u)
            elif u < 0x800:
                out += bytes([0xC0 | (u >> 6), 0x80 | (u & 0x3F)])
            else:
                out += bytes([0xE0 | (u >> 12), 0x80 | ((u >> 6) & 0x3F), 0x80 | (u & 0x3F)])
    return struct.pack(">H", len(out)) + bytes(out)


def make_ldf():
    # version, language mode 1, code length, code
    return bytes([0, 1, 2]) + b"EN"


def make_lng():
    count = max(STRINGS) + 1
    data = struct.pack(">hbhi", 0, 0, count, 0)
    for i in range(count):
        data += java_utf(STRINGS.get(i, ""))
    return data


def make_mt():
    data = struct.pack(">b", len(MENUS))
    for style, entries in MENUS:
        data += struct.pack(">bb", style, len(entries))
        for kind, values in entries:
            assert len(values) == INTS[kind], (kind, values)
            # size byte first (number of ints + 3), then the type byte
            data += struct.pack(">bB", len(values) + 3, kind)
            for v in values:
                data += struct.pack(">i", v)
    return data


def make_st():
    data = struct.pack(">h", len(SOUNDS))
    for entry in SOUNDS:
        if entry is None:
            data += b"\xff"
            continue
        flags, priority, group, next, volume, alias = entry
        # flags, format, priority, group, next, unused int, volume setting, alias
        data += struct.pack(">bbbbbibb", flags, WAV, priority, group, next, 0, volume, alias)
    return data


def make_wav(path, notes):
    frames = bytearray()
    for freq, ms in notes:
        n = RATE * ms // 1000
        fade = min(n // 4, RATE // 100)
        for k in range(n):
            amp = 0.0
            if freq:
                env = min(1.0, k / fade, (n - 1 - k) / fade) if fade else 1.0
                amp = 0.3 * env * math.sin(2 * math.pi * freq * k / RATE)
            frames += struct.pack("<h", int(amp * 32767))
    w = wave.open(path, "wb")
    w.setnchannels(1)
    w.setsampwidth(2)
    w.setframerate(RATE)
    w.writeframes(bytes(frames))
    w.close()


def png_chunk(kind, body):
    return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)


def make_png(width, height, fill, border):
    rows = bytearray()
    for y in range(height):
        rows.append(0)  # filter: none
        for x in range(width):
            edge = x < 3 or y < 3 or x >= width - 3 or y >= height - 3
            rows += bytes(border if edge else fill)
    return (b"\x89PNG\r\n\x1a\n"
            + png_chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + png_chunk(b"IDAT", zlib.compress(bytes(rows), 9))
            + png_chunk(b"IEND", b""))


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    write("ldf", make_ldf())
    write("EN.MAIN.lng", make_lng())
    write("mt", make_mt())
    write("st", make_st())
    for i, notes in sorted(TONES.items()):
        make_wav(os.path.join(OUT, "%02d.wav" % i), notes)
    write("s0.png", make_png(120, 80, (240, 160, 176), (150, 60, 80)))


if __name__ == "__main__":
    main()

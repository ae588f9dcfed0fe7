#!/usr/bin/env python3
"""Writes the level maps src/main/resources/lvl_00.apm .. lvl_30.apm.

Usage: python3 tools/make_levels.py [output directory]

File layout, as read by hg.game.map.Map.load (all values are signed bytes):

    W, H, L                      columns, rows, stored layers (the map gets L + 3 layers)
    for row 0..H-1, for col 0..W-1, for layer 0..L-1:
        block id                 0 = empty, ids from hg.game.map.Block
    E                            number of named positions
    E times: n, n name bytes (ASCII), col, row, layer

Every map is the same plain plan, built per level from the names that level's table in
hg.game.map.LevelData looks up:

    row 0          station row: the objects the pigs use (levers, weight buttons, targets,
                   doors, spikes, cages, push items), one per cell, above lane 1; a button
                   sits left of the door it opens, a push item left of its button
    rows 1..n      one lane per free pig: the pig at column 0 facing right, its goal (block 81)
                   at column W-1; lane 1 (the WarPig's where there is one, so it can shoot the
                   targets above it) also holds the "txt" trigger cells, the first one on the
                   pig's start cell
    terrain row    (only where a level has one) a walk below the last lane, read from a
                   string: '.' floor, '/' a block the walk climbs going right, '=' a raised
                   block, '\\' a block the walk goes down from going right, 'B' building
                   block 20 in the floor (only a DeathPig in spirit mode enters it), 'o' a
                   push item, 'k' a key push item and 'g' the SpecialGate it opens, 'L' lava
                   in the floor, 'f' a fragile floor block, 'c' a collectable, '_' a pit one
                   floor layer deep (only where a level has two floor layers)
    wall row       (only when machinery or enemies follow)
    machine rows   platforms (a block in the floor layer plus its waypoints as holes),
                   tile-lift cells and camera marks (level 25: the mage between two cages)
    wall row, pen  two rows of enemies, each in its own 3x2 pen with its waypoints
                   (level 25: a SpecialGate in each pen); a level may leave one column of
                   the wall row open so a pig can walk into a pen

Floor blocks fill layers 0..F-1 (F = 1, or 2 where balance blocks need room to sink); pigs,
goals and objects (weight buttons too) stand on layer F, platforms lie in layer F-1.
So every free pig wins by walking right along its lane.
"""

import os
import sys

# block ids (hg/game/map/Block.java, cases in Map.load)
EMPTY = 0
HUNGER, DEATH, PESTI, WAR = 1, 2, 3, 4
FLOOR = 5
DOOR = 25          # 25..27
BUTTON = 34        # 34..36 weight buttons
LEVER = 37         # 37..39
TARGET = 40        # 40..42
SPIKES = 49
PUSH = 50          # PushItem
SLOPE_LEFT, SLOPE_RIGHT = 13, 14   # a cell above 13 is climbed going left, above 14 going right
LAVA = 18
BUILDING = 20
FRAGILE = 22
COLLECTABLE = 53
KEY_LOW = 103      # PushItem with sprite 197, opens a GATE_LOW
GOAL = 81
DEVIL = 85         # Enemy, tile 76
ANGEL = 86         # Enemy, tile 92
PLATFORM = 106     # any non-zero block becomes the Platform of a LevelData type 1 entry
GATE_LOW = 95      # SpecialGate mode 0 (sprite 165)
GATE_HIGH = 96     # SpecialGate mode 1 (sprite 161)
MAGE = 108         # Movable, sprite 22

PIGS = {'H': HUNGER, 'D': DEATH, 'P': PESTI, 'W': WAR}
# colour -> offset within the three ids of doors, buttons, levers and targets (a guess)
COLOURS = {None: 0, 'red': 0, 'yellow': 1, 'blue': 2}


# ---------------------------------------------------------------- station row cells

def cell(walk=None, name=None, floor_name=None):
    return {'walk': walk, 'name': name, 'floor_name': floor_name}


def free(name=None):
    return [cell(name=name)]


def coin():
    # a free cell with a collectable
    return [cell(walk=COLLECTABLE)]


def lever(name, colour=None):
    return [cell(walk=LEVER + COLOURS[colour], name=name)]


def button(name, colour=None):
    # WeightButton blocks nothing (blockLevel 0): a pig or a pushed item steps into its cell
    return [cell(walk=BUTTON + COLOURS[colour], name=name)]


def target(name, colour=None):
    return [cell(walk=TARGET + COLOURS[colour], name=name)]


def door(name, colour=None):
    return [cell(walk=DOOR + COLOURS[colour], name=name)]


def spikes(*names):
    return [cell(walk=SPIKES, name=n) for n in names]


def push(name=None):
    return [cell(walk=PUSH, name=name)]


def goal(name=None):
    return [cell(walk=GOAL, name=name)]


def cage(name, pig):
    # LevelData type 41 builds the Cage at the name and catches the pig standing there; the pig
    # gets its own goal in the next cell
    return [cell(walk=PIGS[pig], name=name)] + goal()


def balance(name):
    # BalanceBlocks loads the cell above the named block
    return [cell(floor_name=name)]


def pushes(*names):
    # free cell, then item and free cell per name: each item can be pushed right
    cells = free()
    for n in names:
        cells += push(n) + free()
    return cells


# ---------------------------------------------------------------- machinery and pen items

def plat(name, *waypoints):
    return ('plat', name, waypoints)


def lift(*names):
    return [('lift', n) for n in names]


def mark(name):
    return ('mark', name)


def devil(name, *waypoints, gate=None):
    return (DEVIL, name, waypoints, gate)


def angel(name, *waypoints, gate=None):
    return (ANGEL, name, waypoints, gate)


def scene(left, mage, right):
    # level 25's last-level intro: the mage (a Movable) with a cage on either side, and free floor
    # below-left where EffectLastLevelIntro slides its push item
    return ('scene', left, mage, right)


class Level:
    def __init__(self, cam, pigs, stations=(), txt=(), lane_names=(), goal_name=None,
                 machine=(), pen=(), floor=1, special=None, terrain=None, pen_gap=None):
        self.cam = cam                    # pig type the camera follows (type 40), None = free
        self.pigs = pigs                  # free pigs, one lane each; lane 1 first
        self.stations = [c for group in stations for c in group]
        self.txt = txt                    # trigger cells on lane 1, the first on the start cell
        self.lane_names = lane_names      # (name, column) more cells on lane 1
        self.goal_name = goal_name        # name of lane 1's goal cell
        self.machine = []
        for m in machine:
            self.machine += m if isinstance(m, list) else [m]
        self.pen = pen
        self.floor = floor
        self.special = special
        self.terrain = terrain            # the terrain row's string, or None
        self.pen_gap = pen_gap            # a column left open in the wall above the pens


# ---------------------------------------------------------------- the levels

LEVELS = [
    # 0: intro; the mage's weight fires trigger "mage", which ends the level (mode 1)
    Level(None, 'H', stations=[free(), [cell(walk=MAGE, name='mage')]],
          lane_names=[('start', 0)], special='intro'),
    # 1
    Level('H', 'H',
          stations=[lever('lever_red', 'red'), door('door_red', 'red'),
                    button('button_blue', 'blue'), door('door_blue', 'blue')],
          txt=('txt0', 'txt1', 'txt2', 'txt3'),
          terrain='./=./=\\.o.'),
    # 2
    Level('H', 'H',
          stations=[lever('lever_red', 'red'),
                    free(), push('required'), button('button_blue', 'blue'),
                    door('door_blue', 'blue')],
          txt=('txt1', 'txt2'),
          machine=[plat('platform', 'waypoint')]),
    # 3
    Level('H', 'H',
          stations=[lever('lever'), pushes('r1', 'r2', 'r3')],
          txt=('txt',),
          machine=[plat('platform', 'waypoint'), mark('camera')],
          pen=[devil('devil', 'wp1', 'wp2', 'wp3')]),
    # 4: a WarPig waits in cage "trapped"
    Level('H', 'H',
          stations=[cage('trapped', 'W'), lever('lever_red', 'red'),
                    button('button_yellow', 'yellow'), button('button_blue', 'blue'),
                    pushes('required')],
          txt=('txt',), goal_name='goal',
          machine=[plat('platform_yellow', 'waypoint_yellow'),
                   plat('platform_blue', 'waypoint_blue')],
          pen=[devil('devil1', 'wp1'), devil('devil2', 'wp2'), devil('devil3', 'wp3')]),
    # 5
    Level('W', 'W',
          stations=[pushes('r1', 'r2'), lever('lever_red', 'red'), target('target'),
                    button('button1'), door('door1'), button('button2'), door('door2')],
          txt=('txt1', 'txt2'),
          machine=[plat('platform_red', 'wp_red'), plat('platform', 'wp')],
          pen=[devil('devil', 'wp_devil')]),
    # 6
    Level('W', 'W',
          stations=[pushes('r1', 'r2', 'r3'),
                    lever('lever_yellow', 'yellow'), door('door_yellow', 'yellow')],
          txt=('txt', 'txt2')),
    # 7
    Level('H', 'H',
          stations=[pushes('r1', 'r2'), lever('lever_l'), lever('lever_r')],
          txt=('txt',), terrain='.kgoLfc..',
          machine=[plat('platform_l', 'stop_l'), plat('platform_r', 'stop_r')]),
    # 8
    Level('H', 'WH',
          stations=[button('button_blue', 'blue'),
                    target('target_yellow', 'yellow'), door('door_yellow', 'yellow'),
                    lever('lever_red', 'red'), door('door_red', 'red')],
          txt=('txt',),
          machine=[lift('platform_blue')],
          pen=[devil('devil', 'wp1', 'wp2', 'wp3', 'wp4', 'wp5', 'wp6', 'wp7')]),
    # 9
    Level('H', 'WH',
          stations=[free(), push('required'), button('button_yellow', 'yellow'),
                    target('target_yellow', 'yellow')],
          txt=('txt',),
          machine=[plat('platform_yellow', 'waypoint')],
          pen=[devil('devil', 'wp1', 'wp2', 'wp3'),
               angel('angel', 'enemy_1', 'enemy_2', 'enemy_3')]),
    # 10: a PestiPig waits in cage "trapped"
    Level('H', 'H',
          stations=[cage('trapped', 'P'), lever('lever_red', 'red'),
                    free(), push('required'), button('button_blue', 'blue'),
                    door('door_blue', 'blue')],
          txt=('txt',),
          pen=[devil('devil', 'wp1', 'wp2', 'wp3')]),
    # 11
    Level('H', 'WH',
          stations=[button('button1'), target('target')],
          txt=('txt',),
          machine=[plat('platform1', 'waypoint1'), plat('platform2', 'waypoint2')],
          pen=[angel('angel', 'wp1')]),
    # 12
    Level('P', 'WP',
          stations=[coin(), push('r1'), button('button1'), door('door1'),
                    free(), push('r2'), button('button2'), door('door2'),
                    target('target3'), door('door3'),
                    free(), push('r3'), button('button4'), door('door4'),
                    free(), push('r4'), button('button5'), door('door5'),
                    lever('lever6'), door('door6'), lever('lever7'), door('door7')],
          txt=('txt',),
          pen=[devil('devil', 'wpd1', 'wpd2', 'wpd3'), angel('angel', 'wpa1', 'wpa2', 'wpa3')],
          pen_gap=1),
    # 13
    Level('H', 'H',
          stations=[lever('lever_red', 'red'), button('b1'), button('b2'),
                    lever('lever_yellow', 'yellow')],
          txt=('txt',),
          machine=[plat('platform_red', 'red'), plat('platform_yellow', 'waypoint_yellow'),
                   lift('w1', 'w2', 'w3', 'w4', 'w5', 'w6')],
          pen=[devil('devil', 'wpd'), angel('angel', 'angel1', 'angel2', 'angel3')]),
    # 14
    Level('H', 'WH',
          stations=[button('button1'), button('button2'),
                    target('target_yellow', 'yellow'), door('door_yellow', 'yellow'),
                    target('target_blue', 'blue'), door('door_blue', 'blue')],
          txt=('txt',),
          machine=[lift('platform')],
          pen=[devil('devil', 'devil1', 'devil2', 'devil3'),
               angel('angel', 'angel1', 'angel2', 'angel3')]),
    # 15
    Level('H', 'H',
          stations=[button('button2'), button('button1'), lever('lever'), door('door'),
                    lever('lever2')],
          txt=('txt',),
          machine=[plat('platform2', 'wp2'), plat('platform1', 'wp1'), plat('smoke1', 'smoke2'),
                   lift('wall1', 'wall2'), mark('farm')]),
    # 16: the DeathPig starts in cage "txt" (LevelData type 41)
    Level('D', 'D',
          stations=[button('button'), door('door')],
          txt=('txt',), terrain='.B....'),
    # 17
    Level('D', 'WD',
          stations=[target('target'), lever('lever1'), door('door1'),
                    free(), push('r1'), button('button2'), door('door2'),
                    free(), push('r2'), button('button3'), door('door3'),
                    button('button4'), door('door4')],
          txt=('txt1', 'txt2'),
          machine=[plat('platform', 'wp')]),
    # 18
    Level('P', 'WP',
          stations=[lever('lever'), spikes('spikes1', 'spikes2'), button('button'),
                    target('target')],
          txt=('txt1', 'txt2', 'txt3'),
          machine=[plat('platform', 'waypoint'), lift('wall1', 'wall2')],
          pen=[angel('angel', 'wpa1', 'wpa2', 'wpa3')]),
    # 19
    Level('P', 'WP',
          stations=[free(), push('required'), button('b1'), button('b2'), target('target')],
          txt=('txt',),
          machine=[plat('platform', 'waypoint'), plat('p1', 'w1'), plat('p2', 'w2')]),
    # 20: two floor layers so the balance can sink
    Level('D', 'WD',
          stations=[free(), push('required'), balance('balance1'), balance('balance2'),
                    target('target')],
          txt=('txt',), terrain='.o_.',
          machine=[plat('platform', 'waypoint')], floor=2),
    # 21
    Level('D', 'WD',
          stations=[lever('lever1'), lever('lever2'), target('target3'), lever('lever4'),
                    button('button5'), lever('lever6')],
          txt=('txt',),
          machine=[lift('wall1', 'wall2', 'wall3', 'wall4', 'wall5', 'wall6', 'wall7',
                        'wall8', 'wall9')],
          pen=[angel('angel', 'wp1', 'wp2', 'wp3')]),
    # 22: two floor layers so the balances can sink
    Level('H', 'WH',
          stations=[free(), push(), balance('bb_1'), balance('bb_2'),
                    free(), push(), balance('bb_3'), balance('bb_4'),
                    target('target_red', 'red'), target('target_blue', 'blue')],
          txt=('txt',),
          machine=[plat('platform_red', 'waypoint_red'), plat('platform_blue', 'waypoint_blue')],
          pen=[devil('devil2', 'devil2_wp'), angel('angel', 'wpa1', 'wpa2', 'wpa3')],
          floor=2),
    # 23: p1..p4 are four platforms in a square that turn round each other
    Level('H', 'WH',
          stations=[free(), push('required'), button('button_blue', 'blue'), door('door'),
                    button('button_yellow', 'yellow'), target('target1'), target('target2'),
                    lever('l1')],
          txt=('txt',),
          machine=[plat('platform1', 'wp1'), plat('platform2', 'wp3'),
                   ('square', 'p1', 'p2', 'p3', 'p4')]),
    # 24
    Level('D', 'WD',
          stations=[button('button1'), button('button2'), button('button3'), target('target'),
                    spikes('s1', 's2', 's3', 's4', 's5')],
          txt=('txt',),
          machine=[plat('platform', 'waypoint'), lift('wall1', 'wall2')],
          pen=[devil('e1', 'e1w1', 'e1w2', 'e1w3'), devil('e2', 'e2w1', 'e2w2', 'e2w3'),
               devil('e3', 'e3w1', 'e3w2', 'e3w3')]),
    # 25: the DeathPig starts in cage "txt"; the other pigs wait in cage1..cage3. Trigger "txt"
    # opens cages "angel" and "devil" beside the mage and starts the intro, which needs one
    # SpecialGate of each mode and one low and one high enemy. Trigger "mage" (weight on button5
    # and button6 together) wins (mode 2)
    Level('D', 'D',
          stations=[cage('cage1', 'H'), cage('cage2', 'W'), target('target'),
                    cage('cage3', 'P'), lever('ly', 'yellow'), button('button1'), door('door'),
                    lever('lever1'), lever('lever2'), button('button2'), button('button3'),
                    free(), push('required'), button('button5'), button('button6')],
          txt=('txt',), lane_names=[('sc1', 1), ('sc2', 2), ('sc3', 3)],
          machine=[plat('py', 'wpy'), plat('platform', 'waypoint'),
                   lift('wall1', 'wall2', 'wall3', 'wall4', 'wall5', 'wall6'),
                   scene('angel', 'mage', 'devil')],
          pen=[devil(None, gate=GATE_LOW), angel(None, gate=GATE_HIGH)]),
    # 26
    Level('H', 'H',
          stations=[button('b1'), spikes('s1', 's2', 's3', 's4', 's5', 's6'),
                    button('b2'), spikes('s7', 's8', 's9', 's10', 's11', 's12'),
                    button('button_red', 'red'), door('door_red', 'red')],
          txt=('txt',), terrain='.c'),
    # 27
    Level('W', 'W',
          stations=[target('t1'), target('t2'), target('t3')],
          txt=('txt',),
          machine=[lift('p1', 'p2', 'p3')]),
    # 28
    Level('P', 'P',
          stations=[free(), push('required'), button('b1'), door('d1'),
                    button('b2'), door('d2'), button('b3'), door('d3')],
          txt=('txt',)),
    # 29
    Level('D', 'D',
          stations=[lever('lever'), spikes('spikes'), button('button'), door('door')],
          txt=('txt',)),
    # 30
    Level('W', 'W',
          stations=[lever('lever'), door('door_yellow', 'yellow'),
                    button('button'), door('door_blue', 'blue'),
                    target('target'), door('door_red', 'red')],
          txt=('txt',),
          machine=[plat('smoke1', 'smoke2')]),
]


# ---------------------------------------------------------------- building a map

class Grid:
    def __init__(self, width, height, floor):
        self.width = width
        self.height = height
        self.floor = floor
        self.layers = floor + 1
        self.blocks = [[[FLOOR if layer < floor else EMPTY for layer in range(self.layers)]
                        for col in range(width)] for row in range(height)]
        self.names = []

    def put(self, row, col, layer, block):
        self.blocks[row][col][layer] = block

    def hole(self, row, col):
        for layer in range(self.layers):
            self.blocks[row][col][layer] = EMPTY

    def wall(self, row, col):
        self.blocks[row][col][self.floor] = FLOOR

    def name(self, name, row, col, layer):
        for n, c, r, l in self.names:
            if n == name:
                raise ValueError('name %s placed twice' % name)
        self.names.append((name, col, row, layer))

    def encode(self):
        out = bytearray([self.width, self.height, self.layers])
        for row in range(self.height):
            for col in range(self.width):
                out += bytes(self.blocks[row][col])
        out.append(len(self.names))
        for name, col, row, layer in self.names:
            raw = name.encode('ascii')
            out.append(len(raw))
            out += raw
            out += bytes([col, row, layer])
        return bytes(out)


def machine_width(items):
    width = 0
    for item in items:
        if item[0] == 'plat':
            width += 1 + len(item[2]) + 1
        elif item[0] in ('square', 'scene'):
            width += 3
        else:
            width += 1
    return width


def build(level):
    floor = level.floor
    walk = floor
    top = floor - 1
    machine = list(level.machine)
    machine_rows = 0
    if level.special == 'intro':
        machine_rows = 2
    elif machine:
        machine_rows = 2 if any(m[0] in ('square', 'scene') for m in machine) else 1
    pen_width = 4 * len(level.pen) - 1 if level.pen else 0
    width = max(len(level.stations) + 2, 2 * len(level.txt) + 2, machine_width(machine),
                9 if level.special == 'intro' else 0, pen_width, 6)
    lanes = len(level.pigs)
    height = 1 + lanes
    if level.terrain:
        height += 1
    machine_row = pen_row = None
    if machine_rows:
        machine_row = height + 1
        height += 1 + machine_rows
    if level.pen:
        pen_row = height + 1
        height += 3
    grid = Grid(width, height, floor)

    # station row
    for index, c in enumerate(level.stations):
        col = 1 + index
        if c['walk'] is not None:
            grid.put(0, col, walk, c['walk'])
        if c['name'] is not None:
            grid.name(c['name'], 0, col, walk)
        if c['floor_name'] is not None:
            grid.name(c['floor_name'], 0, col, top)

    # lanes: pig at column 0, goal at the last column
    for lane, pig in enumerate(level.pigs):
        row = 1 + lane
        grid.put(row, 0, walk, PIGS[pig])
        grid.put(row, width - 1, walk, GOAL)
    for index, name in enumerate(level.txt):
        grid.name(name, 1, 2 * index, walk)
    for name, col in level.lane_names:
        grid.name(name, 1, col, walk)
    if level.goal_name:
        grid.name(level.goal_name, 1, width - 1, walk)

    # terrain row below the last lane
    if level.terrain:
        row = 1 + lanes
        for col, kind in enumerate(level.terrain):
            if kind == '/':
                grid.put(row, col, walk, SLOPE_RIGHT)
            elif kind == '=':
                grid.put(row, col, walk, FLOOR)
            elif kind == '\\':
                grid.put(row, col, walk, SLOPE_LEFT)
            elif kind == 'B':
                grid.put(row, col, top, BUILDING)
            elif kind == 'o':
                grid.put(row, col, walk, PUSH)
            elif kind == 'k':
                grid.put(row, col, walk, KEY_LOW)
            elif kind == 'g':
                grid.put(row, col, walk, GATE_LOW)
            elif kind == 'L':
                grid.put(row, col, top, LAVA)
            elif kind == 'f':
                grid.put(row, col, top, FRAGILE)
            elif kind == 'c':
                grid.put(row, col, walk, COLLECTABLE)
            elif kind == '_':
                grid.put(row, col, top, EMPTY)

    # machinery between two wall rows
    if machine_rows:
        for col in range(width):
            grid.wall(machine_row - 1, col)
        if level.special == 'intro':
            # platforms l1..l9 in the floor, their waypoints t1..t9 as holes below them
            for i in range(9):
                grid.put(machine_row, i, top, PLATFORM)
                grid.name('l%d' % (i + 1), machine_row, i, top)
                grid.hole(machine_row + 1, i)
                grid.name('t%d' % (i + 1), machine_row + 1, i, top)
        col = 0
        for item in machine:
            if item[0] == 'plat':
                grid.hole(machine_row, col)
                grid.put(machine_row, col, top, PLATFORM)
                grid.name(item[1], machine_row, col, top)
                for waypoint in item[2]:
                    col += 1
                    grid.hole(machine_row, col)
                    grid.name(waypoint, machine_row, col, top)
                col += 2
            elif item[0] == 'square':
                cells = [(0, 0), (0, 1), (1, 1), (1, 0)]
                for name, (dr, dc) in zip(item[1:], cells):
                    grid.hole(machine_row + dr, col + dc)
                    grid.put(machine_row + dr, col + dc, top, PLATFORM)
                    grid.name(name, machine_row + dr, col + dc, top)
                col += 3
            elif item[0] == 'scene':
                grid.name(item[1], machine_row, col, walk)
                grid.put(machine_row, col + 1, walk, MAGE)
                grid.name(item[2], machine_row, col + 1, walk)
                grid.name(item[3], machine_row, col + 2, walk)
                col += 3
            elif item[0] == 'lift':
                grid.name(item[1], machine_row, col, top)
                col += 1
            elif item[0] == 'mark':
                grid.name(item[1], machine_row, col, walk)
                col += 1

    # enemy pen: a wall row, then 3x2 pens split by wall columns
    if level.pen:
        for col in range(width):
            if col != level.pen_gap:
                grid.wall(pen_row - 1, col)
        for col in range(pen_width, width):
            grid.wall(pen_row, col)
            grid.wall(pen_row + 1, col)
        for index, (block, name, waypoints, gate) in enumerate(level.pen):
            col = 4 * index
            if index > 0:
                grid.wall(pen_row, col - 1)
                grid.wall(pen_row + 1, col - 1)
            grid.put(pen_row, col, walk, block)
            if name is not None:
                grid.name(name, pen_row, col, walk)
            if gate is not None:
                grid.put(pen_row + 1, col + 2, walk, gate)
            ring = [(0, 1), (0, 2), (1, 2), (1, 1), (1, 0), (0, 0)]
            for i, waypoint in enumerate(waypoints):
                dr, dc = ring[i % len(ring)]
                grid.name(waypoint, pen_row + dr, col + dc, walk)
    return grid


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    if len(sys.argv) > 1:
        out_dir = sys.argv[1]
    else:
        out_dir = os.path.join(here, '..', 'src', 'main', 'resources')
    os.makedirs(out_dir, exist_ok=True)
    for number, level in enumerate(LEVELS):
        data = build(level).encode()
        with open(os.path.join(out_dir, 'lvl_%02d.apm' % number), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main()

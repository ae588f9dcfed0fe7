/*
 * Static helpers that fire actions near the view and manage one pending encounter value.
 * checkTrigger compares the squared distance from HG.view to a target against a threshold derived
 * from how many 48×40 tiles fit on screen. trigger reuses the stored target with action 0x12.
 * beginCooldown (event code 2 only) schedules cooldownEnd and stores a rolled value from
 * rollEncounterSteps. clearTarget stops that pending value only once HG.ticks has passed
 * cooldownEnd.
 */
package game.ui;

import unnamed.HG;

public final class Encounter {

    private static Point3 target = null;
    private static int pendingEncounter = -1;
    private static int cooldownEnd = 0;

    // fires the action when the point is close enough to the view (squared distance)
    public static void checkTrigger(Point3 target, int action) {
        // A null target leaves the distance at 0, and the threshold is at least 2, so the action
        // then always fires.
        int chebyshev = 0;
        if (target != null) {
            int vx = HG.view.getX();
            int vy = HG.view.getY();
            int vz = HG.view.getZ();
            int dx = vx - target.a, dy = vy - target.b, dz = vz - target.c;
            chebyshev = dx*dx + dy*dy + dz*dz;
        }
        // Example: a 240×320 screen gives min(6, 9) = 6, area 36, threshold 9, so squared
        // distances up to 8 trigger.
        int side = Math.min(Util.screenWidth / 48 + 1, Util.screenHeight / 40 + 1);
        int area = side * side;
        if (chebyshev < Math.max(area / 4, 2)) Util.triggerAction(action);
    }

    public static void setTarget(Point3 p) { target = p; }

    public static void trigger() { if (target != null) checkTrigger(target, 0x12); }

    public static void clearTarget() {
        target = null;
        // Before the cooldown ends, the pending value is kept so a later call can still stop it;
        // Util.resetState runs either way.
        if (pendingEncounter != -1 && HG.ticks > cooldownEnd) {
            Util.stopEncounter(pendingEncounter);
            pendingEncounter = -1;
        }
        Util.resetState();
    }

    /**
     * Level 0 gives 2. Levels 0x0B and 0x11–0x18 give 6 half the time, otherwise 7 or 4. Levels
     * 0x10 and 0x19 give 6. All other levels pick 3, 4, 5 or 7, with 7 twice as likely.
     */
    public static int rollEncounterSteps() {
        int leader = 4;
        if (HG.levelIndex == 0) leader = 2;
        else if (HG.levelIndex == 0x0B || (HG.levelIndex >= 0x11 && HG.levelIndex <= 0x18)) {
            switch (Util.randomIndex(4)) {
                case 0:
                case 1: leader=6;break;
                case 2: leader = 7; break;
                case 3: 
                	leader = 4;
            }
        } else if (HG.levelIndex == 0x10 || HG.levelIndex == 0x19) leader = 6;
        else switch (Util.randomIndex(5)) {
            case 0: leader = 3; break;
            case 1: leader = 4; break;
            case 2: leader = 5; break;
            case 3: leader = 7; break;
            case 4: leader = 7; break;
        }
        return leader;
    }

    public static boolean beginCooldown(int eventCode) {
        if (eventCode != 2) {
        	return false;
        }
        // Only event code 2 starts a cooldown; cooldownEnd lies Util.randomRange(0x1F4, 0x5DC)
        // ticks ahead.
        cooldownEnd = HG.ticks + Util.randomRange(0x1F4, 0x5DC);
        pendingEncounter = rollEncounterSteps();
        return true;
    }
}

/*
 * Moves a pair of balance blocks by layers in opposite directions, according to the weight above
 * each. tick compares the two weights and sets a clamped target offset. It starts or reverses a
 * pixel push and writes it into the map's offsets. Once a full duration has passed, tick registers
 * the object through addMovingObject. move then shifts the map layers by one step and either stops
 * at the target or starts the next step's push. Both methods share startTick, state and push, so
 * move relies on tick having set them.
 */
package hg.game.objects;

import hg.game.GameData;
import hg.game.map.MovingObject;
import hg.game.map.Position;
import hg.game.map.Tickable;

public class BalanceBlocks implements MovingObject, Tickable
{
    public final Position posA;
    public final Position posB;
    public final Position homeA;
    private final Position homeB;
    private final Position targetA;
    private final Position targetB;
    /**
     * Layer offset of A from its home: the weight above B minus the weight above A, clamped to
     * maxStep either way. B moves by the negative.
     */
    private int offset = 0;
    /**
     * Pixel push of the current step, from -20 to 20; it is written as -push for A and as push for
     * B.
     */
    private int push = 0;
    private int maxStep = 0;
    private int startTick = 0;
    /**
     * Ticks of GameData.time that one layer step takes.
     */
    private int duration = 1000;
    private int state = 0; //0 - standing, 1-upto, 2-downto, 3-upto from down, 4-downto from up

    public BalanceBlocks(Position a_posA, Position a_posB, int maxOffset)
    {
        posA = new Position(a_posA);
        // Both tracked positions sit one layer above the positions given.
        posA.addOffset(1, 0, 0);

        targetA = new Position(posA);
        homeA = new Position(posA);

        posB = new Position(a_posB);
        posB.addOffset(1, 0, 0);

        targetB = new Position(posB);
        homeB = new Position(posB);

        if (maxOffset > 0)
            maxStep = maxOffset;
        else
            maxStep = 2;
    }

    public final void move()
    {
        switch (state)
        {
            case 1:
                GameData.map.shiftLayersUp(posA);
                GameData.map.shiftLayersDown(posB);
                posA.addOffset(1, 0, 0);
                posB.addOffset(-1, 0, 0);
                break;
            case 2:
                GameData.map.shiftLayersDown(posA);
                GameData.map.shiftLayersUp(posB);
                posA.addOffset(-1, 0, 0);
                posB.addOffset(1, 0, 0);
                break;
        }
        // Subtracting -push from A and push from B cancels what tick last wrote, so both offsets
        // return to 0 if they still hold -push and push.
        GameData.map.offsets[posA.row][posA.column] -= -push;
        GameData.map.offsets[posB.row][posB.column] -= push;
        push = 0;
        // Reaching the target makes the pair idle; startTick 0 lets the next weight change in tick
        // start a fresh step.
        if (posA.equals(targetA))
        {
            startTick = 0;
            state = 0; //standing
            return;
        }

        // The next step starts right where this one ended, so time already past its end carries
        // into the new push.
        startTick = startTick + duration;
        push = (20 * (GameData.time - startTick)) / duration;

        if (posA.layer < targetA.layer)
        {
            push = -push;
            state = 1; //down up
        }
        else if (posA.layer > targetA.layer)
        {
            state = 2; //up down
        }

        GameData.map.offsets[posA.row][posA.column] = -push;
        GameData.map.offsets[posB.row][posB.column] = push;
    }

    public final void tick()
    {
        int groundOffsetA = GameData.map.sumWeightAbove(posA);
        int groundOffsetB = GameData.map.sumWeightAbove(posB);
        int oldOffset = offset;
        int newoffset = groundOffsetB - groundOffsetA;
        // Example: weight 3 above B and 0 above A gives 3, which is clamped to 2 under the default
        // maxStep (used when maxOffset is 0 or less).
        if (newoffset > maxStep)
            newoffset = maxStep;
        else if (newoffset < -maxStep)
            newoffset = -maxStep;

        if (Math.abs(newoffset - oldOffset) > 0)
        {
            offset = newoffset;
            // An idle pair starts moving at once, toward the new target.
            if (startTick == 0)
            {
                startTick = GameData.time;
                if (posA.layer < homeA.layer + offset)
                    state = 1;
                else if (posA.layer > homeA.layer + offset)
                    state = 2;
            }
            else
            {
                // A change during motion reverses the step once A has reached or passed the new
                // target. The elapsed time is mirrored so the push stays continuous. Example: with
                // 300 of 1000 ticks passed in state 1 the push is -6; after the switch to state 4
                // the elapsed time is 700, and -20 + 14 gives -6 again.
                switch (state)
                {
                    case 1: //going up
                        if (posA.layer >= homeA.layer + offset)
                        {
                            int transfer = duration - (GameData.time - startTick);
                            startTick = GameData.time - transfer;
                            state = 4;
                        }
                        break;
                    case 2: //going down
                        if (posA.layer <= homeA.layer + offset)
                        {
                            int transfer = duration - (GameData.time - startTick);
                            startTick = GameData.time - transfer;
                            state = 3;
                        }
                        break;
                    case 3: //starting to go up
                        if (posA.layer >= homeA.layer + offset)
                        {
                            int transfer = duration - (GameData.time - startTick);
                            startTick = GameData.time - transfer;
                            state = 2;
                        }
                        break;
                    case 4: //starting to go down
                        if (posA.layer <= homeA.layer + offset)
                        {
                            int transfer = duration - (GameData.time - startTick);
                            startTick = GameData.time - transfer;
                            state = 1;
                        }
                        break;
                }

            }


            targetA.copyFrom(homeA);
            targetA.addOffset(offset, 0, 0);
            targetB.copyFrom(homeB);
            targetB.addOffset(-offset, 0, 0);

            // Keeps both targets at layer 1 or above while they still move by equal amounts.
            // Example: homeA.layer 2 with offset -2 gives targetA 0, clamped to 1, so targetB
            // becomes homeB.layer + 1 instead of + 2.
            if (targetA.layer <= 1)
            {
                targetA.layer = Math.max(1, targetA.layer);
                targetB.layer = homeB.layer - (targetA.layer - homeA.layer);
            }
            else if (targetB.layer <= 1)
            {
                targetB.layer = Math.max(1, targetB.layer);
                targetA.layer = homeA.layer - (targetB.layer - homeB.layer);
            }

            // Clears bit 0x0800 in the tile two layers below each position; positions at layer 1
            // or below are skipped, which keeps the index at 0 or above.
            if (posA.layer > 1)
                GameData.map.tiles[posA.layer - 2][posA.row][posA.column] &= ~0x0800;
            if (posB.layer > 1)
                GameData.map.tiles[posB.layer - 2][posB.row][posB.column] &= ~0x0800;

        }
        int time = GameData.time - startTick;
        // An idle pair writes no offsets, and startTick is reset only once a full duration has
        // passed.
        if (posA.equals(targetA) && push == 0)
        {
            if (time >= duration)
                startTick = 0;
            return;
        }

        // During a step the push scales from 0 to 20 with elapsed time, so 500 of 1000 ticks gives
        // 10; states 3 and 4 count it back from 20. Once the duration is used up, the object goes
        // to addMovingObject so that move finishes the step.
        if (time < duration)
        {
            push = ((20 * time) / duration);
            switch (state)
            {
                case 1: //up
                    push = -push;
                    break;
                case 3:
                    push = 20 - push;
                    break;
                case 4:
                    push = -20 + push;
                    break;
            }
        }
        else
            GameData.map.addMovingObject(this);

        GameData.map.offsets[posA.row][posA.column] = -push;
        GameData.map.offsets[posB.row][posB.column] = push;

    }
}

package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.SaveGame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import host.Host;
import unnamed.HG;

/** Level 1: the Hunger pig wins by walking to the goal at the end of its lane. */
public class WinTest
{
    @Test
    public void allPigsOnTheGoalWinSaveProgressAndGoOnToTheNextLevel() throws Exception
    {
        GameSteps.startLevel(1);
        GameSteps.goTo(1, 9);
        GameSteps.waitWon();
        assertTrue(GameSteps.boxText(GameData.box).startsWith("Level complete!"));

        // record 1: store id and length, header 0x42FF01, then one byte per level; level 1 scored 0 items
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(UserSteps.record(1)));
        assertEquals(1, in.readShort());
        assertEquals(4 + 4 + 31, in.readShort());
        assertEquals(0x42FF01, in.readInt());
        assertEquals(-1, in.readByte());
        assertEquals(0, in.readByte());
        assertEquals(-1, in.readByte());

        Host.waitFor("the result box to slide in", new Host.Condition() { public boolean holds() { return HG.totalTime - GameData.stateStartTime >= 400; } }, 2000);
        Host.press("SELECT");
        Host.waitFor("level 2", new Host.Condition() { public boolean holds() { return UserSteps.gameState(0).holds() && GameData.level == 2 && GameData.camera != null; } }, 8000);
        // select also saved a checkpoint: record 2 holds the level to continue from
        in = new DataInputStream(new ByteArrayInputStream(UserSteps.record(2)));
        assertEquals(2, in.readShort());
        in.readShort();
        assertEquals(0x427A01, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(0, SaveGame.getProgress(1));
    }
}

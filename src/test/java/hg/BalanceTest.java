package hg;

import static org.junit.Assert.assertEquals;

import hg.game.GameData;
import hg.game.objects.BalanceBlocks;

import org.junit.Test;

import host.Host;

public class BalanceTest
{
    @Test
    public void weightOnOneSideRaisesTheOther() throws Exception
    {
        GameSteps.startLevel(20);
        BalanceBlocks found = null;
        for (int i = 0; i < GameData.map.tickables.size(); i++)
            if (GameData.map.tickables.elementAt(i) instanceof BalanceBlocks)
                found = (BalanceBlocks) GameData.map.tickables.elementAt(i);
        final BalanceBlocks balance = found;
        assertEquals(2, balance.posA.layer);
        assertEquals(2, balance.posB.layer);

        GameSteps.goTo(2, 3);
        GameSteps.goTo(0, 3);
        Host.waitFor("the loaded side to sink and the other to rise", new Host.Condition() {
            public boolean holds() { return balance.posA.layer == 1 && balance.posB.layer == 3; }
        }, 4000);
        assertEquals(1, GameSteps.pig().position.layer);
        // the raised side now fills the walk layer with its floor block
        assertEquals(5, GameData.map.getTile(2, 0, 4) & 0x7f);
    }
}

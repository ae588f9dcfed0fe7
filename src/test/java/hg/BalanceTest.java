package hg;

import static org.junit.Assert.assertEquals;

import hg.game.GameData;
import hg.game.objects.BalanceBlocks;
import hg.game.objects.PushItem;

import org.junit.Test;

import host.Host;

/**
 * Level 20 (two floor layers, pigs walk on layer 2): a crate and a pit one layer deep lie in the
 * row below the Death pig's lane (columns 1 and 2); the two cells of a balance stand in the
 * station row (columns 3 and 4).
 */
public class BalanceTest
{
    @Test
    public void crateFillsAPitAndWeightOnABalanceRaisesItsOtherSide() throws Exception
    {
        GameSteps.startLevel(20);

        // pushed into the pit, the crate drops a layer and the pig walks over it
        final PushItem crate = (PushItem) GameSteps.objectAt(PushItem.class, 2, 3, 1);
        GameSteps.goTo(3, 0);
        GameSteps.tapUntil("RIGHT", "the crate in the pit", new Host.Condition() { public boolean holds() { return crate.position.equalsAt(1, 3, 2) && !crate.isAnimating(); } });
        GameSteps.goTo(3, 3);
        assertEquals(2, GameSteps.pig().position.layer);

        BalanceBlocks found = null;
        for (int i = 0; i < GameData.map.tickables.size(); i++)
            if (GameData.map.tickables.elementAt(i) instanceof BalanceBlocks)
                found = (BalanceBlocks) GameData.map.tickables.elementAt(i);
        final BalanceBlocks balance = found;
        assertEquals(2, balance.posA.layer);
        assertEquals(2, balance.posB.layer);
        GameSteps.goTo(0, 3);
        Host.waitFor("the loaded side to sink and the other to rise", new Host.Condition() {
            public boolean holds() { return balance.posA.layer == 1 && balance.posB.layer == 3; }
        }, 4000);
        assertEquals(1, GameSteps.pig().position.layer);
        // the raised side now fills the walk layer with its floor block
        assertEquals(5, GameData.map.getTile(2, 0, 4) & 0x7f);
    }
}

/*
 * Plays level 1 until the lever has opened the red door, moves the free camera away from the pig,
 * saves from the game menu, then parses record 2 chunk by chunk. It then loads the save and
 * compares the rebuilt level with what was saved: the pig's cell, the door, the trigger, and the
 * exact camera view captured before saving. That view string is the shared reference for both the
 * parsing checks and the load checks.
 */
package hg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hg.game.GameData;
import hg.game.objects.Door;
import hg.game.objects.Placeable;
import hg.game.view.Camera;
import hg.game.view.FreeCameraImpr;

import java.io.DataInputStream;
import java.util.Hashtable;

import org.junit.Test;

import host.Host;

public class SaveGameTest
{
    @Test
    public void saveWritesTheLevelAndTheGameMenuThenLoadsIt() throws Exception
    {
        Host.start(null);
        SaveSteps.toMainMenu();
        SaveSteps.playLevel(1);

        // the pig walks to the lever and pulls it: the red door opens
        SaveSteps.walkTo(1);
        SaveSteps.pullLever(1);
        final Door door = (Door) SaveSteps.objectFrom(Door.class, 1, 0, 2);
        Host.waitFor("the red door to open", new Host.Condition() { public boolean holds() { return door.openState == 1; } }, 2000);

        // look around, away from the pig, then open the game menu there
        Host.press("SOFT2");
        Host.waitFor("the free camera", new Host.Condition() { public boolean holds() { return GameData.camera instanceof FreeCameraImpr; } }, 2000);
        // Three UP presses move the free camera until it has no target, so the saved camera chunk
        // is the one without a pig.
        Host.press("UP");
        Host.press("UP");
        Host.press("UP");
        Host.waitFor("no pig in view", new Host.Condition() { public boolean holds() { return ((FreeCameraImpr) GameData.camera).target == null; } }, 2000);
        Host.press("SOFT2");
        Host.waitFor("the game menu", UserSteps.menuShown(11), 3000);
        Camera camera = GameData.camera;
        // The view is captured as cellX,cellY,level offsetX,offsetY; for example cell 3,2 on level
        // 1 with offsets 0,16 gives "3,2,1 0,16".
        String view = camera.getCellX() + "," + camera.getCellY() + "," + camera.getLevel() + " " + camera.getOffsetX() + "," + camera.getOffsetY();

        Host.chooseItem(SaveSteps.text(22));
        Host.waitFor("the saved game", new Host.Condition() {
            // Any exception from reading the stores counts as not saved yet, so the wait keeps
            // trying instead of failing.
            public boolean holds() { try { return SaveSteps.record(2) != null; } catch (Exception e) { return false; } }
        }, 2000);

        // record 2: header, then chunks of id, length and data; chunk 1 (the level) comes first
        DataInputStream in = SaveSteps.record(2);
        assertEquals(0x420001, in.readInt());
        Hashtable placed = new Hashtable(), triggers = new Hashtable();
        String level = null, cameraChunk = null;
        // Each chunk is an id byte, a length byte and that many data bytes. The data is read into
        // its own stream, so reads for one chunk cannot run into the next.
        while (in.available() > 0) {
            int id = in.readByte(), length = in.readByte();
            byte[] data = new byte[length];
            in.readFully(data);
            DataInputStream c = new DataInputStream(new java.io.ByteArrayInputStream(data));
            // Any other chunk seen before chunk 1 fails the test, which enforces that the level
            // number comes first.
            if (id == 1)
                level = String.valueOf(c.readInt());
            else if (level == null)
                throw new AssertionError("chunk " + id + " before the level");
            if (id == 2)
                placed.put(c.readByte() + "," + c.readByte() + "," + c.readByte(), c.readByte() + "," + c.readByte() + "," + c.readByte() + (c.available() > 0 ? " " + c.readByte() : ""));
            if (id == 4)
                triggers.put(c.readByte() + "," + c.readByte() + "," + c.readByte(), Boolean.valueOf(c.readBoolean()));
            if (id == 3) {
                assertEquals("a free camera with no pig", 0, c.readByte());
                cameraChunk = c.readShort() + "," + c.readShort() + "," + c.readByte() + " " + c.readInt() + "," + c.readInt() + "," + c.readInt();
            }
        }
        assertEquals("1", level);
        // objects by the cell they start in: the pig one step right, the red door open
        assertEquals("1,1,1", ((String) placed.get("1,1,0")).substring(0, 5));
        assertEquals("1,0,2 1", placed.get("1,0,2"));
        assertEquals(Boolean.TRUE, triggers.get("1,0,1"));
        assertEquals(Boolean.FALSE, triggers.get("1,1,2"));
        String[] v = view.split(" ");
        // The chunk stores the offsets first, then a 0 byte, then the cell and level. With view
        // "3,2,1 0,16", v[1] is "0,16" and v[0] is "3,2,1", so the expected chunk is "0,16,0
        // 3,2,1".
        assertEquals(v[1] + ",0 " + v[0], cameraChunk);

        // the first save builds the menu again, now with "Load saved game"
        Host.waitFor("the game menu", UserSteps.menuShown(11), 2000);
        // Button texts are joined by | in menu order, so both the presence and the position of
        // each entry are checked.
        assertEquals(SaveSteps.text(21) + "|" + SaveSteps.text(22) + "|" + SaveSteps.text(23) + "|" + SaveSteps.text(24)
                + "|" + SaveSteps.text(4) + "|" + SaveSteps.text(25) + "|" + SaveSteps.text(26), SaveSteps.buttons());

        // loading it gives the level back as it was saved
        final Object before = GameData.map;
        Host.chooseItem(SaveSteps.text(24));
        // playing(1) alone would already hold for the old level, so the wait also requires a new
        // map object.
        Host.waitFor("the saved level", new Host.Condition() { public boolean holds() { return SaveSteps.playing(1).holds() && GameData.map != before; } }, 8000);
        Placeable pig = (Placeable) GameData.map.figures.elementAt(0);
        assertEquals("1,1,1", pig.position.layer + "," + pig.position.row + "," + pig.position.column);
        assertEquals(1, ((Door) SaveSteps.objectFrom(Door.class, 1, 0, 2)).openState);
        assertTrue(SaveSteps.fired(SaveSteps.trigger(1, 0, 1)));
        camera = GameData.camera;
        assertTrue(camera instanceof FreeCameraImpr);
        // The loaded camera must reproduce the view string captured before saving, field for
        // field.
        assertEquals(view, camera.getCellX() + "," + camera.getCellY() + "," + camera.getLevel() + " " + camera.getOffsetX() + "," + camera.getOffsetY());
    }
}

package hg;

import static org.junit.Assert.assertEquals;

import hg.menu.Menu;

import java.lang.reflect.Field;

import org.junit.Test;

import host.Host;
import unnamed.HG;

public class AboutTest
{
    private static String text(Menu menu, int index) throws Exception
    {
        // The private field text is read by reflection, so each item checked must be a Text or a
        // subclass of it.
        Field f = hg.menu.item.Text.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(menu.getItem(index));
    }

    @Test
    public void aboutShowsCopyrightAndVersion() throws Exception
    {
        UserSteps.startWithSoundOn();
        Host.chooseItem("About");
        Host.waitFor("the about screen", UserSteps.menuShown(1), 2000);

        Menu about = HG.currentMenu();
        assertEquals("About", about.getTitle());
        assertEquals("(c) 2010", text(about, 0));
        assertEquals("A puzzle game with four pigs.", text(about, 1));
        // Index 5 holds the label and index 6 the value.
        assertEquals("Version", text(about, 5));
        // MIDlet-Version of hg.jad
        assertEquals("1.0.0", text(about, 6));
    }
}

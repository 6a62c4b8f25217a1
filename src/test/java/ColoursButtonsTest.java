/*
 * Drives the Colors and Buttons entries of the Service menu and checks their effect in the browser
 * and across a restart. Colours are read straight from the browser's private palette, so a change
 * is seen without drawing. A key layout is checked by whether a key moves the browser's cursor
 * down one row.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Colours and colour schemes (ColorScreen, SchemeManager), buttons setup (HelpScreen). */
public class ColoursButtonsTest {
    static int title() throws Exception {
        // Entry 0 of the palette is the one the Title background entry sets, as the asserts below
        // show.
        return ((Palette) Phone.field(Phone.browser(), "palette")).colors[0];
    }

    /** Sets "Title background" to hex in its text box. */
    static void setTitle(String hex) throws Exception {
        // On the Colors list set ignores the label and picks the row whose text matches; -5 then
        // opens that row's text box.
        Phone.set(null, "Title background");
        Phone.key(-5);
        assertTrue(Phone.text().startsWith("Title background\n"));
        Phone.set(null, hex);
        Phone.command("Ok");
    }

    @Test(timeout = 60000)
    public void coloursAndSchemes() throws Exception {
        Phone.openE();
        Phone.command("Service...");
        Phone.command("Colors");
        assertTrue(Phone.text(), Phone.text().startsWith("Colors\nTitle background\nTitle text\n")
            && Phone.text().endsWith("Selection background\nSelection text\n"));
        // A value that is not hex brings an Error alert; once it is dismissed, the same text box
        // takes a valid value.
        setTitle("zz");
        assertTrue(Phone.current() instanceof javax.microedition.lcdui.Alert
            && Phone.text().startsWith("Error\n"));
        Phone.dismiss();
        Phone.set(null, "112233");
        Phone.command("Ok");
        assertEquals(0x112233, title());
        // The scheme saved as dark holds 0x112233, so loading it after the next change restores
        // that value and returns to Colors.
        Phone.command("Save scheme");
        Phone.set(null, "dark");
        Phone.command("Ok");
        setTitle("445566");
        assertEquals(0x445566, title());
        Phone.command("Load scheme");
        assertEquals("Schemes\ndark\n", Phone.text());
        Phone.command("Load");
        assertEquals(0x112233, title());
        assertTrue(Phone.text().startsWith("Colors\n"));
        Phone.command("Load scheme");
        Phone.command("Delete");
        assertEquals("Schemes\n", Phone.text());
        Phone.command("Cancel");
        Phone.command("Cancel");
        assertSame(Phone.browser(), Phone.current());
    }

    /** Moves with key code, then tells whether the cursor went down a row. */
    static boolean down(int code) throws Exception {
        int i = Phone.browser().currentIndex();
        Phone.key(code);
        boolean moved = Phone.browser().currentIndex() == i + 1;
        // -1 moves back up so that the next call starts from the same row.
        Phone.key(-1);
        return moved;
    }

    @Test(timeout = 60000)
    public void buttonsSetupAndDefaults() throws Exception {
        Phone.openE("a", "b");
        Phone.command("Service...");
        Phone.command("Buttons");
        assertTrue(Phone.text().startsWith("Redefine keys?\n"));
        Phone.command("Yes");
        assertTrue(Phone.current() instanceof HelpScreen);
        // [DOWN] on '8', [Minimize] and [Exit] on 1001/1002, the others on their codes
        int[] codes = {-1, 56, -3, -4, -5, 42, -6, -7, -8, 35, 49, 50, 51, 1001, 48, 1002, 55};
        // Each press answers the help screen's next request in order; after the last one the
        // browser shows again.
        for (int c : codes) Phone.key(c);
        assertSame(Phone.browser(), Phone.current());
        assertTrue(down(56));
        // -2 moved the cursor down before; after redefinition it must not.
        assertFalse(down(-2));
        Phone.key(1002); // [Exit]
        // restart keeps the home and its record stores, so the new layout must survive Exit.
        Phone.restart();
        assertTrue(down(56));
        // holding '#' opens the buttons setup too
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated(35);
        Phone.drain();
        // Answering No to Redefine keys? brings back the default layout, which the two checks
        // below confirm.
        Phone.command("No");
        assertSame(Phone.browser(), Phone.current());
        assertTrue(down(-2));
        assertFalse(down(56));
    }
}

/*
 * JUnit tests that drive the whole program through the Phone helper. They press key codes, set
 * fields and pick commands, then check the listed rows, the settings and the files on disk. Key
 * codes go through the default KeyMap table, so -2 is DOWN, -5 OK, -8 Back, 42 Select, 49 SetKey
 * and 50 FileMenu. A changed default table changes what these tests press.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Start, language, browsing, the key form, folders, rename, marking, menus, Exit. */
public class BrowseTest {

    /**
     * Joins the screen text into one line, so the title and then each row appear in order, each
     * followed by a space, as in "/ C:/ E:/ ".
     */
    private static String rows() {
        return Phone.text().replace('\n', ' ');
    }

    @Test(timeout = 60000)
    public void firstStartAsksLanguageThenListsRootsInEnglish() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof LanguageCanvas);
        // DOWN then OK picks the second language, which the next asserts expect as langIndex 1
        // with English labels.
        Phone.key(-2);
        Phone.key(-5);
        assertEquals("/ C:/ E:/ ", rows());
        assertEquals(1, TinyEncryptor.me.config.langIndex);
        // The command vector is read by reflection, and its last entry must be Exit.
        assertEquals("Exit", ((javax.microedition.lcdui.Command) ((java.util.Vector)
            Phone.field(Phone.current(), "commands")).lastElement()).getLabel());
    }

    @Test(timeout = 60000)
    public void listsFoldersFirstWithIconsSortsAndHidesHiddenFiles() throws Exception {
        ListScreen list = Phone.openE("b.txt", "a.cry", "311223.cryt", "010124.cryt", ".hid", "zdir/x", "adir/x");
        // Row 0 is "..", followed by the two folders, before any file.
        assertEquals("..", list.getItemText(0));
        assertTrue(list.getItemText(1).endsWith("dir/") && list.getItemText(2).endsWith("dir/"));
        assertFalse(rows().contains(".hid"));
        Image[] icons = (Image[]) Phone.field(FileManager.instance, "icons");
        for (int i = 3; i < list.items.size(); i++) {
            String name = list.getItemText(i);
            // Expected icons: ".cry" uses icons[3], ".cryt" uses icons[4], any other file uses
            // icons[2], and folders use icons[1].
            assertSame(name, name.endsWith(".cry") ? icons[3] : name.endsWith(".cryt") ? icons[4] : icons[2],
                list.getItemImage(i));
        }
        assertSame(icons[1], list.getItemImage(1));

        FileManager.instance.settings.sortMode = 1;
        FileManager.instance.settings.showHidden = true;
        FileManager.instance.refresh(false);
        Phone.drain();
        // With sortMode 1 and hidden files shown, folders come first, then files in character
        // order: '.' sorts before digits, and digits before letters.
        assertEquals("/E:/ .. adir/ zdir/ .hid 010124.cryt 311223.cryt a.cry b.txt ", rows());
        FileManager.instance.settings.sortMode = 2;
        FileManager.instance.refresh(false);
        Phone.drain();
        assertTrue(rows().contains("311223.cryt 010124.cryt"));
    }

    @Test(timeout = 60000)
    public void scrollsLongNameAndFollowsRootChanges() throws Exception {
        ListScreen list = Phone.openE("a_name_far_too_long_to_fit_on_one_row_of_the_screen.txt");
        Phone.key(-2);
        // Waits until ScrollTask has advanced the long row under the cursor past its first step.
        Phone.until(() -> list.scrollOffset > 1);
        Phone.root("F:").mkdirs();
        FileManager.instance.rootChanged(FileSystemListener.ROOT_REMOVED, "C:/");
        // After F: appears on disk and C: is reported removed, the root list must have three rows.
        assertEquals(3, FileManager.instance.rootBrowser.items.size());
        FileManager.instance.rootChanged(FileSystemListener.ROOT_ADDED, "G:/");
        assertEquals("G:/", FileManager.instance.rootBrowser.getItemText(3));
        // every root gone: the empty root list still paints
        for (File r : Phone.root("").listFiles()) {
            for (File f : r.listFiles()) f.delete();
            r.delete();
        }
        FileManager.instance.rootChanged(FileSystemListener.ROOT_REMOVED, "E:/");
        assertEquals(0, FileManager.instance.rootBrowser.items.size());
        // Painting an empty root list must not throw.
        FileManager.instance.rootBrowser.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test(timeout = 60000)
    public void opensFoldersGoesUpBackAndRoot() throws Exception {
        Phone.openE("docs/inner/x.txt");
        Phone.select("docs/");
        Phone.key(-5);
        assertEquals("/E:/docs/", Phone.browser().title);
        Phone.select("inner/");
        Phone.key(-5);
        assertEquals("/E:/docs/inner/ .. x.txt ", rows());
        // The open-file count must read 0 after each move.
        assertEquals(0, Phone.openFiles());
        Phone.select("..");
        Phone.key(-5);
        // Going up puts the cursor on the folder just left.
        assertEquals("inner/", Phone.browser().getItemText(Phone.browser().currentIndex()));
        assertEquals(0, Phone.openFiles());
        Phone.key(-8);
        assertEquals("/E:/", Phone.browser().title);
        assertEquals("docs/", Phone.browser().getItemText(Phone.browser().currentIndex()));
        Phone.key(-8);
        // Back at a drive's top level returns to the root list.
        assertSame(FileManager.instance.rootBrowser, Phone.current());
        Phone.key(-5);
        // 48 is GoRoot; pressed after opening a root, it leads back to the root list.
        Phone.key(48);
        assertSame(FileManager.instance.rootBrowser, Phone.current());
    }

    @Test(timeout = 60000)
    public void keyFormChecksEntries() throws Exception {
        Phone.openE();
        Phone.key(49);
        Phone.set("Key", "abcdefgh");
        Phone.set("Repeat key", "abcdefgX");
        Phone.command("Ok");
        // Differing keys give this exact alert. After that, "short" is refused with a
        // minimum-length message until allowShortKeys is set.
        assertEquals("Error\nKeys are not equivalent", Phone.text());
        Phone.dismiss();
        Phone.key(49);
        Phone.set("Key", "short");
        Phone.set("Repeat key", "short");
        Phone.command("Ok");
        assertTrue(Phone.text().contains("Minimum key length"));
        Phone.dismiss();
        FileManager.instance.settings.allowShortKeys = true;
        Phone.key(49);
        Phone.set("Key", "short");
        Phone.set("Repeat key", "short");
        Phone.command("Ok");
        assertEquals("short", FileManager.instance.keyForm.key);
        assertSame(Phone.browser(), Phone.current());
    }

    @Test(timeout = 60000)
    public void createsFolderAndRenamesKeepingExtension() throws Exception {
        Phone.openE("note.txt");
        Phone.key(50);
        Phone.command("New folder");
        Phone.set("Your name", "made");
        Phone.command("Create");
        assertTrue(new File(Phone.root("E:"), "made").isDirectory());
        assertTrue(rows().contains("made/"));
        Phone.select("note.txt");
        Phone.key(50);
        Phone.command("Rename");
        // Rename offers the name without its extension and adds ".txt" back, so "renamed" becomes
        // "renamed.txt". A folder keeps the plain name.
        assertEquals("note", ((TextBox) Phone.current()).getString());
        Phone.set(null, "renamed");
        Phone.command("Ok");
        assertTrue(new File(Phone.root("E:"), "renamed.txt").exists());
        assertTrue(rows().contains("renamed.txt"));
        Phone.select("made/");
        Phone.key(50);
        Phone.command("Rename");
        Phone.set(null, "archive");
        Phone.command("Ok");
        assertTrue(new File(Phone.root("E:"), "archive").isDirectory());
        assertFalse(new File(Phone.root("E:"), "made").exists());
        assertTrue(rows().contains("archive/"));
    }

    @Test(timeout = 60000)
    public void marksOpensMenusMinimizesAndExitSavesSettings() throws Exception {
        ListScreen list = Phone.openE("keep/a.txt", "b.txt");
        Phone.key(42);
        // Three Select presses end with two rows marked; the first press leaves none.
        assertEquals(0, list.countSelected());
        Phone.key(42);
        Phone.key(42);
        assertEquals(2, list.countSelected());
        Phone.key(-7);
        // -7 (RightSoftkey) opens the menu and 35 (Cancel) closes it. 51 (BufferMenu) then shows
        // commands whose second one is Copy.
        assertTrue(list.menuOpen);
        Phone.key(35);
        assertFalse(list.menuOpen);
        Phone.key(51);
        assertEquals("Copy", ((javax.microedition.lcdui.Command) ((java.util.Vector)
            Phone.field(list, "commands")).elementAt(1)).getLabel());
        Phone.key(35);
        Phone.select("keep/");
        Phone.key(-5);
        Phone.command("Minimize");
        Phone.command("Exit");
        Phone.restart();
        // After Minimize, Exit and a restart, the browser reopens in the folder last visited, so
        // the path was stored on exit.
        assertEquals("/E:/keep/ .. a.txt ", rows());
    }
}

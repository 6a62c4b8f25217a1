/*
 * Checks the note editor for .cryt files: creating a dated note, saving, reopening with the right
 * or a wrong key, and leaving with unsaved changes. Notes are opened through CipherTest.open, and
 * the bytes on disk are checked with CipherTest.crypt under the same key. TEXT mixes Latin and
 * Cyrillic letters, so a round trip also checks UTF-8 handling.
 */
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Encrypted text notes (.cryt) in the editor, from the browser. */
public class NoteTest {
    static final String KEY = CipherTest.KEY, TEXT = "Salom, dunyo! Ўзбек matn.";

    static TextEditorCanvas editor() {
        return (TextEditorCanvas) Phone.current();
    }

    /** In the editor: OK opens the page in a text box, which gets the text and is applied. */
    static void edit(String text) throws Exception {
        Phone.key(-5);
        Phone.set("", text);
        Phone.command("Accept");
    }

    @Test(timeout = 60000)
    public void newNoteWithDate() throws Exception {
        // Without data the phone only gets the key, and x.txt holds its own path's bytes.
        CipherTest.open(KEY, "x.txt", null);
        Phone.command("File...");
        Phone.command("New text");
        Phone.set("", "memo");
        Phone.command("Insert date");
        Phone.command("Create");
        // Insert date appends the current date as six ddMMyy digits to the typed name, and Create
        // adds .cryt.
        String name = "memo" + new SimpleDateFormat("ddMMyy").format(new Date()) + ".cryt";
        // The new note exists empty on disk and is listed as the browser's last row.
        assertTrue(Phone.file(name).exists() && Phone.file(name).length() == 0);
        assertEquals(name, editor().title);
        assertEquals("", editor().getText());
        ListScreen b = Phone.browser();
        assertEquals(name, b.getItemText(b.items.size() - 1));
        Phone.key(-6);
        assertSame(b, Phone.current());
    }

    @Test(timeout = 60000)
    public void editAndSave() throws Exception {
        CipherTest.open(KEY, "n.cryt", new byte[0]);
        edit(TEXT);
        // A trailing asterisk marks unsaved changes; -7 saves and clears it.
        assertEquals("n.cryt*", editor().title);
        Phone.key(-7);
        assertEquals("n.cryt", editor().title);
        byte[] data = CipherTest.read(Phone.file("n.cryt"));
        // The saved bytes must not show the plain text, yet must decrypt to TEXT.
        assertFalse(new String(data, "UTF-8").contains("Salom"));
        assertEquals(TEXT, new String(CipherTest.crypt(false, KEY, data, 64), "UTF-8"));
    }

    @Test(timeout = 60000)
    public void reopenAndWrongKey() throws Exception {
        byte[] data = CipherTest.crypt(true, KEY, TEXT.getBytes("UTF-8"), 64);
        CipherTest.open(KEY, "n.cryt", data);
        assertEquals(TEXT, editor().getText());
        Phone.key(-6);
        assertSame(Phone.browser(), Phone.current());
        // The second open starts a new phone with another key on the same encrypted bytes.
        CipherTest.open(CipherTest.OTHER, "n.cryt", data);
        assertTrue(Phone.text(), Phone.text().contains("Wrong key"));
        assertArrayEquals(data, CipherTest.read(Phone.file("n.cryt")));
    }

    @Test(timeout = 60000)
    public void backAsksAfterChange() throws Exception {
        byte[] data = CipherTest.crypt(true, KEY, TEXT.getBytes("UTF-8"), 64);
        CipherTest.open(KEY, "n.cryt", data);
        TextEditorCanvas e = editor();
        edit("changed");
        Phone.key(-6);
        assertTrue(Phone.text(), Phone.text().contains("Quit without saving?"));
        Phone.command("No");
        // No keeps the same editor instance with its changes.
        assertSame(e, Phone.current());
        Phone.key(-6);
        Phone.command("Yes");
        assertSame(Phone.browser(), Phone.current());
        // Yes discards the edit, so the file still holds the original encryption.
        assertArrayEquals(data, CipherTest.read(Phone.file("n.cryt")));
    }
}

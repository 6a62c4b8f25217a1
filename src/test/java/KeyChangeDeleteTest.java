/*
 * Covers the Replace key form and the Delete confirmation, both reached through key 50's menu, for
 * the row under the cursor and for rows marked with key 42. Files ending in cry or cryt hold TEXT
 * encrypted with A, while every other file keeps the bytes of its own path from openE, so tests
 * can check that plain files are left alone. Results are checked on disk by decrypting with the
 * expected key, and on screen through text().
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Key change and delete over the item under the cursor, marked items and folders. */
public class KeyChangeDeleteTest extends Phone {
    static final String A = "first-key", B = "second-key";
    static final byte[] TEXT = CipherTest.TEXT;

    /** E: opened with the files; those ending in "cry"/"cryt" hold TEXT encrypted with A; the named ones are marked. */
    static void go(String[] files, String... marked) throws Exception {
        openE(files);
        // Overwrites the path bytes openE wrote; the listing was made before and only names the
        // files.
        for (String f : files)
            if (f.endsWith("cry") || f.endsWith("cryt")) file(f, CipherTest.crypt(true, A, TEXT, 4096));
        for (String m : marked) {
            select(m);
            // Key 42 marks the row under the cursor; a folder row is named with its trailing
            // slash, as in d/.
            key(42);
        }
    }

    static void menu(String label) throws Exception {
        key(50);
        command(label);
    }

    /**
     * All three fields are filled on every call, so values kept from an earlier try never carry
     * over.
     */
    static void change(String old, String key, String repeat) throws Exception {
        set("Old key", old);
        set("New key", key);
        set("Repeat key", repeat);
        command("Change");
    }

    static boolean hasText(String path, String key) throws Exception {
        // A wrong key can end in CipherException from bad padding instead of a false result.
        return Arrays.equals(TEXT, CipherTest.crypt(false, key, CipherTest.read(file(path)), 1000));
    }

    @Test(timeout = 60000)
    public void changesKeyOfOneFile() throws Exception {
        go(new String[] {"one.cry"});
        select("one.cry");
        menu("Replace key");
        assertTrue(text().contains("/E:/one.cry"));
        // No file connection may be held open while the form waits for input.
        assertEquals(0, openFiles());
        change(A, B, B);
        assertSame(browser(), current());
        assertTrue(hasText("one.cry", B));
        assertFalse(file("one.cry.tmp").exists());
    }

    @Test(timeout = 60000)
    public void changesKeyOfMarkedItemsAndFolders() throws Exception {
        // m.cry and the folder d/ are marked; d/ reaches a.cry and p.txt, and n.cryt one level
        // further down.
        go(new String[] {"m.cry", "d/a.cry", "d/p.txt", "d/s/n.cryt"}, "m.cry", "d/");
        menu("Replace key");
        assertTrue(text().contains("(Selection)"));
        change(A, B, B);
        for (String f : new String[] {"m.cry", "d/a.cry", "d/s/n.cryt"}) assertTrue(f, hasText(f, B));
        // p.txt does not end in cry, so it must still hold its path's bytes.
        assertArrayEquals("d/p.txt".getBytes(), CipherTest.read(file("d/p.txt")));
    }

    /** The form's checks in order, then a short key once the settings allow it. */
    @Test(timeout = 60000)
    public void keyChangeFormRules() throws Exception {
        go(new String[] {"r.cry"});
        select("r.cry");
        menu("Replace key");
        String[][] cases = {{A, B, "other-key"}, {"", B, B}, {A, A, A}, {A, "short", "short"}};
        String[] alerts = {"Keys are not equivalent", "Fill all fields", "New key and old key are equivalent",
            "Minimum key length - 8 characters"};
        for (int i = 0; i < 4; i++) {
            change(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals("Error\n" + alerts[i], text());
            dismiss();
            // After a mismatch or a short key the New and Repeat fields are emptied, while a
            // missing field or equal keys keep all values; text() prints each label directly
            // followed by its value, e.g. "Old keyfirst-key\nNew key\nRepeat key\n" for the first
            // case.
            boolean cleared = i == 0 || i == 3;
            assertTrue(text(), text().endsWith("Old key" + cases[i][0] + "\nNew key" + (cleared ? "" : cases[i][1])
                + "\nRepeat key" + (cleared ? "" : cases[i][2]) + "\n"));
        }
        // None of the rejected tries touched the file.
        assertTrue(hasText("r.cry", A));
        command("Cancel");
        // Key 55 leads to the menu with Settings, where the Any key length choice lifts the
        // 8-character minimum.
        key(55);
        command("Settings");
        set("", "Any key length");
        command("Save");
        select("r.cry");
        menu("Replace key");
        change(A, "short", "short");
        assertTrue(hasText("r.cry", "short"));
    }

    /** A wrong old key and an empty file: both are left as they are and listed; the run goes on. */
    @Test(timeout = 60000)
    public void failedFilesAreListed() throws Exception {
        go(new String[] {"e.cry", "w.cry"}, "e.cry", "w.cry");
        file("e.cry", new byte[0]);
        byte[] before = CipherTest.read(file("w.cry"));
        menu("Replace key");
        // B is the wrong old key for w.cry, which holds A's encryption, and e.cry is empty, so
        // neither can be changed.
        change(B, "third-key", "third-key");
        assertTrue(text().startsWith("Key replacement\nCannot change key:\n"));
        assertTrue(text().contains("/E:/e.cry\n") && text().contains("/E:/w.cry\n"));
        assertArrayEquals(before, CipherTest.read(file("w.cry")));
        assertEquals(0, file("e.cry").length());
        // A failed file leaves no temporary copy behind.
        assertFalse(file("w.cry.tmp").exists() || file("e.cry.tmp").exists());
    }

    @Test(timeout = 60000)
    public void deletesOneFileAfterYes() throws Exception {
        go(new String[] {"x.txt", "y.txt"});
        select("x.txt");
        menu("Delete");
        // The form's title is followed by one line with the full path and one empty line.
        assertEquals("Delete\n/E:/x.txt\n\n", text());
        command("No");
        assertTrue(file("x.txt").exists());
        assertSame(browser(), current());
        menu("Delete");
        command("Yes");
        assertFalse(file("x.txt").exists());
        assertTrue(file("y.txt").exists());
        assertFalse(text().contains("x.txt"));
    }

    @Test(timeout = 60000)
    public void deletesMarkedItemsWithFolders() throws Exception {
        go(new String[] {"f.txt", "g/h.txt", "g/s/i.txt", "k.txt"}, "f.txt", "g/");
        menu("Delete");
        assertTrue(text().contains("(Selection)"));
        command("Yes");
        // Deleting a marked folder removes everything inside it, so only the unmarked k.txt
        // remains on disk and in the listing.
        assertArrayEquals(new String[] {"k.txt"}, root("E:").list());
        assertEquals("/E:/\n..\nk.txt\n", text());
    }
}

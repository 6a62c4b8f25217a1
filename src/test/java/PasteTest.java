/*
 * Tests the clipboard menu on key 51: copying and cutting a file and a marked folder from E:/a/ to
 * E:/b/, pasting with nothing on the clipboard or into the source folder, a source that vanished,
 * and the replace question. Each test rebuilds the same tree through go and checks file contents
 * byte by byte with read.
 */
import static org.junit.Assert.*;
import java.nio.file.*;
import java.util.Comparator;
import org.junit.Test;

/** Copy, cut and paste from the browser (E:/a/ holds f.txt and d/s/g.bin, E:/b/ is empty). */
public class PasteTest extends Phone {
    static final byte[] F = {1, 2, 3}, G = {7, 8};

    static void go(String... marked) throws Exception {
        openE();
        Path e = root("E:").toPath();
        // Reverse order visits a folder's contents before the folder itself, so each folder is
        // empty when it is deleted.
        Files.walk(e).sorted(Comparator.reverseOrder()).filter(p -> !p.equals(e))
            .forEach(p -> p.toFile().delete()); // E: emptied: tests share one home
        file("a/f.txt", F);
        file("a/d/s/g.bin", G);
        // file() makes b while returning b/x, which is never written, so deleting it does nothing.
        file("b/x").delete(); // the empty folder b
        key(48); // Go root, then E: again with the new folders
        key(-5);
        open("a/");
        for (String m : marked) {
            select(m);
            key(42);
        }
    }

    static void open(String folder) throws Exception {
        select(folder);
        key(-5);
    }

    static void clip(String label) throws Exception {
        key(51); // the clipboard menu
        command(label);
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(file(path).toPath());
    }

    @Test(timeout = 60000)
    public void copiesFileAndMarkedFolder() throws Exception {
        go("f.txt", "d/");
        clip("Copy");
        // -8 leaves a/ so that b/ can be selected.
        key(-8);
        open("b/");
        clip("Paste");
        assertEquals("/E:/b/", browser().title);
        assertTrue(text().contains("d/\nf.txt"));
        // After a copy both the new files and the originals must hold the same bytes.
        assertArrayEquals(F, read("b/f.txt"));
        assertArrayEquals(G, read("b/d/s/g.bin"));
        assertArrayEquals(G, read("a/d/s/g.bin"));
        assertArrayEquals(F, read("a/f.txt"));
    }

    @Test(timeout = 60000)
    public void cutMovesAndEmptiesClipboard() throws Exception {
        go("f.txt", "d/");
        clip("Cut");
        key(-8);
        open("b/");
        clip("Paste");
        assertArrayEquals(F, read("b/f.txt"));
        assertArrayEquals(G, read("b/d/s/g.bin"));
        // a/ must now be empty: cut removed the sources, including d/ with its contents.
        assertArrayEquals(new String[0], file("a/x").getParentFile().list());
        // A second paste finds the clipboard emptied by the cut.
        clip("Paste");
        assertTrue(text().contains("Clipboard is empty"));
    }

    @Test(timeout = 60000)
    public void emptyClipboardSameFolderAndFailure() throws Exception {
        go();
        clip("Paste");
        assertTrue(text().contains("Clipboard is empty"));
        command("OK");
        select("f.txt");
        clip("Copy");
        String before = text();
        clip("Paste"); // into the same folder: nothing happens
        assertSame(browser(), current());
        assertEquals(before, text());
        file("a/f.txt").delete(); // gone before the paste: listed as failed
        key(-8);
        open("b/");
        clip("Paste");
        assertTrue(text().contains("Cannot copy:\nf.txt"));
    }

    @Test(timeout = 60000)
    public void replaceAsks() throws Exception {
        go("f.txt", "d/");
        // The files already in b/ get the other array's bytes, so each replacement can be told
        // apart.
        Files.write(file("b/f.txt").toPath(), G);
        Files.write(file("b/d/s/g.bin").toPath(), F);
        clip("Copy");
        key(-8);
        open("b/");
        clip("Paste");
        assertTrue(text().startsWith("Copy\nd/\nReplace filed/"));
        // Yes on d/ lets its g.bin be replaced; the next question is for f.txt.
        command("Yes");
        assertTrue(text().contains("Replace filef.txt"));
        command("No");
        assertArrayEquals(G, read("b/f.txt"));
        assertArrayEquals(G, read("b/d/s/g.bin"));
        // The clipboard still holds the copy, so a second paste asks again, and Always replace
        // answers this and every later question.
        clip("Paste");
        command("Always replace"); // no more questions
        assertArrayEquals(F, read("b/f.txt"));
        assertSame(browser(), current());
    }
}

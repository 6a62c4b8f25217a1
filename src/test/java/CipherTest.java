/*
 * Exercises file encryption end to end: each test starts a new phone through Phone, opens E: with
 * one file, enters the key in the key form and presses OK on the file, then checks the disk and
 * the browser row. The crypt helper runs BufferedCipher over BlockEngine outside the UI, both to
 * build encrypted inputs and to check what the program wrote. So the program's output must be
 * readable by that same cipher stack. openE first writes each file with its own path's bytes and
 * lists it, and open then overwrites those bytes when data is given.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Files encrypted in place to NAME.cry and back, from the browser. */
public class CipherTest {
    static final String KEY = "secret-key", OTHER = "other-key!";
    /**
     * 300 copies of an 18-byte ASCII line, so TEXT is 5400 bytes: many 16-byte blocks and more
     * than one 4096-byte piece.
     */
    static final byte[] TEXT = new String(new char[300]).replace("\0", "Some notes, line.\n").getBytes();

    /**
     * Feeds the input in slices of piece bytes and then calls doFinal, summing the byte counts
     * each call returns into the output offset and trimming the result to that total; a length or
     * padding error comes out as CipherException.
     */
    static byte[] crypt(boolean enc, String key, byte[] in, int piece) throws CipherException {
        BufferedCipher c = new BufferedCipher(new Cipher(new BlockEngine()));
        c.init(enc, new ByteData(key.getBytes()));
        // The 32 spare bytes cover the padding block that encryption adds, e.g. 17 bytes in give
        // 32 out; decryption returns fewer bytes than it reads.
        byte[] out = new byte[in.length + 32];
        int n = 0;
        for (int i = 0; i < in.length; i += piece)
            n += c.processBytes(in, i, Math.min(piece, in.length - i), out, n);
        n += c.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** A new phone with the file on E: and the key (unless null); with data, the file gets it and is
     * opened by OK. */
    static void open(String key, String name, byte[] data) throws Exception {
        Phone.openE(name);
        if (key != null) {
            // Key 49 opens the key form whose two fields are filled below.
            Phone.key(49);
            Phone.set("Key", key);
            Phone.set("Repeat key", key);
            Phone.command("Ok");
        }
        if (data == null) return;
        Phone.file(name, data);
        Phone.select(name);
        // -5 is OK on the selected row, which encrypts or decrypts by the file's name.
        Phone.key(-5);
    }

    @Test(timeout = 60000)
    public void encryptsInPlace() throws Exception {
        open(KEY, "notes.txt", TEXT);
        File plain = Phone.file("notes.txt"), cry = Phone.file("notes.txt.cry");
        assertFalse(plain.exists());
        ListScreen b = Phone.browser();
        assertEquals("notes.txt.cry", b.getItemText(b.currentIndex()));
        // The fourth entry of the file manager's private icons array must be the very object drawn
        // for the new .cry row.
        Object closed = ((Object[]) Phone.field(FileManager.instance, "icons"))[3];
        assertSame(closed, ((FileItem) b.items.elementAt(b.currentIndex())).icon);
        // Only the first TEXT.length bytes are compared, since the encrypted file is longer by its
        // padding.
        assertFalse(Arrays.equals(TEXT, Arrays.copyOf(read(cry), TEXT.length)));
        assertArrayEquals(TEXT, crypt(false, KEY, read(cry), 4096));
    }

    @Test(timeout = 60000)
    public void decryptsBack() throws Exception {
        open(KEY, "back.txt.cry", crypt(true, KEY, TEXT, 4096));
        File cry = Phone.file("back.txt.cry");
        assertFalse(cry.exists());
        assertArrayEquals(TEXT, read(Phone.file("back.txt")));
        assertEquals("back.txt", Phone.browser().getItemText(Phone.browser().currentIndex()));
    }

    @Test(timeout = 60000)
    public void wrongKeyLeavesFile() throws Exception {
        byte[] data = crypt(true, KEY, TEXT, 4096);
        open(OTHER, "wrong.txt.cry", data);
        File cry = Phone.file("wrong.txt.cry");
        assertTrue(Phone.text(), Phone.text().contains("Wrong key"));
        assertArrayEquals(data, read(cry));
        assertFalse(Phone.file("wrong.txt").exists());
    }

    /** Decrypting x.cry beside an x: the error shows and the phone goes on taking keys. */
    @Test(timeout = 60000)
    public void failedDecryptShowsErrorAndPhoneGoesOn() throws Exception {
        // Without data, twice.txt.cry keeps the bytes openE gave it, and twice.txt is written
        // after the listing, so its name is taken on disk though no row shows it.
        open(KEY, "twice.txt.cry", null);
        Phone.file("twice.txt", TEXT);
        Phone.select("twice.txt.cry");
        Phone.key(-5);
        assertTrue(Phone.text(), Phone.text().startsWith("EXCEPTION"));
        // A second OK leaves the error screen; twice.txt must still hold TEXT.
        Phone.key(-5);
        assertArrayEquals(TEXT, read(Phone.file("twice.txt")));
    }

    @Test(timeout = 60000)
    public void emptyFileAndNoKey() throws Exception {
        open(KEY, "empty.txt", new byte[0]);
        assertTrue(Phone.text(), Phone.text().contains("File is empty"));
        assertFalse(Phone.file("empty.txt.cry").exists());
        // A fresh phone with no key entered: OK on a file must leave it untouched.
        open(null, "some.txt", TEXT);
        assertTrue(Phone.text(), Phone.text().contains("Key isn't set"));
        assertArrayEquals(TEXT, read(Phone.file("some.txt")));
    }

    /** PKCS#7 round trips, pieces fed across blocks, and a bad end of the input. */
    @Test(timeout = 60000)
    public void bufferedCipherRules() throws Exception {
        for (int len : new int[] {0, 1, 15, 16, 17, 1000}) {
            byte[] in = Arrays.copyOf(TEXT, len);
            byte[] out = crypt(true, "k", in, 7);
            // The output is the input rounded down to whole blocks plus one more block: 0→16,
            // 15→16, 16→32, 17→32, 1000→1008.
            assertEquals(len / 16 * 16 + 16, out.length);
            // Decrypting in 5-byte slices after encrypting in 7-byte ones makes the slices end at
            // different offsets inside blocks.
            assertArrayEquals(in, crypt(false, "k", out, 5));
        }
        byte[] out = crypt(true, KEY, TEXT, 100);
        byte[] cut = Arrays.copyOf(out, out.length - 1), bad = out.clone();
        // cut is not a whole number of blocks, and bad flips the lowest bit of the last byte,
        // which changes the final decrypted block and so its padding; both must make crypt throw
        // CipherException.
        bad[bad.length - 1] ^= 1;
        for (byte[] b : new byte[][] {cut, bad})
            try {
                crypt(false, KEY, b, 100);
                fail();
            } catch (CipherException expected) {
            }
    }
}

/*
 * Drives the emulated phone to check that key 52 writes the screen to E: as a 24-bit BMP named
 * TinyEncryptorScreenshot_N.bmp, and that the key 54 form stores its values in the record store
 * and reads them back on the next start. Each test first calls forget so the settings are loaded
 * again, then opens E:. The form helper opens the key 54 screen, sets one field and saves. The bmp
 * helper waits until a file reaches the full size worked out from the browser's width and height.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import teldetec.microedition.lcdui.Canvas;

/** Screenshots (key 52) and the screenshot settings form (key 54). */
public class ScreenshotTest {
    /** Forgets the add-on's settings, as a new process does, so the next start loads them. */
    static void forget() throws Exception {
        Field f = Canvas.class.getDeclaredField("SaveImage");
        f.setAccessible(true);
        f.set(null, null);
    }

    static File shot(String n) {
        return new File(Phone.root("E:"), "TinyEncryptorScreenshot_" + n + ".bmp");
    }

    /** Waits for the whole BMP of the browser's size; returns its bytes. */
    static byte[] bmp(File f) throws Exception {
        int w = Phone.browser().getWidth(), h = Phone.browser().getHeight();
        // Each row holds 3 bytes per pixel, padded to a multiple of 4, after the 54-byte header:
        // for w 175 a row is (525+3)&~3 = 528 bytes. Waiting for the exact length keeps the read
        // from catching a half-written file.
        Phone.until(() -> f.length() == 54 + ((w * 3 + 3) & ~3) * h);
        return Files.readAllBytes(f.toPath());
    }

    static int le(byte[] b, int o) {
        // Reads a little-endian 32-bit int at o; the top byte is not masked, so it carries the
        // sign.
        return b[o] & 255 | (b[o + 1] & 255) << 8 | (b[o + 2] & 255) << 16 | b[o + 3] << 24;
    }

    static void form(String label, String value) throws Exception {
        Phone.key(54);
        Phone.until(() -> "Ko'rish".equals(Phone.current().getTitle()));
        Phone.set(label, value);
        Phone.command("Saqlash");
    }

    @Test(timeout = 60000)
    public void key52SavesTheScreenAsBmp() throws Exception {
        forget();
        Phone.openE();
        Phone.key(52);
        byte[] b = bmp(shot("1"));
        int w = Phone.browser().getWidth(), h = Phone.browser().getHeight();
        assertEquals("BM", new String(b, 0, 2));
        assertEquals(w, le(b, 18));
        assertEquals(h, le(b, 22));
        // Byte 28 is the bits-per-pixel field; 24 means three bytes a pixel with no palette.
        assertEquals(24, b[28]);
        // Top row, right end: the title bar, stored last, blue green red.
        int o = 54 + (h - 1) * ((w * 3 + 3) & ~3) + (w - 2) * 3;
        // Masking to 24 bits turns the stored blue, green, red bytes into 0xRRGGBB, the form the
        // palette color is compared in.
        assertEquals(FileManager.instance.settings.palette.colors[0], le(b, o) & 0xFFFFFF);
        assertFalse(shot("2").exists());
    }

    @Test(timeout = 60000)
    public void key54SettingsAreSavedAndReadOnNextStart() throws Exception {
        forget();
        Phone.openE();
        form("Kod ko'rsatilgan tugmalar: ", "");
        assertSame(Phone.browser(), Phone.current());
        form("Interval: ", "500");
        assertSame(Phone.browser(), Phone.current());
        RecordStore rs = RecordStore.openRecordStore("agrj_jie", false);
        byte[] r = rs.getRecord(1);
        // The interval is two big-endian bytes at 10 and 11: 500 is 0x01F4, so r[10] is 1 and
        // r[11] is -12 until masked to 244; 256+244 = 500.
        assertEquals(500, r[10] << 8 | r[11] & 255);
        rs.closeRecordStore();
        forget();
        Phone.restart();
        Phone.key(54);
        Phone.until(() -> Phone.text().contains("Interval: 500\n"));
    }

    @Test(timeout = 60000)
    public void heldKeyTakesNextFreeNumbersAndMode0Overwrites() throws Exception {
        forget();
        Phone.openE();
        // A one-byte file already holds number 1, so the held key must skip it and leave it
        // untouched.
        Phone.file("TinyEncryptorScreenshot_1.bmp", new byte[1]);
        form("Interval: ", "300");
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(52);
        bmp(shot("4"));
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(52);
        assertEquals(1, shot("1").length());
        bmp(shot("2"));
        bmp(shot("3"));
        form("Jamlash yo'li : ", "0");
        Phone.key(52);
        Phone.key(52);
        // In mode 0 both presses write number 0, so no higher number may appear after the wait
        // below.
        bmp(shot("0"));
        Thread.sleep(500);
        assertFalse(shot("5").exists());
    }
}

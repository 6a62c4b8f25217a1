package teldetec.microedition.lcdui;

import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Started by Canvas when a screenshot key is pressed. For setkey it opens the screenshot
 * settings; for jiekey it saves the shot, then another one every Canvas.wait milliseconds while
 * the key is held. Releasing the key interrupts the thread.
 */
final class ScreenshotThread extends Thread {

    // A file URL such as "file:///E:/TinyEncryptorScreenshot_"; the number and ".bmp" follow it.
    static String prefix;
    // 1: every shot takes the next free number; 0: every shot overwrites number 0.
    static int storageMode = 1;

    private Image shot;
    private Canvas canvas;
    private int keyCode;

    ScreenshotThread(Image shot, Canvas canvas, int keyCode) {
        this.shot = shot;
        this.canvas = canvas;
        this.keyCode = keyCode;
    }

    public void run() {
        // The settings key only opens the form. No shot is saved.
        if (this.keyCode == Canvas.setkey) {
            new SettingsForm(this.canvas);
            return;
        }
        try {
            this.save();
            while (true) {
                // Throws once the key is released.
                Thread.sleep(Canvas.wait);
                // The first save uses the image as passed. Later saves repaint into it first, so
                // each file shows the screen at that moment.
                this.canvas.paint(this.shot.getGraphics());
                this.save();
            }
        } catch (InterruptedException e) {
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void save() throws Exception {
        FileConnection file;
        if (storageMode == 0) {
            file = (FileConnection) Connector.open(prefix + "0.bmp");
            if (file.exists()) {
                // Some phones overwrite without cutting the old end off.
                file.truncate(0);
            } else {
                file.create();
            }
        } else {
            // Numbering starts at 1 and takes the first free number. If 2 is deleted from 1..5,
            // the next shot is 2.
            int n = 1;
            while (true) {
                file = (FileConnection) Connector.open(prefix + n + ".bmp");
                if (!file.exists()) {
                    break;
                }
                file.close();
                n++;
            }
            file.create();
        }
        OutputStream out = file.openOutputStream();
        out.write(toBmp(this.shot));
        out.close();
        file.close();
    }

    /**
     * Uncompressed 24-bit BMP: a 14-byte file header, a 40-byte info header, then the rows from
     * the bottom up, each pixel as blue, green, red, each row padded to a multiple of 4 bytes.
     */
    private static byte[] toBmp(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Rounded up to 4 bytes: width 101 needs 303 bytes and is stored as 304; width 240 gives
        // 720 as it is.
        int rowSize = (w * 3 + 3) & ~3;
        // A 240x320 image gives 54 + 720*320 = 230454 bytes.
        int size = 54 + rowSize * h;
        byte[] b = new byte[size];
        b[0] = 'B';
        b[1] = 'M';
        writeIntLE(size, b, 2);
        writeIntLE(54, b, 10);
        writeIntLE(40, b, 14);
        writeIntLE(w, b, 18);
        writeIntLE(h, b, 22);
        // One plane, 24 bits. The rest of the header stays 0, meaning no compression, and the row
        // padding bytes stay 0 too.
        b[26] = 1;
        b[28] = 24;
        writeIntLE(rowSize * h, b, 34);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            image.getRGB(row, 0, w, 0, y, w, 1);
            // A positive height means rows run bottom-up, so screen row y lands at h-1-y.
            int offset = 54 + (h - 1 - y) * rowSize;
            for (int x = 0; x < w; x++) {
                int c = row[x];
                // getRGB gives 0xAARRGGBB. Blue, the low byte, goes first, and alpha is dropped.
                b[offset++] = (byte) c;
                b[offset++] = (byte) (c >> 8);
                b[offset++] = (byte) (c >> 16);
            }
        }
        return b;
    }

    private static void writeIntLE(int v, byte[] b, int offset) {
        // Little-endian: 54 is written as hex 36 00 00 00.
        b[offset++] = (byte) v;
        b[offset++] = (byte) (v >> 8);
        b[offset++] = (byte) (v >> 16);
        b[offset  ] = (byte) (v >> 24);
    }
}

/*
 * Serves as the base canvas that reserves two key codes for screenshots. Pressing either one
 * paints the current screen into a shared off-screen image and starts a ScreenshotThread.
 * Releasing it interrupts that thread. All other keys go to KeyPressed and KeyReleased for
 * subclasses to override. The first construction loads the saved settings and sizes the shared
 * image.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class Canvas extends GameCanvas {

    /**
     * One image is shared by all canvases and created only once, by the first constructor.
     */
    protected static Image SaveImage;
    public static int jiekey;
    public static int setkey;
    private ScreenshotThread screenshotThread;
    public static long wait;

    protected Canvas() {
        super(false);
        initSaveImage();
    }

    protected Canvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        initSaveImage();
    }

    public void keyPressed(int keyCode) {
        if (keyCode == jiekey || keyCode == setkey) {
            //截图
            paint(SaveImage.getGraphics());
            // Each press starts a new thread. Only the most recent one is kept, and only that one
            // is interrupted on release.
            screenshotThread = new ScreenshotThread(SaveImage, this, keyCode);
            screenshotThread.start();
        } else {
            KeyPressed(keyCode);
        }
    }

    protected void KeyPressed(int keyCode) {}

    protected void KeyReleased(int keyCode) {}

    protected void keyReleased(int keyCode) {
        // A screenshot key released with no running thread is passed on to KeyReleased.
        if ((keyCode == jiekey || keyCode == setkey) && screenshotThread != null) {
            screenshotThread.interrupt();
            screenshotThread = null;
        } else {
            KeyReleased(keyCode);
        }
    }

    private void initSaveImage() {
        //第一次读取时初始化截屏保存路径
        if (SaveImage == null) {
            SettingsForm.loadSettings();
            super.setFullScreenMode(true);
            // The size is measured in full-screen mode so the image covers the whole display. The
            // mode is then switched back to normal.
            SaveImage = Image.createImage(super.getWidth(), super.getHeight());
            super.setFullScreenMode(false);
        }
    }
}

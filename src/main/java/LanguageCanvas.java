/*
 * Draws a full-screen chooser from two images: a heading image and a two-row language image, with
 * a blue bar behind the selected row. Keys are routed through the base Canvas into KeyPressed,
 * where keypad 2 and 8 move the bar between rows 0 and 1. Select stores the language index and a
 * font and screen size derived from the width in the shared config. It then creates a new
 * Localizer and starts the FileManager.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import teldetec.microedition.lcdui.Canvas;

/**
 * Lets the user select the language.
 */
final class LanguageCanvas extends Canvas {

    private Display display;
    private int screenWidth;
    private int screenHeight;
    private Image lang1Image;
    private Image lang2Image;
    private int topY;
    /**
     * selected is the highlighted row, 0 or 1. It picks the language index and the bar's vertical
     * offset.
     */
    private int selected = 0;

    LanguageCanvas(FileManager app) {
        this.display = Display.getDisplay(AppHost.midlet);
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        try {
            this.lang1Image = Image.createImage("/lang/lang1.png");
            this.lang2Image = Image.createImage("/lang/lang2.png");
        } catch (Exception ex) {
            FileManager.showException(ex);
        }

        // This centres both images plus a 10 px gap vertically. For example, a height of 320 with
        // images 60 and 76 px tall gives (320 - 146) / 2 = 87.
        this.topY = (this.screenHeight - (this.lang1Image.getHeight() + this.lang2Image.getHeight() + 10)) / 2;

        int[] imgdata = new int[this.lang2Image.getWidth() * this.lang2Image.getHeight()];
        this.lang2Image.getRGB(imgdata, 0, this.lang2Image.getWidth(), 0, 0, this.lang2Image.getWidth(), this.lang2Image.getHeight());
        
        // Make opaque black pixels transparent
        for (int i = 0; i < imgdata.length; i++) {
            if (imgdata[i] == 0xff000000) {
                imgdata[i] = 0x00000000;
            }
        }
        // The image is rebuilt with alpha processing, so the bar painted behind it shows through
        // where black pixels were cleared.
        this.lang2Image = Image.createRGBImage(imgdata, this.lang2Image.getWidth(), this.lang2Image.getHeight(), true);

        this.display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        g.drawImage(this.lang1Image, (this.screenWidth - this.lang1Image.getWidth()) / 2, this.topY, 0);
        g.setColor(0x000088);
        // Rows are 38 px apart, so the bar moves 38 px down for row 1. It extends 3 px past the
        // image on each side and starts 3 px above the row. It is drawn before the image so the
        // image lies on top.
        g.fillRoundRect((this.screenWidth - this.lang2Image.getWidth()) / 2 - 3, this.topY + this.lang1Image.getHeight() + 10 + this.selected * 38 - 3, this.lang2Image.getWidth() + 6, 38, 4, 4);
        g.drawImage(this.lang2Image, (this.screenWidth - this.lang2Image.getWidth()) / 2, this.topY + this.lang1Image.getHeight() + 10, 0);
    }

    /**
     * The base Canvas calls this for every key except the two screenshot keys.
     */
    public final void KeyPressed(int keyCode) {
        // Map soft keys and keypad 2/5/8 onto up, select and down
        switch (keyCode) {
            case -7:
            case -6:
            case KEY_NUM5:
                keyCode = -5;
                break;
            case KEY_NUM2:
                keyCode = -1;
                break;
            case KEY_NUM8:
                keyCode = -2;
                break;
            default:
                break;
        }
        switch (keyCode) {
            case -5:
                // Row 0 gives language index 0, and any other row gives 1.
                TinyEncryptor.me.config.langIndex = this.selected == 0 ? 0 : 1;
                int fontSize = 1;
                int screenSize = 0;
                // Screens 132 px wide or narrower get the small font and the small icons.
                if (screenWidth <= 132) {
                    fontSize = 0;
                    screenSize = 1;
                }
                TinyEncryptor.me.config.fontSize = fontSize;
                TinyEncryptor.me.config.screenSize = screenSize;
                try {
                    // The Localizer is built after the config values above are stored.
                    Localizer.instance = new Localizer(AppHost.midlet);
                    FileManager.instance.start();
                    return;
                } catch (Exception ex) {
                    FileManager.showException(ex);
                    // On failure the exception text is shown in place of the language screen.
                    break;
                }
            // Up and down set the row directly rather than stepping, so pressing down twice stays
            // on row 1.
            case -2:
                this.selected = 1;
                this.repaint();
                return;
            case -1:
                this.selected = 0;
                this.repaint();
                return;
            default:
                break;
        }
    }
}

/*
 * Builds a form for re-encrypting the item under the cursor or the marked items from an old key to
 * a new one. The constructor writes a header for the target, adds three password fields and shows
 * itself. On Change the entries are checked in a fixed order, and each failed check stops with an
 * alert. If all pass, the old and new keys go into a FileCryptTask, which a FileTaskRunner runs
 * with the app and browser. Back always returns to the browser.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Form for key change
 */
public final class KeyChangeForm extends Form implements CommandListener {

    private MIDhack midlet;
    private ListScreen browser;
    private Localizer strings;
    private Display display;

    private Command backCommand;
    private Command changeCommand;

    private Image warnIcon;

    /**
     * These hold the last submitted keys. They are set only after the new and repeated keys match.
     */
    private String oldKey = "";
    private String newKey = "";
    private TextField oldKeyField;
    private TextField newKeyField;
    private TextField repeatKeyField;

    private FileManager app;

    /**
     * The header describes the target. When nothing is marked, it shows the item under the cursor.
     * Otherwise it shows only a note that items are marked. The browser itself is passed on to
     * FileTaskRunner.
     */
    KeyChangeForm(MIDhack midlet, FileManager app, ListScreen browser) {
        super("");
        this.app = app;
        this.midlet = midlet;
        this.browser = browser;
        this.strings = ((TinyEncryptor) this.midlet).translator;

        String fileName;
        this.setTitle(this.strings.translate("Zahira kaliti"));

        try {
            // If the icon cannot be loaded, warnIcon stays null and the ImageItems below get no
            // image.
            this.warnIcon = Image.createImage("/warn.png");
        } catch (Exception ex) {
        }

        if (this.browser.countSelected() == 0) {
            // The item text is appended to the browser title with no separator to form the path.
            fileName = this.browser.title + this.browser.getItemText(this.browser.currentIndex());
            try {
                // The connection only tests whether the target is a directory, and it is closed in
                // finally. Any exception leaves the header without the path.
                FileConnection conn = (FileConnection) Connector.open("file://" + fileName);
                try {
                    // A folder gets its path, a warning icon and a centered folder label. A file
                    // gets only its path.
                    if (conn.isDirectory()) {
                        this.append(new StringItem(fileName + "\n", ""));
                        this.append(new ImageItem("", this.warnIcon, ImageItem.LAYOUT_CENTER, ""));
                        this.append("\n");
                        StringItem str = new StringItem("(" + this.strings.translate("Papka") + ")\n", "");
                        str.setLayout(Item.LAYOUT_CENTER);
                        this.append(str);
                    } else {
                        this.append(fileName + "\n");
                    }
                } finally {
                    conn.close();
                }
            } catch (Exception ex) {
            }
        } else {
            this.append(new ImageItem("", this.warnIcon, ImageItem.LAYOUT_CENTER, ""));
            this.append("\n");
            StringItem str = new StringItem("(" + this.strings.translate("Belgilandi") + ")\n", "");
            str.setLayout(Item.LAYOUT_CENTER);
            this.append(str);
        }

        this.changeCommand = new Command(this.strings.translate("O'zgartirish"), Command.OK, 1);
        this.backCommand = new Command(this.strings.translate("Qaytish"), Command.EXIT, 1);

        this.append(this.oldKeyField = new TextField(this.strings.translate("Avvalgi kalit"), "", 255, TextField.PASSWORD));
        this.append(this.newKeyField = new TextField(this.strings.translate("Yangi kalit"), "", 255, TextField.PASSWORD));
        this.append(this.repeatKeyField = new TextField(this.strings.translate("Takror kalit"), "", 255, TextField.PASSWORD));

        this.addCommand(this.changeCommand);
        this.addCommand(this.backCommand);

        this.setCommandListener(this);

        this.display = Display.getDisplay(midlet);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.changeCommand) {
            // The checks run in this order: new against repeat, both keys non-empty, new differs
            // from old, then length. For example, new "abc" typed twice with old "x" and
            // allowShortKeys false passes the first three checks and fails on length.
            if (this.newKeyField.getString().compareTo(this.repeatKeyField.getString()) != 0) {
                Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Kalit yo'q"), null, null));
                this.newKeyField.setString("");
                this.repeatKeyField.setString("");
                return;
            }
            this.newKey = this.newKeyField.getString();
            this.oldKey = this.oldKeyField.getString();
            // An empty new key repeated as empty passes the match check and stops here. Unlike the
            // other checks, this one clears no fields.
            if (this.oldKey.length() == 0 || this.newKey.length() == 0) {
                Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Hamma maydon"), null, null));
                return;
            }
            if (this.newKey.compareTo(this.oldKey) == 0) {
                Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Yangi va avvalgi kalit topildi"), null, null));
                return;
            }
            // A new key of 8 or more characters always passes. Shorter keys pass only when
            // allowShortKeys is set.
            if (this.newKey.length() < 8 && !((TinyEncryptor)this.midlet).config.allowShortKeys) {
                Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Eng kam kalit - 8 harf"), null, null));
                this.newKeyField.setString("");
                this.repeatKeyField.setString("");
                return;
            }
            // Building the runner is all that happens here. The form itself does not change the
            // screen after a successful Change.
            new FileTaskRunner(this.app, this.browser, new FileCryptTask(this.midlet, this.oldKey, this.newKey));
        }
        if (cmd == this.backCommand) {
            this.display.setCurrent(this.browser);
        }
    }
}

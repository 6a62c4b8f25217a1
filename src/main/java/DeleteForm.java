/*
 * Builds a confirmation form for deleting items shown in a ListScreen. With nothing marked, it
 * shows the full path of the item under the cursor; otherwise it shows a warning icon and a note
 * that the marked items are affected. Yes hands the work to a FileTaskRunner with a
 * DeleteFileTask, which again chooses between the cursor item and the marked items on its own; No
 * returns to the browser.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Asks before deleting the item under the cursor, or the marked items when any are marked.
 */
final class DeleteForm extends Form implements CommandListener {

    private MIDhack midlet;
    private FileManager app;
    private ListScreen browser;
    private Localizer strings;
    private Display display;

    private Command yesCommand;
    private Command noCommand;

    DeleteForm(MIDhack midlet, FileManager app, ListScreen browser) {
        super("");
        this.midlet = midlet;
        this.app = app;
        this.browser = browser;
        this.strings = ((TinyEncryptor) this.midlet).translator;

        this.setTitle(this.strings.translate("O'chirish"));

        // As in KeyChangeForm: the path under the cursor, or only a note when items are marked.
        if (this.browser.countSelected() == 0) {
            this.append(this.browser.title + this.browser.getItemText(this.browser.currentIndex()) + "\n");
        } else {
            Image warnIcon = null;
            try {
                // If the icon cannot be loaded, warnIcon stays null and the ImageItem is still
                // appended, just without a picture.
                warnIcon = Image.createImage("/warn.png");
            } catch (Exception ex) {
            }
            this.append(new ImageItem("", warnIcon, ImageItem.LAYOUT_CENTER, ""));
            this.append("\n");
            StringItem str = new StringItem("(" + this.strings.translate("Belgilandi") + ")\n", "");
            str.setLayout(Item.LAYOUT_CENTER);
            this.append(str);
        }

        this.yesCommand = new Command(this.strings.translate("Ha"), Command.OK, 1);
        this.noCommand = new Command(this.strings.translate("Yo'q"), Command.EXIT, 1);
        this.addCommand(this.yesCommand);
        this.addCommand(this.noCommand);

        this.setCommandListener(this);

        this.display = Display.getDisplay(midlet);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.yesCommand) {
            // The runner does all its work in its constructor, so no reference to it is kept; it
            // shows its own task form, refreshes the app and raises an alert for any failed paths.
            new FileTaskRunner(this.app, this.browser, new DeleteFileTask(this.midlet));
        }
        if (cmd == this.noCommand) {
            this.display.setCurrent(this.browser);
        }
    }
}

/*
 * Builds a properties form from the browser state. For the single item under the cursor, it opens
 * a FileConnection to show the path, a folder note, the size and a checkbox for the hidden
 * attribute. For marked items, it shows their count and their summed size. OK writes the hidden
 * attribute back only when the checkbox differs from the value read, and a failed write shows an
 * alert. Otherwise both commands go back to the browser.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Properties of the item under the cursor, or of the marked items: path, size and, for a single
 * item, its hidden attribute.
 */
final class FileInfoForm extends Form implements CommandListener {

    private ListScreen browser;
    private Localizer strings;
    private Display display;

    private Command okCommand;
    private Command backCommand;

    /**
     * The full path of the single item, kept so OK can reopen it; it stays null when marked items
     * are shown.
     */
    private String fileName;
    /**
     * The attribute as read at build time; OK compares the checkbox against it to skip an unneeded
     * write.
     */
    private boolean hidden;
    // Stays null when marked items are shown, since only a single item can change its attribute.
    private ChoiceGroup hiddenGroup;

    FileInfoForm(MIDhack midlet, ListScreen browser) {
        super("");
        this.browser = browser;
        this.strings = ((TinyEncryptor) midlet).translator;

        this.setTitle(this.strings.translate("Xotirasi"));

        // If any open or size call throws, the catch below ends the gathering, and the form shows
        // whatever size had been summed up to that point.
        long size = 0;
        try {
            if (this.browser.countSelected() == 0) {
                this.fileName = this.browser.title + this.browser.getItemText(this.browser.currentIndex());
                FileConnection conn = (FileConnection) Connector.open("file://" + this.fileName);
                this.append(this.fileName + "\n");
                if (conn.isDirectory()) {
                    StringItem str = new StringItem("(" + this.strings.translate("Papka") + ")\n", "");
                    str.setLayout(Item.LAYOUT_CENTER);
                    this.append(str);
                }
                size = itemSize(conn);
                this.hidden = conn.isHidden();
                conn.close();
                // The checkbox is built only after every read above has succeeded, so an earlier
                // failure leaves hiddenGroup null and the checkbox off the form.
                this.hiddenGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {this.strings.translate("Maxfiy")}, null);
                this.hiddenGroup.setSelectedIndex(0, this.hidden);
            } else {
                StringItem str = new StringItem("(" + this.strings.translate("Belgilandi") + ") " + this.browser.countSelected() + "\n", "");
                str.setLayout(Item.LAYOUT_CENTER);
                this.append(str);
                // Each marked item gets its own connection, and folders add everything they hold
                // through itemSize.
                for (int i = 0; i < this.browser.items.size(); i++) {
                    if (this.browser.isSelected(i)) {
                        FileConnection conn = (FileConnection) Connector.open("file://" + this.browser.title + this.browser.getItemText(i));
                        size += itemSize(conn);
                        conn.close();
                    }
                }
            }
        } catch (Exception ex) {
        }
        this.append(new StringItem(this.strings.translate("Hajm"), sizeText(size)));
        if (this.hiddenGroup != null) {
            this.append(this.hiddenGroup);
        }

        this.okCommand = new Command(this.strings.translate("Ok"), Command.OK, 1);
        this.backCommand = new Command(this.strings.translate("Qaytish"), Command.EXIT, 2);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);

        this.display = Display.getDisplay(midlet);
        this.display.setCurrent(this);
    }

    /**
     * A folder counts everything it holds, subfolders included.
     */
    private static long itemSize(FileConnection conn) throws java.io.IOException {
        if (conn.isDirectory()) return conn.directorySize(true);
        return conn.fileSize();
    }

    /**
     * For example, 3000 gives "2.9 Kb": one decimal, cut rather than rounded.
     */
    private String sizeText(long size) {
        long unitSize = 1;
        int unit = 0;
        // Each pass multiplies unitSize by 1024 while size still reaches the next unit, stopping
        // at Gb. For 3000, the first pass succeeds, giving unitSize 1024 and unit 1; the second
        // test fails because 3000 is less than 1048576.
        while (unit < 3 && size >= unitSize * 1024) {
            unitSize *= 1024;
            unit++;
        }
        StringBuffer text = new StringBuffer().append(size / unitSize);
        // The decimal is the remainder scaled to tenths and then truncated: 3000 % 1024 is 952,
        // and 952 * 10 / 1024 is 9.
        if (unit > 0) text.append('.').append(size % unitSize * 10 / unitSize);
        text.append(' ');
        // Plain bytes get no decimal, so 500 gives 500 followed by the translated byte label.
        if (unit == 0) text.append(this.strings.translate("bayt"));
        if (unit == 1) text.append(this.strings.translate("Kb"));
        if (unit == 2) text.append(this.strings.translate("Mb"));
        if (unit == 3) text.append(this.strings.translate("Gb"));
        return text.toString();
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.okCommand) {
            if (this.hiddenGroup != null && this.hiddenGroup.isSelected(0) != this.hidden) {
                try {
                    FileConnection conn = (FileConnection) Connector.open("file://" + this.fileName);
                    conn.setHidden(this.hiddenGroup.isSelected(0));
                    conn.close();
                } catch (Exception ex) {
                    // The alert is shown over the browser, so when it closes the browser is
                    // current and this form is left.
                    this.display.setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("O'zgartirilmadi"), null, null), this.browser);
                    // Returns early so the switch to the browser below does not replace the alert
                    // before it is seen.
                    return;
                }
            }
            this.display.setCurrent(this.browser);
        }
        if (cmd == this.backCommand) {
            this.display.setCurrent(this.browser);
        }
    }
}

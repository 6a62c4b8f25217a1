/*
 * Shows a masked password form at start and compares the entry with the stored settings key. A
 * match hands control to FileManager.start. A mismatch clears the field and shows an alert over
 * the same form. The exit command ends the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Shown at start while a program password is set. Only the right password starts the browser.
 */
final class LockScreen extends Form implements CommandListener {

    private MIDhack midlet;
    private FileManager app;
    private Localizer strings;
    private Display display;

    private Command okCommand;
    private Command exitCommand;
    private TextField passwordField;

    LockScreen(MIDhack midlet, FileManager app) {
        super("");
        this.midlet = midlet;
        this.app = app;
        // The MIDlet passed in must be a TinyEncryptor, or this cast throws.
        this.strings = ((TinyEncryptor) this.midlet).translator;

        this.setTitle(this.strings.translate("Qulflangan"));
        this.append(this.passwordField = new TextField(this.strings.translate("Parolni kiriting"), "", 255, TextField.PASSWORD));

        this.okCommand = new Command(this.strings.translate("Ok"), Command.OK, 1);
        this.exitCommand = new Command(this.strings.translate("Chiqish"), Command.EXIT, 2);
        this.addCommand(this.okCommand);
        this.addCommand(this.exitCommand);
        this.setCommandListener(this);

        // The constructor shows the form itself as soon as it is built, so callers only need to
        // create it.
        this.display = Display.getDisplay(midlet);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.okCommand) {
            // compareTo returns 0 only for identical strings, so the check is exact and
            // case-sensitive.
            if (this.passwordField.getString().compareTo(this.app.settings.key) == 0) {
                this.app.start();
            } else {
                this.passwordField.setString("");
                // The two-argument setCurrent returns to this form once the alert is dismissed, so
                // another try needs no new screen.
                this.display.setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Xato parol"), null, null), this);
            }
        }
        if (cmd == this.exitCommand) {
            this.midlet.notifyDestroyed();
        }
    }
}

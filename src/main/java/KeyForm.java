/*
 * Asks for a key twice in password fields and stores it in key once both entries match and the
 * length rule holds. Commands are made once in the constructor, while showForm builds a fresh form
 * on each call. Ok and Back both return to the screen that was showing when showForm ran.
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
 * Handles commands for a key entry screen. keyField, confirmField and previousScreen are set by
 * showForm, which shows the screen.
 */
public final class KeyForm implements CommandListener {

    /**
     * key is empty at first. It changes only when Ok is chosen with a confirmed entry that meets
     * the length rule, so Back or a failed check keeps its previous value.
     */
    MIDhack midlet;
    Displayable previousScreen;
    Localizer strings;

    TextField keyField;
    TextField confirmField;

    Command okCommand;
    Command backCommand;

    String key = "";

    KeyForm(MIDhack midlet) {
        this.midlet = midlet;
        this.strings = ((TinyEncryptor) this.midlet).translator;
        
        this.okCommand = new Command(strings.translate("Ok"), Command.OK, 1);
        this.backCommand = new Command(strings.translate("Qaytish"), Command.EXIT, 2);
    }

    /**
     * Shows the key entry screen; the screen showing now is where Ok and Back return.
     */
    final void showForm() {
        // A new form on every call means the fields start empty. keyField and confirmField always
        // refer to the latest form.
        Form form = new Form(this.strings.translate("Kalit"));
        form.append(this.keyField = new TextField(this.strings.translate("Kalit"), "", 255, TextField.PASSWORD));
        form.append(this.confirmField = new TextField(this.strings.translate("Kalitni takrorlang"), "", 255, TextField.PASSWORD));
        form.addCommand(this.okCommand);
        form.addCommand(this.backCommand);
        form.setCommandListener(this);
        this.previousScreen = Display.getDisplay(this.midlet).getCurrent();
        Display.getDisplay(this.midlet).setCurrent(form);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.okCommand) {
            // Length is checked before the match and leaves both fields as typed. For example,
            // "abc" with allowShortKeys false shows the alert and keeps the text.
            if (this.keyField.getString().length() < 8 && !((TinyEncryptor)this.midlet).config.allowShortKeys) {
                Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Eng kam kalit - 8 harf"), null, null));
                return;
            }
            if (this.keyField.getString().compareTo(this.confirmField.getString()) == 0) {
                this.key = this.keyField.getString();
                Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
            } else {
                // A mismatch clears both fields, so the user has to retype both.
                Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Kalit bo'lmadi"), null, null));
                this.keyField.setString("");
                this.confirmField.setString("");
            }
        }
        if (cmd == this.backCommand) {
            Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
        }
    }
}

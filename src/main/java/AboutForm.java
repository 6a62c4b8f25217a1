/*
 * Builds an information form that lists the MIDlet name and version, read from the application
 * properties, and a translator credit, with every label passed through the midlet's Localizer. The
 * constructor shows the form at once and remembers the screen that was current before it, and the
 * single OK command returns to that screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Shows the program name and version from the JAD and the author.
 */
final class AboutForm extends Form implements CommandListener {

    private Display display;
    /**
     * Holds whatever Display.getCurrent returned, which is null if nothing had been shown yet.
     */
    private Displayable previousScreen;
    private Command backCommand;

    AboutForm(MIDhack midlet) {
        super("");
        Localizer strings = ((TinyEncryptor) midlet).translator;

        this.setTitle(strings.translate("Dastur haqida"));
        // A missing property comes back as null, which string concatenation prints as the text
        // null.
        this.append(new StringItem("", midlet.getAppProperty("MIDlet-Name") + "\n"));
        this.append(new StringItem(strings.translate("Bosh versiya"), midlet.getAppProperty("MIDlet-Version") + "\n"));
        this.append(new StringItem(strings.translate("Tarjimon"), strings.translate("NickExample")));

        this.backCommand = new Command(strings.translate("Ok"), Command.OK, 1);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);

        this.display = Display.getDisplay(midlet);
        // Read before setCurrent(this), so the command returns to the screen the form came from.
        this.previousScreen = this.display.getCurrent();
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.backCommand) {
            this.display.setCurrent(this.previousScreen);
        }
    }
}

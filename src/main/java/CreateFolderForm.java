/*
 * Shows a form that asks for a name and creates a folder of that name inside the directory whose
 * path is the browser's title, then refreshes the file list. The constructor builds the form,
 * records the screen that was showing and puts itself on the display. Create opens a file
 * connection for the new path and makes the directory. Back returns to the recorded screen.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.MIDhack;

final class CreateFolderForm extends Form implements CommandListener {

    private Display display;
    private Displayable previousScreen;
    private MIDhack midlet;
    private Localizer strings;

    private Command backCommand;
    private Command createCommand;
    private TextField nameField;

    private FileManager app;

    CreateFolderForm(FileManager app, MIDhack midlet) {
        super("");
        this.app = app;
        this.midlet = midlet;
        this.strings = ((TinyEncryptor) this.midlet).translator;

        this.append(this.strings.translate("Papka tuzish") + "\n");

        this.append(this.nameField = new TextField(this.strings.translate("Ism"), "", 255, TextField.ANY));

        this.createCommand = new Command(this.strings.translate("Tuzish"), Command.OK, 1);
        this.backCommand = new Command(this.strings.translate("Qaytish"), Command.EXIT, 1);

        this.display = Display.getDisplay(midlet);
        // This is read before setCurrent(this), so it is the screen that was showing when the form
        // was built. Back returns to it.
        this.previousScreen = this.display.getCurrent();

        this.addCommand(this.createCommand);
        this.addCommand(this.backCommand);

        this.setCommandListener(this);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.createCommand) {
            try {
                // The typed name is appended straight to the title with no separator. The title
                // must already end where a child name can follow.
                FileConnection folder = (FileConnection) Connector.open("file://" + this.app.browser.title + this.nameField.getString());
                folder.mkdir();
                folder.close();
                this.app.refresh(false);
            } catch (Exception ex) {
                // Any failure shows an error alert instead. This includes an open, mkdir or close
                // that throws, or a refresh that throws.
                this.display.setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Papka tuzasizmi"), null, null));
            }
        }
        if (cmd == this.backCommand) {
            this.display.setCurrent(this.previousScreen);
        }
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Pastes the marked items of the clipboard browser, or its item under the cursor when none is
 * marked, showing the entry in hand. Before an entry that exists in the target it asks whether to
 * replace it. Entries that fail are listed in an alert at the end.
 */
final class PasteForm extends Form implements CommandListener {

    private MIDhack midlet;
    private FileManager app;
    private FileTransfer transfer;
    private Localizer strings;
    private Display display;

    private Command yesCommand;
    private Command noCommand;
    private Command allCommand;

    private StringItem nameItem;
    private StringItem questionItem;

    private Vector names = new Vector();
    /**
     * Index into names of the entry in hand. Entries before it are done, failed or skipped.
     */
    private int next = 0;
    // Index of the entry the user chose to replace with "Ha".
    private int confirmed = -1;
    private boolean replaceAll = false;
    /**
     * Names whose check or transfer threw, one per line.
     */
    private StringBuffer failed = new StringBuffer();

    PasteForm(FileManager app, ListScreen from, FileTransfer transfer) {
        super("");
        this.midlet = AppHost.midlet;
        this.app = app;
        this.transfer = transfer;
        this.strings = ((TinyEncryptor) this.midlet).translator;

        this.setTitle(this.strings.translate(this.transfer.cut ? "Ko'chirildi" : "Nusxalandi"));

        // With nothing marked, only the item under the cursor is taken.
        if (from.countSelected() == 0) {
            // ".." under the cursor is not an entry to paste.
            if (from.getItemText(from.currentIndex()).compareTo("..") != 0) {
                this.names.addElement(from.getItemText(from.currentIndex()));
            }
        } else {
            for (int i = 0; i < from.items.size(); i++) {
                if (from.isSelected(i)) {
                    this.names.addElement(from.getItemText(i));
                }
            }
        }

        this.append(this.nameItem = new StringItem("", ""));
        this.questionItem = new StringItem(this.strings.translate("Faylni almashtirish"), "");

        this.yesCommand = new Command(this.strings.translate("Ha"), Command.OK, 1);
        this.noCommand = new Command(this.strings.translate("Yo'q"), Command.EXIT, 1);
        this.allCommand = new Command(this.strings.translate("Almashtirish hamm."), Command.SCREEN, 2);

        this.setCommandListener(this);

        this.display = Display.getDisplay(this.midlet);
        this.display.setCurrent(this);
        // With no conflicts, run finishes here before any command is shown. An empty names list
        // goes straight to refresh.
        this.run();
    }

    /**
     * Goes on from the next entry until all are done or one needs an answer.
     */
    private void run() {
        while (this.next < this.names.size()) {
            String name = (String) this.names.elementAt(this.next);
            this.nameItem.setText(name);
            try {
                // Asks only when not replacing all, when "Ha" was not already given for this
                // index, and when the target exists. An exception from exists counts as a failure.
                if (!this.replaceAll && this.confirmed != this.next && this.transfer.exists(name)) {
                    this.questionItem.setText(name);
                    this.append(this.questionItem);
                    this.addCommand(this.yesCommand);
                    this.addCommand(this.noCommand);
                    this.addCommand(this.allCommand);
                    // next stays on this entry, and commandAction resumes run after the answer.
                    return;
                }
                this.transfer.transfer(name);
            } catch (Exception ex) {
                this.failed.append(name).append("\n");
            }
            // A failed entry is passed over like a done one.
            this.next++;
        }
        this.app.refresh(false);
        if (this.failed.length() > 0) {
            this.display.setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Nusxalashda xatolik") + ":\n" + this.failed, null, null));
        }
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // The question item is the last one appended, after nameItem.
        this.delete(this.size() - 1);
        this.removeCommand(this.yesCommand);
        this.removeCommand(this.noCommand);
        this.removeCommand(this.allCommand);
        if (cmd == this.yesCommand) {
            // next is not advanced, so run passes the check for this entry and transfers it.
            this.confirmed = this.next;
        }
        if (cmd == this.noCommand) {
            // The entry is skipped and stays as it is on both sides.
            this.next++;
        }
        if (cmd == this.allCommand) {
            this.replaceAll = true;
        }
        this.run();
    }
}

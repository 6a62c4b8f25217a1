import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Runs a FileTask over the marked items of the browser, or over the item under the
 * cursor when none is marked. Folders are walked depth first and each folder's own path comes
 * after its contents. Paths whose task fails are listed in an alert at the end.
 */
final class FileTaskRunner {

    private MIDhack midlet;
    private FileManager app;
    private ListScreen browser;
    private FileTask task;

    private StringBuffer failed = new StringBuffer();

    /**
     * The whole run happens inside this constructor, on the calling thread, after the progress
     * form is shown.
     */
    FileTaskRunner(FileManager app, ListScreen browser, FileTask task) {
        this.midlet = AppHost.midlet;
        this.app = app;
        this.browser = browser;
        this.task = task;

        this.task.form = new Form(this.task.getTitle());
        Display.getDisplay(this.midlet).setCurrent(this.task.form);

        if (this.browser.countSelected() == 0) {
            // As in DeleteForm, the path is the browser title plus the item text.
            this.handle(this.browser.title + this.browser.getItemText(this.browser.currentIndex()));
        } else {
            for (int i = 0; i < this.browser.items.size(); i++) {
                if (this.browser.isSelected(i)) {
                    this.handle(this.browser.title + this.browser.getItemText(i));
                }
            }
        }

        // The refresh runs after every path, failed ones included.
        this.app.refresh(this.task.keepsListing());
        if (this.failed.length() > 0) {
            // Lists the failed paths one per line after the failure text. The alert has no next
            // screen, so it returns to whatever is current when it closes.
            Display.getDisplay(this.midlet).setCurrent(new Alert(this.task.getTitle(), this.task.getFailureText() + this.failed, null, null));
        }
    }

    /**
     * A folder path ends with "/": its entries (hidden ones too) are handled first, then the
     * folder itself, so a delete finds it empty.
     */
    private void handle(String path) {
        try {
            if (path.endsWith("/")) {
                FileConnection conn = (FileConnection) Connector.open("file://" + path);
                Vector entries = FileTransfer.list(conn);
                conn.close();
                // addItems sees a folder's entries before any of them is handled.
                this.task.addItems(path, entries);
                for (int i = 0; i < entries.size(); i++) {
                    this.handle(path + entries.elementAt(i));
                }
            }
            this.task.process(path);
        } catch (Exception ex) {
            this.failed.append(path).append("\n");
        }
    }
}

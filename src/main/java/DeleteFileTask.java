/*
 * A FileTask that deletes the named file through a FileConnection and shows the name being handled
 * on the task's form, with translated title and failure text.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

public final class DeleteFileTask extends FileTask {
    private StringItem statusSI;

    public final String getTitle() {
        return strings.translate("O'chirildi");
    }

    public final String getFailureText() {
        return strings.translate("O'chirilmadi")+":\n";
    }

    /**
     * Always false, so the listing is read again from the folder afterwards.
     */
    public final boolean keepsListing(){
        return false;
    }

    DeleteFileTask(MIDhack midlet) {
        super(midlet);
    }

    public final void process(String name) throws Exception {
        // The status item is appended on the first call only; later calls replace its text, so the
        // form shows only the latest name.
        if(statusSI==null) {
            statusSI = new StringItem("", name);
            form.append(statusSI);
        } else statusSI.setText(name);

        FileConnection file = (FileConnection)Connector.open("file://"+name);
        file.delete();
        file.close();
    }
}

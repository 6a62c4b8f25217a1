import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

public final class DeleteFileTask extends FileTask {
    private StringItem statusSI;

    public final String getText() {
        return encryptor.translate("O'chirildi");
    }

    public final String getKey() {
        return encryptor.translate("O'chirilmadi")+":\n";
    }

    /**
     * Always false, so this screen never reports itself as valid.
     */
    public final boolean isValid(){
        return false;
    }

    DeleteFileTask(MIDhack jvm) {
        super(jvm);
    }

    /**
     * The status item is created on the first call and reused after that, so repeated calls update
     * one line instead of appending more.
     */
    public final void setMessage(String name) throws Exception {
        if(statusSI==null) {
            statusSI = new StringItem("", name);
            form.append(statusSI);
        } else statusSI.setText(name);

        FileConnection file = (FileConnection)Connector.open("file://"+name);
        file.delete();
        file.close();
    }
}

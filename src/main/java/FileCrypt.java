import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Opens an encrypted text note (.cryt) in TextEditorCanvas and saves it back encrypted with the
 * same key.
 */
public final class FileCrypt implements CommandListener {

    private MIDhack midlet;
    private Localizer strings;
    private String key;
    private String url;
    private String fileName;
    private Displayable previousScreen;
    private TextEditorCanvas editor;
    private Command yesCommand;
    private Command noCommand;

    /**
     * dirUrl is joined straight to fileName, so it must already end with the separator.
     */
    FileCrypt(MIDhack midlet, String key, String dirUrl, String fileName) {
        this.midlet = midlet;
        this.strings = ((TinyEncryptor) this.midlet).translator;
        this.key = key;
        this.url = dirUrl + fileName;
        this.fileName = fileName;
        this.yesCommand = new Command(this.strings.translate("Ha"), Command.OK, 1);
        this.noCommand = new Command(this.strings.translate("Yo'q"), Command.EXIT, 2);
    }

    /**
     * An empty file (a new note) is an empty text; a key that does not fit throws CipherException
     * before anything is shown.
     */
    void start() throws Exception {
        FileConnection file = (FileConnection) Connector.open(this.url);
        // The size is cast to int, and the whole file is read into one array.
        int size = (int) file.fileSize();
        String text = "";
        if (size > 0) {
            byte[] data = new byte[size];
            InputStream in = file.openInputStream();
            // read may return fewer bytes than asked for, so this loops until size bytes are in or
            // the stream ends.
            for (int off = 0, r; off < size && (r = in.read(data, off, size - off)) > 0; off += r);
            in.close();
            // Decrypted text is never longer than its ciphertext, so size bytes are enough.
            byte[] plain = new byte[size];
            // Only the decrypted byte count goes into the string, decoded as UTF-8, which is how
            // save writes it.
            text = new String(plain, 0, this.crypt(false, data, plain), "UTF-8");
        }
        file.close();
        // the browser, also after a new note's name box, whose setCurrent(browser) may not have taken
        // effect yet
        this.previousScreen = FileManager.instance.browser;
        this.editor = new TextEditorCanvas(this.midlet, this, this.fileName, text);
        Display.getDisplay(this.midlet).setCurrent(this.editor);
    }

    private void save() {
        try {
            byte[] plain = this.editor.getText().getBytes("UTF-8");
            // the padding adds one block at most
            byte[] data = new byte[plain.length + 16];
            // For example, 20 bytes of text give 32 bytes of output, and exactly 16 bytes also
            // give 32.
            int n = this.crypt(true, plain, data);
            FileConnection file = (FileConnection) Connector.open(this.url);
            OutputStream out = file.openOutputStream();
            out.write(data, 0, n);
            out.close();
            // Cuts the file to n, so a shorter note leaves no old bytes at the end.
            file.truncate(n);
            file.close();
            // The change mark is dropped only after the write has succeeded.
            if (this.editor.title.endsWith("*"))
                this.editor.title = this.editor.title.substring(0, this.editor.title.length() - 1);
            this.editor.repaint();
        } catch (Exception ex) {
            // On any failure the title keeps its "*", so the changes still count as unsaved.
            Display.getDisplay(this.midlet).setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Xatolik tan./tanl."), null, null));
        }
    }

    /**
     * Runs all of in through the cipher with the note's key into out; returns the bytes written.
     */
    private int crypt(boolean encrypt, byte[] in, byte[] out) throws CipherException {
        // A new cipher on every call, so each call starts from the zero chain.
        BufferedCipher cipher = new BufferedCipher(new Cipher(new BlockEngine()));
        // The key bytes come from getBytes(), the platform default encoding, not UTF-8 as for the
        // text.
        cipher.init(encrypt, new ByteData(this.key.getBytes()));
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        // doFinal writes after the n bytes already written.
        return n + cipher.doFinal(out, n);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.editor.saveCommand) this.save();
        if (c == this.editor.backCommand) {
            // a "*" on the title marks changes made since the last save
            if (this.editor.title.endsWith("*")) {
                Form f = new Form(c.getLabel());
                f.append(this.strings.translate("Yozuv o'zgartirildi saqlamasdan chiqasizmi?"));
                f.addCommand(this.yesCommand);
                f.addCommand(this.noCommand);
                f.setCommandListener(this);
                Display.getDisplay(this.midlet).setCurrent(f);
            } else Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
        }
        // Yes on the confirm form leaves without saving.
        if (c == this.yesCommand) Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
        // No returns to the editor with the unsaved changes kept.
        if (c == this.noCommand) Display.getDisplay(this.midlet).setCurrent(this.editor);
    }
}

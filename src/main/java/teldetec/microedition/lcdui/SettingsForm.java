/*
 * Edits the screenshot settings held in static fields of Canvas and ScreenshotThread. It also
 * reads and writes them as one record in the record store "agrj_jie". loadSettings reads that
 * record, or falls back to application properties when it cannot. Save applies and stores the
 * fields, Full screen toggles the canvas mode, and Cancel does nothing more. All three commands
 * then return to the canvas.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

// Screenshot settings form
final class SettingsForm extends Form implements CommandListener {

    private TextField nameField;
    private TextField showKeyField;
    private TextField setKeyField;
    private TextField storageField;
    private TextField intervalField;
    private Canvas canvas;
    /**
     * This is static, so the toggle state is shared across forms. It starts true and flips on each
     * Full screen command.
     */
    private static boolean fullScreen = true;

    SettingsForm(Canvas canvas) {
        super("Ko'rish");

        this.append(this.nameField = new TextField("Ismni saqlash va Prefix: ", ScreenshotThread.prefix, 4096, TextField.ANY));
        
        this.append(this.showKeyField = new TextField("Kod ko'rsatilgan tugmalar: ", String.valueOf(Canvas.jiekey), 20, TextField.NUMERIC));
        this.append(this.setKeyField = new TextField("Kod o'rnatilgan tugmalar: ", String.valueOf(Canvas.setkey), 20, TextField.NUMERIC));
        this.append(this.intervalField = new TextField("Interval: ", String.valueOf(Canvas.wait), 10, TextField.NUMERIC));
        // A maximum length of 1 limits the storage mode to a single digit.
        this.append(this.storageField = new TextField("Jamlash yo'li : ", String.valueOf(ScreenshotThread.storageMode), 1, TextField.NUMERIC));

        this.addCommand(new Command("Saqlash", Command.OK, 1));
        this.addCommand(new Command("Qaytarish", Command.CANCEL, 1));
        this.addCommand(new Command("To'liq ekran", Command.HELP, 1));

        this.setCommandListener(this);
        
        this.canvas = canvas;
        MIDhack.display.setCurrent(this);
    }

    /**
     * Record layout: bytes 0-3 are jiekey, 4-7 are setkey and 8-11 are wait, each big-endian. Byte
     * 12 is storageMode and bytes 13 onward are the prefix in UTF-8. A prefix "ab" gives a 15-byte
     * record.
     */
    public static void loadSettings() {
        RecordStore rs = null;
        try {
            // false means a missing store is not created. Opening it throws and leads to the
            // property fallback.
            rs = RecordStore.openRecordStore("agrj_jie", false);
            byte[] b = rs.getRecord(1);
            Canvas.jiekey = readInt(b, 0);
            Canvas.setkey = readInt(b, 4);
            Canvas.wait = readInt(b, 8);
            ScreenshotThread.storageMode = b[12];
            ScreenshotThread.prefix = new String(b, 13, b.length - 13, "utf-8");
            rs.closeRecordStore();
        } catch (Throwable t) {
            try {
                // A store that opened but could not be read is closed.
                if (rs != null) rs.closeRecordStore();
            } catch (Throwable e) {
            }
            // storageMode is set first, so it applies even if a later property is missing or not a
            // number. The first failure skips all assignments after it.
            try {
                ScreenshotThread.storageMode = 1;
                Canvas.jiekey = Integer.parseInt(MIDhack.midlet.getAppProperty("jiejie"));
                Canvas.setkey = Integer.parseInt(MIDhack.midlet.getAppProperty("jieset"));
                Canvas.wait = Integer.parseInt(MIDhack.midlet.getAppProperty("jietime"));
                String name = MIDhack.midlet.getAppProperty("MIDlet-1");
                // The prefix is jiedir plus the MIDlet-1 name up to its first comma, plus
                // "Screenshot_". For example, "Foo, /icon.png, Main" contributes "Foo".
                ScreenshotThread.prefix = MIDhack.midlet.getAppProperty("jiedir") + name.substring(0, name.indexOf(',')) + "Screenshot_";
            } catch (Throwable e) {
            }
        }
        System.out.println(Canvas.jiekey + "  " + Canvas.setkey + "  " + ScreenshotThread.prefix);
    }

    /**
     * Writes the high byte first. For example, 300 is stored as 00 00 01 2C.
     */
    private static void writeInt(int v, byte[] b, int offset) {
        b[offset++] = (byte) (v >> 24);
        b[offset++] = (byte) (v >> 16);
        b[offset++] = (byte) (v >> 8);
        b[offset  ] = (byte) v;
    }

    private static int readInt(byte[] b, int offset) {
        // Each byte is masked with 0xff so negative bytes do not sign-extend. For example, 00 00
        // 01 2C reads back as 300.
        return (b[offset++] & 0xff) << 24 | (b[offset++] & 0xff) << 16 | (b[offset++] & 0xff) << 8 | b[offset] & 0xff;
    }

    public final void commandAction(Command command, Displayable displayable) {
        int type = command.getCommandType();
        if (type == Command.OK) {
            // The keys and prefix take effect before the store is opened, so they apply even if
            // saving fails; a field that is not a number ends the save, and the form still closes.
            RecordStore rs = null;
            try {
                Canvas.jiekey = Integer.parseInt(this.showKeyField.getString());
                Canvas.setkey = Integer.parseInt(this.setKeyField.getString());
                ScreenshotThread.prefix = this.nameField.getString();
                rs = RecordStore.openRecordStore("agrj_jie", true);
                byte[] str;
                // The buffer is 13 header bytes plus the prefix bytes, and the prefix is copied in
                // from offset 13.
                byte[] b = new byte[13 + (str = this.nameField.getString().getBytes("utf-8")).length];
                System.arraycopy(str, 0, b, 13, str.length);
                writeInt(Canvas.jiekey, b, 0);
                writeInt(Canvas.setkey, b, 4);
                // wait and storageMode are assigned only once their fields parse. A bad interval
                // keeps the old wait and storage mode while the keys and prefix are already
                // updated.
                Canvas.wait = Integer.parseInt(this.intervalField.getString());
                // wait is a long, but only its low 32 bits are stored.
                writeInt((int) Canvas.wait, b, 8);
                b[12] = (byte) (ScreenshotThread.storageMode = Integer.parseInt(this.storageField.getString()));
                // The settings always live in record 1. An empty store gets its first record
                // through addRecord, and any later save overwrites record 1.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, b, 0, b.length);
                } else {
                    rs.addRecord(b, 0, b.length);
                }
                rs.closeRecordStore();
            } catch (Throwable t) {
                try {
                    // A store left open by a failed save is closed.
                    if (rs != null) rs.closeRecordStore();
                } catch (Throwable e) {
                }
            }
        } else if (type == Command.HELP) {
            // The toggle does not keep the form open. It falls through and returns to the canvas
            // like the other commands.
            fullScreen = !fullScreen;
            canvas.setFullScreenMode(fullScreen);
        }

        nameField = null;
        showKeyField = null;
        setKeyField = null;
        storageField = null;
        
        // Every command ends here, switching back to the canvas that opened the form.
        MIDhack.display.setCurrent(canvas);
    }
}

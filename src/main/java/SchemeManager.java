/*
 * Saves, lists, loads and deletes colour schemes kept in an RMS record store. Each record is the
 * palette's string form followed by ~~~ and the scheme name. Loading cuts the record just after
 * the comma before ~~~, and findRecordId and showSchemeList read the name after it. The Ok command
 * on the name box saves the current palette under the typed name, replacing a record with the same
 * name. The list's load and delete commands act on the selected entry, and back returns to the
 * parent screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import teldetec.microedition.lcdui.MIDhack;

final class SchemeManager
    implements CommandListener
{
    private MIDhack midlet;
    private ColorScreen parent;
    private Localizer strings;
    private Display display;
    private Command okCommand, backCommand, loadCommand, deleteCommand;
    private String enteredName = "";

    private TextBox nameBox;
    private List schemeList;
    
    /**
     * Opened with create set to true everywhere, so the store exists after first use even when no
     * scheme has been saved.
     */
    static String recordStoreName = "schemes";

    SchemeManager(MIDhack midlet, ColorScreen parent) {
        this.midlet = midlet;
        this.parent = parent;
        strings = ((TinyEncryptor)midlet).translator;
        display = Display.getDisplay(midlet);
        okCommand = new Command(strings.translate("Ok"), Command.OK, 1);
        backCommand = new Command(strings.translate("Qaytarish"), Command.EXIT, 1);
        loadCommand = new Command(strings.translate("Yuklash"), Command.ITEM, 1);
        deleteCommand = new Command(strings.translate("O'chirish"), Command.ITEM, 1);
    }

    final void showNameBox(){
        // A fresh, empty box is built on each call; the Ok branch reads its text.
        nameBox = new TextBox(strings.translate("Ismni kiriting"), "", 255, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(backCommand);
        nameBox.setCommandListener(this);
        display.setCurrent(nameBox);
    }

    final void showSchemeList(){
        schemeList = new List(strings.translate("Sxemalar"), List.IMPLICIT);
        String item;
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // With no filter or comparator the record order is unspecified, so the list order need
            // not match the order of saving.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {            
                item = new String(re.nextRecord());
                item = item.substring(item.indexOf(",~~~")+4, item.length());
                try {
                    // Decode the stored name as UTF-8
                    item = item.concat("  ");
                    // The name was stored as UTF-8 bytes read back in the default encoding, so
                    // taking the default bytes and decoding them as UTF-8 reverses that step.
                    item = new String(item.getBytes(), "UTF-8");
                    item = item.substring(0, item.length()-2);
                } catch (Exception ex) {
                }
                schemeList.append(item, null);
            }
            rs.closeRecordStore();
        } catch (Exception ex) { }
        schemeList.setSelectCommand(loadCommand);
        if (schemeList.size() != 0)
            schemeList.addCommand(deleteCommand);
        schemeList.addCommand(loadCommand);
        schemeList.addCommand(backCommand);        
        schemeList.setCommandListener(this);
        display.setCurrent(schemeList);
    }

    private static int findRecordId(RecordStore rs, String name) throws RecordStoreException {
        int id;
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        String item;
        while (re.hasNextElement()) {
            // Names are decoded the same way as in showSchemeList, so a list entry's text or a
            // typed name can match its record. The first match wins, and -1 means no match.
            id = re.nextRecordId();
            item = new String(rs.getRecord(id));
            item = item.substring(item.indexOf(",~~~")+4, item.length());
            try {
                item = item.concat("  ");
                item = new String(item.getBytes(), "UTF-8");
                item = item.substring(0, item.length()-2);
            } catch (Exception ex) {
            }
            if (item.compareTo(name) == 0)
                return id;
        }
        return -1;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == deleteCommand) {
            // Both list commands do nothing on an empty list, where getSelectedIndex would return
            // -1.
            if (schemeList.size() == 0)
                return;
            try {
                RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
                int id = findRecordId(rs, schemeList.getString(schemeList.getSelectedIndex()));
                rs.deleteRecord(id);
                // The list entry is removed only after the record delete succeeds, since any
                // exception skips to the empty catch.
                schemeList.delete(schemeList.getSelectedIndex());
                rs.closeRecordStore();
            } catch(Exception ex) { }
            // Delete stays offered only while entries remain, matching showSchemeList, which adds
            // it only to a non-empty list.
            if (schemeList.size() == 0)
                schemeList.removeCommand(deleteCommand);
        }
        if (c == loadCommand) {
            if (schemeList.size() == 0)
                return;
            try {
                RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
                int id = findRecordId(rs, schemeList.getString(schemeList.getSelectedIndex()));
                String oldConfig = new String(rs.getRecord(id));
                // Keeps everything up to and including the comma before ~~~; for example,
                // a,b,~~~Night gives a,b, for Palette.load.
                oldConfig = oldConfig.substring(0, oldConfig.indexOf(",~~~")+1);
                Palette pal = new Palette();
                pal.load(oldConfig);
                parent.applyPalette(pal);
                rs.closeRecordStore();
            } catch(Exception ex) { }
        }
        if (c == okCommand) {
            // An empty name saves nothing and leaves the box on screen.
            if (nameBox.getString().length() == 0) return;
            try {
                convertNameToUtf8();
                RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
                String config = ((TinyEncryptor)midlet).config.palette.toString() +
                        "~~~" + enteredName;
                int id;
                // The typed name, not the converted one, is looked up, since findRecordId compares
                // decoded names. A scheme with the same name is deleted first, so saving replaces
                // it.
                if ((id=findRecordId(rs,nameBox.getString())) != -1)
                    rs.deleteRecord(id);
                // All the bytes are stored, also where the encoding gives more bytes than characters.
                byte[] record = config.getBytes();
                rs.addRecord(record, 0, record.length);
                rs.closeRecordStore();
                display.setCurrent(parent);
            } catch (Exception ex) {
                // A failure shows an Alert that then gives way to the parent screen.
                display.setCurrent(
                    new Alert(strings.translate("Xato"), ex.toString(), null, null),
                    parent
                );
            }
        }
        if (c == backCommand)
            display.setCurrent(parent);
    }

    private void convertNameToUtf8(){
        enteredName = nameBox.getString();
        try {
            enteredName = new String(enteredName.getBytes("UTF-8"));
        } catch (Exception ex){ }
    }
}

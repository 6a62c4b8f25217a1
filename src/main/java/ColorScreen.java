/*
 * Lists the palette entries under translated names and lets the user change any of them. Selecting
 * a row opens a text box of up to six characters, prefilled with the current value as upper-case
 * hex, and OK parses the text back into the palette array shared with the settings. The save and
 * load commands hand over to a SchemeManager built with this screen, which can call applyPalette
 * to copy a loaded scheme's colours in. The list row index is used directly as the palette index,
 * so names must stay in palette order.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.MIDhack;

/**
 * The colours screen: the 14 palette colours by name, each edited as six hex digits, and the
 * colour schemes through SchemeManager.
 */
final class ColorScreen extends List implements CommandListener {

    // Palette order
    private static final String[] names = {
        "Bosh fon", "Bosh yozuvi", "Fon yozuvi", "Yozuv rangi", "Fon kursori", "Yozuv kursorli",
        "Menyu foni", "Menyu yozuvi", "Fon menyu kursori", "Menyu kursori yozuvi",
        "Skroller - rangi 1", "Skroller - rangi 2", "Fon belgilandi", "Yozuv belgilangan" };

    private MIDhack midlet;
    private Localizer strings;
    private Display display;
    private Displayable previousScreen;
    private Palette palette;
    private SchemeManager schemes;

    private Command saveCommand;
    private Command loadCommand;
    private Command backCommand;
    private Command okCommand;
    private Command cancelCommand;

    private TextBox colorBox;
    /**
     * Set on SELECT and read again on OK, so OK always writes the entry whose text box is open.
     */
    private int colorIndex;

    ColorScreen(FileManager app) {
        super("", List.IMPLICIT);
        this.midlet = AppHost.midlet;
        this.strings = ((TinyEncryptor) this.midlet).translator;
        // The settings' own palette is edited in place, so every screen holding it shows the change.
        this.palette = app.settings.palette;
        this.setTitle(this.strings.translate("Rang"));

        for (int i = 0; i < names.length; i++)
            this.append(this.strings.translate(names[i]), null);

        this.saveCommand = new Command(this.strings.translate("Sxemani saqlash"), Command.SCREEN, 1);
        this.loadCommand = new Command(this.strings.translate("Sxemani yuklash"), Command.SCREEN, 1);
        this.backCommand = new Command(this.strings.translate("Qaytish"), Command.EXIT, 2);
        this.okCommand = new Command(this.strings.translate("Ok"), Command.OK, 1);
        // This is a separate object from backCommand, even though both carry the same label, so
        // the listener can tell leaving the text box apart from leaving the screen.
        this.cancelCommand = new Command(this.strings.translate("Qaytish"), Command.EXIT, 2);

        this.addCommand(this.saveCommand);
        this.addCommand(this.loadCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);

        this.schemes = new SchemeManager(this.midlet, this);

        this.display = Display.getDisplay(this.midlet);
        this.previousScreen = this.display.getCurrent();
        this.display.setCurrent(this);
    }

    /**
     * Takes the colours of a loaded scheme and shows the list again.
     */
    final void applyPalette(Palette pal) {
        // The loaded array must hold at least as many entries as this palette, because the copy
        // length comes from this palette.
        System.arraycopy(pal.colors, 0, this.palette.colors, 0, this.palette.colors.length);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == List.SELECT_COMMAND) {
            this.colorIndex = this.getSelectedIndex();
            StringBuffer hex = new StringBuffer(Integer.toHexString(this.palette.colors[this.colorIndex]).toUpperCase());
            // toHexString drops leading zeros, so this pads the value to six digits; for example
            // 0x00FF00 gives FF00, which is padded to 00FF00.
            while (hex.length() < 6)
                hex.insert(0, '0');
            this.colorBox = new TextBox(this.getString(this.colorIndex), hex.toString(), 6, TextField.ANY);
            this.colorBox.addCommand(this.okCommand);
            this.colorBox.addCommand(this.cancelCommand);
            this.colorBox.setCommandListener(this);
            this.display.setCurrent(this.colorBox);
        }
        if (cmd == this.okCommand) {
            try {
                // Radix 16 accepts upper or lower case digits and a leading minus sign; empty or
                // non-hex text throws NumberFormatException.
                this.palette.colors[this.colorIndex] = Integer.parseInt(this.colorBox.getString(), 16);
                this.display.setCurrent(this);
            } catch (NumberFormatException ex) {
                // The alert shows the rejected text and then returns to the text box, so the entry
                // can be corrected.
                this.display.setCurrent(new Alert(this.strings.translate("Xato"), this.colorBox.getString(), null, null), this.colorBox);
            }
        }
        if (cmd == this.cancelCommand)
            this.display.setCurrent(this);
        if (cmd == this.saveCommand)
            this.schemes.showNameBox();
        if (cmd == this.loadCommand)
            this.schemes.showSchemeList();
        // Returns to the screen that was current when this list was built.
        if (cmd == this.backCommand)
            this.display.setCurrent(this.previousScreen);
    }
}

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import teldetec.microedition.lcdui.Canvas;
import teldetec.microedition.lcdui.MIDhack;

/**
 * The buttons setup. It first asks whether to set the buttons up: "Yes" walks every key name and
 * binds the next key pressed to it, "No" puts back the default table.
 */
final class HelpScreen extends Canvas implements CommandListener {

    // Every key name the program reads, in the order they are asked for
    private static final String[] keyNames = {
        "[UP]", "[DOWN]", "[LEFT]", "[RIGHT]", "[OK]", "[Select]", "[LeftSoftkey]",
        "[RightSoftkey]", "[Back]", "[Cancel]", "[SetKey]", "[FileMenu]", "[BufferMenu]",
        "[Minimize]", "[GoRoot]", "[Exit]", "[ServiceMenu]" };

    private MIDhack midlet;
    private Localizer strings;
    private Display display;
    private Displayable previousScreen;
    private Palette palette;

    private Command yesCommand;
    private Command noCommand;

    /**
     * Index of the name being asked for. It never goes past the last name.
     */
    private int nameIndex = 0;
    /**
     * Code of the last key pressed, so the user sees it was read. It stays empty before the first
     * press.
     */
    private String lastCode = "";

    HelpScreen() {
        super();
        this.midlet = AppHost.midlet;
        this.strings = ((TinyEncryptor) this.midlet).translator;
        this.palette = ((TinyEncryptor) this.midlet).config.palette;
        this.setTitle(this.strings.translate("Tugmalar sozlamalari"));
        // Full screen, so the soft keys reach KeyPressed too
        this.setFullScreenMode(true);

        this.yesCommand = new Command(this.strings.translate("Ha"), Command.OK, 1);
        this.noCommand = new Command(this.strings.translate("Yo'q"), Command.EXIT, 2);

        Form question = new Form(this.strings.translate("Tugmalar sozlamalariga?"));
        question.append(this.strings.translate("\"Ha\" tugmasi bossangiz tugmalar sozlamalarini o'zgartirasiz \"Yo'q\" tugmasini bossangiz o'zgartirmaysiz."));
        question.addCommand(this.yesCommand);
        question.addCommand(this.noCommand);
        question.setCommandListener(this);

        this.display = Display.getDisplay(this.midlet);
        this.previousScreen = this.display.getCurrent();
        // The question comes first; this canvas is shown only after Yes.
        this.display.setCurrent(question);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.yesCommand)
            this.display.setCurrent(this);
        if (cmd == this.noCommand) {
            // No restores and saves the default table, so any earlier custom keys are lost.
            KeyMap.defaults();
            KeyMap.save();
            this.display.setCurrent(this.previousScreen);
        }
    }

    public final void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        int h = font.getHeight();
        // Palette indices follow ColorScreen's names order: 2 fills the screen, 0 the title bar, 1
        // the title text, and 3 the lines below.
        g.setColor(this.palette.colors[2]);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(font);
        g.setColor(this.palette.colors[0]);
        // The title bar is one line high plus two pixels. The lines below sit at 2, 4 and 6 line
        // heights.
        g.fillRect(0, 0, this.getWidth(), h + 2);
        g.setColor(this.palette.colors[1]);
        g.drawString(this.getTitle(), 4, 1, 0);
        g.setColor(this.palette.colors[3]);
        g.drawString(this.strings.translate("Qo'rqmang") + ": " + keyNames[this.nameIndex], 4, h * 2, 0);
        g.drawString(this.strings.translate("Xohlagan tugmani bosing"), 4, h * 4, 0);
        g.drawString(this.strings.translate("Tugmalar kodi") + ": " + this.lastCode, 4, h * 6, 0);
    }

    /**
     * Binds the pressed key to the name being asked for, dropping the codes it had before; after
     * the last name the table is saved for the next start.
     */
    public final void KeyPressed(int keyCode) {
        String name = keyNames[this.nameIndex];
        Vector oldCodes = new Vector();
        // Codes are collected first and removed afterwards, since removing entries while walking
        // the table's keys could skip some.
        for (Enumeration e = KeyMap.map.keys(); e.hasMoreElements(); ) {
            Object code = e.nextElement();
            if (name.equals(KeyMap.map.get(code)))
                oldCodes.addElement(code);
        }
        for (int i = 0; i < oldCodes.size(); i++)
            KeyMap.map.remove(oldCodes.elementAt(i));
        // A code already bound to an earlier name is taken from that name, so each code maps to
        // one name only.
        KeyMap.map.put(new Integer(keyCode), name);
        this.lastCode = String.valueOf(keyCode);

        // The index stays on the last name, so a late repaint still has a name to draw
        if (this.nameIndex == keyNames.length - 1) {
            // The table is saved only once every name is bound.
            KeyMap.save();
            this.display.setCurrent(this.previousScreen);
            return;
        }
        this.nameIndex++;
        this.repaint();
    }
}

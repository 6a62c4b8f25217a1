package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet base of the program: keeps the running MIDlet and its Display for the add-on's screens.
 */
public abstract class MIDhack extends MIDlet {

    public static Display display;
    public static MIDhack midlet;

    protected MIDhack() {
        // Set when the subclass is constructed, before startApp. A later instance would overwrite
        // both.
        midlet = this;
        display = Display.getDisplay(this);
    }
}

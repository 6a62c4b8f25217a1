import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.microedition.ImplFactory;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Test helper: runs TinyEncryptor in MicroEmulator's headless host inside the test's JVM (one JVM
 * a test class). start() gives each start a new home folder whose file system holds the roots C:
 * and E:, with the record stores kept as files there; restart() after Exit is a new start of the
 * program on the same phone.
 * A user's actions: key(code) presses and releases a key on the current screen; command(label)
 * picks a command by its label (on a ListScreen through the softkeys and its pop-up menu); set()
 * fills a field; text() reads a screen. Labels are the translated ones of the chosen language.
 */
public class Phone {
    /**
     * Set anew by start(). root() and file() resolve against it, so they follow the latest phone.
     */
    static File home;

    /** The folder of a root, e.g. root("E:"). */
    static File root(String name) {
        // Must match where the host looks: restart sets user.home to home.
        return new File(home, ".microemulator/filesystem/" + name);
    }

    /** A file under root E:, its folders made; with bytes it is written. Call after start(). */
    static File file(String path, byte[]... bytes) throws Exception {
        File f = new File(root("E:"), path);
        f.getParentFile().mkdirs();
        // Only the first array is written. With none the file is neither made nor changed, only
        // its folders.
        if (bytes.length > 0) Files.write(f.toPath(), bytes[0]);
        return f;
    }

    /** Starts the program on a new phone: a new home, empty roots, no saved settings. */
    static void start() throws Exception {
        // the host keeps its record stores where the first start of this JVM put them
        if (MIDletBridge.getMicroEmulator() != null) {
            Method m = FileRecordStoreManager.class.getDeclaredMethod("getSuiteFolder");
            // getSuiteFolder is private, hence reflection. Deleting these files is what leaves the
            // new phone without saved settings.
            m.setAccessible(true);
            File[] stores = ((File) m.invoke(MIDletBridge.getMicroEmulator().getRecordStoreManager())).listFiles();
            // listFiles gives null when the folder does not exist, hence the guard.
            for (int i = 0; stores != null && i < stores.length; i++) stores[i].delete();
        }
        // A new temporary folder, so C: and E: start empty.
        home = Files.createTempDirectory("phone").toFile();
        root("C:").mkdirs();
        root("E:").mkdirs();
        restart();
    }

    /** Starts the program again on the same phone (after Exit, with what it saved). */
    static void restart() throws Exception {
        // Kept so the wait below can tell the new program instance from the previous one.
        final TinyEncryptor old = TinyEncryptor.me;
        // Must be set before Headless.main so the host uses this phone's home.
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad",
            "src/main/resources/TinyEncryptor.jad", "--impl", "org.microemu.cldc.file.FileSystem",
            "TinyEncryptor"});
        // until the host hands keys to the new program, and it shows its first screen
        until(() -> TinyEncryptor.me != old && MIDletBridge.getMIDletAccess().midlet == TinyEncryptor.me
            && current() != null);
        // Lets the work queued by the first screen finish.
        drain();
    }

    /** Dismisses the alert that shows, as its Done key does (alerts here stay until dismissed). */
    static void dismiss() throws Exception {
        final Displayable d = current();
        final CommandListener l = (CommandListener) field(d, "defaultListener");
        // Runs the listener on the event thread, like a real key, and drain waits for it.
        Display.getDisplay(TinyEncryptor.me).callSerially(() -> l.commandAction(Alert.DISMISS_COMMAND, d));
        drain();
    }

    /** First start, English chosen on the language screen: the root list shows. */
    static void startEnglish() throws Exception {
        start();
        key(-2);
        key(-5);
    }

    /** First start in English; the files are made under E: (each holding its own path's bytes), then
     * E: is opened: the browser shows its listing. */
    static ListScreen openE(String... files) throws Exception {
        startEnglish();
        // Files are written before E: is opened so that its listing shows them.
        for (String f : files) file(f, f.getBytes());
        ListScreen roots = (ListScreen) current();
        roots.moveTo("E:/");
        key(-5);
        return browser();
    }

    static Displayable current() {
        // Null until the host has a MIDlet, which the wait in restart relies on.
        return MIDletBridge.getMIDletAccess() == null ? null
            : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static ListScreen browser() {
        return FileManager.instance.browser;
    }

    /** Presses and releases a key on the current screen, as the phone's keypad does. */
    static void key(int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        drain();
    }

    /** Waits until the phone's event thread has handled what is queued, and what that queued (or the
     * program has ended). */
    static void drain() throws Exception {
        final TinyEncryptor midlet = TinyEncryptor.me;
        // Work done in a callSerially can queue more. Each round waits for what was queued before
        // it, and three rounds cover two levels of follow-up. After destroy the queue may not run,
        // so the wait stops.
        for (int i = 0; i < 3 && !ended(midlet); i++) {
            final boolean[] done = {false};
            MIDhack.display.callSerially(() -> done[0] = true);
            until(() -> done[0] || ended(midlet));
        }
    }

    static boolean ended(TinyEncryptor midlet) {
        try {
            // A missing field is a broken test, hence AssertionError.
            return (Boolean) field(midlet, "destroyed");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the cursor of the browser on the row with that text. */
    static void select(String name) {
        browser().moveTo(name);
    }

    /** Picks the command with that label on the current screen. */
    static void command(String label) throws Exception {
        Displayable d = current();
        // ListScreen keeps its commands in its own field. Other screens use Displayable's
        // non-public getCommands.
        Vector commands = (Vector) (d instanceof ListScreen ? field(d, "commands")
            : call(d, "getCommands"));
        int i = 0;
        while (!((Command) commands.elementAt(i)).getLabel().equals(label)) i++;
        if (d instanceof ListScreen) {
            ListScreen list = (ListScreen) d;
            // The first command is on softkey -6. With exactly two commands, -7 picks the second.
            // Otherwise -7 opens the menu on entry 1, each -2 steps one entry on, and -5 picks.
            // For example, i = 3 needs two steps.
            if (i == 0) key(-6);
            else if (commands.size() == 2) key(-7);
            else {
                if (!list.menuOpen) key(-7);
                for (int j = 1; j < i; j++) key(-2);
                key(-5);
            }
        } else {
            final Command c = (Command) commands.elementAt(i);
            final CommandListener l = (CommandListener) call(d, "getCommandListener");
            // Other screens get their listener called with the Command on the event thread.
            Display.getDisplay(TinyEncryptor.me).callSerially(() -> l.commandAction(c, d));
            drain();
        }
    }

    /** Fills the field with that label on the current form (checks the choice of that text), or a text box. */
    static void set(String label, String value) {
        Displayable d = current();
        // On a TextBox or List the label is ignored. On a Form it must not be null.
        if (d instanceof TextBox) {
            ((TextBox) d).setString(value);
            return;
        }
        if (d instanceof List) {
            List list = (List) d;
            for (int i = 0; i < list.size(); i++)
                if (list.getString(i).equals(value)) list.setSelectedIndex(i, true);
            return;
        }
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            // Every field with that label gets the value.
            if (!label.equals(item.getLabel())) continue;
            if (item instanceof TextField) ((TextField) item).setString(value);
            if (item instanceof ChoiceGroup) {
                ChoiceGroup c = (ChoiceGroup) item;
                for (int j = 0; j < c.size(); j++)
                    if (c.getString(j).equals(value)) c.setSelectedIndex(j, true);
            }
        }
    }

    /** The title and texts of the current screen, one a line. */
    static String text() {
        Displayable d = current();
        // ListScreen keeps its title in its own field. A null title appears as "null".
        StringBuffer sb = new StringBuffer(String.valueOf(d instanceof ListScreen
            ? ((ListScreen) d).title : d.getTitle())).append('\n');
        // No '\n' is added after an alert's or text box's text, so the tests compare "Error\n"
        // plus the message exactly.
        if (d instanceof Alert) sb.append(((Alert) d).getString());
        if (d instanceof TextBox) sb.append(((TextBox) d).getString());
        if (d instanceof List)
            for (int i = 0; i < ((List) d).size(); i++) sb.append(((List) d).getString(i)).append('\n');
        if (d instanceof ListScreen)
            for (int i = 0; i < ((ListScreen) d).items.size(); i++)
                sb.append(((ListScreen) d).getItemText(i)).append('\n');
        if (d instanceof Form)
            for (int i = 0; i < ((Form) d).size(); i++) {
                Item item = ((Form) d).get(i);
                // Label and value are joined with no separator, e.g. "Old keyfirst-key" or "[x]Any
                // key length".
                sb.append(item.getLabel() == null ? "" : item.getLabel());
                if (item instanceof StringItem) sb.append(((StringItem) item).getText());
                if (item instanceof TextField) sb.append(((TextField) item).getString());
                if (item instanceof ChoiceGroup)
                    for (int j = 0; j < ((ChoiceGroup) item).size(); j++)
                        sb.append(((ChoiceGroup) item).isSelected(j) ? "[x]" : "[ ]")
                            .append(((ChoiceGroup) item).getString(j));
                sb.append('\n');
            }
        return sb.toString();
    }

    /** Waits (at most 20 s) for a condition that another thread makes true. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 400 × 50 ms = 20 s. The condition is checked once more so that a last-moment true still
        // passes.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** How many file connections the program holds open now. */
    static int openFiles() throws Exception {
        // The host's private list of open file connections.
        return ((java.util.List) field(ImplFactory.getCGFImplementation("file:///"), "openConnection")).size();
    }

    static Object field(Object o, String name) throws Exception {
        // Walks up the superclasses for inherited fields. Past Object, NoSuchFieldException is
        // thrown.
        for (Class c = o.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
    }

    static Object call(Object o, String name) throws Exception {
        // Looked up on Displayable, so only methods declared there can be called.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }
}

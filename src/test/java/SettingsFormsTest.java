/*
 * Walks the emulated phone through the Settings form, the program password lock, the About screen
 * and file Properties, reading each screen back as text through has. menu presses a menu command
 * and then one of its items, and openE moves the root list to E: and opens it with key -5. The
 * settings and password tests restart the phone to prove their values were stored. Properties
 * shows sizes in Kb with one decimal, and a folder's size counts the files below it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Settings, program password (LockScreen), About and Properties. */
public class SettingsFormsTest {
    /** Asserts the current screen shows all of s; returns its texts. */
    static String has(String... s) {
        String t = Phone.text();
        // The failure message carries the whole screen text, so a missing string shows what was
        // there instead.
        for (String x : s) assertTrue(x + " not in: " + t, t.contains(x));
        return t;
    }

    static void menu(String menu, String item) throws Exception {
        Phone.command(menu);
        Phone.command(item);
    }

    /** Root list showing: opens E:. */
    static void openE() throws Exception {
        FileManager.instance.rootBrowser.moveTo("E:/");
        Phone.key(-5);
    }

    @Test(timeout = 60000)
    public void settingsApplyAndHoldAfterRestart() throws Exception {
        Phone.start();
        Phone.file("b.txt", new byte[1]);
        Phone.file(".secret", new byte[1]);
        Phone.file("a.txt", new byte[1]);
        Phone.key(-5); // Uzbek
        openE();
        menu("Xizmatlar...", "Sozlamalar");
        Phone.set("Til", "English");
        Phone.set("Yozuv hajmi", "Kichik");
        Phone.set("Fayllarni saralash", "Alfavit");
        Phone.set("", "Yashiringan fayllarni ko'rsatish");
        Phone.command("Saqlash");
        // The second pass runs after the restart at the end of the first, so the same checks prove
        // the settings were saved and read back in English.
        for (int i = 0; i < 2; i++) {
            String t = has("/E:/", ".secret");
            // The hidden .secret sorts first, and a.txt comes before b.txt even though b.txt was
            // made first, which only the alphabetical order gives.
            assertTrue(t, t.indexOf(".secret") < t.indexOf("a.txt") && t.indexOf("a.txt") < t.indexOf("b.txt"));
            assertEquals(Font.SIZE_SMALL, Phone.browser().font.getSize());
            menu("Service...", "Settings");
            has("[x]English", "Font size[x]Small", "[x]By alphabet[", "[x]Show hidden files");
            Phone.command("Cancel");
            Phone.command("Exit");
            Phone.restart();
        }
    }

    @Test(timeout = 60000)
    public void passwordLocksTheNextStart() throws Exception {
        Phone.openE();
        menu("Service...", "Settings");
        Phone.set("Program password", "pw1");
        Phone.set("Repeat password", "pw2");
        Phone.command("Save");
        has("Passwords are not equivalent");
        Phone.dismiss();
        // After the mismatch error is dismissed the Settings form is shown again, so both fields
        // can be retyped.
        has("Program password\n");
        Phone.set("Program password", "pw1");
        Phone.set("Repeat password", "pw1");
        Phone.command("Save");
        // Saving again with both fields empty keeps the password.
        menu("Service...", "Settings");
        Phone.command("Save");
        Phone.command("Exit");
        Phone.restart();
        has("Locked");
        Phone.command("Exit"); // leaves, and the lock holds at the next start
        Phone.restart();
        has("Locked");
        // A wrong password gives an error and returns to the lock screen with its field; only pw1
        // reaches the E: browser.
        Phone.set("Enter password", "pw2");
        Phone.command("Ok");
        has("Incorrect password");
        Phone.dismiss();
        has("Locked", "Enter password\n");
        Phone.set("Enter password", "pw1");
        Phone.command("Ok");
        has("/E:/");
    }

    @Test(timeout = 60000)
    public void aboutShowsNameAndVersionFromJad() throws Exception {
        Phone.openE();
        menu("Service...", "About program");
        has("TinyEncryptor", "Current version1.0.0", "Pavel");
        Phone.command("Ok");
        has("/E:/");
    }

    @Test(timeout = 60000)
    public void propertiesShowSizeFolderAndHidden() throws Exception {
        Phone.startEnglish();
        Phone.file("f.bin", new byte[3000]);
        Phone.file("d/x", new byte[2048]);
        Phone.file("d/e/y", new byte[1024]);
        Phone.file(".secret", new byte[1]);
        // Set directly so that .secret is listed without going through the Settings form.
        FileManager.instance.settings.showHidden = true;
        openE();
        // 3000 bytes is 3000/1024 = 2.93, shown as 2.9 Kb. Folder d sums x and e/y, 2048+1024 =
        // 3072 = 3.0 Kb, so nested files count. The one-byte file is shown in bytes.
        String[][] cases = {{"f.bin", "/E:/f.bin", "Size2.9 Kb", "[ ]Hidden"},
            {"d/", "(Folder)", "Size3.0 Kb"}, {".secret", "Size1 bytes", "[x]Hidden"}};
        for (String[] c : cases) {
            Phone.select(c[0]);
            menu("File...", "Properties");
            has(c);
            Phone.command("Cancel");
        }
        // A changed hidden check goes to setHidden and back to the browser.
        Phone.select("f.bin");
        menu("File...", "Properties");
        Phone.set("", "Hidden");
        Phone.command("Ok");
        has("/E:/");
        // Marked items: their count and their sizes summed.
        Phone.select("d/");
        // Key 42 marks the selected item, so d/ and f.bin are both marked before Properties opens.
        Phone.key(42);
        Phone.select("f.bin");
        Phone.key(42);
        menu("File...", "Properties");
        // The sizes sum to 3072+3000 = 6072 bytes, 5.93 Kb, shown as 5.9 Kb; the selection view
        // has no Hidden check.
        assertFalse(has("(Selection) 2", "Size5.9 Kb").contains("Hidden"));
    }
}

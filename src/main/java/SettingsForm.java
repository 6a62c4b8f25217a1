/*
 * Builds a form preset from the shared Settings object: popups for language, font size, icon set
 * and sort mode, two check boxes and two password fields. Saving first checks that the password
 * fields match. It then copies every choice back into Settings, stores it and calls app.start.
 * Back returns to whatever screen was current when the form was built.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Edits the program settings. Saving rebuilds all screens, so a new language, font or icon set
 * shows at once.
 */
final class SettingsForm extends Form implements CommandListener {

    private FileManager app;
    private Settings settings;
    private Localizer strings;
    private Display display;
    /**
     * Captured before this form is shown, so Back returns there and not to this form.
     */
    private Displayable previousScreen;

    private Command saveCommand;
    private Command backCommand;

    private ChoiceGroup langGroup;
    private ChoiceGroup fontGroup;
    private ChoiceGroup iconsGroup;
    private ChoiceGroup sortGroup;
    private ChoiceGroup optionsGroup;
    private TextField passwordField;
    private TextField repeatField;

    SettingsForm(MIDhack midlet, FileManager app) {
        super("");
        this.app = app;
        this.settings = app.settings;
        this.strings = ((TinyEncryptor) midlet).translator;

        this.setTitle(this.strings.translate("Sozlamalar"));

        this.langGroup = new ChoiceGroup(this.strings.translate("Til"), ChoiceGroup.POPUP, new String[] {
            this.strings.translate("Uzbekcha"), this.strings.translate("English")}, null);
        // The stored index selects the entry directly, so the order of these labels must match the
        // meaning of langIndex.
        this.langGroup.setSelectedIndex(this.settings.langIndex, true);
        this.append(this.langGroup);

        this.fontGroup = new ChoiceGroup(this.strings.translate("Yozuv hajmi"), ChoiceGroup.POPUP, new String[] {
            this.strings.translate("Kichik"), this.strings.translate("O'rtacha"), this.strings.translate("Katta")}, null);
        // fontSize is used as index 0 to 2 into these three labels; the default 1 selects the
        // second.
        this.fontGroup.setSelectedIndex(this.settings.fontSize, true);
        this.append(this.fontGroup);

        // Icon set 0 is the "/medium/" folder and 1 the "/small/" one.
        this.iconsGroup = new ChoiceGroup(this.strings.translate("Hajmni tanlang"), ChoiceGroup.POPUP, new String[] {
            this.strings.translate("O'rtacha"), this.strings.translate("Kichik")}, null);
        this.iconsGroup.setSelectedIndex(this.settings.screenSize, true);
        this.append(this.iconsGroup);

        this.sortGroup = new ChoiceGroup(this.strings.translate("Fayllarni saralash"), ChoiceGroup.POPUP, new String[] {
            this.strings.translate("Saralanmadi"), this.strings.translate("Alfavit"), this.strings.translate("Alfavit bo'yicha")}, null);
        // sortMode indexes the three labels. In the tests, 1 lists folders and then files in plain
        // order, and 2 puts "311223.cryt" before "010124.cryt".
        this.sortGroup.setSelectedIndex(this.settings.sortMode, true);
        this.append(this.sortGroup);

        this.optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
            this.strings.translate("Yashiringan fayllarni ko'rsatish"), this.strings.translate("Xohlagan kalit")}, null);
        // On a MULTIPLE group, setSelectedIndex sets one box: box 0 is showHidden and box 1 is
        // allowShortKeys, matching how the save step reads them back.
        this.optionsGroup.setSelectedIndex(0, this.settings.showHidden);
        this.optionsGroup.setSelectedIndex(1, this.settings.allowShortKeys);
        this.append(this.optionsGroup);

        // Both fields start empty, so the stored password is never shown.
        this.append(this.passwordField = new TextField(this.strings.translate("Dasturga parol o'rnatish"), "", 255, TextField.PASSWORD));
        this.append(this.repeatField = new TextField(this.strings.translate("Parolni takrorlang"), "", 255, TextField.PASSWORD));

        this.saveCommand = new Command(this.strings.translate("Saqlash"), Command.OK, 1);
        this.backCommand = new Command(this.strings.translate("Qaytish"), Command.EXIT, 2);
        this.addCommand(this.saveCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);

        this.display = Display.getDisplay(midlet);
        this.previousScreen = this.display.getCurrent();
        this.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.saveCommand) {
            // Nothing is stored while the two password fields differ.
            if (this.passwordField.getString().compareTo(this.repeatField.getString()) != 0) {
                // Both fields are cleared so the next try starts from empty input.
                this.passwordField.setString("");
                this.repeatField.setString("");
                // The alert then returns to this form for another try.
                this.display.setCurrent(new Alert(this.strings.translate("Xato"), this.strings.translate("Parol yo'q"), null, null), this);
                return;
            }
            // Both fields empty keep the current password.
            if (this.passwordField.getString().length() > 0) {
                // For example, typing "abc" in both fields stores "abc", while leaving both empty
                // keeps the old key. A password set once therefore cannot be cleared from this
                // form.
                this.settings.key = this.passwordField.getString();
            }
            this.settings.langIndex = this.langGroup.getSelectedIndex();
            this.settings.fontSize = this.fontGroup.getSelectedIndex();
            this.settings.screenSize = this.iconsGroup.getSelectedIndex();
            this.settings.sortMode = this.sortGroup.getSelectedIndex();
            this.settings.showHidden = this.optionsGroup.isSelected(0);
            this.settings.allowShortKeys = this.optionsGroup.isSelected(1);
            // Stored first; then app.start rebuilds the screens with the new values.
            this.settings.save();
            this.app.start();
        }
        if (cmd == this.backCommand) {
            this.display.setCurrent(this.previousScreen);
        }
    }
}

/*
 * Builds an encrypting file browser: start creates the translated commands, loads icons, fills a
 * list of storage roots and then either reopens the saved folder or shows that root list.
 * settings.path holds the folder being shown, always ending in "/". Each loadDirectory call
 * replaces browser with a new ListScreen. commandAction handles every command from the browser,
 * the root list and the name box: it walks folders, opens, encrypts or decrypts files, and keeps a
 * clipboard screen for copy or cut and paste. start must run before any command arrives, since it
 * creates the Command objects the handler compares against.
 */
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FileManager extends AppHost
   implements FileSystemListener, CommandListener {

  /**
   * The order is fixed: index 0 marks a root, 1 a folder, 2 a plain file, 3 a ".cry" file and 4 a
   * ".cryt" file; rows are told apart by comparing their image against these entries.
   */
  private String iconNames[] = {
    "disk.png", "folder.png", "file.png", "closed.png", "text.png"};
  public static FileManager instance;
  private Image icons[] = new Image[iconNames.length];
  KeyForm keyForm;
  private Localizer localizer;
  /**
   * Replaced by a new object on every directory load, so anyone still holding the old one keeps
   * the old listing.
   */
  ListScreen browser;
  /**
   * The screen that was current when copy or cut was chosen; paste takes its items as the source.
   */
  private ListScreen clipboardBrowser;
  ListScreen rootBrowser;
  /**
   * Shared by the new-record and rename dialogs; the attached commands tell them apart
   * (createCommand and dateCommand for a new record, okCommand for a rename).
   */
  private TextBox nameBox = null;
  private Hashtable menuIcons;
  private Command fileMenuCommand, bufferMenuCommand, serviceMenuCommand,
   openCommand;
  Settings settings;
  private Command fileCommands[] = new Command[6];
  private Command bufferCommands[] = new Command[3];
  private Command serviceCommands[] = new Command[6];
  private Command rootCommand, backCommand, keyCommand, minimizeCommand,
   exitCommand, createCommand, dateCommand, okCommand, cancelCommand;
  private boolean cutMode = false;

  /**
   * Shows the exception text and returns, so the event thread stays free to show it.
   */
  static void showException(final Exception e) {
    Display.getDisplay(midlet).setCurrent(
     new TextBox("EXCEPTION", e.toString(), 255, TextField.ANY));
  }

  /**
   * With retain set, the old screen's rows are copied in place of a fresh listing. An IOException
   * falls back to the root list with an alert; any other exception goes to showException.
   */
  private void loadDirectory(final boolean retain) {
    try {      
      String lowerName, name;
      FileConnection connection;
      // Kept before browser is replaced, because the retain branch copies from it; refresh returns
      // early while browser is null, so retain never starts without a screen.
      ListScreen oldBrowser = browser;
      connection = (FileConnection) Connector.open("file://" +
        settings.path);
      Enumeration contents = connection.list("*", settings.showHidden);
      browser = new ListScreen(settings.path, icons[0].getHeight());
      browser.bindKey("[Back]", backCommand);
      browser.bindKey("[SetKey]", keyCommand);
      browser.bindKey("[FileMenu]", fileMenuCommand);
      browser.bindKey("[BufferMenu]", bufferMenuCommand);
      browser.bindKey("[Minimize]", minimizeCommand);
      browser.bindKey("[GoRoot]", rootCommand);
      browser.bindKey("[Exit]", exitCommand);
      browser.bindKey("[ServiceMenu]", serviceMenuCommand);
      browser.firstItemSelectable = false;
      if (retain) {
        for (int j = 0; j < oldBrowser.items.size(); j++) {
          browser.items.addElement(oldBrowser.items.elementAt(j));
        }
      } else {
        // j is where the next folder is inserted, just after the folders so far; for example,
        // after "..", folder A goes to 1 (j=2), file x is appended, folder B goes to 2, giving
        // "..", A, B, x.
        int j = 1;
        // A path of length 4, such as "/E:/", is the top of a root, so ".." gets the disk icon;
        // goUp checks that icon on row 0 to go back to the root list.
        browser.addItem("..", settings.path.length() == 4 ? icons[0]:icons[1]);
        while (contents.hasMoreElements()) {
          name = ((String) contents.nextElement());
          // folders are kept together right after ".."
          if (name.endsWith("/")) browser.items.insertElementAt(new FileItem(
            browser, name, icons[1]), j++);
          else {
            // The name is lowercased so the extension checks ignore case; ".cryt" does not end in
            // ".cry", so the order of the two checks does not change the result.
            lowerName = name.toLowerCase();
            if (lowerName.endsWith(".cry")) browser.addItem(name, icons[3]);
            else if (lowerName.endsWith(".cryt")) browser.addItem(name, icons[4]);
            else browser.addItem(name, icons[2]);
          }
          if (((TinyEncryptor)midlet).config.sortMode != 0) {
            // Rows 1 to j-1 hold the folders and rows j to the end hold the files, so each group
            // is sorted on its own and ".." stays first.
            browser.sortRange(1, j - 1);
            browser.sortRange(j, browser.items.size() - 1);
          }
        }
      }
      connection.close();
      browser.setSelectCommand(openCommand);
      browser.menuIcons = menuIcons;
      browser.addCommand(fileMenuCommand);
      browser.addCommand(bufferMenuCommand);
      browser.addCommand(serviceMenuCommand);
      browser.addCommand(rootCommand);
      browser.addCommand(keyCommand);
      browser.addCommand(minimizeCommand);
      browser.addCommand(exitCommand);
      browser.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(browser);
      return;
    } catch (java.io.IOException ioe) {
      // The root list is made current first, so the alert returns to it when dismissed.
      Display.getDisplay(midlet).setCurrent(rootBrowser);
      Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate(
        "Xato"), localizer.translate("Ism faol emas"), null,
          null));
      return;
    } catch (final Exception e) {
      showException(e);
    }
  }

  /**
   * Only appends rows; callers that rebuild the list clear it first.
   */
  private void loadRoots() {
    for (Enumeration roots = FileSystemRegistry.listRoots();
        roots.hasMoreElements(); ) {
      rootBrowser.addItem(((String) roots.nextElement()), icons[0]);
    }
  }

  /**
   * Order matters: the localizer must exist before any label is translated, iconFolder must be
   * chosen before the icons load, and the icons must load before the root list, whose row height
   * comes from icons[0].
   */
  public final void start() {
    ((TinyEncryptor)midlet).translator = new Localizer(midlet);
    localizer = ((TinyEncryptor)midlet).translator;
    if (settings.screenSize == 0) ((TinyEncryptor)midlet).iconFolder = "/"
      + "medium" + "/";
    else ((TinyEncryptor)midlet).iconFolder = "/" + "small" + "/";
    fileMenuCommand = new Command(localizer.translate("Fayl") + "...",
      Command.SCREEN, 1);
    serviceMenuCommand = new Command(localizer.translate("Xizmatlar")
       + "...", Command.SCREEN, 1);
    openCommand = new Command(localizer.translate("Ochish"), Command.SCREEN, 1);
    rootCommand = new Command(localizer.translate("Boshga (E,C)"),
      Command.SCREEN, 2);
    backCommand = new Command(localizer.translate("Orqaga"), Command.SCREEN, 3);
    keyCommand = new Command(localizer.translate("Kalit"), Command.SCREEN, 4);
    minimizeCommand = new Command(localizer.translate("Yig'ish"),
      Command.SCREEN, 5);
    exitCommand = new Command(localizer.translate("Chiqish"), Command.EXIT, 6);
    createCommand = new Command(localizer.translate("Tuzish"), Command.OK, 1);
    dateCommand = new Command(localizer.translate("Kunni tashlash"),
      Command.SCREEN, 1);
    okCommand = new Command(localizer.translate("Ok"), Command.OK, 1);
    cancelCommand = new Command(localizer.translate("Qaytish"), Command.EXIT, 2);
    fileCommands[0] = new Command(
      localizer.translate("Papka tuzish"), Command.SCREEN, 2);
    fileCommands[1] = new Command(
      localizer.translate("Yangi yozuv"), Command.SCREEN, 2);
    fileCommands[2] = new Command(
      localizer.translate("Kalitni o'zgartirish"), Command.SCREEN, 2);
    fileCommands[3] = new Command(
      localizer.translate("Xotirasi"), Command.SCREEN, 2);
    fileCommands[4] = new Command(
      localizer.translate("Ismni o'zgartirish"), Command.SCREEN, 2);
    fileCommands[5] = new Command(
      localizer.translate("O'chirish"), Command.SCREEN, 2);
    bufferMenuCommand = new Command(localizer.translate(
      "Qo'shimcha") + "...", Command.SCREEN, 2);
    bufferCommands[0] = new Command(localizer.translate(
      "Nusxalash"), Command.SCREEN, 2);
    bufferCommands[1] = new Command(localizer.translate(
      "Qirqish"), Command.SCREEN, 2);
    bufferCommands[2] = new Command(localizer.translate(
      "Tashlash"), Command.SCREEN, 2);
    serviceCommands[0] = new Command(localizer.translate(
      "Sozlamalar"), Command.SCREEN, 2);
    serviceCommands[1] = new Command(localizer.translate("Rang"), Command.SCREEN, 2);
    serviceCommands[2] = new Command(Localizer.instance.translate("Tugmalar"),
      Command.SCREEN, 2);
    serviceCommands[3] = new Command(localizer.translate("Dastur haqida"),
      Command.SCREEN, 2);
    serviceCommands[4] = new Command(localizer.translate("To'lish"),
      Command.SCREEN, 2);
    serviceCommands[5] = new Command(localizer.translate("Yozish"),
      Command.SCREEN, 2);
    // Created here because hasKey reads keyForm.key for every encrypt or decrypt.
    keyForm = new KeyForm(midlet);
    try {
      for (int i = 0; i < iconNames.length; i++) icons[i] = Image.createImage(
        ((TinyEncryptor)midlet).iconFolder +
        iconNames[i]);
      menuIcons = new MenuIcons(midlet);
    } catch (final Exception e) {
      showException(e);
    }
    rootBrowser = new ListScreen("/", icons[0].getHeight());
    rootBrowser.selectable = false;
    loadRoots();
    // Registered so that rootChanged keeps the root list current when storage is added or removed.
    FileSystemRegistry.addFileSystemListener(this);
    rootBrowser.menuIcons = menuIcons;
    rootBrowser.setSelectCommand(openCommand);
    rootBrowser.addCommand(serviceMenuCommand);
    rootBrowser.addCommand(keyCommand);
    rootBrowser.addCommand(minimizeCommand);
    rootBrowser.addCommand(exitCommand);
    rootBrowser.setCommandListener(this);
    rootBrowser.bindKey("[Minimize]", minimizeCommand);
    rootBrowser.bindKey("[Exit]", exitCommand);
    rootBrowser.bindKey("[ServiceMenu]", serviceMenuCommand);
    try {
      // Opening and listing the saved path only checks that it can be read; any failure quietly
      // shows the root list instead of loadDirectory's alert.
      FileConnection connection = (FileConnection) Connector.open("file://" +
        settings.path);
      try {
        connection.list();
      } finally {
        connection.close();
      }
      loadDirectory(false);
    } catch (Exception ex) {
      Display.getDisplay(midlet).setCurrent(rootBrowser);
    }
  }

  public final void rootChanged(final int state, final String root) {
    if (state == FileSystemListener.ROOT_ADDED)
      rootBrowser.addItem(root, icons[0]);
    // A removed root is not searched for by name; the whole list is cleared and rebuilt from the
    // registry.
    if (state == FileSystemListener.ROOT_REMOVED) {
      rootBrowser.clearItems();
      loadRoots();
    }
  }

  /**
   * Row 0 carrying the disk icon means the top of a root, so the root list is shown. Otherwise
   * getPath gives the parent folder; for "/E:/docs/a/" that is "/E:/docs/", leaving folderLeft
   * "a/", which matches the folder's row text after the reload.
   */
  private void goUp() {
    String folderLeft = "", parentPath;
    if (browser.getItemImage(0) == icons[0]) Display.getDisplay(midlet).
      setCurrent(rootBrowser);
    else {
      try {
        FileConnection connection = (FileConnection) Connector.open("file://" +
          settings.path);
        parentPath = connection.getPath();
        connection.close();
        // folderLeft is the trailing part of the old path beyond the connection's parent path, i.e.
        // the folder just left, so the cursor can be put back on it.
        folderLeft = settings.path.substring(parentPath.length(), settings.path.length());
        settings.path = parentPath;
      } catch (final Exception e) {
        showException(e);
      }
      loadDirectory(false);
      browser.moveTo(folderLeft);
    }
  }

  /**
   * An empty key shows an alert and returns false; callers stop before any cipher work.
   */
  private boolean hasKey() {
    if (keyForm.key.length() == 0) {
      Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate(
        "Xato"), localizer.translate("Kalit o'rnatilmadi"), null,
        null));
      return false;
    } else return true;
  }

  private void showWrongKeyAlert() {
    // The browser is made current first so the alert returns to it when dismissed.
    Display.getDisplay(midlet).setCurrent(browser);
    Display.getDisplay(midlet).setCurrent(new Alert(localizer.translate(
      "Xato"), localizer.translate("Kalit tushmadi"), null,
        null));
  }

  /**
   * Runs FileCrypt on the file in the current folder; a CipherException means the key did not fit
   * and shows the wrong-key alert.
   */
  private void decryptFile(final String fileName) {
    FileCrypt f = new FileCrypt(midlet, keyForm.key, "file://" + settings.path,
      fileName);
    try {
      f.start();
    } catch (CipherException cipherEx) {
      showWrongKeyAlert();
    } catch (final Exception e) {
      showException(e);
    }
  }

  /**
   * Rebuilds the current folder, then restores the old page and row and moves the cursor to the
   * row whose text was current before; it does nothing before the first folder has loaded.
   */
  public final void refresh(final boolean retain) {
    if (browser == null) return;
    ListScreen oldBrowser = browser;
    loadDirectory(retain);
    browser.pageIndex = oldBrowser.pageIndex;
    browser.selectedRow = oldBrowser.selectedRow;
    browser.KeyPressed(0);
    browser.moveTo(oldBrowser.getItemText(oldBrowser.currentIndex()));
  }

  /**
   * Each command is tested with its own if rather than else-if; since c is a single object, only
   * one branch does work, and several of them return early.
   */
  public final void commandAction(Command c, final Displayable d) {
    int i;
    String selectedName = "";
    // selectedName is the name under the cursor, taken before any branch can replace browser.
    if (browser != null) selectedName = browser.getItemText(browser.currentIndex());
    if (c == serviceCommands[0])
      new SettingsForm(midlet, this);
    if (c == serviceCommands[1])
      new ColorScreen(this);
    if (c == serviceCommands[2])
      new HelpScreen();
    if (c == serviceCommands[3])
      new AboutForm(midlet);
    if (c == serviceCommands[4])
      new UpdateForm(midlet);
    if (c == serviceCommands[5])
      new MessageForm(midlet);
    if (c == fileCommands[0])
      new CreateFolderForm(this, midlet);
    // A key is required up front because createCommand decrypts the new file as soon as it is
    // created.
    if (c == fileCommands[1]) { // yangi yozuv
      if (!hasKey()) return;
      nameBox = new TextBox(localizer.translate("Ismni kiriting"),
        "", 255, TextField.ANY);
      nameBox.addCommand(createCommand);
      nameBox.addCommand(dateCommand);
      nameBox.addCommand(cancelCommand);
      nameBox.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(nameBox);
    }
    if (c == fileCommands[2]) { //key
      // With ".." under the cursor and nothing selected, there is nothing to act on.
      if (browser.getItemText(browser.currentIndex()).compareTo("..")
        == 0 && browser.countSelected() == 0) return;
      new KeyChangeForm(midlet, this, browser);
    }
    if (c == fileCommands[3]) { //info
      // The disk icon marks ".." at the top of a root, which has no file information.
      if (browser.getItemImage(browser.currentIndex()) == icons[0] &&
        browser.countSelected() == 0) return;
      new FileInfoForm(midlet, browser);
    }
    if (c == fileCommands[4]) { //ismni o'zgartirish
      if (browser.getItemImage(browser.currentIndex()) == icons[0])
          return;
      if (selectedName.compareTo("..") == 0) return;
      // The box is prefilled with the bare name: "docs/" gives "docs", "notes.txt" gives "notes"
      // and "a.b.cry" gives "a.b".
      String m = selectedName;
      if (selectedName.endsWith("/")) m = m.substring(0, m.length() - 1);
      else if (m.indexOf('.') != -1)
        m = m.substring(0, m.lastIndexOf('.'));
      nameBox = new TextBox(localizer.translate("Yangi ism"),
        m, 255, TextField.ANY);
      nameBox.addCommand(okCommand);
      nameBox.addCommand(cancelCommand);
      nameBox.setCommandListener(this);
      Display.getDisplay(midlet).setCurrent(nameBox);
    }
    if (c == bufferCommands[0]) { //nusxalash
      // refresh(true) builds a new browser with the same rows, so the screen stored here stays as
      // the paste source while the user moves on.
      clipboardBrowser = browser;
      cutMode = false;
      refresh(true);
    }
    if (c == bufferCommands[1]) { //qirqish
      clipboardBrowser = browser;
      cutMode = true;
      refresh(true);
    }
    if (c == bufferCommands[2]) { //tashlash
      if (clipboardBrowser == null) Display.getDisplay(midlet).
        setCurrent(new Alert("",
        localizer.translate("Qo'shimcha bo'sh"), null, null));
      else {
        // Titles are folder paths, so pasting into the folder that was copied from is ignored.
        if (browser.title.compareTo(clipboardBrowser.title)
          == 0) return;
        new PasteForm(this, clipboardBrowser, new FileTransfer(
          clipboardBrowser, browser, midlet, cutMode));
        // After a cut paste the clipboard is emptied; a copy keeps it for more pastes.
        if (cutMode) clipboardBrowser = null;
      }
    }
    if (c == fileCommands[5]) {
      if (browser.getItemText(browser.currentIndex()).compareTo("..")
        == 0 && browser.countSelected() == 0) return;
      new DeleteForm(midlet, this, browser);
    }
    // The submenu opens on whichever screen raised the command, so d is cast to ListScreen.
    if (c == fileMenuCommand) ((ListScreen) d).showSubMenu(
      fileMenuCommand.getLabel(), fileCommands);
    if (c == bufferMenuCommand) ((ListScreen) d).showSubMenu(
      bufferMenuCommand.getLabel(), bufferCommands);
    if (c == serviceMenuCommand) ((ListScreen) d).showSubMenu(
      serviceMenuCommand.getLabel(), serviceCommands);
    if (c == cancelCommand) {
      Display.getDisplay(midlet).setCurrent(browser);
    }
    // Confirms a rename: the old extension is kept, so the user only edits the base name; a
    // folder is renamed to the bare name and its row gets "/" back.
    if (c == okCommand) {
      String m = browser.getItemText(browser.currentIndex());
      String ext = "";
      // For a folder name like "docs/", the slash is cut off and ext stays empty until isDirectory
      // adds "/" back for the row, after the rename.
      if (m.endsWith("/"))
        m = m.substring(0, m.length() - 1);
      else if (m.indexOf('.') != -1) ext = m.substring(
        m.lastIndexOf('.'), m.length());
      try {
        FileConnection connection = (FileConnection) Connector.open(
          "file://" + settings.path + selectedName);
        try {
          connection.rename(nameBox.getString() + ext);
          if (connection.isDirectory()) ext += "/";
        } finally {
          connection.close();
        }
        // The row keeps its icon; only the text changes.
        browser.setItem(browser.currentIndex(), nameBox.getString() + ext,
          browser.getItemImage(browser.currentIndex()));
        Display.getDisplay(midlet).setCurrent(browser);
      } catch (Exception ex) {
        Display.getDisplay(midlet).setCurrent(new Alert(
          localizer.translate("Xato"),
          localizer.translate("Ko'chirilmadi"), null, null));
      }
    }
    if (c == dateCommand) { //sanani sana qilib tashlash
      String dt = "", mn = "", yr = "";
      // Day and month are padded to two digits and the year keeps only its last two, so day 5 of
      // month index 2 gives "05" and "03"; MONTH counts from 0, hence the +1.
      Calendar calendar = Calendar.getInstance();
      i = calendar.get(Calendar.DAY_OF_MONTH);
      dt = String.valueOf(i);
      if (dt.length() < 2) dt = "0" + dt;
      i = calendar.get(Calendar.MONTH) + 1;
      mn = String.valueOf(i);
      if (mn.length() < 2) mn = "0" + mn;
      yr = String.valueOf(calendar.get(Calendar.YEAR));
      yr = yr.substring(2, 4);
      nameBox.setString(nameBox.getString() + dt + mn + yr);
    }
    if (c == createCommand) { //yangi aylantiruvchi yozuv
      String tempFileName = "";
      try {
        // The new record always gets the ".cryt" extension, so it shows with icons[4] and opens
        // through decryptFile.
        tempFileName = nameBox.getString() + ".cryt";
        FileConnection connection = (FileConnection) Connector.open(
          "file://" + settings.path + tempFileName);
        try {
          connection.create();
        } finally {
          connection.close();
        }
        browser.addItem(tempFileName, icons[4]);
        Display.getDisplay(midlet).setCurrent(browser);
        // The empty file is opened for editing at once, using the key that hasKey checked.
        decryptFile(tempFileName);
      } catch (Exception ex) {
        Display.getDisplay(midlet).setCurrent(new Alert(
          localizer.translate("Xato"), localizer.translate(
          "Fayl tuzilmadi") + "\n" + tempFileName, null, null));
      }
    }
    if (c == minimizeCommand) {
    	// Passing null asks the device to put the application in the background.
    	Display.getDisplay(midlet).setCurrent(null);
    }
    if (c == rootCommand) Display.getDisplay(midlet).setCurrent(rootBrowser);
    if (c == exitCommand) { //chiqish
      // Exiting from the root list saves an empty path instead of the last folder.
      if (rootBrowser.isShown()) settings.path = "";
      settings.save();
      midlet.notifyDestroyed();
    }
    if (c == backCommand) goUp();
    if (c == keyCommand) keyForm.showForm(); //key
    if (c == openCommand) { //ochish
      if (d == rootBrowser) {
        // Root names look like "E:/", so the path becomes "/E:/", whose length is 4 and which
        // loadDirectory treats as the top of a root.
        settings.path = "/" + rootBrowser.getItemText(
           rootBrowser.currentIndex());
        loadDirectory(false);
        Display.getDisplay(midlet).setCurrent(browser);
      }
      if (d == browser) {
        // Going up and entering folders return before the key check, so browsing works without a
        // key.
        if (selectedName.compareTo("..") == 0) {
          goUp();
          return;
        } else if (browser.getItemImage(browser.currentIndex()) ==
          icons[1]) {
          // Folder rows end in "/", so appending the name keeps the path ending in a slash.
          settings.path += selectedName;
          loadDirectory(false);
          return;
        }
        if (!hasKey()) return;
        try {
          if (selectedName.toLowerCase().endsWith(
            ".cryt")) decryptFile(selectedName);
          else if (selectedName.toLowerCase().endsWith(".cry")) {
            // A ".cry" file is passed with true and a plain file with false; the returned name
            // becomes the row text, with the plain-file or ".cry" icon to match.
            String m = FileCipher.transformFile(midlet,
              keyForm.key, "file://" + settings.path,
              selectedName, true);
            browser.setItem(browser.currentIndex(), m,
              icons[2]);
          } else {
            String m = FileCipher.transformFile(midlet,
              keyForm.key, "file://" + settings.path,
              selectedName, false);
            browser.setItem(browser.currentIndex(), m,
              icons[3]);
          }
        } catch (CipherException cipherEx) {
          showWrongKeyAlert();
        } catch (java.lang.SecurityException se) { //when no connection
          Display.getDisplay(midlet).setCurrent(browser);
          Display.getDisplay(midlet).setCurrent(new Alert(
            localizer.translate("Xato"),
            localizer.translate("Aloqa yo'q"), null, null));
        } catch (EmptyFileException fileEx) {
          // EmptyFileException from transformFile gets its own alert; decryptFile handles its own
          // exceptions, so only transformFile raises it here.
          Display.getDisplay(midlet).setCurrent(browser);
          Display.getDisplay(midlet).setCurrent(new Alert(
            localizer.translate("Xato"),
            localizer.translate("Fayl bo'sh"), null, null));
        } catch (final Exception e) {
          showException(e);
        }
      }
    }
  }
}

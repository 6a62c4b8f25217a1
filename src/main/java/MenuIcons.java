import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import teldetec.microedition.lcdui.MIDhack;

/**
 * The sub-menu icons: a command's label, as translated, to its icon from the current icon folder.
 */
final class MenuIcons extends Hashtable {

  MenuIcons(MIDhack midlet) throws java.io.IOException {
    String[] labels = { "Papka tuzish", "Yangi yozuv", "Kalitni o'zgartirish", "Xotirasi" };
    String[] files = { "folder.png", "text.png", "closed.png", "file.png" };
    Localizer localizer = ((TinyEncryptor) midlet).translator;
    // labels[i] pairs with files[i]. Keys are the translated labels, so lookups must use the
    // current language's text. A missing icon file throws IOException.
    for (int i = 0; i < labels.length; i++)
      put(localizer.translate(labels[i]), Image.createImage(
        ((TinyEncryptor) midlet).iconFolder + files[i]));
  }
}

/*
 * Holds a fixed table that maps source-text keys to English display strings and answers lookups
 * through translate. The constructor publishes the new object in the static instance field, reads
 * the language index once from the midlet's config, and fills the table. Because it casts the
 * midlet to TinyEncryptor and reads its config, that config must already exist when a Localizer is
 * built, as startApp arranges before calling the constructor. translate hands keys back unchanged
 * for index 0 and otherwise looks them up, returning a placeholder and raising an alert on a miss.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import teldetec.microedition.lcdui.MIDhack;

final class Localizer
{
   /**
    * Global access point, null until the first constructor runs; each later construction replaces
    * it with the newest object.
    */
   public static Localizer instance;

   /**
    * Keys are the exact strings callers pass to translate; values are what translate returns when
    * langIndex is non-zero.
    */
   private Hashtable strings;
   /**
    * Kept both for reading settings at construction and for finding the Display on which a
    * missing-key alert is shown.
    */
   private MIDhack midlet;
   /**
    * Copied once in the constructor, so a later change to config.langIndex has no effect on this
    * object; a new Localizer must be built to pick it up.
    */
   private int langIndex;

   /**
    * Precondition: the midlet must be a TinyEncryptor whose config is non-null, otherwise the cast
    * or the field read below throws ClassCastException or NullPointerException.
    */
   Localizer(MIDhack midlet)
   {
      // The capacity of 150 is only a sizing hint; Hashtable grows on its own if more entries are
      // put.
      strings = new Hashtable(150);

      // From here on instance refers to this object, even though the table is still being filled
      // below.
      instance = this;

      this.midlet = midlet;
      // The index is read through the concrete TinyEncryptor type because config is declared
      // there, not on the base midlet class.
      langIndex = ((TinyEncryptor) this.midlet).config.langIndex;
      // Hashtable.put replaces any earlier value for the same key, so when a key appears more than
      // once below, the last put wins, as for "Bajarildi".
      strings.put("Orqaga", "Back");
      strings.put("Dastur haqida", "About program");
      strings.put("Versiya", "Version");
      strings.put("Tarjimon", "Author");
      strings.put("NickExample", "Pavel Nikolaevich Primerov");
      strings.put("g.", "y.");
      strings.put("Xatolik", "Error");		
      strings.put("Ism aktivmas", "Path inaccessible");
      strings.put("Fayl", "File");
      strings.put("Xizmatlar", "Service");
      strings.put("Ochish", "Open");
      strings.put("Ildizga (E,C)", "Go root");
      strings.put("Kalit", "Key");
      strings.put("Yig'ish", "Minimize");
      strings.put("Chiqish", "Exit");
      strings.put("Tuzish", "Create");
      strings.put("Ok", "Ok");
      strings.put("Qaytish", "Cancel");
      strings.put("Yangi yozuv", "New text");
      strings.put("Kalitni o'zgartirish", "Replace key");
      strings.put("Ismni o'zgartirish", "Rename");
      strings.put("O'chirish", "Delete");
      strings.put("Yangilash", "Update");
      strings.put("Yozish", "Send reply");
      strings.put("Kalit o'rnatilmadi", "Key isn't set");
      strings.put("Kalit to'g'ri kelmadi", "Wrong key");
      strings.put("Ismni kiriting", "Enter name");
      strings.put("Fayl qulflanmagan", "File isn't encrypted");
      strings.put("Yangi ism", "New name");
      strings.put("O'chirilmadi", "Cannot delete");
      strings.put("Ko'chirilmadi", "Cannot rename");
      strings.put("Fayl tuzilmadi", "Cannot create file");
      strings.put("Papka tuzilmadi", "Cannot create folder");
      strings.put("Fayl bo'sh", "File is empty");
      strings.put("Ha", "Yes");
      strings.put("Yo'q", "No");
      strings.put("Kalitni almashtirish", "Key replacement");
      strings.put("Oldingi kalit", "Old key");
      strings.put("Yangi kalit", "New key");
      strings.put("Kalitni takrorlang", "Repeat key");
      strings.put("Kalit to'g'ri kelmadi", "Keys are not equivalent");
      strings.put("Parol yo'q", "Passwords are not equivalent");
      strings.put("Hamma maydon", "Fill all fields");
      strings.put("Yangi va oldingi kalit", "New key and old key are equivalent");
      strings.put("Eng kam kalit - 8 harf", "Minimum key length - 8 characters"); 
      strings.put("Kalit almashtirish", "Key replacement");
      strings.put("Bajarildi", "Completed");
      strings.put("Raqamlar belgilandi", "Decryption");
      strings.put("Raqamlashtirildi", "Encryption");
      strings.put("Saqlash", "Save");
      strings.put("Qo'llash", "Accept");
      // The embedded newline makes the looked-up text show as two lines wherever the display
      // breaks on line feeds.
      strings.put("Yozuv o'zgartirildi saqlamasdan chiqasizmi?", "Text had been changed.\nQuit without saving?");
      strings.put("Qulflanmadi", "Cannot encrypt text");
      strings.put("Xatolik kod yozuvida", "Text encoding failure");
      strings.put("Xatolik tan./tanl.", "Input/output error");
      strings.put("Kalit o'rnatildi", "Key is already set");
      strings.put("Tarjimonga", "Message to author");
      strings.put("Yuborish", "Send");
      strings.put("Ism", "Your name");
      strings.put("Xabar", "Message");
      strings.put("Kuting", "Wait");
      strings.put("Xabar yuborilmoqda", "Sending message");
      strings.put("Bajarildi", "Successful");
      // The doubled newline leaves a blank line between the two sentences.
      strings.put("Xabar yuborildi", "Message had been sent.\n\nThank you for your reply!");
      strings.put("Serverda xato javob", "Wrong server reply");
      strings.put("Yuborishda xatolik =(", "Error while sending =(");
      strings.put("Bosh versiya", "Current version");
      strings.put("Tozalash", "Check for update");
      strings.put("Yuklangan dastur o'rnatilmoqda", "Run downloaded file");
      strings.put("Yuklashda xatolik", "Error while downloading");
      strings.put("Aloqa server", "Connecting to server");
      strings.put("Server bilan aloqada xatolik", "Error connecting to server");
      strings.put("Ulanishda xatolik", "Connection error");
      strings.put("Dasturning oxirgi versiyasi", "You are using the latest version of the program");
      strings.put("Versiya", "Available version");
      strings.put("Yuklash a.", "Download update");
      strings.put("Usullar", "Functions");
      strings.put("Sozlamalar", "Settings");
      strings.put("Til", "Language");
      strings.put("Uzbekcha", "Uzbek");
      strings.put("English", "English");
      strings.put("Yozuvni kodlash", "Text encoding");
      strings.put("Diqqat", "Warning");
      strings.put("Yozuv hajmi", "Font size");
      strings.put("Juda kichik", "Very small");
      strings.put("Kichik", "Small");
      strings.put("O'rtacha", "Medium");
      strings.put("Katta", "Large");
      strings.put("Hajmni tanlang", "Icons set"); // belgi - ideogramma, символ
      strings.put("Fayllarni saralash", "Files sorting");
      strings.put("Saralanmadi", "Don't sort");
      strings.put("Alfavit", "By alphabet");
      strings.put("Alfavit bo'yicha", "By alphabet (considering date in a name beginning)");
      strings.put("Kunni tashlash", "Insert date");
      strings.put("O'zgartirishlarni qaytarish", "Discard changes");
      strings.put("Yashiringan fayllarni ko'rsatish", "Show hidden files");
      strings.put("Aloqa yo'q", "Access denied");
      strings.put("Hajmi", "Properties");
      strings.put("Maxfiy", "Hidden");
      strings.put("Papka", "Folder");
      strings.put("O'zgartirilmadi", "Can't change");
      strings.put("Rang", "Colors");
      strings.put("O'zgartirish", "Change");
      strings.put("Bosh fon", "Title background");
      strings.put("Bosh yozuvi", "Title text");
      strings.put("Fon yozuvi", "Text background");
      strings.put("Yozuv rangi", "Text color");
      strings.put("Fon kursori", "Cursor background");
      strings.put("Yozuv kursorli", "Text under cursor");
      strings.put("Menyu foni", "Menu background");
      strings.put("Menyu yozuvi", "Menu text");
      strings.put("Fon menyu kursori", "Menu cursor background");
      strings.put("Menyu kursori yozuvi", "Menu cursor text");
      strings.put("Skroller - rangi 1", "Scroller - color 1");
      strings.put("Skroller - rangi 2", "Scroller - color 2");
      strings.put("Xohlagan kalit", "Any key length");
      strings.put("Kalit tushmadi", "Wrong key");
      strings.put("Dasturga parol o'rnatish", "Program password");
      strings.put("Parolni takrorlang", "Repeat password");
      strings.put("Qulflangan", "Locked");
      strings.put("Parolni kiriting", "Enter password");
      strings.put("Xato parol", "Incorrect password");
      strings.put("Qo'llash", "Accept");
      strings.put("Sxemani saqlash", "Save scheme");
      strings.put("Sxemani yuklash", "Load scheme");
      strings.put("Yuklash", "Load");
      strings.put("Sxemalar", "Schemes");
      strings.put("Fon belgilandi", "Selection background");
      strings.put("Yozuv belgilangan", "Selection text");
      strings.put("Hajm", "Size");
      strings.put("bayt", "bytes");
      strings.put("Kb", "Kb");
      strings.put("Mb", "Mb");
      strings.put("Gb", "Gb");
      strings.put("Belgilandi", "Selection");
      strings.put("Menga mas", "No change");
      strings.put("O'rnatish", "Set");		
      strings.put("Belgl.", "Unset");
      strings.put("O'chirildi", "Deleting");
      strings.put("O'chirilmadi", "Cannot delete");
      strings.put("Qaytarildi", "Cancelled");
      strings.put("Bo'lmadi", "Cannot change key");
      strings.put("Qo'shimcha", "Clipboard");
      strings.put("Nusxalash", "Copy");
      strings.put("Qirqish", "Cut");
      strings.put("Tashlash", "Paste");
      strings.put("Nusxalandi", "Copy");		
      strings.put("Nusxalashda xatolik", "Cannot copy");
      strings.put("Qo'shimcha bo'sh", "Clipboard is empty");
      strings.put("Faylni almashtirish", "Replace file");
      strings.put("faylga", "with file");
      strings.put("Almashtirish hamm.", "Always replace");
      strings.put("Papka tuzish", "New folder");
      strings.put("Ko'chirildi", "Move");
      strings.put("Almashtirish faylni nusxalanishini", "Replace files while copying");
      strings.put("Papka hajmi", "Calculate folders size");
      strings.put("Import", "Import");
      strings.put("Eksport", "Export");
      strings.put("Bajarildi", "Successfully");
      strings.put("Fayl tuzish", "Created file");
      strings.put("Fayl topilmadi", "File not found");
      strings.put("Ism o'rnatilmadi", "Path isn't defined");
      strings.put("Tugmalar sozlamalariga?", "Redefine keys?");
      // The key itself contains escaped quotes, so a caller must pass exactly this text, quotes
      // and spacing included, because lookup uses exact, case-sensitive string equality.
      strings.put(
                  "\"Ha\" tugmasi bossangiz tugmalar sozlamalarini o'zgartirasiz \"Yo'q\" tugmasini bossangiz o'zgartirmaysiz.",
                   "Press \"Yes\" to change buttons configuration or press \"No\" to use default configuration."
                 );
      strings.put("Tugmalar", "Buttons");
      strings.put("Tugmalar sozlamalari", "Buttons setup");
      strings.put("Qo'shish", "Add");
      strings.put("Xohlagan tugmani bosing", "Press a button");
      strings.put("Tugmalar kodi", "Key code");
      strings.put("Qo'rqmang", "Action");
      strings.put("Avtor xabari", "Message to author");
      strings.put("Avvalgi kalit", "Old key");
      strings.put("Boshga (E,C)", "Go root");
      strings.put("Bunday server yo'q.", "Wrong server reply");
      strings.put("Ism faol emas", "Path inaccessible");
      strings.put("Kalit bo'lmadi", "Keys are not equivalent");
      strings.put("Kalit yo'q", "Keys are not equivalent");
      strings.put("O'zgartirishlar qaytarildi", "Discard changes");
      strings.put("Papka tuzasizmi", "Cannot create folder");
      strings.put("Qaytarish", "Cancel");
      strings.put("Shreftni belgilash", "Decryption");
      strings.put("Takror kalit", "Repeat key");
      strings.put("To'lish", "Check for update");
      strings.put("Xato", "Error");
      strings.put("Xatolik =(", "Error while sending =(");
      strings.put("Xotirasi", "Properties");
      strings.put("Yangi va avvalgi kalit topildi", "New key and old key are equivalent");
      strings.put("Yubor", "Send");
      strings.put("Zahira kaliti", "Key replacement");
      strings.put("Zahiraga olinmadi", "Cannot change key");
   }

   /**
    * Returns the display text for a key. Example: with langIndex 0, "Orqaga" comes back as
    * "Orqaga"; with any other index, including -1, it comes back as "Back", while an unknown key
    * such as "Foo" yields "[X]" and shows an alert. With a non-zero index a null key makes
    * Hashtable.get throw NullPointerException.
    */
   final String translate(String fromStr)
   {
      // Index 0 skips the table entirely, so in that mode the keys themselves serve as the
      // displayed text and no alert can occur.
      if (langIndex == 0) return fromStr;
      String s;
      // Assignment and null test are combined: a null result means the key has no entry, since no
      // value put above is null.
      if ((s = (String) strings.get(fromStr)) == null)
      {
         // A non-null placeholder is returned so callers can always use the result as a label
         // without their own null check.
         s = "[X]";
         // The alert's title and message are fixed and do not name the missing key; because it is
         // built with no image or type it uses the default timeout, and Display returns to the
         // previously current screen once it is dismissed.
         Display.getDisplay(midlet).setCurrent(new Alert("Error", "Lang.java", null, null));
      }
      return s;
   }
}

import teldetec.microedition.lcdui.MIDhack;

/** Главный класс
 */
public class TinyEncryptor extends MIDhack
{
   public static TinyEncryptor me;
   public void startApp()
   {
      // The controller is created before the midlet is registered, but FileManager.instance is
      // assigned only after AppHost.midlet and me, so anything built below can reach the midlet
      // through either path.
      FileManager c = new FileManager();
      AppHost.midlet = this;
      me = this;

      FileManager.instance = c;
      new KeyMap();
      try
      {
         ((TinyEncryptor) FileManager.midlet).config = new Settings(FileManager.midlet);
         c.settings = ((TinyEncryptor) FileManager.midlet).config;
         // no language chosen yet: ask for it first
         if (c.settings.langIndex == -1) new LanguageCanvas(c);
         else
         {
            ((TinyEncryptor) FileManager.midlet).translator = new Localizer(AppHost.midlet);
            // An empty key skips the lock screen and starts the controller directly; any non-empty
            // key sends startup through LockScreen first.
            if (c.settings.key.length() == 0)
               c.start();
            else
               new LockScreen(FileManager.midlet, c);
         }
      }
      catch (Exception e) { FileManager.showException(e); }
   }

   Localizer translator;
   Settings config;
   String iconFolder;

   public void pauseApp() {}

   public void destroyApp(boolean unconditional) {}
}

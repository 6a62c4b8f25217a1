import teldetec.microedition.lcdui.MIDhack;

/** Главный класс
 */
public class TinyEncryptor extends MIDhack
{
   public static TinyEncryptor me;
   public void startApp()
   {
      // The controller is created before the midlet is registered, but Controller.instance is
      // assigned only after AppContext.midlet and me, so anything built below can reach the midlet
      // through either path.
      Controller c = new Controller();
      AppContext.midlet = this;
      me = this;

      Controller.instance = c;
      new KeyMap();
      try
      {
         ((TinyEncryptor) Controller.midlet).config = new Settings(Controller.midlet);
         c.settings = ((TinyEncryptor) Controller.midlet).config;
         // no language chosen yet: ask for it first
         if (c.settings.langIndex == -1) new LanguageSelection(c);
         else
         {
            ((TinyEncryptor) Controller.midlet).translator = new Localizer(AppContext.midlet);
            // An empty key skips the lock screen and starts the controller directly; any non-empty
            // key sends startup through LockScreen first.
            if (c.settings.key.length() == 0)
               c.start();
            else
               new LockScreen(Controller.midlet, c);
         }
      }
      catch (Exception e) { Controller.showException(e); }
   }

   Localizer translator;
   Settings config;
   String appTitle;

   public void pauseApp() {}

   public void destroyApp(boolean unconditional) {}
}

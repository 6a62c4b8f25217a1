import teldetec.microedition.lcdui.MIDhack;

/**
 * Holds the running MIDlet for the controller and the screens.
 */
public abstract class AppHost {
  /**
   * ColorScreen, FileTaskRunner and HelpScreen read this, so it must be set before they are built.
   */
  static MIDhack midlet;
}

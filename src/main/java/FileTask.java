import java.util.Vector;

import javax.microedition.lcdui.Form;

import teldetec.microedition.lcdui.MIDhack;

/**
 * A task that FileTaskRunner runs on each path, showing its progress on form; addItems does nothing
 * unless a subclass overrides it.
 */
public abstract class FileTask {
  /**
   * FileTaskRunner sets this before the first process call; the task shows its progress on it.
   */
  Form form;
  private MIDhack midlet;
  Localizer strings;
  FileTask(MIDhack midlet) {
    this.midlet = midlet;
    // The translator is read from the midlet, so it must be set before any subclass is built.
    strings = ((TinyEncryptor)this.midlet).translator;
  }
  public abstract void process(String path) throws Exception;
  public abstract String getTitle();
  public abstract String getFailureText();
  /**
   * FileTaskRunner passes this to FileManager.refresh after the run.
   */
  public abstract boolean keepsListing();
  /**
   * Called with a folder's path and its entries before any of those entries is handled.
   */
  public void addItems(String directory, Vector fileList) {}
}

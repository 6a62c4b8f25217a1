import java.util.Vector;

import javax.microedition.lcdui.Form;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Base for forms that take a name and a key; addItems does nothing unless a subclass overrides it.
 */
public abstract class FileTask {
  Form form;
  private MIDhack midlet;
  Localizer encryptor;
  FileTask(MIDhack midlet) {
    this.midlet = midlet;
    // The translator is read from the midlet, so it must be set before any subclass is built.
    encryptor = ((TinyEncryptor)this.midlet).translator;
  }
  public abstract void setMessage(String message) throws Exception;
  public abstract String getText();
  public abstract String getKey();
  public abstract boolean isValid();
  public void addItems(String directory, Vector fileList) {}
}

/*
 * Shows the running MIDlet-Version and then fetches a published descriptor on its own thread. It
 * pulls the descriptor's MIDlet-Version line and compares it with the running one. The status line
 * then reports a failure, that the program is current, or the newer version along with a download
 * command. That command hands the descriptor address to the platform and ends the MIDlet when the
 * platform asks for that.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Update check: compares the MIDlet-Version of the running JAD with the one of the published
 * descriptor.
 */
final class UpdateForm
    extends Form implements CommandListener, Runnable
{
    private MIDhack midlet;
    private String descriptorUrl = "http://messages.example/TinyEncryptor.jad";
    /**
     * previous is read before this form is shown, so Back returns to the caller's screen.
     */
    private Displayable previous; private Display display;
    private Command backCommand, downloadCommand;
    private StringItem status;
    private Localizer strings;

    UpdateForm(MIDhack midlet){
        super("");
        this.midlet = midlet;
        strings = ((TinyEncryptor)midlet).translator;
        setTitle(strings.translate("Tozalash"));
        backCommand = new Command(strings.translate("Orqaga"), Command.BACK, 1);
        downloadCommand = new Command(strings.translate("Yuklash a."), Command.OK, 1);

        display = Display.getDisplay(midlet);
        previous = display.getCurrent();

        // getAppProperty returns null when the attribute is absent, and the concatenation then
        // shows "null".
        append(strings.translate("Bosh versiya")+": "+midlet.getAppProperty("MIDlet-Version")+"\n");
        status = new StringItem(null, strings.translate("Aloqa server")+"...");
        append(status);
        addCommand(backCommand);
        setCommandListener(this);
        display.setCurrent(this);

        // The descriptor is read outside the event thread, so the form shows while it waits.
        new Thread(this).start();
    }

    public final void run(){
        String version = null;
        try {
            InputConnection conn = (InputConnection) Connector.open(descriptorUrl);
            InputStream is = conn.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) != -1) bytes.write(b);
            is.close();
            conn.close();

            // The descriptor is "Name: value" lines; only MIDlet-Version is taken.
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()){
                int end = text.indexOf('\n', start);
                // The last line need not end with a newline; the end of the text closes it.
                if (end == -1) end = text.length();
                // trim also drops the '\r' of CRLF line ends.
                String line = text.substring(start, end).trim();
                if (line.startsWith("MIDlet-Version:")){
                    // For example, "MIDlet-Version: 1.2.0" gives "1.2.0". If the line appears more
                    // than once, the last one wins.
                    version = line.substring("MIDlet-Version:".length()).trim();
                }
                start = end+1;
            }
        } catch (Exception ex) {
            // Any network, read or decoding failure is reported the same way as a missing version.
            version = null;
        }

        if (version == null || version.length() == 0){
            status.setText(strings.translate("Server bilan aloqada xatolik"));
        } else if (version.equals(midlet.getAppProperty("MIDlet-Version"))){
            status.setText(strings.translate("Dasturning oxirgi versiyasi"));
        } else {
            status.setText(strings.translate("Versiya")+": "+version);
            addCommand(downloadCommand);
        }
    }

    public final void commandAction(Command c, Displayable d){
        if (c == backCommand){
            display.setCurrent(previous);
        }
        if (c == downloadCommand){
            try {
                // True means the phone fetches the descriptor only after the MIDlet has ended.
                if (midlet.platformRequest(descriptorUrl)){
                    status.setText(strings.translate("Yuklangan dastur o'rnatilmoqda"));
                    midlet.notifyDestroyed();
                }
            } catch (Exception ex) {
                status.setText(strings.translate("Yuklashda xatolik"));
            }
        }
    }
}

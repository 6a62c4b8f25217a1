/*
 * Lets the user write a name and a message and sends them to a web endpoint as an HTTP GET query.
 * The constructor builds and shows the form and remembers the screen that was current.
 * commandAction checks the fields, shows a waiting form and starts a thread that percent-encodes
 * the text, reads the reply, and then shows either a success form with an Ok command or an error
 * form with a Back command. Those commands come back to commandAction, which returns either to the
 * remembered screen or to this form.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.MIDhack;

final class MessageForm
    extends Form implements CommandListener
{
    private MIDhack midlet;
    /**
     * The percent-encoded message is appended right after msg=, so the whole message travels in
     * the URL.
     */
    private String endpointUrl = "http://messages.example/reply.php?msg=";
    private Displayable previous; private Display display;
    private Command sendCommand, backCommand, okCommand, cancelCommand;
    private TextField nameField, messageField;
    private Localizer strings;
    private Form sendingForm;

    MessageForm(MIDhack midlet){
        super("");
        this.midlet = midlet;
        strings = ((TinyEncryptor)midlet).translator;
        setTitle(strings.translate("Avtor xabari"));
        sendCommand = new Command(strings.translate("Yubor"), Command.OK, 1);
        backCommand = new Command(strings.translate("Orqaga"), Command.OK, 1);
        okCommand = new Command(strings.translate("Ok"), Command.OK, 1);
        cancelCommand = new Command(strings.translate("Qaytarish"), Command.EXIT, 1);

        nameField = new TextField(strings.translate("Ism"), "", 255, TextField.ANY);
        messageField = new TextField(strings.translate("Xabar"), "", 10000, TextField.ANY);

        display = Display.getDisplay(midlet);
        // Captured before this form is shown, so Ok and cancel return to whatever screen opened
        // the form.
        previous = display.getCurrent();

        append(nameField);
        append(messageField);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

        // Built once and reused for every send.
        sendingForm = new Form(strings.translate("Kuting")+".");
        sendingForm.append(strings.translate("Xabar yuborilmoqda")+"...");

        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d){
        // Back comes from the error form and returns here with both fields still filled in.
        if (c == backCommand){
            display.setCurrent(this);
        }
        if (c == okCommand){
            display.setCurrent(previous);
        }
        if (c == cancelCommand){
            display.setCurrent(previous);
        }
        if (c == sendCommand){
            String name = nameField.getString();
            String message = messageField.getString();
            // An Alert set without a next screen returns to this form once dismissed, so nothing
            // is sent.
            if (name.length() == 0 || message.length() == 0){
                display.setCurrent(new Alert(strings.translate("Xato"),
                        strings.translate("Hamma maydon"), null, AlertType.INFO));
                return;
            }
            display.setCurrent(sendingForm);

            name = "Ga: "+name;
            name += "\n";
            name += message;
            // For name A and message Hi, the text becomes the MIDlet-Name value in brackets, a
            // newline, Ga: A, a newline, and then Hi.
            name = "("+midlet.getAppProperty("MIDlet-Name").concat(")\n")+name;

            final String text = name;
            // The request runs on its own thread, so the waiting screen shows and the event
            // thread stays free while the server answers.
            new Thread() {
                public void run() {
                    try {
                        byte[] bytes = (text+" ").getBytes("UTF-8");

                        String url = "";
                        // Every UTF-8 byte becomes %xx in lowercase hex. A byte of 0xC3 reads as
                        // -61, gets 256 added to make 195, and is written as %c3; a space gives
                        // %20.
                        for(int i=0; i<bytes.length; i++){
                            int valueAsChar = bytes[i];
                            if (valueAsChar < 0) valueAsChar += 256;
                            String valueAsString = Integer.toString(valueAsChar, 16);
                            if (valueAsString.length() < 2) valueAsString = "0"+valueAsString;
                            url += "%"+valueAsString;
                        }

                        InputConnection conn = (InputConnection) Connector.open(endpointUrl+url);
                        InputStream is = conn.openInputStream();
                        byte[] rawData = new byte[1000];
                        int total = 0, piece = 0;
                        while (piece != -1) {
                            // Reads at most 100 bytes at a time into a 1000-byte buffer. Past 900 bytes
                            // each read overwrites the last 100, so the start of a long reply is kept.
                            piece = is.read(rawData, Math.min(total, 900), 100);
                            total = Math.min(total + piece, 900);
                        }

                        // The -1 that ends the loop is also added to total, leaving it one short,
                        // and total+1 restores the count. A 40-byte reply gives 40, then 39, so 40
                        // bytes are decoded; an empty reply gives -1 and so an empty string.
                        String responseCodeString = new String(rawData, 0, total+1);
                        is.close();
                        conn.close();

                        // Any reply not starting with Ok. is treated as a failure and handled by
                        // the catch below.
                        if (responseCodeString.startsWith("Ok.") == false){
                            throw new Exception(strings.translate("Bunday server yo'q"+"."));
                        }

                        Form form = new Form(strings.translate("Bajarildi"));
                        form.append(strings.translate("Xabar yuborildi"));
                        form.addCommand(okCommand);
                        // The outer form is the listener, so the Ok command returns to the
                        // remembered screen.
                        form.setCommandListener(MessageForm.this);
                        display.setCurrent(form);


                    } catch (Exception ex) {
                        Form form = new Form(strings.translate("Xatolik =("));
                        form.append(ex.toString());
                        form.addCommand(backCommand);
                        form.setCommandListener(MessageForm.this);
                        display.setCurrent(form);
                    }
                }
            }.start();
        }
    }
}

/*
 * Shows text as a full-screen, scrollable, justified page and lets the user edit the visible page
 * in a TextBox. wrapLines splits the text into lines that fit the canvas width, keeping each
 * line's ending character. paint draws a title bar, one page of lines from scrollOffset, a
 * soft-key bar and a scroll bar. Key presses move scrollOffset, open the editor, or forward back
 * and save to the given listener. Applying an edit splices the page back into the text and wraps
 * everything again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.Canvas;
import teldetec.microedition.lcdui.MIDhack;

public final class TextEditorCanvas extends Canvas implements CommandListener {

    private Vector lines = new Vector(10,5);
    private int scrollOffset=0, canvasWidth, canvasHeight;
    private Font font = Font.getDefaultFont();
    private int lineHeight, linesPerPage, topMargin;
    private TextBox tb;

    private MIDhack midlet; private Settings config; private Palette theme;
    private Localizer strings; private CommandListener listener;
    Command saveCommand, backCommand;
    private Command applyCommand, cancelCommand, yesCommand, noCommand;

    String title;

    TextEditorCanvas(MIDhack midlet, CommandListener listener, String title, String text){
        this.midlet = midlet;
        strings = ((TinyEncryptor)midlet).translator;
        config = ((TinyEncryptor)midlet).config;
        theme = config.palette;
        // Sizes other than 0, 1 and 2 keep the default font set in the field.
        switch(config.fontSize){
            case 0: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); break;
            case 1: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); break;
            case 2: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE); break;
        }
        applyCommand = new Command(strings.translate("Qo'llash"), Command.OK,1);
        cancelCommand = new Command(strings.translate("Qaytish"), Command.CANCEL, 2);
        yesCommand = new Command(strings.translate("Ha"), Command.OK, 1);
        noCommand = new Command(strings.translate("Yo'q"), Command.EXIT, 2);

        saveCommand = new Command(strings.translate("Saqlash"), Command.OK, 1);
        backCommand = new Command(strings.translate("Orqaga"), Command.EXIT, 2);
        this.listener = listener;
        setFullScreenMode(true);
        canvasWidth = getWidth(); canvasHeight = getHeight();
        lineHeight = font.getHeight();
        // One row each is reserved for the title bar and the soft-key bar. With a height of 220
        // and 16-pixel lines, 13 rows give 11 text lines and a topMargin of (220-32-176)/2 = 6.
        linesPerPage = (canvasHeight/lineHeight)-2;
        topMargin = (canvasHeight - 2 * lineHeight - linesPerPage * lineHeight)/2;
        wrapLines(text);
        this.title = title;
    }

    /**
     * Lines keep their ending space or newline and no character is dropped at a break, so the join
     * equals the text given to wrapLines minus its carriage returns.
     */
    public final String getText(){
        String text = "";
        for(int i=0; i<lines.size(); i++)
            text += lines.elementAt(i);
        return text;
    }

    private void wrapLines(String text){
        lines.removeAllElements();

        if (text.length() == 0)
            return;
        StringBuffer textnbuff = new StringBuffer(text);

        int indx = 0;
        // Every carriage return is removed, one at index 0 too.
        while ((indx = textnbuff.toString().indexOf('\r')) >= 0){
            textnbuff.deleteCharAt(indx);
        }
        text = new String(textnbuff);

        String lineStringsItem = "";
        String curChar = null;
        // Characters are added one at a time, and the line is closed when it gets wider than
        // canvasWidth-5 or the character is a newline. A closing newline or space stays on the
        // line; any other character starts the next line, so if abcd fits but abcde does not, the
        // line is abcd and the next starts with e.
        for (int i=0; i<text.length(); i++) {
            lineStringsItem += (curChar = text.charAt(i)+"");
            if (
                   font.stringWidth(lineStringsItem) > canvasWidth-5 || curChar.charAt(0) == '\n'
            ){
                if (curChar.charAt(0) == '\n' || curChar.charAt(0) == ' ') {
                    lines.addElement(lineStringsItem);
                    lineStringsItem = "";
                } else {
                    lines.addElement(lineStringsItem.substring(0,lineStringsItem.length()-1));
                    lineStringsItem = curChar;
                }
            }
        }
        // The leftover tail becomes the last line; empty text gives no lines at all.
        if (lineStringsItem.length() > 0)
            lines.addElement(lineStringsItem);
    }

    public final void paint(Graphics g){
        g.setColor(theme.colors[2]); g.fillRect(0,0,canvasWidth, canvasHeight);
        g.setFont(font);

        g.setColor(theme.colors[0]); g.fillRect(0, 0, canvasWidth, lineHeight);
        g.setColor(theme.colors[1]); g.drawString(title, 4, 0, 0);
        //Separator lines
        if (topMargin >= 3){
            g.setColor(theme.colors[10]);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(0, lineHeight+topMargin-2, canvasWidth,lineHeight+topMargin-2);
            g.drawLine(0, canvasHeight-lineHeight-topMargin+1, canvasWidth,canvasHeight-lineHeight-topMargin+1);
            g.setStrokeStyle(Graphics.SOLID);
        }

        //Soft key bar
        g.setColor(theme.colors[6]); g.fillRect(0,canvasHeight-lineHeight, canvasWidth, lineHeight);
        g.setColor(theme.colors[7]); g.drawLine(0, canvasHeight-lineHeight, canvasWidth, canvasHeight-lineHeight);
        g.drawString(backCommand.getLabel(), 2, canvasHeight-lineHeight+1, 0);
        String saveCommandLabel = saveCommand.getLabel();
        g.drawString(saveCommandLabel, canvasWidth-2-font.stringWidth(saveCommandLabel), canvasHeight-lineHeight+1, 0);

        g.setColor(theme.colors[3]);
        for(int i=0; i<linesPerPage && i<lines.size(); i++){
                // clampScroll keeps scrollOffset at most lines.size()-linesPerPage, or 0 on a
                // short text, so i+scrollOffset stays inside the vector. cr is the line's last
                // character and tells paragraph ends apart from wrapped lines.
                String s = (String)lines.elementAt(i+scrollOffset), cr = s.charAt(s.length()-1)+"";

                String lineStringsItem = s.trim();
                //paragraph ends and the last line are not justified
                if (cr.charAt(0) == '\n' || i+scrollOffset == lines.size()-1)
                    g.drawString(lineStringsItem, 0,topMargin + (1+i)*lineHeight, 0);
                else {
                    // text justified across the width
                    float cs = (float) ((-7.0+canvasWidth-font.stringWidth(lineStringsItem))/lineStringsItem.length());
                    // cs spreads the free width, less 7 pixels, over the characters. With a width
                    // of 176 and text 150 pixels wide in 30 characters, each character is followed
                    // by 19/30, about 0.63, extra pixels.
                    float x = 0;
                    for (int j=0; j<lineStringsItem.length(); j++) {
                        g.drawChar(lineStringsItem.charAt(j), (int) x,
                            topMargin + (1+i)*lineHeight, 0);
                        x += font.charWidth(lineStringsItem.charAt(j))+cs;
                    }
                    // A line that ended on neither a space nor a newline was cut inside a word, so
                    // a 2-by-2 mark is drawn at its right edge.
                    if (cr.charAt(0) != ' '){
                        g.setColor(theme.colors[0]);
                        g.fillRect(canvasWidth-7,
                            topMargin + (1+i)*lineHeight+lineHeight/2, 2,2);
                        g.setColor(theme.colors[3]);
                    }
                }
        }

        g.setColor(theme.colors[10]);
        g.fillRect(canvasWidth-4,lineHeight, 4,canvasHeight-2*lineHeight);

        g.setColor(theme.colors[11]);
        int thumbOffset = 0, thumbHeight = canvasHeight-2*lineHeight;
        try {
            // Both lines divide by lines.size(); with no lines the division throws, and the catch
            // keeps the full-height thumb at the top. With 176 track pixels, 44 lines,
            // scrollOffset 11 and 11 lines per page, the thumb starts at 44 and is 44 pixels high.
            thumbOffset = (canvasHeight-2*lineHeight)*scrollOffset/lines.size();
            thumbHeight = (canvasHeight-2*lineHeight)*linesPerPage/lines.size();
        } catch (Exception ex){
        }
        // A text shorter than one page would give a thumb taller than the track, so its height is
        // capped.
        if (thumbHeight > canvasHeight-2*lineHeight)
            thumbHeight = canvasHeight-2*lineHeight;
        g.fillRect(canvasWidth-3,lineHeight+thumbOffset, 2,thumbHeight);
    }

    private void showEditor(){
        String text = "";
        // Only the visible page is edited, joined from the same lines that paint shows.
        for (int i=scrollOffset; i<scrollOffset+linesPerPage && i<lines.size(); i++)
            text += lines.elementAt(i);
        tb = new TextBox(strings.translate("O'zgartirish"), text, 10000, TextField.ANY);
        Display.getDisplay(midlet).setCurrent(tb);
        tb.addCommand(applyCommand);
        tb.addCommand(cancelCommand);
        tb.setCommandListener(this);
    }

    private void clampScroll(){
        // The upper bound is applied first and the lower bound second. For a text shorter than a
        // page the upper bound is negative, so scrollOffset ends at 0.
        if (scrollOffset > lines.size()-linesPerPage)
            scrollOffset = lines.size()-linesPerPage;
        if (scrollOffset<0) scrollOffset = 0;
    }

    public final void KeyPressed(int k){
        int oldScrollOffset = scrollOffset; String keyName;
        // Key codes missing from KeyMap.map become an empty name that matches no branch.
        if((keyName = (String)KeyMap.map.get(new Integer(k))) == null)
            keyName = "";
        if(keyName.equals("[DOWN]"))
            scrollOffset ++;
        else if(keyName.equals("[UP]"))
            scrollOffset--;
        else if(keyName.equals("[LEFT]"))
            scrollOffset -= linesPerPage;
        else if(keyName.equals("[RIGHT]"))
            scrollOffset += linesPerPage;
        else if(keyName.equals("[OK]"))
            showEditor();
        else if(keyName.equals("[Cancel]") || keyName.equals("[LeftSoftkey]"))
            listener.commandAction(backCommand, this);
        else if(keyName.equals("[RightSoftkey]"))
            listener.commandAction(saveCommand, this);
        else if(keyName.equals("[Minimize]")){
            Display.getDisplay(midlet).setCurrent(null);
        }
        clampScroll();
        if (oldScrollOffset != scrollOffset) repaint();
    }

    public final void commandAction(Command c, Displayable d){
        // Cancel asks for confirmation. Yes returns to the canvas without applying the TextBox
        // text, and no returns to the TextBox.
        if (c == cancelCommand) {
            Form f = new Form(c.getLabel());
            f.append(strings.translate("O'zgartirishlar qaytarildi")+"?");
            f.addCommand(yesCommand);
            f.addCommand(noCommand);
            f.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(f);
        }
        if (c == yesCommand)
            Display.getDisplay(midlet).setCurrent(this);
        if (c == noCommand)
            Display.getDisplay(midlet).setCurrent(tb);
        if (c == applyCommand){
            String text = tb.getString();
            // Marks the text as changed; the check stops a second * being added.
            if (!title.endsWith("*"))
                title = title+"*";

            //Concatenates strings (parts)
            String beginString = "";
            // Lines before and after the edited page stay as they were. Since lines keep their
            // endings, joining them with the new page and wrapping again rebuilds the whole text.
            for (int i=0; i<scrollOffset; i++)
                beginString += lines.elementAt(i);
            beginString += text;
            String endString = "";
            for (int i=scrollOffset+linesPerPage; i<lines.size(); i++)
                endString += lines.elementAt(i);
            wrapLines(beginString+endString); // reform all strings
            // The edit can shorten the text, so scrollOffset is pulled back into range before
            // repainting.
            clampScroll();
            repaint();
            // back to the canvas
            Display.getDisplay(midlet).setCurrent(this);
        }
    }
}

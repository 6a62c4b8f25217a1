import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

public final class FileCipher {

    static String transformFile(MIDhack midlet, String key, String path, String name, boolean decrypt)
        throws Exception
    {
        // Decryption strips the last four characters, expecting the ".cry" suffix that encryption
        // appends; a name shorter than four characters throws.
        String target = decrypt ? name.substring(0, name.length()-4) : name + ".cry";
        try {
            return processFile(midlet, key, path, name, target, decrypt);
        } catch(CipherException ex) {
            // On a cipher failure only the decrypt path has created a separate target file, so
            // only that is deleted; encryption writes over the source itself.
            if (decrypt) {
                //Delete corrupted decrypted file
                FileConnection corrupted = (FileConnection)Connector.open(path+target);
                corrupted.delete();
                corrupted.close();
            } 
            throw ex;
        }
    }

    private static String processFile
        (MIDhack midlet, String key,  String dir, String source, String target, boolean decoding)
        throws Exception
    {
        // Assumes the midlet is a TinyEncryptor; any other MIDhack fails here with a
        // ClassCastException.
        Localizer t = ((TinyEncryptor)midlet).translator;
        //Init encryption engine
        BufferedCipher cipher = new BufferedCipher(new Cipher(new BlockEngine()));
        cipher.init(!decoding,  new ByteData(key.getBytes()));
        //Progress form
        Form form = new Form(t.translate(decoding ? "Shreftni belgilash" : "Raqamlashtirildi"));
        form.append(source+"\n");
        int statusSI = form.append(new StringItem(t.translate("Bajarildi"), " -"));
        Displayable old = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(form);

        FileConnection file = (FileConnection)Connector.open(dir+source);
        int fileSize, readed, readTotal=0;
        // Converts the long size through its decimal text, so a file of 2 GiB or more makes
        // parseInt throw.
        fileSize = Integer.parseInt(new Long(file.fileSize()).toString());
        // An empty file is rejected before any stream is opened or written.
        if (fileSize == 0) throw new EmptyFileException();
        InputStream file_reader = file.openInputStream();
        // Called before any data is processed, so it acts only as a reset of the cipher state.
        cipher.doFinal();

        // Read buffer shared by source and target
        byte[] file_buffer = new byte[3*65536];
        // The first chunk is read before the output stream opens; when encrypting, the output goes
        // to the same file, so the read must come first.
        readTotal += (readed = file_reader.read(file_buffer));

        //Open streams to r/w
        if (decoding) {
            // The source connection is closed here; its open input stream keeps reading.
            file.close();
            file = (FileConnection)Connector.open(dir+target);
            file.create();
        }
        // When encrypting this is still the source connection, so ciphertext overwrites the source
        // in place and is renamed afterwards.
        OutputStream file_writer = file.openOutputStream();

        //Work loop...
        byte[] buff; int loopOffsetSize, totalOffsetSize=0;
        while(readed!= -1) {
            // Buffer sized from the cipher for this chunk, since output may differ from input by
            // buffered partial blocks.
            buff = new byte[cipher.getOutputSize(readed)];
            totalOffsetSize += (loopOffsetSize = cipher.processBytes(file_buffer, 0, readed, buff, 0));
            // The next chunk is read before the current output is written; readTotal only
            // grows on positive reads, so the percentage never counts the -1 end marker.
            if ((readed = file_reader.read(file_buffer)) > 0)
                readTotal += readed;
            file_writer.write(buff, 0, loopOffsetSize);
            ((StringItem)form.get(statusSI)).setText(" "+
                String.valueOf(readTotal * 100L / fileSize)+"%"
            );
        }
        // Smaller buffer for the final block; 65536/32 gives 2048 bytes.
        file_buffer = new byte[65536/32];
        //Finalize cipher
        try {
            loopOffsetSize = cipher.doFinal(file_buffer, 0);
            totalOffsetSize += loopOffsetSize;
            file_writer.write(file_buffer, 0, loopOffsetSize);
            file_writer.close();
        } catch(CipherException ex) {
            // The streams and the connection are closed before rethrowing so the caller can
            // delete the partial target file.
            file_writer.flush();
            file_writer.close();
            file_reader.close();
            file.close();
            throw ex;
        }
        file_reader.close();
        // Truncation removes stale trailing bytes when the written output is shorter than the
        // file's previous contents.
        file.truncate(totalOffsetSize);
        //Rename
        if (!decoding) {
            // Only the encrypt path renames, because it wrote into the source file.
            file.rename(target);
        } else {
            //Delete source file
            FileConnection source_file = (FileConnection)Connector.open(dir+source);
            source_file.delete();
            source_file.close();
        }
        file.close();
        Display.getDisplay(midlet).setCurrent(old);
        return target;
    }
}

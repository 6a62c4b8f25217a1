import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Re-encrypts a .cry/.cryt file: it is decrypted with one key and
 * encrypted again with another, with the progress shown on the form.
 */
public final class FileCryptTask extends FileTask {
	private String oldKey;
    private String newKey;
    /**
     * Sets the keys used for the re-encryption.
     * @param host
     * @param oldKey key the file is decrypted with
     * @param newKey key the file is encrypted with
     */
    FileCryptTask(MIDhack host, String oldKey, String newKey)
    {
    	super(host);
        this.oldKey = oldKey;
        this.newKey = newKey;
    }

	private FileConnection outFile;
    private StringItem progressItem;
    private StringItem infoItem;
    private String sourcePath;
    private String tempPath;

    /**
     * Re-encrypts the given .cry/.cryt file into a temporary file, then
     * deletes the original and gives the temporary file its name.
     * The progress (% of bytes read) is shown on the form.
     * @param path path of the file
     */
    public final void process(String path) {
        try {
        sourcePath = path;
        tempPath = sourcePath.concat(".tmp");
        outFile = null;
        FileConnection f = null;
        InputStream is = null;
        OutputStream os = null;
		try {
	        if (infoItem == null) {
	            infoItem = new StringItem("", sourcePath + "\n");
				form.append(infoItem);
	        } else {
		        infoItem.setText(sourcePath + "\n");
			}

	        if (progressItem == null) {
	            progressItem = new StringItem(strings.translate("Bajarildi"), " -");
			    form.append(progressItem);
	        }
	        
            if (sourcePath.endsWith(".cry") || sourcePath.endsWith(".cryt")) {
                // decrypt with the old key, encrypt with the new one
                f = (FileConnection) Connector.open("file://" + sourcePath);
                if (f.isDirectory()) {
                	f.close();
                	return;
                }
                BufferedCipher dc = new BufferedCipher(new Cipher(new BlockEngine()));
                dc.init(false, new ByteData(oldKey.getBytes()));

                BufferedCipher ec = new BufferedCipher(new Cipher(new BlockEngine()));
                ec.init(true, new ByteData(newKey.getBytes()));

                // The size is turned into an int via its decimal text, so files over
                // Integer.MAX_VALUE bytes fail to parse; an empty file raises EmptyFileException.
                int bytesize = Integer.parseInt(new Long(f.fileSize()).toString());
                if (bytesize == 0)
					throw new EmptyFileException();
                is = f.openInputStream();
                byte[] buff = new byte[196608];
                int r = is.read(buff);
            	// read counts bytes consumed for progress, e.g. 98304 of 196608 shows 50%.
            	int read = r;

                outFile = (FileConnection) Connector.open("file://" + tempPath);
                outFile.create();
                os = outFile.openOutputStream();
                
                int outputSize = 0;
                while (r != -1) {
                    // Each chunk is decrypted and then encrypted in turn, so memory is bounded by
                    // the 192 KiB buffer and not the file size.
                    byte[] outbuf = new byte[dc.getOutputSize(r)];
                    int processed = dc.processBytes(buff, 0, r, outbuf, 0);
                    // The next chunk is read before this chunk is encrypted, so read already
                    // includes it when the percentage is shown.
                    r = is.read(buff);
                	if (r > 0) {
                		read += r;
                	}
                    byte[] outbuf2 = new byte[ec.getOutputSize(processed)];
                    int written = ec.processBytes(outbuf, 0, processed, outbuf2, 0);
                    outputSize += written; 
                    os.write(outbuf2, 0, written);
                    progressItem.setText(" " + String.valueOf(read * 100L / bytesize) + "%");
                }
                byte[] data1 = new byte[2048];
                os.flush();
                // Remaining plaintext from the decryptor is pushed through the encryptor before
                // the encryptor itself is finalised; the 2048-byte buffers must hold each final
                // block.
                int returned = dc.doFinal(data1, 0);
                byte[] data2 = new byte[2048];
                returned = ec.processBytes(data1, 0, returned, data2, 0);
                outputSize += returned; 
                os.write(data2, 0, returned);
                returned = ec.doFinal(data1, 0);
                outputSize += returned; 
                os.write(data1, 0, returned);
                os.close();
                is.close();
                // The output is cut to the bytes actually written in case the temporary file
                // already existed with longer content.
                outFile.truncate(outputSize);
                // The original is deleted before the rename, since the temporary file takes its
                // bare file name within the same directory.
                f.delete();
                outFile.rename(sourcePath.substring(sourcePath.lastIndexOf('/') + 1, sourcePath.length()));
                outFile.close();
                f.close();
            }
        } catch (Exception e) {
            // on error close what is open and remove the partly written output file
            if (is != null) is.close();
            if (os != null) os.close();
            if (f != null) f.close();
            if (outFile != null) {
                outFile.delete();
                outFile.close();
            }
            // After removing the partial output the exception goes to the outer handler, which
            // rethrows it unchanged without a throws clause.
            throw e;
        }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

	public final String getTitle() {
		return strings.translate("Zahira kaliti");
	}

	public final String getFailureText() {
		return strings.translate("Zahiraga olinmadi") + ":\n";
	}

	public final boolean keepsListing() {
		return false;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Copies entries of one browser's folder into another browser's folder through FileConnection
 * streams; after a cut the source entry is removed once it is copied.
 */
final class FileTransfer {

    private ListScreen from;
    private ListScreen to;

    /**
     * When true, each source entry is deleted after it has been copied.
     */
    boolean cut;

    FileTransfer(ListScreen from, ListScreen to, MIDhack midlet, boolean cut) {
        this.from = from;
        this.to = to;
        this.cut = cut;
    }

    /**
     * Whether an entry of this name is already in the target folder.
     */
    final boolean exists(String name) throws IOException {
        FileConnection conn = this.open(this.to.title + name);
        boolean exists = conn.exists();
        conn.close();
        return exists;
    }

    /**
     * Copies the entry (a folder with all it holds) and, after a cut, deletes the source. An entry
     * that exists in the target is replaced; a folder is merged into the existing one.
     */
    final void transfer(String name) throws IOException {
        // A failing copy throws before the delete is reached, so a cut never removes a source
        // whose copy failed.
        this.copy(this.from.title + name, this.to.title + name);
        if (this.cut) {
            this.delete(this.from.title + name);
        }
    }

    private void copy(String source, String target) throws IOException {
        FileConnection in = this.open(source);
        FileConnection out = this.open(target);
        // A folder is told apart from a file only by its trailing "/".
        if (source.endsWith("/")) {
            // Listed before the target is made, so a folder pasted into itself is not copied again.
            Vector entries = this.list(in);
            if (!out.exists()) {
                out.mkdir();
            }
            // Both connections are closed before recursing, so open connections do not pile up
            // with depth.
            in.close();
            out.close();
            for (int i = 0; i < entries.size(); i++) {
                String entry = (String) entries.elementAt(i);
                this.copy(source + entry, target + entry);
            }
        } else {
            // A replaced file is deleted first: an output stream need not truncate it.
            if (out.exists()) {
                out.delete();
            }
            out.create();
            InputStream is = in.openInputStream();
            OutputStream os = out.openOutputStream();
            // Copies 8 KB at a time, so a file is never loaded whole.
            byte[] buff = new byte[8192];
            int r;
            while ((r = is.read(buff)) != -1) {
                os.write(buff, 0, r);
            }
            os.close();
            is.close();
            in.close();
            out.close();
        }
    }

    /**
     * A folder's entries are deleted before the folder itself.
     */
    private void delete(String path) throws IOException {
        FileConnection conn = this.open(path);
        if (path.endsWith("/")) {
            Vector entries = this.list(conn);
            for (int i = 0; i < entries.size(); i++) {
                this.delete(path + entries.elementAt(i));
            }
        }
        // The entries were deleted first, so the folder is empty here.
        conn.delete();
        conn.close();
    }

    /**
     * All entries of a folder, hidden ones too.
     */
    static Vector list(FileConnection conn) throws IOException {
        Vector entries = new Vector();
        // Listing "*" with includeHidden true returns every entry, and folder names come with a
        // trailing "/".
        for (Enumeration e = conn.list("*", true); e.hasMoreElements(); ) {
            entries.addElement(e.nextElement());
        }
        return entries;
    }

    private FileConnection open(String path) throws IOException {
        return (FileConnection) Connector.open("file://" + path);
    }
}

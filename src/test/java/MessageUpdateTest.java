/*
 * Tests the Send reply and Check for update entries against a separate JVM running the stub server
 * from stubs/MessageServer.java. The phone's HTTP requests reach the stub because the
 * http.proxyHost and http.proxyPort properties point at it, so changing proxyPort redirects the
 * next request. The stub writes received messages to msgs and serves jad as the descriptor, both
 * in one temporary folder. Each helper starts a new phone through Phone.startEnglish, so the tests
 * share only the stub.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Message to the author and update check against the stubs/ server, reached through the HTTP proxy properties. */
public class MessageUpdateTest {
    static File msgs, jad;
    static Process stub;
    static int port;

    @BeforeClass
    public static void startStub() throws Exception {
        // Opening and closing a socket on port 0 yields a free port number, which the stub then
        // binds.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        File dir = Files.createTempDirectory("stub").toFile();
        msgs = new File(dir, "messages.txt");
        jad = new File(dir, "TinyEncryptor.jad");
        stub(true);
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub(false);
    }

    /** Stops the stub, and with on starts it again; returns once it listens. */
    static void stub(boolean on) throws Exception {
        // waitFor ensures the old process is gone before a new one binds the same port.
        if (stub != null) { stub.destroy(); stub.waitFor(); }
        if (!on) return;
        // The java launcher runs the single source file directly, with the port and both file
        // paths as its arguments.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MessageServer.java",
            "" + port, msgs.getPath(), jad.getPath()).redirectErrorStream(true).start();
        // Blocks until the stub prints its first line; stderr feeds the same stream because the
        // streams are merged.
        new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }

    /** From the program's start, the Service menu's entry. */
    static void open(String entry) throws Exception {
        Phone.startEnglish();
        Phone.command("Service...");
        Phone.command(entry);
    }

    static void send(String name, String message) throws Exception {
        open("Send reply");
        Phone.set("Your name", name);
        Phone.set("Message", message);
        Phone.command("Send");
    }

    /** Serves a descriptor with that line, runs the update check; the form once the reply is in. */
    static String check(String line) throws Exception {
        // The descriptor the stub serves carries the given line between the name and vendor lines.
        Files.write(jad.toPath(), ("MIDlet-Name: TinyEncryptor\n" + line + "\nMIDlet-Vendor: x\n").getBytes());
        open("Check for update");
        // The check runs in the background, so the loop waits until the waiting text has been
        // replaced.
        Phone.until(() -> !Phone.text().contains("Connecting to server"));
        return Phone.text();
    }

    @Test(timeout = 60000)
    public void message() throws Exception {
        send("Ali", "");
        assertTrue(Phone.text().contains("Fill all fields"));
        // A rejected form sends nothing, so the stub never creates the messages file.
        assertFalse(msgs.exists());
        // A line break and a non-ASCII letter check that the text arrives intact as UTF-8.
        send("Ali", "Salom,\nqo'shiq ü");
        assertTrue(Phone.text(), Phone.text().contains("Message had been sent"));
        assertTrue(new String(Files.readAllBytes(msgs.toPath()), "UTF-8")
            .contains("(TinyEncryptor)\nGa: Ali\nSalom,\nqo'shiq ü"));
        Phone.command("Ok");
        assertTrue(Phone.current() instanceof ListScreen);
        // a server slow to answer: the waiting screen shows while the phone goes on
        try (ServerSocket slow = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + slow.getLocalPort());
            send("Ali", "Salom");
            // The waiting screen is current while the request is still unanswered, so sending does
            // not hold up the event thread.
            assertTrue(Phone.text(), Phone.text().startsWith("Wait."));
            try (Socket s = slow.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                while (!in.readLine().isEmpty()) ;
                s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nOk.".getBytes());
            }
            Phone.until(() -> Phone.text().contains("Message had been sent"));
        } finally {
            // The stub's port is restored even when an assert fails, for the tests that follow.
            System.setProperty("http.proxyPort", "" + port);
        }
    }

    @Test(timeout = 60000)
    public void update() throws Exception {
        String t = check("MIDlet-Version: 1.0.0");
        assertTrue(t, t.contains("Current version: 1.0.0") && t.contains("latest version"));
        t = check("MIDlet-Version: 1.1.0");
        assertTrue(t, t.contains("Available version: 1.1.0"));
        // The headless phone answers false to platformRequest, so the MIDlet goes on.
        Phone.command("Download update");
        Phone.command("Back");
        assertTrue(Phone.current() instanceof ListScreen);
    }

    @Test(timeout = 60000)
    public void serverErrors() throws Exception {
        // A descriptor without a MIDlet-Version line counts as a server error.
        assertTrue(check("MIDlet-Jar-URL: x.jar").contains("Error connecting to server"));
        // With the stub stopped nothing listens on the proxy port, so both the update check and
        // the message fail; finally starts it again for later tests.
        stub(false);
        try {
            assertTrue(check("MIDlet-Version: 1.1.0").contains("Error connecting to server"));
            send("Ali", "Salom");
            assertTrue(Phone.text(), Phone.text().contains("Error while sending"));
        } finally {
            stub(true);
        }
    }
}

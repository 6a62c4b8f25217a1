// Stands in for the author's site at messages.example, which cannot be reached here. Written from
// the calls of MessageForm and UpdateForm; it is not the author's code.
//   /reply.php?msg=...   decodes the message (UTF-8); a message as MessageForm sends it,
//                        "(" name ")" line, "Ga: " line, text, is appended to MESSAGES_FILE and
//                        answered "Ok."; anything else gets an error line and is not stored.
//   /TinyEncryptor.jad   answers with the descriptor JAD_FILE.
// Run: java stubs/MessageServer.java PORT MESSAGES_FILE JAD_FILE   (listens on 127.0.0.1 only)
// The MIDlet keeps its http://messages.example/ addresses and reaches this server through
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

public class MessageServer {
    static final Pattern MESSAGE = Pattern.compile("\\([^\\n]*\\)\\nGa: [^\\n]*\\n.*", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path messages = Path.of(args[1]);
        Path jad = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/reply.php", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String msg = query != null && query.startsWith("msg=")
                ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : "";
            if (!MESSAGE.matcher(msg).matches()) {
                send(ex, 200, "text/plain; charset=UTF-8", "Error: not a message.\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (MessageServer.class) {
                Files.writeString(messages, msg + "\n----\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            send(ex, 200, "text/plain; charset=UTF-8", "Ok.".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/TinyEncryptor.jad", ex ->
            send(ex, 200, "text/vnd.sun.j2me.app-descriptor", Files.readAllBytes(jad)));
        server.createContext("/", ex -> send(ex, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8)));
        server.start();
        System.out.println("MessageServer on 127.0.0.1:" + port);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

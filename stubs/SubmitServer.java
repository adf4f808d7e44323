// Stand-in for the app's server, which can't be had here: the two calls that the submit code makes.
// POST /apiv3/uploadFile stores the multipart file and gives its object name and a session cookie;
// POST /apiv3/submitItem/{sectionId} takes an item's form fields. It prints what it takes.
// Run: java stubs/SubmitServer.java [port] (8089, the app's app_base_url, by default).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SubmitServer {
    static final Map<String, String> sessionOfObject = new ConcurrentHashMap<>();
    static Path store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        store = Files.createTempDirectory("submit-uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apiv3/uploadFile", SubmitServer::upload);
        server.createContext("/apiv3/submitItem/", SubmitServer::submitItem);
        server.start();
        System.out.println("listening on 127.0.0.1:" + port + ", uploads in " + store);
    }

    // Bytes as ISO-8859-1 text keep every byte as one char, so a file's bytes survive the split
    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    static void upload(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            answer(exchange, "{\"stat\":\"not_multipart\"}", null);
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null, fileBytes = null;
        for (String part : body(exchange).split("\r\n--" + contentType.substring(at + 9))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), value = part.substring(end + 4);
            String name = attribute(head, "name");
            if (head.contains("filename=")) {
                fileName = attribute(head, "filename");
                fileBytes = value;
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (fileBytes == null) {
            answer(exchange, "{\"stat\":\"no_file\"}", null);
            return;
        }
        String objectName = Path.of(fields.getOrDefault("filename", fileName)).getFileName().toString();
        Path saved = store.resolve(objectName);
        Files.write(saved, fileBytes.getBytes(StandardCharsets.ISO_8859_1));
        String session = "session=" + UUID.randomUUID();
        sessionOfObject.put(objectName, session);
        System.out.println("uploadFile " + fields + " stored " + Files.size(saved) + " bytes at " + saved);
        answer(exchange, "{\"stat\":\"ok\",\"file\":{\"object_name\":\"" + objectName + "\"}}", session + "; path=/");
    }

    static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        return at < 0 ? null : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
    }

    static void submitItem(HttpExchange exchange) throws IOException {
        String sectionId = exchange.getRequestURI().getPath().substring("/apiv3/submitItem/".length());
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        String text = fields.getOrDefault("submit_text", ""), objectName = fields.getOrDefault("submit_object_name", "");
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String stat = "ok";
        if (text.isEmpty() && objectName.isEmpty())
            stat = "empty_item";
        else if (!objectName.isEmpty() && !cookie.equals(sessionOfObject.get(objectName)))
            stat = "not_your_object";
        System.out.println("submitItem section " + sectionId + " " + fields + " -> " + stat);
        answer(exchange, "{\"stat\":\"" + stat + "\"}", null);
    }

    static void answer(HttpExchange exchange, String json, String cookie) throws IOException {
        if (cookie != null)
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

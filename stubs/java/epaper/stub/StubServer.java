/*
 * Stand-in for the app's server, which can't be had here. A small HTTP server over the data
 * folder stubs/data: synch.json (with Last-Modified, and 304 for an If-Modified-Since that is not
 * older than the file), edition.json, banner.json and the page files of the editions. "{base}" in
 * a JSON file becomes this server's own address. Page files are kept for one week of dates:
 * /pages/<paper>/<edition>/<yyyy-MM-dd>/<n>.pdf serves pages/<paper>/<edition>/<n>.pdf when the
 * date lies within the last seven days. Anything else is 404.
 */
package epaper.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern PAGE = Pattern.compile("/pages/([\\w-]+)/([\\w-]+)/(\\d{4}-\\d{2}-\\d{2})/(\\d+)\\.pdf");
    private final HttpServer server;
    private final File dataDir;
    private final String base;

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.base = "http://localhost:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        Matcher page = PAGE.matcher(path);
        if (page.matches()) {
            if (withinLastWeek(page.group(3))) {
                file = new File(dataDir, "pages/" + page.group(1) + "/" + page.group(2) + "/" + page.group(4) + ".pdf");
            }
        } else if (path.matches("/[\\w-]+\\.json")) {
            file = new File(dataDir, path.substring(1));
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Instant modified = Instant.ofEpochMilli(file.lastModified() / 1000 * 1000);
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.atZone(ZoneOffset.UTC)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(modified)) {
            send(exchange, 304, null);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        }
        send(exchange, 200, body);
    }

    private static boolean withinLastWeek(String date) {
        try {
            LocalDate day = LocalDate.parse(date);
            LocalDate today = LocalDate.now();
            return !day.isAfter(today) && day.isAfter(today.minusDays(7));
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        boolean empty = body == null || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        new StubServer(port, data).start();
        System.out.println("Stub server on http://localhost:" + port + "/ serving " + data);
    }
}

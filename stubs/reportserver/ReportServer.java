// Stand-in for the dictionary's report server (dictsite.example's noword_report.php and
// reports.example's word_report_dict_alert.php), which can't be reached here; for local runs and
// tests.
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on any host name, over HTTP and optionally HTTPS:
 * <ul>
 * <li>{@code /ajax/noword_report.php?wd=WORD}: the missing-word report; "ok" when wd is non-blank,
 * else "error" with status 400;</li>
 * <li>{@code /dic/word_report_dict_alert.php?word=WORD} or {@code ?type=TYPE&id=NUMBER}: the
 * word-edit report; "true" for a non-blank word, or a non-blank type with a numeric id, else
 * "false" with status 400.</li>
 * </ul>
 * Any request method is accepted. Each well-formed report is kept, in arrival order, as
 * "noword:WORD", "edit:word=WORD" or "edit:type=TYPE,id=ID" (values URL-decoded as UTF-8).
 */
public class ReportServer {
    static final String NOWORD_PATH = "/ajax/noword_report.php";
    static final String EDIT_PATH = "/dic/word_report_dict_alert.php";

    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+");

    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final boolean print;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "report-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;

    private ReportServer(boolean print) {
        this.print = print;
    }

    /**
     * Starts the server on httpPort and, unless httpsPort is negative, on httpsPort with the key
     * and certificate from keyStore (PKCS12, protected by password).
     */
    public static ReportServer start(int httpPort, int httpsPort, File keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        return start(httpPort, httpsPort, keyStore, password, false);
    }

    private static ReportServer start(int httpPort, int httpsPort, File keyStore, char[] password,
            boolean print) throws IOException, GeneralSecurityException {
        // The key store is read before any port is bound, and each server is started as soon as
        // it is bound: stopping an HttpServer that was never started leaves its port bound.
        SSLContext ssl = httpsPort >= 0 ? sslContext(keyStore, password) : null;
        ReportServer server = new ReportServer(print);
        try {
            server.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
            server.setUp(server.http);
            server.http.start();
            if (ssl != null) {
                server.https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
                server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setUp(server.https);
                server.https.start();
            }
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    private static SSLContext sslContext(File keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void setUp(HttpServer server) {
        server.createContext(NOWORD_PATH, exchange -> handle(exchange, NOWORD_PATH, this::noWord));
        server.createContext(EDIT_PATH, exchange -> handle(exchange, EDIT_PATH, this::edit));
        server.setExecutor(executor);
    }

    /** The well-formed reports received so far, in arrival order (a snapshot). */
    public List<String> reports() {
        synchronized (reports) {
            return Collections.unmodifiableList(new ArrayList<>(reports));
        }
    }

    /** Stops both servers at once, without waiting for exchanges in progress. */
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    /** Answer to one request: status, body, and the report to keep (null for none). */
    private static final class Answer {
        final int status;
        final String body;
        final String report;

        Answer(int status, String body, String report) {
            this.status = status;
            this.body = body;
            this.report = report;
        }
    }

    private interface Endpoint {
        Answer answer(Map<String, String> query);
    }

    private Answer noWord(Map<String, String> query) {
        String wd = query.get("wd");
        if (isBlank(wd)) {
            return new Answer(400, "error", null);
        }
        return new Answer(200, "ok", "noword:" + wd);
    }

    private Answer edit(Map<String, String> query) {
        String word = query.get("word");
        if (!isBlank(word)) {
            return new Answer(200, "true", "edit:word=" + word);
        }
        String type = query.get("type");
        String id = query.get("id");
        if (!isBlank(type) && id != null && NUMBER.matcher(id).matches()) {
            return new Answer(200, "true", "edit:type=" + type + ",id=" + id);
        }
        return new Answer(400, "false", null);
    }

    private void handle(HttpExchange exchange, String path, Endpoint endpoint) throws IOException {
        try (exchange) {
            try (InputStream body = exchange.getRequestBody()) {
                body.transferTo(OutputStream.nullOutputStream());
            }
            Answer answer;
            if (!exchange.getRequestURI().getPath().equals(path)) {
                // A context matches by prefix; only the exact path is served.
                answer = new Answer(404, "not found", null);
            } else {
                Map<String, String> query;
                try {
                    query = parseQuery(exchange.getRequestURI().getRawQuery());
                } catch (IllegalArgumentException e) {
                    query = null; // malformed %-escape
                }
                answer = query == null ? new Answer(400, path.equals(NOWORD_PATH) ? "error" : "false", null)
                        : endpoint.answer(query);
            }
            if (answer.report != null) {
                reports.add(answer.report);
                if (print) {
                    System.out.println(answer.report);
                }
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Decodes a raw query string; the first occurrence of a name wins. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.putIfAbsent(name, value);
        }
        return query;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * Runs the server standalone on ports 80 and 443, printing each report to stdout. The key
     * store is args[0], else the system property report.keystore, else
     * target/report-server/server.p12; its password is "changeit".
     */
    public static void main(String[] args) throws Exception {
        String path = args.length > 0 ? args[0]
                : System.getProperty("report.keystore", "target/report-server/server.p12");
        File keyStore = new File(path);
        if (!keyStore.isFile()) {
            System.err.println("ReportServer: key store not found: " + keyStore.getAbsolutePath());
            System.exit(1);
        }
        ReportServer server = start(80, 443, keyStore, "changeit".toCharArray(), true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ReportServer: listening on http :80 and https :443");
    }
}

// Stand-in for the dictionary's report server (dictsite.example's noword_report.php and
// reports.example's word_report_dict_alert.php), which can't be reached here; for local runs and
// tests.
package reportserver;

import com.sun.net.httpserver.HttpExchange;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on any host name, over HTTP and HTTPS:
 * {@code /ajax/noword_report.php?wd=WORD}, the missing-word report, answered "ok" when wd is
 * non-blank, else "error" with status 400; and {@code /dic/word_report_dict_alert.php?word=WORD}
 * or {@code ?type=TYPE&id=NUMBER}, the word-edit report, answered "true" for a non-blank word or a
 * non-blank type with a numeric id, else "false" with status 400. Each well-formed report is kept
 * as "noword:WORD", "edit:word=WORD" or "edit:type=TYPE,id=ID".
 */
public class ReportServer {
    private final List<String> reports = new ArrayList<>();
    private final boolean print;
    private HttpServer http;
    private HttpsServer https;

    private ReportServer(boolean print) {
        this.print = print;
    }

    /**
     * Starts the server on httpPort and httpsPort, with the key and certificate of keyStore
     * (PKCS12, protected by password) for HTTPS.
     */
    public static ReportServer start(int httpPort, int httpsPort, File keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        return start(httpPort, httpsPort, keyStore, password, false);
    }

    private static ReportServer start(int httpPort, int httpsPort, File keyStore, char[] password, boolean print)
            throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        ReportServer server = new ReportServer(print);
        server.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        server.https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{server.http, server.https}) {
            s.createContext("/ajax/noword_report.php", server::noWord);
            s.createContext("/dic/word_report_dict_alert.php", server::edit);
            s.start();
        }
        return server;
    }

    /** The well-formed reports received so far, in arrival order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void noWord(HttpExchange exchange) throws IOException {
        String wd = query(exchange).get("wd");
        answer(exchange, isBlank(wd) ? null : "noword:" + wd, "ok", "error");
    }

    private void edit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String word = query.get("word"), type = query.get("type"), id = query.get("id");
        String report = !isBlank(word) ? "edit:word=" + word
                : !isBlank(type) && id != null && id.matches("[0-9]+") ? "edit:type=" + type + ",id=" + id : null;
        answer(exchange, report, "true", "false");
    }

    /** Keeps a well-formed report and answers yes; a malformed one gets no with status 400. */
    private void answer(HttpExchange exchange, String report, String yes, String no) throws IOException {
        if (report != null) {
            synchronized (this) {
                reports.add(report);
            }
            if (print) System.out.println(report);
        }
        byte[] body = (report != null ? yes : no).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(report != null ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * Runs the server on ports 80 and 443, printing each report. The key store is args[0], else
     * target/report-server/server.p12; its password is "changeit".
     */
    public static void main(String[] args) throws Exception {
        File keyStore = new File(args.length > 0 ? args[0] : "target/report-server/server.p12");
        start(80, 443, keyStore, "changeit".toCharArray(), true);
        System.out.println("ReportServer: listening on http :80 and https :443");
    }
}

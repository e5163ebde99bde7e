/*
 * Stand-in for the game's highscore server at http://highscore.example/a1serverzahlenspiel,
 * which is not to be had here. It keeps the entries in memory, one list per game (tamashi).
 * GET /a1serverzahlenspiel?tamashi=&name=&iq=&daten=&max= stores the entry unless iq is 0 and
 * answers, as text/plain in UTF-8, the game's best entries by IQ, at most max, one a line:
 * rank, name followed by daten, IQ, separated by tabs. A request in proxy form (GET http://...)
 * is answered the same way, so the app reaches it with http.proxyHost/http.proxyPort.
 *
 * Start: java -cp target/classes example.highscore.HighscoreServer PORT
 */
package example.highscore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor binds and starts the server at once, and each request runs handle. handle splits
 * the raw query on & and =, decoding values as UTF-8. Under the lock on spiele, it adds the entry,
 * re-sorts that game's list by falling IQ and writes the first max lines. A missing max lists
 * nothing, and a non-numeric iq or max gets status 400.
 */
public class HighscoreServer implements HttpHandler {

    private static class Eintrag {
        final String name;
        final int iq;

        Eintrag(String name, int iq) {
            this.name = name;
            this.iq = iq;
        }
    }

    private final Map<String, List<Eintrag>> spiele = new HashMap<>();
    private final HttpServer server;

    /** Listens on the loopback address; port 0 takes a free one. */
    public HighscoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/a1serverzahlenspiel", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> parameter = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String paar : query == null ? new String[0] : query.split("&")) {
            int gleich = paar.indexOf('=');
            if (gleich > 0) {
                parameter.put(paar.substring(0, gleich), decode(paar.substring(gleich + 1)));
            }
        }
        StringBuilder antwort = new StringBuilder();
        int code = 200;
        try {
            int iq = Integer.parseInt(parameter.getOrDefault("iq", "0"));
            int max = Integer.parseInt(parameter.getOrDefault("max", "0"));
            synchronized (spiele) {
                List<Eintrag> liste = spiele.computeIfAbsent(parameter.getOrDefault("tamashi", ""),
                        k -> new ArrayList<>());
                if (iq != 0) {
                    liste.add(new Eintrag(parameter.getOrDefault("name", "")
                            + parameter.getOrDefault("daten", ""), iq));
                    liste.sort((a, b) -> Integer.compare(b.iq, a.iq));
                }
                for (int i = 0; i < Math.min(max, liste.size()); i++) {
                    antwort.append(i + 1).append('\t').append(liste.get(i).name).append('\t')
                            .append(liste.get(i).iq).append('\n');
                }
            }
        } catch (NumberFormatException e) {
            code = 400;
            antwort.append("iq and max must be whole numbers\n");
        }
        byte[] body = antwort.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String wert) throws UnsupportedEncodingException {
        return URLDecoder.decode(wert, "UTF-8");
    }

    public static void main(String[] args) throws IOException {
        HighscoreServer server = new HighscoreServer(Integer.parseInt(args[0]));
        System.out.println("Highscore stand-in on http://127.0.0.1:" + server.getPort()
                + "/a1serverzahlenspiel");
    }
}

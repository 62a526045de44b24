// Stand-in for the game's score server, which cannot be had here: a plain HTTP server on 127.0.0.1
// answering GET /gamescore/addscore.asp?GameName=..&PlayerName=..&Score=..&Gate=..&Memo=..
// with "Err|2" for an empty name, "Err|6" for a score below 0, else "OK", printing each entry it takes.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, System.out);
    }

    /** Starts the server on the port (0 for a free one), printing each entry taken to log. */
    public static HttpServer start(int port, final PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gamescore/addscore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> entry = new HashMap<String, String>();
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : (query == null ? "" : query).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        entry.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String name = entry.get("PlayerName");
                String answer;
                if (name == null || name.length() == 0) {
                    answer = "Err|2";
                } else if (Integer.parseInt(entry.get("Score")) < 0) {
                    answer = "Err|6";
                } else {
                    answer = "OK";
                    log.println("score: " + entry.get("GameName") + " " + name + " " + entry.get("Score")
                            + " gate " + entry.get("Gate") + " memo " + entry.get("Memo"));
                }
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}

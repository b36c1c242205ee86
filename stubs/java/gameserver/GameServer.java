// Stand-in for the game's server, HTTPS on 127.0.0.1 port 443 (or the port given as argument),
// with the key and certificate in the key store that javax.net.ssl.keyStore names.
// Login check: GET with app, sdk, uin and sess all given and non-empty answers SUCCESS, else FAIL.
// Order: POST /yijie/createorder answers the price to charge in fen from the form's paid_amount
// in yuan, or error when that is missing or not a number.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class GameServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", GameServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        if (exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                answer = Long.toString(Math.round(Double.parseDouble(params(form).get("paid_amount")) * 100));
            } catch (RuntimeException e) {
                answer = "error";
            }
        } else {
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            boolean given = true;
            for (String name : new String[] {"app", "sdk", "uin", "sess"})
                given &= query.get(name) != null && !query.get(name).isEmpty();
            answer = given ? "SUCCESS" : "FAIL";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}

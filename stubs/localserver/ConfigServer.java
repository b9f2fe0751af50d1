package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's config server (app.calc.engine.ConfigFetchTask posts to it from the
 * splash screen): answers with the values of config.json beside this file, read on each request,
 * its "aesKey" encrypted as the real server sends it (ServerKeys), and "{server}" in a value
 * replaced by this server's base URL (the promo icon that UpdateServer serves).
 */
public class ConfigServer implements HttpHandler {

    public static final File CONFIG = new File("stubs/localserver/config.json");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8)
                    .replace("{server}", LocalServers.base()));
            if (config.has("aesKey")) {
                config.put("aesKey", ServerKeys.encrypt(config.getString("aesKey")));
            }
            send(exchange, 200, config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

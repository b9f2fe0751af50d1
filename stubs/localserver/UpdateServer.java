package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's update server. The start-up check (app.util3.UpdateChecker) and the
 * settings check (app.util3.UpdateCheckTask) post aidx, apkname and currentversion to
 * /app/AppUpdate; the version on offer is the one in update.json beside this file, read on each
 * request. A posted version code below it gets isUpdate 1 with that version's name, notes, prompt
 * limits (updaterate days apart, updatetimes prompts) and the URL of its APK on this server; any
 * other gets isUpdate 0. It also serves that APK (/app/download/) and the promo icon that
 * config.json names (/app/promo/promo.png).
 */
public class UpdateServer implements HttpHandler {

    public static final File DIR = new File("stubs/localserver");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject offer = new JSONObject(new String(Files.readAllBytes(new File(DIR, "update.json").toPath()), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/app/AppUpdate")) {
                JSONObject reply = new JSONObject();
                int current = Integer.parseInt(form(exchange).get("currentversion"));
                if (current < offer.getInt("versionCode")) {
                    reply.put("isUpdate", 1);
                    for (String key : new String[]{"version", "updaterate", "updatetimes", "updatedesc"}) {
                        reply.put(key, offer.get(key));
                    }
                    reply.put("apkUrl", LocalServers.base() + "/app/download/" + offer.getString("apk"));
                } else {
                    reply.put("isUpdate", 0);
                }
                ConfigServer.send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/download/" + offer.getString("apk"))) {
                ConfigServer.send(exchange, 200, Files.readAllBytes(new File(DIR, offer.getString("apk")).toPath()));
            } else if (path.equals("/app/promo/promo.png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                ConfigServer.send(exchange, 200, Files.readAllBytes(new File(DIR, "promo.png").toPath()));
            } else {
                ConfigServer.send(exchange, 404, path.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ConfigServer.send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The posted form's fields, decoded. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A form body's name=value pairs, split on '&' and the first '=', values URL-decoded. */
    static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}

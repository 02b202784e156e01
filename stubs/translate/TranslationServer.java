// Stand-in for the translation service's v1.5 JSON API, which can't be had here: an HTTP server on
// 127.0.0.1 whose GET api/v1.5/tr.json/translate?key=&text=&lang=from-to answers
// {"code":200,"lang":"from-to","text":["[from-to] text"]}: the text marked with the direction asked.
package translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslationServer {

    /** Starts the service on a free loopback port; returns its base URL, as Retrofit takes it. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1.5/tr.json/translate", TranslationServer::translate);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String lang = query.getOrDefault("lang", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("lang", lang);
        JsonArray text = new JsonArray();
        text.add("[" + lang + "] " + query.getOrDefault("text", ""));
        answer.add("text", text);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

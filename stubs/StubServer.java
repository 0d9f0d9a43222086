/*
 * Stand-in for the app's server, which can't be had here: a small working replacement for the four
 * calls that NetworkUtils makes, answering from a JSON data file (see data.json beside it) and from
 * each request. Device activation is a licence check, and this replacement refuses every code.
 *
 * Run: java -cp <gson jar> stubs/StubServer.java PORT DATA_FILE   (the README gives the command)
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the data file once in start, so changes to it take effect only after a restart, then sends
 * each request to answer, which chooses a reply by URL path alone. Each known path gets HTTP 200
 * with a JSON object of code, msg and data, where code 0 means success. Any other path gets a 404
 * with no body.
 */
public class StubServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("StubServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Serves on 127.0.0.1:port (0 takes a free one) until stopped. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JsonObject data) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
        JsonObject response;
        switch (exchange.getRequestURI().getPath()) {
            case "/video/setupInfo":
                response = result(0, "成功", data.get("setupInfo"));
                break;
            case "/video/activate":
                response = result(1, "激活码无效", null);
                break;
            case "/video/diversity/list":
                response = result(0, "成功", page(data.getAsJsonArray("episodes"), request));
                break;
            case "/video/diversity/get":
                response = episode(data.getAsJsonArray("episodes"), request);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = new Gson().toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The episodes of request.videoId, page pageNo (from 1) of pageSize. */
    private static JsonObject page(JsonArray episodes, JsonObject request) {
        long videoId = request.get("videoId").getAsLong();
        int pageSize = request.get("pageSize").getAsInt();
        int skip = (request.get("pageNo").getAsInt() - 1) * pageSize;
        JsonArray list = new JsonArray();
        for (JsonElement episode : episodes) {
            if (episode.getAsJsonObject().get("videoId").getAsLong() == videoId && skip-- <= 0 && list.size() < pageSize) {
                list.add(episode);
            }
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        return page;
    }

    private static JsonObject episode(JsonArray episodes, JsonObject request) {
        long id = request.get("id").getAsLong();
        for (JsonElement episode : episodes) {
            if (episode.getAsJsonObject().get("id").getAsLong() == id) {
                return result(0, "成功", episode);
            }
        }
        return result(1, "剧集不存在", null);
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }
}

/*
 * Stand-in for the eguide server, which can't be had here: handbook.example (the API) and
 * eguides.example (media) both reach this JDK-only HTTPS server on 127.0.0.1:443 through the
 * test JVM's hosts file and truststore (see pom.xml). It answers from a working copy of its data
 * folder (stubs/server/data), read on every request, so a test changes the server by changing
 * that copy (a newer version, a changed password). Started once per test JVM.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EguideServer {

    public static final String API = "https://handbook.example";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer server;

    private EguideServer() {
    }

    /** The working copy of the data folder that the server answers from. */
    public static Path data() {
        return Paths.get(System.getProperty("standin.work", "target/standin/work"));
    }

    /** Starts the server unless it runs already, on a fresh copy of the data folder. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return; // started by another class loader of this JVM, on the same data folder
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", EguideServer::handle);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
    }

    /** Replaces the working copy with the data folder as committed. */
    public static void reset() throws IOException {
        Path source = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
        Path work = data();
        if (Files.exists(work)) {
            try (Stream<Path> old = Files.walk(work)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        try (Stream<Path> files = Files.walk(source)) {
            files.forEach(p -> {
                try {
                    Files.copy(p, work.resolve(source.relativize(p).toString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    public static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data().resolve(file)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public static void write(String file, JsonElement json) throws IOException {
        Files.write(data().resolve(file), new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Sets one top-level field of a data file. */
    public static void set(String file, String field, String value) throws IOException {
        JsonObject json = read(file);
        json.addProperty(field, value);
        write(file, json);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.startsWith("/get_eguide_current_version_json/")) {
                eguideConfig(exchange, parts[2], query);
            } else if (path.startsWith("/eguide_content/")) {
                if (user(query) == null) {
                    send(exchange, 401, "{\"error\": \"unauthorised\"}");
                } else {
                    file(exchange, "eguides/" + parts[2] + ".json");
                }
            } else if (path.startsWith("/disclaimer/")) {
                file(exchange, "disclaimers/" + parts[2] + ".json");
            } else if (path.startsWith("/get_current_app_version_json/")) {
                JsonObject version = read("app_version.json");
                if (version.get("App_Platform_Name").getAsString().equals(parts[2])) {
                    send(exchange, 200, version.toString());
                } else {
                    send(exchange, 404, "{}");
                }
            } else if (path.equals("/api/institution-group/")) {
                institutionGroups(exchange, query.get("slug"));
            } else if (path.equals("/api/eguidesimple/")) {
                simpleEguide(exchange, query.get("slug"));
            } else if (path.startsWith("/media/")) {
                file(exchange, path.substring(1));
            } else {
                send(exchange, 404, "{}");
            }
        } catch (NoSuchFileException e) {
            send(exchange, 404, "{}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{}");
        }
    }

    /** The user named by the username and password parameters, or null when they don't match. */
    private static JsonObject user(Map<String, String> query) throws IOException {
        JsonElement user = read("users.json").get(String.valueOf(query.get("username")));
        if (user == null || !user.getAsJsonObject().get("password").getAsString().equals(query.get("password"))) {
            return null;
        }
        return user.getAsJsonObject();
    }

    private static void eguideConfig(HttpExchange exchange, String slug, Map<String, String> query) throws IOException {
        JsonObject user = user(query);
        if (user == null) {
            send(exchange, 401, "{\"error\": \"unauthorised\"}");
            return;
        }
        if (!Files.exists(data().resolve("eguides/" + slug + ".json"))) {
            send(exchange, 404, "{}");
            return;
        }
        JsonObject config = new JsonObject();
        config.addProperty("version_number", read("eguides/" + slug + ".json").get("version_number").getAsString());
        config.addProperty("url", API + "/eguide_content/" + slug + "/");
        config.add("user_level", user.get("user_level"));
        if (Files.exists(data().resolve("disclaimers/" + slug + ".json"))) {
            config.addProperty("disclaimer_link", API + "/disclaimer/" + slug + "/");
            config.add("disclaimer_modified", read("disclaimers/" + slug + ".json").get("modified"));
        }
        send(exchange, 200, config.toString());
    }

    /** The groups with the given slug, or every group when none has it. */
    private static void institutionGroups(HttpExchange exchange, String slug) throws IOException {
        JsonObject feed = read("institutions.json");
        JsonArray matching = new JsonArray();
        for (JsonElement group : feed.getAsJsonArray("objects")) {
            if (group.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                matching.add(group);
            }
        }
        if (matching.size() > 0) {
            feed.add("objects", matching);
        }
        send(exchange, 200, feed.toString());
    }

    private static void simpleEguide(HttpExchange exchange, String slug) throws IOException {
        JsonArray objects = new JsonArray();
        Path file = data().resolve("eguides/" + slug + ".json");
        if (slug != null && Files.exists(file)) {
            JsonObject eguide = read("eguides/" + slug + ".json");
            JsonObject simple = new JsonObject();
            for (String field : new String[]{"name", "ga_tracking_id", "access_request_email_address",
                    "access_request_email_subject", "access_request_email_body"}) {
                simple.add(field, eguide.get(field));
            }
            objects.add(simple);
        }
        JsonObject resource = new JsonObject();
        resource.add("objects", objects);
        send(exchange, 200, resource.toString());
    }

    /** A file beside which "name.error" lies is answered with a server error. */
    private static void file(HttpExchange exchange, String name) throws IOException {
        Path file = data().resolve(name).normalize();
        if (Files.exists(data().resolve(name + ".error"))) {
            send(exchange, 500, "{}");
            return;
        }
        if (!file.startsWith(data()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "{}");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}

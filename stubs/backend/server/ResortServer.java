// Stand-in for the app's servers (they can't be had here): serves every path the app calls, on 127.0.0.1 port 80 (http) and 443 (https), from its own data and state.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The data is plain SQL text in stubs/backend/data: the databases the app downloads are built
 * from it on each request (so their timestamps are fresh) and served zipped; the server's own
 * state (users, sessions, tokens...) is an SQLite database built from server.sql at start.
 * Host names are ignored: every name the app uses points here (see stubs/backend/hosts).
 */
public final class ResortServer {

    /** One request: its path, the path pattern's groups and the form and query parameters. */
    public static final class Request {
        public final String path;
        public final Matcher match;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String path, Matcher match, Map<String, String> params, byte[] body) {
            this.path = path;
            this.match = match;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : "";
        }
    }

    /** What a path answers. */
    public interface Handler {
        Answer handle(ResortServer server, Request request) throws Exception;
    }

    /** An answer: its status, type and body. */
    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer text(String text) {
            return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(Object json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Answer notFound() {
            return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<Pattern, Handler> ROUTES = new LinkedHashMap<>();
    private static ResortServer running;

    private final File dataDir;
    private final File work;
    private final Connection state;
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    static {
        Routes.register(ROUTES);
    }

    private ResortServer(File backendDir, File keystore) throws Exception {
        dataDir = new File(backendDir, "data");
        work = Files.createTempDirectory("resort-server").toFile();
        // each Robolectric sandbox (one per graphics mode) loads its own driver class, which
        // DriverManager accepts only once it is registered from that sandbox
        Class.forName("org.sqlite.JDBC");
        state = DriverManager.getConnection("jdbc:sqlite::memory:");
        runScript(state, "server.sql");
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("backend.http.port", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("backend.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newFixedThreadPool(4, task -> {
                Thread thread = new Thread(task, "resort-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            servers.add(server);
        }
    }

    /**
     * Starts the server (once) with the data of backend.dir and the certificate of
     * backend.keystore, as the build sets them.
     */
    public static synchronized ResortServer start() throws Exception {
        if (running == null)
            running = new ResortServer(new File(System.getProperty("backend.dir", "stubs/backend")),
                    new File(System.getProperty("backend.keystore", "target/backend/server.p12")));
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        for (HttpServer server : running.servers) server.stop(0);
        try {
            running.state.close();
        } catch (SQLException ignored) {
        }
        running = null;
    }

    /** How many requests a path has had. */
    public int requests(String path) {
        AtomicInteger count = requests.get(path);
        return count != null ? count.get() : 0;
    }

    /** The server's state database. */
    public Connection state() {
        return state;
    }

    /** Runs a query on the state with its values as parameters; rows as column-to-value maps. */
    public synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = state.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) statement.setObject(i + 1, args[i]);
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= result.getMetaData().getColumnCount(); c++)
                        row.put(result.getMetaData().getColumnLabel(c), result.getObject(c));
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** Changes the state with its values as parameters; the number of rows changed. */
    public synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = state.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) statement.setObject(i + 1, args[i]);
            return statement.executeUpdate();
        }
    }

    /**
     * Builds the database of a data script and zips it as entryName.
     */
    public Answer zippedDatabase(String script, String entryName) throws Exception {
        if (!new File(dataDir, script).exists()) return Answer.notFound();
        File db = File.createTempFile("database", ".db", work);
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
            runScript(connection, script);
            try (Statement statement = connection.createStatement()) {
                statement.execute("PRAGMA user_version = 1");
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(Files.readAllBytes(db.toPath()));
            zip.closeEntry();
        }
        db.delete();
        return new Answer(200, "application/zip", zipped.toByteArray());
    }

    /** A file of the data folder. */
    public Answer file(String path, String type) throws IOException {
        File file = new File(dataDir, path);
        return file.isFile() ? new Answer(200, type, Files.readAllBytes(file.toPath())) : Answer.notFound();
    }

    private void runScript(Connection connection, String script) throws IOException, SQLException {
        String sql = new String(Files.readAllBytes(new File(dataDir, script).toPath()), StandardCharsets.UTF_8);
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        Answer answer = Answer.notFound();
        try {
            for (Map.Entry<Pattern, Handler> route : ROUTES.entrySet()) {
                Matcher match = route.getKey().matcher(path);
                if (match.matches()) {
                    answer = route.getValue().handle(this, new Request(path, match, params, body));
                    break;
                }
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}

// A stand-in for the game's score server http://gamehost.example/tanks.php, not the real server.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 and is reached as the emulator's HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests come with
 * the absolute URL. On /tanks.php: {@code ?from=N} answers the best ten from
 * rank N (0 = best) as FieldParser reads them; {@code ?name&level&score&k}
 * stores the score and answers {@code Ok} when k is the key of Hashing.hash,
 * else a refusal. Scores are kept in memory and, if a file is given, in it
 * (one "level TAB score TAB name" line each).
 * Usage: java -cp target/test-classes ScoreServer PORT [FILE] [ANSWER]
 * (ANSWER, e.g. an update "uap\nPOST\nhttp://gamehost.example/u.php\na=1"
 * with \n for line breaks, is answered once instead of the first request).
 */
public final class ScoreServer implements HttpHandler {

    private final HttpServer server;
    private final File file;
    /** name, level, score. */
    private final List<String[]> scores = new ArrayList<String[]>();
    /** "METHOD absolute-url" and the body, if any, of each request. */
    private final List<String> requests = new ArrayList<String>();
    private String nextAnswer;

    public ScoreServer(int port, String fileName) throws IOException {
        file = fileName == null || fileName.length() == 0 ? null : new File(fileName);
        if (file != null && file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", 3);
                if (f.length == 3) {
                    scores.add(new String[] {f[2], f[0], f[1]});
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers this text, with status 200, instead of the next request. */
    public synchronized void answerOnce(String text) {
        nextAnswer = text;
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String request = ex.getRequestMethod() + " " + uri + (body.length() > 0 ? " " + body : "");
        requests.add(request);
        System.out.println("ScoreServer: " + request);
        String host = uri.getHost();
        Map<String, String> q = params(uri.getRawQuery());
        if (nextAnswer != null) {
            String answer = nextAnswer;
            nextAnswer = null;
            reply(ex, 200, answer);
        } else if (host != null && !host.equals("gamehost.example")) {
            reply(ex, 502, "Not a proxy for " + host);
        } else if (!uri.getPath().equals("/tanks.php")) {
            reply(ex, 404, "Not found");
        } else if (q.containsKey("from")) {
            reply(ex, 200, table(q.get("from")));
        } else if (q.containsKey("name") && q.containsKey("level") && q.containsKey("score")) {
            reply(ex, 200, submit(q.get("name"), q.get("level"), q.get("score"), q.get("k")));
        } else {
            reply(ex, 400, "Thiếu tham số");
        }
    }

    private String submit(String name, String level, String score, String k) throws IOException {
        try {
            Integer.parseInt(level);
            Integer.parseInt(score);
        } catch (NumberFormatException e) {
            return "Sai dữ liệu";
        }
        if (!hash(level + score + "<SCORE_SALT>").equals(k)) {
            return "Sai mã bảo vệ";
        }
        name = name.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
        scores.add(new String[] {name, level, score});
        if (file != null) {
            OutputStream out = new FileOutputStream(file, true);
            out.write((level + "\t" + score + "\t" + name + "\n").getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return "Ok";
    }

    /** The best ten from rank {@code from}, highest score first (earlier first on a tie). */
    private String table(String from) {
        List<String[]> sorted = new ArrayList<String[]>(scores);
        sorted.sort((a, b) -> Integer.compare(Integer.parseInt(b[2]), Integer.parseInt(a[2])));
        int start;
        try {
            start = Math.max(0, Integer.parseInt(from));
        } catch (NumberFormatException e) {
            start = 0;
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = start; i < Math.min(sorted.size(), start + 10); i++) {
            String[] s = sorted.get(i);
            // FieldParser ends a value at ',' or '}' and strips the quotes
            String name = s[0].replace('"', '\'').replace(',', ' ').replace('}', ')');
            sb.append(i > start ? "," : "").append("{\"name\":\"").append(name)
                    .append("\",\"level\":\"").append(s[1])
                    .append("\",\"score\":\"").append(s[2]).append("\"}");
        }
        return sb.append("]").toString();
    }

    /** As Hashing.hash: FNV-1a 32-bit of the UTF-8 bytes, 8 lowercase hex digits. */
    static String hash(String text) {
        int h = 0x811C9DC5;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            h ^= b & 0xFF;
            h *= 0x01000193;
        }
        return String.format("%08x", h);
    }

    private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ScoreServer s = new ScoreServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        if (args.length > 2) {
            s.answerOnce(args[2].replace("\\n", "\n"));
        }
        System.out.println("ScoreServer: stand-in for http://gamehost.example/tanks.php on 127.0.0.1:"
                + s.getPort());
    }
}

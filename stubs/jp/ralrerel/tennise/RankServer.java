package jp.ralrerel.tennise;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's ranking server, which cannot be had here: a small HTTP server on this
 * machine's loopback address that keeps, per app, the last 100 scores it is sent (with id and
 * comment) and answers common/rank/ranken.php the way the game reads the reply:
 * OK|place|below|records|first|second|third|id|comment, '|'-separated. place is the sent score's
 * place among the kept scores (0 for getonly), below is 1 when it fell out of them, first to third
 * are the top three scores, id is the player's id (a new one for id 0), and comment is 1 when the
 * place is 1 to 3, which may carry a comment. A bad score code or a missing app gets NG.
 * start() sets the system property tennise.rankUrl, which points the game's ranking URLs here.
 */
final class RankServer {
    static final int KEPT = 100;

    /** One score as the server keeps it. */
    static final class Entry {
        final int id;
        final int score;
        String comment = "";

        Entry(int id, int score) {
            this.id = id;
            this.score = score;
        }

        @Override
        public String toString() {
            return "id " + id + " score " + score + " comment \"" + comment + "\"";
        }
    }

    private static RankServer running;

    private final HttpServer server;
    private final Map<String, List<Entry>> apps = new HashMap<>();
    private int lastId;

    private RankServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/common/rank/ranken.php", exchange -> {
            String reply = answer(exchange.getRequestURI().getRawQuery());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts the server on a free loopback port (once) and points the game's ranking URLs at it. */
    static synchronized RankServer start() throws IOException {
        if (running == null) {
            running = new RankServer();
        }
        System.setProperty("tennise.rankUrl", running.url());
        return running;
    }

    /** Stops the server; the setting stays, so the game's requests now fail. */
    static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    static synchronized RankServer get() {
        return running;
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The scores kept for app, in the order they came. */
    synchronized List<Entry> entries(String app) {
        return new ArrayList<>(apps.getOrDefault(app, new ArrayList<>()));
    }

    synchronized String answer(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String app = params.get("app");
        Integer score = scoreOf(params.getOrDefault("score", ""));
        String reply;
        if (app == null || score == null) {
            reply = "NG";
        } else {
            List<Entry> list = apps.computeIfAbsent(app, k -> new ArrayList<>());
            int id = parse(params.getOrDefault("id", "0"));
            if (id == 0) {
                id = ++lastId;
            }
            int place = 0;
            boolean below = false;
            if (!params.containsKey("getonly") && score >= 0) {
                place = 1;
                for (Entry e : list) {
                    if (e.score > score) {
                        place++;
                    }
                }
                below = place > KEPT;
                Entry last = list.isEmpty() ? null : list.get(list.size() - 1);
                Entry entry = params.containsKey("comment") && last != null && last.id == id && last.score == score
                        ? last : null;
                if (entry == null && !below) {
                    entry = new Entry(id, score);
                    list.add(entry);
                    if (list.size() > KEPT) {
                        list.remove(0);
                    }
                }
                if (entry != null && params.containsKey("comment")) {
                    entry.comment = params.get("comment");
                }
                if (below) {
                    place = KEPT;
                }
            }
            List<Integer> top = new ArrayList<>();
            for (Entry e : list) {
                top.add(e.score);
            }
            top.sort((a, b) -> b - a);
            while (top.size() < 3) {
                top.add(0);
            }
            boolean mayComment = place >= 1 && place <= 3 && !below;
            reply = "OK|" + place + "|" + (below ? 1 : 0) + "|" + list.size() + "|" + top.get(0) + "|" + top.get(1)
                    + "|" + top.get(2) + "|" + id + "|" + (mayComment ? 1 : 0);
            System.out.println("rank server: " + app + " " + params.get("score") + " = " + score + " id "
                    + params.get("id") + (params.containsKey("comment") ? " comment \"" + params.get("comment") + "\"" : "")
                    + (params.containsKey("getonly") ? " getonly" : "") + " -> " + reply);
        }
        return reply;
    }

    /**
     * The score that the game's score code carries: check digit, "DY", digits, "XU", tens of the
     * digit sum, where the digits are one random digit, the multiplier (1 digit), (score * 2 +
     * offset) * multiplier, the offset (2 digits) and one random digit. null when the code is
     * not one.
     */
    static Integer scoreOf(String code) {
        int dy = code.indexOf("DY");
        int xu = code.indexOf("XU");
        if (dy != 1 || xu < dy + 7) {
            return null;
        }
        String digits = code.substring(3, xu);
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            sum += c - '0';
        }
        if (!(sum % 10 + "").equals(code.substring(0, 1)) || !(sum / 10 + "").equals(code.substring(xu + 2))) {
            return null;
        }
        int multiplier = digits.charAt(1) - '0';
        int offset = Integer.parseInt(digits.substring(digits.length() - 3, digits.length() - 1));
        long mixed = Long.parseLong(digits.substring(2, digits.length() - 3));
        if (multiplier == 0 || mixed % multiplier != 0) {
            return null;
        }
        return (int) ((mixed / multiplier - offset) / 2);
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

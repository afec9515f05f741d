/*
 * Answers every request from one handler running on a daemon thread pool, choosing the reply by
 * the first path segment. The API, config and status replies are built from the TalkData list
 * loaded at start. Links in those replies use the request's Host header, so they lead back to this
 * server. Any RuntimeException thrown while handling a request becomes a 400 reply. The page size
 * and the halt, warning and message values are volatile, so the setters can change them while the
 * server runs.
 */
package talkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's three outside servers: the talk API (EncodedStrings.firstText), the config
 * server (secondText) and the status server (thirdText), plus what their replies point at: talk pages
 * (config "daddr"), captions ("saddr"), media, images and the word pages of the "/voca" dictionaries.
 * Plain http on the loopback interface only. Every reply is computed from the request and the talks in
 * the data folder (stubs/server/data, see TalkData).
 *
 * Paths (BASE = http://localhost:PORT, which the app's "talkdict.server" setting names):
 *   POST BASE/api      {query, variables}: tlist, ttag, tsearch, ttags, tdetail (as app/talk/TedSource asks)
 *   POST BASE/config   reply carries "<!-- SCIENARTBB:{json}-->": /common, /list, /detail, /offset, /yt, /voca
 *   POST BASE/status   same wrapper: {"halt":false,"warning":false} unless started with --halt / --warning
 *   GET  BASE/talks/NAME?lang=L        talk page (config daddr)
 *   GET  BASE/captions/SID/L?name=NAME {"captions":[{content,startTime,duration}]} (config saddr)
 *   GET  BASE/media/NAME.mp3, BASE/images/NAME.png
 *   GET  BASE/dict/examples/SL-TL?w=WORD, BASE/dict/talks?w=WORD   (the "/voca" dictionaries)
 *
 * Start: java -cp CLASSES talkserver.TalkServer [--port 8765] [--data DIR] [--page-size 2] [--halt] [--warning]
 * [--message TEXT]; in a test: TalkServer.start(0) (a free port), getBaseUrl(), stop().
 */
public final class TalkServer {
    public static final int DEFAULT_PORT = 8765;

    private final TalkData data;
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile int pageSize = 2;
    private volatile boolean halt;
    private volatile boolean warning;
    private volatile String message = "";

    private TalkServer(TalkData data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "talkserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on the loopback interface; port 0 picks a free port. Data from defaultDataDir(). */
    public static TalkServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static TalkServer start(int port, File dataDir) throws IOException {
        TalkServer server = new TalkServer(new TalkData(dataDir), port);
        server.http.start();
        return server;
    }

    /**
     * System property "talkserver.data", else stubs/server/data under the working directory or one of
     * its parents (Maven runs from the project root).
     */
    public static File defaultDataDir() {
        String prop = System.getProperty("talkserver.data");
        if (prop != null && !prop.isEmpty()) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/server/data");
            if (new File(candidate, "talks").isDirectory()) return candidate;
        }
        return new File("stubs/server/data");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's "talkdict.server" setting. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    public void setHalt(boolean halt) {
        this.halt = halt;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("talkserver.port", DEFAULT_PORT);
        File dir = null;
        Integer pageSize = Integer.getInteger("talkserver.pageSize");
        boolean halt = false, warning = false;
        String message = "";
        for (int k = 0; k < args.length; k++) {
            switch (args[k]) {
                case "--port": port = Integer.parseInt(args[++k]); break;
                case "--data": dir = new File(args[++k]); break;
                case "--page-size": pageSize = Integer.valueOf(args[++k]); break;
                case "--halt": halt = true; break;
                case "--warning": warning = true; break;
                case "--message": message = args[++k]; break;
                default: throw new IllegalArgumentException("unknown option " + args[k]);
            }
        }
        TalkServer server = start(port, dir != null ? dir : defaultDataDir());
        if (pageSize != null) server.setPageSize(pageSize);
        server.setHalt(halt);
        server.setWarning(warning);
        server.setMessage(message);
        System.out.println("Talk server (stand-in) on " + server.getBaseUrl() + " with " + server.data.talks.size()
                + " talks from " + server.data.dir.getAbsolutePath() + "; point the app at it with -Dtalkdict.server="
                + server.getBaseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = queryOf(ex.getRequestURI());
            String[] parts = path.substring(1).split("/");
            switch (parts[0]) {
                case "api":
                    if (!"POST".equals(ex.getRequestMethod())) {
                        send(ex, 405, "text/plain", "POST {query, variables}".getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendJson(ex, api(Json.parseObject(body(ex)), base(ex)));
                    }
                    break;
                case "config":
                    body(ex);
                    sendText(ex, 200, "text/html", wrap(config(base(ex))));
                    break;
                case "status":
                    body(ex);
                    sendText(ex, 200, "text/html", wrap(status()));
                    break;
                case "talks":
                    talkPage(ex, parts.length > 1 ? parts[1] : "", query.get("lang"));
                    break;
                case "captions":
                    captions(ex, parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : query.get("lang"), query.get("name"));
                    break;
                case "media":
                case "images":
                    file(ex, parts[0], parts.length > 1 ? parts[1] : "");
                    break;
                case "dict":
                    dict(ex, parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", query.getOrDefault("w", ""));
                    break;
                default:
                    sendText(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            sendText(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> queryOf(URI uri) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The address the client used to reach this server, so links in replies point back at it. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null && !host.isEmpty() ? host : "localhost:" + getPort());
    }

    private static String wrap(Map<String, Object> json) {
        return "<!DOCTYPE html><html><body><!-- SCIENARTBB:" + Json.write(json) + "--></body></html>\n";
    }

    private static void sendJson(HttpExchange ex, Object json) throws IOException {
        sendText(ex, 200, "application/json; charset=utf-8", Json.write(json));
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type.contains("charset") ? type : type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- API ----

    private Map<String, Object> api(Map<String, Object> request, String base) {
        Object vars = request.get("variables");
        @SuppressWarnings("unchecked")
        Map<String, Object> variables = vars instanceof Map ? (Map<String, Object>) vars : new LinkedHashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> result = new LinkedHashMap<>();
        List<Object> errors = new ArrayList<>();
        for (GraphQuery.Field f : GraphQuery.parse(String.valueOf(request.get("query")), variables)) {
            Object value;
            switch (f.name) {
                case "tlist": value = list(f.args, null, base); break;
                case "ttag": value = list(f.args, str(f.args.get("tag")), base); break;
                case "tsearch": value = search(f.args, base); break;
                case "ttags": value = tags(); break;
                case "tdetail": value = detail(f.args, base); break;
                default:
                    errors.add(Map.of("message", "Cannot query field \"" + f.name + "\""));
                    continue;
            }
            result.put(f.key(), GraphQuery.project(value, f.fields));
        }
        reply.put("data", result);
        if (!errors.isEmpty()) reply.put("errors", errors);
        return reply;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int pageOf(Map<String, Object> args) {
        Object p = args.get("p");
        Object page = p instanceof Map ? ((Map<?, ?>) p).get("page") : null;
        return page instanceof Number ? Math.max(1, ((Number) page).intValue()) : 1;
    }

    /** tlist and ttag: language, optional tag, duration range "d", sort "o", page "p.page" (from 1). */
    private Map<String, Object> list(Map<String, Object> args, String tag, String base) {
        String lang = str(args.get("lang"));
        int[] range = durationRange(str(args.get("d")));
        List<TalkData.Talk> found = new ArrayList<>();
        for (TalkData.Talk t : data.talks) {
            if (!t.hasLanguage(lang)) continue;
            if (tag != null && !t.tags.contains(tag.toLowerCase(Locale.ROOT).replace('+', ' '))) continue;
            if (t.duration < range[0] || t.duration >= range[1]) continue;
            found.add(t);
        }
        found.sort(sortOrder(str(args.get("o"))));
        return page(found, pageOf(args), base);
    }

    /** Minutes as the app names them: v0_6, v6_12, v12_18, v18; anything else ("all") is every length. */
    private static int[] durationRange(String d) {
        switch (d) {
            case "v0_6": return new int[]{0, 6 * 60};
            case "v6_12": return new int[]{6 * 60, 12 * 60};
            case "v12_18": return new int[]{12 * 60, 18 * 60};
            case "v18": return new int[]{18 * 60, Integer.MAX_VALUE};
            default: return new int[]{0, Integer.MAX_VALUE};
        }
    }

    static final String[][] SORTS = {{"newest", "Newest"}, {"oldest", "Oldest"}, {"shortest", "Shortest"}, {"longest", "Longest"}};

    private static Comparator<TalkData.Talk> sortOrder(String o) {
        Comparator<TalkData.Talk> byTitle = Comparator.comparing(t -> t.title.toLowerCase(Locale.ROOT));
        switch (o) {
            case "oldest": return Comparator.<TalkData.Talk>comparingLong(t -> t.publishedMs).thenComparing(byTitle);
            case "shortest": return Comparator.<TalkData.Talk>comparingInt(t -> t.duration).thenComparing(byTitle);
            case "longest": return Comparator.<TalkData.Talk>comparingInt(t -> -t.duration).thenComparing(byTitle);
            default: return Comparator.<TalkData.Talk>comparingLong(t -> -t.publishedMs).thenComparing(byTitle);
        }
    }

    /** {ps: page size, c: count of all matches, l: the talks of this page}. */
    private Map<String, Object> page(List<TalkData.Talk> found, int page, String base) {
        int size = pageSize;
        List<Object> l = new ArrayList<>();
        for (int k = (page - 1) * size; k < Math.min(found.size(), page * size); k++) l.add(listItem(found.get(k), base));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("ps", size);
        v.put("c", found.size());
        v.put("l", l);
        return v;
    }

    private static Map<String, Object> listItem(TalkData.Talk t, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", t.name);
        m.put("title", t.title);
        m.put("speaker", t.speaker);
        m.put("thumb", base + "/images/" + t.name + ".png");
        m.put("published", t.publishedMs);
        m.put("duration", t.duration);
        m.put("tags", String.join(",", t.tags));
        return m;
    }

    /**
     * Every word of q must occur (ignoring case) in the title, speaker, tags or description; talks with
     * a hit in the title come first, then the newest.
     */
    private Map<String, Object> search(Map<String, Object> args, String base) {
        String lang = str(args.get("lang"));
        List<String> words = new ArrayList<>();
        for (String w : str(args.get("q")).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) words.add(w);
        List<TalkData.Talk> found = new ArrayList<>();
        if (!words.isEmpty()) {
            for (TalkData.Talk t : data.talks) {
                if (!t.hasLanguage(lang)) continue;
                String text = (t.title + " " + t.speaker + " " + String.join(" ", t.tags) + " " + t.description).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= text.contains(w);
                if (all) found.add(t);
            }
        }
        Comparator<TalkData.Talk> titleHit = Comparator.comparing(t -> {
            String title = t.title.toLowerCase(Locale.ROOT);
            for (String w : words) if (!title.contains(w)) return 1;
            return 0;
        });
        found.sort(titleHit.thenComparing(sortOrder("newest")));
        return page(found, pageOf(args), base);
    }

    /** All tags of the talks, sorted: {l:[{tag}], c, ps}. */
    private Map<String, Object> tags() {
        List<Object> l = new ArrayList<>();
        for (String tag : tagCounts().keySet()) l.add(Map.of("tag", tag));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("l", l);
        v.put("c", l.size());
        v.put("ps", l.size());
        return v;
    }

    private TreeMap<String, Integer> tagCounts() {
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (TalkData.Talk t : data.talks) for (String tag : t.tags) counts.merge(tag, 1, Integer::sum);
        return counts;
    }

    /** The talk named by "name", or null when there is none. */
    private Map<String, Object> detail(Map<String, Object> args, String base) {
        TalkData.Talk t = data.byName(str(args.get("name")));
        if (t == null) return null;
        String media = base + "/media/" + t.name + ".mp3";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", t.name);
        m.put("sid", t.sid);
        m.put("combined", t.combined());
        m.put("title", t.title);
        m.put("speaker", t.speaker);
        m.put("description", t.description);
        m.put("image", base + "/images/" + t.name + ".png");
        m.put("download", media);
        m.put("stream", media);
        m.put("youtube", "");
        m.put("duration", t.duration);
        m.put("published", t.publishedMs);
        m.put("tags", String.join(",", t.tags));
        m.put("languages", String.join(",", t.languages));
        m.put("offsetStream", t.offsetStream);
        m.put("offsetDownload", t.offsetDownload);
        return m;
    }

    // ---- config and status ----

    private Map<String, Object> config(String base) {
        Map<String, Object> c = new LinkedHashMap<>();
        Map<String, Object> common = new LinkedHashMap<>();
        common.put("daddr", base + "/talks/:name:?lang=:lang:");
        common.put("saddr", base + "/captions/:id:/:lang:?name=:name:");
        c.put("common", common);

        Map<String, Object> args = new LinkedHashMap<>();
        List<Object> sorts = new ArrayList<>();
        for (String[] s : SORTS) sorts.add(Arrays.asList(s[0], s[1]));
        args.put("sort", map("default", "newest", "options", sorts));
        List<Object> durs = new ArrayList<>();
        for (String[] d : new String[][]{{"0-6", "0-6 min"}, {"6-12", "6-12 min"}, {"12-18", "12-18 min"}, {"18+", "18+ min"}}) {
            durs.add(Arrays.asList(d[0], d[1]));
        }
        args.put("dur", map("options", durs));
        List<Map.Entry<String, Integer>> byCount = new ArrayList<>(tagCounts().entrySet());
        byCount.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> topics = new ArrayList<>();
        for (Map.Entry<String, Integer> e : byCount) {
            topics.add(Arrays.asList(e.getKey(), Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1)));
        }
        args.put("popTopic", map("options", topics));
        c.put("list", map("args", args));

        // Rules for reading a talk page (TedSource.fillDetail): "j" finds the page's JSON block, the
        // other keys name fields of it.
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("j", List.of("<script type=\"application/json\" id=\"talk-data\">(.+?)</script>"));
        String[][] fields = {{"title", "/title"}, {"desc", "/description"}, {"image", "/image"}, {"id", "/sid"},
                {"medium", "/download"}, {"stream", "/stream"}, {"duration", "/duration"}, {"posted", "/posted"}, {"tags", "/tags"}};
        for (String[] f : fields) detail.put(f[0], map("j", List.of(f[1])));
        c.put("detail", detail);

        // Offsets (seconds of intro before the talk) per talk page, keyed by the page's data-talk mark.
        List<Object> m = new ArrayList<>(), s = new ArrayList<>();
        for (TalkData.Talk t : data.talks) {
            m.add(map("p", "data-talk=\"" + t.name + "\"", "t", t.offsetDownload));
            s.add(map("p", "data-talk=\"" + t.name + "\"", "t", t.offsetStream));
        }
        c.put("offset", map("m", m, "s", s));

        // Video-site caption rules; these talks carry no video id, so they serve only such talks.
        Map<String, Object> yt = new LinkedHashMap<>();
        yt.put("w", map("a", map("hc", "document.querySelectorAll('.caption-window').forEach(function(e){e.style.display='none';});")));
        Map<String, Object> rules = new LinkedHashMap<>();
        rules.put("j", List.of("ytInitialPlayerResponse\\s*=\\s*(\\{.+?\\});"));
        rules.put("tracks", map("j", List.of("/captions/playerCaptionsTracklistRenderer/captionTracks")));
        rules.put("url", map("j", List.of("/baseUrl")));
        rules.put("lang", map("j", List.of("/languageCode")));
        rules.put("sid", map("j", List.of("/vssId")));
        rules.put("name", map("j", List.of("/name/simpleText")));
        rules.put("sidf", List.of("^\\."));
        yt.put("c", rules);
        c.put("yt", yt);

        // Word dictionaries on this server: example lines from the transcripts, and which talks use a word.
        List<Object> opts = new ArrayList<>();
        for (String pair : languagePairs()) {
            String[] sl = pair.split("-");
            opts.add(map("v", pair, "sl", sl[0], "tl", sl[1]));
        }
        List<Object> voca = new ArrayList<>();
        voca.add(map("label", "Talk examples", "addrs", List.of(base + "/dict/examples/:o:?w=:t:"), "opts", opts));
        voca.add(map("label", "Talk index", "addrs", List.of(base + "/dict/talks?w=:t:")));
        c.put("voca", voca);
        return c;
    }

    private List<String> languagePairs() {
        List<String> pairs = new ArrayList<>();
        for (TalkData.Talk t : data.talks) {
            for (String a : t.languages) {
                for (String b : t.languages) {
                    if (!a.equals(b) && !pairs.contains(a + "-" + b)) pairs.add(a + "-" + b);
                }
            }
        }
        return pairs;
    }

    private Map<String, Object> status() {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("halt", halt);
        s.put("warning", warning);
        if ((halt || warning) && !message.isEmpty()) s.put("message", message);
        return s;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    // ---- pages, captions, files, dictionaries ----

    private void talkPage(HttpExchange ex, String name, String lang) throws IOException {
        TalkData.Talk t = data.byName(name);
        if (t == null) {
            sendText(ex, 404, "text/html", "<html><body>No talk named " + html(name) + "</body></html>");
            return;
        }
        String base = base(ex);
        String shown = lang != null && t.languages.contains(lang) ? lang : "en";
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("sid", t.sid);
        j.put("title", t.combined());
        j.put("description", t.description);
        j.put("image", base + "/images/" + t.name + ".png");
        j.put("download", base + "/media/" + t.name + ".mp3");
        j.put("stream", base + "/media/" + t.name + ".mp3");
        j.put("duration", t.duration);
        j.put("posted", t.publishedMs / 1000);
        j.put("tags", t.tags);
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html><html lang=\"").append(shown).append("\"><head><meta charset=\"utf-8\"><title>")
                .append(html(t.combined())).append("</title></head><body data-talk=\"").append(t.name).append("\">\n")
                .append("<h1>").append(html(t.title)).append("</h1>\n<h2>").append(html(t.speaker)).append("</h2>\n")
                .append("<img src=\"").append(base).append("/images/").append(t.name).append(".png\" alt=\"\">\n")
                .append("<p>").append(html(t.description)).append("</p>\n<div class=\"transcript\">\n");
        for (Map<String, Object> cue : t.cues) {
            String line = t.line(cue, shown);
            if (line != null) b.append("<p>").append(html(line)).append("</p>\n");
        }
        b.append("</div>\n<script type=\"application/json\" id=\"talk-data\">").append(Json.write(j)).append("</script>\n</body></html>\n");
        sendText(ex, 200, "text/html", b.toString());
    }

    private void captions(HttpExchange ex, String sid, String lang, String name) throws IOException {
        TalkData.Talk t = data.bySid(sid);
        if (t == null && name != null) t = data.byName(name);
        if (t == null) {
            sendText(ex, 404, "application/json", "{\"captions\":[]}");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> cue : t.cues) {
            String line = lang == null ? null : t.line(cue, lang);
            if (line == null) continue;
            list.add(map("content", line, "startTime", cue.get("start"), "duration", cue.get("dur")));
        }
        sendJson(ex, map("captions", list));
    }

    private void file(HttpExchange ex, String kind, String fileName) throws IOException {
        String name = fileName.replaceFirst("\\.(mp3|png)$", "");
        TalkData.Talk t = data.byName(name);
        File f = t == null ? null : kind.equals("media") ? data.media(t) : data.image(t);
        if (f == null || !f.isFile() || !fileName.equals(f.getName())) {
            sendText(ex, 404, "text/plain", "not found");
            return;
        }
        long length = f.length(), from = 0, to = length - 1;
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(str(ex.getRequestHeaders().getFirst("Range")));
        boolean partial = range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty());
        if (partial) {
            if (range.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(range.group(2)));
            } else {
                from = Long.parseLong(range.group(1));
                if (!range.group(2).isEmpty()) to = Math.min(to, Long.parseLong(range.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] bytes = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (kind.equals("media")) {
            // No quotes: the app's downloadFile reads the name with filename="?(.*)"? and would keep a closing quote.
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + f.getName());
        }
        send(ex, partial ? 206 : 200, kind.equals("media") ? "audio/mpeg" : "image/png", bytes);
    }

    private void dict(HttpExchange ex, String kind, String option, String word) throws IOException {
        String w = word.trim();
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(w)).append("</title></head><body>\n<h1>").append(html(w)).append("</h1>\n");
        Pattern p = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(w) + "(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        int hits = 0;
        if (kind.equals("examples")) {
            String[] pair = option.split("-");
            String sl = pair[0], tl = pair.length > 1 ? pair[1] : "";
            for (TalkData.Talk t : data.talks) {
                for (Map<String, Object> cue : t.cues) {
                    String line = t.line(cue, sl);
                    if (line == null || w.isEmpty() || !p.matcher(line).find()) continue;
                    String other = t.line(cue, tl);
                    b.append("<p><b>").append(html(line)).append("</b>");
                    if (other != null) b.append("<br>").append(html(other));
                    b.append("<br><small>").append(html(t.combined())).append("</small></p>\n");
                    hits++;
                }
            }
        } else if (kind.equals("talks")) {
            for (TalkData.Talk t : data.talks) {
                int count = 0;
                for (Map<String, Object> cue : t.cues) {
                    for (String lang : t.languages) {
                        String line = t.line(cue, lang);
                        if (line == null || w.isEmpty()) continue;
                        Matcher m = p.matcher(line);
                        while (m.find()) count++;
                    }
                }
                if (count == 0) continue;
                b.append("<p><a href=\"").append(base(ex)).append("/talks/").append(t.name).append("\">")
                        .append(html(t.combined())).append("</a> (").append(count).append(")</p>\n");
                hits++;
            }
        } else {
            sendText(ex, 404, "text/plain", "not found");
            return;
        }
        if (hits == 0) b.append("<p>No entries for this word.</p>\n");
        b.append("</body></html>\n");
        sendText(ex, 200, "text/html", b.toString());
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

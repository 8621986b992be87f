// Stand-in for the HAL+JSON IPTV service the app talks to (the real one can't be had): a small
// HTTP server on 127.0.0.1 serving the service root, login, menu, device, media query builder,
// sessions, subscriptions and strings from data.json, keeping what the app posts in memory.
// StandInServer.start(port, dataFile) (port 0 = any free port) returns the base URL to put in the
// app's server preference; main([port [dataFile]]) does the same from a shell.
package stubs.server;

import static stubs.server.Catalog.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    static final String API = "/hbx/api", QUERY = "/query", PUB = "/hbx/pub";
    static final String GRANT = "(GrantedApplicationAccess for HBX valid until 2099-12-31)";
    static final Map<String, String> ACCESS = Map.of("catchup", "record/catchup", "autorec", "record/auto", "pause", "record/pauselivetv",
            "startover", "record/startover");
    static final Map<String, String> PROFILE = Map.of("ch", "channel", "ct", "category", "pv", "provider",
            "vd", "vod", "pr", "program", "rc", "recording");
    private static HttpServer http;
    private static ExecutorService pool;

    final Catalog cat;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Tok> tokens = new HashMap<>();
    final Map<String, ObjectNode> queries = new LinkedHashMap<String, ObjectNode>() {
        @Override protected boolean removeEldestEntry(Map.Entry<String, ObjectNode> e) { return size() > 2000; }
    };
    int seq;

    /** What is kept per user: recordings (programme slots), series subscriptions, rentals, sessions, devices. */
    static final class User {
        final JsonNode d;
        final Set<Long> recordings = new LinkedHashSet<>();
        final Map<String, ObjectNode> schedules = new LinkedHashMap<>();
        final Map<Integer, long[]> rentals = new HashMap<>();
        final List<Sess> sessions = new ArrayList<>();
        final Map<String, ObjectNode> devices = new HashMap<>();
        final ObjectNode parental = obj("enabled", "false", "maxAgeRating", "18");
        final Map<String, ArrayNode> commands = new HashMap<>();   // voice commands sent to a set-top box, by its name
        final Map<String, ArrayNode> pushed = new HashMap<>();     // media pushed to a set-top box, by its id
        User(JsonNode d) { this.d = d; }
    }

    /** A login token: its user and device, and the providers unlocked with the lock code (elevated token). */
    static final class Tok {
        final User u; final String serial; final Set<String> unlocked = new HashSet<>();
        Tok(User u, String serial) { this.u = u; this.serial = serial; }
    }

    static final class Sess { String id, media, position = "PT0S"; long start, end, touched; }

    /** One request: base URLs, caller, parameters and body. */
    static final class Ctx {
        String root, api, method, path, view = "partial", lang = "fi";
        final Map<String, String> q = new LinkedHashMap<>();
        JsonNode body = obj();
        Tok t;
        User u() { return t == null ? null : t.u; }
    }

    /** A non-200 answer: thrown out of a handler. */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final transient JsonNode body;
        Reply(int code, JsonNode body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    static Reply fail(int code, String message) { return new Reply(code, obj("message", message)); }

    StandInServer(Catalog cat) {
        this.cat = cat;
        for (JsonNode u : cat.data.path("users")) users.put(u.path("username").asText(), new User(u));
        for (JsonNode r : cat.data.path("recordings")) {
            User u = users.get(r.path("user").asText());
            long s = at(java.time.LocalDate.now(ZONE).plusDays(r.path("day").asInt()), r.path("time").asText());
            if (u != null) u.recordings.add(r.path("channel").asInt() * 100_000_000L + s / MIN);
        }
    }

    // ---- lifecycle --------------------------------------------------------------------------

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its base URL. */
    public static synchronized String start(int port, Path dataFile) throws IOException {
        stop();
        StandInServer s = new StandInServer(new Catalog(M.readTree(dataFile.toFile())));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", s::handle);
        http.setExecutor(pool = Executors.newFixedThreadPool(4));
        http.start();
        return baseUrl();
    }

    public static synchronized String baseUrl() { return http == null ? null : "http://127.0.0.1:" + http.getAddress().getPort(); }

    public static synchronized void stop() {
        if (http != null) { http.stop(0); pool.shutdownNow(); http = null; }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json")));
    }

    // ---- HTTP -------------------------------------------------------------------------------

    void handle(HttpExchange x) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/hal+json; charset=UTF-8";
        try {
            Ctx c = new Ctx();
            String host = x.getRequestHeaders().getFirst("Host"), raw = x.getRequestURI().getRawQuery();
            c.root = "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
            c.api = c.root + API;
            c.method = x.getRequestMethod();
            c.path = x.getRequestURI().getPath().replaceAll("/+$", "");
            if (raw != null) for (String kv : raw.split("&")) if (kv.indexOf('=') > 0)
                c.q.put(dec(kv.substring(0, kv.indexOf('='))), dec(kv.substring(kv.indexOf('=') + 1)));
            c.view = c.q.getOrDefault("view", c.view);
            String al = x.getRequestHeaders().getFirst("Accept-Language");
            if (al != null && al.length() >= 2) c.lang = al.substring(0, 2).toLowerCase();
            String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!in.isEmpty()) c.body = M.readTree(in);
            String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            Matcher m = Pattern.compile("apikey=\"([^\"]*)\"").matcher(auth);
            synchronized (this) {
                c.t = m.find() ? tokens.get(m.group(1)) : null;
                if (c.path.endsWith(".png")) {
                    out = image(c);
                    type = "image/png";
                } else if (c.path.startsWith("/stream/")) {   // a stream: its variant, its renditions' media playlists, subtitle segments
                    out = stream(c.path.substring(8));
                    if (out == null) code = 404;
                    type = c.path.endsWith(".vtt") ? "text/vtt; charset=UTF-8" : "application/vnd.apple.mpegurl";
                } else if (c.path.equals("/hbx/translations.json")) {   // StringService: flat key/value strings
                    out = M.writeValueAsBytes(cat.data.path("translations").path(String.valueOf(c.q.get("lang"))).isObject()
                            ? cat.data.path("translations").path(c.q.get("lang")) : obj());
                    type = "application/json; charset=UTF-8";
                    x.getResponseHeaders().set("Cache-Control", "public, max-age=3600");
                } else {
                    JsonNode r;
                    try { r = route(c); } catch (Reply rep) { code = rep.code; r = rep.body; }
                    out = r == null ? null : M.writeValueAsBytes(r);
                    if (r == null && code == 200) code = 204;
                }
            }
        } catch (Exception e) {   // a body that isn't JSON is the client's fault; anything else the server's
            code = e instanceof com.fasterxml.jackson.core.JsonProcessingException ? 400 : 500;
            out = M.writeValueAsBytes(obj("message", String.valueOf(e)));
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out == null ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) { if (out != null) os.write(out); }
    }

    static final int SEGMENT = 10;   // seconds of one media segment

    /**
     * NAME.m3u8: the variant with one audio and one subtitle rendition per language. NAME/RENDITION.m3u8: its segments,
     * SEGMENT seconds each: a movie, trailer, programme or recording from start to end (its length in the data file), a
     * channel the last minute, moving with the clock. NAME/subs-LANG-N.vtt: a cue naming the item and the language.
     * NAME/video-N.ts, NAME/audio-LANG-N.aac: empty (the extractors take an empty segment; the host has no decoders).
     */
    byte[] stream(String path) {
        Matcher m = Pattern.compile("([^/]+?)(-trailer)?(?:\\.m3u8|/(video|audio-\\w+|subs-(\\w+))(?:\\.m3u8|-(\\d+)\\.(?:vtt|ts|aac)))").matcher(path);
        Item i = m.matches() ? cat.find(m.group(1).replaceFirst("^(pr-\\d+)-", "$1@")) : null;
        if (i == null) return null;
        if (m.group(5) != null && m.group(4) == null) return new byte[0];   // an audio or video segment
        String name = m.group(1) + (m.group(2) == null ? "" : m.group(2));
        StringBuilder pl = new StringBuilder("#EXTM3U\n");
        if (m.group(3) == null) {
            for (JsonNode l : cat.data.path("audioLanguages"))
                pl.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"").append(l.asText()).append("\",NAME=\"").append(l.asText())
                        .append("\",AUTOSELECT=YES,URI=\"").append(name).append("/audio-").append(l.asText()).append(".m3u8\"\n");
            for (JsonNode l : cat.data.path("audioLanguages"))   // and one subtitle rendition per language
                pl.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"").append(l.asText()).append("\",NAME=\"").append(l.asText())
                        .append("\",AUTOSELECT=YES,URI=\"").append(name).append("/subs-").append(l.asText()).append(".m3u8\"\n");
            pl.append("#EXT-X-STREAM-INF:BANDWIDTH=1000000,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"a\",SUBTITLES=\"s\"\n").append(name).append("/video.m3u8\n");
        } else if (m.group(5) != null) {   // WEBVTT: cue times on the stream's timeline
            long n = Long.parseLong(m.group(5));
            pl.setLength(0);
            pl.append("WEBVTT\n\n").append(vttTime(n * SEGMENT)).append(" --> ").append(vttTime((n + 1) * SEGMENT)).append('\n')
                    .append(i.title).append(" (").append(m.group(4)).append(")\n");
        } else {
            boolean live = i.kind.equals("ch");
            long seconds = live ? 6 * SEGMENT : m.group(2) != null ? java.time.Duration.parse(i.src.path("trailer").asText("PT2M")).getSeconds()
                    : i.kind.equals("vd") ? java.time.Duration.parse(i.src.path("length").asText("PT1H30M")).getSeconds() : (i.end - i.start) / 1000;
            long first = live ? System.currentTimeMillis() / 1000 / SEGMENT - 5 : 0;
            String ext = m.group(3).equals("video") ? ".ts" : m.group(3).startsWith("audio") ? ".aac" : ".vtt";
            pl.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            if (!live) pl.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (long n = 0; n * SEGMENT < seconds; n++)
                pl.append("#EXTINF:").append(Math.min(SEGMENT, seconds - n * SEGMENT)).append(".0,\n").append(m.group(3)).append('-').append(first + n).append(ext).append('\n');
            if (!live) pl.append("#EXT-X-ENDLIST\n");
        }
        return pl.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String vttTime(long seconds) { return String.format("%02d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60); }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    JsonNode route(Ctx c) {
        boolean get = c.method.equals("GET");
        if (c.path.equals(PUB + QUERY)) return query(c, get ? obj() : c.body);
        if (!c.path.startsWith(API)) throw fail(404, "No such resource: " + c.path);
        String p = c.path.substring(API.length());
        if (p.isEmpty() && get) return root(c);
        if (p.equals("/auth")) return login(c);
        if (c.t == null) throw fail(401, "Authentication required");
        String[] s = p.substring(1).split("/");
        switch (s[0]) {
            case "me": return obj("username", c.u().d.path("username"), "name", c.u().d.path("name"), "profileLanguage",
                    c.u().d.path("profileLanguage").asText("fi"), "availableLanguages", cat.data.path("languages"), "_links", obj("self", link(c.api + "/me")));
            case "menu": case "menus": return menu(c);
            case "media": return s.length == 1 ? mediaRoot(c) : s[1].startsWith("choice-")
                    ? query(c, obj("query", obj("terms", M.createArrayNode().add(obj("type", "profile", "term", s[1].substring(7))))))
                    : mediaItem(c, s);
            case "query": return s.length == 3 ? page(c, stored(s[2]), s[2]) : query(c, get ? obj() : c.body);
            case "query-builder": {   // 201 with a self link to the result pages of the posted MediaQueryFilter
                if (!c.body.path("query").isObject()) throw fail(400, "Query body expected");
                throw new Reply(201, self(c.api + QUERY + "/r/" + store((ObjectNode) c.body), null, null).set("query", c.body.get("query")));
            }
            case "device": return device(c, s);
            case "devices": {   // .../devices/{id}/push?media=..: POST pushes the item to the box, GET lists those pushed
                if (s.length < 3 || !s[2].equals("push")) return devices(c);
                ArrayNode pushed = c.u().pushed.computeIfAbsent(s[1], k -> M.createArrayNode());
                if (get) return obj("pushed", pushed);
                pushed.add(String.valueOf(c.q.get("media")));
                return null;
            }
            case "sessions": return sessions(c, s);
            case "subscriptions": return subscriptions(c, s);
            case "accesses": return accesses(c, s);
            case "autocomplete": return autocomplete(c);
            case "xrtv": {   // {service}/xrtv/media/hacks/intent/command/{device name}: POST a command, GET those sent
                if (s.length != 6 || !String.join("/", s).startsWith("xrtv/media/hacks/intent/command/")) throw fail(404, "No such resource: " + c.path);
                ArrayNode sent = c.u().commands.computeIfAbsent(s[5], k -> M.createArrayNode());
                if (get) return obj("commands", sent);
                sent.add(c.body);
                return null;
            }
            default: throw fail(404, "No such resource: " + c.path);
        }
    }

    ObjectNode root(Ctx c) {
        ObjectNode r = self(c.api, null, null);
        addLink(r, "hbx:authentication-client", c.api + "/auth");
        for (String rel : "me media menu menus device devices sessions subscriptions accesses".split(" "))
            addLink(r, "xrtv:" + rel, c.api + "/" + rel);
        addLink(r, "xrtv:query", c.api + QUERY);
        addLink(r, "xrtv:query-form", c.api + QUERY);
        embed(r, "hbx:authenticate-client-form", form(c.api + "/auth", null, obj("username", "", "password", ""), null));
        return embed(r, "xrtv:auto-complete-query-form", form(c.api + "/autocomplete", null,
                obj("profile", "pr vd", "complete", ""), obj("complete", obj("type", "string"))));
    }

    /** POST {username,password,device_serial,...}: a token and authorities, or 401 with a message. */
    ObjectNode login(Ctx c) {
        JsonNode b = c.body;
        User u = users.get(b.path("username").asText());
        if (u == null || !u.d.path("password").asText().equals(b.path("password").asText())) throw fail(401, "Invalid username or password");
        String serial = b.path("device_serial").asText("unknown"), token = UUID.randomUUID().toString();
        ObjectNode dev = u.devices.computeIfAbsent(serial, k -> obj("name", "Android", "platform", b.path("device_type").asText("android"), "firmware", "",
                "preferred-audio", M.createArrayNode().add("fi"), "preferred-subtitles", M.createArrayNode().add("fi"), "subtitles-enabled", false));
        dev.put("serial", serial).put("mac", b.path("mac").asText("")).put("model", b.path("device_model").asText(""));
        tokens.put(token, new Tok(u, serial));
        ArrayNode auth = M.createArrayNode().add("(GrantedAuthority USER)");
        if (u.d.path("service").asBoolean(true)) auth.add(GRANT);
        return obj("access_token", token, "token_type", "HBX-TOKEN", "expires_in", 86400, "username", u.d.path("username"), "authorities", auth);
    }

    /** Menu nodes: a component naming the activity type, plus the home widgets. */
    ObjectNode menu(Ctx c) {
        ObjectNode r = self(c.api + "/menu", null, null);
        int w = 0;
        for (JsonNode m : cat.data.path("menu")) {
            String name = m.path("name").asText(), href = c.api + "/menu/" + name;
            ObjectNode node = self(href, P + "menu/node/", null).put("menu", m.path("menu").path(c.lang).asText(m.path("menu").path("en").asText(name)));
            embed(node.put("name", name), "xrtv:image", obj("src", c.root + "/img/menu-" + name + ".png"));
            embed(node, "xrtv:component", self(href + "/activity", P + "component/activity/", null).put("name", name)
                    .put("identifier", name).set("settings", m.has("settings") ? m.get("settings") : obj()));
            for (JsonNode wd : m.path("widgets")) {
                ObjectNode widget = self(href + "/widget-" + ++w, P + "component/widget/", null).put("name", wd.path("name").asText()).put("identifier", "widget-" + w);
                widget.set("settings", wd.has("settings") ? wd.get("settings") : obj());
                embed(node, "xrtv:component", embed(widget, "xrtv:image", obj("src", c.root + "/img/widget-" + w + ".png")));
            }
            embed(r, "xrtv:menu-node", node);
        }
        return r;
    }

    // ---- media ------------------------------------------------------------------------------

    ObjectNode mediaRoot(Ctx c) {
        ObjectNode r = self(c.api + "/media", null, null);
        r.set("query", obj("terms", M.createArrayNode()));
        addLink(r, "xrtv:query", c.api + QUERY);
        addLink(r, "xrtv:query-form", c.api + QUERY);
        for (String k : "vd rc pr ch".split(" "))
            addLink(r, "xrtv:choices", c.api + "/media/choice-" + k, "name", "profile:" + k, "title", PROFILE.get(k));
        return r;
    }

    JsonNode mediaItem(Ctx c, String[] s) {
        Item i = cat.find(s[1]);
        if (i == null) throw fail(404, "No such media: " + s[1]);
        if (s.length == 2) return media(i, c);
        String href = c.api + "/media/" + i.id;
        User u = c.u();
        switch (s[2]) {
            case "session": {   // SessionCreateForm: 201 with the playback url and the extend/expire/bookmark forms
                if (!playable(i, c)) throw fail(403, "Not purchased");
                Sess se = u.sessions.stream().filter(o -> o.media.equals(i.id)).findFirst().orElse(null);
                if (se == null) { se = new Sess(); se.id = "s-" + ++seq; se.media = i.id; u.sessions.add(se); }
                se.start = se.touched = System.currentTimeMillis();
                se.end = se.start + 4 * 3_600_000L;
                throw new Reply(201, session(c, se, i));
            }
            case "record": case "keep": {   // RecordIntentForm / record-subscription-form: the programme is recorded
                if (i.ch == null || !i.kind.equals("rc") && !i.ch.path("access").toString().contains("npvr")) throw fail(403, "Can't be recorded");
                u.recordings.add(i.slot());
                throw new Reply(201, media(cat.recording(i.slot()), c));
            }
            case "subscribe": {   // RecordSubscribeForm: a series recording of this title on this channel
                String id = "fs-" + ++seq;
                u.schedules.put(id, obj("channel", i.chId(), "title", i.title));
                if (i.end > System.currentTimeMillis()) u.recordings.add(i.slot());
                throw new Reply(201, schedule(c, id, u.schedules.get(id)));
            }
            case "purchase": {   // PurchaseIntentForm: credentials.assertion (JWT signed with the PIN) or credentials.voucher
                if (c.method.equals("GET")) return form(href + "/purchase", null, obj("product", "one-time", "credentials", obj()),
                        obj("assertion", assertion(i.id), "voucher", obj("type", "string"), "product", options("48 h", "one-time"))).put("jwtKeyId", "pin");
                JsonNode cr = c.body.path("credentials");
                if (cr.has("assertion") ? !jwtOk(cr.path("assertion").asText(), u.d.path("pin").asText())
                        : !cat.data.path("vouchers").toString().contains("\"" + cr.path("voucher").asText("-") + "\""))
                    throw fail(403, cr.has("assertion") ? "Wrong PIN code" : "Invalid voucher code");
                long now = System.currentTimeMillis();
                u.rentals.put(i.src.path("id").asInt(), new long[]{now, now + 2 * DAY});
                throw new Reply(201, media(i, c));
            }
            case "auth": {   // conditional-auth-form of a provider: unlocked with the lock code, answered with an elevated token
                if (c.method.equals("GET")) return form(href + "/auth", null, obj("provider", i.id), obj("assertion", assertion(i.id)));
                if (!jwtOk(c.body.path("assertion").asText(), u.d.path("pin").asText())) throw fail(403, "Wrong lock code");
                Tok t = new Tok(u, c.t.serial);
                t.unlocked.addAll(c.t.unlocked);
                t.unlocked.add(i.id);
                String token = UUID.randomUUID().toString();
                tokens.put(token, t);
                return obj("access_token", token, "token_type", "HBX-TOKEN", "expires_in", 3600);
            }
            case "cast": {   // CastIntentForm: push to a set-top box, kept with what is pushed to it
                if (c.method.equals("GET")) {
                    List<String> lv = new ArrayList<>();
                    for (JsonNode d : cat.data.path("devices")) Collections.addAll(lv, d.path("name").asText(), d.path("id").asText());
                    return form(href + "/cast", null, obj("media", href), obj("target", options(lv.toArray(new String[0]))));
                }
                u.pushed.computeIfAbsent(c.body.path("target").asText(), k -> M.createArrayNode()).add(i.id);
                throw new Reply(202, obj("message", "Sent to " + c.body.path("target").asText()));
            }
            default: throw fail(404, "No such resource: " + c.path);
        }
    }

    boolean playable(Item i, Ctx c) {
        String a = i.src.path("access").asText("open");
        return !i.kind.equals("vd") || a.equals("open") || a.equals("service") && c.u() != null && c.u().d.path("service").asBoolean(true)
                || rented(i, c) != null;
    }

    long[] rented(Item i, Ctx c) {
        long[] r = c.u() == null ? null : c.u().rentals.get(i.src.path("id").asInt());
        return r != null && r[1] > System.currentTimeMillis() ? r : null;
    }

    /** The access names an item has for this caller: what the access query term matches. */
    Set<String> access(Item i, Ctx c) {
        Set<String> a = new LinkedHashSet<>(i.access);
        if (i.kind.equals("ch")) Collections.addAll(a, "open", "open-md-ch");
        if (a.remove("rent") && rented(i, c) != null) a.add("vod");
        if (c.u() == null || !c.u().d.path("service").asBoolean(true)) a.remove("service");
        return a;
    }

    static ObjectNode accessRes(String href, String name, String title, String profile, Object... extra) {
        ObjectNode a = self(href + "/access/" + name, P + "access/" + profile + "/", name).put("name", title);
        for (int k = 0; k + 1 < extra.length; k += 2) put(a, (String) extra[k], extra[k + 1]);
        return a;
    }

    static ObjectNode playableRes(String href, String stream, String name) {
        ObjectNode p = self(href + "/" + name, P + "playable/" + (name.equals("trailer") ? "clip" : "stream") + "/http/", null).put("name", name);
        p.set("qualifiers", obj("format", "hls"));
        return addLink(p, "xrtv:playback-url", stream);
    }

    /** The HAL resource of one media item, in the shape the app's Media subclasses read. */
    ObjectNode media(Item i, Ctx c) {
        String href = c.api + "/media/" + i.id, file = i.id.replace('@', '-'), img = c.root + "/img/" + file + ".png";
        String stream = c.root + "/stream/" + file + ".m3u8";
        ObjectNode r = self(href, P + "media/" + PROFILE.get(i.kind) + "/", null).put("name", i.title);
        addLink(r, "xrtv:view", href, "name", c.view);
        ObjectNode d = obj("title", value(i.title), "short_description", value(i.desc), "description", value(i.desc));
        User u = c.u();
        long now = System.currentTimeMillis();
        switch (i.kind) {
            case "ch":
                r.put("datalistTerm", i.id);
                d.put("epg_channel_id", String.valueOf(i.chId())).put("channel-type", i.channelType).put("channel_number", i.order);
                addLink(r, "xrtv:logo", img);
                addLink(r, "xrtv:logo-large", img);
                for (String a : access(i, c)) if (!a.equals("open")) addLink(r, "xrtv:access", href + "/access/" + a, "name", a);
                for (String ct : i.cats) addLink(r, "xrtv:media-category", c.api + "/media/" + ct, "title", cat.find(ct).title);
                embed(r, "xrtv:image", addLink(self(img, LOGO, "large"), "describes", img).put("type", "logo").put("alt", i.title));
                for (String a : i.access) if (ACCESS.containsKey(a))   // e.g. catchup: {duration: P7D}, pause: {longPlaylist...}
                    embed(r, "xrtv:access", accessRes(href, a, a, ACCESS.get(a), a, obj(a.endsWith("rec") || a.equals("catchup") ? "duration"
                            : "longPlaylistTimeshiftMinDuration", a.equals("catchup") ? "P7D" : a.equals("autorec") ? "P2D" : "PT2H")));
                playback(r, c, i, href, stream);
                break;
            case "ct":
                d.put("color", i.src.path("color").asText("607d8b")).put("order_index", i.order).put("level", i.level);
                break;
            case "pv":
                r.put("datalistTerm", i.id);
                addLink(r, "xrtv:logo", img);
                if (i.explicit) embed(r, "xrtv:access", addLink(accessRes(href, "cn-listed-md-pv", "Lock code", "conditional", "conditions", "lockcode",
                        "conditionsMet", String.valueOf(c.t != null && c.t.unlocked.contains(i.id))), "xrtv:conditional-auth-form", href + "/auth"));
                break;
            case "vd": {
                JsonNode v = i.src;
                d.put("year", v.path("year").asText("")).put("length", v.path("length").asText("PT1H30M")).put("available_from", now - 30 * DAY)
                        .put("available_until", now + 365 * DAY);
                if (v.has("age")) d.put("age_rating", v.path("age").asText());
                put(d, "language", value("fi"));
                put(d, "subtitle_languages", value("fi, en"));
                addLink(r, "xrtv:poster", img);
                embed(r, "xrtv:image", addLink(self(img, POSTER, "poster"), "describes", img).put("type", "poster").put("alt", i.title));
                if (v.has("stars")) embed(r, "xrtv:rating", self(href + "/rating", P + "rating/star/", null).put("max", "5").put("min", "0")
                        .put("step", "1").put("value", v.path("stars").asText()).put("system", "stars"));
                if (cat.find(i.provider) != null) embed(r, "xrtv:media-provider", media(cat.find(i.provider), c));
                for (String ct : i.cats) embed(r, "xrtv:media-category", media(cat.find(ct), c));
                long[] rent = rented(i, c);
                if (i.access.contains("open")) embed(r, "xrtv:access", accessRes(href, "open-md-vd", "Open", "generic"));
                if (i.access.contains("service")) embed(r, "xrtv:access", accessRes(href, "package", "Package", "service"));
                if (rent != null) embed(r, "xrtv:access", accessRes(href, "vod", "Rental", "generic", "start", "" + rent[0], "end", "" + rent[1]));
                if (i.access.contains("rent") && rent == null) {
                    embed(r, "xrtv:product", self(href + "/product", P + "product/ondemand/", "one-time:P2D").put("name", "48 h")
                            .set("pricing", obj("formattedPrice", v.path("price").asText("3,99 €"))));
                    addLink(r, "xrtv:express-purchase-form", href + "/purchase");
                }
                embed(r, "xrtv:promo-playable", playableRes(href, c.root + "/stream/" + i.id + "-trailer.m3u8", "trailer"));
                if (playable(i, c)) playback(r, c, i, href, stream);
                break;
            }
            default: {   // pr, rc
                d.put("start", i.start).put("end", i.end).put("length", iso(i.end - i.start));
                addLink(r, "xrtv:media-channel", c.api + "/media/ch-" + i.chId(), "title", i.ch.path("name").asText());
                addLink(r, "xrtv:poster", img);
                boolean recorded = u != null && u.recordings.contains(i.slot()), npvr = i.ch.path("access").toString().contains("npvr");
                ObjectNode target = obj("target", options("network", "network")), tpl = obj("media", href);
                ((ObjectNode) target.path("target").path("options").get(0)).put("href", c.api + "/devices/network");   // the record location
                if (i.kind.equals("rc")) {
                    playback(r, c, i, href, stream);
                    if (!recorded) embed(r, "xrtv:record-subscription-form", form(href + "/keep", null, tpl, target));
                } else if (recorded) addLink(r, "xrtv:media-recording", c.api + "/media/rc-" + i.slot());
                else if (npvr && i.end > now) embed(r, "xrtv:record-intent-form", form(href + "/record", null, tpl, target));
                if (recorded) embed(r, "xrtv:subscription", favorite(c, i));
                boolean scheduled = false;
                if (u != null) for (Map.Entry<String, ObjectNode> s : u.schedules.entrySet())
                    if (s.getValue().path("channel").asInt() == i.chId() && s.getValue().path("title").asText().equals(i.title)) {
                        embed(r, "xrtv:subscription", schedule(c, s.getKey(), s.getValue()));
                        scheduled = true;
                    }
                if (npvr && !scheduled && i.kind.equals("pr"))
                    embed(r, "xrtv:schedule-subscription-form", form(href + "/subscribe", null, tpl, target));
            }
        }
        if ("extended".equals(c.q.get("view")))   // the set-top boxes this item can be pushed to
            for (JsonNode b : cat.data.path("devices"))
                embed(r, "xrtv:devices", addLink(self(c.api + "/devices/" + b.path("id").asText(), P + "device/tv/", null).put("name", b.path("name").asText())
                        .put("platform", b.path("platform").asText()).put("model", b.path("model").asText()),
                        "xrtv:push-intent", c.api + "/devices/" + b.path("id").asText() + "/push?media=" + i.id));
        return embed(r, "xrtv:meta", obj("data", d));
    }

    /** Playable link and resource, session-create-form, cast link and the caller's bookmark session. */
    void playback(ObjectNode r, Ctx c, Item i, String href, String stream) {
        addLink(r, "xrtv:playable", stream);
        addLink(r, "xrtv:cast-intent-form", href + "/cast");
        embed(r, "xrtv:playable", playableRes(href, stream, i.kind.equals("ch") ? "live" : "main"));
        embed(r, "xrtv:session-create-form", form(href + "/session", null, obj("media", href), null));
        if (c.u() != null && !i.kind.equals("ch")) for (Sess s : c.u().sessions) if (s.media.equals(i.id))
            embed(r, "xrtv:session", self(c.api + "/sessions/" + s.id, P + "session/clip/", null).put("name", i.title).put("position", s.position));
    }

    ObjectNode favorite(Ctx c, Item i) {
        ObjectNode s = self(c.api + "/subscriptions/fr-" + i.slot(), P + "subscription/schedule/", "favorite-record").put("name", i.title);
        addLink(s, "xrtv:media-recording", c.api + "/media/rc-" + i.slot());
        addLink(s, "xrtv:media-channel", c.api + "/media/ch-" + i.chId(), "title", i.ch.path("name").asText());
        return addLink(s, "xrtv:record-location", c.api + "/devices/network", "title", "network");
    }

    ObjectNode schedule(Ctx c, String id, JsonNode s) {
        ObjectNode r = self(c.api + "/subscriptions/" + id, P + "subscription/schedule/", "favorite-schedule").put("name", s.path("title").asText());
        JsonNode ch = cat.channels.get(s.path("channel").asInt());
        addLink(r, "xrtv:media-channel", c.api + "/media/ch-" + s.path("channel").asInt(), "title", ch.path("name").asText());
        return addLink(r, "xrtv:record-location", c.api + "/devices/network", "title", "network");
    }

    // ---- query results ----------------------------------------------------------------------

    ObjectNode stored(String id) {
        if (!queries.containsKey(id)) throw fail(404, "Query expired: " + id);
        return queries.get(id);
    }

    String store(ObjectNode filter) {
        queries.put("q" + ++seq, filter);
        return "q" + seq;
    }

    /** A filter posted (or a choice fetched) at the plain query link: answered with its first page directly. */
    ObjectNode query(Ctx c, JsonNode body) {
        ObjectNode f = body.path("query").isObject() ? (ObjectNode) body : obj("query", obj("terms", M.createArrayNode()));
        return page(c, f, store(f));
    }

    /** One HAL page of results: page numbers, the query terms, next/previous links and the items or buckets. */
    ObjectNode page(Ctx c, ObjectNode f, String id) {
        int limit = num(c.q.get("limit"), num(f.path("limit").asText(), 50)), pg = num(c.q.get("page"), num(f.path("page").asText(), 1));
        c.view = c.q.getOrDefault("view", f.path("view").asText("partial"));
        MediaQuery mq = new MediaQuery(this, c, f);
        List<Supplier<ObjectNode>> all = mq.run();
        String base = c.api + QUERY + "/r/" + id + "?page=", params = (c.q.containsKey("limit") ? "&limit=" + limit : "")
                + (c.q.containsKey("view") ? "&view=" + c.view : "");
        int total = all.size(), pages = Math.max(1, (total + limit - 1) / limit);
        ObjectNode r = self(base + pg + params, null, null);
        r.set("page", obj("number", pg, "size", limit, "totalElements", total, "totalPages", pages));
        r.set("query", obj("terms", mq.terms));
        if (pg < pages) addLink(r, "next", base + (pg + 1) + params);
        if (pg > 1) addLink(r, "previous", base + (pg - 1) + params);
        addLink(r, "xrtv:query", c.api + QUERY);
        addLink(r, "xrtv:query-form", c.api + QUERY);
        if (mq.profiles().contains("vd")) {   // the filter options the VOD grid offers: categories and providers
            ArrayNode cats = M.createArrayNode();
            for (JsonNode ct : cat.cats.values()) if (ct.path("usage").asText().equals("vd"))
                cats.add(obj("label", ct.path("name").asText(), "datalistTerm", "ct-" + ct.path("id").asInt()));
            r.set("options", M.createArrayNode().add(obj("name", "category", "options", cats)).add(obj("name", "provider", "options", M.createArrayNode()))
                    .add(obj("name", "title")));
            for (JsonNode pv : cat.provs.values()) embed(r, "xrtv:provider-option", media(cat.provider(pv), c));
        }
        for (Supplier<ObjectNode> e : all.subList(Math.min(total, (pg - 1) * limit), Math.min(total, pg * limit))) {
            ObjectNode n = e.get();
            embed(r, n.has("count") ? "xrtv:media-bucket" : "xrtv:media-item", n);
        }
        return r;
    }

    static int num(String s, int def) {
        try { return s == null || s.isEmpty() ? def : Math.max(1, Integer.parseInt(s.trim())); } catch (NumberFormatException e) { return def; }
    }

    /** AutoCompleteQueryMediaForm {profile, complete}: titles containing the text. */
    ObjectNode autocomplete(Ctx c) {
        String want = c.body.path("complete").asText("").toLowerCase();
        Set<String> seen = new LinkedHashSet<>();
        String profile = c.body.path("profile").asText("").isEmpty() ? "pr vd" : c.body.path("profile").asText();   // empty: programmes and VOD
        ObjectNode f = obj("query", obj("terms", M.createArrayNode().add(obj("type", "profile", "term", profile))));
        for (Item i : new MediaQuery(this, c, f).candidates()) if (!want.isEmpty() && i.title.toLowerCase().contains(want) && seen.size() < 10) seen.add(i.title);
        ArrayNode buckets = M.createArrayNode();
        for (String s : seen) buckets.add(obj("suggestion", obj("value", s)));
        return obj("aggregations", obj("xrtv:auto-complete", obj("buckets", buckets)));
    }

    // ---- device, devices, parental control --------------------------------------------------

    JsonNode device(Ctx c, String[] s) {
        User u = c.u();
        if (c.method.equals("DELETE") && s.length == 1) { JsonNode gone = u.devices.remove(c.t.serial); return gone != null ? gone : obj(); }   // unassigned (TV sign-out): the device it was
        ObjectNode dev = u.devices.computeIfAbsent(c.t.serial, k -> obj("name", "Android", "platform", "android", "serial", k));
        String href = c.api + "/device";
        if (s.length > 1 && s[1].equals("notification-token")) { dev.put("notificationToken", c.body.path("token").asText()); return null; }
        if (s.length > 1) {   // SetParentalControlForm, signed with the lock code
            if (!jwtOk(c.body.path("assertion").asText(), u.d.path("pin").asText())) throw fail(403, "Wrong lock code");
            if (c.body.has("enabled")) u.parental.put("enabled", String.valueOf(c.body.path("enabled").asBoolean()));
            if (c.body.has("maxAgeRating")) u.parental.put("maxAgeRating", c.body.path("maxAgeRating").asText());
            if (!u.parental.path("enabled").asText().equals("true")) u.parental.put("maxAgeRating", String.valueOf(Integer.MAX_VALUE));
            return u.parental;
        }
        if (!c.method.equals("GET")) patch(dev, c.body);
        ObjectNode r = self(href, P + "device/sc/", null);
        r.setAll(dev);
        if (dev.has("preferred-audio"))   // the device's language choices, as the settings screen reads them
            r.set("preferredLanguages", obj("audio", dev.get("preferred-audio"), "subtitles", dev.get("preferred-subtitles"), "subtitlesEnabled", dev.get("subtitles-enabled")));
        addLink(r, "xrtv:notification-token", href + "/notification-token");
        ArrayNode langs = M.createArrayNode();
        for (JsonNode l : cat.data.path("audioLanguages")) langs.add(obj("label", l.asText(), "value", l.asText()));
        ObjectNode list = obj("type", "array", "items", obj("type", "string", "options", langs));
        embed(r, "edit-form", form(href, "application/json-patch+json", null, obj("firmware", obj("type", "string", "maxlength", 64),
                "preferred-audio", list, "preferred-subtitles", list, "subtitles-enabled", obj("type", "boolean"))));
        List<String> ages = new ArrayList<>();
        for (JsonNode a : cat.data.path("ageRatings")) Collections.addAll(ages, a.asText() + "+", a.asText());
        ObjectNode pc = (ObjectNode) self(href + "/parental-control", P + "parental-control/dv/", null).setAll(u.parental);
        embed(pc, "edit-form", form(href + "/parental-control", null, null, obj("maxAgeRating",
                options(ages.toArray(new String[0])), "enabled", obj("type", "boolean"), "assertion", assertion("parental-control"))));
        return embed(r, "xrtv:parental-control", pc);
    }

    /** Applies an RFC 6902 patch (EditForm: add/replace/remove of "/key" or "/key/index") to the device. */
    static void patch(ObjectNode dev, JsonNode ops) {
        for (JsonNode op : ops) {
            String[] p = op.path("path").asText().substring(1).split("/");
            // Any op other than remove is applied as a write of the op's value. Move, copy and
            // test therefore act like replace, and no test is made to fail, whereas RFC 6902 gives
            // each of them its own meaning. Paths are split on / without the ~0 and ~1 unescaping
            // the RFC defines.
            boolean remove = op.path("op").asText().equals("remove");
            if (p.length == 1) { if (remove) dev.remove(p[0]); else dev.set(p[0], op.get("value")); continue; }
            // A path of two segments whose first names no array is skipped silently here. RFC 6902
            // makes such a patch fail.
            if (!dev.path(p[0]).isArray()) continue;
            ArrayNode a = (ArrayNode) dev.get(p[0]);
            // Unlike RFC 6902, which fails on an index past the end, the index is clamped to the
            // array's length. An add or replace at 7 on a two-element array appends it as the
            // third element, and a remove past the end does nothing.
            int k = p[1].equals("-") ? a.size() : Math.min(Integer.parseInt(p[1]), a.size());
            if (remove) { if (k < a.size()) a.remove(k); }
            else if (op.path("op").asText().equals("add") || k == a.size()) a.insert(k, op.get("value"));
            else a.set(k, op.get("value"));
        }
    }

    /** Set-top boxes the app can push to (xrtv:device links with the TV device profile). */
    ObjectNode devices(Ctx c) {
        ObjectNode r = self(c.api + "/devices", null, null);
        for (JsonNode d : cat.data.path("devices"))
            addLink(r, "xrtv:device", c.api + "/devices/" + d.path("id").asText(), "title", d.path("name").asText(), "name", d.path("id").asText(), "profile", P + "device/tv/");
        return r;
    }

    // ---- sessions, subscriptions, accesses --------------------------------------------------

    ObjectNode session(Ctx c, Sess s, Item i) {
        String href = c.api + "/sessions/" + s.id;
        ObjectNode r = self(href, null, null).put("start", "" + s.start).put("end", "" + s.end).put("position", s.position)
                .put("skipForwardAllowed", true).put("isTimeshifting", String.valueOf(i.kind.equals("ch")));
        ObjectNode dev = c.u().devices.getOrDefault(c.t.serial, obj());   // the device's language choices (settings), as PreferredLanguages.from reads them
        r.set("preferredLanguages", obj("audio", dev.get("preferred-audio"), "subtitles", dev.get("preferred-subtitles"),
                "subtitlesEnabled", dev.path("subtitles-enabled").asBoolean()));
        addLink(r, "xrtv:playback-url", c.root + "/stream/" + i.id.replace('@', '-') + ".m3u8");
        for (String f : "extend expire bookmark".split(" "))
            embed(r, "xrtv:" + f + "-form", form(href + "/" + f, "application/vnd.hbx.session-" + f + "+json", obj(), null));
        return r;
    }

    /** Sessions root, continue watching (sessions with a bookmark) and the extend/expire/bookmark posts. */
    JsonNode sessions(Ctx c, String[] s) {
        User u = c.u();
        if (s.length == 1) return addLink(self(c.api + "/sessions", null, null), "xrtv:ongoing-sessions", c.api + "/sessions/ongoing");
        if (s[1].equals("ongoing")) {
            ObjectNode r = self(c.api + "/sessions/ongoing", null, null);
            List<Sess> list = new ArrayList<>(u.sessions);
            list.sort((a, b) -> Long.compare(b.touched, a.touched));
            for (Sess se : list) {
                Item i = cat.find(se.media);
                if (i == null || i.kind.equals("ch") || se.position.equals("PT0S")) continue;
                ObjectNode n = self(c.api + "/sessions/" + se.id, P + "session/clip/", null).put("name", i.title).put("position", se.position);
                embed(r, "xrtv:session", embed(n, i.kind.equals("vd") ? "xrtv:media-vod" : "xrtv:media-recording", media(i, c)));
            }
            return r;
        }
        Sess se = u.sessions.stream().filter(o -> o.id.equals(s[1])).findFirst().orElseThrow(() -> fail(404, "Session does not exist"));
        if (c.body.has("position")) se.position = c.body.path("position").asText();
        se.touched = System.currentTimeMillis();
        if (s.length > 2 && s[2].equals("extend")) se.end = Math.max(se.end, se.touched) + 4 * 3_600_000L;
        if (s.length > 2 && s[2].equals("expire")) se.end = se.touched;
        return session(c, se, cat.find(se.media));
    }

    JsonNode subscriptions(Ctx c, String[] s) {
        User u = c.u();
        String href = c.api + "/subscriptions";
        if (s.length == 1) {
            ObjectNode r = addLink(self(href, null, null), "xrtv:favorite-schedule-subscriptions", href + "/schedule");
            return addLink(r, "xrtv:delete-record-subscriptions-by-recordings-form", href + "/delete-by-recordings");
        }
        if (s[1].equals("schedule")) {
            ObjectNode r = self(href + "/schedule", null, null);
            for (Map.Entry<String, ObjectNode> e : u.schedules.entrySet()) embed(r, "xrtv:subscription", schedule(c, e.getKey(), e.getValue()));
            return r;
        }
        if (s[1].equals("delete-by-recordings")) {   // DeleteRecordSubscriptionsByRecordingsForm
            if (c.method.equals("GET"))
                return form(href + "/delete-by-recordings", null, obj("@match-links", obj("xrtv:media-recording", M.createArrayNode())), null);
            ObjectNode r = self(href, null, null);
            for (JsonNode l : c.body.path("@match-links").path("xrtv:media-recording")) {
                Item i = cat.find(l.path("href").asText().replaceAll(".*/", ""));
                if (i != null && u.recordings.remove(i.slot())) addLink(r, "xrtv:subscriptions", href + "/fr-" + i.slot(), "name", "favorite-record");
            }
            return r;
        }
        if (!c.method.equals("DELETE")) throw fail(405, "Only DELETE");
        if (!(s[1].startsWith("fr-") ? u.recordings.remove(Long.parseLong(s[1].substring(3))) : u.schedules.remove(s[1]) != null))
            throw fail(404, "No such subscription");
        return null;
    }

    /** 300 with choices; the Record choice holds the NPVR limits from the caller's recordings. */
    JsonNode accesses(Ctx c, String[] s) {
        if (s.length == 1) throw new Reply(300, addLink(self(c.api + "/accesses", null, null), "xrtv:choices", c.api + "/accesses/record", "title", "Record"));
        long used = 0;
        for (long slot : c.u().recordings) { Item i = cat.recording(slot); if (i != null) used += (i.end - i.start) / 1000; }
        return embed(self(c.api + "/accesses/record", null, null), "xrtv:access", accessRes(c.api + "/accesses", "npvr", "NPVR", "record",
                "limit", obj("maxCount", 100, "count", c.u().recordings.size(), "maxTime", 360_000, "usedTime", used, "maxSpace", 500_000_000_000L,
                        "usedSpace", used * 1_000_000L)));
    }

    // ---- PIN check and images ---------------------------------------------------------------

    /** Checks a compact JWT signed (HS256/384/512) with the user's PIN as key, as the app's forms make it. */
    static boolean jwtOk(String jwt, String pin) {
        // Only the HMAC over header and payload is compared. Payload claims such as exp or nbf are
        // never read, whereas RFC 7519 requires a token whose exp has passed to be rejected.
        String[] p = jwt.split("\\.");
        if (p.length != 3 || pin.isEmpty()) return false;
        try {
            String mac = "Hmac" + M.readTree(Base64.getUrlDecoder().decode(p[0])).path("alg").asText().replace("HS", "SHA");
            Mac h = Mac.getInstance(mac);
            h.init(new SecretKeySpec(pin.getBytes(StandardCharsets.UTF_8), mac));
            byte[] sig = h.doFinal((p[0] + "." + p[1]).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sig).equals(p[2].replace("=", ""));
        } catch (Exception e) {
            return false;
        }
    }

    /** A solid-colour PNG: the colour of the channel, VOD or provider shown, else one picked from the name. */
    byte[] image(Ctx c) throws IOException {
        String key = c.path.replaceAll(".*/", "").replace(".png", "");
        Item i = cat.find(key.replaceFirst("^(pr-\\d+)-", "$1@"));
        JsonNode src = i == null ? obj() : i.ch != null ? i.ch : i.src;
        int[] palette = {0x34495e, 0x2e86c1, 0x28b463, 0xca6f1e, 0x884ea0, 0xb03a2e, 0x17a589, 0x7d6608};
        int rgb = src.has("color") ? Integer.parseInt(src.path("color").asText(), 16) : palette[(key.hashCode() & 0x7fffffff) % palette.length];
        int w = Math.min(num(c.q.get("width"), 64), 512), h = Math.min(num(c.q.get("height"), w * 9 / 16 + 1), 512);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { for (int y = 0; y < h; y++) d.write(row); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

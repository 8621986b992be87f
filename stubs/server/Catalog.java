// Stand-in for the catalogue of the HAL+JSON service the app talks to: channels, programmes made
// from each channel's daily schedule, VOD, categories and providers, read from data.json; plus the
// small JSON/HAL builders the server uses.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.time.*;
import java.util.*;

final class Catalog {
    static final ObjectMapper M = new ObjectMapper();
    static final String P = "http://api.hbx.fi/a/xrtv/profiles/";
    static final String POSTER = "http://api.vendor.example/a/xrtv/profiles/image/poster/";
    static final String LOGO = "http://api.vendor.example/a/xrtv/profiles/image/logo/";
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final long DAY = 86_400_000L, MIN = 60_000L, SLOT = 100_000_000L;

    final JsonNode data;
    final Map<Integer, JsonNode> channels = new LinkedHashMap<>(), vods = new LinkedHashMap<>(),
            cats = new LinkedHashMap<>(), provs = new LinkedHashMap<>();

    Catalog(JsonNode data) {
        this.data = data;
        for (JsonNode n : data.path("channels")) channels.put(n.path("id").asInt(), n);
        for (JsonNode n : data.path("vod")) vods.put(n.path("id").asInt(), n);
        for (JsonNode n : data.path("categories")) cats.put(n.path("id").asInt(), n);
        for (JsonNode n : data.path("providers")) provs.put(n.path("id").asInt(), n);
    }

    /** One searchable, renderable thing; kind is the profile short name (ch ct pv vd pr rc). */
    static final class Item {
        final String kind, id, title;
        final JsonNode src;
        JsonNode ch;
        long start, end;
        String desc = "", series, provider, channelTerm, channelType, usage;
        int season, episode, level, order;
        boolean explicit, favorite;
        final Set<String> cats = new LinkedHashSet<>(), access = new LinkedHashSet<>();

        Item(String kind, String id, JsonNode src, String title) {
            this.kind = kind; this.id = id; this.src = src; this.title = title; this.usage = kind;
        }
        int popularity() { return (id.hashCode() & 0x7fffffff) % 1000; }
        int chId() { return ch == null ? 0 : ch.path("id").asInt(); }
        /** A programme slot: channel id * 1e8 + start minute; a recording's id is rc-slot. */
        long slot() { return chId() * SLOT + start / MIN; }
        Item onChannel(JsonNode c) {
            ch = c; channelTerm = "ch-" + c.path("id").asInt(); channelType = c.path("type").asText("tv");
            for (JsonNode a : c.path("categories")) cats.add("ct-" + a.asInt());
            return this;
        }
    }

    Item channel(JsonNode c) {
        Item i = new Item("ch", "ch-" + c.path("id").asInt(), c, c.path("name").asText()).onChannel(c);
        for (JsonNode a : c.path("access")) i.access.add(a.asText());
        i.order = c.path("number").asInt();
        return i;
    }

    Item category(JsonNode c) {
        Item i = new Item("ct", "ct-" + c.path("id").asInt(), c, c.path("name").asText());
        i.usage = c.path("usage").asText("vd"); i.level = c.path("level").asInt(); i.order = c.path("id").asInt();
        i.cats.add(i.id);
        return i;
    }

    Item provider(JsonNode p) {
        Item i = new Item("pv", "pv-" + p.path("id").asInt(), p, p.path("name").asText());
        i.provider = i.id; i.explicit = p.path("explicit").asBoolean(); i.order = p.path("id").asInt();
        return i;
    }

    Item vod(JsonNode v) {
        Item i = new Item("vd", "vd-" + v.path("id").asInt(), v, v.path("title").asText());
        i.desc = v.path("description").asText(""); i.order = v.path("id").asInt();
        i.series = v.hasNonNull("series") ? v.path("series").asText() : null;
        i.season = v.path("season").asInt(); i.episode = v.path("episode").asInt();
        i.provider = "pv-" + v.path("provider").asInt();
        i.explicit = provs.getOrDefault(v.path("provider").asInt(), M.createObjectNode()).path("explicit").asBoolean();
        for (JsonNode a : v.path("categories")) i.cats.add("ct-" + a.asInt());
        i.access.add(v.path("access").asText("open"));
        return i;
    }

    /** Programmes of one channel starting in [from, to): each day's schedule entry runs until the next one. */
    List<Item> programs(JsonNode c, long from, long to) {
        List<Item> out = new ArrayList<>();
        JsonNode sch = c.path("schedule");
        if (sch.size() == 0 || to <= from) return out;
        LocalDate last = Instant.ofEpochMilli(to).atZone(ZONE).toLocalDate();
        for (LocalDate day = Instant.ofEpochMilli(from).atZone(ZONE).toLocalDate().minusDays(1); !day.isAfter(last); day = day.plusDays(1))
            for (int k = 0; k < sch.size(); k++) {
                long s = at(day, sch.get(k).get(0).asText());
                if (s < from || s >= to) continue;
                Item p = new Item("pr", "pr-" + c.path("id").asInt() + "@" + s, sch.get(k), sch.get(k).get(1).asText()).onChannel(c);
                p.start = s;
                p.end = k + 1 < sch.size() ? at(day, sch.get(k + 1).get(0).asText()) : at(day.plusDays(1), sch.get(0).get(0).asText());
                p.desc = sch.get(k).path(2).asText("");
                out.add(p);
            }
        return out;
    }

    Item program(JsonNode c, long start) {
        for (Item p : programs(c, start - DAY, start + 1)) if (p.start == start) return p;
        return null;
    }

    /** The recording of the programme in a slot. */
    Item recording(long slot) {
        JsonNode c = channels.get((int) (slot / SLOT));
        Item p = c == null ? null : program(c, slot % SLOT * MIN);
        if (p == null) return null;
        Item r = new Item("rc", "rc-" + slot, p.src, p.title).onChannel(c);
        r.start = p.start; r.end = p.end; r.desc = p.desc;
        return r;
    }

    static long at(LocalDate d, String hhmm) { return d.atTime(LocalTime.parse(hhmm)).atZone(ZONE).toInstant().toEpochMilli(); }

    /** The item of a media id (ch-1, ct-2, pv-1, vd-3, pr-1@ms, rc-slot), or null. */
    Item find(String id) {
        try {
            String k = id.substring(0, 3), n = id.substring(3);
            if (k.equals("rc-")) return recording(Long.parseLong(n));
            if (k.equals("pr-")) return program(channels.get(Integer.valueOf(n.split("@")[0])), Long.parseLong(n.split("@")[1]));
            JsonNode d = (k.equals("ch-") ? channels : k.equals("ct-") ? cats : k.equals("pv-") ? provs : vods).get(Integer.valueOf(n));
            return k.equals("ch-") ? channel(d) : k.equals("ct-") ? category(d) : k.equals("pv-") ? provider(d) : k.equals("vd-") ? vod(d) : null;
        } catch (RuntimeException e) {   // unknown id: no such item
            return null;
        }
    }

    // ---- JSON and HAL builders --------------------------------------------------------------

    static ObjectNode obj(Object... kv) {
        ObjectNode o = M.createObjectNode();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static ObjectNode put(ObjectNode o, String k, Object v) {
        if (v != null) o.set(k, v instanceof JsonNode ? (JsonNode) v : M.valueToTree(v));
        return o;
    }

    /** A link: href plus attribute pairs (profile, name, title). */
    static ObjectNode link(String href, String... attrs) {
        ObjectNode l = obj("href", href);
        for (int i = 0; i + 1 < attrs.length; i += 2) put(l, attrs[i], attrs[i + 1]);
        return l;
    }

    /** Adds a link under rel; a second one of the same rel turns the entry into an array. */
    static ObjectNode addLink(ObjectNode res, String rel, String href, String... attrs) {
        ObjectNode links = res.has("_links") ? (ObjectNode) res.get("_links") : res.putObject("_links");
        JsonNode old = links.get(rel);
        if (old == null) links.set(rel, link(href, attrs));
        else if (old.isArray()) ((ArrayNode) old).add(link(href, attrs));
        else links.putArray(rel).add(old).add(link(href, attrs));
        return res;
    }

    /** Embeds item under rel, always as an array. */
    static ObjectNode embed(ObjectNode res, String rel, JsonNode item) {
        ObjectNode em = res.has("_embedded") ? (ObjectNode) res.get("_embedded") : res.putObject("_embedded");
        (em.has(rel) ? (ArrayNode) em.get(rel) : em.putArray(rel)).add(item);
        return res;
    }

    static ObjectNode self(String href, String profile, String name) {
        return addLink(obj(), "self", href, "profile", profile, "name", name);
    }

    /** An intent form as IntentForm reads it; a null type is plain JSON. */
    static ObjectNode form(String href, String type, ObjectNode template, ObjectNode props) {
        return obj("template", template == null ? obj() : template, "href", href, "method", "POST",
                "type", type == null ? "application/json" : type, "properties", props == null ? obj() : props);
    }

    static ObjectNode options(String... labelValue) {
        ArrayNode a = M.createArrayNode();
        for (int i = 0; i + 1 < labelValue.length; i += 2) a.add(obj("label", labelValue[i], "value", labelValue[i + 1]));
        return obj("options", a);
    }

    static ObjectNode value(String v) { return v == null || v.isEmpty() ? null : obj("value", v); }

    static String iso(long ms) { return Duration.ofMillis(ms).toString(); }

    /** A JWT template as IntentForm.createAssertion and PurchaseIntentForm sign it with the PIN. */
    static ObjectNode assertion(String subject) {
        return obj("path", "assertion", "type", "string", "template",
                obj("header", obj("alg", "HS256", "typ", "JWT"), "payload", obj("sub", subject)));
    }
}

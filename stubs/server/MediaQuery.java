// Stand-in for the media query builder of the service the app talks to: applies the terms of a
// posted MediaQueryFilter ({"query":{"terms":[{type,term,logic}]},"limit","view","page"}) to the
// catalogue: profile, usage, channel, channel-type, player, channel list, interval, ongoing (with
// limit/offset), search, category, category-level, provider, access, rating, record-subscription,
// order and group (buckets with top hits). Terms of one type are OR-ed when "should", AND-ed else.
package stubs.server;

import static stubs.server.Catalog.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.*;
import java.util.function.Supplier;

final class MediaQuery {
    static final List<String> KINDS = Arrays.asList("ch", "ct", "pv", "vd", "rc", "pr");
    final StandInServer s;
    final StandInServer.Ctx c;
    final ObjectNode filter;
    final ArrayNode terms = M.createArrayNode();
    final List<String[]> parsed = new ArrayList<>();   // {type, logic, term}
    final long now = System.currentTimeMillis();

    MediaQuery(StandInServer s, StandInServer.Ctx c, ObjectNode filter) {
        this.s = s; this.c = c; this.filter = filter;
        for (JsonNode t : filter.path("query").path("terms")) {
            terms.add(t);
            parsed.add(new String[]{norm(t.path("type").asText()), t.path("logic").asText("must"), t.path("term").asText("")});
        }
    }

    /** Term types as the app's Term classes name them (IntervalTerm: start-interval, SearchTerm/title: search). */
    static String norm(String t) { return t.equals("start-interval") ? "interval" : t.equals("title") ? "search" : t; }

    String first(String type) {
        for (String[] t : parsed) if (t[0].equals(type)) return t[2];
        return null;
    }

    static List<String> words(String v) { return Arrays.asList(v.trim().toLowerCase().split("[\\s,;]+")); }

    /** The epoch ms of a term value: "from to" (IntervalTerm) or one time (OngoingTerm). */
    static long[] times(String v) {
        return Arrays.stream(v.trim().split("\\s+")).filter(w -> w.matches("-?\\d+")).mapToLong(Long::parseLong).toArray();
    }

    Set<String> profiles() {
        Set<String> prof = new LinkedHashSet<>();
        for (String[] t : parsed) if (t[0].equals("profile") && !t[1].equals("must-not")) prof.addAll(words(t[2]));
        return prof.isEmpty() ? new LinkedHashSet<>(Arrays.asList("ch", "vd", "rc")) : prof;
    }

    /** The items of the asked profiles; programmes and recordings in the asked time (within -8..+15 days). */
    List<Item> candidates() {
        Set<String> prof = profiles();
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        for (String[] t : parsed) {
            long[] v = times(t[2]);
            if (t[0].equals("interval") && v.length > 0) { from = Math.max(from, v[0]); if (v.length > 1) to = Math.min(to, v[1]); }
            if (t[0].equals("ongoing")) { long at = v.length > 0 ? v[0] : now; from = Math.max(from, at - DAY); to = Math.min(to, at + DAY); }
        }
        boolean open = from == Long.MIN_VALUE && to == Long.MAX_VALUE;
        long lo = open ? now - 7 * DAY : Math.max(from, now - 8 * DAY), hi = open ? now + 7 * DAY : Math.min(to, now + 15 * DAY);
        StandInServer.User u = c.u();
        Catalog cat = s.cat;
        List<Item> out = new ArrayList<>();
        if (prof.contains("ch")) for (JsonNode n : cat.channels.values()) out.add(cat.channel(n));
        if (prof.contains("ct")) for (JsonNode n : cat.cats.values()) out.add(cat.category(n));
        if (prof.contains("pv")) for (JsonNode n : cat.provs.values()) out.add(cat.provider(n));
        if (prof.contains("vd")) for (JsonNode n : cat.vods.values()) {   // a locked provider's titles only with its elevated token
            Item i = cat.vod(n);
            if (!i.explicit || c.t != null && c.t.unlocked.contains(i.provider)) out.add(i);
        }
        Set<Long> recorded = new HashSet<>();
        if (prof.contains("rc")) {   // the user's recordings, and past programmes of catch-up (7 d) and ReTV (2 d) channels
            if (u != null) for (long slot : u.recordings) {
                Item r = cat.recording(slot);
                if (r != null && r.start >= from && r.start < to && recorded.add(slot)) out.add(r);
            }
            for (JsonNode ch : cat.channels.values()) {
                String a = ch.path("access").toString();
                long keep = a.contains("catchup") ? 7 * DAY : a.contains("autorec") ? 2 * DAY : 0;
                if (keep > 0) for (Item p : cat.programs(ch, Math.max(lo, now - keep), Math.min(hi, now)))
                    if (p.end <= now && recorded.add(p.slot())) out.add(cat.recording(p.slot()));
            }
        }
        if (prof.contains("pr")) for (JsonNode ch : cat.channels.values())
            for (Item p : cat.programs(ch, lo, hi)) if (!recorded.contains(p.slot())) out.add(p);
        for (Item i : out) i.favorite = u != null && i.ch != null && !i.kind.equals("ch") && u.recordings.contains(i.slot());
        return out;
    }

    boolean matches(Item i) {
        Map<String, Boolean> should = new HashMap<>();
        for (String[] t : parsed) {
            boolean ok = test(t[0], t[2], i);
            if (t[1].equals("should")) should.merge(t[0], ok, Boolean::logicalOr);
            else if (t[1].equals("must-not") ? ok && !t[0].equals("profile") : !ok) return false;
        }
        return !should.containsValue(false);
    }

    boolean test(String type, String v, Item i) {
        List<String> w = words(v);
        boolean timed = i.kind.equals("pr") || i.kind.equals("rc");
        switch (type) {
            case "usage": return w.contains(i.usage) || w.contains(i.kind);
            case "channel": return v.isBlank() || w.contains(i.channelTerm);   // ChannelMedia.channelTerm: ch-N; "All channels" sends none
            case "channel-type": return i.channelType == null || w.contains(i.channelType);
            case "category": return v.isBlank() || any(i.cats, w, "ct-");   // the app's All and Purchased entries send a blank term
            case "provider": return i.provider != null && any(Collections.singleton(i.provider), w, "pv-");
            case "access": return !i.kind.equals("vd") && !i.kind.equals("ch") || !Collections.disjoint(s.access(i, c), w);
            case "rating": return !w.contains("explicit") || i.explicit;
            case "record-subscription": return i.favorite;
            case "search": {
                String text = (i.title + " " + i.desc + " " + Objects.toString(i.series, "")).toLowerCase();
                return text.contains(v.trim().toLowerCase()) || w.stream().allMatch(text::contains);
            }
            case "interval": {
                long[] t = times(v);
                return !timed || t.length == 0 || i.start >= t[0] && (t.length < 2 || i.start < t[1]);
            }
            case "ongoing": {   // with an ongoing limit the programmes are picked per channel in run()
                long[] t = times(v);
                long at = t.length > 0 ? t[0] : now;
                return !timed || first("ongoing-limit") != null || i.start <= at && at < i.end;
            }
            case "category-level": return !i.kind.equals("ct") || w.contains(String.valueOf(i.level));
            case "series": return key(i, "series").equalsIgnoreCase(v);   // the terms of a bucket's own query
            case "season": return String.valueOf(i.season).equals(v);
            case "same-title": return i.title.equals(v);
            default: return true;   // profile, player, channel-list, group, order and unknown terms
        }
    }

    static boolean any(Set<String> have, List<String> want, String prefix) {
        for (String x : want) if (have.contains(x.startsWith(prefix) ? x : prefix + x)) return true;
        return false;
    }

    static String key(Item i, String group) {
        String series = i.series != null ? i.series : i.title;
        return group.equals("season") ? series + " " + i.season : group.equals("title") ? i.title : series;
    }

    /** The matching entries in order: items, or buckets when grouped; rendered when a page needs them. */
    List<Supplier<ObjectNode>> run() {
        List<Item> items = new ArrayList<>();
        for (Item i : candidates()) if (matches(i)) items.add(i);
        String lim = first("ongoing-limit"), on = first("ongoing");
        if (lim != null) {   // per channel: the programme on at the time and the next ones, "limit offset"
            List<Integer> l = new ArrayList<>();
            for (String x : words(lim)) if (x.matches("\\d+")) l.add(Integer.parseInt(x));
            long at = on == null || times(on).length == 0 ? now : times(on)[0];
            int limit = l.isEmpty() ? 1 : Math.max(1, l.get(0)), offset = l.size() > 1 ? l.get(1) : 0;
            items.sort(Comparator.comparingLong(i -> i.start));
            Map<Integer, Integer> seen = new HashMap<>();
            items.removeIf(i -> {
                if (!i.kind.equals("pr") && !i.kind.equals("rc")) return false;
                int n = i.end <= at ? 0 : seen.merge(i.chId(), 1, Integer::sum);
                return n <= offset || n > offset + limit;
            });
        }
        items.sort(order(first("order")));
        String group = first("group");
        List<Supplier<ObjectNode>> out = new ArrayList<>();
        if (group == null) {
            for (Item i : items) out.add(() -> s.media(i, c));
            return out;
        }
        Map<String, List<Item>> buckets = new LinkedHashMap<>();
        for (Item i : items) buckets.computeIfAbsent(key(i, group), k -> new ArrayList<>()).add(i);
        for (List<Item> b : buckets.values()) out.add(() -> bucket(b, group));
        return out;
    }

    Comparator<Item> order(String order) {
        Comparator<Item> latest = Comparator.comparingLong(i -> i.start > 0 ? i.start : i.src.path("year").asLong() * 10_000 + i.order);
        switch (order == null ? "" : order) {
            case "latest": return latest.reversed();
            case "oldest": return latest;
            case "title": return Comparator.comparing(i -> i.title.toLowerCase());
            case "popularity": case "most-recorded": return Comparator.comparingInt(Item::popularity).reversed();
            case "series": return Comparator.comparing((Item i) -> key(i, "series")).thenComparingInt(i -> i.season).thenComparingInt(i -> i.episode);
            default: return Comparator.comparingInt((Item i) -> KINDS.indexOf(i.kind))
                    .thenComparingLong(i -> i.kind.equals("pr") ? i.start : i.kind.equals("rc") ? -i.start : i.order);
        }
    }

    /** A bucket of one group: key, count (a string), its own query (xrtv:media) and up to three top hits. */
    ObjectNode bucket(List<Item> items, String group) {
        Item first = items.get(0);
        ArrayNode sub = M.createArrayNode();
        for (JsonNode t : terms)
            if (!Arrays.asList("group", "series", "season", "same-title").contains(norm(t.path("type").asText()))) sub.add(t);
        sub.add(group.equals("title") ? obj("type", "same-title", "term", first.title) : obj("type", "series", "term", key(first, "series")));
        if (group.equals("season")) sub.add(obj("type", "season", "term", String.valueOf(first.season)));
        ObjectNode f = filter.deepCopy();
        f.remove("page");
        f.set("query", obj("terms", sub));
        String href = c.api + StandInServer.QUERY + "/r/" + s.store(f);
        ObjectNode b = self(href, P + "bucket/group/", null).put("count", String.valueOf(items.size()));
        b.put("key", group.equals("season") ? (c.lang.equals("fi") ? "Kausi " : "Season ") + first.season : key(first, group));
        b.set("query", obj("terms", sub));
        addLink(b, "xrtv:media", href);
        if (group.equals("series") && items.stream().map(i -> i.season).distinct().count() > 1) {   // a series with seasons
            ObjectNode g = f.deepCopy();
            g.set("query", obj("terms", sub.deepCopy().add(obj("type", "group", "term", "season"))));
            addLink(b, "xrtv:season-media", c.api + StandInServer.QUERY + "/r/" + s.store(g));
        }
        for (Item i : items.subList(0, Math.min(3, items.size()))) embed(b, "xrtv:top-hit", s.media(i, c));
        return b;
    }
}

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's own backend server, which can't be had here. It is not that server: it
 * does generic work from a data file (stubs/server/seed.json) and knows no endpoint in code.
 * <p>
 * The data file holds "documents" (JSON values by name), "collections" (lists of records) and
 * "routes", which map an endpoint "ctrl/action" (the two path segments after /api/, /service/ or
 * /payment/; the following segments are key/value params) to one generic operation: doc, get,
 * list (paged by page/count), add, update, delete, link, unlink, linked, login, register, me and
 * upload; a route "ctrl/action/v/N" serves only version N of an endpoint (a request without "v"
 * asks for version 1) and "ctrl/action" all others. Writes are kept in memory, so later reads show
 * them; the user is known by the "sso" cookie that login and register set. Every reply is
 * {"errno":0,"errmsg":"...","data":...}, an error has errno != 0 and data null. Params come from
 * the path, the query string and the form body (multipart for uploads).
 * <p>
 * A route is {"op", "collection", ...}; the other fields, each read by the operation that uses
 * it: match / like / where / any / owner (which records), login, paged / count / wrap /
 * emptyErrno (list), id / json / join / set / inc / dupErrno (add), exclusive (update), each
 * (delete), counter (add and delete), doc / select (doc), sum (me), keyParam (upload), notFound,
 * reply / msg (the data and errmsg of a success) and then (routes run after this one); reverse
 * (list: oldest first), nest (list: each record's own records of another collection), range
 * (which records: a number between two params) and dates (get and doc: dates worked out from the
 * reply's own fields). A template "$count.collection" is the number of the user's records there,
 * "$sum.collection.field" the total of that field over them, "$json.x" the param x read as JSON; a
 * wrapped list takes "set" fields too.
 */
public class StubServer {
    /** Params the client adds to every request; they are never stored in a record. */
    private static final Set<String> IGNORED = Set.of("deviceid", "deviceId", "version", "sso", "v", "sign");
    private static final Set<String> PREFIXES = Set.of("api", "service", "payment");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final JsonObject documents;
    private final JsonObject routes;
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    /** A failed operation: becomes a reply with this errno and the message as errmsg. */
    private static final class Fail extends RuntimeException {
        final int errno;

        Fail(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    /** One request: its route key, params, user, and what the operations leave for the reply. */
    private static final class Call {
        final String key;
        final Map<String, String> params = new HashMap<>();
        JsonObject me;
        String id = "";
        String sso;
        String msg;
        byte[] file;

        Call(String key) {
            this.key = key;
        }
    }

    private StubServer(JsonObject data, HttpServer http) {
        this.http = http;
        this.documents = data.has("documents") ? data.getAsJsonObject("documents") : new JsonObject();
        this.routes = data.has("routes") ? data.getAsJsonObject("routes") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : entries(data, "collections")) {
            for (JsonElement record : entry.getValue().getAsJsonArray()) {
                records(entry.getKey()).add(record.getAsJsonObject());
            }
        }
    }

    public static StubServer start(int port, Path seed) throws IOException {
        try (InputStream in = Files.newInputStream(seed)) {
            return start(port, in);
        }
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port, InputStream seed) throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(seed, UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(data, http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: StubServer [port [seed file]], by default 8090 and stubs/server/seed.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer server = start(port, seed);
        System.out.println("stub server on http://127.0.0.1:" + server.port() + " with " + seed);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] file = files.get(path);
            if (file != null) {
                send(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
            List<String> segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) segments.add(URLDecoder.decode(segment, UTF_8));
            }
            if (!segments.isEmpty() && PREFIXES.contains(segments.get(0))) segments.remove(0);
            Call c = new Call(segments.size() > 1 ? segments.get(0) + "/" + segments.get(1) : String.join("/", segments));
            for (int i = 2; i + 1 < segments.size(); i += 2) c.params.put(segments.get(i), segments.get(i + 1));
            form(ex.getRequestURI().getRawQuery(), c.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type, c);
            else form(new String(body, UTF_8), c.params);

            String sso = c.params.get("sso");
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            for (String part : cookie == null ? new String[0] : cookie.split(";")) {
                if (part.trim().startsWith("sso=")) sso = part.trim().substring(4);
            }
            JsonObject reply = new JsonObject();
            synchronized (this) {
                c.me = sso == null ? null : sessions.get(sso);
                try {
                    JsonElement route = routes.get(c.key + "/v/" + c.params.getOrDefault("v", "1"));
                    if (route == null) route = routes.get(c.key);
                    if (route == null) throw new Fail(404, "no route: " + c.key);
                    JsonElement data = run(route.getAsJsonObject(), c);
                    reply.addProperty("errno", 0);
                    reply.addProperty("errmsg", c.msg == null ? "操作成功" : c.msg);
                    reply.add("data", data);
                } catch (Fail f) {
                    reply.addProperty("errno", f.errno);
                    reply.addProperty("errmsg", f.getMessage());
                    reply.add("data", JsonNull.INSTANCE);
                }
            }
            if (c.sso != null) ex.getResponseHeaders().add("Set-Cookie", "sso=" + c.sso + "; Path=/");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            send(ex, "application/json; charset=utf-8", reply.toString().replace("${BASE}", base).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, "application/json; charset=utf-8",
                    ("{\"errno\":500,\"errmsg\":" + new JsonPrimitive(e.toString()) + ",\"data\":null}").getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Text parts become params, the part with a filename becomes the call's file. */
    private static void multipart(byte[] body, String type, Call c) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (part.substring(0, split).contains("filename=")) c.file = value.getBytes(ISO_8859_1);
            else c.params.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private JsonElement run(JsonObject route, Call c) {
        String op = str(route, "op", "doc");
        if (c.me == null && (flag(route, "owner") || flag(route, "login") || op.equals("me"))) {
            throw new Fail(100001, "请先登录");
        }
        JsonElement data;
        switch (op) {
            case "doc": data = doc(route, c); break;
            case "get": data = found(route, c).get(0).deepCopy(); break;
            case "list": data = list(route, c); break;
            case "add": case "link": case "register": data = add(route, c, op); break;
            case "update": data = update(route, c); break;
            case "delete": case "unlink": data = delete(route, c); break;
            case "linked": data = new JsonPrimitive(!select(route, c, c.params, false).isEmpty()); break;
            case "login": data = login(route, c); break;
            case "me": data = me(route, c); break;
            case "upload": data = upload(route, c); break;
            default: throw new Fail(500, "unknown op: " + op);
        }
        if (route.has("dates")) dates(route, data);
        if (route.has("then")) {
            for (JsonElement next : route.getAsJsonArray("then")) run(next.getAsJsonObject(), c);
        }
        if (route.has("msg")) c.msg = str(route, "msg", "");
        return data;
    }

    /** documents[doc or key], or documents[name#param] when the route selects by a param. */
    private JsonElement doc(JsonObject route, Call c) {
        String name = str(route, "doc", c.key);
        if (route.has("select")) name += "#" + c.params.getOrDefault(str(route, "select", ""), "");
        JsonElement doc = documents.get(name);
        if (doc == null && route.has("notFound")) throw new Fail(route.get("notFound").getAsInt(), "没有找到");
        return doc == null ? JsonNull.INSTANCE : fill(doc, c);
    }

    private JsonElement list(JsonObject route, Call c) {
        List<JsonObject> all = select(route, c, c.params, true);
        if (flag(route, "reverse")) Collections.reverse(all);
        if (all.isEmpty() && route.has("emptyErrno")) {
            throw new Fail(route.get("emptyErrno").getAsInt(), str(route, "emptyMsg", "暂无数据"));
        }
        int from = 0;
        int to = all.size();
        if (!route.has("paged") || route.get("paged").getAsBoolean()) {
            int count = number(c.params.get("count"), route.has("count") ? route.get("count").getAsInt() : 10);
            from = Math.min(all.size(), (Math.max(1, number(c.params.get("page"), 1)) - 1) * count);
            to = Math.min(all.size(), from + count);
        }
        JsonArray page = new JsonArray();
        for (JsonObject record : all.subList(from, to)) page.add(nest(route, record.deepCopy()));
        if (!route.has("wrap")) return page;
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("total", all.size());
        wrapped.add(str(route, "wrap", ""), page);
        for (Map.Entry<String, JsonElement> entry : entries(route, "set")) wrapped.add(entry.getKey(), fill(entry.getValue(), c));
        return wrapped;
    }

    /**
     * A new record from the params, "join" (fields copied from a record of another collection),
     * an id, add_time and "set". With "match", an existing record is counted up ("inc"), refused
     * ("dupErrno") or left as it is.
     */
    private JsonElement add(JsonObject route, Call c, String op) {
        List<JsonObject> existing = route.has("match") ? select(route, c, c.params, false) : List.of();
        if (!existing.isEmpty()) {
            if (route.has("dupErrno")) throw new Fail(route.get("dupErrno").getAsInt(), str(route, "dupMsg", "已存在"));
            if (route.has("inc")) bump(existing.get(0), str(route, "inc", ""), 1);
            return reply(route, c, existing.get(0));
        }
        JsonObject record = new JsonObject();
        putParams(record, route, c.params);
        if (flag(route, "owner")) record.add("member_id", c.me.get("member_id"));
        join(route, record);
        c.id = String.valueOf(nextId++);
        if (route.has("id")) record.addProperty(str(route, "id", ""), c.id);
        if (!record.has("add_time")) record.addProperty("add_time", now());
        for (Map.Entry<String, JsonElement> entry : entries(route, "set")) record.add(entry.getKey(), fill(entry.getValue(), c));
        records(str(route, "collection", "")).add(0, record);
        if (op.equals("register")) c.sso = session(c.me = record);
        count(route, c, 1);
        return reply(route, c, record);
    }

    /**
     * Merges params and "set" (whose keys may be templates too) into each matched record;
     * "exclusive" sets that field to "0" on the others.
     */
    private JsonElement update(JsonObject route, Call c) {
        List<JsonObject> found = found(route, c);
        String exclusive = str(route, "exclusive", null);
        for (JsonObject record : exclusive == null ? List.<JsonObject>of() : select(route, c, Map.of(), true)) {
            if (found.stream().noneMatch(f -> f == record)) record.addProperty(exclusive, "0");
        }
        for (JsonObject record : found) {
            putParams(record, route, c.params);
            for (Map.Entry<String, JsonElement> entry : entries(route, "set")) {
                record.add(text(fill(new JsonPrimitive(entry.getKey()), c)), fill(entry.getValue(), c));
            }
        }
        return reply(route, c, found.get(0));
    }

    /** Removes the matched records; with "each", once per element of that JSON-array param. */
    private JsonElement delete(JsonObject route, Call c) {
        List<Map<String, String>> paramSets = new ArrayList<>();
        if (route.has("each")) {
            for (JsonElement element : JsonParser.parseString(c.params.getOrDefault(str(route, "each", ""), "[]")).getAsJsonArray()) {
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) params.put(field.getKey(), text(field.getValue()));
                paramSets.add(params);
            }
        } else {
            paramSets.add(c.params);
        }
        int removed = 0;
        for (Map<String, String> params : paramSets) {
            List<JsonObject> found = select(route, c, params, false);
            records(str(route, "collection", "")).removeIf(r -> found.stream().anyMatch(f -> f == r));
            removed += found.size();
        }
        count(route, c, -removed);
        return reply(route, c, new JsonPrimitive(removed));
    }

    private JsonElement login(JsonObject route, Call c) {
        List<JsonObject> found = select(route, c, c.params, false);
        if (found.isEmpty()) throw new Fail(number(str(route, "errno", null), 100201), str(route, "errmsg", "手机号或密码错误"));
        c.me = found.get(0);
        c.sso = session(c.me);
        JsonObject data = new JsonObject();
        data.addProperty("sso", c.sso);
        return reply(route, c, data);
    }

    /** The user's record without its password; "sum" adds totals over the user's records elsewhere. */
    private JsonElement me(JsonObject route, Call c) {
        JsonObject me = c.me.deepCopy();
        me.remove("password");
        for (Map.Entry<String, JsonElement> entry : entries(route, "sum")) {
            String[] source = text(entry.getValue()).split("\\.");
            int total = 0;
            for (JsonObject record : records(source[0])) {
                if (text(record.get("member_id")).equals(text(c.me.get("member_id")))) {
                    total += source.length > 1 ? number(text(record.get(source[1])), 0) : 1;
                }
            }
            me.addProperty(entry.getKey(), String.valueOf(total));
        }
        return me;
    }

    /** Keeps the uploaded file under its save-key, so GET of that path serves it. */
    private JsonElement upload(JsonObject route, Call c) {
        if (c.file == null) throw new Fail(400, "没有文件");
        String key = c.params.getOrDefault(str(route, "keyParam", "save-key"), "/" + nextId++ + ".jpg");
        key = key.startsWith("/") ? key : "/" + key;
        files.put(key, c.file);
        JsonObject data = new JsonObject();
        data.addProperty("url", key);
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(c.file))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                data.addProperty("image-width", String.valueOf(reader.getWidth(0)));
                data.addProperty("image-height", String.valueOf(reader.getHeight(0)));
                data.addProperty("image-type", reader.getFormatName().toUpperCase());
            }
        } catch (IOException e) {
            throw new Fail(400, "不是图片: " + e.getMessage());
        }
        return reply(route, c, data);
    }

    /**
     * Records of the route's collection that belong to the user ("owner"), equal "where" ("$me.x" for the user's x),
     * equal the params named in "match" (field: param), contain those named in "like" and lie in "range". Loose,
     * as lists are: a match param that is missing, empty or the route's "any" value filters nothing.
     */
    private List<JsonObject> select(JsonObject spec, Call c, Map<String, String> params, boolean loose) {
        List<JsonObject> out = new ArrayList<>();
        String any = str(spec, "any", null);
        for (JsonObject record : records(str(spec, "collection", ""))) {
            boolean ok = !flag(spec, "owner") || text(record.get("member_id")).equals(text(c.me.get("member_id")));
            for (Map.Entry<String, JsonElement> match : entries(spec, "match")) {
                String value = params.get(match.getValue().getAsString());
                if (loose && (value == null || value.isEmpty() || value.equals(any))) continue;
                ok &= value != null && value.equals(text(record.get(match.getKey())));
            }
            for (Map.Entry<String, JsonElement> like : entries(spec, "like")) {
                String value = params.get(like.getValue().getAsString());
                ok &= value == null || text(record.get(like.getKey())).contains(value);
            }
            for (Map.Entry<String, JsonElement> where : entries(spec, "where")) {
                ok &= text(fill(where.getValue(), c)).equals(text(record.get(where.getKey())));
            }
            for (Map.Entry<String, JsonElement> range : entries(spec, "range")) ok &= within(record, range, params);
            if (ok) out.add(record);
        }
        return out;
    }

    /** "range": {"field": ["fromParam", "toParam"]}: the record's number lies between those params, where given. */
    private static boolean within(JsonObject record, Map.Entry<String, JsonElement> range, Map<String, String> params) {
        int value = number(text(record.get(range.getKey())), 0);
        JsonArray bounds = range.getValue().getAsJsonArray();
        return value >= number(params.get(bounds.get(0).getAsString()), Integer.MIN_VALUE)
                && value <= number(params.get(bounds.get(1).getAsString()), Integer.MAX_VALUE);
    }

    private List<JsonObject> found(JsonObject route, Call c) {
        List<JsonObject> found = select(route, c, c.params, false);
        if (found.isEmpty()) throw new Fail(number(str(route, "notFound", null), 404), str(route, "notFoundMsg", "没有找到"));
        return found;
    }

    private void putParams(JsonObject record, JsonObject route, Map<String, String> params) {
        Set<String> json = new HashSet<>();
        if (route.has("json")) for (JsonElement name : route.getAsJsonArray("json")) json.add(name.getAsString());
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (IGNORED.contains(param.getKey())) continue;
            JsonElement value = new JsonPrimitive(param.getValue());
            if (json.contains(param.getKey())) {
                try {
                    value = JsonParser.parseString(param.getValue());
                } catch (RuntimeException e) {
                    // kept as text
                }
            }
            record.add(param.getKey(), value);
        }
    }

    /** "join": {"collection", "on", "into"?}: fills missing fields from the record with the same "on". */
    private void join(JsonObject route, JsonObject record) {
        if (!route.has("join")) return;
        JsonObject join = route.getAsJsonObject("join");
        String on = str(join, "on", "");
        List<JsonObject> targets = new ArrayList<>();
        JsonElement into = join.has("into") ? record.get(str(join, "into", "")) : record;
        if (into != null && into.isJsonObject()) targets.add(into.getAsJsonObject());
        if (into != null && into.isJsonArray()) {
            for (JsonElement element : into.getAsJsonArray()) if (element.isJsonObject()) targets.add(element.getAsJsonObject());
        }
        for (JsonObject target : targets) {
            for (JsonObject source : records(str(join, "collection", ""))) {
                if (!text(source.get(on)).equals(text(target.get(on)))) continue;
                for (Map.Entry<String, JsonElement> field : source.entrySet()) {
                    if (!target.has(field.getKey())) target.add(field.getKey(), field.getValue().deepCopy());
                }
                break;
            }
        }
    }

    /** "counter": {"collection", "match", "field"}: adds delta to that field of the matched records. */
    private void count(JsonObject route, Call c, int delta) {
        if (!route.has("counter") || delta == 0) return;
        JsonObject counter = route.getAsJsonObject("counter");
        for (JsonObject record : select(counter, c, c.params, false)) bump(record, str(counter, "field", ""), delta);
    }

    private static void bump(JsonObject record, String field, int delta) {
        record.addProperty(field, String.valueOf(number(text(record.get(field)), 0) + delta));
    }

    private JsonElement reply(JsonObject route, Call c, JsonElement fallback) {
        return route.has("reply") ? fill(route.get("reply"), c) : fallback.deepCopy();
    }

    /** Copies a template: "$now", "$id", "$sso", "$param.x", "$me.x" and "$all.collection" are replaced. */
    private JsonElement fill(JsonElement template, Call c) {
        if (template.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : template.getAsJsonObject().entrySet()) out.add(entry.getKey(), fill(entry.getValue(), c));
            return out;
        }
        if (template.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement element : template.getAsJsonArray()) out.add(fill(element, c));
            return out;
        }
        if (!template.isJsonPrimitive() || !template.getAsJsonPrimitive().isString()) return template.deepCopy();
        String s = template.getAsString();
        if (s.equals("$now")) return new JsonPrimitive(now());
        if (s.equals("$id")) return new JsonPrimitive(c.id);
        if (s.equals("$sso")) return new JsonPrimitive(c.sso == null ? "" : c.sso);
        if (s.startsWith("$param.")) return new JsonPrimitive(c.params.getOrDefault(s.substring(7), ""));
        if (s.startsWith("$me.")) return new JsonPrimitive(c.me == null ? "" : text(c.me.get(s.substring(4))));
        if (s.startsWith("$count.")) return new JsonPrimitive(String.valueOf(select(owned(s.substring(7)), c, Map.of(), true).size()));
        if (s.startsWith("$sum.")) return new JsonPrimitive(sum(s.substring(5).split("\\."), c));
        if (s.startsWith("$json.")) return json(c.params.get(s.substring(6)));
        if (s.startsWith("$all.")) {
            JsonArray all = new JsonArray();
            for (JsonObject record : records(s.substring(5))) all.add(record.deepCopy());
            return all;
        }
        return template.deepCopy();
    }

    /**
     * "dates": {"field": {"from", "every"?, "format"}}: the reply's "from" field (seconds), moved on
     * by "every" days (a field of the reply) until it is not before today, written with that
     * DateTimeFormatter pattern, or as "days": the whole days from today to it.
     */
    private static void dates(JsonObject route, JsonElement data) {
        if (!data.isJsonObject()) return;
        JsonObject out = data.getAsJsonObject();
        LocalDate today = LocalDate.now();
        for (Map.Entry<String, JsonElement> entry : entries(route, "dates")) {
            JsonObject spec = entry.getValue().getAsJsonObject();
            String from = text(out.get(str(spec, "from", "")));
            if (from.isEmpty()) continue;
            LocalDate date = Instant.ofEpochSecond(Long.parseLong(from)).atZone(ZoneId.systemDefault()).toLocalDate();
            int every = number(text(out.get(str(spec, "every", ""))), 0);
            if (every > 0) {
                do date = date.plusDays(every); while (date.isBefore(today));
            }
            String format = str(spec, "format", "days");
            out.addProperty(entry.getKey(), format.equals("days") ? String.valueOf(ChronoUnit.DAYS.between(today, date))
                    : date.format(DateTimeFormatter.ofPattern(format)));
        }
    }

    /** The total of a field ({collection, field}) over the user's records, with two decimals. */
    private String sum(String[] source, Call c) {
        double total = 0;
        for (JsonObject record : select(owned(source[0]), c, Map.of(), true)) {
            try {
                total += Double.parseDouble(text(record.get(source[1])));
            } catch (NumberFormatException e) {
                // not a number: counts as 0
            }
        }
        return String.format(Locale.ROOT, "%.2f", total);
    }

    /** "nest": {"field": {"collection", "on"}}: the record takes the list of those records with its "on" value. */
    private JsonObject nest(JsonObject route, JsonObject record) {
        for (Map.Entry<String, JsonElement> entry : entries(route, "nest")) {
            JsonObject spec = entry.getValue().getAsJsonObject();
            String on = str(spec, "on", "");
            JsonArray nested = new JsonArray();
            for (JsonObject other : records(str(spec, "collection", ""))) {
                if (text(other.get(on)).equals(text(record.get(on)))) nested.add(other.deepCopy());
            }
            record.add(entry.getKey(), nested);
        }
        return record;
    }

    /** A param's JSON value: an empty list where the param is missing or empty, its text where it is no JSON. */
    private static JsonElement json(String value) {
        if (value == null || value.isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(value);
        } catch (RuntimeException e) {
            return new JsonPrimitive(value);
        }
    }

    /** A spec that selects the user's records of a collection. */
    private static JsonObject owned(String collection) {
        JsonObject spec = new JsonObject();
        spec.addProperty("collection", collection);
        spec.addProperty("owner", true);
        return spec;
    }

    private String session(JsonObject member) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, member);
        return token;
    }

    private List<JsonObject> records(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    private static Set<Map.Entry<String, JsonElement>> entries(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonObject(name).entrySet() : Collections.emptySet();
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private static String str(JsonObject o, String name, String def) {
        return o.has(name) ? text(o.get(name)) : def;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}

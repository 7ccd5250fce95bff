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
import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * it: match / like / where / whereNot / in / any / split / owner (which records), login, paged / count /
 * wrap / emptyErrno / sort / lookup (list), id / json / as / join / set / inc / dupErrno (add),
 * exclusive (update), each (delete), counter (add and delete), doc / select (doc), sum (me),
 * keyParam (upload), notFound, reply / msg (the data and errmsg of a success; for get, in place
 * of the record found) and then (routes run after this one).
 * Further fields: filter (which records: a "=" template each must make true, its fields in scope,
 * itself as record, so that a nested where(..) can compare with it),
 * daily (add: only today's records count as existing, so a match is once a day), member (add and
 * update: the user's fields set to templates that see the record written, for update the record
 * before the change; a number below zero refuses the call with lowErrno / lowMsg before anything
 * is kept; delete: set once something was removed), when (the route does nothing unless this "="
 * template is true; for routes in then)
 * and view (list and get: fields filled into each record shown, the record in scope). A template
 * string "=expr" is an expression (see {@link Expr}) over the call.
 * Also: reverse (list: oldest first), range (which records: a number between two params) and
 * dates (get and doc: dates worked out from the reply's own fields). A template "$json.x" is the
 * param x read as JSON (an empty list when missing), "$json.x.y" its field y; a wrapped list
 * takes "set" fields too. Last: first (routes run before this one; their errors refuse the call)
 * and distinct (list: the first record for each value of that template, the record in scope).
 * A join's "each" joins the elements of a record's array; "counter" may be a list; a sort's field
 * may be a "=" template, the record in scope.
 * And: only (add and update: the params that are kept in the record; without it, all of them);
 * fields (list and get: the record shown holds only these, out name: its field).
 * A step in first or then may be a document's name: that document's steps run in its place.
 * The host (the tests) reads what a collection holds with {@link #collection(String)}.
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
        /** The record the operation writes or reads, seen by "=" templates. */
        JsonObject record;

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

    /** A copy of a collection's records as they are now, for the host's checks. */
    public synchronized JsonArray collection(String name) {
        JsonArray out = new JsonArray();
        for (JsonObject record : records(name)) out.add(record.deepCopy());
        return out;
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
            String path = ex.getRequestURI().getRawPath(), key = path.replaceFirst("!.*", "");
            byte[] file = files.get(key);
            if (file != null) {
                send(ex, key.endsWith(".png") ? "image/png" : "image/jpeg", file);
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
        if (route.has("when") && !truth(fill(route.get("when"), c))) return JsonNull.INSTANCE;
        if (route.has("first")) for (JsonElement before : steps(route.getAsJsonArray("first"))) run(before.getAsJsonObject(), c);
        JsonElement data;
        switch (op) {
            case "doc": data = doc(route, c); break;
            case "get": data = reply(route, c, view(route, c, found(route, c).get(0))); break;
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
            for (JsonElement next : steps(route.getAsJsonArray("then"))) run(next.getAsJsonObject(), c);
        }
        if (route.has("msg")) c.msg = str(route, "msg", "");
        return data;
    }

    /** A route's steps (first or then); a step given as a name stands for the steps of that document. */
    private List<JsonElement> steps(JsonArray given) {
        List<JsonElement> steps = new ArrayList<>();
        for (JsonElement step : given) {
            if (step.isJsonPrimitive()) documents.getAsJsonArray(step.getAsString()).forEach(steps::add);
            else steps.add(step);
        }
        return steps;
    }

    /** documents[doc or key], or documents[name#value] when the route selects by a param (or by a "=" template's value). */
    private JsonElement doc(JsonObject route, Call c) {
        String name = str(route, "doc", c.key);
        String select = str(route, "select", "");
        if (route.has("select")) name += "#" + (select.startsWith("=") ? text(fill(route.get("select"), c)) : c.params.getOrDefault(select, ""));
        JsonElement doc = documents.get(name);
        if (doc == null && route.has("notFound")) throw new Fail(route.get("notFound").getAsInt(), "没有找到");
        return doc == null ? JsonNull.INSTANCE : fill(doc, c);
    }

    private JsonElement list(JsonObject route, Call c) {
        List<JsonObject> all = select(route, c, c.params, true);
        // "sort": {value of the "order" param ("" when none is sent): field or "=" template}: that order lists the records by it, highest first.
        String sort = str(route.has("sort") ? route.getAsJsonObject("sort") : new JsonObject(), c.params.getOrDefault("order", ""), null);
        if (sort != null) all.sort((a, b) -> Double.compare(sortValue(b, sort, c), sortValue(a, sort, c)));
        if (flag(route, "reverse")) Collections.reverse(all);
        Set<String> seen = new HashSet<>();
        if (route.has("distinct")) all.removeIf(r -> {
            c.record = r;
            return !seen.add(text(fill(route.get("distinct"), c)));
        });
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
        for (JsonObject record : all.subList(from, to)) page.add(lookup(route, c, view(route, c, record)));
        if (!route.has("wrap")) return page;
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("total", all.size());
        wrapped.add(str(route, "wrap", ""), page);
        for (Map.Entry<String, JsonElement> entry : entries(route, "set")) wrapped.add(entry.getKey(), fill(entry.getValue(), c));
        return wrapped;
    }

    /** A record's field, or the value of a "=" template with the record in scope. */
    private double sortValue(JsonObject record, String sort, Call c) {
        c.record = record;
        return decimal(text(sort.startsWith("=") ? fill(new JsonPrimitive(sort), c) : record.get(sort)));
    }

    /**
     * A new record from the params, "join" (fields copied from a record of another collection),
     * an id, add_time and "set". With "match", an existing record is counted up ("inc"), refused
     * ("dupErrno") or left as it is.
     */
    private JsonElement add(JsonObject route, Call c, String op) {
        List<JsonObject> existing = route.has("match") ? select(route, c, c.params, false) : new ArrayList<>();
        if (flag(route, "daily")) existing.removeIf(r -> day(number(text(r.get("add_time")), 0)) != day(Long.parseLong(now())));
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
        c.record = record;
        for (Map.Entry<String, JsonElement> entry : entries(route, "set")) record.add(entry.getKey(), fill(entry.getValue(), c));
        join(route, record);
        member(route, c);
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
        c.record = found.get(0);
        member(route, c);
        for (JsonObject record : found) {
            c.record = record;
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
        if (removed > 0) member(route, c);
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

    /** Keeps the uploaded file under its save-key, so GET of that path (with or without an image host's "!style" suffix) serves it. */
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
     * Records of the route's collection that belong to the user ("owner"), equal "where" ("$me.x" for the user's x), differ
     * from "whereNot", have a field among the values "in" names (see values), lie in "range" and
     * equal the params named in "match" (field: param) and contain those named in "like". Loose,
     * as lists are: a match param that is missing, empty or the route's "any" value filters nothing.
     * With "split", a match param is a comma list, and a record that equals any of its values is in.
     */
    private List<JsonObject> select(JsonObject spec, Call c, Map<String, String> params, boolean loose) {
        List<JsonObject> out = new ArrayList<>();
        String any = str(spec, "any", null);
        for (JsonObject record : records(str(spec, "collection", ""))) {
            boolean ok = !flag(spec, "owner") || c.me != null && text(record.get("member_id")).equals(text(c.me.get("member_id")));
            for (Map.Entry<String, JsonElement> match : entries(spec, "match")) {
                String value = params.get(match.getValue().getAsString());
                if (loose && (value == null || value.isEmpty() || value.equals(any))) continue;
                ok &= value != null && (flag(spec, "split") ? List.of(value.split(",")) : List.of(value)).contains(text(record.get(match.getKey())));
            }
            for (Map.Entry<String, JsonElement> like : entries(spec, "like")) {
                String value = params.get(like.getValue().getAsString());
                ok &= value == null || text(record.get(like.getKey())).contains(value);
            }
            for (Map.Entry<String, JsonElement> where : entries(spec, "where")) {
                ok &= text(fill(where.getValue(), c)).equals(text(record.get(where.getKey())));
            }
            for (Map.Entry<String, JsonElement> where : entries(spec, "whereNot")) {
                ok &= !text(fill(where.getValue(), c)).equals(text(record.get(where.getKey())));
            }
            for (Map.Entry<String, JsonElement> in : entries(spec, "in")) {
                JsonObject sub = in.getValue().getAsJsonObject();
                String when = params.get(str(sub, "if", ""));
                if (sub.has("if") && (when == null || when.isEmpty() || when.equals("0"))) continue;
                Set<String> values = new HashSet<>();
                for (JsonObject other : select(sub, c, params, loose)) values.addAll(values(other, str(sub, "field", "")));
                ok &= values.contains(text(record.get(in.getKey())));
            }
            for (Map.Entry<String, JsonElement> range : entries(spec, "range")) ok &= within(record, range, params);
            if (ok && spec.has("filter")) {
                c.record = record;
                ok = truth(new Expr(str(spec, "filter", "").substring(1), c).parse().at(record));
            }
            if (ok) out.add(record);
        }
        return out;
    }

    /**
     * "in": {field: {"collection", "field", "if"?, and what selects records}}: the record's field
     * must be among the values of that field in the selected records ("a.b" reads b of each
     * element of the array a); with "if", only when that param is given and not "0".
     */
    private static List<String> values(JsonObject record, String path) {
        String[] parts = path.split("\\.", 2);
        JsonElement value = record.get(parts[0]);
        List<String> out = new ArrayList<>();
        if (parts.length == 1) out.add(text(value));
        else if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) if (element.isJsonObject()) out.addAll(values(element.getAsJsonObject(), parts[1]));
        } else if (value != null && value.isJsonObject()) out.addAll(values(value.getAsJsonObject(), parts[1]));
        return out;
    }

    /**
     * "lookup": {"collection", "match": {its field: the listed record's field}, "into"? or
     * "fields"?, "count"?}: adds the matching records (at most "count") as an array under "into",
     * or else copies "fields" (out name: its field), or all fields, of the first match over the
     * listed record's.
     */
    private JsonObject lookup(JsonObject route, Call c, JsonObject record) {
        if (!route.has("lookup")) return record;
        JsonObject lookup = route.getAsJsonObject("lookup");
        JsonArray found = new JsonArray();
        for (JsonObject other : records(str(lookup, "collection", ""))) {
            boolean ok = true;
            for (Map.Entry<String, JsonElement> match : entries(lookup, "match")) {
                ok &= text(other.get(match.getKey())).equals(text(record.get(match.getValue().getAsString())));
            }
            if (ok && found.size() < number(str(lookup, "count", null), Integer.MAX_VALUE)) found.add(other.deepCopy());
        }
        if (lookup.has("into")) {
            record.add(str(lookup, "into", ""), found);
        } else if (found.size() > 0) {
            JsonObject first = found.get(0).getAsJsonObject();
            if (!lookup.has("fields")) for (Map.Entry<String, JsonElement> field : first.entrySet()) record.add(field.getKey(), field.getValue());
            for (Map.Entry<String, JsonElement> field : entries(lookup, "fields")) {
                if (first.has(field.getValue().getAsString())) record.add(field.getKey(), first.get(field.getValue().getAsString()));
            }
        }
        return record;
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
            if (IGNORED.contains(param.getKey()) || route.has("only") && !route.getAsJsonArray("only").contains(new JsonPrimitive(param.getKey()))) continue;
            JsonElement value = new JsonPrimitive(param.getValue());
            if (json.contains(param.getKey())) {
                try {
                    value = JsonParser.parseString(param.getValue());
                } catch (RuntimeException e) {
                    // kept as text
                }
            }
            record.add(route.has("as") ? str(route.getAsJsonObject("as"), param.getKey(), param.getKey()) : param.getKey(), value);
        }
    }

    /**
     * "join": {"collection", "on", "into"?, "each"?}: fills missing fields from the record with the same "on"
     * (a field or a list of fields); with "each", from an element of that array of a record, then from the record;
     * it runs before "set" and again after, for what "set" adds.
     */
    private void join(JsonObject route, JsonObject record) {
        if (!route.has("join")) return;
        JsonObject join = route.getAsJsonObject("join");
        JsonArray on = join.get("on").isJsonArray() ? join.getAsJsonArray("on") : new JsonArray();
        if (on.isEmpty()) on.add(join.get("on"));
        List<JsonObject> targets = new ArrayList<>();
        JsonElement into = join.has("into") ? record.get(str(join, "into", "")) : record;
        if (into != null && into.isJsonObject()) targets.add(into.getAsJsonObject());
        if (into != null && into.isJsonArray()) {
            for (JsonElement element : into.getAsJsonArray()) if (element.isJsonObject()) targets.add(element.getAsJsonObject());
        }
        List<JsonObject> sources = new ArrayList<>();
        for (JsonObject whole : records(str(join, "collection", ""))) {
            if (!join.has("each")) sources.add(whole);
            for (JsonElement element : items(whole.get(str(join, "each", "")))) {
                JsonObject source = element.getAsJsonObject().deepCopy();
                for (Map.Entry<String, JsonElement> field : whole.entrySet()) if (!source.has(field.getKey())) source.add(field.getKey(), field.getValue());
                sources.add(source);
            }
        }
        for (JsonObject target : targets) {
            for (JsonObject source : sources) {
                boolean same = true;
                for (JsonElement field : on) same &= text(source.get(field.getAsString())).equals(text(target.get(field.getAsString())));
                if (!same) continue;
                for (Map.Entry<String, JsonElement> field : source.entrySet()) {
                    if (!target.has(field.getKey())) target.add(field.getKey(), field.getValue().deepCopy());
                }
                break;
            }
        }
    }

    /** A copy of the record with the "view" fields filled in, the record in scope; with "fields" (out name: its field), only those. */
    private JsonObject view(JsonObject route, Call c, JsonObject record) {
        JsonObject copy = record.deepCopy();
        c.record = record;
        for (Map.Entry<String, JsonElement> entry : entries(route, "view")) copy.add(entry.getKey(), fill(entry.getValue(), c));
        if (!route.has("fields")) return copy;
        JsonObject shown = new JsonObject();
        for (Map.Entry<String, JsonElement> field : entries(route, "fields")) shown.add(field.getKey(), copy.get(field.getValue().getAsString()));
        return shown;
    }

    /** "member": sets the user's fields to their templates, refusing the call (lowErrno) if a number falls below zero. */
    private void member(JsonObject route, Call c) {
        Map<String, JsonElement> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : entries(route, "member")) {
            JsonElement value = fill(entry.getValue(), c);
            if (decimal(value).signum() < 0) throw new Fail(number(str(route, "lowErrno", null), 400), str(route, "lowMsg", "余额不足"));
            values.put(entry.getKey(), value);
        }
        for (Map.Entry<String, JsonElement> value : values.entrySet()) c.me.add(value.getKey(), value.getValue());
    }

    /** "counter": {"collection", "match", "field"} or a list of them: adds delta to that field of the matched records. */
    private void count(JsonObject route, Call c, int delta) {
        if (!route.has("counter") || delta == 0) return;
        JsonArray counters = route.get("counter").isJsonArray() ? route.getAsJsonArray("counter") : new JsonArray();
        if (counters.isEmpty()) counters.add(route.get("counter"));
        for (JsonElement counter : counters) {
            for (JsonObject record : select(counter.getAsJsonObject(), c, c.params, false)) bump(record, str(counter.getAsJsonObject(), "field", ""), delta);
        }
    }

    private static void bump(JsonObject record, String field, int delta) {
        record.addProperty(field, String.valueOf(number(text(record.get(field)), 0) + delta));
    }

    private JsonElement reply(JsonObject route, Call c, JsonElement fallback) {
        return route.has("reply") ? fill(route.get("reply"), c) : fallback.deepCopy();
    }

    /**
     * Copies a template: "$now", "$id", "$sso", "$param.x", "$me.x", "$all.collection", "$json.x"
     * (param x read as JSON; "$json.x.y": its field y), "$route.ctrl/action" (that route's data
     * for this request) and "$doc.name" (that document, itself filled as a template here, so one
     * template serves many routes) are replaced.
     */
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
        if (s.startsWith("=")) {
            JsonElement value = new Expr(s.substring(1), c).parse().at(null);
            return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? new JsonPrimitive(value.getAsBigDecimal().toPlainString()) : value;
        }
        if (s.equals("$now")) return new JsonPrimitive(now());
        if (s.equals("$id")) return new JsonPrimitive(c.id);
        if (s.equals("$sso")) return new JsonPrimitive(c.sso == null ? "" : c.sso);
        if (s.startsWith("$param.")) return new JsonPrimitive(c.params.getOrDefault(s.substring(7), ""));
        if (s.startsWith("$me.")) return new JsonPrimitive(c.me == null ? "" : text(c.me.get(s.substring(4))));
        if (s.startsWith("$route.")) return run(routes.getAsJsonObject(s.substring(7)), c);
        if (s.startsWith("$doc.")) return fill(documents.get(s.substring(5)), c);
        if (s.startsWith("$json.")) {
            String[] name = s.substring(6).split("\\.", 2);
            JsonElement value = json(c.params.get(name[0]));
            if (name.length > 1) value = value.isJsonObject() && value.getAsJsonObject().has(name[1]) ? value.getAsJsonObject().get(name[1]) : new JsonPrimitive("");
            return value.isJsonNull() ? new JsonPrimitive("") : value.deepCopy();
        }
        if (s.startsWith("$all.")) {
            JsonArray all = new JsonArray();
            for (JsonObject record : records(s.substring(5))) all.add(record.deepCopy());
            return all;
        }
        return template.deepCopy();
    }

    /** One part of a parsed expression, evaluated with a list element (or null) in scope. */
    private interface Node {
        JsonElement at(JsonObject element);
    }

    /**
     * A "=" template. Names: the fields of the list element (inside sum, count, where, flat, map,
     * with) or else of the call's record, then param, me, doc (the documents), record, today (a day
     * number), now and id; .field and [expr] go into objects and arrays. + - * / and the
     * comparisons work on decimals (89.00 * 2 is 178.00), == and != also on text, + joins text;
     * !a, a ? b : c. Literals: numbers and 'text'. Functions: sum(list, expr), count(list, cond),
     * where(list, cond), flat(list, expr) (the arrays joined), map(list, expr) (one value per
     * element), with(list, name, expr) (each object copied with that field set), round(a) (to a
     * whole number), min(a, b), max(a, b), day(unix time), month(unix time), split(text) (at
     * commas), has(list or text, value) (an element, or a part of the text), find(collection or
     * list, field, value) (the first record or element whose field is value), mine(collection) (the user's
     * records), all(collection), json(text) (parsed), rule(name) (the document name, a "=" text,
     * evaluated here with the same element in scope, so one rule serves many routes).
     */
    private final class Expr {
        private final String s;
        private final Call c;
        private int pos;

        Expr(String s, Call c) {
            this.s = s;
            this.c = c;
        }

        Node parse() {
            Node node = choice();
            if (pos < s.length()) throw new Fail(500, "bad expression at " + pos + ": " + s);
            return node;
        }

        private boolean eat(String token) {
            while (pos < s.length() && s.charAt(pos) == ' ') pos++;
            if (!s.startsWith(token, pos)) return false;
            pos += token.length();
            return true;
        }

        private Node choice() {
            Node test = compare();
            if (!eat("?")) return test;
            Node yes = choice();
            eat(":");
            Node no = choice();
            return e -> truth(test.at(e)) ? yes.at(e) : no.at(e);
        }

        private Node compare() {
            Node left = sum();
            for (String op : new String[] {"==", "!=", ">=", "<=", ">", "<"}) {
                if (!eat(op)) continue;
                Node right = sum();
                return e -> {
                    JsonElement a = left.at(e), b = right.at(e);
                    int cmp = numeric(a) && numeric(b) ? decimal(a).compareTo(decimal(b)) : text(a).compareTo(text(b));
                    boolean out = op.equals("==") ? cmp == 0 : op.equals("!=") ? cmp != 0 : op.equals(">=") ? cmp >= 0
                            : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0 : cmp < 0;
                    return new JsonPrimitive(out);
                };
            }
            return left;
        }

        private Node sum() {
            Node node = product();
            while (true) {
                Node left = node;
                if (eat("+")) {
                    Node right = product();
                    node = e -> {
                        JsonElement a = left.at(e), b = right.at(e);
                        if (numeric(a) && numeric(b) || text(a).isEmpty() || text(b).isEmpty()) return new JsonPrimitive(decimal(a).add(decimal(b)));
                        return new JsonPrimitive(text(a) + text(b));
                    };
                } else if (eat("-")) {
                    Node right = product();
                    node = e -> new JsonPrimitive(decimal(left.at(e)).subtract(decimal(right.at(e))));
                } else {
                    return node;
                }
            }
        }

        private Node product() {
            Node node = postfix();
            while (true) {
                Node left = node;
                if (eat("*")) {
                    Node right = postfix();
                    node = e -> new JsonPrimitive(decimal(left.at(e)).multiply(decimal(right.at(e))));
                } else if (eat("/")) {
                    Node right = postfix();
                    node = e -> new JsonPrimitive(decimal(left.at(e)).divide(decimal(right.at(e)), 2, RoundingMode.HALF_UP));
                } else {
                    return node;
                }
            }
        }

        private Node postfix() {
            Node node = primary();
            while (true) {
                Node inner = node;
                if (eat(".")) {
                    String name = name();
                    node = e -> child(inner.at(e), new JsonPrimitive(name));
                } else if (eat("[")) {
                    Node index = choice();
                    eat("]");
                    node = e -> child(inner.at(e), index.at(e));
                } else {
                    return node;
                }
            }
        }

        private String name() {
            int start = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
            return s.substring(start, pos);
        }

        private Node primary() {
            if (eat("(")) {
                Node inner = choice();
                eat(")");
                return inner;
            }
            if (eat("-")) {
                Node inner = postfix();
                return e -> new JsonPrimitive(decimal(inner.at(e)).negate());
            }
            if (eat("!")) {
                Node inner = postfix();
                return e -> new JsonPrimitive(!truth(inner.at(e)));
            }
            if (eat("'")) {
                int end = s.indexOf('\'', pos);
                JsonPrimitive literal = new JsonPrimitive(s.substring(pos, end));
                pos = end + 1;
                return e -> literal;
            }
            String name = name();
            if (name.isEmpty()) throw new Fail(500, "bad expression at " + pos + ": " + s);
            if (Character.isDigit(name.charAt(0))) {
                if (pos < s.length() && s.charAt(pos) == '.') {
                    pos++;
                    name += "." + name();
                }
                JsonPrimitive literal = new JsonPrimitive(new BigDecimal(name));
                return e -> literal;
            }
            if (!eat("(")) {
                String field = name;
                return e -> variable(field, e);
            }
            List<Node> args = new ArrayList<>();
            while (!eat(")")) {
                args.add(choice());
                eat(",");
            }
            return call(name, args);
        }

        private JsonElement variable(String name, JsonObject element) {
            if (element != null && element.has(name)) return element.get(name);
            switch (name) {
                case "param": {
                    JsonObject params = new JsonObject();
                    for (Map.Entry<String, String> param : c.params.entrySet()) params.addProperty(param.getKey(), param.getValue());
                    return params;
                }
                case "me": return c.me == null ? JsonNull.INSTANCE : c.me;
                case "doc": return documents;
                case "today": return new JsonPrimitive(day(Long.parseLong(now())));
                case "now": return new JsonPrimitive(now());
                case "id": return new JsonPrimitive(c.id);
                case "record": return c.record == null ? JsonNull.INSTANCE : c.record;
                default: return c.record == null || !c.record.has(name) ? JsonNull.INSTANCE : c.record.get(name);
            }
        }

        private Node call(String function, List<Node> args) {
            Node a = args.isEmpty() ? e -> JsonNull.INSTANCE : args.get(0);
            Node b = args.size() < 2 ? e -> JsonNull.INSTANCE : args.get(1);
            switch (function) {
                case "sum": case "count": case "where": case "flat": case "map": case "with": return e -> {
                    BigDecimal total = BigDecimal.ZERO;
                    JsonArray out = new JsonArray();
                    for (JsonElement item : items(a.at(e))) {
                        JsonObject element = item.isJsonObject() ? item.getAsJsonObject() : null;
                        if (function.equals("sum")) total = total.add(decimal(b.at(element)));
                        else if (function.equals("flat")) out.addAll(items(b.at(element)));
                        else if (function.equals("map")) out.add(b.at(element));
                        else if (function.equals("with")) {
                            JsonObject copy = element == null ? new JsonObject() : element.deepCopy();
                            copy.add(text(b.at(element)), args.get(2).at(element));
                            out.add(copy);
                        } else if (args.size() < 2 || truth(b.at(element))) out.add(item);
                    }
                    return function.equals("sum") ? new JsonPrimitive(total) : function.equals("count") ? new JsonPrimitive(out.size()) : out;
                };
                case "round": return e -> new JsonPrimitive(decimal(a.at(e)).setScale(0, RoundingMode.HALF_UP));
                case "min": return e -> decimal(a.at(e)).compareTo(decimal(b.at(e))) <= 0 ? a.at(e) : b.at(e);
                case "max": return e -> decimal(a.at(e)).compareTo(decimal(b.at(e))) >= 0 ? a.at(e) : b.at(e);
                case "day": return e -> new JsonPrimitive(day(decimal(a.at(e)).longValue()));
                case "month": return e -> {
                    LocalDate date = LocalDate.ofEpochDay(day(decimal(a.at(e)).longValue()));
                    return new JsonPrimitive(date.getYear() * 12 + date.getMonthValue());
                };
                case "split": return e -> {
                    JsonArray out = new JsonArray();
                    for (String part : text(a.at(e)).split(",")) if (!part.isEmpty()) out.add(part);
                    return out;
                };
                case "has": return e -> {
                    JsonElement in = a.at(e);
                    String value = text(b.at(e));
                    if (in.isJsonPrimitive()) return new JsonPrimitive(text(in).contains(value));
                    for (JsonElement item : items(in)) if (text(item).equals(value)) return new JsonPrimitive(true);
                    return new JsonPrimitive(false);
                };
                case "find": return e -> {
                    String field = text(b.at(e)), value = text(args.get(2).at(e));
                    JsonElement in = a.at(e);
                    for (JsonElement record : in.isJsonArray() ? in.getAsJsonArray().asList() : new ArrayList<JsonElement>(records(text(in)))) if (text(child(record, new JsonPrimitive(field))).equals(value)) return record;
                    return JsonNull.INSTANCE;
                };
                case "mine": case "all": return e -> {
                    JsonArray out = new JsonArray();
                    for (JsonObject record : records(text(a.at(e)))) {
                        if (function.equals("all") || c.me != null && text(record.get("member_id")).equals(text(c.me.get("member_id")))) out.add(record);
                    }
                    return out;
                };
                case "json": return e -> {
                    try {
                        return JsonParser.parseString(text(a.at(e)));
                    } catch (RuntimeException ex) {
                        return JsonNull.INSTANCE;
                    }
                };
                case "rule": return e -> new Expr(text(documents.get(text(a.at(e)))).substring(1), c).parse().at(e);
                default: throw new Fail(500, "unknown function: " + function);
            }
        }
    }

    private static JsonElement child(JsonElement of, JsonElement key) {
        if (of.isJsonObject() && of.getAsJsonObject().has(text(key))) return of.getAsJsonObject().get(text(key));
        if (of.isJsonArray() && numeric(key) && decimal(key).intValue() < of.getAsJsonArray().size()) return of.getAsJsonArray().get(decimal(key).intValue());
        return JsonNull.INSTANCE;
    }

    private static JsonArray items(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean numeric(JsonElement e) {
        try {
            new BigDecimal(text(e).trim());
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static BigDecimal decimal(JsonElement e) {
        return numeric(e) ? new BigDecimal(text(e).trim()) : BigDecimal.ZERO;
    }

    private static boolean truth(JsonElement e) {
        if (e == null || e.isJsonNull()) return false;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        return numeric(e) ? decimal(e).signum() != 0 : !text(e).isEmpty() && !text(e).equals("[]");
    }

    /** The local day number of a unix time. */
    private static long day(long seconds) {
        return LocalDate.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).toEpochDay();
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

    /** A param's JSON value: an empty list where the param is missing or empty, its text where it is no JSON. */
    private static JsonElement json(String value) {
        if (value == null || value.isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(value);
        } catch (RuntimeException e) {
            return new JsonPrimitive(value);
        }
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

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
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

package stub.mall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

/**
 * A stand-in for the mall's portal server, for development and tests only (not part of the app): it answers
 * the calls under {@code /portal/} from a JSON data file; carts, tokens and collections live in memory.
 *
 * <p>Run: {@code mvn -q -B -f stubs/pom.xml compile exec:java [-Dexec.args="DATA_FILE PORT"]}
 * (defaults {@code stubs/data/mall.json} and 8085; binds 127.0.0.1), or in-process:
 * {@code new MallServer(path, 0)}, {@link #getPort()}, {@link #stop()}.
 *
 * <p>Data file (every list optional):
 * <pre>
 * {"categories": [{"id", "name", "icon", "parentId" (default 0)}],
 *  "products":   [{"id", "name", "pic", "categoryId", "sale" (sales count), "date" ("yyyy-MM-dd"),
 *                  "skus": [{"id", "price", "sp1", "default": true|false}]}],
 *  "adverts":    [{"id", "name", "pic", "url" ("/product/advertise/{id}" for linkTo 3), "linkTo",
 *                  "recommend": true|false (recommend advert, else banner), "productIds": [...]}],
 *  "members":    [{"username", "password", "collection": [productIds], "messages": [{"title", "content"}]}]}
 * </pre>
 * A product's default SKU is its last SKU marked default, else its first. The collection entry at
 * position p (from 0) of member m (from 0) has id {@code (m + 1) * 100 + p + 1}.
 */
public class MallServer {
    static class Data {
        List<Category> categories = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();
        List<Member> members = new ArrayList<>();
    }
    static class Category { long id, parentId; String name, icon; }
    static class Product { long id, categoryId; int sale; String name, pic, date = ""; List<Sku> skus = new ArrayList<>(); }
    static class Sku { long id; double price; String sp1; @SerializedName("default") boolean isDefault; }
    static class Advert { long id; int linkTo; boolean recommend; String name, pic, url; List<Long> productIds = new ArrayList<>(); }
    static class Message { String title, content; }
    static class Member {
        String username, password;
        List<Long> collection = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        transient Map<Long, Long> collected = new LinkedHashMap<>(); // productId -> collection entry id
        transient List<CartItem> cart = new ArrayList<>();
    }
    /** Serialized as OmsCartItem. */
    static class CartItem {
        long id, productId, productSkuId;
        int quantity;
        double price;
        String productName, sp1;
        CartItem(long id, Product p, Sku sku) {
            this.id = id; productId = p.id; productSkuId = sku.id; price = sku.price; productName = p.name; sp1 = sku.sp1;
        }
    }
    /** Request parameters: each name's values in order. */
    static class Params extends HashMap<String, List<String>> {
        String first(String name) { return containsKey(name) ? get(name).get(0) : null; }

        /** A number parameter; {@code def} null means required. */
        long num(String name, Long def) {
            String v = first(name);
            if (v != null && !v.trim().isEmpty()) return Long.parseLong(v.trim());
            if (def == null) throw error(400, "缺少参数: " + name);
            return def;
        }
    }
    static class ApiException extends RuntimeException {
        final int code;
        ApiException(int code, String message) { super(message); this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create(); // omits null fields
    private static final Comparator<Product> BY_ID = Comparator.comparingLong(p -> p.id);
    private static final Comparator<Product> NEWEST = Comparator.comparing((Product p) -> p.date).reversed().thenComparing(BY_ID);
    private static final Comparator<Product> HOT = Comparator.comparingInt((Product p) -> p.sale).reversed().thenComparing(BY_ID);
    /** Search sort codes 0..4: id, newest, sales, price descending, price ascending. */
    private static final List<Comparator<Product>> SORTS = Arrays.asList(BY_ID, NEWEST, HOT,
            Comparator.comparingDouble(MallServer::price).reversed().thenComparing(BY_ID),
            Comparator.comparingDouble(MallServer::price).thenComparing(BY_ID));

    private final Data data;
    /**
     * Each login adds a random token here, and every token stays valid until the server stops,
     * since none expire.
     */
    private final Map<String, Member> tokens = new HashMap<>();
    private final HttpServer server;
    private long nextCartId = 1;

    public MallServer(Path dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        for (int m = 0; m < data.members.size(); m++) {
            Member member = data.members.get(m);
            for (int p = 0; p < member.collection.size(); p++) member.collected.put(member.collection.get(p), (m + 1) * 100L + p + 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/portal/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/data/mall.json");
        MallServer s = new MallServer(file, args.length > 1 ? Integer.parseInt(args[1]) : 8085);
        System.out.println("Mall stand-in server at http://127.0.0.1:" + s.getPort() + "/portal/ (data " + file + ")");
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Member member = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            String call = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath().substring("/portal".length());
            body = "{\"code\":200,\"message\":\"操作成功\",\"data\":" + GSON.toJson(route(call, params(ex), member)) + "}";
        } catch (RuntimeException e) {
            // a bad number or URL escape (IllegalArgumentException) is a bad parameter
            status = e instanceof ApiException ? ((ApiException) e).code : e instanceof IllegalArgumentException ? 400 : 500;
            String message = e instanceof ApiException ? e.getMessage() : status == 400 ? "参数错误: " + e.getMessage() : e.toString();
            body = GSON.toJson(map("code", status, "message", message));
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static ApiException error(int code, String message) { return new ApiException(code, message); }

    /** Query parameters plus, for a form body, its fields. */
    private static Params params(HttpExchange ex) throws IOException {
        Params params = new Params();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded")) {
            parseForm(new BufferedReader(new InputStreamReader(ex.getRequestBody(), UTF_8)).lines().collect(joining("&")), params);
        }
        return params;
    }

    private static void parseForm(String form, Params params) throws IOException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Object route(String call, Params q, Member m) {
        switch (call) {
            case "GET /home/content":
                return map("advertiseList", adverts(false), "recommendAdvertiseList", adverts(true),
                        "hotProductList", top(HOT, m), "newProductList", top(NEWEST, m));
            case "GET /home/hotProductList": return top(HOT, m);
            case "GET /home/newProductList": return top(NEWEST, m);
            case "GET /product/search": return search(q, m);
            case "POST /sso/login": {
                String user = q.first("username"), pass = q.first("password");
                Member member = find(data.members, x -> x.username.equals(user) && x.password.equals(pass), null);
                if (member == null) throw error(400, "用户名或密码错误");
                String token = UUID.randomUUID().toString();
                tokens.put(token, member);
                return token;
            }
            case "GET /cart/list": return login(m).cart;
            case "POST /cart/add": {
                Member member = login(m);
                long skuId = q.num("productSkuId", null);
                Product p = product(q.num("productId", null));
                int quantity = (int) q.num("quantity", null);
                Sku sku = find(p.skus, s -> s.id == skuId, "商品规格不存在");
                if (quantity < 1) throw error(400, "数量必须大于0");
                CartItem line = find(member.cart, c -> c.productSkuId == skuId, null);
                if (line == null) member.cart.add(line = new CartItem(nextCartId++, p, sku));
                line.quantity += quantity;
                return null;
            }
            case "GET /cart/update/quantity": {
                Member member = login(m);
                long id = q.num("id", null);
                int quantity = (int) q.num("quantity", null);
                CartItem line = find(member.cart, c -> c.id == id, "购物车中没有该商品");
                if (quantity < 0) throw error(400, "数量不能小于0");
                line.quantity = quantity;
                return null;
            }
            case "POST /cart/delete": {
                Member member = login(m);
                if (!q.containsKey("ids")) throw error(400, "缺少参数: ids");
                List<Long> ids = q.get("ids").stream().map(Long::valueOf).collect(toList());
                int before = member.cart.size();
                member.cart.removeIf(c -> ids.contains(c.id));
                return before - member.cart.size();
            }
            case "GET /member/collection/list": {
                Member member = login(m);
                List<Object> byCategory = new ArrayList<>();
                for (Category c : data.categories) {
                    Map<String, Object> group = collection(c.name, member, p -> p.categoryId == c.id);
                    if ((int) group.get("count") > 0) byCategory.add(group);
                }
                Map<String, Object> all = collection("全部", member, p -> true);
                all.put("categoryCollection", byCategory);
                return all;
            }
            case "POST /member/collection/delete":
                if (login(m).collected.remove(q.num("productId", null)) == null) throw error(404, "未收藏该商品");
                return null;
            case "GET /member/message/list": return login(m).messages;
        }
        String head = call.substring(0, call.lastIndexOf('/') + 1), tail = call.substring(head.length());
        if (head.equals("GET /product/categoryList/")) {
            long parentId = Long.parseLong(tail);
            return data.categories.stream().filter(c -> c.parentId == parentId)
                    .map(c -> map("id", c.id, "name", c.name, "icon", c.icon)).collect(toList());
        }
        if (head.equals("GET /product/advertise/")) {
            long id = Long.parseLong(tail);
            return find(data.adverts, a -> a.id == id, "广告不存在").productIds.stream()
                    .map(pid -> find(data.products, p -> p.id == pid, null)).filter(Objects::nonNull)
                    .map(p -> stock(p, m)).collect(toList());
        }
        if (head.equals("GET /product/detail/")) return stock(product(Long.parseLong(tail)), m);
        throw error(404, "接口不存在");
    }

    private static Member login(Member m) {
        if (m == null) throw error(401, "暂未登录或token已经过期");
        return m;
    }

    /** The first element passing the test; if none, null when {@code missing} is null, else a 404 saying it. */
    private static <T> T find(List<T> list, Predicate<T> test, String missing) {
        for (T t : list) if (test.test(t)) return t;
        if (missing == null) return null;
        throw error(404, missing);
    }

    private Product product(long id) { return find(data.products, p -> p.id == id, "商品不存在"); }

    static double price(Product p) {
        Sku def = p.skus.isEmpty() ? null : p.skus.get(0);
        for (Sku s : p.skus) if (s.isDefault) def = s;
        return def == null ? 0 : def.price;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private List<Object> adverts(boolean recommend) {
        return data.adverts.stream().filter(a -> a.recommend == recommend)
                .map(a -> map("name", a.name, "pic", a.pic, "url", a.url, "linkTo", a.linkTo)).collect(toList());
    }

    private List<Object> top(Comparator<Product> order, Member m) {
        return data.products.stream().sorted(order).limit(10).map(p -> stock(p, m)).collect(toList());
    }

    private Object search(Params q, Member m) {
        String keyword = q.first("keyword");
        String kw = keyword == null || keyword.trim().isEmpty() ? "" : keyword.toLowerCase(Locale.ROOT);
        long category = q.num("productCategoryId", 0L), sort = q.num("sort", 0L);
        long pageNum = q.num("pageNum", 1L), pageSize = q.num("pageSize", 10L);
        if (sort < 0 || sort >= SORTS.size()) throw error(400, "不支持的排序方式: " + sort);
        if (pageNum < 1 || pageSize < 1) throw error(400, "分页参数错误");
        List<Product> found = data.products.stream()
                .filter(p -> p.name.toLowerCase(Locale.ROOT).contains(kw) && (category == 0 || p.categoryId == category))
                .sorted(SORTS.get((int) sort)).collect(toList());
        return map("pageNum", pageNum, "pageSize", pageSize, "total", found.size(), "list", found.stream()
                .skip((pageNum - 1) * pageSize).limit(pageSize).map(p -> stock(p, m)).collect(toList()));
    }

    /** A StockProduct; a null cartItem (no cart line for it) is omitted by Gson. */
    private Object stock(Product p, Member m) {
        return map("id", p.id, "name", p.name, "pic", p.pic, "skuStockList", skus(p), "cartItem", cartItem(p, m));
    }

    private static List<Object> skus(Product p) {
        return p.skus.stream().map(s -> map("id", s.id, "price", s.price, "sp1", s.sp1, "defaultStatus", s.isDefault ? 1 : 0))
                .collect(toList());
    }

    private static CartItem cartItem(Product p, Member m) {
        return m == null ? null : find(m.cart, c -> c.productId == p.id, null);
    }

    /** A collection group: the member's collected products passing the filter, in collection order. */
    private Map<String, Object> collection(String name, Member m, Predicate<Product> filter) {
        List<Object> entries = new ArrayList<>();
        m.collected.forEach((productId, entryId) -> {
            Product p = find(data.products, x -> x.id == productId, null);
            if (p != null && filter.test(p)) entries.add(map("id", entryId, "productId", p.id, "productName", p.name,
                    "productPic", p.pic, "skuStockList", skus(p), "cartItem", cartItem(p, m)));
        });
        return map("name", name, "count", entries.size(), "collection", entries);
    }
}

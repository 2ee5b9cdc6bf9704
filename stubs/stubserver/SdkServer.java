/**
 * Stand-in for the game's server, which cannot be had: the light-game API, the stats server and
 * the click, notify and file urls its data hands out, as a small working server on loopback
 * (JDK HttpServer). It checks signs, keeps users, orders, saved data and subscriptions per app,
 * serves ads and settings from server-data.json, and decodes the reports it receives.
 */
package stubserver;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class SdkServer {

    private static final String API = "/light-game-api/";
    private static final String NOTIFY = "/pay/notify";
    /** The ProductInfo entity's org.json field is the client's own record, not server data. */
    private static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == JSONObject.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP42iWHFTEMLQkAjeBnQWxH5fsAAAAASUVORK5CYII=");
    private static final byte[] VIDEO = fileBytes("\0\0\0\u0018ftypmp42", 32 * 1024);
    private static final byte[] APK = fileBytes("PK\u0003\u0004", 64 * 1024);
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static Map<String, App> apps;
    private static int orderCount;
    // Kept across stop() and start(), as a real server keeps its database over a restart.
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<Report.QDSDKLogAd> adReports = new ArrayList<>();
    private static final List<Report.QDSDKLogPush> pushReports = new ArrayList<>();
    private static final List<Report.QDSDKLogGame> gameReports = new ArrayList<>();
    private static final List<Map<String, String>> clicks = new ArrayList<>();
    private static final List<Map<String, String>> notifies = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();

    /** One app of server-data.json; its parts are the SDK's own entities. */
    private static class App {
        String app_id;
        String secret;
        String notify_url;
        InitEntity settings;
        ProductInfo products;
        Map<String, Integer> subs;//订阅商品的google id -> 天数
        BnShareInfoEntity share;
        Map<String, AdObtainEntity> ads;//adpos_id -> 广告位
    }

    private static class Data {
        List<App> apps;
    }

    private static class User {
        final Map<String, Long> subs = new HashMap<>();//google id -> 到期时间
        String data;
    }

    private static class Order {
        String appId;
        String uid;
        OrderEntity entity;
        boolean paid;
    }

    private SdkServer() {
    }

    /**
     * Listens on 127.0.0.1 at a free port and points bn.server at it. The property stays after
     * stop(), so the SDK meets a closed port rather than a real host.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            try (InputStream in = SdkServer.class.getResourceAsStream("/stubserver/server-data.json")) {
                Map<String, App> loaded = new LinkedHashMap<>();
                for (App app : GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class).apps) {
                    loaded.put(app.app_id, app);
                }
                apps = loaded;
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", SdkServer::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "SdkServer");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
            System.setProperty(BnHttpHelper.SERVER_PROPERTY, url());
        }
        return url();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** e.g. http://127.0.0.1:43125, or null when not running. */
    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static List<Report.QDSDKLogAd> adReports() {
        return copy(adReports);
    }

    /** Share and duration reports. */
    public static List<Report.QDSDKLogPush> pushReports() {
        return copy(pushReports);
    }

    public static List<Report.QDSDKLogGame> gameReports() {
        return copy(gameReports);
    }

    /** The query of each click-monitor hit, decoded. */
    public static List<Map<String, String>> clicks() {
        return copy(clicks);
    }

    /** The parameters of each notify call, refused ones included. */
    public static List<Map<String, String>> notifies() {
        return copy(notifies);
    }

    /** The path of every request, in the order they came. */
    public static List<String> requests() {
        return copy(requests);
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (LOCK) {
            return new ArrayList<>(list);
        }
    }

    /** The uids the app's initial has registered. */
    public static List<String> uids(String appId) {
        List<String> result = new ArrayList<>();
        synchronized (LOCK) {
            for (String key : users.keySet()) {
                if (key.startsWith(appId + "/")) {
                    result.add(key.substring(appId.length() + 1));
                }
            }
        }
        return result;
    }

    /** The game data date-persistence last saved for the user, or null. */
    public static String savedData(String appId, String uid) {
        synchronized (LOCK) {
            User user = users.get(appId + "/" + uid);
            return user == null ? null : user.data;
        }
    }

    public static boolean isPaid(String orderSn) {
        synchronized (LOCK) {
            Order order = orders.get(orderSn);
            return order != null && order.paid;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, path);
                return;
            }
            JsonObject answer;
            synchronized (LOCK) {
                requests.add(path);
                answer = answer(path, exchange.getRequestURI().getRawQuery());
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(String path, String rawQuery) throws Exception {
        if (path.startsWith("/qda1/")) {
            return report(path.substring("/qda1/".length()), rawQuery);
        }
        Map<String, String> p = params(rawQuery);
        if (path.startsWith("/monitor/")) {
            clicks.add(p);
            return envelope(1, "成功", null);
        }
        String name = path.equals(NOTIFY) ? "notify" : path.startsWith(API) ? path.substring(API.length()) : "";
        if (!Arrays.asList("initial", "get-currency", "unified-order", "share/info", "ads/obtain",
                "date-persistence", "service-time", "renew/user-record", "notify").contains(name)) {
            return null;
        }
        if (name.equals("notify")) {
            notifies.add(p);
        }
        App app = apps.get(p.get(Constant.APP_ID));
        if (app == null) {
            return envelope(0, "app_id不存在", null);
        }
        if (!sign(p, app.secret).equals(p.get(Constant.SIGN))) {
            return envelope(0, "签名错误", null);
        }
        String uid = p.get(Constant.UID);
        if (name.equals("initial")) {
            if (isEmpty(uid)) {
                return envelope(0, "缺少uid", null);
            }
            if (!users.containsKey(app.app_id + "/" + uid)) {
                users.put(app.app_id + "/" + uid, new User());
            }
            InitEntity init = GSON.fromJson(GSON.toJsonTree(app.settings), InitEntity.class);
            init.setTime(String.valueOf(now()));
            return envelope(1, "初始化成功", GSON.toJsonTree(init));
        } else if (name.equals("get-currency")) {
            return envelope(1, "成功", GSON.toJsonTree(app.products));
        } else if (name.equals("share/info")) {
            if (!"2".equals(p.get(Constant.TYPE)) && !"3".equals(p.get(Constant.TYPE))) {
                return envelope(0, "分享类型错误", null);
            }
            return envelope(1, "成功", GSON.toJsonTree(app.share));
        } else if (name.equals("ads/obtain")) {
            AdObtainEntity ad = app.ads.get(p.get(Constant.ADPOS_ID));
            if (ad == null) {
                return envelope(0, "广告位不存在", null);
            }
            return envelope(1, "成功", GSON.toJsonTree(ad));
        } else if (name.equals("service-time")) {
            Cipher rc4 = Cipher.getInstance("ARCFOUR");
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(app.secret.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
            byte[] time = rc4.doFinal(String.valueOf(now()).getBytes(StandardCharsets.UTF_8));
            JsonObject entity = new JsonObject();
            entity.addProperty("service_time", Base64.getEncoder().encodeToString(time));
            return envelope(1, "成功", entity);
        } else if (name.equals("notify")) {
            return notify(app, p);
        }
        User user = users.get(app.app_id + "/" + uid);
        if (user == null) {
            return envelope(0, "用户不存在", null);
        }
        if (name.equals("unified-order")) {
            return order(app, uid, p);
        } else if (name.equals("date-persistence")) {
            // With content it saves, without it reads back.
            if (p.containsKey(Constant.CONTENT)) {
                user.data = p.get(Constant.CONTENT);
                return envelope(1, "保存成功", null);
            }
            if (user.data == null) {
                return envelope(0, "没有存档", null);
            }
            return envelope(1, "成功", GSON.toJsonTree(user.data));
        }
        // renew/user-record: every subscription product of the app, "1" when expired or not bought.
        JsonObject record = new JsonObject();
        for (String gaPid : app.subs.keySet()) {
            Long until = user.subs.get(gaPid);
            ProductInfo.SubProductInfo sub = app.products.new SubProductInfo();
            sub.ga_pid = gaPid;
            sub.expiration_time = until == null ? "0" : String.valueOf(until);
            sub.is_expiration = until != null && until > now() ? "0" : "1";
            record.add(gaPid, GSON.toJsonTree(sub));
        }
        return envelope(1, "成功", record);
    }

    private static JsonObject order(App app, String uid, Map<String, String> p) {
        for (String key : new String[]{Constant.CP_ORDER_ID, Constant.AMOUNT, Constant.PRODUCT_ID}) {
            if (isEmpty(p.get(key))) {
                return envelope(0, "缺少参数 " + key, null);
            }
        }
        for (ProductInfo.list product : app.products.getList()) {
            if (product.getCp_pid().equals(p.get(Constant.PRODUCT_ID))) {
                Order order = new Order();
                order.appId = app.app_id;
                order.uid = uid;
                String sn = app.app_id + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                        + String.format(Locale.US, "%04d", ++orderCount);
                JsonObject entity = new JsonObject();
                entity.addProperty("order_sn", sn);
                entity.addProperty("google_commodity_id", product.getGa_pid());
                entity.addProperty("notify_url", app.notify_url);
                order.entity = GSON.fromJson(entity, OrderEntity.class);
                orders.put(sn, order);
                return envelope(1, "下单成功", entity);
            }
        }
        return envelope(0, "商品不存在 " + p.get(Constant.PRODUCT_ID), null);
    }

    /** Marks the order paid; a subscription product extends the user's record by its days. */
    private static JsonObject notify(App app, Map<String, String> p) {
        Order order = orders.get(p.get(Constant.N_ORDER_ID));
        if (order == null || !order.appId.equals(app.app_id)) {
            return envelope(0, "订单不存在", null);
        }
        if (isEmpty(p.get(Constant.N_TOKEN))) {
            return envelope(0, "缺少token", null);
        }
        String gaPid = order.entity.getGoogle_commodity_id();
        if (!gaPid.equals(p.get(Constant.N_PRODUCT_ID))) {
            return envelope(0, "商品不符", null);
        }
        if (!order.paid) {
            order.paid = true;
            Integer days = app.subs.get(gaPid);
            User user = users.get(app.app_id + "/" + order.uid);
            if (days != null && user != null) {
                Long until = user.subs.get(gaPid);
                user.subs.put(gaPid, Math.max(now(), until == null ? 0 : until) + days * 86400L);
            }
        }
        return envelope(1, "发货成功", null);
    }

    /** The query is percent-encoded Base64 text; its line breaks are dropped. */
    private static JsonObject report(String kind, String rawQuery) throws UnsupportedEncodingException {
        String text = rawQuery == null ? "" : URLDecoder.decode(rawQuery, "UTF-8");
        try {
            byte[] bytes = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
            if (kind.equals("ad")) {
                adReports.add(Report.QDSDKLogAd.parseFrom(bytes));
            } else if (kind.equals("push")) {
                pushReports.add(Report.QDSDKLogPush.parseFrom(bytes));
            } else if (kind.equals("game")) {
                gameReports.add(Report.QDSDKLogGame.parseFrom(bytes));
            } else {
                return null;
            }
        } catch (IllegalArgumentException | IOException e) {
            return envelope(0, "报告无法解析", null);
        }
        return envelope(1, "成功", null);
    }

    /** BaseModel.getSign's rule: keys sorted, key^value joined, the secret appended, MD5. */
    private static String sign(Map<String, String> p, String secret) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (!entry.getKey().equals(Constant.SIGN)) {
                s.append(entry.getKey()).append('^').append(entry.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.append(secret).toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> p = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty(BnHttpHelper.KEY_CODE, code);
        answer.addProperty(BnHttpHelper.KEY_MSG, msg);
        if (data != null) {
            answer.add(BnHttpHelper.KEY_DATA, data);
        }
        return answer;
    }

    /** Pictures, video and APK by the name's ending; a Range asks for the rest from a byte. */
    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] body;
        String type;
        if (path.endsWith(".png")) {
            body = PNG;
            type = "image/png";
        } else if (path.endsWith(".mp4")) {
            body = VIDEO;
            type = "video/mp4";
        } else if (path.endsWith(".apk")) {
            body = APK;
            type = "application/vnd.android.package-archive";
        } else {
            send(exchange, 404, "text/plain", ("no such file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) {
            send(exchange, 200, type, body);
            return;
        }
        long start = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
        if (start >= body.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        send(exchange, 206, type, Arrays.copyOfRange(body, (int) start, body.length));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] fileBytes(String head, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = i < head.length() ? (byte) head.charAt(i) : (byte) (i * 31);
        }
        return bytes;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

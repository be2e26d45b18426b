// Stand-in for the app's own backend, which cannot be had: the three .ashx handlers (one "action" form
// field per call), the web pages the app loads, the book files and images, and the reader SDK's
// bookmark sync server. A small HTTP server on loopback at AppConfig.HostUrl (setting "sc.host"),
// working on its own in-memory store seeded from stubs/backend/seed.json (setting "sc.seed").
// Payment actions are a billing stand-in: they record orders, and nothing here ever marks one paid.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talmevia.sc.common.AppConfig;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** The store: the seed plus orders, SMS codes, reading history and sign-ins. */
    public static JsonObject db;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Random rnd = new Random();
    private static final Gson gson = new Gson();
    private static final int[] PALETTE = {0x8E3B46, 0x2E6F95, 0x3C8D5A, 0xC17C2E, 0x6B4C9A, 0x5A6270};
    private static HttpServer server;
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend replacement serving " + AppConfig.HostUrl);
        Thread.currentThread().join();
    }

    /** Starts the server once in this JVM; a port already bound by another instance counts as started. */
    public static synchronized void ensureStarted() {
        if (started) return;
        try {
            start();
        } catch (BindException e) {
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        started = false;
    }

    private static synchronized void start() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("sc.seed", "stubs/backend/seed.json"))), UTF_8)).getAsJsonObject();
        db.add("orders", new JsonArray());
        db.add("history", new JsonArray());
        db.add("codes", new JsonObject());
        db.add("signins", new JsonObject());
        URI u = URI.create(AppConfig.HostUrl);
        HttpServer s = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 0);
        s.createContext("/", BackendServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        started = true;
    }

    private static void handle(HttpExchange x) throws IOException {
        byte[] out;
        int code = 200;
        String type = "text/html; charset=utf-8", json = "application/json; charset=utf-8";
        try {
            // The raw target: a path such as "//AppHtml/RegInfo.html" would otherwise parse as a host.
            String raw = x.getRequestURI().toString(), ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            int q = raw.indexOf('?');
            String lp = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/{2,}", "/").toLowerCase(Locale.ROOT);
            String host = "http://" + x.getRequestHeaders().getFirst("Host");
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            form(q < 0 ? null : raw.substring(q + 1), p);
            boolean upload = "UploadFile".equals(p.get("action"));
            if (!upload) form(new String(body, UTF_8), p);
            synchronized (db) {
                if (lp.startsWith("/handler/")) {
                    out = action(p, upload ? body : null, ct, host).toString().getBytes(UTF_8);
                    type = json;
                } else if (lp.endsWith("/reader/bookmark/fetch.html") || lp.endsWith("/reader/bookmark/save.html")) {
                    out = stress(p, lp.endsWith("save.html")).toString().getBytes(UTF_8);
                    type = json;
                } else if (lp.startsWith("/upload/")) {
                    out = file(lp);
                    type = lp.endsWith(".epub") ? "application/epub+zip" : lp.endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    String h = page(lp, p);
                    out = h == null ? null : h.getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            out = String.valueOf(e).getBytes(UTF_8);
            code = 500;
        }
        if (out == null) {
            out = "Not found".getBytes(UTF_8);
            code = 404;
        }
        x.getResponseHeaders().set("Content-Type", code == 200 ? type : "text/plain");
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    // actions

    private static JsonObject action(Map<String, String> p, byte[] file, String ct, String host) {
        String a = p.getOrDefault("action", "");
        try {
            return run(a, p, file, ct, host);
        } catch (Fail f) {
            return env(f.status, f.getMessage(), empty(a));
        } catch (RuntimeException e) {
            return env(0, "参数错误", empty(a));
        }
    }

    private static JsonObject run(String a, Map<String, String> p, byte[] file, String ct, String host) {
        JsonArray rows = new JsonArray(), none = new JsonArray();
        switch (a) {
            case "UpdateUserNum": {
                JsonObject u = me(p);
                u.addProperty("LoginCount", i(u, "LoginCount") + 1);
                return ok(none);
            }
            case AppConfig.Login: {
                JsonObject u = login(p);
                u.addProperty("DeviceToken", p.getOrDefault("DeviceToken", ""));
                return ok(user(u, false));
            }
            case "autoLogin": {
                String f = social(p.get("Type"));
                if (p.getOrDefault("otherId", "").isEmpty()) throw fail("登录失败");
                JsonObject u = find("users", f, p.get("otherId"));
                if (u == null) throw new Fail(-1, "需要完善信息");
                u.addProperty("DeviceToken", p.getOrDefault("DeviceToken", ""));
                return ok(user(u, false));
            }
            case "BindPhone": {
                String f = social(p.get("Type")), id = p.getOrDefault("otherId", "");
                JsonObject u = login(p), other = find("users", f, id);
                if (id.isEmpty()) throw fail("绑定失败");
                if (other != null && other != u) throw fail("该账号已绑定其他手机号");
                u.addProperty(f, id);
                return ok(user(u, false));
            }
            case "GetVcode": {
                String ph = p.getOrDefault("phone", ""), t = p.getOrDefault("CodeType", "1"), c = String.format("%06d", rnd.nextInt(1000000));
                if (!ph.matches("1\\d{10}")) throw fail("手机号格式不正确");
                boolean exists = find("users", "Phone", ph) != null;
                if (t.equals("1") && exists) throw fail("该手机号已注册");
                if (t.equals("2") && !exists) throw fail("该手机号未注册");
                db.getAsJsonObject("codes").add(ph, obj("Code", c, "CodeType", t));
                System.out.println("[backend] SMS code for " + ph + ": " + c);
                return ok(none);
            }
            case AppConfig.UpPsw: {
                JsonObject u = find("users", "Phone", p.get("Phone"));
                if (u == null) throw fail("该手机号未注册");
                if (p.getOrDefault("LoginPsw", "").isEmpty()) throw fail("请输入密码");
                code(p.get("Phone"), p.get("Vcode"), "2");
                u.addProperty("LoginPsw", p.get("LoginPsw"));
                return ok(none);
            }
            case "UpPhone": {
                // The settings screen's change of phone: the new number, with the code it received as for a sign-up.
                JsonObject u = me(p);
                String ph = p.getOrDefault("Phone", "");
                if (find("users", "Phone", ph) != null) throw fail("该手机号已注册");
                code(ph, p.get("Vcode"), "1");
                u.addProperty("Phone", ph);
                return ok(none);
            }
            case AppConfig.RegUser: {
                String ph = p.getOrDefault("Phone", ""), st = "2".equals(p.get("Status")) ? "2" : "1", av = local(p.get("Avatarimage"), host);
                if (find("users", "Phone", ph) != null) throw fail("该手机号已注册");
                if (p.getOrDefault("LoginPsw", "").isEmpty()) throw fail("请输入密码");
                code(ph, p.get("Vcode"), "1");
                int id = 0;
                for (JsonElement e : arr("users")) id = Math.max(id, i(e.getAsJsonObject(), "UserID"));
                JsonObject u = obj("UserID", ++id, "Status", st, "Sex", Integer.parseInt(st), "OrderType", 0, "VipUntil", "",
                        "Avatarimage", av.isEmpty() || av.equals("null") ? "/Upload/avatar/" + id + ".png" : av);
                for (String k : new String[]{"Phone", "LoginPsw", "NickName", "WxOpenID", "QQOpenID", "WbOpenID", "Age", "Detail",
                        "InstitutionName", "Linkman", "LinkmanPhone", "BusinessLicensePath"}) {
                    u.addProperty(k, p.getOrDefault(k, ""));
                }
                arr("users").add(u);
                return ok(none);
            }
            case AppConfig.SelUserInfo:
                return ok(user(me(p), true));
            case AppConfig.UpUserInfo: {
                JsonObject u = me(p);
                for (String k : new String[]{"NickName", "Age", "Detail"}) {
                    if (p.containsKey(k)) u.addProperty(k, p.get(k));
                }
                if (p.containsKey("Avatarimage")) u.addProperty("Avatarimage", local(p.get("Avatarimage"), host));
                if (p.containsKey("Sex")) u.addProperty("Sex", num(p.get("Sex"), 1));
                return ok(none);
            }
            case "logoff": {
                JsonObject u = me(p);
                if (!str(u, "Phone").equals(p.get("Phone")) || !str(u, "LoginPsw").equals(p.get("LoginPsw"))) throw fail("密码错误");
                arr("users").remove(u);
                db.getAsJsonObject("favourites").remove(str(u, "UserID"));
                return ok(none);
            }
            case "GetMy": {
                JsonObject u = me(p);
                return ok(one(obj("UserID", u.get("UserID"), "NickName", str(u, "NickName"), "OrderType", vip(u), "VipUntil", str(u, "VipUntil"))));
            }
            case "GetAdByTypeID":
            case "GetAdList": {
                JsonElement ads = db.getAsJsonObject("ads").get(p.getOrDefault("AdTypeID", ""));
                for (JsonElement e : ads == null ? none : ads.getAsJsonArray()) {
                    JsonObject r = e.getAsJsonObject();
                    rows.add(obj("AdImgPath", abs(host, str(r, "AdImgPath")), "AdJump", abs(host, str(r, "AdJump"))));
                }
                if (rows.size() == 0) throw fail("暂无广告");
                return ok(ds(rows));
            }
            case "checkversion": {
                JsonObject v = db.getAsJsonObject("version");
                return ok(obj("VersionValue", str(v, "VersionValue"), "DownLoad_Url", abs(host, str(v, "DownLoad_Url"))));
            }
            case "GetPushmessage": {
                for (JsonElement e : arr("messages")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    String to = str(m, "UserID");
                    if (str(m, "MessageType").equals(p.get("MessageType")) && (to.equals("0") || to.equals(p.get("UserID")))) {
                        m.addProperty("MContent", abs(host, str(m, "MContent")));
                        rows.add(m);
                    }
                }
                if (rows.size() == 0) throw fail("暂无消息");
                return ok(rows);
            }
            case "GetAppRankList": {
                JsonObject r = db.getAsJsonObject("rankings").getAsJsonObject(p.getOrDefault("RankingID", ""));
                if (r == null) throw fail("榜单不存在");
                for (JsonElement id : r.getAsJsonArray("books")) rows.add(bookRow(book(id.getAsString())));
                return paged(rows, p);
            }
            case "GetBooks": {
                // The client URL-encodes the keyword before the form encoding, so it is decoded twice.
                String k = dec(p.getOrDefault("Nickname", "")).trim().toLowerCase(Locale.ROOT);
                for (JsonElement e : arr("books")) {
                    JsonObject b = e.getAsJsonObject();
                    if ((str(b, "BookName") + "\n" + str(b, "Author")).toLowerCase(Locale.ROOT).contains(k)) rows.add(bookRow(b));
                }
                return paged(rows, p);
            }
            case "LoadBookListBySearch": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : arr("books")) l.add(e.getAsJsonObject());
                l.sort(Comparator.comparingInt((JsonObject b) -> i(b, "ReadingQuantity")).reversed());
                for (JsonObject b : l.subList(0, Math.min(10, l.size()))) {
                    rows.add(obj("bookid", b.get("BookID"), "BookName", str(b, "BookName"), "ReadingQuantity", i(b, "ReadingQuantity")));
                }
                return ok(ds(rows));
            }
            case AppConfig.LoadBookDetail: {
                JsonObject b = book(p.get("BookID")), r = bookRow(b);
                r.addProperty("EpubFile", "/Upload/epub/" + str(b, "BookID") + ".epub");
                r.add("Price", b.get("Price"));
                return ok(ds(one(r)));
            }
            case "B001":
                return ok(ds(one(bookRow(book(p.get("BookID"))))));
            case "AddHistory": {
                JsonObject b = book(p.get("BookID")), u = find("users", "UserID", p.get("UserID"));
                arr("history").add(obj("UserID", p.getOrDefault("UserID", "0"), "BookID", b.get("BookID"), "Time", now()));
                b.addProperty("ReadingQuantity", i(b, "ReadingQuantity") + 1);
                return ok(one(obj("OrderType", u == null ? 0 : vip(u))));
            }
            case "GetBookByLabelScreen":
                return ok(ds(arr("channels").deepCopy()));
            case "GetSingleSelectedList": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : arr("essays")) {
                    if (str(e.getAsJsonObject(), "BookLabelID").equals(p.get("BookLabelID"))) l.add(e.getAsJsonObject().deepCopy());
                }
                l.sort(Comparator.comparingInt((JsonObject e) -> i(e, "Weight")).reversed());
                for (JsonObject e : l) {
                    e.remove("ContentAbstract");
                    e.addProperty("SingImg", "/Upload/essay/" + str(e, "SingleSelectedID") + ".png");
                    rows.add(e);
                }
                return paged(rows, p);
            }
            case "GetSingleSelectedByID": {
                JsonObject e = find("essays", "SingleSelectedID", p.get("SingleSelectedID"));
                if (e == null) throw fail("文章不存在");
                return ok(ds(one(obj("ArticleName", str(e, "ArticleName"), "ContentAbstract", str(e, "ContentAbstract"),
                        "SingImg", "/Upload/essay/" + str(e, "SingleSelectedID") + ".png"))));
            }
            case "GetCollectList": {
                JsonElement f = db.getAsJsonObject("favourites").get(p.getOrDefault("UserID", ""));
                for (JsonElement id : f == null ? none : f.getAsJsonArray()) {
                    JsonObject b = find("books", "BookID", id.getAsString());
                    if (b != null) rows.add(bookRow(b));
                }
                return paged(rows, p);
            }
            case "UploadFile": {
                String name = null;
                byte[] data = file;
                if (ct.startsWith("multipart/")) {
                    // Offsets in s are two past those in the body, because of the leading CRLF.
                    String boundary = "\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = "\r\n" + new String(file, ISO_8859_1);
                    data = null;
                    for (int at = s.indexOf(boundary), h, end; at >= 0 && (h = s.indexOf("\r\n\r\n", at)) > 0; at = end) {
                        end = s.indexOf(boundary, h);
                        if (end > 0 && s.substring(at, h).contains("filename=")) {
                            name = s.substring(at, h).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                            data = Arrays.copyOfRange(file, h + 2, end - 2);
                            break;
                        }
                    }
                }
                if (data == null || data.length == 0) throw fail("没有收到文件");
                if (name == null || !name.matches("[\\w.-]+")) name = System.currentTimeMillis() + ".png";
                String path = "/Upload/user/" + p.getOrDefault("UserID", "0").replaceAll("\\W", "") + "/" + name;
                files.put(path.toLowerCase(Locale.ROOT), data);
                return ok(one(obj("FilePath", host + path)));
            }
            case "AliPayOrder": {
                JsonObject o = order(p.get("OrderID")), pay = db.getAsJsonObject("pay");
                JsonObject biz = obj("out_trade_no", str(o, "OrderID"), "total_amount", money(o), "subject", str(o, "ItemName"), "product_code", "QUICK_MSECURITY_PAY");
                String info = "app_id=" + str(pay, "AliAppID") + "&biz_content=" + enc(biz.toString())
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(now()) + "&version=1.0";
                o.addProperty("PayWay", "alipay");
                // Alipay expects the sign for sign_type RSA2 to be a Base64 RSA signature made
                // with the merchant's private key. This stub instead appends the hex SHA-256 of
                // the order string followed by SignKey.
                return ok(new JsonPrimitive(info + "&sign=" + enc(digest("SHA-256", info + str(pay, "SignKey")))));
            }
            case "WxPayOrder": {
                JsonObject o = order(p.get("OrderID")), pay = db.getAsJsonObject("pay");
                long t = System.currentTimeMillis();
                // The WeChat Pay prepay id is made up here from the time and the order ID. The
                // real one comes back from WeChat Pay's unified-order call.
                Map<String, Object> m = new TreeMap<>(Map.of("appid", str(pay, "WxAppID"), "partnerid", str(pay, "WxPartnerID"),
                        "prepayid", "wx" + t + str(o, "OrderID"), "package", "Sign=WXPay", "noncestr", Long.toHexString(rnd.nextLong()), "timestamp", "" + t / 1000));
                StringBuilder sb = new StringBuilder();
                m.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
                JsonObject r = gson.toJsonTree(m).getAsJsonObject();
                r.addProperty("sign", digest("MD5", sb + "key=" + str(pay, "SignKey")).toUpperCase(Locale.ROOT));
                o.addProperty("PayWay", "wxpay");
                o.add("PrepayID", r.get("prepayid"));
                return ok(r);
            }
            default:
                throw fail("未知操作：" + a);
        }
    }

    /** The type Data has for each action, also on failure, because some callers read Data first. */
    private static JsonElement empty(String a) {
        if (a.matches("GetAdByTypeID|GetAdList|LoadBookListBySearch|B001|GetBookByLabelScreen|GetSingleSelectedByID|" + AppConfig.LoadBookDetail)) {
            return ds(new JsonArray());
        }
        return a.equals("AliPayOrder") ? new JsonPrimitive("") : a.matches("checkversion|WxPayOrder") ? new JsonObject() : new JsonArray();
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    private static JsonObject env(int status, String msg, JsonElement data) {
        return obj("Status", status, "SuccessStr", msg, "Data", data, "PageCount", 0);
    }

    private static JsonObject ok(JsonElement data) {
        return env(1, "成功", data);
    }

    private static JsonObject paged(JsonArray rows, Map<String, String> p) {
        int size = Math.max(1, num(p.get("PageSize"), 10)), index = Math.max(1, num(p.get("PageIndex"), 1));
        JsonArray out = new JsonArray();
        for (int k = (index - 1) * size; k < Math.min(rows.size(), index * size); k++) out.add(rows.get(k));
        JsonObject e = out.size() > 0 ? ok(out) : env(0, "暂无数据", out);
        e.addProperty("PageCount", (rows.size() + size - 1) / size);
        return e;
    }

    private static JsonObject ds(JsonArray rows) {
        return obj("ds", rows);
    }

    private static JsonArray one(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], gson.toJsonTree(kv[k + 1]));
        return o;
    }

    private static JsonArray user(JsonObject u, boolean full) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"UserID", "Avatarimage", "Phone", "NickName", "WxOpenID", "QQOpenID", "WbOpenID", "Status"}) {
            r.add(k, u.has(k) ? u.get(k) : new JsonPrimitive(""));
        }
        if (full) {
            for (String k : new String[]{"Age", "Detail", "InstitutionName", "Linkman", "LinkmanPhone"}) r.addProperty(k, str(u, k));
            r.addProperty("Sex", i(u, "Sex"));
        }
        return one(r);
    }

    private static JsonObject me(Map<String, String> p) {
        JsonObject u = find("users", "UserID", p.get("UserID"));
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject u = find("users", "Phone", p.get("Phone"));
        if (u == null || !str(u, "LoginPsw").equals(p.get("LoginPsw"))) throw fail("手机号或密码错误");
        return u;
    }

    private static String social(String type) {
        int t = num(type, 0);
        if (t < 1 || t > 3) throw fail("登录类型错误");
        return new String[]{"WxOpenID", "QQOpenID", "WbOpenID"}[t - 1];
    }

    /** Checks the SMS code the server issued for this phone and purpose, and uses it up. */
    private static void code(String phone, String code, String type) {
        JsonObject c = db.getAsJsonObject("codes").getAsJsonObject(String.valueOf(phone));
        if (c == null || !str(c, "CodeType").equals(type) || !str(c, "Code").equals(code)) throw fail("验证码错误");
        db.getAsJsonObject("codes").remove(phone);
    }

    /** The VIP package type while the user's VIP is valid, else 0. */
    private static int vip(JsonObject u) {
        String until = str(u, "VipUntil");
        return !until.isEmpty() && until.compareTo(LocalDate.now().toString()) >= 0 ? i(u, "OrderType") : 0;
    }

    private static JsonObject book(String id) {
        JsonObject b = find("books", "BookID", id);
        if (b == null) throw fail("书籍不存在");
        return b;
    }

    private static JsonObject bookRow(JsonObject b) {
        return obj("BookID", b.get("BookID"), "BookName", str(b, "BookName"), "Author", str(b, "Author"), "BookDetail", str(b, "BookDetail"),
                "CoverImg", "/Upload/cover/" + str(b, "BookID") + ".png");
    }

    /** The user's open order for an item, or a new one. State 1 is a book, 2 a VIP package. */
    private static JsonObject newOrder(String uid, int state, String item, String name, double price) {
        JsonObject o = findOrder(uid, state, item, false);
        if (o == null) {
            o = obj("OrderID", 1001 + arr("orders").size(), "UserID", uid, "State", state, "Item", item, "ItemName", name,
                    "TotalPrice", price, "Paid", false, "Time", now());
            arr("orders").add(o);
        }
        return o;
    }

    private static JsonObject findOrder(String uid, int state, String item, boolean paid) {
        for (JsonElement e : arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "UserID").equals(uid) && i(o, "State") == state && str(o, "Item").equals(item) && paid(o) == paid) return o;
        }
        return null;
    }

    private static JsonObject order(String id) {
        JsonObject o = find("orders", "OrderID", id);
        if (o == null) throw fail("订单不存在");
        if (paid(o)) throw fail("订单已支付，请勿重复支付");
        return o;
    }

    private static boolean paid(JsonObject o) {
        return o.has("Paid") && o.get("Paid").getAsBoolean();
    }

    // reader SDK bookmark sync

    /**
     * fetch.html with lastUpdateTimes: the changes since then, {code, data:{lastUpdateTimes, bookMarkList}};
     * without: the live stresses of the user's book, {code, data:[...]}. save.html stores one stress.
     */
    private static JsonObject stress(Map<String, String> p, boolean save) {
        String u = p.getOrDefault("userId", ""), b = p.getOrDefault("bookId", "");
        JsonArray all = arr("stresses"), list = new JsonArray();
        if (save) {
            JsonObject s = null;
            long max = 0;
            for (JsonElement e : all) {
                max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
                if (str(e.getAsJsonObject(), "id").equals(p.get("id")) && str(e.getAsJsonObject(), "userID").equals(u)) s = e.getAsJsonObject();
            }
            if (s == null) all.add(s = obj("id", max + 1, "userID", u, "bookID", b));
            for (String k : new String[]{"type", "startParagraph", "startElement", "endParagraph", "endElement", "deleted"}) {
                s.addProperty(k, num(p.get(k), i(s, k)));
            }
            for (String k : new String[]{"content", "extension"}) s.addProperty(k, p.getOrDefault(k, str(s, k)));
            s.addProperty("updateTime", System.currentTimeMillis());
            return obj("code", 200, "data", s);
        }
        boolean sync = p.containsKey("lastUpdateTimes");
        long since = sync ? Long.parseLong(p.get("lastUpdateTimes")) : 0, last = since;
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            long t = o.get("updateTime").getAsLong();
            if (!str(o, "userID").equals(u) || !str(o, "bookID").equals(b)) continue;
            if (sync && t > since) {
                list.add(o);
                last = Math.max(last, t);
            } else if (!sync && i(o, "deleted") != 1) {
                JsonObject r = obj("source", str(o, "content"), "commentContent", str(o, "extension"));
                for (String k : new String[]{"userID", "bookID", "startParagraph", "startElement", "endParagraph", "endElement", "type", "updateTime"}) {
                    r.add(k, o.get(k));
                }
                list.add(r);
            }
        }
        return obj("code", 200, "data", sync ? obj("lastUpdateTimes", last, "bookMarkList", list) : list);
    }

    // files

    /** Uploaded files, the EPUB of each book, and solid placeholder PNGs for covers, ads, essays and avatars. */
    private static byte[] file(String lp) throws IOException {
        String[] seg = lp.split("/");
        if (files.containsKey(lp) || seg.length != 4) return files.get(lp);
        String kind = seg[2], name = seg[3];
        if (kind.equals("epub") && name.endsWith(".epub")) {
            JsonObject b = find("books", "BookID", name.substring(0, name.length() - 5));
            return b == null ? null : epub(b);
        }
        if (!name.endsWith(".png")) return null;
        int c = PALETTE[Math.floorMod(kind.equals("cover") ? num(name.replace(".png", ""), 0) : (kind + name).hashCode(), PALETTE.length)];
        return kind.equals("cover") ? png(120, 160, c) : kind.equals("ad") ? png(320, 120, c) : png(96, 96, c);
    }

    /** The book's chapters as {title, XHTML paragraphs}: the blurb, then two chapters of the seed text. */
    private static List<String[]> chapters(JsonObject b) {
        List<String[]> l = new ArrayList<>();
        l.add(new String[]{"内容简介", "<p>" + esc(str(b, "BookDetail").replaceAll("<[^>]+>", "")) + "</p>"});
        JsonArray c = arr("chapters");
        for (int k = 0; k < 2; k++) {
            JsonObject o = c.get((i(b, "BookID") % (c.size() - 1) + k) % c.size()).getAsJsonObject();
            StringBuilder sb = new StringBuilder();
            for (JsonElement t : o.getAsJsonArray("text")) sb.append("<p>").append(esc(t.getAsString())).append("</p>");
            l.add(new String[]{"第" + (k + 1) + "章 " + str(o, "title"), sb.toString()});
        }
        return l;
    }

    private static byte[] epub(JsonObject b) throws IOException {
        String title = esc(str(b, "BookName")), urn = "urn:sc:book:" + str(b, "BookID");
        List<String[]> ch = chapters(b);
        StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder(), ncx = new StringBuilder();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            byte[] mt = "application/epub+zip".getBytes(UTF_8);
            ZipEntry e = new ZipEntry("mimetype");
            CRC32 crc = new CRC32();
            crc.update(mt);
            e.setMethod(ZipEntry.STORED);
            e.setSize(mt.length);
            e.setCrc(crc.getValue());
            z.putNextEntry(e);
            z.write(mt);
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            for (int k = 1; k <= ch.size(); k++) {
                String t = esc(ch.get(k - 1)[0]), f = "c" + k + ".xhtml";
                items.append("<item id=\"c").append(k).append("\" href=\"").append(f).append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(k).append("\"/>");
                nav.append("<li><a href=\"").append(f).append("\">").append(t).append("</a></li>");
                ncx.append("<navPoint id=\"p").append(k).append("\" playOrder=\"").append(k).append("\"><navLabel><text>").append(t)
                        .append("</text></navLabel><content src=\"").append(f).append("\"/></navPoint>");
                put(z, "OEBPS/" + f, xhtml(t, "<h1>" + t + "</h1>" + ch.get(k - 1)[1]));
            }
            put(z, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">" + urn + "</dc:identifier><dc:title>" + title
                    + "</dc:title><dc:creator>" + esc(str(b, "Author")) + "</dc:creator><dc:language>zh</dc:language>"
                    + "<meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta><meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
                    + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\" properties=\"cover-image\"/>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(z, "OEBPS/nav.xhtml", xhtml(title, "<nav xmlns:epub=\"http://www.idpf.org/2007/ops\" epub:type=\"toc\"><ol>" + nav + "</ol></nav>"));
            put(z, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
                    + "<meta name=\"dtb:uid\" content=\"" + urn + "\"/></head><docTitle><text>" + title + "</text></docTitle><navMap>" + ncx + "</navMap></ncx>");
            z.putNextEntry(new ZipEntry("OEBPS/cover.png"));
            z.write(file("/upload/cover/" + str(b, "BookID") + ".png"));
        }
        return bo.toByteArray();
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(UTF_8));
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int o = 0; o < raw.length; o++) {
            int x = o % (1 + w * 3);
            raw[o] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(), d = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(d)) {
            z.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", d.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 c = new CRC32();
        c.update(type.getBytes(ISO_8859_1));
        c.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
    }

    // pages

    private static final String HEAD = "<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
            + "<script>function $(s){var l=document.querySelectorAll(s);return{click:function(f){for(var i=0;i<l.length;i++)l[i].onclick=f}}}</script>"
            + "<style>body{margin:0;font-family:sans-serif;color:#222}.header{background:#8E3B46;color:#fff;padding:10px;display:flex;justify-content:space-between}"
            + ".header a{color:#fff;text-decoration:none}.main{padding:10px}.main a{display:block;margin:8px 0;padding:8px;background:#2E6F95;color:#fff;"
            + "text-align:center;text-decoration:none;border-radius:4px}img{max-width:40%}</style>";

    private static String page(String lp, Map<String, String> q) {
        String uid = q.getOrDefault("UserID", ""), login = a("/MonitorLogin.aspx", "请先登录");
        if (find("users", "UserID", uid) == null) uid = "0";
        StringBuilder b = new StringBuilder();
        switch (lp) {
            case "/pages_app/bookdetail.aspx": {
                JsonObject k = find("books", "BookID", q.get("id"));
                if (k == null) return null;
                String id = str(k, "BookID");
                JsonObject favs = db.getAsJsonObject("favourites");
                if (!uid.equals("0") && !favs.has(uid)) favs.add(uid, new JsonArray());
                JsonArray fav = uid.equals("0") ? new JsonArray() : favs.getAsJsonArray(uid);
                JsonPrimitive v = new JsonPrimitive(i(k, "BookID"));
                if (q.containsKey("collect") && !uid.equals("0") && !fav.remove(v)) fav.add(v);
                k.addProperty("ReadingQuantity", i(k, "ReadingQuantity") + 1);
                b.append(bookInfo(k)).append(buy(k, uid)).append(a("/Pages_App/FenXiao/Probation.aspx?id=" + id + "&UserID=" + uid, "试读"));
                if (!uid.equals("0")) {
                    b.append(a(AppConfig.BOOKDETAIL + "?id=" + id + "&rid=" + q.getOrDefault("rid", "0") + "&UserID=" + uid + "&collect=1",
                            fav.contains(v) ? "取消收藏" : "收藏"));
                }
                return html(str(k, "BookName"), true, b);
            }
            case "/pages_app/fenxiao/probation.aspx": {
                JsonObject k = find("books", "BookID", q.get("id"));
                if (k == null) return null;
                for (String[] c : chapters(k).subList(0, 2)) b.append("<h3>").append(esc(c[0])).append("</h3>").append(c[1]);
                b.append("<p>试读结束</p>").append(buy(k, uid)).append(a("closethis", "关闭"));
                return html("试读：" + str(k, "BookName"), true, b);
            }
            case "/pages_app/bookmall/bangdan.aspx":
                for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("rankings").entrySet()) {
                    String name = str(e.getValue().getAsJsonObject(), "name");
                    b.append(a("/Pages_App/bookMall/bangdanDetail.aspx?id=" + e.getKey() + "&name=" + enc(name), name));
                }
                return html("榜单", false, b);
            case "/pages_app/bookmall/bangdandetail.aspx": {
                JsonObject r = db.getAsJsonObject("rankings").getAsJsonObject(q.getOrDefault("id", ""));
                if (r == null) return null;
                for (JsonElement id : r.getAsJsonArray("books")) b.append(bookLink(book(id.getAsString()), q.get("id")));
                return html(str(r, "name"), false, b);
            }
            case "/pages_app/bookmall/type.aspx":
                for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("types").entrySet()) {
                    b.append(a("/Pages_App/bookMall/typeTwo.aspx?id=" + e.getKey() + "&name=" + enc(e.getValue().getAsString()), e.getValue().getAsString()));
                }
                return html("分类", false, b);
            case "/pages_app/bookmall/typetwo.aspx": {
                JsonElement t = db.getAsJsonObject("types").get(q.getOrDefault("id", ""));
                if (t == null) return null;
                for (JsonElement e : arr("books")) {
                    if (str(e.getAsJsonObject(), "TypeID").equals(q.get("id"))) b.append(bookLink(e.getAsJsonObject(), "0"));
                }
                return html(t.getAsString(), false, b);
            }
            case "/pages_app/bookmall/vip.aspx":
                b.append("<p>开通 VIP 会员，畅读会员书库。</p>");
                for (JsonElement e : arr("vipPackages")) {
                    b.append("<p>").append(esc(str(e.getAsJsonObject(), "Name"))).append("：¥").append(str(e.getAsJsonObject(), "Price")).append("</p>");
                }
                return html("VIP 会员", false, b.append(a("/Pages_app/personal/timeVip.aspx", "开通VIP")));
            case "/pages_app/personal/timevip.aspx": {
                if (uid.equals("0")) return html("开通VIP", false, login);
                JsonObject u = find("users", "UserID", uid);
                b.append("<p>").append(vip(u) > 0 ? "VIP 有效期至 " + str(u, "VipUntil") : "尚未开通 VIP").append("</p>");
                for (JsonElement e : arr("vipPackages")) {
                    JsonObject k = e.getAsJsonObject(), o = newOrder(uid, 2, str(k, "ID"), str(k, "Name"), k.get("Price").getAsDouble());
                    b.append(a(payLink(o), str(k, "Name") + " ¥" + money(o)));
                }
                return html("开通VIP", false, account(b));
            }
            case "/pages_app/personal/buyrecord.aspx": {
                if (uid.equals("0")) return html("购买记录", false, login);
                for (JsonElement e : arr("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    String item = str(o, "Item");
                    if (!str(o, "UserID").equals(uid)) continue;
                    b.append("<p>").append(esc(str(o, "ItemName"))).append(" ¥").append(money(o)).append(" ").append(str(o, "Time"))
                            .append(paid(o) ? " 已支付" : " 未支付").append("</p>").append(paid(o) ? "" : a(payLink(o), "去支付"));
                    if (i(o, "State") == 1) b.append(a(AppConfig.BOOKDETAIL + "?id=" + item + "&rid=0&UserID=" + uid, "查看图书"));
                    if (i(o, "State") == 1 && paid(o)) {
                        b.append(a(AppConfig.FileCommonPath + "?BookID=" + item, "下载到书架"))
                                .append(a(AppConfig.Personal_Url + "GiveBook.aspx?BookID=" + item, "赠送好友"))
                                .append(a(AppConfig.Shareinterface + "?SSID=" + uid + "&BookID=" + item, "分享"));
                    }
                }
                return html("购买记录", false, account(b.length() == 0 ? b.append("<p>暂无购买记录</p>") : b));
            }
            case "/pages_app/personal/signin.aspx": {
                if (uid.equals("0")) return html("每日签到", false, login);
                JsonObject all = db.getAsJsonObject("signins");
                if (!all.has(uid)) all.add(uid, new JsonArray());
                JsonArray days = all.getAsJsonArray(uid);
                JsonPrimitive today = new JsonPrimitive(LocalDate.now().toString());
                if (q.containsKey("act") && !days.contains(today)) days.add(today);
                b.append("<p>累计签到 ").append(days.size()).append(" 天</p>");
                b.append(days.contains(today) ? "<p>今日已签到</p>" : a(AppConfig.Personal_Url + "signIn.aspx?UserID=" + uid + "&act=1", "签到"));
                return html("每日签到", false, account(b));
            }
            case "/pages_app/personal/faq.aspx":
            case "/pages_app/personal/aboutus.aspx":
            case "/apphtml/reginfo.html":
            case "/apphtml/privacyinfo.html": {
                JsonArray t = db.getAsJsonObject("texts").getAsJsonArray(lp.replaceAll(".*/|\\..*", ""));
                for (int k = 1; k < t.size(); k++) b.append("<p>").append(esc(t.get(k).getAsString())).append("</p>");
                return html(t.get(0).getAsString(), false, b);
            }
            case "/pages_app/wencuidetail.aspx": {
                JsonObject e = find("essays", "SingleSelectedID", q.get("id"));
                if (e == null) return null;
                e.addProperty("ReadingQuantity", String.valueOf(num(str(e, "ReadingQuantity"), 0) + 1));
                b.append("<img src=\"/Upload/essay/").append(str(e, "SingleSelectedID")).append(".png\"><h2>").append(esc(str(e, "ArticleName")))
                        .append("</h2><p>").append(esc(str(e, "Author") + " · " + str(e, "SupplierName") + " · " + str(e, "AddTime")))
                        .append("</p>").append(str(e, "ContentAbstract"));
                return html(str(e, "ArticleName"), true, b);
            }
            case "/pages_app/share/sharebook.aspx":
            case "/pages_app/share/sendbook.aspx": {
                JsonObject k = find("books", "BookID", q.get("BookID")), s = find("users", "UserID", q.get("SSID"));
                // a personal page shares the link with its SSID alone (the sharer's UserID, as issued here): the sharer's invitation
                if (k == null && s != null) {
                    return html("书巢阅读", false, "<p>" + esc(str(s, "NickName")) + "邀请您加入书巢阅读！</p>" + a("/MonitorLogin.aspx", "加入书巢"));
                }
                if (k == null) return null;
                String id = str(k, "BookID");
                b.append(lp.endsWith("sendbook.aspx") ? "<p>好友送给你一本书</p>" : "").append(bookInfo(k))
                        .append(a(AppConfig.BOOKDETAIL + "?id=" + id + "&rid=0", "查看详情")).append(a("/Upload/cover/" + id + ".png", "保存封面"))
                        .append(a(AppConfig.Shareinterface + "?SSID=" + q.getOrDefault("SSID", uid) + "&BookID=" + id, "分享给好友"));
                return html(str(k, "BookName"), false, b);
            }
            default:
                return null;
        }
    }

    private static String html(String title, boolean share, CharSequence body) {
        return "<!DOCTYPE html><html><head>" + HEAD + "<title>" + esc(title) + "</title></head><body><div class=\"header\">"
                + "<a class=\"header_left\" id=\"id_GoBack\" href=\"javascript:void(0)\">返回</a><b>" + esc(title) + "</b>"
                + (share ? "<a id=\"share_btn\" href=\"javascript:void(0)\">分享</a>" : "<span></span>") + "</div><div class=\"main\">" + body + "</div></body></html>";
    }

    private static String bookInfo(JsonObject k) {
        double price = k.get("Price").getAsDouble();
        return "<img src=\"/Upload/cover/" + str(k, "BookID") + ".png\"><h2>" + esc(str(k, "BookName")) + "</h2><p>作者：" + esc(str(k, "Author"))
                + "　价格：" + (price == 0 ? "免费" : String.format(Locale.ROOT, "¥%.2f", price)) + "</p>" + str(k, "BookDetail");
    }

    /** Free or bought: add to shelf. Guest: log in. Else the pay link of the user's order for the book. */
    private static String buy(JsonObject k, String uid) {
        String id = str(k, "BookID"), read = "<a id=\"ReadNow\" href=\"javascript:void(0)\">立即阅读</a>";
        double price = k.get("Price").getAsDouble();
        if (price == 0 || findOrder(uid, 1, id, true) != null) return a("/AddMarket.action?BookID=" + id, "加入书架") + read;
        if (uid.equals("0")) return a("/MonitorLogin.aspx", "登录后购买") + read;
        JsonObject o = newOrder(uid, 1, id, str(k, "BookName"), price);
        return a(payLink(o), "购买 ¥" + money(o)) + read;
    }

    private static String payLink(JsonObject o) {
        return "/PayMent.action?state=" + i(o, "State") + "&OrderID=" + str(o, "OrderID") + "&TotalPrice=" + enc(money(o));
    }

    private static String bookLink(JsonObject k, String rid) {
        return a(AppConfig.BOOKDETAIL + "?id=" + str(k, "BookID") + "&rid=" + rid, str(k, "BookName") + " · " + str(k, "Author"));
    }

    /** The personal centre's account buttons. */
    private static StringBuilder account(StringBuilder b) {
        return b.append("<a id=\"UpUserInfo\" href=\"javascript:void(0)\">编辑资料</a><a id=\"OutLogin\" href=\"javascript:void(0)\">退出登录</a>");
    }

    private static String a(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    // helpers

    private static JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private static JsonObject find(String list, String field, String value) {
        for (JsonElement e : value == null || value.isEmpty() ? new JsonArray() : arr(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int i(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String money(JsonObject o) {
        return String.format(Locale.ROOT, "%.2f", o.get("TotalPrice").getAsDouble());
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** A server path becomes an absolute URL on the host the client used. */
    private static String abs(String host, String s) {
        return s.startsWith("/") ? host + s : s;
    }

    /** An absolute URL on this host becomes a server path again (uploads come back absolute). */
    private static String local(String s, String host) {
        return s == null ? "" : s.startsWith(host) ? s.substring(host.length()) : s;
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int k = kv.indexOf('=');
            if (k > 0) p.put(dec(kv.substring(0, k)), dec(kv.substring(k + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String digest(String alg, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

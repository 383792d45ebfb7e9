// Stand-in for the app's server (service, 127.0.0.1:7013) and its attachment server (127.0.0.1:28080),
// for runs and tests on this machine. It keeps members, balances, points, records, coupons and earnings
// in memory, seeded from a JSON file, and computes every answer from that state.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * State layout (see {@link #state()}): "members" (array; each member carries its own balanceRecords,
 * pointRecords, coupons, earnings, withdrawals lists), "tokens" (token to pkId), "attachments" (id to
 * {id, name, field, contentType, size, bytes}), "uploads" (one {ids, fields, time} per upload POST) and
 * "update". Every access happens while holding the state object's monitor.
 */
public class AppServer {
    public static final String HOST = "127.0.0.1";
    public static final int SERVICE_PORT = 7013;
    public static final int ATTACHMENT_PORT = 28080;
    public static final String ATTACHMENT_URL = "http://" + HOST + ":" + ATTACHMENT_PORT + "/attachment/";
    public static final String SHARE_URL = "http://www.appsite.example/share.html?pkid=";
    /** The protocol's DES key and IV: the same as the app's, kept here as the stand-in's own copy. */
    private static final String DES_KEY = "fenrora8";
    private static final String DES_IV = "moke2016";
    private static final List<String> METHODS = Arrays.asList("002001", "002004", "006001", "006002", "006003",
            "006004", "006005", "006006", "006007", "006008", "006009", "006010", "006011", "006013");
    private static final List<String> OPEN_METHODS = Arrays.asList("002001", "002004");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final JSONObject state;
    private final HttpServer service;
    private final HttpServer attachments;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private long nextAttachmentId = 1;

    /** A non-200 answer: thrown by a handler, turned into {code, info}. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String info) { super(info); this.code = code; }
    }

    private AppServer(JSONObject state) throws IOException {
        this.state = state;
        pool = Executors.newFixedThreadPool(6, r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        service = HttpServer.create(new InetSocketAddress(HOST, SERVICE_PORT), 0);
        try {
            attachments = HttpServer.create(new InetSocketAddress(HOST, ATTACHMENT_PORT), 0);
        } catch (IOException e) {
            service.stop(0);
            pool.shutdownNow();
            throw e;
        }
        service.createContext("/", this::handleService);
        attachments.createContext("/", this::handleAttachment);
        service.setExecutor(pool);
        attachments.setExecutor(pool);
        service.start();
        attachments.start();
    }

    /** Loads the seed (attachment paths relative to its folder), binds both ports and returns the running server. */
    public static AppServer start(String seedPath) throws IOException {
        Path seedFile = Paths.get(seedPath).toAbsolutePath();
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Feature.OrderedField);
        JSONObject state = new JSONObject(true);
        long maxId = 0;
        JSONObject atts = new JSONObject(true);
        for (Object o : array(seed, "attachments")) {
            JSONObject a = (JSONObject) o;
            String id = a.getString("id");
            Path file = seedFile.getParent().resolve(a.getString("file"));
            atts.put(id, attachment(id, file.getFileName().toString(), "", Files.readAllBytes(file)));
            if (id.matches("\\d{1,15}")) maxId = Math.max(maxId, Long.parseLong(id));
        }
        JSONObject tokens = new JSONObject(true);
        JSONArray members = array(seed, "members");
        for (Object o : members) {
            JSONObject m = (JSONObject) o;
            for (String key : new String[]{"balanceRecords", "pointRecords", "coupons", "earnings", "withdrawals", "authoritys"}) array(m, key);
            for (String key : new String[]{"balance", "withdrawing", "point"}) m.put(key, money(dec(m.get(key))));
            if (isBlank(m.getString("token"))) m.remove("token");
            else tokens.put(m.getString("token"), m.getString("pkId"));
        }
        state.put("members", members);
        state.put("tokens", tokens);
        state.put("attachments", atts);
        state.put("uploads", new JSONArray());
        state.put("update", seed.containsKey("update") ? seed.getJSONObject("update") : new JSONObject());
        AppServer server = new AppServer(state);
        server.nextAttachmentId = maxId + 1;
        return server;
    }

    /** Releases both ports at once. */
    public void stop() {
        service.stop(0);
        attachments.stop(0);
        pool.shutdownNow();
    }

    /** The live in-memory state; read it while synchronized on the returned object. */
    public JSONObject state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        String seed = args.length > 0 ? args[0] : "stubs/seed.json";
        start(seed);
        System.out.println("AppServer (" + seed + ") listening: service http://" + HOST + ":" + SERVICE_PORT
                + "/, attachments http://" + HOST + ":" + ATTACHMENT_PORT + "/attachment/");
    }

    // ------------------------------------------------------------------ service (port 7013)

    private void handleService(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sns/oauth2/access_token")) {
                send(ex, 200, "application/json;charset=UTF-8", wechatToken(query(ex.getRequestURI().getRawQuery())).toJSONString());
            } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain;charset=UTF-8", "POST only");
            } else {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject answer;
                synchronized (state) {
                    answer = serve(ex.getRequestHeaders().getFirst("requestCode"), ex.getRequestHeaders().getFirst("token"), body);
                }
                send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString());
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject serve(String method, String token, String body) {
        try {
            if (method == null || !METHODS.contains(method)) throw new Fail("500", "未知的请求: " + method);
            JSONObject me = null;
            if (!OPEN_METHODS.contains(method)) {
                String pkId = token == null ? null : tokens().getString(token);
                me = pkId == null ? null : member(pkId);
                if (me == null) throw new Fail("402", "登录已失效");
            }
            JSONObject req;
            try {
                req = body.isEmpty() ? null : JSON.parseObject(des(Cipher.DECRYPT_MODE, body), Feature.OrderedField);
            } catch (RuntimeException e) {
                throw new Fail("500", "请求数据格式错误");
            }
            JSONObject data = dispatch(method, me, req == null ? new JSONObject() : req);
            return obj("code", "200", "info", "成功", "data", des(Cipher.ENCRYPT_MODE, data.toJSONString()));
        } catch (Fail f) {
            return obj("code", f.code, "info", f.getMessage());
        } catch (RuntimeException e) {
            return obj("code", "500", "info", "服务器异常: " + e);
        }
    }

    private JSONObject dispatch(String method, JSONObject me, JSONObject req) {
        switch (method) {
            case "002001": return login(req);
            case "002004": {
                JSONObject u = state.getJSONObject("update");
                JSONObject d = pick(u, "version", "build", "context", "images", "necessary");
                d.put("attachment", isBlank(u.get("attachment")) ? "" : ATTACHMENT_URL + u.getString("attachment"));
                return d;
            }
            case "006001":
                return obj("userName", me.getString("name"), "balance", money(totalBalance(me)), "point", me.getString("point"),
                        "gains", money(rebates(me, null)), "members", String.valueOf(referred(me).size()), "avator", str(me.get("avatar")));
            case "006002": return obj("balance1", money(totalBalance(me)), "balance2", me.getString("balance"));
            case "006005": // point1: the available points and those given out as point coupons (couponType "1")
                return obj("point1", money(dec(me.get("point")).add(sum(array(me, "coupons"), "detail", c -> "1".equals(c.getString("couponType"))))),
                        "point2", me.getString("point"));
            case "006003": return page(req, rows(array(me, "balanceRecords"), null, "createTime", "balanceTypeName", "balance", "remark"));
            case "006006": return page(req, rows(array(me, "pointRecords"), null, "createTime", "pointTypeName", "point"));
            case "006010": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject m : referred(me)) {
                    BigDecimal amount = sum(array(me, "earnings"), "rebateAmount", e -> m.getString("pkId").equals(e.getString("buyerId")));
                    rows.add(obj("avatar", str(m.get("avatar")), "userName", m.getString("name"), "amount", money(amount), "recoName", me.getString("name")));
                }
                return page(req, rows);
            }
            case "006011": {
                String type = req.getString("couponType");
                return page(req, rows(array(me, "coupons"), c -> isBlank(type) || type.equals(c.getString("couponType")),
                        "createTime", "detail", "couponFlag", "doleCode", "couponType", "doleUserName", "doleUserAvator"));
            }
            case "006004": return coupon(me, req, "2");
            case "006007": return coupon(me, req, "1");
            case "006008": return obj("amount1", money(rebates(me, false)), "amount2", money(rebates(me, true)));
            case "006009": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject e : objects(array(me, "earnings"))) {
                    JSONObject buyer = member(e.getString("buyerId"));
                    rows.add(obj("orderTypeName", str(e.get("orderTypeName")), "orderTime", str(e.get("orderTime")),
                            "userName", buyer == null ? "" : buyer.getString("name"), "rebateAmount", money(dec(e.get("rebateAmount")))));
                }
                return page(req, rows);
            }
            case "006013": return withdraw(me, req);
            default: throw new Fail("500", "未知的请求: " + method);
        }
    }

    private JSONObject login(JSONObject req) {
        JSONObject m = null;
        for (JSONObject x : objects(members())) if (x.getString("userName").equals(req.getString("userName"))) m = x;
        if (m == null) throw new Fail("999999", "该账号不存在");
        if (!m.getString("userPwd").equals(req.getString("userPwd"))) throw new Fail("1008", "账号或密码不正确");
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = hex(raw);
        tokens().put(token, m.getString("pkId"));
        return obj("token", token, "contriveContext", SHARE_URL + m.getString("pkId"),
                "authoritys", new JSONArray(new ArrayList<>(array(m, "authoritys"))), "member", pick(m, "pkId", "name", "userName", "avatar"));
    }

    /** 006004 (type "2", balance) and 006007 (type "1", points): the amount becomes a new open coupon, listed first. */
    private JSONObject coupon(JSONObject me, JSONObject req, String type) {
        boolean balance = "2".equals(type);
        String field = balance ? "balance" : "point";
        BigDecimal amount = amount(req.get("couponAmount"));
        BigDecimal available = dec(me.get(field));
        if (amount.compareTo(available) > 0) throw new Fail("300", balance ? "余额不足" : "积分不足");
        me.put(field, money(available.subtract(amount)));
        String code = newCouponCode();
        array(me, "coupons").add(0, obj("createTime", now(), "detail", money(amount), "couponFlag", "0", "doleCode", code,
                "couponType", type, "doleUserName", "", "doleUserAvator", ""));
        return obj("couponCode", code);
    }

    /** 006013: amount1 moves from the available balance into "withdrawing" (still part of balance1). */
    private JSONObject withdraw(JSONObject me, JSONObject req) {
        BigDecimal amount = amount(req.get("amount1"));
        BigDecimal available = dec(me.get("balance"));
        if (amount.compareTo(available) > 0) throw new Fail("300", "余额不足");
        me.put("balance", money(available.subtract(amount)));
        me.put("withdrawing", money(dec(me.get("withdrawing")).add(amount)));
        String digits = str(req.get("bankAccount")).replaceAll("\\D", "");
        String bank = str(req.get("bankName"));
        String remark = digits.isEmpty() ? bank : (bank + " 尾号" + digits.substring(Math.max(0, digits.length() - 4))).trim();
        String time = now();
        array(me, "balanceRecords").add(0, obj("createTime", time, "balanceTypeName", "提现", "balance", "-" + money(amount), "remark", remark));
        JSONObject w = pick(req, "amount1", "amount2", "bankAccount", "bankAccountName", "bankAddress", "bankName", "userId");
        w.put("createTime", time);
        array(me, "withdrawals").add(0, w);
        return new JSONObject();
    }

    private JSONObject wechatToken(Map<String, String> q) {
        String code = q.get("code");
        if (isBlank(code) || isBlank(q.get("appid"))) return obj("errcode", 40029, "errmsg", "invalid code");
        return obj("access_token", "at_" + code, "expires_in", 7200, "refresh_token", "rt_" + code,
                "openid", "o" + sha1Hex(code).substring(0, 27), "scope", "snsapi_userinfo");
    }

    // ------------------------------------------------------------------ attachments (port 28080)

    private void handleAttachment(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/attachment.html") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                JSONObject answer;
                byte[] body = readAll(ex.getRequestBody());
                synchronized (state) {
                    answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString());
            } else if (path.startsWith("/attachment/") && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                String id = path.substring("/attachment/".length()).split("/", 2)[0];
                JSONObject a;
                synchronized (state) {
                    a = state.getJSONObject("attachments").getJSONObject(id);
                    if (a == null && id.contains(".")) a = state.getJSONObject("attachments").getJSONObject(id.substring(0, id.indexOf('.')));
                }
                if (a == null) send(ex, 404, "text/plain;charset=UTF-8", "no attachment " + id);
                else send(ex, 200, contentType(a.getString("name")), (byte[]) a.get("bytes"));
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject upload(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
        }
        if (isBlank(boundary)) return obj("code", "500", "info", "不是multipart/form-data请求");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JSONArray ids = new JSONArray();
        JSONObject fields = new JSONObject(true);
        int pos = indexOf(body, delimiter, 0);
        boolean anyPart = false;
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) { pos = next; continue; }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            anyPart = true;
            if (fileName != null) {
                if (!fileName.isEmpty() || content.length > 0) {
                    String id = String.valueOf(nextAttachmentId++);
                    while (state.getJSONObject("attachments").containsKey(id)) id = String.valueOf(nextAttachmentId++);
                    state.getJSONObject("attachments").put(id, attachment(id, fileName, str(name), content));
                    ids.add(id);
                }
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (!anyPart) return obj("code", "500", "info", "multipart内容为空或格式错误");
        state.getJSONArray("uploads").add(obj("ids", ids, "fields", fields, "time", now()));
        return obj("code", "200", "info", "上传成功", "data", obj("ids", ids, "fields", fields));
    }

    private static JSONObject attachment(String id, String name, String field, byte[] bytes) {
        return obj("id", id, "name", name, "field", field, "contentType", contentType(name), "size", bytes.length, "bytes", bytes);
    }

    private static String contentType(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ state helpers

    private JSONArray members() { return state.getJSONArray("members"); }

    private JSONObject tokens() { return state.getJSONObject("tokens"); }

    private JSONObject member(String pkId) {
        for (JSONObject m : objects(members())) if (m.getString("pkId").equals(pkId)) return m;
        return null;
    }

    private List<JSONObject> referred(JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : objects(members())) if (me.getString("pkId").equals(m.getString("referrer"))) list.add(m);
        return list;
    }

    private static BigDecimal totalBalance(JSONObject me) {
        return dec(me.get("balance")).add(dec(me.get("withdrawing")));
    }

    /** Sum of my rebates; paid null for all, true only paid, false only unpaid. */
    private static BigDecimal rebates(JSONObject me, Boolean paid) {
        return sum(array(me, "earnings"), "rebateAmount", e -> paid == null || paid == e.getBooleanValue("paid"));
    }

    private static BigDecimal sum(JSONArray rows, String field, Predicate<JSONObject> filter) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject row : objects(rows)) if (filter.test(row)) total = total.add(dec(row.get(field)));
        return total;
    }

    /** Copies of the rows that pass the filter (null: all), with only the given keys. */
    private static List<JSONObject> rows(JSONArray rows, Predicate<JSONObject> filter, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : objects(rows)) if (filter == null || filter.test(row)) out.add(pick(row, keys));
        return out;
    }

    /** Page of rows: (currentPage - 1) * pageSize onward, pageSize of them (defaults 1 and 10); total = all rows. */
    private static JSONObject page(JSONObject req, List<JSONObject> rows) {
        int page = positiveInt(req.get("currentPage"), 1);
        int size = positiveInt(req.get("pageSize"), 10);
        long from = Math.min((long) (page - 1) * size, rows.size());
        int to = (int) Math.min(from + size, rows.size());
        return obj("rows", new JSONArray(new ArrayList<Object>(rows.subList((int) from, to))), "total", rows.size());
    }

    private String newCouponCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            boolean used = false;
            for (JSONObject m : objects(members()))
                for (JSONObject c : objects(array(m, "coupons"))) used |= sb.toString().equals(c.getString("doleCode"));
            if (!used) return sb.toString();
        }
    }

    // ------------------------------------------------------------------ small utilities

    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) { a = new JSONArray(); o.put(key, a); }
        return a;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static boolean isBlank(Object o) { return o == null || o.toString().trim().isEmpty(); }

    private static String str(Object o) { return o == null ? "" : o.toString(); }

    private static BigDecimal dec(Object o) { return isBlank(o) ? BigDecimal.ZERO : new BigDecimal(o.toString().trim()); }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** A request amount: numeric and positive after rounding to 2 decimals, else code 300. */
    private static BigDecimal amount(Object o) {
        try {
            BigDecimal v = dec(o).setScale(2, RoundingMode.HALF_UP);
            if (v.signum() > 0) return v;
        } catch (NumberFormatException ignored) {
            // falls through to the failure below
        }
        throw new Fail("300", "金额不正确");
    }

    private static int positiveInt(Object o, int fallback) {
        try {
            int v = Integer.parseInt(str(o).trim());
            return v > 0 ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** An ordered JSON object from key, value pairs. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** A copy of the given keys of o, "" when missing. */
    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject copy = new JSONObject(true);
        for (String key : keys) copy.put(key, str(o.get(key)));
        return copy;
    }

    private static String des(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec(DES_IV.getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES " + (mode == Cipher.ENCRYPT_MODE ? "encode" : "decode") + " failed", e);
        }
    }

    private static String sha1Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** A parameter such as name="x" of a part's Content-Disposition header; null when absent. */
    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith(param + "=")) return p.substring(param.length() + 1).replaceAll("^\"|\"$", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

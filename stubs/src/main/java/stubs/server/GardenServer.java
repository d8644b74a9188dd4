package stubs.server;

/*
 * Stands in for the app's HTTP server (every host the app names: www.server.example,
 * api.garden.example, www.garden.example, server.example, upload.example, api.example), in memory:
 * accounts with SMS codes (printed to the console as the SMS stand-in), tokens, profiles, progress,
 * coins and study logs per user, coupons, avatars, device activations, the catalogue (Catalogue) and the files it
 * links. It listens on port 80 and, over TLS with the self-signed key in stubs/garden.p12, on 443
 * and 7776. The JVM that talks to it needs -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/garden.p12 -Djavax.net.ssl.trustStorePassword=garden.
 * Answers use the envelope {"result":1|0|-1|-2,"description":...}: 1 done, 0 refused (description
 * says why), -1 the token is not the user's current one, -2 a request it cannot read.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GardenServer implements Closeable {

    static class User {
        String uid, phone, password, token, alias, avatar, openId;
        int sex;
        long birthday;
        final Map<String, Map<String, String>> cls = new LinkedHashMap<String, Map<String, String>>();
        final Map<String, Map<String, String>> ch = new LinkedHashMap<String, Map<String, String>>();
        final Map<String, Map<String, String>> coins = new LinkedHashMap<String, Map<String, String>>();
        final List<Map<String, String>> studyLogs = new ArrayList<Map<String, String>>();
        final List<String> coupons = new ArrayList<String>();
        final List<String> shares = new ArrayList<String>();
    }

    private static final List<String> TOKEN_ACTIONS = Arrays.asList("userAction_updateUser.do", "userAction_resetPwd.do",
            "clazzAction_getClassDirList.do", "clazzAction_getClassListByType.do", "clazzAction_getVideoClassListByType.do",
            "gradeMarketAction_updateClassProgress.do", "wheatAction_uploadMarketWheat.do",
            "gradeMarketAction_uploadClassStudyLog.do", "getClassProgress", "couponAction_receiveCoupon.do",
            "activityAction_shareActivitySuccess.do", "portraitAction_updateMarketPortrait.do");
    private static final SecureRandom random = new SecureRandom();
    private static volatile GardenServer last;

    private final Catalogue catalogue;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Integer> activations = new HashMap<String, Integer>();
    private String lastCode;
    private int nextUid = 10001;

    /** Starts the server on ports 80, 443 and 7776, with its data under the project folder. */
    public static GardenServer start() throws Exception {
        return new GardenServer(projectRoot());
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in listening on 80, 443 (TLS) and 7776 (TLS)");
    }

    /** The code of the last SMS sent to this phone, or null. */
    public static String lastSms(String phone) {
        GardenServer s = last;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.codes.get(phone);
        }
    }

    /** The code of the last SMS sent to any phone, or null. */
    public static String lastSms() {
        GardenServer s = last;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.lastCode;
        }
    }

    GardenServer(File root) throws Exception {
        catalogue = new Catalogue(root);
        char[] pass = "garden".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(root, "stubs/garden.p12"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The TLS engine sets up its named groups now, before Robolectric puts Conscrypt first among the JVM's
        // security providers (Conscrypt cannot describe every curve the JDK lists).
        ssl.createSSLEngine();
        try {
            servers.add(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50));
            for (int port : new int[]{443, 7776}) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
            }
        } catch (IOException e) {
            close();
            throw e;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        for (HttpServer server : servers) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
        last = this;
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdown();
    }

    /** The folder holding stubs/server-data: the working directory or one of its parents. */
    private static File projectRoot() throws IOException {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/server-data").isDirectory()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IOException("stubs/server-data not found above " + System.getProperty("user.dir"));
        }
        return dir;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file = catalogue.files.get(path.substring("/files/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(1), params, upload);
            }
            if (answer == null) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            }
        } catch (RuntimeException e) {
            send(exchange, 200, envelope(-2, "请求错误：" + e).toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the text parts into params and returns the bytes of the file part, if any. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] file = null;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length() + 2;
            int end = text.indexOf("\r\n" + delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", partStart);
            String headers = text.substring(partStart, headerEnd);
            String content = text.substring(headerEnd + 4, end);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = end + 2;
        }
        return file;
    }

    private static JSONObject envelope(int result, String description) {
        JSONObject json = new JSONObject(true);
        json.put("result", result);
        json.put("description", description);
        return json;
    }

    /** The answer to one call, or null for a path the server does not know. */
    private JSONObject answer(String path, Map<String, String> p, byte[] upload) {
        // Each call is known by its last path segment, under whichever prefix and host the app names it.
        String action = path.substring(path.lastIndexOf('/') + 1);
        switch (action) {
        case "verificationAction_getVerificationCode.do": {
            String phone = p.get("phone");
            if (phone == null || phone.isEmpty()) {
                return envelope(0, "请输入手机号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            lastCode = code;
            System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
            return envelope(1, "验证码已发送");
        }
        case "userAction_register.do": {
            String phone = p.get("user.phone");
            if (findByPhone(phone) != null) {
                return envelope(0, "该手机号已注册");
            }
            if (!checkCode(phone, p.get("user.verificationCode"))) {
                return envelope(0, "验证码错误");
            }
            User user = newUser();
            user.phone = phone;
            user.password = p.get("user.password");
            JSONObject json = envelope(1, "注册成功");
            json.put("uid", user.uid);
            json.put("token", user.token);
            return json;
        }
        case "userAction_login.do": {
            User user = findByPhone(p.get("user.phone"));
            if (user == null) {
                return envelope(0, "该手机号未注册");
            }
            if (!user.password.equals(p.get("user.password"))) {
                return envelope(0, "密码错误");
            }
            user.token = newToken();
            return loginAnswer(user);
        }
        case "userAction_thirdPathLogin.do": {
            String openId = p.get("thirdPath") + ":" + p.get("openId");
            User user = null;
            for (User u : users.values()) {
                if (openId.equals(u.openId)) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser();
                user.openId = openId;
                user.alias = p.get("alias");
                user.avatar = p.get("avatar");
            }
            user.token = newToken();
            return loginAnswer(user);
        }
        case "userAction_getBackPwd.do": {
            User user = findByPhone(p.get("user.phone"));
            if (user == null) {
                return envelope(0, "该手机号未注册");
            }
            if (!checkCode(user.phone, p.get("user.verificationCode"))) {
                return envelope(0, "验证码错误");
            }
            user.password = p.get("user.password");
            return envelope(1, "密码已重置");
        }
        case "appAction_checkVersion.do": {
            JSONObject app = catalogue.data.getJSONObject("app");
            if (!app.getString("app_pkg_name").equals(p.get("app_pkg_name"))) {
                return envelope(0, "没有该应用");
            }
            JSONObject json = envelope(1, "最新版本");
            json.put("version", app.getIntValue("version"));
            json.put("forceUpdate", clientVersion(p) < app.getIntValue("minVersion") ? 1 : 0);
            json.put("content", app.getString("content"));
            json.put("url", catalogue.fileBase + app.getString("file"));
            return json;
        }
        case "appAction_activate.do": {
            String device = p.get("diviceId");
            if (device == null || device.isEmpty()) {
                return envelope(0, "缺少设备号");
            }
            String key = p.get("app_pkg_name") + "/" + device;
            Integer times = activations.get(key);
            activations.put(key, times == null ? 1 : times + 1);
            JSONObject json = envelope(1, times == null ? "激活成功" : "该设备已激活");
            json.put("activations", activations.get(key));
            return json;
        }
        case "appAction_getMarketShowStatus.do": {
            // A build newer than the released one is one under review.
            JSONObject json = envelope(1, "");
            json.put("status", clientVersion(p) > catalogue.data.getJSONObject("app").getIntValue("version") ? 1 : 0);
            return json;
        }
        default:
            if (!TOKEN_ACTIONS.contains(action)) {
                return null;
            }
        }
        // Everything below needs the user's current token.
        User user = users.get(p.get("uid"));
        if (user == null || user.token == null || !user.token.equals(p.get("token"))) {
            return envelope(-1, "您的账号已在其他设备登录，请重新登录");
        }
        switch (action) {
        case "userAction_updateUser.do": {
            if (p.containsKey("user.alias")) {
                user.alias = p.get("user.alias");
            }
            if (p.containsKey("user.birthday")) {
                user.birthday = Long.parseLong(p.get("user.birthday"));
            }
            if (p.containsKey("user.sex")) {
                user.sex = Integer.parseInt(p.get("user.sex"));
            }
            JSONObject json = envelope(1, "修改成功");
            json.put("is_init_account", user.alias == null ? 1 : 0);
            return json;
        }
        case "userAction_resetPwd.do": {
            if (!user.phone.equals(p.get("user.phone")) || !checkCode(user.phone, p.get("user.verificationCode"))) {
                return envelope(0, "验证码错误");
            }
            user.password = p.get("user.password");
            user.token = newToken();
            JSONObject json = envelope(1, "密码已修改");
            json.put("uid", user.uid);
            json.put("token", user.token);
            return json;
        }
        case "clazzAction_getClassDirList.do": {
            JSONObject json = envelope(1, "");
            json.put("list", catalogue.dirs());
            return json;
        }
        case "clazzAction_getClassListByType.do":
        case "clazzAction_getVideoClassListByType.do": {
            return classList(p, action.equals("clazzAction_getVideoClassListByType.do"));
        }
        case "gradeMarketAction_updateClassProgress.do": {
            JSONObject data = JSON.parseObject(p.get("data"));
            for (Map<String, String> row : rows(user, data.getJSONArray("cls"))) {
                user.cls.put(row.get("u_cls_id"), row);
            }
            for (Map<String, String> row : rows(user, data.getJSONArray("ch"))) {
                user.ch.put(row.get("u_cls_id") + "/" + row.get("u_ch_id"), row);
            }
            return envelope(1, "已保存" + user.cls.size() + "个课程、" + user.ch.size() + "个关卡的进度");
        }
        case "wheatAction_uploadMarketWheat.do": {
            for (Map<String, String> row : rows(user, JSON.parseObject(p.get("data")).getJSONArray("cls_coin"))) {
                user.coins.put(row.get("u_cls_id") + "/" + row.get("u_ch_id") + "/" + row.get("u_time"), row);
            }
            long total = 0;
            for (Map<String, String> row : user.coins.values()) {
                total += Long.parseLong(row.get("u_ch_coin"));
            }
            JSONObject json = envelope(1, "已保存");
            json.put("coin_total", total);
            return json;
        }
        case "gradeMarketAction_uploadClassStudyLog.do": {
            JSONObject data = JSON.parseObject(p.get("data"));
            int n = 0;
            for (String key : new String[]{"cls", "ch", "errs"}) {
                for (Map<String, String> row : rows(user, data.getJSONArray(key))) {
                    row.put("kind", key);
                    user.studyLogs.add(row);
                    n++;
                }
            }
            return envelope(1, "已保存" + n + "条学习记录");
        }
        case "getClassProgress": {
            JSONObject json = envelope(1, "");
            JSONObject info = new JSONObject(true);
            info.put("cls", new ArrayList<Object>(user.cls.values()));
            info.put("ch", new ArrayList<Object>(user.ch.values()));
            json.put("info", info);
            return json;
        }
        case "couponAction_receiveCoupon.do": {
            String coupon = p.get("couponId");
            if (!catalogue.data.getJSONArray("coupons").contains(Integer.valueOf(coupon))) {
                return envelope(0, "该奖励不存在");
            }
            if (user.coupons.contains(coupon)) {
                return envelope(0, "您已经领取过该奖励！");
            }
            user.coupons.add(coupon);
            return envelope(1, "领取成功");
        }
        case "activityAction_shareActivitySuccess.do": {
            user.shares.add(p.get("orderId"));
            JSONObject json = envelope(1, "分享成功");
            json.put("shareTimes", user.shares.size());
            return json;
        }
        case "portraitAction_updateMarketPortrait.do": {
            if (upload == null) {
                return envelope(0, "请选择头像");
            }
            String name = "avatars/" + user.uid + "_" + UUID.randomUUID() + ".jpg";
            catalogue.files.put(name, upload);
            user.avatar = catalogue.fileBase + name;
            JSONObject json = envelope(1, "头像已保存");
            json.put("headPortraitUrl", user.avatar);
            return json;
        }
        }
        return null;
    }

    private JSONObject classList(Map<String, String> p, boolean video) {
        JSONObject type = catalogue.type(Integer.parseInt(p.get("class_type")));
        if (type == null || type.getBooleanValue("video") != video) {
            return envelope(0, "没有该类课程");
        }
        Map<String, JSONObject> records = Catalogue.records(p.get("clazzRecord"));
        int size = catalogue.data.getIntValue("pageSize");
        int count = type.getIntValue("count");
        int pages = (count + size - 1) / size;
        int current = p.containsKey("currentPage") ? Integer.parseInt(p.get("currentPage")) : 1;
        JSONArray list = new JSONArray();
        for (int i = (current - 1) * size + 1; i <= Math.min(count, current * size); i++) {
            list.add(catalogue.entry(type, i, records));
        }
        JSONObject page = new JSONObject(true);
        page.put("currentPage", current);
        page.put("pageSize", size);
        page.put("totalRows", count);
        page.put("totalPages", pages);
        page.put("pageStartRow", (current - 1) * size);
        page.put("pageEndRow", (current - 1) * size + list.size());
        page.put("hasNextPage", current < pages);
        page.put("hasPreviousPage", current > 1);
        page.put("pagination", pages > 1);
        JSONObject json = envelope(1, "");
        json.put("list", list);
        json.put("count", count);
        json.put("page", page);
        if (!video) {
            JSONArray common = new JSONArray();
            common.add(catalogue.commonInfo(records));
            json.put("common", common);
        }
        return json;
    }

    /** The rows of an upload as the server keeps them: the user's uid, without the device's row id and sync flag. */
    private static List<Map<String, String>> rows(User user, JSONArray array) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (array != null) {
            for (Object o : array) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                    row.put(e.getKey(), String.valueOf(e.getValue()));
                }
                row.remove("_id");
                row.remove("is_need_sync");
                row.put("uid", user.uid);
                rows.add(row);
            }
        }
        return rows;
    }

    private JSONObject loginAnswer(User user) {
        JSONObject json = envelope(1, "登录成功");
        JSONObject info = new JSONObject(true);
        info.put("uid", user.uid);
        info.put("token", user.token);
        info.put("phone", user.phone);
        info.put("alias", user.alias);
        info.put("sex", user.sex);
        info.put("birthday", user.birthday);
        info.put("avatar", user.avatar);
        json.put("info", info);
        json.put("is_init_account", user.alias == null ? 1 : 0);
        json.put("cls", new ArrayList<Object>(user.cls.values()));
        json.put("ch", new ArrayList<Object>(user.ch.values()));
        return json;
    }

    private User newUser() {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.token = newToken();
        users.put(user.uid, user);
        return user;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private User findByPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** True if code is the last one sent to phone; a code serves once. */
    private boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static int clientVersion(Map<String, String> p) {
        return p.containsKey("client_version") ? Integer.parseInt(p.get("client_version")) : 0;
    }
}

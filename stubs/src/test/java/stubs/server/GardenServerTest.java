package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Drives the server stand-in over real HTTP and TLS by the app's host names (stubs/hosts, stubs/garden.p12). */
public class GardenServerTest {
    private static GardenServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = GardenServer.start();
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static byte[] fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static JSONObject post(String url, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder("deviceType=android&app_pkg_name=com.elrotro.appstore.en&client_version=30");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return JSON.parseObject(new String(fetch(url, form.toString()), StandardCharsets.UTF_8));
    }

    private static final String MARKET = "http://www.server.example/myt_market/";

    /** Registers phone with a code from the SMS stand-in and logs in; returns the login answer. */
    private static JSONObject register(String phone) throws Exception {
        assertEquals(1, post(MARKET + "verificationAction_getVerificationCode.do", "phone", phone).getIntValue("result"));
        assertEquals(0, post(MARKET + "userAction_register.do", "user.phone", phone, "user.password", "secret1",
                "user.verificationCode", "wrong").getIntValue("result"));
        assertEquals(1, post(MARKET + "userAction_register.do", "user.phone", phone, "user.password", "secret1",
                "user.verificationCode", GardenServer.lastSms(phone)).getIntValue("result"));
        assertEquals(0, post(MARKET + "userAction_login.do", "user.phone", phone, "user.password", "other").getIntValue("result"));
        return post(MARKET + "userAction_login.do", "user.phone", phone, "user.password", "secret1");
    }

    @Test
    public void loginElsewhereMakesTheOldTokenAnswerMinusOne() throws Exception {
        JSONObject first = register("13800000001").getJSONObject("info");
        assertEquals("13800000001", first.getString("phone"));
        JSONObject second = post(MARKET + "userAction_login.do", "user.phone", "13800000001", "user.password", "secret1")
                .getJSONObject("info");
        assertEquals(-1, post(MARKET + "userAction_updateUser.do", "uid", first.getString("uid"),
                "token", first.getString("token"), "user.alias", "小明").getIntValue("result"));
        assertEquals(1, post(MARKET + "userAction_updateUser.do", "uid", second.getString("uid"),
                "token", second.getString("token"), "user.alias", "小明").getIntValue("result"));
        assertEquals("小明", post(MARKET + "userAction_login.do", "user.phone", "13800000001", "user.password", "secret1")
                .getJSONObject("info").getString("alias"));
    }

    @Test
    public void uploadedProgressComesBackFromGetClassProgressAndLogin() throws Exception {
        JSONObject info = register("13800000002").getJSONObject("info");
        String uid = info.getString("uid");
        String token = info.getString("token");
        String data = "{\"cls\":[{\"_id\":\"4\",\"uid\":\"" + uid + "\",\"u_cls_id\":\"l00en001\",\"is_need_sync\":\"1\","
                + "\"u_cls_current_total_exp\":\"800\"}],\"ch\":[{\"uid\":\"" + uid + "\",\"u_cls_id\":\"l00en001\","
                + "\"u_ch_id\":\"3\",\"u_ch_score_highest\":\"90\"}]}";
        assertEquals(1, post("http://api.garden.example:80/myt_das/gradeMarketAction_updateClassProgress.do",
                "uid", uid, "token", token, "client_type", "2", "data", data).getIntValue("result"));
        JSONObject progress = post("https://api.example:7776/das/getClassProgress", "uid", uid, "token", token)
                .getJSONObject("info");
        JSONObject cls = progress.getJSONArray("cls").getJSONObject(0);
        assertEquals("800", cls.getString("u_cls_current_total_exp"));
        assertTrue(!cls.containsKey("_id") && !cls.containsKey("is_need_sync"));
        assertEquals("90", progress.getJSONArray("ch").getJSONObject(0).getString("u_ch_score_highest"));
        JSONObject login = post(MARKET + "userAction_login.do", "user.phone", "13800000002", "user.password", "secret1");
        assertEquals("l00en001", login.getJSONArray("cls").getJSONObject(0).getString("u_cls_id"));
    }

    @Test
    public void englishListLinksTheLessonZipItServes() throws Exception {
        JSONObject info = register("13800000003").getJSONObject("info");
        JSONObject page1 = post(MARKET + "clazzAction_getClassListByType.do", "uid", info.getString("uid"),
                "token", info.getString("token"), "class_type", "101", "currentPage", "1");
        assertTrue(page1.getJSONObject("page").getBooleanValue("hasNextPage"));
        JSONObject lesson = page1.getJSONArray("list").getJSONObject(0);
        assertEquals("com.elrotro.l00en001", lesson.getString("pkg_name"));
        assertEquals(1, lesson.getIntValue("zip_update"));
        assertEquals("http://www.server.example/files/classes/l00en002.zip", page1.getJSONArray("list").getJSONObject(1).getString("zip_url"));
        assertNotNull(page1.getJSONArray("common").getJSONObject(0).getString("zip_url"));

        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch(lesson.getString("zip_url"), null)));
        boolean dex = false;
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            dex |= e.getName().equals("l00en001.dex");
        }
        assertTrue(dex);

        String had = "[{\"class_id\":\"common\",\"dex_version\":\"1\",\"zip_version\":\"1\",\"status\":\"0\"},"
                + "{\"class_id\":\"l00en001\",\"dex_version\":\"1\",\"zip_version\":\"1\",\"status\":\"0\"}]";
        JSONObject page3 = post(MARKET + "clazzAction_getClassListByType.do", "uid", info.getString("uid"),
                "token", info.getString("token"), "class_type", "101", "currentPage", "3", "clazzRecord", had);
        assertTrue(!page3.getJSONObject("page").getBooleanValue("hasNextPage"));
        assertEquals(0, page3.getJSONArray("common").getJSONObject(0).getIntValue("zip_update"));
    }

    @Test
    public void couponIsClaimedOncePerUser() throws Exception {
        JSONObject info = register("13800000004").getJSONObject("info");
        String url = "http://www.server.example/myt_activity/couponAction_receiveCoupon.do";
        assertEquals(1, post(url, "uid", info.getString("uid"), "token", info.getString("token"), "couponId", "2")
                .getIntValue("result"));
        assertEquals("您已经领取过该奖励！", post(url, "uid", info.getString("uid"), "token", info.getString("token"),
                "couponId", "2").getString("description"));
    }
}

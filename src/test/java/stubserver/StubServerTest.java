package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The server stand-in's rules, against the seed it ships with: sessions by the sso cookie, writes
 * shown by later reads, and errors in the envelope.
 */
public class StubServerTest {
    private StubServer server;
    private String cookie;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginSetsTheCookieThatIdentifiesTheUser() throws IOException {
        assertEquals(100001, call("/api/my/info/v/2/", "").get("errno").getAsInt());
        assertEquals(100201, call("/api/member/login/v/3/", "mobile=13800000000&password=wrong").get("errno").getAsInt());

        JsonObject login = call("/api/member/login/v/3/", "mobile=13800000000&password=e10adc3949ba59abbe56e057f20f883e&deviceId=1");
        assertEquals(0, login.get("errno").getAsInt());
        assertEquals("sso=" + login.getAsJsonObject("data").get("sso").getAsString(), cookie);

        JsonObject me = call("/api/my/info/v/2/", "").getAsJsonObject("data");
        assertEquals("小美", me.get("member_nickname").getAsString());
    }

    @Test
    public void writesShowInLaterReads() throws IOException {
        call("/api/member/login/v/3/", "mobile=13800000000&password=e10adc3949ba59abbe56e057f20f883e");
        call("/api/cart/autoincr/bn_goods_id/1101/", null);
        call("/api/cart/autoincr/bn_goods_id/1101/", null);

        JsonArray cart = call("/api/cart/goodslist/v/3", "").getAsJsonArray("data");
        assertEquals(1, cart.size());
        assertEquals("2", cart.get(0).getAsJsonObject().get("goods_num").getAsString());
        assertEquals("玻尿酸补水面膜 10片装", cart.get(0).getAsJsonObject().get("goods_name").getAsString());
        assertEquals("2", call("/api/my/info/v/2/", "").getAsJsonObject("data").get("cart_goods_total_num").getAsString());

        String orderId = call("/api/order/add/v/5/", "address_id=701&goods=[{\"type\":1,\"bn_goods_id\":\"1101\",\"goods_num\":\"2\"}]")
                .getAsJsonObject("data").get("order_id").getAsString();
        assertEquals(0, call("/api/cart/goodslist/v/3", "").getAsJsonArray("data").size());
        JsonObject order = call("/api/order/list/order_status/0/page/1/count/10/", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(orderId, order.get("order_id").getAsString());
        assertNotNull(order.getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_name"));
    }

    @Test
    public void followIsRefusedTwiceAndUnknownRoutesFail() throws IOException {
        call("/api/member/login/v/3/", "mobile=13800000000&password=e10adc3949ba59abbe56e057f20f883e");
        assertEquals("1", call("/api/member/follow/follow_member_id/2/", null).get("data").getAsString());
        assertEquals(100404, call("/api/member/follow/follow_member_id/2/", null).get("errno").getAsInt());
        assertEquals("true", call("/api/my/isfollow/member_id/2/", null).get("data").getAsString());

        assertEquals(404, call("/api/no/such/", null).get("errno").getAsInt());
        assertEquals(1, call("/api/main/sharelist/page/2/count/2/", null).getAsJsonArray("data").size());
    }

    /** GET when form is null, else a form POST; keeps the sso cookie the server sets. */
    private JsonObject call(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) cookie = setCookie.split(";")[0];
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject();
    }
}

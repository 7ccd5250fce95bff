/*
 * Sends real requests through the request manager to the test server and checks which listener
 * each reply reaches. Both listeners only record what they get, and each test waits until one of
 * the fields is set. It covers a good reply, an errno reply and no reply at all.
 */
package com.android.pba.net;

import com.android.pba.AppTest;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's requests reach the server and come back to their listeners through the reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class VolleyManagerTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so both fields start null in every test.
     */
    private String data;
    private VolleyError error;

    private final ResponseListener<String> listener = new ResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            data = response;
        }
    };
    private final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onError(VolleyError e) {
            error = e;
        }
    };

    @Test
    public void replyDataReachesTheListener() throws Exception {
        VolleyManager.getInstance().getWithParams("http://app.example/api/main/sysinfo/", null,
                listener, errorListener, "test");
        until(() -> data != null || error != null);
        assertNull(error);
        // The success listener gets the reply's data as a JSON text, not the whole envelope.
        assertTrue(data, data.startsWith("{") && data.contains("system_time"));
    }

    @Test
    public void errnoReachesTheErrorListener() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", PHONE);
        params.put("password", "wrong");
        VolleyManager.getInstance().post("http://app.example/api/member/login/v/3/", params,
                listener, errorListener, "test");
        until(() -> data != null || error != null);
        assertNull(data);
        // A reply with an errno goes to the error listener, here errno 100201 and the server's
        // message, and never to the success listener.
        assertEquals("100201", VolleyManager.getErrorNo(error));
        assertEquals("手机号或密码错误", error.getErrMsg());
    }

    @Test
    public void noReplyGivesAnErrorWithoutErrno() throws Exception {
        // With the server stopped the request fails with no reply, so the error must carry no
        // errno; finally starts the server again for later tests.
        server.stop();
        try {
            VolleyManager.getInstance().getWithParams("http://app.example/api/main/sysinfo/", null,
                    listener, errorListener, "test");
            until(() -> error != null);
            assertNull(data);
            assertTrue(error.getErrNo() == null || error.getErrNo().isEmpty());
        } finally {
            startServer();
        }
    }
}

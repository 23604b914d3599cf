package com.daldetec.module.network;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The image upload's transport: MultipartRequest over MultipartHttpStack, its text parsed by ResponseParser2. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void textIsDecodedByTheDeclaredCharsetElseUtf8() {
        String body = "{\"UpLoadResult\":{\"BaseUrl\":\"https://img.example/身份证.jpg\"}}";
        ResponseParser2 parser = new ResponseParser2();

        assertEquals(body, parser.parse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json"), false)));
        assertEquals(body, parser.parse(new NetworkResponse(200, body.getBytes(Charset.forName("GBK")),
                Collections.singletonMap("Content-Type", "text/html; charset=GBK"), false)));
        assertEquals("", parser.parse(new NetworkResponse(204, null, Collections.<String, String>emptyMap(), false)));
    }

    @Test
    public void multipartPostDeliversA200ErrorBodyThroughTheParserAndAnHttpErrorToTheErrorListener() throws Exception {
        String server = StubServer.ensureRunning();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new MultipartHttpStack());
        final Object[] outcome = new Object[2];

        queue.add(new MultipartRequest.RequestBuilder<String>()
                .post().url(server + "/lending/analytics/events")
                .formField("FileName", "a.jpg")
                .formField("file", "图片".getBytes(StandardCharsets.UTF_8))
                .header("file", "image/jpeg")
                .parser(new ResponseParser2())
                .setListener(new Response.Listener<String>() {
                    public void onResponse(String response) { outcome[0] = response; }
                })
                .build());
        queue.add(new MultipartRequest.RequestBuilder<String>()
                .post().url(server + "/lending/no-such-upload")
                .formField("FileName", "a.jpg")
                .parser(new ResponseParser2())
                .setErrorListener(new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) { outcome[1] = error; }
                })
                .build());
        for (int i = 0; i < 500 && (outcome[0] == null || outcome[1] == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        queue.stop();

        assertEquals("{\"Result\":1,\"ResultMessage\":\"events missing\"}", outcome[0]);
        assertEquals(404, ((VolleyError) outcome[1]).networkResponse.statusCode);
    }
}

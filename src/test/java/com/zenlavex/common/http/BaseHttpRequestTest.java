/*
 * Drives BaseHttpRequest subclasses against a local JDK HttpServer that records each request as
 * method, URI and body, and replies with whatever answer and answerCode the test set. Parameters
 * are annotated fields, one inherited from a shared base class, and Answer records which callback
 * fired and on which thread. The tests check how fields become a GET query or POST form, that
 * ignored and missing values are handled before sending, how the JSON reply is parsed, and which
 * failures reach onFail with which code.
 */
package com.zenlavex.common.http;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.IgnoreValue;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseHttpRequestTest {

    private HttpServer server;
    /**
     * Filled on the server's thread and read by the test thread, hence synchronized.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * volatile because the test thread sets these while the server thread reads them.
     */
    private volatile int answerCode = 200;
    private volatile String answer;

    public static class Item {
        String name;
        /**
         * The GET test sends the second item's count as the string "3" and expects it parsed into
         * this int.
         */
        int count;
    }

    /** Fields of the base class are parameters too. */
    abstract static class BaseTestRequest<T> extends BaseHttpRequest<T> {
        /**
         * Inherited by both request classes; the tests expect token=t1 in every request.
         */
        @OptionalParam("token")
        String token = "t1";
        String url;

        @Override
        public String getUrl() {
            return url;
        }
    }

    @HttpMethod("GET")
    static class ListRequest extends BaseTestRequest<List<Item>> {
        @RequiredParam("m")
        String m = "list";
        @OptionalParam("city")
        String city;
        /**
         * With start left at -1, equal to the ignored value, the parameter is left out of the
         * query.
         */
        @IgnoreValue(-1L)
        @OptionalParam("start")
        int start = -1;
        @RequiredParam("deviceType")
        int deviceType = 5;
        /**
         * Records when onCallbackResponse ran, relative to the callback the test adds.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected void onCallbackResponse(HttpResult<List<Item>> result) {
            events.add("response");
        }
    }

    @HttpMethod("POST")
    static class SaveRequest extends BaseTestRequest<String> {
        @RequiredParam("name")
        String name;
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            // A GET shows its parameters in the URI and an empty body after the last space; a POST
            // shows them in the body.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answerCode, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static class Answer<T> implements HttpCallBack<T> {
        HttpResult<T> result;
        /**
         * -100 marks that onFail has not been called, since tests expect real codes such as 1, 3
         * and 500.
         */
        int errorCode = -100;
        boolean onMain;

        @Override
        public void onSuccess(HttpResult<T> result) {
            this.result = result;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            return result != null || errorCode != -100;
        }
    }

    private static void await(Answer<?> answer) throws InterruptedException {
        // Polls for about five seconds, idling the main looper so callbacks posted there can run.
        for (int i = 0; i < 500 && !answer.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", answer.done());
    }

    @Test
    public void get_sendsAnnotatedFieldsAsQuery_andParsesTheDataOnTheMainThread() throws Exception {
        // A status of 0 with a data array is expected to reach onSuccess.
        answer = "{\"status\":0,\"message\":\"\",\"data\":[{\"name\":\"a\",\"count\":2},{\"name\":\"b\",\"count\":\"3\"}]}";
        ListRequest request = new ListRequest();
        request.url = url("/channel");
        // The space must be form-encoded as '+', as checked below.
        request.city = "Shen zhen";
        Answer<List<Item>> result = new Answer<List<Item>>() {
            @Override
            public void onSuccess(HttpResult<List<Item>> r) {
                request.events.add("callback");
                super.onSuccess(r);
            }
        };
        request.request(result);
        await(result);

        String query = received.get(0);
        assertTrue(query, query.startsWith("GET /channel?"));
        assertTrue(query, query.contains("m=list") && query.contains("city=Shen+zhen")
                && query.contains("deviceType=5") && query.contains("token=t1"));
        assertTrue("ignored value is left out: " + query, !query.contains("start="));
        assertEquals(0, result.result.getStatus());
        assertEquals("b", result.result.getData().get(1).name);
        assertEquals(3, result.result.getData().get(1).count);
        assertEquals("[response, callback]", request.events.toString());
        assertTrue(result.onMain);
    }

    @Test
    public void post_sendsAFormBody_andAFailingStatusOrCodeGoesToOnFail() throws Exception {
        // No status field but code 3: the test expects onFail with 3 and no result.
        answer = "{\"code\":3,\"message\":\"no such channel\"}";
        SaveRequest request = new SaveRequest();
        request.url = url("/save");
        request.name = "tv 1";
        Answer<String> result = new Answer<>();
        request.request(result);
        await(result);

        // The first 11 characters are method, path and the space before the body, so the path
        // carries no query and the parameters must be in the form body.
        assertEquals("POST /save ", received.get(0).substring(0, 11));
        assertTrue(received.get(0), received.get(0).contains("name=tv+1") && received.get(0).contains("token=t1"));
        assertEquals(3, result.errorCode);
        assertNull(result.result);
    }

    @Test
    public void missingRequiredParam_failsWithoutSending_andHttpErrorsFailWithTheirCode() throws Exception {
        SaveRequest missing = new SaveRequest();
        missing.url = url("/save");
        Answer<String> first = new Answer<>();
        // Asserted without await: with name null the request fails with code 1 before returning,
        // and nothing reaches the server.
        missing.request(first);
        assertEquals(1, first.errorCode);
        assertTrue(received.isEmpty());

        // An HTTP 500 with a non-JSON body is expected to fail with the HTTP status as the code.
        answerCode = 500;
        answer = "broken";
        SaveRequest request = new SaveRequest();
        request.url = url("/save");
        request.name = "x";
        Answer<String> second = new Answer<>();
        request.request(second);
        await(second);
        assertEquals(500, second.errorCode);
    }
}

/*
 * Tests, under Robolectric, how CalabashHelper sends outgoing requests through a proxy. Before
 * each test a local HTTP server is bound at the host:port held in the proxy_server string
 * resource. It answers any request with JSON naming the path it received. After each test it is
 * stopped, so the next test can bind the same port. The first test runs with IntegrationTestingApp
 * and expects a hub request to reach that server with the host turned into a path prefix; the
 * second runs with the default app, expects no proxying, then checks mapUrl and isProxied
 * directly.
 */
package com.pelnenix.util.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.android.volley.Request;
import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.net.httpclient.CallbackRequestFactoryTest;
import com.pelnenix.testing.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CalabashHelperTest {

    /** The app with R.integer.integration_testing at 1. */
    public static class IntegrationTestingApp extends ApplicationDelegate {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Builds a new Resources from the base one's assets, metrics and configuration on
            // every call, so every lookup other than getInteger answers as the app's own resources
            // do.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getInteger(int id) {
                    // Any id other than integration_testing falls through to its real value.
                    return id == R.integer.integration_testing ? 1 : super.getInteger(id);
                }
            };
        }
    }

    private HttpServer proxy;
    private String proxyServer;

    /** A plain HTTP server at R.string.proxy_server answering with the path it was asked for. */
    @Before
    public void startProxy() throws Exception {
        // The resource must read host:port; for example "localhost:8080" splits into host
        // "localhost" and port 8080, while text without a colon makes hostPort[1] throw and fails
        // every test in setup.
        proxyServer = ApplicationDelegate.getContext().getString(R.string.proxy_server);
        String[] hostPort = proxyServer.split(":");
        // A backlog of 0 leaves the queue length to the system default.
        proxy = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
        proxy.createContext("/", exchange -> {
            // getRequestURI keeps the query string, which is why the first test expects "?limit=5"
            // at the end of the echoed path.
            byte[] body = ("{\"path\":\"" + exchange.getRequestURI() + "\"}").getBytes();
            // The body length is known up front, so the response goes out with a fixed length; the
            // headers must be sent before the body is written.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
    }

    @After
    public void stopProxy() {
        // Stopping with no delay frees the port at once; without it the next test's
        // HttpServer.create on the same address would fail to bind.
        proxy.stop(0);
    }

    // Instrumenting CalabashHelper's package gives this test its own sandbox, where the class loads anew.
    @Test
    @Config(application = IntegrationTestingApp.class, instrumentedPackages = "com.pelnenix.util.testing")
    public void onSendsKnownHostsToTheProxy() throws Exception {
        // The hub host is expected to become a "/hub" prefix in front of the unchanged path and
        // query; the third element of send's result is read as the parsed JSON answer.
        Object[] answer = (Object[]) CallbackRequestFactoryTest.send(Request.Method.GET, "https://hub.vendor.example/api/v3/events/e7/attendees?limit=5");
        assertEquals("/hub/api/v3/events/e7/attendees?limit=5", ((JSONObject) answer[2]).getString("path"));
    }

    @Test
    public void offLeavesRequestsAloneAndMapUrlRules() throws Exception {
        // This test has no @Config, so the default application and its own integration_testing
        // value apply.
        TestSupport.startServer();
        Object[] answer = (Object[]) CallbackRequestFactoryTest.send(Request.Method.GET, "https://hub.vendor.example/status/200");
        assertEquals(HttpURLConnection.HTTP_OK, ((JSONObject) answer[2]).getInt("status")); // the stand-in server's answer, not the proxy's
        // A bare host with no path still maps to a prefix that ends in a slash, while the game
        // host is returned unchanged.
        assertEquals("http://" + proxyServer + "/accounts/", CalabashHelper.mapUrl("https://accounts.vendor.example"));
        assertEquals("http://" + proxyServer + "/s3/", CalabashHelper.mapUrl("https://media.s3.amazonaws.com"));
        assertEquals("https://game.vendor.example/x", CalabashHelper.mapUrl("https://game.vendor.example/x"));
        assertTrue(CalabashHelper.isProxied("guide.vendor.example") && !CalabashHelper.isProxied("game.vendor.example"));
    }
}

package com.pelnenix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.stubs.server.StubServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** What the tests share: the stand-in server, feature flags, and blocking calls run off the main thread. */
public final class TestSupport {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private TestSupport() {
    }

    public static void startServer() throws Exception {
        StubServer.start();
    }

    public static void enableFeatures(String... features) {
        android.content.SharedPreferences.Editor editor = ApplicationDelegate.getContext()
                .getSharedPreferences(ApplicationSettings.PREFERENCES, Context.MODE_PRIVATE).edit();
        for (String feature : features) {
            editor.putBoolean(feature, true);
        }
        editor.commit();
    }

    /** Runs a blocking call on another thread while the main looper delivers Volley's answers. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        Future<T> future = WORKER.submit(call);
        long end = System.currentTimeMillis() + 20000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            idleMain();
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            idleMain();
        }
    }

    public static void idleMain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }
}

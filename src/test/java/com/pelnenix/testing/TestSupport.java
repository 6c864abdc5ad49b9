/*
 * Static helpers shared by the tests: start the stub server, set feature flags and the access
 * token in shared preferences, bind the messaging service, and wait for asynchronous work. Every
 * wait drives the main looper through idleMain, because callbacks posted there run only when it is
 * idled. serializeAsyncTasks swaps AsyncTask's executor for a single-thread SerialTasks and keeps
 * it in serialTasks, so that awaitBackgroundWork waits on it too. await gives up after 30 seconds
 * and offMain after 20.
 */
package com.pelnenix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingService;
import com.pelnenix.stubs.server.StubServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the stand-in server, feature flags, and blocking calls run off the main thread. */
public final class TestSupport {

    /**
     * Threads for offMain; a cached pool reuses idle threads and adds new ones as calls need them.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    /**
     * The last executor set by serializeAsyncTasks, or null if none was set; it is static, so it
     * stays set for later tests in the same process.
     */
    private static ThreadPoolExecutor serialTasks;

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
        // commit writes at once, so the app sees the flags as soon as this returns.
        editor.commit();
    }

    /** Signs the user in with the given access token, as the login page would. */
    public static void signIn(String accessToken) {
        ApplicationDelegate.getContext().getSharedPreferences("authentication", Context.MODE_PRIVATE)
                .edit().putString("access_token", accessToken).commit();
    }

    /** Creates the Pubnub messaging service that the guide binds to. */
    public static MessagingService bindMessagingService() {
        Application app = (Application) ApplicationDelegate.getContext();
        MessagingService messaging = Robolectric.buildService(MessagingService.class).create().get();
        // Binding to the service's component name hands out this instance's binder, so the guide
        // talks to the same service the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class), messaging.onBind(null));
        return messaging;
    }

    /** Runs the app's AsyncTasks one at a time on the returned executor, for the rest of the test. */
    public static ThreadPoolExecutor serializeAsyncTasks() {
        ThreadPoolExecutor tasks = new SerialTasks();
        // From here on, AsyncTask.execute queues on this executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        serialTasks = tasks;
        return tasks;
    }

    /** As serializeAsyncTasks(), keeping what any of the tasks throws. */
    public static ThreadPoolExecutor serializeAsyncTasks(List<Throwable> uncaught) {
        ThreadPoolExecutor tasks = serializeAsyncTasks();
        // The pool creates its one worker on the first execute, so this factory, set before any
        // task runs, builds it. An exception that escapes a task ends that thread and reaches the
        // handler, and the pool builds a new thread for the next task.
        tasks.setThreadFactory(task -> {
            Thread thread = new Thread(task);
            thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
            return thread;
        });
        return tasks;
    }

    /** Waits until every task queued on the executor has run, then delivers their results. */
    public static void awaitTasks(ThreadPoolExecutor tasks) throws Exception {
        await(() -> idle(tasks));
        // The main looper is idled once more so that results posted by the finished tasks, such as
        // onPostExecute, are delivered.
        idleMain();
    }

    private static boolean idle(ThreadPoolExecutor tasks) {
        if (tasks instanceof SerialTasks) {
            return ((SerialTasks) tasks).pending.get() == 0;
        }
        // For an ordinary pool, done means every counted task has completed; as SerialTasks
        // explains, that count can miss a task in hand-off.
        return tasks.getCompletedTaskCount() == tasks.getTaskCount();
    }

    /**
     * One worker that counts its tasks from execute until they have run: getTaskCount misses a
     * task that the worker has taken from the queue and not yet started.
     */
    private static final class SerialTasks extends ThreadPoolExecutor {
        private final AtomicInteger pending = new AtomicInteger();

        SerialTasks() {
            // One core thread, at most one thread and an unbounded queue make tasks run strictly
            // in the order they were submitted.
            super(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }

        @Override
        public void execute(Runnable task) {
            // The task is counted before it is queued, so idle never sees zero between execute and
            // the start of the run.
            pending.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            // afterExecute runs even when the task throws, so the count still returns to zero.
            pending.decrementAndGet();
        }
    }

    /**
     * Waits until the app's AsyncTasks and its work on their thread pool (player actions, the
     * launcher's attendee sync) have run, so that none of it reaches the next test.
     */
    public static void awaitBackgroundWork() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Covers the shared AsyncTask pool and, once a test has called serializeAsyncTasks, the
        // serial executor as well.
        Callable<Boolean> done = () -> idle(pool) && (serialTasks == null || idle(serialTasks));
        // Idling the main looper can start new tasks, for example from onPostExecute, so the
        // condition is checked again after each idle and the wait repeats until both are still
        // idle.
        do {
            await(done);
            idleMain();
        } while (!done.call());
    }

    /** Runs a blocking call on another thread while the main looper delivers Volley's answers. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        Future<T> future = WORKER.submit(call);
        // The loop idles for at most 20 seconds; if the call has still not finished, get waits one
        // more second and then throws TimeoutException.
        long end = System.currentTimeMillis() + 20000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            idleMain();
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a condition that already holds returns
        // without idling; otherwise the assertion fails once 30 seconds have passed.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            idleMain();
        }
    }

    public static void idleMain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives worker threads time to progress between idles, so polling loops do
        // not spin.
        Thread.sleep(5);
    }
}

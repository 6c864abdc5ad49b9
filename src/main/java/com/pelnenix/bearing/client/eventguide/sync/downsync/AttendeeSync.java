/*
 * Downloads the selected event's attendee list from the server, stores it in the local event
 * database, and reports completion with a done message. A sync call claims the shared isRunning
 * flag, and the static AttendeeHandler does the work in one of two modes chosen by a feature flag.
 * The older mode is a blocking loop that pages by offset using a Paging response header. The other
 * mode sends asynchronous Volley requests that follow a saved next-sync URL and a saved list of
 * remaining URLs. In that mode, responses are saved directly when the heap class is 64 MiB or
 * less; otherwise they are written to files whose paths a consumer thread takes from a queue, and
 * stop() clears the flag, sends the done message and queues a sentinel that ends the consumer.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DBTransaction;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync task that blocks overlapping runs with the static isRunning flag. Each instance has its own
 * interrupt flag, but the constructor replaces the static handler and recomputes syncSequentially,
 * so the most recently constructed instance is the one the handler reports to.
 */
public class AttendeeSync implements ISyncTask{

    private static final boolean DEBUG = DebugConstants.DEBUG_SYNC;
    private static final String TAG = AttendeeSync.class.getSimpleName();
    /**
     * Shared by all instances and handler threads; set by sync() and cleared only in stop(), so
     * later sync() calls are skipped until stop() has run.
     */
    static final AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * True when the app's memory class is 64 MiB or less. Pages are then saved straight from the
     * response callback instead of going through files and the consumer thread, and remaining URLs
     * are requested one after another rather than all at once.
     */
    static boolean syncSequentially;
    /**
     * Supplied by the caller so another thread can cancel the task; in this class it is checked
     * once, before the run starts.
     */
    private final AtomicBoolean interrupt;

    /**
     * Static, so getStatusCode() on any instance reads the handler created by the latest
     * constructor call.
     */
    private static AttendeeHandler handler;

    public AttendeeSync() {
        this(new AtomicBoolean());
    }

    /**
     * Links the new handler back to this instance so stop() can pass it to
     * SyncTaskHelper.sendDoneMessage.
     */
    public AttendeeSync(AtomicBoolean threadKilled) {
        this.interrupt = threadKilled;
        handler = new AttendeeHandler(this);
        syncSequentially = getMaxAllowedMemory() <= 64;  // heap size not greater than 64 MiB
    }

    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(Messenger callback) throws InterruptedException {
        if (!isRunning.getAndSet(true)) {
            loadRemoteData(callback);
        } else {
            CCLogger.warn(TAG, "sync: ", "attendee sync already running.");
        }
    }

    /**
     * Turns the flag into an InterruptedException so callers can unwind. The flag is never reset
     * here, so once it is set every later check on this instance throws.
     */
    public void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) {
            throw new InterruptedException();
        }
    }

    @Override
    public void interrupt() {
        interrupt.set(true);
    }

    /**
     * Returns the per-app memory class from ActivityManager in megabytes; for example, a value of
     * 48 makes syncSequentially true, and 128 makes it false.
     */
    private int getMaxAllowedMemory() {
        ActivityManager am = (ActivityManager)ApplicationDelegate.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    public int getStatusCode(){
        return handler.getStatusCode();
    }

    private void loadRemoteData(Messenger callback) throws InterruptedException {
        // Screenshot mode makes no request; stop() alone clears isRunning and sends the done
        // message.
        if (PreferencesHelper.getIsScreenshotMode()) {
            handler.stop();
        } else {
            // An interrupt before the run starts still ends it through stop().
            try {
                // Once the interrupt has been seen, stop() releases isRunning and sends the done
                // message before the exception propagates, so the task does not stay marked as
                // running.
                checkInterrupt();
            } catch (InterruptedException e) {
                handler.stop();
                throw e;
            }
             // In the producer/consumer mode this returns as soon as the threads start, so sync()
             // returns before any data is saved and completion is reported only through stop().
             handler.getEntireAttendeeList(callback);
        }
    }

    /**
     * Filled inside the database transaction and read after it, because the anonymous
     * DBTransaction cannot assign the caller's local variables.
     */
    static class AttendeeSyncResult {
        long size;
        boolean userAdded;
    }

    public static class AttendeeHandler {
        private static final String TAG = AttendeeHandler.class.getSimpleName();

        /**
         * Last HTTP status seen. The old path sets it from every response and from failures, where
         * it becomes -1 when no response arrived; the asynchronous path sets it only from error
         * responses.
         */
        int statusCode;
        private Map<String, String> responseHeader;
        /**
         * Set by the Volley error listener. It makes loadNextPage() stop instead of requesting,
         * and it makes removeProcessedUrlFromRemaining skip saving the remaining list.
         */
        boolean hasFailure;
        /**
         * Stays -1 until a Paging header supplies a total; it is only logged.
         */
        private int totalRecords = -1;
        private String nextPageUrl;
        /**
         * Controls the old path's loop. It is set to true at the start of each run and cleared by
         * the URL, request, event and paging checks.
         */
        private boolean hasMore;
        private Messenger replyTo;
        /**
         * Offset sent by the old path. It is reset to 0 for each run and advanced from the offset
         * query parameter of the Paging header's next URL.
         */
        private Integer currentOffset = 0;
        private Integer querPageSize;
        private AttendeeSync attendeeSync;

        public AttendeeHandler() {}

        public AttendeeHandler(final AttendeeSync attendeeSync) {
            this.attendeeSync = attendeeSync;
        }

        public int getTotalRecords() {
            return totalRecords;
        }

        /**
         * Resets per-run state, then either starts the producer/consumer threads and returns, or
         * pages synchronously on the calling thread. The synchronous path notifies observers of
         * the attendees URI once, after all pages, and only when at least one record was parsed.
         */
        public void getEntireAttendeeList(Messenger callback) {
            DatabaseQueryHelper databaseQueryHelper = StorageManager.getInstance().getDatabaseQueryHelper();
            databaseQueryHelper.alterAttendeesTable();

            replyTo = callback;
            currentOffset = 0;
            hasFailure = false;
            hasMore = true;

            // Sums the counts returned by handleResultOld. Those counts include parsed attendees
            // that were not saved because isMostRecent() was false.
            long recordsUpdated = 0;
            // Computed once, so every page of the old path asks for changes since the same date.
            String sinceDate  = getSinceDate();
            long start = System.nanoTime();
            if (DEBUG) {
                CCLogger.log(TAG, "getEntireAttendeeList", "since " +sinceDate);
                CCLogger.verbose(TAG, "getEntireAttendeeList: ", "performance start " + System.nanoTime());
            }
            if (ApplicationSettings.isFeatureEnabled("android_attendee_directory")) {
                // Returns without calling stop(); the run ends in the request callbacks or in the
                // remaining-URL bookkeeping.
                setupAttendeesProducerAndConsumer();
            } else {
                // hasMore turns false when the URL cannot be built, a request fails, the selected
                // event is gone, or the Paging header has no "next".
                while (hasMore) {
                    recordsUpdated += loadNextPageOld(sinceDate);
                }

                if (recordsUpdated > 0) {
                    if (DEBUG) {
                        long end = System.nanoTime();
                        CCLogger.verbose(TAG, "getEntireAttendeeList: ", String.format("attendee sync finished after %s seconds", TimeUnit.NANOSECONDS.toSeconds(end - start)));
                    }

                    ContentResolver contentResolver = ApplicationDelegate.getContext().getContentResolver();
                    Uri url = EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "attendees").build();
                    if (DEBUG) {
                        CCLogger.verbose(TAG, "getEntireAttendeeList", "notifying " + recordsUpdated +" records updated since " + sinceDate +  " to " + url);
                    }
                    contentResolver.notifyChange(url, null);
                }
                // The synchronous path always finishes here, whether the loop ended normally or
                // after a failure.
                stop();
            }
        }

        public int getStatusCode() {
            return statusCode;
        }

        private void loadFirstPage(String url) {
            loadNextPage(url, true);
        }

        private void loadNextPage(String url) {
            loadNextPage(url, false);
        }

        /**
         * Runs loadNextPage() off the caller's thread. That method either queues the first request
         * or walks the saved remaining URLs, pausing one second between them in the non-sequential
         * mode.
         */
        private class AttendeeJsonObjectProducer implements Runnable {
            @Override
            public void run() {
               loadNextPage();
            }
        }

        /**
         * Takes file paths from queue until the sentinel arrives, reads each file back and saves
         * it through saveAndUpdateJSON. It is started only when syncSequentially is false, because
         * only then does the response callback write files.
         */
        private class AttendeeJsonObjectConsumer implements Runnable {

            public AttendeeJsonObjectConsumer() {
            }

            @Override
            public void run() {
                try {
                    Thread.sleep(5000); //delay a bit to process the files
                } catch (InterruptedException e) {
                    // If the delay is interrupted, stop() queues the sentinel. The loop below
                    // still runs and ends when it reaches that sentinel, after handling any paths
                    // queued before it.
                    AttendeeHandler.this.stop();
                }

                String path;
                boolean poisonConsumed = false;
                while (!poisonConsumed) {
                    try {
                        path = queue.take();
                        // Paths returned by writeToFile are never empty, but empty entries are
                        // skipped rather than opened.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }

                        // The sentinel from stop() ends the loop. Clearing the queue drops any
                        // paths queued after it, and those files are not read.
                        if (path.equals("THIS_IS_POISON")) {
                            poisonConsumed = true;
                            queue.clear();
                            continue;
                        }
                        String jsonObjectStr = null;
                        String nextRequestUrl = null;
                        File file = new File(path);
                        try {
                            // The first line of the file is the request URL written by
                            // writeToFile. The body is read only when a selected event exists and
                            // that URL contains its oid, so pages fetched for a previously
                            // selected event are discarded.
                            String oid = Event.getSelectedEventOid();
                            if (!TextUtils.isEmpty(oid)) {
                                FileReader fileReader = new FileReader(file);
                                try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    nextRequestUrl = bufferedReader.readLine();
                                    if (nextRequestUrl.contains(oid)) {
                                        String line;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            stringBuilder.append(line);
                                        }
                                        // Lines are joined without separators and a trailing
                                        // newline is added; the JSON parser treats that newline as
                                        // whitespace.
                                        stringBuilder.append("\n");
                                        jsonObjectStr = stringBuilder.toString();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            CCLogger.error(TAG, "AttendeeJsonObjectConsumer", "Failed to read file.", e);
                        } finally {
                            //delete the file
                            if (!file.delete()) {
                                CCLogger.warn(TAG, "AttendeeJsonObjectConsumer", "Failed to delete file: path = " + path);

                            }
                        }

                        // jsonObjectStr stays null when no event is selected, when the URL belongs
                        // to another event, or when reading failed. In those cases nothing is
                        // saved and the URL stays in the remaining list.
                        if (!TextUtils.isEmpty(jsonObjectStr)) {
                            try {
                                saveAndUpdateJSON(JSONObjectInstrumentation.init(jsonObjectStr), nextRequestUrl);
                            } catch (JSONException je) {
                                CCLogger.error(TAG, "AttendeeJsonObjectConsumer : ", "JSONException : ", je);
                            }
                        }
                    } catch (InterruptedException ie) {
                        // An interrupt while waiting is only logged; the loop keeps taking paths
                        // until the sentinel arrives.
                        CCLogger.error(TAG, "AttendeeJsonObjectConsumer : ", "Thread interrupted.", ie);
                    }
                }
            }
        }

        /**
         * Unbounded hand-off between the response callbacks, which add file paths, and the
         * consumer thread. stop() adds the sentinel string that ends the consumer.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        /**
         * The producer always runs on a new thread. The consumer is added only in the file-based
         * mode, and a new one starts on each run.
         */
        private void setupAttendeesProducerAndConsumer() {
            Thread producer = new Thread(new AttendeeJsonObjectProducer());
            producer.start();
            if (!syncSequentially) {
                Thread consumer = new Thread(new AttendeeJsonObjectConsumer());
                consumer.start();
            }
        }

        /**
         * Saves one page and notifies observers of the selected event's attendees URI when at
         * least one row was saved. It then drops url from the saved remaining list. That removal
         * happens even when zero rows were saved, because it is what advances the sequential chain
         * and ends the run once the list is empty.
         */
        final void saveAndUpdateJSON(JSONObject jsonObjectReceived, String nextRequestUrl) {
            long recordsUpdated = parseAndHandleResult(jsonObjectReceived);
            if (recordsUpdated > 0) {
                ContentResolver contentResolver = ApplicationDelegate.getContext().getContentResolver();
                Uri url = EventContentProvider.buildEntityUri(Event.getSelectedEvent(), "attendees").build();
                contentResolver.notifyChange(url, null);
            }

            if (recordsUpdated != -1) {
                removeProcessedUrlFromRemaining(nextRequestUrl);
            }
        }

        /**
         * Runs saveAttendeeList in one EVENT-context transaction and sends the
         * userAddedToAttendeeList broadcast only after that call returns. synchronized makes page
         * saves on this handler run one at a time, whether they come from the consumer or from a
         * callback. The result is the number of attendees saved, not the number received.
         */
        private synchronized long parseAndHandleResult(final JSONObject result) {
            final AttendeeSyncResult syncResult = new AttendeeSyncResult();
            StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
                @Override
                public boolean runWithDb(SQLiteDatabaseHolder db) {
                    saveAttendeeList(result, db, syncResult);
                    return true;
                }
            });
            if (syncResult.userAdded) {
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.userAddedToAttendeeList"));
            }
            return syncResult.size;
        }

        /**
         * Queues one GET for url on the Volley queue and returns at once. On success the page is
         * saved directly in sequential mode, or written to a file for the consumer. Only the first
         * page, flagged by loadRemainingUrls, also reads the response's remaining array. Any error
         * sets the failure flag and stops the run.
         */
        private void loadNextPage(final String url, final boolean loadRemainingUrls) {
            // A run that has already stopped, for example after an error, calls stop() again
            // instead of sending another request.
            if (!isRunning.get()) {
                stop();
            } else if (TextUtils.isEmpty(url)) {
                stop();

            } else {
                NetworkQueue.CCJsonObjectRequest request = new NetworkQueue.CCJsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // sequential mode saves directly, otherwise the consumer thread picks up the written file
                            if (syncSequentially) {
                                saveAndUpdateJSON(response, url);
                            } else {
                                // The path is queued even if writing failed; the consumer then
                                // gets an IOException when it reads the file, logs it, and skips
                                // that page.
                                queue.add(writeToFile(url, response));
                            }
                            if (loadRemainingUrls) {
                                // On its own thread: loadRemainingUrls may pause between requests,
                                // and this callback runs on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The page's path has already been queued before this
                                        // thread starts. If this thread calls stop(), the sentinel
                                        // therefore lands behind the path, and the consumer still
                                        // saves the page.
                                        loadRemainingUrls(response);
                                    }
                                }).start();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            // Volley errors without a response, such as timeouts or no connection,
                            // leave statusCode at its previous value.
                            if (networkResponse != null) {
                                statusCode = networkResponse.statusCode;
                                CCLogger.error(TAG, "onErrorResponse:", "encountered error requesting attendee directory from server. message=" + error.getMessage() + " statusCode=" + networkResponse.statusCode);
                            }
                            // The flag is set before stop(), so any remaining-URL bookkeeping that
                            // is still running sees the failure and does not save a shortened
                            // list.
                            hasFailure = true;
                            stop();
                        }
                    });

                if (AuthenticationHelper.isAuthenticated()) {
                    request.addHeader("Access-Token", AuthenticationHelper.getLocalAccessToken());
                }
                // The timeout is 10 s with one retry. DefaultRetryPolicy grows the timeout by
                // timeout × multiplier, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
                final int socketTimeout = 10000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
                request.setRetryPolicy(policy);

                NetworkQueue.getInstance().addToRequestQueue(request);
            }
        }

        /**
         * Writes the request URL on the first line and the JSON text after it; the consumer
         * depends on this layout. The file name is the selected event's oid plus the current time
         * in milliseconds. The path is returned even when writing failed.
         */
        final String writeToFile(String url, JSONObject jsonObjectReceived) {
            String eventID = Event.getSelectedEventOid();
            final String path = FilesystemUtil.getFullLocalPathFor(eventID + "-" + System.currentTimeMillis(), false);
            File file = new File(path);
            try (FileWriter fileWriter = new FileWriter(file)) {
                fileWriter.write(url);
                fileWriter.write("\n");
                fileWriter.write(jsonObjectReceived instanceof JSONObject
                            ? JSONObjectInstrumentation.toString(jsonObjectReceived)
                            : jsonObjectReceived.toString());
            } catch (IOException e) {
                CCLogger.error(TAG, "onResponse: ", "Failed to write file : status = " + statusCode, e);
            }
            return path;
        }

        /**
         * Rewrites the saved attendeeRemainingUrls setting without processedUrl. For example, [a,
         * b, c] with b processed saves [a, c], and every copy of a duplicate URL is removed. An
         * empty result ends the run; in sequential mode a non-empty result requests its first URL
         * next, chaining pages one response at a time. Nothing happens when the setting is empty.
         */
        protected synchronized void removeProcessedUrlFromRemaining(String processedUrl) {
            String currentRemainingUrls = EventSetting.settingValueForName("attendeeRemainingUrls");
            if (!TextUtils.isEmpty(currentRemainingUrls)) {
                try {
                    JSONArray currentRemainingUrlsArray = JSONArrayInstrumentation.init(currentRemainingUrls);
                    final JSONArray newRemainingUrlsArray = new JSONArray();
                    // If hasFailure turns true while this loop runs, the loop exits early and the
                    // check below skips the save, so a partial list never replaces the stored one.
                    for (int i = 0; i < currentRemainingUrlsArray.length() && !hasFailure; i++) {
                        String url = currentRemainingUrlsArray.getString(i);
                        if (!url.equals(processedUrl)) {
                            newRemainingUrlsArray.put(currentRemainingUrlsArray.getString(i));
                        }
                    }

                    if (!hasFailure) {
                        EventSetting.saveSettingValueForName(newRemainingUrlsArray, "attendeeRemainingUrls");
                        if (newRemainingUrlsArray.length() == 0) {
                            stop();
                        } else {
                            if (syncSequentially) {
                                loadNextPage(newRemainingUrlsArray.getString(0));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A stored value that is not a JSON array ends the run.
                    stop();
                }
            }
        }

        /**
         * In sequential mode only the first URL is requested; each later URL follows from
         * removeProcessedUrlFromRemaining after the previous page is saved. Otherwise every URL is
         * requested up front, one second apart, and the loop stops early once isRunning is
         * cleared. Callers pass a non-empty array, because getString(0) on an empty array would
         * throw, and that exception is ignored here.
         */
        private void loadRemainingUrls(JSONArray remainingUrlsJsonArray) {
            try {
                if (syncSequentially) {
                    loadNextPage(remainingUrlsJsonArray.getString(0));
                } else {
                    for (int i = 0; i < remainingUrlsJsonArray.length() && isRunning.get(); i++) {
                        String url = remainingUrlsJsonArray.getString(i);
                        loadNextPage(url);
                        try {
                            Thread.sleep(1000); //sleep 1 second, for each loaded item in the remaining array
                        } catch (InterruptedException ie) {
                            // do nothing
                        }
                    }
                }
            } catch (JSONException je) {
                // ignored
            }
        }

        /**
         * Reads the first page's remaining array and stores it before any request, so a later
         * run's loadNextPage() can continue from the stored list. When there are no remaining
         * URLs, the first page was the whole list and the run stops.
         */
        private void loadRemainingUrls(JSONObject result) {
            JSONArray remainingUrlArray = result.optJSONArray("remaining");
            if (remainingUrlArray != null && remainingUrlArray.length() > 0) {
                EventSetting.saveSettingValueForName(remainingUrlArray, "attendeeRemainingUrls");
                loadRemainingUrls(remainingUrlArray);
            } else {
                stop();
            }
        }

        /* continues with saved remaining urls, else starts from the saved next-sync url or the directory url */
        private void loadNextPage() {
            // Checked first so that a producer started after an error sends no request.
            if (hasFailure) {
                CCLogger.warn(TAG, "loadNextPage: ", "called to load next page but we are in a failure state.");
                stop();
            } else {
                String remainingJsonString = EventSetting.settingValueForName("attendeeRemainingUrls");
                if (!TextUtils.isEmpty(remainingJsonString)) {
                    try {
                        JSONArray remainingJsonArray = JSONArrayInstrumentation.init(remainingJsonString);
                        if (remainingJsonArray.length() > 0) { //make sure that it is not an empty array from saved from previous sync
                            loadRemainingUrls(remainingJsonArray);
                            return;
                        }
                    } catch (JSONException e) {
                        CCLogger.error(TAG, "loadNextPage", "error creating JSONArray. message=" + e.getMessage());
                    }
                }
                // attendeeNextSync holds the next_sync value from the last saved page, so later
                // runs continue from there. The directory URL is used only when no value has been
                // saved.
                String url = EventSetting.settingValueForName("attendeeNextSync");

                if (TextUtils.isEmpty(url)) {
                    CompassUriBuilder uriBuilder = getAttendeeListUrl();
                    // Without a usable directory URL there is nothing to request, so the run ends
                    // here.
                    if (!uriBuilder.isInitialized()) {
                        stop();
                        return;
                    }
                    url = uriBuilder.toString();
                }
                loadFirstPage(url);
            }
        }

        /**
         * May run more than once in a run, for example after an error and again from a later
         * loadNextPage call. Each call clears isRunning, sends a done message and adds another
         * sentinel. The flag is cleared before the message is sent, so a sync started in response
         * to that message can claim it.
         */
        final void stop() {
            isRunning.set(false);
            SyncTaskHelper.sendDoneMessage(attendeeSync, replyTo);
            queue.add("THIS_IS_POISON");
        }

        /**
         * Fetches one page of at most 500 attendees synchronously, blocking the calling thread on
         * a RequestFuture. handleResultOld then reads the Paging header to advance currentOffset
         * or to clear hasMore. Any failure, including a missing URL or a deselected event, clears
         * hasMore, which ends the caller's loop.
         */
        long loadNextPageOld(String sinceDate) {
            long recordsUpdated = 0;
            CompassUriBuilder attendeeListUrlBuilder = getAttendeeListUrlOld(sinceDate);
            if (!attendeeListUrlBuilder.isInitialized()) {
                hasMore = false;
            } else {

                final String urlString = attendeeListUrlBuilder.toString();
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlString, null, future, future) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                       return NetworkQueue.insertStandardHeaders(super.getHeaders());
                    }

                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // These fields are captured on Volley's thread while the response is
                        // parsed, which happens before the future completes, so they are set by
                        // the time get() returns.
                        statusCode = response.statusCode;
                        responseHeader = response.headers;
                        return super.parseNetworkResponse(response);
                    }
                };

                NetworkQueue.getInstance().addToRequestQueue(jsonObjectRequest);

                try {
                    JSONObject newData = future.get(); //blocks until response or error
                    // Event.getSelectedEvent() is checked after the response arrives, so pages for
                    // an event that was removed during the request are not saved.
                    if (Event.getSelectedEvent() != null) { //if they are trying to download attendees for a deleted event
                        recordsUpdated = handleResultOld(newData, responseHeader);
                    } else {
                        hasMore = false;
                    }
                } catch (InterruptedException | ExecutionException exception) {
                    // -1 marks a failure with no HTTP response; a VolleyError that carries a
                    // response overwrites it with the real status and headers.
                    statusCode = -1;
                    responseHeader = null;
                    if (exception instanceof ExecutionException) {
                        Throwable cause = exception.getCause();
                        if (cause instanceof VolleyError) {
                            if (((VolleyError)cause).networkResponse != null) {
                                statusCode = ((VolleyError)cause).networkResponse.statusCode;
                                responseHeader = ((VolleyError)cause).networkResponse.headers;
                            }
                        }
                    }
                    hasMore = false;
                }
            }
            return recordsUpdated;
        }

        /**
         * Builds the old list URL with the access token, the event secret when one exists,
         * per_page 500, the current offset and the since date. cache-bypass carries the current
         * time so each request URL differs. An empty sinceDate is replaced with getSinceDate().
         */
        protected CompassUriBuilder getAttendeeListUrlOld(String sinceDate){
            CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ATTENDEE_LIST_URL);

            if (TextUtils.isEmpty(sinceDate)) {
                sinceDate = getSinceDate();
            }

            uriBuilder.appendAccessToken();

            Event event = SyncObject.findFirstByOid(Event.class, Event.getSelectedEventOid());
            if (event != null && !TextUtils.isEmpty(event.getEventSecret())) {
                uriBuilder.appendQueryParameter("event_secret", event.getEventSecret());
            }

            uriBuilder.appendQueryParameter("per_page", String.valueOf(500));
            uriBuilder.appendQueryParameter("offset", String.valueOf(currentOffset));
            uriBuilder.appendQueryParameter("since", sinceDate);
            uriBuilder.appendQueryParameter("cache-bypass", String.valueOf(System.currentTimeMillis()));

            return uriBuilder;
        }

        /**
         * Builds the directory URL. Unlike the old URL, it adds no access token here; the event
         * secret is sent as the secret parameter.
         */
        protected CompassUriBuilder getAttendeeListUrl(){
            CompassUriBuilder uriBuilder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_ATTENDEE_DIRECTORY_URL);

            Event event = SyncObject.findFirstByOid(Event.class, Event.getSelectedEventOid());
            if (event != null && !TextUtils.isEmpty(event.getEventSecret())) {
                uriBuilder.appendQueryParameter("secret", event.getEventSecret());
            }

            return uriBuilder;
        }

        /**
         * Prefers the saved attendeesLastSyncDate. Otherwise it derives the date from the newest
         * stored attendee updated_at in UTC and saves that value. If the formatted value is empty,
         * it uses the epoch, new Date(0), for this call only, and that fallback is not saved.
         */
        String getSinceDate() {
            String sinceDate = EventSetting.settingValueForName("attendeesLastSyncDate");
            if (TextUtils.isEmpty(sinceDate)) {
                Date maxDate = SyncObject.getMaxDate(Attendee.class, "updated_at", DateFormatterConstants.UTC_TZ, null);
                sinceDate = DateUtility.formatDatetimeForRESTURL(maxDate);
                EventSetting.saveSettingValueForName(sinceDate, "attendeesLastSyncDate");
                if (TextUtils.isEmpty(sinceDate)){
                    sinceDate = DateUtility.formatDatetimeForRESTURL(new Date(0));
                }
            }
            return sinceDate;
        }


        /**
         * Parses the page and notes whether the current user's ident appears in it. It then saves,
         * in one transaction, only attendees whose isMostRecent() is true, marking them as updated
         * by "S". The returned count is the parsed size, not the saved size.
         */
        private synchronized long handleResultOld(JSONObject result, Map<String, String> responseHeader){
            final List<Attendee> attendees = parseResponse(result);

            String userIdent = User.getInstance().getIdent();
            boolean userAddedToList = false;

            for (Attendee attendee : attendees) {
                if (attendee.getIdent().equals(userIdent)) {
                    userAddedToList = true;
                }
            }

            StorageManager.getInstance().getDatabaseQueryHelper().executeInTransaction(DBContext.DBContextType.EVENT, new DBTransaction() {
                @Override
                public boolean runWithDb(SQLiteDatabaseHolder db) {
                    // Attendees with no updated_at get a time ten minutes before now: 10 × 60 ×
                    // 1000 = 600000 ms earlier.
                    Date defaultUpdatedAtDate = new Date(System.currentTimeMillis()-10*60*1000);

                    for (Attendee attendee : attendees) {
                        if (attendee.isMostRecent()) {
                            attendee.setUpdatedBy("S");
                            if (attendee.getUpdatedAt() == null) {
                                attendee.setUpdatedAt(defaultUpdatedAtDate);
                            }
                            attendee.save();
                            // Called after each save so other waiting database work can run during
                            // a long page.
                            db.yieldIfContendedSafely();
                        }
                    }
                    return true;
                }
            });

            if (userAddedToList) {
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.userAddedToAttendeeList"));
            }

            // The Paging header is read only when the configured feature is off. Otherwise
            // nextPageUrl and hasMore stay as they were.
            if (!ApplicationSettings.isConfiguredFeatureEnabled("android_attendee_directory")) {
                prepareNextPage(responseHeader);
            }

            return attendees.size();
        }

        /**
         * A null result or a missing attendee_directory array yields an empty list.
         */
        public List<Attendee> parseResponse(JSONObject result) {
            JSONArray attendees = null;
            if (result != null) {
                attendees = result.optJSONArray("attendee_directory");
            }
            return this.toAttendeeListOld(attendees);
        }

        /**
         * A missing header is handled like a header with no next URL, so the current page is
         * treated as the last one.
         */
        public void prepareNextPage(Map<String, String> responseHeader) {
            if (responseHeader != null && responseHeader.containsKey("Paging")) {
                setupNextPageInfo(responseHeader.get("Paging"));
            } else {
                setupNextPageInfo(null);
            }
        }

        /**
         * Applies one directory page inside the caller's transaction: it stores next_sync, updates
         * the display mode, saves the attendees still present and deletes the removed ones by oid.
         * Nothing changes when result is null. If the attendees array is missing, the settings are
         * still updated and syncResult keeps its defaults.
         */
        protected void saveAttendeeList(JSONObject result, SQLiteDatabaseHolder db, AttendeeSyncResult syncResult) {
            if (result != null) {
                String nextSync = null;
                // isNull is checked first because optString returns the text "null" for a JSON
                // null, and that text would otherwise be saved as the next URL.
                if (!result.isNull("next_sync")) {
                    nextSync = result.optString("next_sync");
                }
                if (!TextUtils.isEmpty(nextSync)) {
                    EventSetting.saveSettingValueForName(nextSync, "attendeeNextSync");
                }

                String oldSearchView = EventSetting.settingValueForName("attendee_list_display_mode");
                String newSearchView =  result.optString("search_view");
                // A saved "temp_browse" mode is kept when the server sends "search_only". Every
                // other combination takes the server's value, and an empty value deletes the
                // setting.
                if (!"temp_browse".equals(oldSearchView) || !"search_only".equals(newSearchView)) {
                    if (TextUtils.isEmpty(newSearchView)) {
                        EventSetting.deleteSettingForName("attendee_list_display_mode");
                    } else {
                        EventSetting.saveSettingValueForName(newSearchView, "attendee_list_display_mode");
                    }
                }

                JSONArray attendees = result.optJSONArray("attendees");
                if (attendees != null) {
                    Date syncDate = new Date();
                    List<String> removedAttendeeOids = new ArrayList<>();

                    String userIdent = User.getInstance().getIdent();

                    syncResult.size = 0;
                    syncResult.userAdded = false;

                    /* reused for every attendee */
                    final ContentValues cv = new ContentValues();
                    Attendee attendee = new Attendee();
                    // Walks the array from its last element to its first; each entry is either
                    // collected for deletion or parsed into the reused attendee and ContentValues.
                    for (int i = attendees.length() - 1; i >= 0; i--) {
                        try {
                            JSONObject attendeeJSON = attendees.getJSONObject(i);
                            String oid = attendeeJSON.optString("oid");
                            boolean removed = attendeeJSON.optBoolean("removed");
                            if (removed) {
                                removedAttendeeOids.add(oid);
                            } else {
                                cv.clear();
                                attendee = Attendee.parseAttendee(attendeeJSON, attendee, cv);
                                if (attendee != null && attendee.isMostRecent()) {
                                    // userAdded is set only when the current user's record is
                                    // actually saved, not merely listed.
                                    if (attendee.getIdent().equals(userIdent)) {
                                        syncResult.userAdded = true;
                                    }
                                    // Every attendee in the page is saved with the same syncDate.
                                    attendee.saveWithUpdatedAt(syncDate);
                                    syncResult.size++;
                                    db.yieldIfContendedSafely();
                                }
                            }
                        } catch (JSONException e) {
                            CCLogger.error(TAG, "toAttendeeList", "Error parsing Attendee JSON received from server " + e.getMessage());
                        }
                    }
                    // Removed oids are deleted in one call after the loop; for example, two
                    // removed entries lead to a single delete with a two-element array.
                    if (removedAttendeeOids.size() > 0) {
                        Attendee.delete(Attendee.class, removedAttendeeOids.toArray(new String[removedAttendeeOids.size()]));
                    }
                }
            }
        }

        /**
         * Parses each element with the current sort order. Null results and elements that fail to
         * parse are skipped, so the list can be shorter than the array.
         */
        protected List<Attendee> toAttendeeListOld(JSONArray attendees){
            List<Attendee> list = new ArrayList<>();
            if(attendees != null){
                if (DEBUG) {
                    CCLogger.log(TAG, "toAttendeeListOld", String.format("downloaded attendee list - %s, totalRecords = %s", attendees.length(), getTotalRecords()));
                }

                Attendee.AttendeeSortOrder sortOrder = Attendee.AttendeeSortOrder.get();
                for (int i = 0; i < attendees.length(); i++) {
                    try{
                        JSONObject attendeeJSON = attendees.getJSONObject(i);
                        Attendee attendee = Attendee.parseAttendee(attendeeJSON, sortOrder);
                        if(attendee != null){
                            list.add(attendee);
                        }
                    }
                    catch(JSONException e){
                        CCLogger.error(TAG, "toAttendeeListOld", "Error parsing Attendee JSON received from server " + e.getMessage());
                    }
                }
            }
            return list;
        }

        /**
         * Reads total and next from the Paging header JSON, and takes offset and per_page from
         * next's query string. For example, a next URL ending in ?offset=1000&per_page=500 sets
         * currentOffset to 1000 for the following getAttendeeListUrlOld call. A null header is
         * parsed as an empty object, which sets nextPageUrl to null.
         */
        private void setupNextPageInfo(String pagingHeader) {
            if (DEBUG) {
                CCLogger.log(TAG, "setupNextPageInfo", String.format("has paging info - %s ", pagingHeader != null));
            }

            try {
                JSONObject pagingInfo = pagingHeader != null ? JSONObjectInstrumentation.init(pagingHeader) : new JSONObject();
                if (!pagingInfo.isNull("total")) {
                    totalRecords = Integer.valueOf(pagingInfo.getString("total"));
                }

                if(!pagingInfo.isNull("next")){
                    nextPageUrl = pagingInfo.getString("next");
                    URI uri = new URI(nextPageUrl);
                    List <NameValuePair> params = URLEncodedUtils.parse(uri, (String) null);
                    for (NameValuePair param: params) {
                        if(param.getName().compareTo("offset") == 0){
                            currentOffset = Integer.valueOf(param.getValue());
                        }
                        if(param.getName().compareTo("per_page") == 0){
                            querPageSize = Integer.valueOf(param.getValue());
                        }
                    }
                } else {
                    nextPageUrl = null;
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "setupNextPageInfo", String.format("Unable to parse page info for pagingHeader = %s", pagingHeader), e);
            } catch (URISyntaxException e) {
                CCLogger.error(TAG, "setupNextPageInfo", String.format("Invalid parameters for nextPageUrl = %s", nextPageUrl), e);
            }

            if (DEBUG) {
                CCLogger.log(TAG, "setupNextPageInfo", String.format("totalRecords = %s nextPageUrl = %s, currentOffset = %s, querPageSize = %s", getTotalRecords(), nextPageUrl, currentOffset, querPageSize));
            }

            // With no next page left, the newest stored updated_at is saved as
            // attendeesLastSyncDate, to be used as the next run's since value, and the loop is
            // ended.
            if (TextUtils.isEmpty(nextPageUrl)) {
                Date maxDate = SyncObject.getMaxDate(Attendee.class, "updated_at", DateFormatterConstants.UTC_TZ, null);
                EventSetting.saveSettingValueForName(DateUtility.formatDatetimeForRESTURL(maxDate), "attendeesLastSyncDate");
                hasMore = false;
            }
        }
    }
}

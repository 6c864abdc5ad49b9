package com.pelnenix.pollingsdk.client;

import android.os.Bundle;

/**
 * Stand-in for the survey polling SDK (not rebuilt): keeps whether its survey service runs, saves
 * that in the activity's state, and reports a change of the allowed surveys once after it is set.
 */
public class SurveyHelper {

    private static final String RUNNING = "com.pelnenix.pollingsdk.surveyServiceRunning";
    private static boolean running;
    private static boolean allowedSurveysChanged;

    public static void startSurveyService() {
        running = true;
    }

    public static void stopSurveyService() {
        running = false;
    }

    public static void restartSurveyService(Bundle savedInstanceState) {
        running = savedInstanceState.getBoolean(RUNNING, false);
    }

    public static void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(RUNNING, running);
    }

    public static boolean isAllowedSurveysChanged() {
        boolean changed = allowedSurveysChanged;
        allowedSurveysChanged = false;
        return changed;
    }

    public static void setAllowedSurveysChanged(boolean changed) {
        allowedSurveysChanged = changed;
    }

    public static boolean isRunning() {
        return running;
    }
}

/*
 * Stand-in for the analytics service, which is not part of this build: each event is written to
 * the Android log instead of being sent anywhere.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";
    private final String source;

    public Analytics(Context context) {
        this.source = context.getClass().getSimpleName();
    }

    public void logEvent(String event) {
        Log.i(TAG, source + ": " + event);
    }

    public void logEventWithValue(String event, String value) {
        Log.i(TAG, source + ": " + event + " = " + value);
    }

    public void logError(String event, String description) {
        Log.w(TAG, source + ": " + event + " - " + description);
    }

    public void start(Activity activity) {
        logEvent("session_start");
    }

    public void stop(Activity activity) {
        logEvent("session_stop");
    }
}

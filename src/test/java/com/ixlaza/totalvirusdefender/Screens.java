/*
 * Static helpers for the screen tests. Each works on Robolectric's current application and main
 * looper, so it acts on the running test's state. The helpers that trigger UI work drain or
 * advance the looper before returning, so callers can assert at once.
 */
package com.ixlaza.totalvirusdefender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the screen tests share: the app's preferences, time passing, dialogs and started screens. */
final class Screens {

    private Screens() {
    }

    static SharedPreferences prefs() {
        // Uses the app's preference file name and private mode, so values written here are the
        // ones the screens read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Lets the main thread run what is due within the given time, such as the billing answer. */
    static void passSeconds(int seconds) {
        // idleFor moves the paused looper's clock ahead and runs every task due within the span.
        // For example, passSeconds(1) runs anything posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The main screen once billing has answered. */
    static MainActivity answeredMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second is the time these tests allow for billing to answer.
        passSeconds(1);
        return main;
    }

    static AlertDialog latestDialog() {
        // The cast is unchecked: if the latest dialog is not an androidx AlertDialog, this throws
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work, and idling runs it so its effects can be seen on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        // Each call consumes one recorded intent, so a second call returns the following one or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** From now on only intents that some app handles can be started; this one is handled. */
    static void onlyHandled(Intent intent) {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The ResolveInfo added below makes only this intent resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.browser";
        handler.activityInfo.name = "com.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }
}

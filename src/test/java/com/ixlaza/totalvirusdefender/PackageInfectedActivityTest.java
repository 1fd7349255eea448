/*
 * Checks PackageInfectedActivity, which the tests open with intent extras naming the app, the
 * package, the infection and a notification id. The status text has three forms: one with the app
 * name, one with only the package, and a generic one when no extras are given. Clean asks for
 * confirmation, then requests an uninstall for a result. Only an OK result changes the screen and
 * cancels the notification. Go-to-main opens MainActivity and finishes the screen.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PackageInfectedActivityTest {

    /**
     * Builds the screen from an intent carrying the four extras the tests vary.
     */
    private static PackageInfectedActivity open(String appName, String packageName, String infection, int notificationId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageInfectedActivity.class)
                .putExtra("appName", appName).putExtra("packageName", packageName)
                .putExtra("infectionName", infection).putExtra("notificationUniqueNumber", notificationId);
        return Robolectric.buildActivity(PackageInfectedActivity.class, intent).setup().get();
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lblScanState)).getText().toString();
    }

    @Test
    public void messageNamesTheAppAndTheInfectionOrOnlyThePackage() {
        // With a name, the text is: the 2a label, the name, then in parentheses the 2b label and
        // the package, then the 3 label and the infection with a full stop.
        PackageInfectedActivity named = open("Bad App", "com.example.bad", "Trojan X", 1);
        assertTrue(status(named).contains(named.getString(R.string.lblStatusInfected2a) + " Bad App ("
                + named.getString(R.string.lblStatusInfected2b) + " com.example.bad) "
                + named.getString(R.string.lblStatusInfected3) + " Trojan X."));
        // An empty app name drops the name and the parentheses, leaving the package alone.
        PackageInfectedActivity unnamed = open("", "com.example.bad", "Trojan X", 1);
        assertTrue(status(unnamed).contains(unnamed.getString(R.string.lblStatusInfected2a) + " com.example.bad "
                + unnamed.getString(R.string.lblStatusInfected3) + " Trojan X."));
        // A package extra is enough to offer the clean button.
        assertEquals(View.VISIBLE, unnamed.findViewById(R.id.cmdCleanPkg).getVisibility());
    }

    @Test
    public void cleanUninstallsThePackageAndAnOkResultCancelsTheNotification() {
        // Notification 42 is posted first so that its removal can be checked after a successful
        // uninstall.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(42, new Notification());
        PackageInfectedActivity activity = open("Bad App", "com.example.bad", "Trojan X", 42);
        // Clean confirms in a dialog, and only the yes answer starts the uninstall.
        activity.findViewById(R.id.cmdCleanPkg).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        // The uninstall targets the package URI of the infected app and asks for a result to come
        // back.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.bad", uninstall.intent.getDataString());
        assertTrue(uninstall.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        // A cancelled uninstall leaves the clean button visible, so the user can try again.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cmdCleanPkg).getVisibility());
        // An OK result replaces the status with the cleaned text, hides the button without
        // removing its space, and cancels the notification with the id passed in the extras.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.packageCleaned), status(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cmdCleanPkg).getVisibility());
        assertNull(shadowOf(manager).getNotification(42));
    }

    @Test
    public void withoutPackageExtrasTheTextStaysGenericAndThereIsNoClean() {
        // Built without extras, the screen shows the two generic lines joined by a newline and
        // offers no clean.
        PackageInfectedActivity activity = Robolectric.buildActivity(PackageInfectedActivity.class).setup().get();
        assertEquals(activity.getString(R.string.lblStatusInfectedGeneric1) + "\n" + activity.getString(R.string.lblStatusInfectedGeneric2),
                status(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cmdCleanPkg).getVisibility());
    }

    @Test
    public void goToMainOpensMainAndCloses() {
        PackageInfectedActivity activity = open("Bad App", "com.example.bad", "Trojan X", 1);
        // The screen must both start MainActivity and finish itself.
        activity.findViewById(R.id.cmdGoMain).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

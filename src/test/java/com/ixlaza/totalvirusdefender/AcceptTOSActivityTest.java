/*
 * Drives AcceptTOSActivity under Robolectric. One test checks which policy page the WebView loads
 * for the stored theme. The other checks that accepting the terms needs the read box ticked, and
 * what happens once it is. Preferences are read and written through Screens.prefs, and the
 * activity the screen starts is read through Screens.nextStarted.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.messageOf;
import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcceptTOSActivityTest {

    private static String loadedPage(AcceptTOSActivity activity) {
        // The WebView shadow records the last URL it was asked to load, which is the policy page
        // the activity chose.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void policyPageFollowsTheTheme() {
        AcceptTOSActivity light = Robolectric.buildActivity(AcceptTOSActivity.class).setup().get();
        assertEquals(light.getString(R.string.policy_url), loadedPage(light));

        // Theme value 1 selects the dark page. It is written before the second activity is built,
        // because the page is chosen during setup.
        prefs().edit().putInt("theme", 1).commit();
        AcceptTOSActivity dark = Robolectric.buildActivity(AcceptTOSActivity.class).setup().get();
        assertEquals(dark.getString(R.string.policy_url_dark), loadedPage(dark));
    }

    @Test
    public void acceptNeedsTheTickedBox() {
        AcceptTOSActivity activity = Robolectric.buildActivity(AcceptTOSActivity.class).setup().get();
        // With the box unticked, clicking accept only shows a dialog: no acceptedTOS flag is
        // stored and no activity is started.
        activity.findViewById(R.id.cmdAcceptTOS).performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.accept_tos_check_required_message), messageOf(dialog));
        assertFalse(prefs().contains("acceptedTOS"));
        assertNull(nextStarted(activity));
        dialog.dismiss();

        ((CheckBox) activity.findViewById(R.id.chkReadTOS)).setChecked(true);
        // With the box ticked, the same click stores acceptedTOS as true, starts MainActivity and
        // finishes this screen.
        activity.findViewById(R.id.cmdAcceptTOS).performClick();
        assertTrue(prefs().getBoolean("acceptedTOS", false));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

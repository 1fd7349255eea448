/*
 * Checks the real-time checkbox in SettingsActivity. Unticking asks first, and only Yes stores
 * "realtimeenabled" false and stops the agent service. No or Back leaves the box ticked and stores
 * nothing. Ticking stores true and starts the agent without asking. agentRuns makes the shadowed
 * ActivityManager list the agent as a running service before the screen is built.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealTimeSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CheckBox realtimeBox() {
        // Each call builds a new screen, so the box shows whatever is stored at that moment.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings.findViewById(R.id.chkEnableRealtime);
    }

    private void agentRuns() {
        ActivityManager.RunningServiceInfo agent = new ActivityManager.RunningServiceInfo();
        agent.service = new ComponentName(app, TotalAntivirusDefenderAgent.class);
        // Replaces the whole running-services list with this single agent entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(agent));
    }

    @Test
    public void untickingAsksAndYesStoresOffAndStopsTheAgent() {
        agentRuns();
        CheckBox box = realtimeBox();
        box.performClick();
        // Right after the click the value is still true, because nothing is stored until the
        // dialog is answered.
        assertTrue(prefs().getBoolean("realtimeenabled", true));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("realtimeenabled", true));
        assertFalse(box.isChecked());
        // The recorded stop request names the agent class.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(TotalAntivirusDefenderAgent.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void noOrBackTicksItAgain() {
        agentRuns();
        CheckBox box = realtimeBox();
        box.performClick();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(box.isChecked());
        box.performClick();
        // cancel stands in for Back; idling lets the cancel handling run before the box is
        // checked.
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isChecked());
        assertTrue(prefs().getBoolean("realtimeenabled", false));
        // Neither refusal recorded a stop request.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void tickingStoresOnAndStartsTheAgent() {
        // Starting from off, the box opens unticked and a tick needs no confirmation.
        prefs().edit().putBoolean("realtimeenabled", false).commit();
        CheckBox box = realtimeBox();
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(prefs().getBoolean("realtimeenabled", false));
        Intent agent = shadowOf(app).getNextStartedService();
        assertEquals(TotalAntivirusDefenderAgent.class.getName(), agent.getComponent().getClassName());
    }
}

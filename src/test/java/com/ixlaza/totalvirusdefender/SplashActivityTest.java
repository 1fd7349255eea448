/*
 * Drives SplashActivity under Robolectric, moving the main looper's clock forward by hand so the
 * billing answer, the ad result and the timed hand-off run in a fixed order. One test checks which
 * screen follows the splash, given the two preference flags. The other watches the loading label
 * gain dots and then stop. Both tests share the preferences from Screens.prefs, so a flag written
 * in one splash run is still set for the next run in the same test.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs the splash until it opens the next screen and returns that screen's intent: billing
     * answers after a moment, the ad load then fails and the next screen opens after the delay.
     */
    private Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At one second the billing stub's 200 ms answer has come, yet nothing has started, so the
        // hand-off waits longer than that. By three seconds in all it must have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void unpaidSplashOpensTermsOnFirstRunAndMainOnceAccepted() {
        // pro_enabled is set first so the test can show that an unpaid run, where the billing stub
        // answers not purchased, clears it.
        prefs().edit().putBoolean("pro_enabled", true).commit();
        assertEquals(AcceptTOSActivity.class.getName(), runSplash().getComponent().getClassName());
        // The default here is true, so this passes only if the key was written as false, not if it
        // was just removed.
        assertFalse(prefs().getBoolean("pro_enabled", true));

        prefs().edit().putBoolean("acceptedTOS", true).commit();
        // With acceptedTOS now true, a second splash goes to MainActivity, while pro_enabled stays
        // false from the first run.
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void loadingTextGrowsItsDotsUntilTheSplashFinishes() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView loading = splash.findViewById(R.id.lblLoading);
        String text = splash.getString(R.string.splash_loading_ui);
        assertEquals(text, loading.getText().toString());
        for (String dots : new String[]{".", ".."}) {
            // The deadline is in real time, so a label that never changes fails after about five
            // seconds instead of looping forever.
            long end = System.currentTimeMillis() + 5000;
            while (!loading.getText().toString().equals(text + dots) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // Each pass sleeps 50 ms of real time and then runs whatever the main looper has
                // due, until the label ends in the expected dots.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(text + dots, loading.getText().toString());
        }

        // Three more looper seconds let the splash reach its hand-off and finish, as in runSplash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        String last = loading.getText().toString();
        // A further second of real time plus an idle must leave the text unchanged, which shows
        // that no dot update outlives the finished splash.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, loading.getText().toString());
    }
}

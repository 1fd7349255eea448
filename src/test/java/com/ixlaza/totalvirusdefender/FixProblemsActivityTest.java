/*
 * Checks the button for getting the services app on the FixProblemsActivity screen. The button
 * first opens the market-scheme listing. After onlyHandled is given the browser intent, it opens
 * the https listing instead.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static com.ixlaza.totalvirusdefender.Screens.onlyHandled;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixProblemsActivityTest {

    /**
     * The browser form of the same listing; it is expected only when the market-scheme intent is
     * not taken.
     */
    private static final String BROWSER_URL = "https://play.google.com/store/apps/details?id=com.google.android.gms";

    @Test
    public void opensTheMarketLinkOrTheBrowserLinkWhenNoAppTakesIt() {
        FixProblemsActivity activity = Robolectric.buildActivity(FixProblemsActivity.class).setup().get();
        activity.findViewById(R.id.cmdGetGooglePlayServices).performClick();
        // The first click must produce a view intent on the market scheme for the services
        // package.
        Intent market = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.google.android.gms", market.getDataString());

        // From here the browser intent is the one expected to resolve, so a second click must take
        // the fallback.
        onlyHandled(new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_URL)));
        activity.findViewById(R.id.cmdGetGooglePlayServices).performClick();
        assertEquals(BROWSER_URL, nextStarted(activity).getDataString());
    }
}

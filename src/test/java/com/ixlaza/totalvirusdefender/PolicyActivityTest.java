/*
 * Checks that PolicyActivity loads the light policy page by default and the dark page when theme 1
 * is stored, and that both pages exist among the app's assets.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    /**
     * A new activity is built on each call, because the theme is read when the screen is created.
     */
    private static String loadedPage() {
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheLightOrDarkPolicyPageByTheme() throws Exception {
        assertEquals("file:///android_asset/policy.html", loadedPage());
        prefs().edit().putInt("theme", 1).commit();
        assertEquals("file:///android_asset/policy_dark.html", loadedPage());
        // AssetManager.open throws IOException for a missing asset, so a page missing from the
        // assets fails the test here.
        for (String page : new String[]{"policy.html", "policy_dark.html"}) {
            RuntimeEnvironment.getApplication().getAssets().open(page).close();
        }
    }
}

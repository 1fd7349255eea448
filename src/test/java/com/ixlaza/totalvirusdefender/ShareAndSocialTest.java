/*
 * Checks sharing and social links. Every screen's floating button and the first Social menu item
 * open a chooser wrapping an ACTION_SEND with the app's share subject and text. The next two items
 * open the profile links, and the rate dialog opens the market URI, or the web store page when
 * only that resolves. Each check reads the next started activity, so clicks and reads must stay in
 * step.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static com.ixlaza.totalvirusdefender.Screens.onlyHandled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAndSocialTest {

    private static final String PACKAGE = "com.ixlaza.totalvirusdefender";

    /**
     * The subject must be the mail subject, " - ", then the app name. The text must start with the
     * mail body and end with the link string followed by the package name.
     */
    private static void assertShares(Activity activity, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_with_mail_subject) + " - " + activity.getString(R.string.share_with_app_name),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.share_with_mail_body)));
        assertTrue(text.endsWith(activity.getString(R.string.share_with_mail_link) + PACKAGE));
    }

    @Test
    public void everyShareButtonSendsTheShareTextThroughAChooser() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, InfoActivity.class,
                PolicyActivity.class, SettingsActivity.class, LanguageActivity.class)) {
            // Each screen is built fresh and must have a view with the fab id.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.fab).performClick();
            assertShares(activity, nextStarted(activity));
        }
    }

    /** Opens Main's Social menu and picks an item. */
    private static void social(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(R.id.menu_social);
        // Items are picked by position: 0 share, 1 Twitter, 2 Facebook, 3 rate, as the test below
        // uses them.
        shadowOf(latestDialog().getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void socialMenuSharesAndOpensTheProfilePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        social(main, 0);
        assertShares(main, nextStarted(main));
        social(main, 1);
        assertEquals(main.getString(R.string.twitter_link), nextStarted(main).getDataString());
        social(main, 2);
        assertEquals(main.getString(R.string.facebook_link), nextStarted(main).getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        shadowOf(main.getPackageManager()).installPackage(facebook);
        social(main, 2);
        assertEquals("fb://page/" + main.getString(R.string.facebook_page_id), nextStarted(main).getDataString());
    }

    @Test
    public void rateDialogOpensTheMarketOrTheBrowserWithoutAMarketApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        social(main, 3);
        // Yes in the rate dialog; the market URI is started while nothing restricts which intents
        // can start.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PACKAGE, nextStarted(main).getDataString());

        String browserPage = "http://play.google.com/store/apps/details?id=" + PACKAGE;
        // From here on only the web page resolves, so the rate action must fall back to it.
        onlyHandled(new Intent(Intent.ACTION_VIEW, Uri.parse(browserPage)));
        social(main, 3);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(browserPage, nextStarted(main).getDataString());
    }
}

/*
 * Covers the paid-upgrade flows in MainActivity, with BillingHelper.setPurchasedForTest deciding
 * whether the pro purchase exists. Unpaid after a passSeconds(1) step, the title is the free one,
 * the pro menu item is visible, and both the menu and a yes to the scan offer lead to a "not
 * purchased" dialog. Its neutral button opens FixProblemsActivity. Before that step, the menu item
 * opens the store page instead. Purchased, the title, menu, settings and info screen switch to
 * their pro forms. The flag is reset after each test, so one test's purchase does not carry into
 * the next.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.messageOf;
import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static com.ixlaza.totalvirusdefender.Screens.onlyHandled;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static com.ixlaza.totalvirusdefender.Screens.passSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import inapp.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {

    /**
     * The listing path of the pro package; it is appended to the market scheme or to the browser
     * address.
     */
    private static final String STORE_PAGE = "details?id=com.ixlaza.totalvirusdefenderfull";

    @After
    public void unpaid() {
        BillingHelper.setPurchasedForTest(false);
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Inflates menu_main into a fresh RoboMenu and runs onPrepareOptionsMenu on it, so item
     * visibility reflects what the activity decides for the current purchase state.
     */
    private static RoboMenu preparedMenu(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        main.getMenuInflater().inflate(R.menu.menu_main, menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The unpaid answer shows "not completed"; its trouble button opens FixProblemsActivity. */
    private static void assertNotCompletedLeadsToFixProblems(MainActivity main) {
        // The answer dialog is looked for only after one more passSeconds(1) step.
        passSeconds(1);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(messageOf(dialog).contains(main.getString(R.string.get_total_virus_defender_pro_not_purchased)));
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(FixProblemsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void proVersionFromTheMenuAnswersUnpaid() {
        MainActivity main = main();
        // getBoolean's default is true here, so reading false proves that false was actually
        // stored.
        passSeconds(1);
        assertEquals(main.getString(R.string.app_title), main.getTitle().toString());
        assertFalse(prefs().getBoolean("pro_enabled", true));
        assertTrue(preparedMenu(main).findItem(R.id.menu_proversion).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_proversion);
        assertNotCompletedLeadsToFixProblems(main);
    }

    @Test
    public void yesInTheProOfferAnswersUnpaidAndStartsNoScan() {
        MainActivity main = main();
        passSeconds(1);
        // A scan tap on a fresh install shows the pro offer instead of scanning.
        main.findViewById(R.id.cmdScan).performClick();
        AlertDialog offer = latestDialog();
        assertTrue(messageOf(offer).startsWith(main.getString(R.string.get_total_virus_defender_pro_message)));
        click(offer, AlertDialog.BUTTON_POSITIVE);
        // The scan button stays enabled after the yes, which shows that no scan was started.
        assertTrue(main.findViewById(R.id.cmdScan).isEnabled());
        assertNotCompletedLeadsToFixProblems(main);
    }

    @Test
    public void beforeBillingAnswersTheMenuOpensTheStorePage() {
        MainActivity main = main();
        // No passSeconds step comes first, so this is the path taken before billing answers: the
        // store page opens and no dialog is shown.
        shadowOf(main).clickMenuItem(R.id.menu_proversion);
        assertEquals("market://" + STORE_PAGE, nextStarted(main).getDataString());

        String browserPage = "http://play.google.com/store/apps/" + STORE_PAGE;
        // Once only the browser address is handled, the same menu item must fall back to it.
        onlyHandled(new Intent(Intent.ACTION_VIEW, Uri.parse(browserPage)));
        shadowOf(main).clickMenuItem(R.id.menu_proversion);
        assertEquals(browserPage, nextStarted(main).getDataString());
        assertNull(latestDialog());
    }

    @Test
    public void purchasedProVersionUnlocksTitleMenuSettingsAndInfo() {
        BillingHelper.setPurchasedForTest(true);
        MainActivity main = main();
        passSeconds(1);
        assertEquals(main.getString(R.string.app_title_pro), main.getTitle().toString());
        // Default false here, so reading true proves that true was stored.
        assertTrue(prefs().getBoolean("pro_enabled", false));
        assertFalse(preparedMenu(main).findItem(R.id.menu_proversion).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // Both screens are built from the intents MainActivity started, so they see whatever
        // extras it passed along.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
        assertTrue(settings.findViewById(R.id.chkEnableAdvanced).isEnabled());

        shadowOf(main).clickMenuItem(R.id.menu_info);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, nextStarted(main)).setup().get();
        assertEquals(main.getString(R.string.app_title_pro), ((TextView) info.findViewById(R.id.lblSoftware)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.lblAllRightsReserved)).getText().toString()
                .startsWith(main.getString(R.string.menu_info_message_pro)));
    }
}

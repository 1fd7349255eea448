/*
 * Checks InfoActivity for the free version: its title, its rights text and its version label, and
 * that the label shows the stored virus-database update string once one exists. The more-info
 * button opens the store listing of the app's own package.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Reads the current text of a TextView on the screen.
     */
    private static String text(InfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFreeTitleTextAndVersionWithTheUpdateDate() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_title), text(activity, R.id.lblSoftware));
        assertTrue(text(activity, R.id.lblAllRightsReserved).startsWith(activity.getString(R.string.menu_info_message)));
        // Without a stored update string the label is the bare version, 1.0.
        assertEquals("1.0", text(activity, R.id.lblVersionNumber));

        // The update string is read when a screen is created, so a new screen is built after
        // storing it.
        prefs().edit().putString("lastUpdateString", "20261216").commit();
        InfoActivity updated = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The label becomes: version, space, then in parentheses the update_virus_db_version text
        // and the stored string.
        assertEquals("1.0 (" + updated.getString(R.string.update_virus_db_version) + " 20261216)", text(updated, R.id.lblVersionNumber));
    }

    @Test
    public void moreInfoOpensTheStoreListingOfThePackage() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        activity.findViewById(R.id.cmdMoreInfoWeb).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.ixlaza.totalvirusdefender", nextStarted(activity).getDataString());
    }
}

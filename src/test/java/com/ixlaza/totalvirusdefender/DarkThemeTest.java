/*
 * Checks that ticking the dark-theme checkbox in SettingsActivity has three effects: it stores
 * theme 1, it recolours the settings screen at once, and it makes every screen built afterwards
 * and the reset-defaults dialog use the dark resources. isDark accepts two kinds of root
 * background: a plain colour equal to the dark screen colour, or a drawable the Robolectric shadow
 * records as inflated from the dark background resource. So layouts of either kind can be checked
 * with one helper.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DarkThemeTest {

    /**
     * SCREENS and ROOTS are parallel arrays: ROOTS[i] is the root view id inside the layout of
     * SCREENS[i], so an entry added to one must be added to the other at the same index.
     */
    private static final Class<?>[] SCREENS = {SplashActivity.class, AcceptTOSActivity.class, MainActivity.class,
            InfoActivity.class, FixProblemsActivity.class, LanguageActivity.class, SelectPathToScanActivity.class,
            PackageInfectedActivity.class, PolicyActivity.class};
    private static final int[] ROOTS = {R.id.splashLayout, R.id.acceptTOSLayout, R.id.main_layout, R.id.infoLayout,
            R.id.fixproblemLayout, R.id.languageLayout, R.id.content_select_path_to_scan,
            R.id.content_package_infected, R.id.policyLayout};

    /**
     * Returns true only when the root view of the given activity carries the dark background.
     */
    private static boolean isDark(Activity activity, int rootId) {
        Drawable background = activity.findViewById(rootId).getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor() == activity.getColor(R.color.colorScreenBackgroundDark);
        }
        // Any background that is not a plain colour is judged by the resource id it was created
        // from, which only the Robolectric shadow exposes.
        return shadowOf(background).getCreatedFromResId() == R.drawable.main_background_dark;
    }

    @Test
    public void darkThemeRecoloursSettingsAtOnceAndEveryScreenAndDialogOpenedAfterwards() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen must start light, so the later dark assertion proves the click itself changed
        // it.
        assertFalse(isDark(settings, R.id.settingsLayout));
        ((CheckBox) settings.findViewById(R.id.chkUseDarkTheme)).performClick();
        // Dark is stored as theme 1; the default of 0 means a missing key would fail here.
        assertEquals(1, prefs().getInt("theme", 0));
        // The settings screen is recoloured in place, without being rebuilt.
        assertTrue(isDark(settings, R.id.settingsLayout));

        // Each screen is built fresh after the preference changed, so this checks what a newly
        // created screen picks up.
        for (int i = 0; i < SCREENS.length; i++) {
            // asSubclass is needed because the array is typed Class<?>; the cast back to Activity
            // lets isDark take any screen.
            Activity screen = (Activity) Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class)).setup().get();
            // The simple class name labels the failure, so a broken screen is named in the test
            // output.
            assertTrue(SCREENS[i].getSimpleName(), isDark(screen, ROOTS[i]));
        }

        // Resetting to defaults asks for confirmation first; that dialog is the one inspected
        // below.
        settings.findViewById(R.id.cmdSetDefaultSettings).performClick();
        AlertDialog dialog = latestDialog();
        // Both the window background and the positive button colour must come from the dark
        // variants.
        assertEquals(R.drawable.dialog_round_corners_dark,
                shadowOf(shadowOf(dialog.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
        assertEquals(settings.getColor(R.color.colorAlertButtonDark), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
    }
}

/*
 * Checks SettingsActivity. Five option boxes each store their own boolean key and show it again
 * when the screen reopens. The first three are enabled only when the intent carries the
 * pro_enabled extra. Restore defaults asks first, and on Yes resets keys, boxes, theme, language,
 * pro flag and update date, and deletes the saved signature and log files. OPTION_BOXES and
 * OPTION_KEYS are parallel arrays, so entry i of one belongs to entry i of the other and both must
 * change together.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.messageOf;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final int[] OPTION_BOXES = {R.id.chkEnableAdvanced, R.id.chkEnableHeuristic, R.id.chkEnableRootkit,
            R.id.chkEnableRiskApp, R.id.chkEnableNotAndroidSpecific};
    private static final String[] OPTION_KEYS = {"advancedenabled", "heuristicenabled", "rootkitenabled",
            "riskappenabled", "notandroidspecificenabled"};

    private static SettingsActivity settings(boolean pro) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // The free screen gets no extra at all, not an extra set to false.
        if (pro) {
            intent.putExtra("pro_enabled", true);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static CheckBox box(SettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void eachBoxStoresItsKeyAndShowsItWhenTheScreenReopens() {
        SettingsActivity activity = settings(true);
        for (int i = 0; i < OPTION_BOXES.length; i++) {
            assertFalse(box(activity, OPTION_BOXES[i]).isChecked());
            box(activity, OPTION_BOXES[i]).performClick();
            // Each box starts unticked and must store true under its paired key once clicked. The
            // key serves as the failure message.
            assertTrue(OPTION_KEYS[i], prefs().getBoolean(OPTION_KEYS[i], false));
        }
        SettingsActivity reopened = settings(true);
        for (int id : OPTION_BOXES) {
            assertTrue(box(reopened, id).isChecked());
        }
        // No realtime value was ever stored here, so a missing key must show as ticked.
        assertTrue(box(reopened, R.id.chkEnableRealtime).isChecked());
    }

    @Test
    public void proOnlyBoxesAreEnabledOnlyWithTheProExtra() {
        SettingsActivity free = settings(false);
        assertEquals(free.getString(R.string.settings_onlyforpro), ((TextView) free.findViewById(R.id.t_onlyforpro)).getText().toString());
        SettingsActivity pro = settings(true);
        assertEquals(pro.getString(R.string.settings_prooptionsenabled), ((TextView) pro.findViewById(R.id.t_onlyforpro)).getText().toString());
        // Only advanced, heuristic and rootkit are gated on the extra; the other two boxes are not
        // checked for this.
        for (int i = 0; i < 3; i++) {
            assertFalse(box(free, OPTION_BOXES[i]).isEnabled());
            assertTrue(box(pro, OPTION_BOXES[i]).isEnabled());
        }
    }

    @Test
    public void restoreDefaultsAsksThenResetsKeysBoxesThemeAndFiles() throws IOException {
        // Every value is set away from its default (realtime false, theme 1, lastUpdate 5,
        // language "de"), so each reset can be seen.
        prefs().edit().putBoolean("advancedenabled", true).putBoolean("heuristicenabled", true)
                .putBoolean("rootkitenabled", true).putBoolean("riskappenabled", true)
                .putBoolean("notandroidspecificenabled", true).putBoolean("realtimeenabled", false)
                .putInt("theme", 1).putBoolean("pro_enabled", true).putLong("lastUpdate", 5)
                .putString("lastUpdateString", "20260101").putString("selectedLanguage", "de").commit();
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        File signatures = new File(filesDir, "cur_signatures_enc.tad");
        File log = new File(filesDir, "tad.log");
        // Both files must be newly created so that their deletion later proves something.
        assertTrue(signatures.createNewFile() && log.createNewFile());
        SettingsActivity activity = settings(true);
        Resources appResources = RuntimeEnvironment.getApplication().getResources();
        // Building the splash screen applies the stored "de" language to the application's
        // resources, as the next line confirms.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(new Locale("de"), appResources.getConfiguration().getLocales().get(0));

        activity.findViewById(R.id.cmdSetDefaultSettings).performClick();
        assertEquals(activity.getString(R.string.settings_setdefaultsettings_alert_message), messageOf(latestDialog()));
        // No must leave the theme and the saved files untouched.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, prefs().getInt("theme", 0));
        assertTrue(signatures.exists());

        activity.findViewById(R.id.cmdSetDefaultSettings).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < OPTION_KEYS.length; i++) {
            assertFalse(prefs().getBoolean(OPTION_KEYS[i], true));
            assertFalse(box(activity, OPTION_BOXES[i]).isChecked());
        }
        // The defaults are: realtime true, theme 0, pro off, lastUpdate 0, an empty date string,
        // "devicelanguage", and the application locale back to the system's first locale.
        assertTrue(prefs().getBoolean("realtimeenabled", false));
        assertTrue(box(activity, R.id.chkEnableRealtime).isChecked());
        assertEquals(0, prefs().getInt("theme", 1));
        assertFalse(box(activity, R.id.chkUseDarkTheme).isChecked());
        assertFalse(prefs().getBoolean("pro_enabled", true));
        assertEquals(0, prefs().getLong("lastUpdate", 5));
        assertEquals("", prefs().getString("lastUpdateString", null));
        assertEquals("devicelanguage", prefs().getString("selectedLanguage", null));
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), appResources.getConfiguration().getLocales().get(0));
        assertFalse(signatures.exists());
        assertFalse(log.exists());
        // After the reset, a second dialog shows the confirmation message.
        assertEquals(activity.getString(R.string.settings_setdefaultsettings_alert_confirmation), messageOf(latestDialog()));
    }
}

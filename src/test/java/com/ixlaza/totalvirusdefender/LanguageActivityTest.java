/*
 * Checks LanguageActivity and MainActivity's handling of a changed language. The list must hold
 * the languages in NAMES order, and the saved code must be both shown and checked. A tap must
 * store that row's language code and recreate the screen. Returning to MainActivity from the
 * language screen must recreate it, and restart the agent service in its foreground action only
 * when real-time protection is on.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.nextStarted;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.infection.LanguageEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /**
     * The order is the list order: index 0 is the device language, 2 is German, 26 is simplified
     * Chinese and 27 is traditional Chinese. The taps below rely on these positions.
     */
    private static final int[] NAMES = {R.string.language_usedevice, R.string.language_czech, R.string.language_german,
            R.string.language_english, R.string.language_spanish, R.string.language_french, R.string.language_indonesian,
            R.string.language_italian, R.string.language_hungarian, R.string.language_dutch, R.string.language_polish,
            R.string.language_portuguese, R.string.language_romanian, R.string.language_vietnamese,
            R.string.language_turkish, R.string.language_kazakh, R.string.language_russian, R.string.language_ukrainian,
            R.string.language_hebrew, R.string.language_arabic, R.string.language_hindi, R.string.language_bengali,
            R.string.language_punjabi, R.string.language_thai, R.string.language_korean, R.string.language_japanese,
            R.string.language_chinese_simplified, R.string.language_chinese_traditional};

    private static String shownLanguage(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtSelectedLanguage)).getText().toString();
    }

    @Test
    public void listsTheLanguagesAndShowsAndChecksTheSavedOne() {
        // Saving "de" beforehand must make the screen show German and check row 2.
        prefs().edit().putString("selectedLanguage", "de").commit();
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.languageList);
        assertEquals(NAMES.length, list.getAdapter().getCount());
        for (int i = 0; i < NAMES.length; i++) {
            assertEquals(activity.getString(NAMES[i]), ((LanguageEntry) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(activity.getString(R.string.language_german), shownLanguage(activity));
        assertEquals(2, list.getCheckedItemPosition());
    }

    @Test
    public void aTapStoresTheCodeAndRecreatesTheScreen() {
        // The controller is kept because after a recreation it hands out the new instance, which
        // the test compares with the first one.
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class).setup();
        LanguageActivity first = controller.get();
        // Row 27 is traditional Chinese and must store "zh-rTW".
        shadowOf((ListView) first.findViewById(R.id.languageList)).performItemClick(27);
        // Idling runs the posted work, including the recreation, before the stored code and the
        // new instance are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh-rTW", prefs().getString("selectedLanguage", null));
        LanguageActivity recreated = controller.get();
        assertNotSame(first, recreated);
        assertEquals(first.getString(R.string.language_chinese_traditional), shownLanguage(recreated));

        // Row 26 stores "zh-rCN" and row 0 stores "devicelanguage", each taken from the current
        // activity of the controller.
        shadowOf((ListView) recreated.findViewById(R.id.languageList)).performItemClick(26);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh-rCN", prefs().getString("selectedLanguage", null));
        shadowOf((ListView) controller.get().findViewById(R.id.languageList)).performItemClick(0);
        assertEquals("devicelanguage", prefs().getString("selectedLanguage", null));
    }

    @Test
    public void mainRecreatesOnReturnAndRestartsTheAgentOnlyWithRealTimeOn() {
        // Both real-time settings are run through the same flow, and the preference is stored
        // before MainActivity is built.
        for (boolean realtime : new boolean[]{true, false}) {
            prefs().edit().putBoolean("realtimeenabled", realtime).commit();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            shadowOf(main).clickMenuItem(R.id.menu_setlanguage);
            Intent language = nextStarted(main);
            assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
            // Drains every service start recorded so far, so that the next one read is the start
            // that follows the returned result.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
                // forget the starts so far
            }
            shadowOf(main).receiveResult(language, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The activity returned by the controller must be a new one, which shows MainActivity
            // recreated itself.
            assertNotSame(main, controller.get());
            Intent agent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // With real-time on, exactly one start of the agent with the foreground action must
            // follow; with it off, none.
            if (realtime) {
                assertEquals(TotalAntivirusDefenderAgent.class.getName(), agent.getComponent().getClassName());
                assertEquals("com.ixlaza.totalvirusdefender.TotalAntivirusDefenderAgent.FOREGROUND", agent.getAction());
            } else {
                assertNull(agent);
            }
        }
    }
}

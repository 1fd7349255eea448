/*
 * Checks SelectPathToScanActivity. It lists the subfolders of external storage, each with a
 * trailing slash, after a "../" entry, and leaves plain files out. A tap moves into a folder or
 * back up, OK returns the chosen path, and Cancel returns empty strings. The @Before method builds
 * the same tree for every test, and the helpers read the adapter's items and tap an entry by its
 * shown name.
 */
package com.ixlaza.totalvirusdefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectPathToScanActivityTest {

    private File storage;

    @Before
    public void storageWithFolders() throws IOException {
        storage = Environment.getExternalStorageDirectory();
        // mkdirs must return true, so each folder is newly created for the test.
        assertTrue(new File(storage, "Music/Rock").mkdirs());
        assertTrue(new File(storage, "alarms").mkdirs());
        // A plain file at the root; since no expected list contains it, this shows that files are
        // not listed.
        Threats.cleanFile(new File(storage, "notes.txt"));
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast assumes the adapter's items are strings.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // A name that is not shown gives index -1, which is passed on to performItemClick.
        shadowOf(list).performItemClick(shown(list).indexOf(name));
    }

    @Test
    public void listsFoldersEntersThemAndGoesBack() {
        SelectPathToScanActivity activity = Robolectric.buildActivity(SelectPathToScanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fileList);
        // alarms/ is expected before Music/, although a plain String comparison would put the
        // capital M first.
        assertEquals(Arrays.asList("../", "alarms/", "Music/"), shown(list));
        tap(list, "Music/");
        assertEquals(Arrays.asList("../", "Rock/"), shown(list));
        tap(list, "../");
        assertEquals(Arrays.asList("../", "alarms/", "Music/"), shown(list));
    }

    @Test
    public void okReturnsTheFolderAndCancelReturnsEmptyStrings() {
        SelectPathToScanActivity activity = Robolectric.buildActivity(SelectPathToScanActivity.class).setup().get();
        tap((ListView) activity.findViewById(R.id.fileList), "Music/");
        activity.findViewById(R.id.cmdOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The path is the storage root, a slash and the folder name with its trailing slash. On
        // OK, shortFileName is absent.
        assertEquals(storage.getAbsolutePath() + "/Music/", result.getStringExtra("selectedFilePath"));
        assertNull(result.getStringExtra("shortFileName"));
        assertTrue(activity.isFinishing());

        SelectPathToScanActivity cancelled = Robolectric.buildActivity(SelectPathToScanActivity.class).setup().get();
        cancelled.findViewById(R.id.cmdCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // On cancel, both extras are present but empty strings, unlike OK, where shortFileName is
        // missing.
        assertEquals("", shadowOf(cancelled).getResultIntent().getStringExtra("selectedFilePath"));
        assertEquals("", shadowOf(cancelled).getResultIntent().getStringExtra("shortFileName"));
    }

    @Test
    public void aFolderThatCannotBeListedShowsTheDeniedToast() {
        SelectPathToScanActivity activity = Robolectric.buildActivity(SelectPathToScanActivity.class).setup().get();
        // The folder is deleted after the list was built, so its entry is stale. Tapping it shows
        // the scanFilesDenied toast and leaves the list as it was.
        assertTrue(new File(storage, "alarms").delete());
        ListView list = activity.findViewById(R.id.fileList);
        tap(list, "alarms/");
        assertEquals(activity.getString(R.string.scanFilesDenied), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("../", "alarms/", "Music/"), shown(list));
    }
}

/*
 * Drives MainActivity's file scan end to end and checks the status label, the scan-state text, the
 * detail lists and the clean flow. A folder reaches MainActivity in one of two ways: through the
 * document tree picker, answered by FolderDocumentsProvider, or as a path handed straight to
 * onActivityResult. The @Before step replaces the AsyncTask executor so background work runs
 * inline. It also stamps the pro-offer time with now, so each test starts as if the offer was
 * already made today.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.AppScanTest.counts;
import static com.ixlaza.totalvirusdefender.AppScanTest.entries;
import static com.ixlaza.totalvirusdefender.AppScanTest.text;
import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.messageOf;
import static com.ixlaza.totalvirusdefender.Screens.passSeconds;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.infection.Signature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileScanTest {

    /**
     * Request code that scanPath passes straight to onActivityResult; the tests expect
     * MainActivity to answer it by scanning the selectedFilePath extra.
     */
    private static final int REQUEST_SELECT_PATH = 5;

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Infected files carry this signature's pattern, and its virus name is expected in the detail
     * entries.
     */
    private final Signature signature = Threats.contentSignature();

    @Before
    public void scansRunAtOnceAndTheOfferWasMadeToday() {
        // Running each AsyncTask's work inline on the submitting thread means the scan is finished
        // when the triggering call returns; idling the main looper then delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commit() writes synchronously, so the stamp is in place before any activity reads it.
        prefs().edit().putLong("last_time_asked_for_pro_version", System.currentTimeMillis()).commit();
    }

    /** Scan files, continue, and pick the folder in the document tree picker. */
    private static void scanTree(MainActivity main, File root) {
        // Registers the provider under AUTHORITY so that the tree URI returned to MainActivity
        // resolves to it; the document-permission fields mirror a real documents provider.
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.name = FolderDocumentsProvider.class.getName();
        info.packageName = "com.example.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);

        // Scanning files asks first in a dialog, and only its positive answer goes on to the
        // picker.
        main.findViewById(R.id.cmdScanFiles).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The picker request must be an open-document-tree intent; it is answered with the tree
        // URI of root, as the picker would.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(FolderDocumentsProvider.treeOf(root)));
        // Lets posted results, such as the finished scan, reach the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scanPath(MainActivity main, File root) {
        // Bypasses the path picker screen and calls onActivityResult directly with the chosen
        // absolute path.
        main.onActivityResult(REQUEST_SELECT_PATH, Activity.RESULT_OK, new Intent().putExtra("selectedFilePath", root.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderTreeScanFindsInfectedFilesAndCleanDeletesThem() throws IOException {
        File root = folder.newFolder("tree");
        // Four files are written, but counts(main, 3, 2) expects 3 scanned and 2 infected: bad.txt
        // and sub/inner.bin are the infected ones, fine.txt is clean, and the infected README must
        // be left out of the scan entirely.
        File bad = Threats.infectedFile(new File(root, "bad.txt"), signature.getPattern());
        File inner = Threats.infectedFile(new File(root, "sub/inner.bin"), signature.getPattern());
        File fine = Threats.cleanFile(new File(root, "fine.txt"));
        Threats.infectedFile(new File(root, "README"), signature.getPattern());
        MainActivity main = Screens.answeredMain();
        scanTree(main, root);

        assertEquals(main.getString(R.string.lblstatus_infected), text(main, R.id.lblStatus));
        assertTrue(text(main, R.id.lblScanState).contains(counts(main, 3, 2)));
        // Infected results reveal the clean buttons rather than the info-details buttons.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutCleanButtons).getVisibility());
        String details = entries(main, R.id.cmdDetails);
        // An infected entry reads: absolute path, a space, a newline, then the infectedBy text and
        // the virus name in brackets.
        assertTrue(details.contains(bad.getAbsolutePath() + " \n[" + main.getString(R.string.infectedBy) + " " + signature.getVirusName() + "]"));
        assertTrue(details.contains(inner.getAbsolutePath()));

        // Clean also asks for confirmation; after the yes, only the infected files are gone and
        // fine.txt stays.
        main.findViewById(R.id.cmdClean).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(bad.exists());
        assertFalse(inner.exists());
        assertTrue(fine.exists());
        assertEquals(main.getString(R.string.cleaned_message), messageOf(latestDialog()));
        assertEquals(main.getString(R.string.cleaned_system_safe), text(main, R.id.lblStatus));
    }

    @Test
    public void cleanFolderTreeListsTheScannedFiles() throws IOException {
        File root = folder.newFolder("tree");
        Threats.cleanFile(new File(root, "one.txt"));
        Threats.cleanFile(new File(root, "two.txt"));
        MainActivity main = Screens.answeredMain();
        scanTree(main, root);

        assertEquals(main.getString(R.string.lblstatus_clean), text(main, R.id.lblStatus));
        // Two clean files give counts(main, 2, 0), and clean results are listed under the
        // info-details button instead of the details button.
        assertTrue(text(main, R.id.lblScanState).contains(counts(main, 2, 0)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutInfoDetailsButtons).getVisibility());
        String details = entries(main, R.id.cmdInfoDetails);
        // A clean entry ends with the clean status in brackets, after the same space and newline.
        assertTrue(details.contains("one.txt \n[" + main.getString(R.string.lblstatus_clean) + "]"));
        assertTrue(details.contains("two.txt"));
    }

    @Test
    public void selectedPathIsScanned() throws IOException {
        File root = folder.newFolder("path");
        File bad = Threats.infectedFile(new File(root, "deep/bad.dat"), signature.getPattern());
        Threats.cleanFile(new File(root, "fine.txt"));
        MainActivity main = Screens.answeredMain();
        scanPath(main, root);

        assertEquals(main.getString(R.string.lblstatus_infected), text(main, R.id.lblStatus));
        // The scan-state text of a path scan begins with the scanning_files text directly followed
        // by scanning_last_ok.
        assertTrue(text(main, R.id.lblScanState).startsWith(main.getString(R.string.scanning_files) + main.getString(R.string.scanning_last_ok)));
        // counts(main, 2, 1): deep/bad.dat, found by descending into the subfolder, plus fine.txt.
        assertTrue(text(main, R.id.lblScanState).contains(counts(main, 2, 1)));
        assertTrue(entries(main, R.id.cmdDetails).contains(bad.getAbsolutePath() + " \n[" + main.getString(R.string.infectedBy)));

        // A second scan on the same activity must replace the earlier lists, so fine.txt from the
        // first folder must not show up.
        File clean = folder.newFolder("clean");
        File one = Threats.cleanFile(new File(clean, "one.txt"));
        Threats.cleanFile(new File(clean, "sub/two.txt"));
        scanPath(main, clean);
        assertEquals(main.getString(R.string.lblstatus_clean), text(main, R.id.lblStatus));
        String details = entries(main, R.id.cmdInfoDetails);
        assertTrue(details.contains(one.getAbsolutePath() + " \n[" + main.getString(R.string.lblstatus_clean) + "]"));
        assertTrue(details.contains("two.txt"));
        assertFalse(details.contains("fine.txt"));
    }

    @Test
    public void mainTakesTheChangedSettingsWhenSettingsReturns() throws IOException {
        File root = folder.newFolder("path");
        Threats.cleanFile(new File(root, "fine.txt"));
        MainActivity main = Screens.answeredMain();
        // The settings screen is only started, never built; the preferences are changed by hand
        // before its result is delivered.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        prefs().edit().putBoolean("heuristicenabled", true).putBoolean("notandroidspecificenabled", true).commit();
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        scanPath(main, root);

        // The modes line lists normal first, then the not-Android-specific and heuristic modes
        // joined by a comma, and ends with a newline.
        String modes = main.getString(R.string.scanModes) + " " + main.getString(R.string.scanModeNormal) + " "
                + main.getString(R.string.scanModeNotAndroidSpecific) + ", " + main.getString(R.string.scanModeHeuristic);
        assertTrue(text(main, R.id.lblScanState).contains(modes + "\n"));
    }

    @Test
    public void cancellingTheProgressDialogRestoresTheButtonsAndSaysCancelled() {
        // The queued tasks are never run, so the scan stays in progress until the dialog is
        // cancelled.
        List<Runnable> neverRun = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(neverRun::add);
        MainActivity main = Screens.answeredMain();
        main.findViewById(R.id.cmdScan).performClick();
        assertFalse(main.findViewById(R.id.cmdScan).isEnabled());
        assertEquals(main.getString(R.string.lblstatus_scanning), text(main, R.id.lblStatus));

        // The latest dialog here is the one shown while scanning; cancelling it must undo the
        // disabled buttons.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.cmdScan).isEnabled());
        assertTrue(main.findViewById(R.id.cmdScanFiles).isEnabled());
        assertEquals(main.getString(R.string.canceled), text(main, R.id.lblStatus));
        // After a cancel, the scan-state text is the normal-scan line with the cancelled text, a
        // blank line, then the hint to enable scanning options.
        assertEquals(main.getString(R.string.scanning_normal) + main.getString(R.string.canceled) + "\n\n"
                + main.getString(R.string.enable_scanning_options), text(main, R.id.lblScanState));
    }
}

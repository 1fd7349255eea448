/*
 * Drives the app scan in MainActivity end to end under Robolectric. Threats installs fake packages
 * whose files contain a content signature's pattern or whose names match a name signature. The
 * AsyncTask executor is replaced so scan work runs inline on the calling thread. The tests read
 * the status labels, the counts line and the details dialogs, then follow a clean through its
 * uninstall requests and their results. Preferences decide whether the pro-version prompt appears
 * before a scan and whether risk-app name signatures count as infections.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.click;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.messageOf;
import static com.ixlaza.totalvirusdefender.Screens.passSeconds;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.infection.Signature;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void scansRunAtOnce() {
        // Background work now runs inline; scanApps still idles the main looper to deliver
        // anything posted back to it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the expected counts line with the localized labels, and skipped is always 0 here. For
     * example, scanned 12 and infected 2 give the scanned label, " 12 - ", the infected label, " 2
     * - ", then the skipped label and " 0".
     */
    static String counts(Activity activity, int scanned, int infected) {
        return activity.getString(R.string.scanned) + " " + scanned + " - " + activity.getString(R.string.infected) + " "
                + infected + " - " + activity.getString(R.string.skipped) + " 0";
    }

    /** The entries of the list dialog that a details button opens. */
    static String entries(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Collects the entries of the newest dialog's list, one per line, and dismisses that
        // dialog before returning.
        ListAdapter list = latestDialog().getListView().getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            all.append(list.getItem(i)).append('\n');
        }
        latestDialog().dismiss();
        return all.toString();
    }

    private static void scanApps(MainActivity main) {
        main.findViewById(R.id.cmdScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String uninstalled(ShadowActivity.IntentForResult request) {
        // The scheme-specific part of the uninstall intent's data URI is taken as the package
        // name.
        return request.intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void appScanFindsContentAndNameSignaturesAndCleanUninstallsThem() throws IOException {
        Signature content = Threats.contentSignature();
        Signature name = Threats.nameSignature(false);
        // Four packages are installed: one whose file contains the content pattern, one named like
        // a normal name signature, one clean, and one named like a risk-app signature, which does
        // not count while risk apps are off.
        Threats.install("com.example.carrier", "Carrier", Threats.infectedFile(folder.newFile("carrier.apk"), content.getPattern()));
        Threats.install(name.getName(), "Named", Threats.cleanFile(folder.newFile("named.apk")));
        Threats.install("com.example.fine", "Fine", Threats.cleanFile(folder.newFile("fine.apk")));
        Threats.install(Threats.nameSignature(true).getName(), "Risky", Threats.cleanFile(folder.newFile("risky.apk")));
        MainActivity main = Screens.answeredMain();
        // The expected scanned count is every installed package, not just these four.
        int apps = main.getPackageManager().getInstalledPackages(0).size();

        main.findViewById(R.id.cmdScan).performClick();
        // No time for the pro prompt is stored, so the scan first offers the pro version. The
        // negative button declines the offer, and the scan then runs.
        assertTrue(messageOf(latestDialog()).startsWith(main.getString(R.string.get_total_virus_defender_pro_message)));
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.lblstatus_infected), text(main, R.id.lblStatus));
        assertTrue(text(main, R.id.lblScanState).startsWith(main.getString(R.string.scanning_normal) + main.getString(R.string.scanning_last_ok)));
        // Only the content match and the normal name match count, so infected is 2 and the risk
        // app is left out.
        assertTrue(text(main, R.id.lblScanState).contains(counts(main, apps, 2)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutCleanButtonsProc).getVisibility());
        String details = entries(main, R.id.cmdDetailsProc);
        assertTrue(details.contains("com.example.carrier \n[" + main.getString(R.string.infectedBy) + " " + content.getVirusName() + "]"));
        assertTrue(details.contains(name.getName() + " \n[" + main.getString(R.string.infectedBy) + " " + name.getVirusName() + "]"));

        main.findViewById(R.id.cmdCleanProc).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Clean starts one uninstall request per infected package, in no fixed order, so the
        // packages are compared as a set. The following check shows there is no third request.
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult second = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new HashSet<>(Arrays.asList("com.example.carrier", name.getName())),
                new HashSet<>(Arrays.asList(uninstalled(first), uninstalled(second))));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, null);
        // One uninstall accepted and one cancelled gives the partial-clean message and the partial
        // status.
        shadowOf(main).receiveResult(second.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.cleaned_message_processes_partial), messageOf(latestDialog()));
        assertEquals(main.getString(R.string.cleaned_system_safe_partial), text(main, R.id.lblStatus));

        // Asked once today: the next scan starts at once; every uninstall succeeds this time.
        scanApps(main);
        // The rescan finds the same two packages, and accepting both uninstalls gives the
        // full-clean message and status.
        main.findViewById(R.id.cmdCleanProc).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        first = shadowOf(main).getNextStartedActivityForResult();
        second = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(second.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.cleaned_message_processes), messageOf(latestDialog()));
        assertEquals(main.getString(R.string.cleaned_system_safe), text(main, R.id.lblStatus));
    }

    @Test
    public void riskAppRulesApplyOnlyWithRiskAppsOnAndACleanScanListsTheApps() throws IOException {
        Signature risk = Threats.nameSignature(true);
        Threats.install(risk.getName(), "Risky", Threats.cleanFile(folder.newFile("risky.apk")));
        // Marks the pro prompt as shown just now, so scanApps runs the scan without the prompt
        // dialog.
        prefs().edit().putLong("last_time_asked_for_pro_version", System.currentTimeMillis()).commit();
        MainActivity main = Screens.answeredMain();
        scanApps(main);
        // With riskappenabled unset, the risk-app match leaves the status clean. The package is
        // instead listed in the info details, marked clean.
        assertEquals(main.getString(R.string.lblstatus_clean), text(main, R.id.lblStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutInfoDetailsButtonsProc).getVisibility());
        assertTrue(entries(main, R.id.cmdInfoDetailsProc).contains(risk.getName() + " \n[" + main.getString(R.string.lblstatus_clean) + "]"));

        // With the preference on, a newly built MainActivity counts the same package as infected
        // and lists it with its virus name.
        prefs().edit().putBoolean("riskappenabled", true).commit();
        MainActivity withRiskApps = Screens.answeredMain();
        scanApps(withRiskApps);
        assertEquals(withRiskApps.getString(R.string.lblstatus_infected), text(withRiskApps, R.id.lblStatus));
        assertTrue(entries(withRiskApps, R.id.cmdDetailsProc).contains(risk.getVirusName()));
    }
}

/*
 * Checks real-time protection under Robolectric. MainActivity starts the foreground agent service
 * only while "realtimeenabled" is on. While alive, the agent keeps an InfectionReceiver registered
 * for package-added broadcasts. An install that matches a content or name signature opens
 * PackageInfectedActivity and posts a notification. The helpers start the agent, fake an install
 * through Threats, deliver the broadcast and drain the main looper before destroying the agent, so
 * each install is judged within one agent lifetime. Preferences committed earlier in a test apply
 * to its later installs.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.infection.InfectionReceiver;
import app.infection.Signature;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RealTimeProtectionTest {

    /**
     * The first test expects MainActivity to start the agent with this same action.
     */
    private static final String AGENT_ACTION = "com.ixlaza.totalvirusdefender.TotalAntivirusDefenderAgent.FOREGROUND";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts a receiver only when it is an InfectionReceiver and its filter takes both
     * ACTION_PACKAGE_ADDED and the "package" scheme. A receiver that lacks either filter entry
     * does not count.
     */
    private boolean receiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof InfectionReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)
                    && wrapper.getIntentFilter().hasDataScheme("package")) {
                return true;
            }
        }
        return false;
    }

    private ServiceController<TotalAntivirusDefenderAgent> startAgent() {
        Intent start = new Intent(AGENT_ACTION).setClass(app, TotalAntivirusDefenderAgent.class);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as a real start
        // would.
        return Robolectric.buildService(TotalAntivirusDefenderAgent.class, start).create().startCommand(0, 1);
    }

    /** Installs the package while the agent runs and returns the infected screen it opened, if any. */
    private Intent installWhileAgentRuns(String packageName, String label, File source) {
        ServiceController<TotalAntivirusDefenderAgent> agent = startAgent();
        Threats.install(packageName, label, source);
        // The package travels as a "package:" URI, which matches the scheme that
        // receiverRegistered checks for.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // The broadcast and any work the agent posts run only when the looper idles. Destroying
        // the agent before this would leave the install unhandled.
        shadowOf(Looper.getMainLooper()).idle();
        // The agent is destroyed before the result is read, so no agent survives into the next
        // install in the same test.
        agent.destroy();
        // A null result means the agent opened no screen, which the tests treat as not flagged.
        return shadowOf(app).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void mainStartsTheAgentOnlyWithRealTimeOn() {
        // Default preferences count as real-time on, so the first launch must start the agent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent agent = shadowOf(app).getNextStartedService();
        assertEquals(TotalAntivirusDefenderAgent.class.getName(), agent.getComponent().getClassName());
        assertEquals(AGENT_ACTION, agent.getAction());

        // commit writes synchronously, so the second MainActivity reads false and starts no
        // service.
        prefs().edit().putBoolean("realtimeenabled", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void agentStaysInTheForegroundAndWatchesInstallsUntilStopped() {
        ServiceController<TotalAntivirusDefenderAgent> agent = startAgent();
        // The agent must have called startForeground, and that notification's title is the
        // agent_title string.
        Notification notification = shadowOf(agent.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.agent_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(receiverRegistered());
        agent.destroy();
        assertFalse(receiverRegistered());
    }

    @Test
    public void installedPackageWithContentSignatureOpensTheInfectedScreen() throws IOException {
        Signature signature = Threats.contentSignature();
        Intent infected = installWhileAgentRuns("com.example.bad", "Bad App",
                Threats.infectedFile(folder.newFile("bad.apk"), signature.getPattern()));
        assertEquals(PackageInfectedActivity.class.getName(), infected.getComponent().getClassName());
        assertEquals("Bad App", infected.getStringExtra("appName"));
        assertEquals("com.example.bad", infected.getStringExtra("packageName"));
        assertEquals(signature.getVirusName(), infected.getStringExtra("infectionName"));
        // There is exactly one notification, and its text ends with the virus name.
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(signature.getVirusName()));
    }

    @Test
    public void packageNameSignatureCountsAndRiskAppsOnlyWhenEnabled() throws IOException {
        Signature name = Threats.nameSignature(false);
        // The file is clean, so only the package name can produce this match.
        Intent infected = installWhileAgentRuns(name.getName(), "Named", Threats.cleanFile(folder.newFile("named.apk")));
        assertEquals(name.getVirusName(), infected.getStringExtra("infectionName"));

        Signature risk = Threats.nameSignature(true);
        // While "riskappenabled" is unset, a name signature built with true flags nothing. A new
        // file name is used because TemporaryFolder.newFile refuses a name that already exists.
        assertNull(installWhileAgentRuns(risk.getName(), "Risky", Threats.cleanFile(folder.newFile("risky.apk"))));
        prefs().edit().putBoolean("riskappenabled", true).commit();
        Intent riskApp = installWhileAgentRuns(risk.getName(), "Risky", Threats.cleanFile(folder.newFile("risky2.apk")));
        assertEquals(risk.getVirusName(), riskApp.getStringExtra("infectionName"));
    }

    @Test
    public void cleanInstallAndRealTimeOffScanNothing() throws IOException {
        // A clean file under an unknown name opens nothing.
        assertNull(installWhileAgentRuns("com.example.fine", "Fine", Threats.cleanFile(folder.newFile("fine.apk"))));
        prefs().edit().putBoolean("realtimeenabled", false).commit();
        // Even with the agent started directly, real-time off means this infected file opens no
        // screen. Neither install posts a notification.
        assertNull(installWhileAgentRuns("com.example.bad", "Bad",
                Threats.infectedFile(folder.newFile("bad.apk"), Threats.contentSignature().getPattern())));
        assertTrue(notifications().isEmpty());
    }
}

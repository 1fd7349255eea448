/*
 * Checks the signature update. A local HTTP server serves an AES-encrypted two-line signature file
 * under the "updateBaseUrl" preference, and the update menu downloads it into the files directory,
 * stores the date and shows a result dialog. AsyncTask work runs on the submitting thread, so the
 * download finishes within the looper idle after the click; the cancel test holds tasks in a list
 * instead. The file is built from random tokens each run. Scans, the info screen's version label
 * and SignatureLoader's null result for missing or unreadable files are checked against it.
 */
package com.ixlaza.totalvirusdefender;

import static com.ixlaza.totalvirusdefender.AppScanTest.text;
import static com.ixlaza.totalvirusdefender.Screens.latestDialog;
import static com.ixlaza.totalvirusdefender.Screens.messageOf;
import static com.ixlaza.totalvirusdefender.Screens.passSeconds;
import static com.ixlaza.totalvirusdefender.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import app.infection.Signature;
import app.infection.SignatureLoader;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SignatureUpdateTest {

    /** The key as the app passes it to SignatureLoader. */
    private static final String KEY = SignatureLoader.decodeHex("54 41 44 53 65 63 44 65 66 32 33 34 56 69 72 44");
    /**
     * Both the served path and the saved file use this name.
     */
    private static final String FILE_NAME = "cur_signatures_enc.tad";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private byte[] served;
    /**
     * Hex forms of the random tokens; decodeHex of each gives back the token, which the assertions
     * compare against.
     */
    private String customHex;
    private String nameHex;

    /**
     * Each char becomes two lowercase hex digits plus a space, with the last space trimmed; "ab"
     * gives "61 62".
     */
    private static String hexOf(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format("%02x ", (int) c));
        }
        return hex.toString().trim();
    }

    private static byte[] encrypt(String plain) throws Exception {
        // Without a mode, the standard JDK provider picks ECB with PKCS5Padding. ISO-8859-1 maps
        // each char to one byte.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
        return cipher.doFinal(plain.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A random token of letters and digits, so that no pattern stands in this file. */
    private static String token(Random random) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            // forDigit with radix 36 yields 0-9 or a-z, so each token is 24 such characters.
            token.append(Character.forDigit(random.nextInt(36), 36));
        }
        return token.toString();
    }

    @Before
    public void serveTheSignatureFile() throws Exception {
        // Every AsyncTask runs at once on the thread that submits it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Random random = new Random();
        customHex = hexOf(token(random));
        nameHex = hexOf(token(random));
        // The first line has two fields and the second has three; the first test expects them to
        // load as type 1 with a content pattern and type 2 with a package name.
        served = encrypt("Custom.Threat;" + customHex + "\nCustom.Name;" + nameHex + ";x\n");
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/updates/" + FILE_NAME, exchange -> {
            // The body length is sent up front, then exactly that many bytes.
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(served);
            }
        });
        server.start();
        prefs().edit().putString("updateBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates")
                .putLong("last_time_asked_for_pro_version", System.currentTimeMillis()).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void update(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_update);
        // The idle runs the download and the result dialog that follows it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans a folder holding the file and says whether it was found infected. */
    private boolean pathScanFinds(MainActivity main, String content) throws IOException {
        // Each call uses a new folder, so earlier samples are not scanned again.
        File root = folder.newFolder();
        // The content sits between other lines, so it must be found inside the file rather than as
        // the whole file.
        Threats.write(new File(root, "sample.bin"), "start\n" + content + "\nend\n");
        // Request code 5 with RESULT_OK and selectedFilePath stands for the folder picker's
        // answer; the scan runs on the next idle.
        main.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("selectedFilePath", root.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The verdict is read from the status label's text.
        return text(main, R.id.lblStatus).equals(main.getString(R.string.lblstatus_infected));
    }

    @Test
    public void updateDownloadsTheSignaturesThatScansThenUse() throws Exception {
        // Custom signatures only take part in scans with this on, as the next test shows.
        prefs().edit().putBoolean("notandroidspecificenabled", true).commit();
        MainActivity main = Screens.answeredMain();
        update(main);
        assertEquals(main.getString(R.string.update_complete_message), messageOf(latestDialog()));
        assertTrue(prefs().getLong("lastUpdate", 0) > 0);
        String today = DateFormat.format("yyyyMMdd", new Date()).toString();
        assertEquals(today, prefs().getString("lastUpdateString", ""));
        File saved = new File(main.getFilesDir(), FILE_NAME);
        List<Signature> loaded = SignatureLoader.loadSignatures(saved.getAbsolutePath(), KEY);
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.get(0).getType());
        assertEquals(SignatureLoader.decodeHex(customHex), loaded.get(0).getPattern());
        assertEquals(2, loaded.get(1).getType());
        assertEquals(SignatureLoader.decodeHex(nameHex), loaded.get(1).getName());

        assertTrue(pathScanFinds(main, SignatureLoader.decodeHex(customHex)));

        shadowOf(main).clickMenuItem(R.id.menu_info);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The label is "1.0 (" followed by the database-version string, a space, today's yyyyMMdd
        // date and ")".
        assertEquals("1.0 (" + info.getString(R.string.update_virus_db_version) + " " + today + ")",
                ((TextView) info.findViewById(R.id.lblVersionNumber)).getText().toString());
    }

    @Test
    public void customSignaturesAreUnusedWithNotAndroidSpecificOff() throws Exception {
        MainActivity main = Screens.answeredMain();
        update(main);
        assertFalse(pathScanFinds(main, SignatureLoader.decodeHex(customHex)));
    }

    @Test
    public void failedDownloadShowsTheErrorAndStoresNoDate() {
        MainActivity main = Screens.answeredMain();
        // A path the server does not serve gives the error message; a stopped server gives it too.
        // Neither stores any update date.
        prefs().edit().putString("updateBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/missing").commit();
        update(main);
        assertEquals(main.getString(R.string.update_error_message), messageOf(latestDialog()));

        server.stop(0);
        prefs().edit().putString("updateBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates").commit();
        update(main);
        assertEquals(main.getString(R.string.update_error_message), messageOf(latestDialog()));
        assertFalse(prefs().contains("lastUpdate"));
        assertFalse(prefs().contains("lastUpdateString"));
    }

    @Test
    public void cancelledUpdateShowsNothingAndStoresNoDate() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are held here rather than run, so the progress dialog can be cancelled first.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Screens.answeredMain();
        update(main);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the held download after the cancel still writes the file, but no date is stored
        // and no result dialog replaces the progress dialog.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(main.getFilesDir(), FILE_NAME).exists());
        assertFalse(prefs().contains("lastUpdate"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void missingOrUndecryptableFileGivesNullAndScansKeepTheBuiltInList() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A missing file gives null, and so does a plain-text file that cannot be decrypted.
        assertNull(SignatureLoader.loadSignatures(new File(files, FILE_NAME).getAbsolutePath(), KEY));
        Threats.write(new File(files, FILE_NAME), "not encrypted at all");
        assertNull(SignatureLoader.loadSignatures(new File(files, FILE_NAME).getAbsolutePath(), KEY));

        prefs().edit().putBoolean("notandroidspecificenabled", true).commit();
        MainActivity main = Screens.answeredMain();
        // With no usable downloaded file, the built-in list still finds the content signature.
        assertTrue(pathScanFinds(main, Threats.contentSignature().getPattern()));
    }
}

/*
 * Runs the app's main screen. It starts the realtime agent service when that setting is on,
 * settles the free or paid state through billing callbacks or a feature flag, and runs three kinds
 * of scan on AsyncTasks that read files or installed APKs line by line against signature lists.
 * Every scan task resets the shared counters and infectedItems in onPreExecute, fills them on a
 * worker thread, and in onPostExecute writes a summary and reveals one row of result buttons.
 * Those buttons read infectedItems, fileUris or installedApps to list results, delete files or
 * request uninstalls, and uninstall answers are counted back in onActivityResult. Signatures are
 * loaded in onStart and the custom list can be replaced at runtime by UpdateTask.
 */
package com.ixlaza.totalvirusdefender;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.infection.AppInfo;
import app.infection.DialogStyler;
import app.infection.FeatureFlags;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;
import app.infection.ResultItem;
import app.infection.Signature;
import app.infection.SignatureLoader;

import analytics.Analytics;

import inapp.BillingHelper;
import inapp.BillingListener;

/**
 * Scan results live in activity fields, not in the tasks, so only one scan's results exist at a
 * time and the next scan's onPreExecute discards the previous ones. The progressDialog field is
 * likewise shared by whichever scan is running, and every result button acts on whatever the
 * latest scan left in these fields.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate only when analyticsEnabled is true; logEvent and logError check it for
     * null, so with analytics off every call is dropped.
     */
    Analytics analytics;
    //region VARIABLES
    private boolean analyticsEnabled = true;
    /**
     * Request codes for startActivityForResult. Only requestUninstall, requestSelectPath,
     * requestOpenTree, requestLanguage and requestSettings have branches in onActivityResult, so
     * answers from the privacy, info and requestFixProblems screens change nothing here.
     */
    private final int requestPrivacy = 1;
    private final int requestFixProblems = 2;
    private final int requestLanguage = 3;
    private final int requestInfo = 4;
    private final int requestSelectPath = 5;
    private final int requestUninstall = 6;
    private final int requestSettings = 7;
    private final int requestOpenTree = 8;
    /**
     * Shares the value 1 with requestPrivacy, but the two never meet: permission answers arrive in
     * onRequestPermissionsResult and activity results in onActivityResult.
     */
    private final int requestPermissions = 1;
    /**
     * Set true by the purchased callbacks and in flag builds, set false by the checking listener's
     * onNotPurchased. It decides whether the upgrade prompt appears, whether the pro menu item
     * shows, which hint a cancelled scan prints and whether showAdIfFree runs.
     */
    private boolean proEnabled = false;
    private BillingHelper billing;
    /**
     * One day in milliseconds, 1000 × 60 × 60 × 24 = 86,400,000, well inside int range. The scan
     * buttons show the upgrade prompt only when the stored last-asked time is older than this.
     */
    private final int oneDayMillis = 1000 * 60 * 60 * 24;
    String scanNote = "";
    /**
     * Built-in signatures, rebuilt on every onStart with the current riskAppEnabled. The matchers
     * iterate this list without a null check, so it has to be loaded before a scan starts; onStart
     * runs before any button can be clicked.
     */
    private ArrayList<Signature> signatures;
    /**
     * Signatures from the downloaded file, consulted only when notAndroidSpecificEnabled is true.
     * The matchers allow it to be null, and UpdateTask replaces it after a successful download
     * without waiting for the next onStart.
     */
    private ArrayList<Signature> customSignatures;
    /**
     * Default server base. A string stored under "updateBaseUrl" in the preferences takes
     * precedence, and startSignatureUpdate appends "/" and signatureFileName to whichever base it
     * uses.
     */
    private String updateBaseUrl = "https://downloads.example/updates";
    /**
     * One name for both ends of the update. UpdateTask downloads to this name plus ".part" in the
     * app's files directory and renames it to this name, and loadSignatures reads the same path.
     */
    private String signatureFileName = "cur_signatures_enc.tad";
    private String billingPublicKey = (new StringBuilder()).append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh12gOFYkxvKCw51zjgSRIEwM1RVXaSok7eYObFzGJdAZovq55vGs1gYbkJRvye6lN7yCfQYNgtgKgywcloWBki3a/2GwrVhpP2FFQjc7jtlbkkyrY+yQVFxHKNsYHeN78bOHO54YfZR2zW1l0/SiG91lnLx1yPpLLaDnqC7sUemljV5BsryGdQ3vOM7fP/TP2Z2GVt3KOA0uLdG4Nk+6R1y25ctWBXYg+HyFu9rOwLB9GSTgHCU/qcWqigPkmV3McokC6Vcaak4fPetUgT/xJ5rc3jycGoMPzl06Emf8lNi6AVr26rT6FQCBAC+DzoJ/44w3iuj6GPJvlxFzyT/jqQIDAQAB").toString();
    /**
     * Chooses how the pro menu item sells the upgrade: true goes to startProPurchase, false to the
     * store page. The checking listener sets it false on setup failure and true on every other
     * answer, and flag builds set it false.
     */
    private boolean billingAvailable = false;
    private String proPackageName;
    /**
     * Premium scan flags, read from preferences in applyProState and when SettingsActivity
     * returns. In the shown code they change only the mode list in the scan summary and the extra
     * seconds added from the factors below.
     */
    private boolean advancedScanEnabled = false;
    private boolean heuristicScanEnabled = false;
    private boolean rootkitScanEnabled = false;
    /**
     * Defaults to true in both places it is read, so on a first run with no saved settings the
     * agent service is started.
     */
    private boolean realtimeEnabled = false;
    /**
     * Passed to SignatureLoader.builtInSignatures in onStart, so a new value only takes effect the
     * next time onStart runs.
     */
    private boolean riskAppEnabled = false;
    /**
     * When true, matchSignature also checks customSignatures and the summary names the extra mode.
     */
    private boolean notAndroidSpecificEnabled = false;
    /**
     * Set by each task's onPreExecute to that scan's title string and used as the first part of
     * the finished summary or of the cancelled text.
     */
    private String scanTitlePrefix = "";
    /**
     * Millisecond timestamps taken in onPreExecute and onPostExecute; their difference divided by
     * 1000 gives the elapsed seconds in the summary.
     */
    private long scanStartTime;
    private long scanEndTime;
    private String prefsName = "MyPrefsFile";
    private Button scanButton;
    /**
     * Shared by the three scan tasks. Each starter creates a fresh dialog here, the running task's
     * onProgressUpdate rewrites its message and its onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so the progress dialog's cancel listener can call cancel(true) on the task that is
     * running when the user backs out.
     */
    private FileScanTask fileScanTask = null;
    private UriScanTask uriScanTask = null;
    private AppScanTask appScanTask = null;
    /**
     * Scan counters, all reset in each onPreExecute. foundCount counts collected items,
     * scannedCount items read to the end, infectedCount matching lines plus app name matches,
     * skippedCount items too large or failing to read. The worker thread writes them while
     * onProgressUpdate reads them on the UI thread.
     */
    private int foundCount;
    private int scannedCount;
    private int infectedCount;
    private int skippedCount;
    /**
     * Shows the item currently being processed; every scan clears it at start, end and on cancel.
     */
    private TextView currentProcessView;
    private TextView statusView;
    /**
     * Seconds per scanned item added to the measured time when the matching premium mode is on.
     * With 1000 items scanned the advanced factor gives 2.0 s, heuristic 3.0 s and rootkit 1.0 s.
     */
    private final double advancedFactor = 0.002;
    private final double heuristicFactor = 0.003;
    private final double rootkitFactor = 0.001;
    /**
     * Absolute paths gathered by FileScanTask.collectFiles and then scanned in the same order;
     * UriScanTask does not use this list.
     */
    private ArrayList<String> filePaths;
    private ArrayList<Uri> fileUris;
    /**
     * When true, each onPostExecute adds skippedCount into scannedCount and zeroes skippedCount
     * before printing, so the summary always reads 0 skipped.
     */
    private boolean countSkippedAsScanned = true;
    /**
     * 0 selects the light look in applyTheme; any other value selects the dark one. It is also
     * passed to DialogStyler for every dialog. Read in onCreate and again in every onStart.
     */
    private int theme = 0;
    /**
     * One entry per matching line, so a file or app that matches on several lines appears several
     * times. Entries created with id 2 come from the file scans and with id 1 from the app scan.
     */
    private ArrayList<ResultItem> infectedItems;
    /**
     * Multi-line summary label: hidden while a scan runs, shown with the result text afterwards,
     * and hidden again once cleaning finishes.
     */
    private TextView scanStateView;
    private Button cleanButton;
    private Button scanFilesButton;
    private Button detailsButton;
    /**
     * Four button rows. The file rows are revealed only by the file tasks and the process rows
     * only by AppScanTask; each starter and each cleaning step hides all four.
     */
    private LinearLayout cleanButtonsLayout;
    private LinearLayout cleanProcButtonsLayout;
    private LinearLayout infoDetailsButtonsLayout;
    private LinearLayout infoDetailsProcButtonsLayout;
    private Button cleanProcButton;
    private Button detailsProcButton;
    private Button infoDetailsButton;
    private Button infoDetailsProcButton;
    /**
     * Counts entries that ended up removed. Each scan resets it; the delete loop, RESULT_OK
     * uninstall answers and repeated packages in the uninstall loop raise it, and it is compared
     * with infectedItems.size() to choose the full or partial summary.
     */
    private int cleanedCount;
    /**
     * Apps gathered by AppScanTask in the order the package manager returned them; also listed by
     * the info-details button for apps.
     */
    private ArrayList<AppInfo> installedApps;
    /**
     * Uninstall entries accounted for so far. Only AppScanTask.onPreExecute resets it; each
     * returned uninstall answer and each repeated package entry raises it.
     */
    private int processedCount;
    /**
     * Set by the update dialog's cancel listener; UpdateTask.onPostExecute then shows no result
     * dialog and records no timestamp.
     */
    private boolean updateCancelled = false;
    /**
     * The update progress dialog, created in startSignatureUpdate and dismissed in
     * UpdateTask.onPostExecute.
     */
    private ProgressDialog updateDialog;
    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext is the earliest point where an activity can replace its base context,
        // so the wrapped context is in place before onCreate loads any resources.
        super.attachBaseContext(LocalizedContextWrapper.wrap(newBase, prefsName));
    }
    //region ACTIVITY EVENTS

    public MainActivity() {
    }

    /**
     * The branches are separate ifs, but each tests a different request code, so at most one runs
     * per result. The path and tree branches act only on RESULT_OK; the uninstall, language and
     * settings branches act on any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One result arrives for each uninstall request started by cleanProcButton (further
        // entries of a requested package were counted when it started). The summary
        // appears once processedCount reaches infectedItems.size(). RESULT_OK counts as cleaned.
        if (requestCode == requestUninstall) {
            // Did the user answer OK?
            processedCount++;
            if (resultCode == RESULT_OK) {
                cleanedCount++;
            }
            // Example: three entries, two for package p and one for q. The click counts p's second
            // entry at once (processed 1, cleaned 1). The answers for p and q raise processed to
            // 3, which equals size; if q was refused, cleaned stays 2 and the partial summary
            // shows.
            if (processedCount == infectedItems.size()) {
                // All the processes are processed, summary
                scanStateView.setBackgroundResource(R.drawable.mylabel);
                scanStateView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                // The full message needs every entry counted as cleaned; anything less, including
                // a refused or cancelled uninstall, gives the partial one.
                if (cleanedCount == infectedItems.size()) {
                    // The system is now clean, summary
                    statusView.setText(R.string.cleaned_system_safe);
                    statusView.setTextAppearance(getApplicationContext(), R.style.boldBlueText);
                    builder.setTitle(getString(R.string.cleaned_title));
                    builder.setMessage(getString(R.string.cleaned_message_processes));
                } else {
                    // Some, but not all of the infected processes were removed
                    statusView.setText(R.string.cleaned_system_safe_partial);
                    statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
                    builder.setTitle(getString(R.string.cleaned_title_partial));
                    builder.setMessage(getString(R.string.cleaned_message_processes_partial));
                }
                builder.setNeutralButton(getString(R.string.cmd_close), null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        }
        // The path comes from SelectPathToScanActivity and FileScanTask treats it as a folder to
        // list; a path that is not a listable folder yields no files and a summary with zero
        // counts.
        if (requestCode == requestSelectPath && resultCode == RESULT_OK) {
            // A set of files to scan is selected, start the file scan task
            String selectedPath = data.getStringExtra("selectedFilePath");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.scanning_files));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The field is read when the cancel happens; it is assigned a few lines below in the
            // same UI-thread call, so it is set by the time a cancel can be handled. cancel(true)
            // interrupts the worker and makes onCancelled run instead of onPostExecute.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    statusView.setText(getString(R.string.stopping));
                    statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
                    fileScanTask.cancel(true);
                }
            });
            progressDialog.show();
            fileScanTask = new FileScanTask();
            fileScanTask.execute(selectedPath);
        }
        // A null tree URI from the picker starts nothing and shows no message.
        if (requestCode == requestOpenTree && resultCode == RESULT_OK) {
            // A folder tree to scan is selected, start the uri scan task
            Uri selectedTreeUri = data.getData();
            if (selectedTreeUri != null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.scanning_files));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        statusView.setText(getString(R.string.stopping));
                        statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
                        uriScanTask.cancel(true);
                    }
                });
                progressDialog.show();
                uriScanTask = new UriScanTask();
                uriScanTask.execute(selectedTreeUri);
            }
        }
        // recreate() only schedules the new instance; the lines after it still run in this one,
        // stopping the agent if it is running and then starting it again.
        if (requestCode == requestLanguage) {
            // Just recreate the activity to force a language change
            this.recreate();
            if (realtimeEnabled) {
                if (isServiceRunning(TotalAntivirusDefenderAgent.class)) {
                    Intent svc = new Intent(this, TotalAntivirusDefenderAgent.class);
                    stopService(svc);
                }
                // Evaluated right after stopService. If the running list still contains the agent
                // at this moment, no new start request is sent.
                if (!isServiceRunning(TotalAntivirusDefenderAgent.class)) {
                    try {
                        // setClass makes the intent explicit while keeping the action string,
                        // which the agent receives in its start intent.
                        Intent svc = new Intent("com.ixlaza.totalvirusdefender.TotalAntivirusDefenderAgent.FOREGROUND");
                        svc.setClass(MainActivity.this, TotalAntivirusDefenderAgent.class);
                        startService(svc);
                        logEvent("realtime_restart_ok");
                    } catch (IllegalStateException ex) {
                        logError("realtime_restart_error", ex.toString());
                    }
                }
            }
        }
        // Reloads the six flags SettingsActivity may have changed. realtimeEnabled defaults to
        // true as in onCreate, and a changed riskAppEnabled reaches the signature list only when
        // onStart next runs.
        if (requestCode == requestSettings) {
            // Get the updated settings flags
            SharedPreferences prefs = getSharedPreferences(prefsName, 0);
            advancedScanEnabled = prefs.getBoolean("advancedenabled", false);
            heuristicScanEnabled = prefs.getBoolean("heuristicenabled", false);
            rootkitScanEnabled = prefs.getBoolean("rootkitenabled", false);
            realtimeEnabled = prefs.getBoolean("realtimeenabled", true);
            riskAppEnabled = prefs.getBoolean("riskappenabled", false);
            notAndroidSpecificEnabled = prefs.getBoolean("notandroidspecificenabled", false);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences prefs = getSharedPreferences(prefsName, 0);
        LocaleUpdater.applyLanguage(getApplicationContext(), prefs);

        TextView tvStatus = findViewById(R.id.lblStatus);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                tvStatus.setGravity(Gravity.START);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                tvStatus.setGravity(Gravity.CENTER);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(prefsName, 0);
        LocaleUpdater.applyLanguage(getApplicationContext(), prefs);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With analyticsEnabled false, analytics stays null and every logEvent and logError call
        // becomes a no-op.
        if (analyticsEnabled) {
            analytics = new Analytics(this);
        }

        proPackageName = "com.ixlaza.totalvirusdefenderpro";

        // Load the settings
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Same default as the settings branch of onActivityResult: protection counts as on unless
        // the user turned it off.
        realtimeEnabled = settings.getBoolean("realtimeenabled", true);
        riskAppEnabled = settings.getBoolean("riskappenabled", false);
        notAndroidSpecificEnabled = settings.getBoolean("notandroidspecificenabled", false);
        // The theme read here is applied to the views in onStart, which runs after onCreate;
        // onStart reads it once more.
        theme = settings.getInt("theme", 0);

        // start real time protection agent process
        if (realtimeEnabled) {
            // Skipping the start when the agent already runs keeps each new onCreate, such as the
            // one after recreate(), from sending another start request.
            if (!isServiceRunning(TotalAntivirusDefenderAgent.class)) {
                try {
                    Intent svc = new Intent("com.ixlaza.totalvirusdefender.TotalAntivirusDefenderAgent.FOREGROUND");
                    svc.setClass(MainActivity.this, TotalAntivirusDefenderAgent.class);
                    startService(svc);
                    logEvent("realtime_start_ok");
                } catch (IllegalStateException ex) {
                    logError("realtime_start_error", ex.toString());
                }
            }
        }

        // Load GUI components
        currentProcessView = findViewById(R.id.lblCurProcess);
        statusView = findViewById(R.id.lblStatus);
        scanButton = findViewById(R.id.cmdScan);
        scanFilesButton = findViewById(R.id.cmdScanFiles);
        cleanButtonsLayout = findViewById(R.id.layoutCleanButtons);
        cleanButton = findViewById(R.id.cmdClean);
        detailsButton = findViewById(R.id.cmdDetails);
        cleanProcButtonsLayout = findViewById(R.id.layoutCleanButtonsProc);
        cleanProcButton = findViewById(R.id.cmdCleanProc);
        detailsProcButton = findViewById(R.id.cmdDetailsProc);
        infoDetailsButtonsLayout = findViewById(R.id.layoutInfoDetailsButtons);
        infoDetailsButton = findViewById(R.id.cmdInfoDetails);
        infoDetailsProcButtonsLayout = findViewById(R.id.layoutInfoDetailsButtonsProc);
        infoDetailsProcButton = findViewById(R.id.cmdInfoDetailsProc);
        scanStateView = findViewById(R.id.lblScanState);
        // Same alignment rule as onConfigurationChanged, applied to the orientation the activity
        // starts in.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                statusView.setGravity(Gravity.START);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                statusView.setGravity(Gravity.CENTER);
                break;
        }
        currentProcessView.setText("");

        // Pro builds skip the in-app purchase check
        if (!FeatureFlags.isEnabled()) {

            // Initialize in-app billing
            billing = new BillingHelper();

            // Set billing listener
            billing.setListener(new BillingListener() {
                @Override
                public void onSetupFailed(String error) {
                    billingAvailable = false;
                }

                @Override
                public void onPurchased() {
                    billingAvailable = true;
                    proEnabled = true;
                    SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("pro_enabled", proEnabled);
                    editor.apply();
                    // Update the UI on the Pro version
                    runOnUiThread(new Runnable() {
                        public void run() {
                            applyProState();
                        }
                    });
                    logEvent("turn_to_pro_version");
                }

                @Override
                public void onNotPurchased() {
                    billingAvailable = true;
                    proEnabled = false;
                    SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("pro_enabled", proEnabled);
                    editor.apply();
                    // Update the UI on the Free version
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setTitle(getString(R.string.app_title));
                            showFreeVersionUi();
                            showAdIfFree();
                        }
                    });
                    logEvent("turn_to_free_version");
                }

                @Override
                public void onPurchaseError(String error) {
                    billingAvailable = true;
                    logError("inapp_billing_setup", "Exception 254");
                }

            });
            // The outcome is reported only through the listener set above; until it arrives
            // proEnabled keeps its false default.
            billing.checkPurchases(this);
        } else {
            // Flag builds create no BillingHelper here, which is why onDestroy tests the same flag
            // before disposing one.
            billingAvailable = false;
            proEnabled = true;
            applyProState();
        }

        // share the app with everybody
        FloatingActionButton fab = findViewById(R.id.fab);
        // Shares plain text whose body ends with the share-link string followed by this app's
        // package name.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("fab_share_main");
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_mail_subject) + " - " + getString(R.string.share_with_app_name));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_mail_body) + " " + getString(R.string.share_with_mail_link) + getPackageName());
                startActivity(Intent.createChooser(share, getString(R.string.share_with)));
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            // The upgrade prompt appears at most once per oneDayMillis and only for free users;
            // every other click goes straight to startScanApps.
            @Override
            public void onClick(View v) {
                logEvent("cmd_scan_apps");

                SharedPreferences prefs = getSharedPreferences(prefsName, 0);
                long lastTimeAsked = prefs.getLong("last_time_asked_for_pro_version", 0);
                // Example: last asked at time T; a click at T + 86,400,001 ms passes and shows the
                // prompt, a click at T + 86,400,000 does not. The default 0 lets the very first
                // click pass.
                if (lastTimeAsked < System.currentTimeMillis() - oneDayMillis) {
                    // The timestamp is saved before the pro check, so pro users also restart the
                    // one-day window, and the prompt counts as shown even if it is dismissed.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_time_asked_for_pro_version", System.currentTimeMillis());
                    editor.apply();
                    if (!proEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(getString(R.string.get_total_virus_defender_pro_title));
                        builder.setMessage(getString(R.string.get_total_virus_defender_pro_message) + "\n\n" + getString(R.string.get_total_virus_defender_pro_message2) + "\n" +
                                getString(R.string.get_total_virus_defender_pro_message3) + "\n\n" + getString(R.string.get_total_virus_defender_pro_message4) + "\n\n" + getString(R.string.get_total_virus_defender_pro_message5) + "\n");
                        builder.setPositiveButton(getString(R.string.get_total_virus_defender_pro_yes), new DialogInterface.OnClickListener() {
                            // Choosing to buy starts the purchase flow only; the scan does not
                            // run, and any exception from starting the purchase is dropped.
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startProPurchase();
                                } catch (Exception e) {
                                }
                            }
                        });
                        builder.setNegativeButton(getString(R.string.get_total_virus_defender_pro_no), new DialogInterface.OnClickListener() {
                            // Declining runs the scan; backing out of the dialog runs neither.
                            public void onClick(DialogInterface dialog, int which) {
                                startScanApps();
                            }
                        });
                        AlertDialog dialog = builder.show();
                        DialogStyler ds = new DialogStyler();
                        ds.applyDialogTheme(dialog, getApplicationContext(), theme);
                    } else {
                        startScanApps();
                    }

                } else {
                    startScanApps();
                }


            }
        });

        scanFilesButton.setOnClickListener(new View.OnClickListener() {
            // Same once-a-day prompt as the app scan button and the same stored timestamp, so a
            // prompt from either button silences both for a day; here the scan path is
            // startFileScanChooser.
            @Override
            public void onClick(View v) {
                logEvent("cmd_scan_files");
                SharedPreferences prefs = getSharedPreferences(prefsName, 0);
                long lastTimeAsked = prefs.getLong("last_time_asked_for_pro_version", 0);
                if (lastTimeAsked < System.currentTimeMillis() - oneDayMillis) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_time_asked_for_pro_version", System.currentTimeMillis());
                    editor.apply();
                    if (!proEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(getString(R.string.get_total_virus_defender_pro_title));
                        builder.setMessage(getString(R.string.get_total_virus_defender_pro_message) + "\n\n" + getString(R.string.get_total_virus_defender_pro_message2) + "\n" + getString(R.string.get_total_virus_defender_pro_message3) + "\n\n" + getString(R.string.get_total_virus_defender_pro_message4) + "\n\n" + getString(R.string.get_total_virus_defender_pro_message5) + "\n");
                        builder.setPositiveButton(getString(R.string.get_total_virus_defender_pro_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startProPurchase();
                                } catch (Exception e) {
                                }
                            }
                        });
                        builder.setNegativeButton(getString(R.string.get_total_virus_defender_pro_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startFileScanChooser();
                            }
                        });
                        AlertDialog dialog = builder.show();
                        DialogStyler ds = new DialogStyler();
                        ds.applyDialogTheme(dialog, getApplicationContext(), theme);
                    } else {
                        startFileScanChooser();
                    }

                } else {
                    startFileScanChooser();
                }

            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            // This button is reachable only after a file scan found infections, because the file
            // tasks' onPostExecute is the only place that reveals its row.
            @Override
            public void onClick(View v) {
                logEvent("cmd_clean_infected_files");
                // Is the user sure to clean these files?
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.clean_confirmation_title));
                builder.setMessage(getString(R.string.clean_confirmation_message));
                builder.setPositiveButton(getString(R.string.clean_confirmation_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User is sure, really try to clean the list of infectedItems
                        for (ResultItem ri : infectedItems) {
                            // This mirrors startFileScanChooser. Below Lollipop the results come
                            // from FileScanTask and are deleted by path. Otherwise they come from
                            // UriScanTask and are deleted through their document URI. A file that
                            // is already gone, as after an earlier entry for it, counts as cleaned.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                String path = ri.getSubtitle();
                                File file = new File(path);
                                // Example: one file matched on two lines gives two entries; the
                                // first deletes it and the second finds it gone, so both count and
                                // cleanedCount ends equal to size.
                                boolean deleted = file.delete() || !file.exists();
                                if (deleted) {
                                    cleanedCount++;
                                }
                            } else {
                                Uri uri = ri.getUri();
                                // fromSingleUri may return null, and such an entry counts as not
                                // cleaned.
                                DocumentFile df = DocumentFile.fromSingleUri(MainActivity.this, uri);
                                boolean deleted = false;
                                if (df != null) {
                                    deleted = df.delete() || !df.exists();
                                }
                                if (deleted) {
                                    cleanedCount++;
                                }
                            }
                        }
                        // Hiding every result row means this loop cannot run twice over the same
                        // list, so cleanedCount starts from the 0 the scan set.
                        scanStateView.setBackgroundResource(R.drawable.mylabel);
                        scanStateView.setVisibility(View.GONE);
                        cleanButtonsLayout.setVisibility(View.GONE);
                        cleanProcButtonsLayout.setVisibility(View.GONE);
                        infoDetailsButtonsLayout.setVisibility(View.GONE);
                        infoDetailsProcButtonsLayout.setVisibility(View.GONE);
                        // Show summary
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.drawable.ic_launcher);
                        // Both outcomes keep the blue text style; only the status string, title
                        // and message differ.
                        if (cleanedCount == infectedItems.size()) {
                            statusView.setText(R.string.cleaned_system_safe);
                            statusView.setTextAppearance(getApplicationContext(), R.style.boldBlueText);
                            builder.setTitle(getString(R.string.cleaned_title));
                            builder.setMessage(getString(R.string.cleaned_message));
                        } else {
                            statusView.setText(R.string.cleaned_system_safe_partial);
                            statusView.setTextAppearance(getApplicationContext(), R.style.boldBlueText);
                            builder.setTitle(getString(R.string.cleaned_title_partial));
                            builder.setMessage(getString(R.string.cleaned_message_partial));
                        }
                        builder.setNeutralButton(getString(R.string.cmd_close), null);
                        AlertDialog dialog2 = builder.show();
                        DialogStyler ds = new DialogStyler();
                        ds.applyDialogTheme(dialog2, getApplicationContext(), theme);
                    }
                });
                // Closing the confirmation dismisses it without touching any file.
                builder.setNeutralButton(getString(R.string.cmd_close), null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        });

        detailsButton.setOnClickListener(new View.OnClickListener() {
            // Lists every entry, so a file matched on several lines appears once per match.
            // Numbering starts at 1, e.g. "1 >>> path" with the signature name in brackets on the
            // next line.
            @Override
            public void onClick(View v) {
                logEvent("cmd_details_infected_files");
                // Show the list of the files effectively infected
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.cmdDetails));
                int index = 0;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1);
                for (ResultItem ri : infectedItems) {
                    index++;
                    String path = ri.getSubtitle();
                    String infectedBy = ri.getDescription();
                    arrayAdapter.add(index + " >>> " + path + " \n[" + getString(R.string.infectedBy) + " " + infectedBy + "]");
                }
                builder.setNegativeButton(getString(R.string.cmd_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // No item listener is given, so picking a row runs no action.
                builder.setAdapter(arrayAdapter, null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        });

        cleanProcButton.setOnClickListener(new View.OnClickListener() {
            // Each distinct package gets its own uninstall screen, all started back to back in the
            // loop below, and each answer returns separately to onActivityResult under
            // requestUninstall.
            @Override
            public void onClick(View v) {
                logEvent("cmd_clean_infected_processes");
                // Ask the user to confirm uninstalling the infected apps
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.clean_process_confirmation_title));
                builder.setMessage(getString(R.string.clean_process_confirmation_message));
                builder.setPositiveButton(getString(R.string.clean_process_confirmation_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User is sure, really try to clean the list of infectedItems
                        HashSet<String> requestedPackages = new HashSet<String>();
                        for (ResultItem ri : infectedItems) {
                            // Entries created with id 1 carry a package name; any other entry is
                            // passed over and not counted.
                            if (ri.getId() == 1) {
                                String packageName = ri.getPackageName();
                                if (!requestedPackages.add(packageName)) {
                                    // Another entry of a package already asked for: its result
                                    // stands or falls with that request's, so it is counted now
                                    // and only a failed request makes the summary partial.
                                    processedCount++;
                                    cleanedCount++;
                                } else if (packageName.length() > 0) {
                                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                    intent.setData(Uri.parse("package:" + packageName));
                                    // EXTRA_RETURN_RESULT asks the uninstaller to report back, so
                                    // resultCode tells onActivityResult whether the package was
                                    // removed.
                                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                    startActivityForResult(intent, requestUninstall);
                                }
                            }
                        }
                        // Hiding the rows keeps the loop from being started again while uninstall
                        // answers are still arriving.
                        cleanButtonsLayout.setVisibility(View.GONE);
                        cleanProcButtonsLayout.setVisibility(View.GONE);
                        infoDetailsButtonsLayout.setVisibility(View.GONE);
                        infoDetailsProcButtonsLayout.setVisibility(View.GONE);
                    }
                });
                builder.setNeutralButton(getString(R.string.scanFilesCancel), null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        });

        detailsProcButton.setOnClickListener(new View.OnClickListener() {
            // Entries show the package name, one line per match, so a package with several matches
            // appears several times.
            @Override
            public void onClick(View v) {
                logEvent("cmd_details_infected_processes");
                // Show the list of the processes effectively infected
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.cmdDetails));
                int index = 0;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1);
                for (ResultItem ri : infectedItems) {
                    index++;
                    String packageName = ri.getPackageName();
                    String infectedBy = ri.getDescription();
                    arrayAdapter.add(index + " >>> " + getString(R.string.process) + " " + packageName + " \n[" + getString(R.string.infectedBy) + " " + infectedBy + "]");
                }
                builder.setNegativeButton(getString(R.string.cmd_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(arrayAdapter, null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        });

        infoDetailsButton.setOnClickListener(new View.OnClickListener() {
            // Only shown after a file scan with no infections, so every item carries the clean
            // label; items skipped for size or read errors are in fileUris too and are listed the
            // same way.
            @Override
            public void onClick(View v) {
                logEvent("cmd_info_details_files");
                // Show the list of the scanned files
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.cmdDetails));
                int index = 0;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1);
                for (Uri u : fileUris) {
                    index++;
                    arrayAdapter.add(index + " >>> " + u.toString() + " \n[" + getString(R.string.lblstatus_clean) + "]");
                }
                builder.setNegativeButton(getString(R.string.cmd_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(arrayAdapter, null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        });

        infoDetailsProcButton.setOnClickListener(new View.OnClickListener() {
            // Only shown after an app scan with no infections; every collected app is listed with
            // the clean label, including any skipped for size or read errors.
            @Override
            public void onClick(View v) {
                logEvent("cmd_info_details_processes");
                // Show the list of the scanned apps
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.cmdDetails));
                int index = 0;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1);
                for (AppInfo ai : installedApps) {
                    index++;
                    arrayAdapter.add(index + " >>> " + ai.getPackageName() + " \n[" + getString(R.string.lblstatus_clean) + "]");
                }
                builder.setNegativeButton(getString(R.string.cmd_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(arrayAdapter, null);
                AlertDialog dialog = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(dialog, getApplicationContext(), theme);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the menu display; titles and visibility are set on each showing in
        // onPrepareOptionsMenu.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!FeatureFlags.isEnabled()) {
            try {
                if (billing != null) {
                    billing.dispose();
                }
            } catch (Exception ex) {
            }
            billing = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int id = item.getItemId();
        SharedPreferences prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        switch (id) {
            case R.id.menu_privacy:
                logEvent("menu_privacy");
                Intent intentp = new Intent(this, PolicyActivity.class);
                intentp.putExtra("ANALYTICS", analyticsEnabled);
                this.startActivityForResult(intentp, requestPrivacy);
                return true;
            case R.id.menu_info:
                logEvent("menu_info");
                // Show info
                Intent intenti = new Intent(this, InfoActivity.class);
                intenti.putExtra("ANALYTICS", analyticsEnabled);
                intenti.putExtra("pro_enabled", proEnabled);
                this.startActivityForResult(intenti, requestInfo);
                return true;
            case R.id.menu_settings:
                logEvent("menu_settings");
                // App settings (advanced scan, etc...)
                Intent intents = new Intent(this, SettingsActivity.class);
                intents.putExtra("ANALYTICS", analyticsEnabled);
                intents.putExtra("pro_enabled", proEnabled);
                this.startActivityForResult(intents, requestSettings);
                return true;
            // The language screen's answer, whatever its result code, triggers recreate() and the
            // agent restart in onActivityResult.
            case R.id.menu_setlanguage:
                logEvent("menu_setlanguage");
                // Change in app language to use, just recreate the activity at the end
                Intent intentsl = new Intent(this, LanguageActivity.class);
                intentsl.putExtra("ANALYTICS", analyticsEnabled);
                this.startActivityForResult(intentsl, requestLanguage);
                return true;
            // Starts the download at once; its outcome is reported by UpdateTask.onPostExecute.
            case R.id.menu_update:
                logEvent("menu_update");
                // Update the signatures
                startSignatureUpdate();
                return true;
            // Which path runs depends on billingAvailable as set by the purchase check started in
            // onCreate.
            case R.id.menu_proversion:
                // Is the user interested in having the pro version?
                if (billingAvailable) {
                    logEvent("menu_getpro_inapp_available");
                    try {
                        startProPurchase();
                    } catch (Exception e) {
                        logError("inapp_menu_pro_error", e.getMessage());
                    }
                } else {
                    logEvent("menu_getpro_inapp_unavailable");
                    try {
                        // The market: scheme is handled by an installed store app; when none is
                        // present, ActivityNotFoundException leads to the same page over http.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=com.ixlaza.totalvirusdefenderfull"));
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.ixlaza.totalvirusdefenderfull"));
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(goToMarket);
                    }
                }
                return true;
            case R.id.menu_social:
                // The index in the click listener follows the order of items: 0 share, 1 profile
                // link, 2 page link, 3 rating prompt.
                logEvent("menu_social");
                // Share the app or vote for it or follow us at one of the social networks
                final String[] items = {getString(R.string.share_this_app), getString(R.string.twitter_profile), getString(R.string.facebook_page), getString(R.string.do_you_like_app)};
                AlertDialog.Builder sbuilder = new AlertDialog.Builder(this);
                sbuilder.setIcon(R.drawable.ic_launcher);
                sbuilder.setTitle(getString(R.string.social_title));
                sbuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        switch (itemIndex) {
                            case 0:
                                // SHARE APP
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_mail_subject) + " - " + getString(R.string.share_with_app_name));
                                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_mail_body) + " " + getString(R.string.share_with_mail_link) + getPackageName());
                                startActivity(Intent.createChooser(share, getString(R.string.share_with)));
                                logEvent("menu_social_shared");
                                break;
                            case 1:
                                // FOLLOW ON TWITTER
                                Intent goToTwitter = new Intent(Intent.ACTION_VIEW);
                                goToTwitter.setData(Uri.parse(getString(R.string.twitter_link)));
                                goToTwitter.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(goToTwitter);
                                logEvent("menu_social_twitter");
                                break;
                            case 2:
                                // FOLLOW ON FACEBOOK
                                String FACEBOOK_URL = getString(R.string.facebook_link);
                                String FACEBOOK_PAGE_ID = getString(R.string.facebook_page_id);
                                Intent goToFacebook = new Intent(Intent.ACTION_VIEW);
                                goToFacebook.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                try {
                                    // A missing package throws NameNotFoundException, and that or
                                    // a failing launch drops to the catch, which opens the web
                                    // link instead; a disabled package also gets the web link.
                                    if (getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                                        int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                                        goToFacebook.setData(Uri.parse("fb://page/" + FACEBOOK_PAGE_ID));
                                    } else {
                                        goToFacebook.setData(Uri.parse(FACEBOOK_URL));
                                    }
                                    startActivity(goToFacebook);
                                } catch (Exception ex) {
                                    goToFacebook.setData(Uri.parse(FACEBOOK_URL));
                                    startActivity(goToFacebook);
                                }
                                logEvent("menu_social_facebook");
                                break;
                            case 3:
                                // RATE APP
                                AlertDialog.Builder rbuilder = new AlertDialog.Builder(MainActivity.this);
                                rbuilder.setIcon(R.drawable.ic_launcher);
                                rbuilder.setTitle(getString(R.string.vote_app_title));
                                rbuilder.setMessage(getString(R.string.vote_app_message));
                                rbuilder.setPositiveButton(getString(R.string.vote_app_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                                    .setData(Uri.parse("market://details?id=" + getPackageName()));
                                            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                                    .setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                                            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            startActivity(goToMarket);
                                        }
                                    }
                                });
                                rbuilder.setNegativeButton(getString(R.string.vote_app_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing
                                    }
                                });
                                AlertDialog rdialog = rbuilder.show();
                                DialogStyler ds = new DialogStyler();
                                ds.applyDialogTheme(rdialog, getApplicationContext(), theme);
                                logEvent("menu_social_rateapp");
                                break;

                        }
                    }
                });
                AlertDialog sdialog = sbuilder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(sdialog, getApplicationContext(), theme);
                return true;
        }

        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (analyticsEnabled) {
            if (proEnabled || FeatureFlags.isEnabled()) {
                if (analytics != null) {
                    logEvent("main_activity_pro_resumed");
                }
            } else {
                if (analytics != null) {
                    logEvent("main_activity_free_resumed");
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_settings).setTitle(getString(R.string.menu_settings));
        menu.findItem(R.id.menu_setlanguage).setTitle(getString(R.string.menu_setlanguage));
        menu.findItem(R.id.menu_update).setTitle(getString(R.string.menu_update));
        menu.findItem(R.id.menu_proversion).setTitle(getString(R.string.menu_proversion));
        menu.findItem(R.id.menu_social).setTitle(getString(R.string.menu_social));
        menu.findItem(R.id.menu_privacy).setTitle(getString(R.string.menu_privacy));
        menu.findItem(R.id.menu_info).setTitle(getString(R.string.menu_info));
        if (proEnabled) {
            menu.findItem(R.id.menu_settings).setVisible(true);
            menu.findItem(R.id.menu_setlanguage).setVisible(true);
            menu.findItem(R.id.menu_update).setVisible(true);
            menu.findItem(R.id.menu_proversion).setVisible(false);
            menu.findItem(R.id.menu_social).setVisible(true);
            menu.findItem(R.id.menu_info).setVisible(true);
            menu.findItem(R.id.menu_settings).setEnabled(true);
            menu.findItem(R.id.menu_setlanguage).setEnabled(true);
            menu.findItem(R.id.menu_update).setEnabled(true);
            menu.findItem(R.id.menu_proversion).setEnabled(false);
        } else {
            menu.findItem(R.id.menu_settings).setVisible(true);
            menu.findItem(R.id.menu_setlanguage).setVisible(true);
            menu.findItem(R.id.menu_update).setVisible(true);
            menu.findItem(R.id.menu_proversion).setVisible(true);
            menu.findItem(R.id.menu_social).setVisible(true);
            menu.findItem(R.id.menu_info).setVisible(true);
            menu.findItem(R.id.menu_settings).setEnabled(true);
            menu.findItem(R.id.menu_setlanguage).setEnabled(true);
            menu.findItem(R.id.menu_update).setEnabled(true);
            menu.findItem(R.id.menu_proversion).setEnabled(true);
        }
        menu.findItem(R.id.menu_social).setEnabled(true);
        menu.findItem(R.id.menu_info).setEnabled(true);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case requestPermissions: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setTitle(getString(proEnabled ? R.string.app_title_pro : R.string.app_title));
        scanButton.setText(getString(R.string.cmdScan));
        scanFilesButton.setText(getString(R.string.cmdScanFiles));
        statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
        statusView.setText(getString(R.string.lblStatus));
        cleanProcButton.setText(R.string.cmdCleanProc);
        detailsProcButton.setText(R.string.cmdDetails);
        cleanButton.setText(R.string.cmdClean);
        detailsButton.setText(R.string.cmdDetails);
        infoDetailsButton.setText(R.string.cmdDetails);
        infoDetailsProcButton.setText(R.string.cmdDetails);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadSignatures(riskAppEnabled);
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        theme = prefs.getInt("theme", 0);
        applyTheme(this);

    }
    //endregion

    //region HELPER METHODS

    public void logEvent(String event) {
        // Forwards to analytics only when it is enabled and created; otherwise the event is
        // dropped. logError below follows the same rule.
        if (analyticsEnabled && analytics != null) {
            analytics.logEvent(event);
        }
    }

    public void logError(String action, String label) {
        if (analyticsEnabled && analytics != null) {
            analytics.logError(action, label);
        }
    }

    /**
     * Views are looked up again by id rather than through the fields, which also reaches the
     * layout and toolbar that have no field; activityContext supplies the colours and drawables.
     */
    public void applyTheme(Context activityContext) {
        RelativeLayout main_layout = findViewById(R.id.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView lblCurProcess = findViewById(R.id.lblCurProcess);
        TextView lblScanState = findViewById(R.id.lblScanState);
        Button btnCmdCleanProc = findViewById(R.id.cmdCleanProc);
        Button btnCmdDetailsProc = findViewById(R.id.cmdDetailsProc);
        Button btnCmdClean = findViewById(R.id.cmdClean);
        Button btnCmdDetails = findViewById(R.id.cmdDetails);
        Button btnCmdInfoDetails = findViewById(R.id.cmdInfoDetails);
        Button btnCmdInfoDetailsProc = findViewById(R.id.cmdInfoDetailsProc);
        TextView lblStatus = findViewById(R.id.lblStatus);
        Button btnCmdScan = findViewById(R.id.cmdScan);
        Button btnCmdScanFiles = findViewById(R.id.cmdScanFiles);
        // 0 takes the light branch; every other value takes the dark one.
        if (theme == 0) {
            main_layout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.main_background));
            toolbar.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(activityContext, R.color.colorToolbarTitle));
            lblCurProcess.setTextColor(ContextCompat.getColor(activityContext, R.color.colorLblCurProcess));
            lblScanState.setTextColor(ContextCompat.getColor(activityContext, R.color.colorLblScanState));
            lblScanState.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabel));
            btnCmdCleanProc.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdCleanProc));
            btnCmdCleanProc.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred));
            btnCmdDetailsProc.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetailsProc));
            btnCmdDetailsProc.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred));
            btnCmdClean.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdClean));
            btnCmdClean.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred));
            btnCmdDetails.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetails));
            btnCmdDetails.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred));
            btnCmdInfoDetails.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetails));
            btnCmdInfoDetails.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybuttonblue));
            btnCmdInfoDetailsProc.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetails));
            btnCmdInfoDetailsProc.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybuttonblue));
            lblStatus.setTextColor(ContextCompat.getColor(activityContext, R.color.colorLblStatus));
            btnCmdScan.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdScan));
            btnCmdScan.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybutton));
            btnCmdScanFiles.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdScanFiles));
            btnCmdScanFiles.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybutton));
        } else {
            main_layout.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.main_background_dark));
            toolbar.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(activityContext, R.color.colorToolbarTitleDark));
            lblCurProcess.setTextColor(ContextCompat.getColor(activityContext, R.color.colorLblCurProcessDark));
            lblScanState.setTextColor(ContextCompat.getColor(activityContext, R.color.colorLblScanStateDark));
            lblScanState.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabel_dark));
            btnCmdCleanProc.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdCleanProcDark));
            btnCmdCleanProc.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred_dark));
            btnCmdDetailsProc.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetailsProcDark));
            btnCmdDetailsProc.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred_dark));
            btnCmdClean.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdCleanDark));
            btnCmdClean.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred_dark));
            btnCmdDetails.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetailsDark));
            btnCmdDetails.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mylabelred_dark));
            btnCmdInfoDetails.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetailsDark));
            btnCmdInfoDetails.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybutton_dark));
            btnCmdInfoDetailsProc.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdDetailsProcDark));
            btnCmdInfoDetailsProc.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybuttonblue_dark));
            lblStatus.setTextColor(ContextCompat.getColor(activityContext, R.color.colorLblStatusDark));
            btnCmdScan.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdScanDark));
            btnCmdScan.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybutton_dark));
            btnCmdScanFiles.setTextColor(ContextCompat.getColor(activityContext, R.color.colorCmdScanFilesDark));
            btnCmdScanFiles.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.mybutton_dark));
            // setStatusBarColor exists from Lollipop, so older versions keep the default status
            // bar; the light branch does not set it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(activityContext, R.color.colorScreenBackgroundDark));
            }
        }
    }

    private void applyProState() {
        // Callers have already decided the user is pro. This method stores pro_enabled true
        // unconditionally and is where the three premium flags are first loaded; before it runs
        // they keep their false defaults.
        setTitle(getString(R.string.app_title_pro));
        prepareProUi();
        finishProUi();
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pro_enabled", true);
        editor.apply();
        advancedScanEnabled = prefs.getBoolean("advancedenabled", false);
        heuristicScanEnabled = prefs.getBoolean("heuristicenabled", false);
        rootkitScanEnabled = prefs.getBoolean("rootkitenabled", false);
    }

    private void confirmScanFiles() {
        // Used below Lollipop once storage permission is confirmed. The dialog cannot be dismissed
        // by back or an outside touch, so the user has to pick a button; continuing opens the path
        // picker, answered in onActivityResult under requestSelectPath.
        cleanButtonsLayout.setVisibility(View.GONE);
        cleanProcButtonsLayout.setVisibility(View.GONE);
        infoDetailsButtonsLayout.setVisibility(View.GONE);
        infoDetailsProcButtonsLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(getString(R.string.scanFilesConfirmation)).setCancelable(false).setPositiveButton(getString(R.string.scanFilesConfirmationContinue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Open the activity for selecting paths to scan
                Intent intent = new Intent(MainActivity.this, SelectPathToScanActivity.class);
                intent.putExtra("ANALYTICS", analyticsEnabled);
                startActivityForResult(intent, requestSelectPath);
                if (!proEnabled) {
                    showAdIfFree();
                }
            }
        }).setNegativeButton(getString(R.string.scanFilesConfirmationCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.show();
        DialogStyler ds = new DialogStyler();
        ds.applyDialogTheme(alert, getApplicationContext(), theme);
    }

    private void confirmScanTree() {
        // Lollipop and later path: ACTION_OPEN_DOCUMENT_TREE, added in that version, lets the user
        // pick a folder, and the chosen tree URI returns under requestOpenTree to start
        // UriScanTask.
        cleanButtonsLayout.setVisibility(View.GONE);
        cleanProcButtonsLayout.setVisibility(View.GONE);
        infoDetailsButtonsLayout.setVisibility(View.GONE);
        infoDetailsProcButtonsLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(getString(R.string.scanFilesConfirmation)).setCancelable(false).setPositiveButton(getString(R.string.scanFilesConfirmationContinue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("ANALYTICS", analyticsEnabled);
                MainActivity.this.startActivityForResult(intent, requestOpenTree);
                if (!proEnabled) {
                    showAdIfFree();
                }
            }
        }).setNegativeButton(getString(R.string.scanFilesConfirmationCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.show();
        DialogStyler ds = new DialogStyler();
        ds.applyDialogTheme(alert, getApplicationContext(), theme);
    }

    private void ensureStoragePermission() {
        // Both read and write must be granted to go on; otherwise an explanation dialog comes
        // first and only its positive button asks the system for both.
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
            confirmScanFiles();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.permissions_title));
            builder.setMessage(getString(R.string.permissions_message));
            builder.setPositiveButton(getString(R.string.permissions_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User is ok to grant the permission
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestPermissions);
                }
            });
            builder.setNegativeButton(getString(R.string.permissions_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User does not grant the access, do nothing
                }
            });
            AlertDialog dialog = builder.show();
            DialogStyler ds = new DialogStyler();
            ds.applyDialogTheme(dialog, getApplicationContext(), theme);
        }
    }

    private void onStoragePermissionGranted() {
        // Called after the system permission dialog; with either permission still missing nothing
        // happens and no message is shown.
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
            confirmScanFiles();
        }
    }

    private void startFileScanChooser() {
        // Picks the access method by version: path-based scanning with storage permissions below
        // Lollipop, document-tree scanning from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ensureStoragePermission();
        } else {
            confirmScanTree();
        }
    }

    /**
     * Replaces the billing field with a new helper whose listener reports the purchase to the user
     * with dialogs; the helper from the onCreate check is no longer referenced by the field.
     */
    private void startProPurchase() {

        // Initialize in-app billing
        billing = new BillingHelper();

        billing.setListener(new BillingListener() {
            @Override
            public void onSetupFailed(String error) {
                // The failure dialog shows the error text between two fixed messages and offers
                // closing or opening another activity for result under requestFixProblems.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_title_pro));
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage(getString(R.string.inapp_operation_not_completed) + "\n" + error + "\n" + getString(R.string.inapp_operation_not_completed_update));
                builder.setNegativeButton(getString(R.string.cmd_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setNeutralButton(getString(R.string.inapp_operation_not_completed_update_trouble), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logEvent("cmd_fix_inapp_problem");
                        Intent intent = new Intent(MainActivity.this, FixProblemsActivity.class);
                        intent.putExtra("ANALYTICS", analyticsEnabled);
                        startActivityForResult(intent, requestFixProblems);
                    }
                });
                AlertDialog alert = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(alert, getApplicationContext(), theme);
                logError("in_app_setup_failed", error);
            }

            @Override
            public void onPurchased() {
                // Set before the UI work is posted; the dialog is shown first and then
                // applyProState stores the pro state and loads the premium flags.
                proEnabled = true;
                // Update the UI on the Pro version
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Show that purchase has been completed
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(getString(R.string.app_title_pro));
                        builder.setMessage(getString(R.string.inapp_operation_completed) + "\n" + getString(R.string.inapp_operation_completed2) + "\n\n" + getString(R.string.inapp_operation_completed3) + "\n\n"
                                + getString(R.string.inapp_operation_completed4) + "\n");
                        builder.setNeutralButton(getString(R.string.cmd_close), null);
                        AlertDialog alert = builder.show();
                        DialogStyler ds = new DialogStyler();
                        ds.applyDialogTheme(alert, getApplicationContext(), theme);
                        applyProState();
                    }
                });
                logEvent("in_app_item_purchased");
            }

            @Override
            public void onNotPurchased() {
                // A not-purchased answer only informs the user; proEnabled and the stored flag
                // stay as they were.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The item is not purchased
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.app_title_pro));
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setMessage(getString(R.string.inapp_operation_not_completed) + "\n" + getString(R.string.get_total_virus_defender_pro_not_purchased) + "\n" +
                                getString(R.string.inapp_operation_not_completed_update));
                        builder.setNegativeButton(getString(R.string.cmd_close), null);
                        builder.setNeutralButton(getString(R.string.inapp_operation_not_completed_update_trouble), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logEvent("cmd_fix_inapp_problem");
                                Intent intent = new Intent(MainActivity.this, FixProblemsActivity.class);
                                intent.putExtra("ANALYTICS", analyticsEnabled);
                                startActivityForResult(intent, requestFixProblems);
                            }
                        });
                        AlertDialog alert = builder.show();
                        DialogStyler ds = new DialogStyler();
                        ds.applyDialogTheme(alert, getApplicationContext(), theme);
                    }
                });
                logEvent("in_app_item_not_purchased");
            }

            @Override
            public void onPurchaseError(String error) {
                // Same choices as the setup-failure dialog, logged under a different error name.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_title_pro));
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage(getString(R.string.inapp_operation_not_completed) + "\n" + error + "\n" + getString(R.string.inapp_operation_not_completed_update));
                builder.setNegativeButton(getString(R.string.cmd_close), null);
                builder.setNeutralButton(getString(R.string.inapp_operation_not_completed_update_trouble), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logEvent("cmd_fix_inapp_problem");
                        Intent intent = new Intent(MainActivity.this, FixProblemsActivity.class);
                        intent.putExtra("ANALYTICS", analyticsEnabled);
                        startActivityForResult(intent, requestFixProblems);
                    }
                });
                AlertDialog alert = builder.show();
                DialogStyler ds = new DialogStyler();
                ds.applyDialogTheme(alert, getApplicationContext(), theme);
                logError("in_app_query_failed", error);
            }

        });

        // The result of the purchase arrives only through the listener set above.
        billing.launchPurchase(MainActivity.this);
        logEvent("in_app_launched");

    }

    private void startScanApps() {
        // The result rows are hidden first so none from the previous scan stays usable during this
        // one. The dialog can be cancelled with back but not by an outside touch, and cancelling
        // stops the task.
        cleanButtonsLayout.setVisibility(View.GONE);
        cleanProcButtonsLayout.setVisibility(View.GONE);
        infoDetailsButtonsLayout.setVisibility(View.GONE);
        infoDetailsProcButtonsLayout.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.scanning_normal));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                statusView.setText(getString(R.string.stopping));
                statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
                appScanTask.cancel(true);
            }
        });
        progressDialog.show();
        appScanTask = new AppScanTask();
        appScanTask.execute();
        if (!proEnabled) {
            showAdIfFree();
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        // Compares fully qualified class names against each running service and returns false when
        // none matches. On newer platforms getRunningServices returns only the caller's own
        // services, which still includes this app's agent.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from each task's onPreExecute before the scan buttons are disabled and the counters
     * reset.
     */
    private void onScanStarting() {
        // Hook run before a scan starts, empty here
    }

    /**
     * Called at the end of onPostExecute and near the start of onCancelled in all three scan
     * tasks.
     */
    private void onScanFinished() {
        // Hook run after a scan ends, empty here
    }

    /**
     * Called by applyProState just before finishProUi.
     */
    private void prepareProUi() {
        // Hook for pro UI preparation, empty here
    }

    private void finishProUi() {
        // Hook for pro UI completion, empty here
    }

    /**
     * Called only when the onCreate purchase check reports no purchase.
     */
    private void showFreeVersionUi() {
        // Hook for free version UI, empty here
    }

    /**
     * Called after an app scan starts or a file picker opens while not pro, and from the
     * not-purchased branch of the onCreate check.
     */
    private void showAdIfFree() {
        // Hook for free version actions, empty here
    }

    private void startSignatureUpdate() {
        // Cancelling the dialog only sets updateCancelled: UpdateTask keeps downloading and, if it
        // succeeds, still replaces the file and reloads customSignatures; only the result dialog
        // and the saved timestamps are skipped.
        SharedPreferences settings = this.getSharedPreferences(prefsName, 0);
        long lastUpdate = settings.getLong("lastUpdate", 0);
        long lastUpdateSeconds = (System.currentTimeMillis() - lastUpdate) / 1000;
        updateDialog = new ProgressDialog(this);
        updateDialog.setMessage(getString(R.string.updating));
        updateDialog.setIndeterminate(false);
        // A maximum of 100 matches the whole-number percentage UpdateTask publishes.
        updateDialog.setMax(100);
        updateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updateDialog.setCancelable(true);
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateCancelled = true;
            }
        });
        updateDialog.show();
        // A stored "updateBaseUrl" wins over the field default, and the file name is joined with a
        // single "/".
        String baseUrl = settings.getString("updateBaseUrl", updateBaseUrl);
        String url = baseUrl + "/" + signatureFileName;
        UpdateTask updateTask = new UpdateTask();
        updateTask.execute(url);
    }

    private void loadSignatures(boolean riskappEnabled) {
        // The built-in list depends on the risk-app flag passed in; the custom list comes from the
        // same path UpdateTask writes, read with a fixed key given to SignatureLoader.
        signatures = SignatureLoader.builtInSignatures(riskappEnabled);
        customSignatures = SignatureLoader.loadSignatures(this.getFilesDir().getAbsolutePath() + "/" + signatureFileName, SignatureLoader.decodeHex("54 41 44 53 65 63 44 65 66 32 33 34 56 69 72 44"));
    }

    //endregion

    //region INNER CLASSES
    private class UriScanTask extends AsyncTask<Uri, String, Long> {
        /**
         * UriScanTask scans a document tree picked through the storage access framework, from
         * Lollipop on. The worker first gathers every document URI, then reads each one, so
         * foundCount is final before reading starts; it always returns null because results travel
         * through the activity fields.
         */
        @Override
        protected Long doInBackground(Uri... uriSelectedTree) {
            Uri selectedTreeUri = uriSelectedTree[0];
            if (selectedTreeUri != null) {
                // Replaces the list onPreExecute already created, so the info-details button sees
                // only this run's URIs.
                fileUris = new ArrayList<Uri>();
                DocumentFile rootTree = DocumentFile.fromTreeUri(MainActivity.this, selectedTreeUri);
                collectUris(rootTree);
                scanUris();
            }
            return null;
        }

        /**
         * Depth-first walk that enters subfolders as the listing reaches them. Each recursion
         * level has its own catch, so an exception inside one subfolder ends only that subfolder's
         * walk and its parent carries on with the next entry.
         */
        private void collectUris(DocumentFile file) {
            try {
                DocumentFile[] filesList = file.listFiles();
                for (DocumentFile d : filesList) {
                    // Checked for each entry, so a cancel during collection stops at the next
                    // entry, and the reading loop stops at its first check as well.
                    if (isCancelled()) {
                        break;
                    }
                    if (d.isDirectory()) {
                        collectUris(d);
                    } else {
                        // check extension
                        String name = d.getName();
                        // Any name containing a dot qualifies, since the substring from the last
                        // dot is at least the dot itself: "a.apk", "a." and ".nomedia" are kept,
                        // "README" is not.
                        if (name != null && name.lastIndexOf(".") >= 0) {
                            String ext = name.substring(name.lastIndexOf("."));
                            if (ext != null && ext.length() > 0) {
                                fileUris.add(d.getUri());
                                foundCount++;
                                // publishProgress may be called many times from the worker; each
                                // call later runs onProgressUpdate on the UI thread, where the
                                // dialog shows the running count.
                                publishProgress(getString(R.string.toscan) + " " + foundCount);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Do nothing
            }
        }

        /**
         * Example: roundTo(12.34567, 3) multiplies by 1000 to 12345.67, rounds to 12346 and
         * divides back to 12.346.
         */
        private double roundTo(double value, int numberOfDecimals) {
            double multiple = (long) Math.pow(10, numberOfDecimals);
            return Math.round(value * multiple) / multiple;
        }

        private void scanUris() {
            // Each URI is opened again through fromSingleUri to read its name and size;
            // cancellation is checked once per file, not between lines.
            for (Uri u : fileUris) {
                if (isCancelled()) {
                    break;
                }
                DocumentFile df = DocumentFile.fromSingleUri(MainActivity.this, u);
                // A null DocumentFile is passed over without touching any counter, so it appears
                // in neither scanned nor skipped.
                if (df != null) {
                    String name = df.getName();
                    long totSize = df.length();
                    String totSizeString = "";
                    // Units are whole numbers by integer division, and each unit starts just above
                    // the previous limit: 1024 bytes prints "1024 bytes", 1536 bytes "1 Kb",
                    // 5,000,000 bytes "4 Mb".
                    if (totSize > 1024 * 1024 * 1024) {
                        totSizeString = totSize / (1024 * 1024 * 1024) + " Gb";
                    } else if (totSize > 1024 * 1024) {
                        totSizeString = totSize / (1024 * 1024) + " Mb";
                    } else if (totSize > 1024) {
                        totSizeString = totSize / 1024 + " Kb";
                    } else {
                        totSizeString = totSize + " bytes";
                    }
                    publishProgress(name + " " + "(" + totSizeString + ")");

                    // Check signatures and heuristics
                    if (totSize < 50 * 1024 * 1024) {
                        try (InputStream is = MainActivity.this.getContentResolver().openInputStream(df.getUri())) {

                            // Content is split on line breaks and decoded with the default
                            // charset, so signatures are matched against text lines even in binary
                            // files, and a pattern spanning a line break is not found.
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            String line;
                            while ((line = br.readLine()) != null) {
                                String virusName = matchSignature(line);
                                // Every matching line adds its own entry, so one file can produce
                                // several entries and raise infectedCount more than once.
                                if (virusName.length() > 0) {
                                    // VIRUS/MALWARE DETECTED
                                    String packageCandidate = df.getUri().getPathSegments().get(3);
                                    ResultItem ri = new ResultItem(2, df.getUri(), packageCandidate, virusName);
                                    infectedItems.add(ri);
                                    infectedCount++;
                                }
                            }
                            // Raised only after the whole document was read. A read that fails
                            // part way counts as skipped, yet entries already added for that
                            // document stay in infectedItems.
                            scannedCount++;
                            br.close();
                            is.close();
                        } catch (OutOfMemoryError o) {
                            skippedCount++;
                        } catch (IOException io) {
                            skippedCount++;
                        }
                    } else {
                        skippedCount++;
                    }
                }
            }
        }

        /**
         * Every type 1 signature whose pattern occurs in the line is tested and the last match
         * wins; custom signatures come after the built-in ones, so a custom match overrides.
         * Example: built-in A and custom B both match; with notAndroidSpecificEnabled the result
         * is B, without it A. No match returns "".
         */
        private String matchSignature(String program) {
            String newVirusName = "";
            if (program != null) {
                for (Signature s : signatures) {
                    if (s.getType() == 1) {
                        // contains is case-sensitive, so the pattern must appear with exactly the
                        // same letter case.
                        if (program.contains(s.getPattern())) {
                            newVirusName = s.getVirusName();
                        }
                    }
                }
                if (notAndroidSpecificEnabled) {
                    if (customSignatures != null) {
                        for (Signature s : customSignatures) {
                            if (s.getType() == 1) {
                                if (program.contains(s.getPattern())) {
                                    newVirusName = s.getVirusName();
                                }
                            }
                        }
                    }
                }
            }
            return newVirusName;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // If process completed, close progressDialog
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        // Dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached, for instance after the activity was recreated, so it
                        // is caught.
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // Do nothing, this may happen
                    }
                }
            }
            currentProcessView.setText("");
            // Clears the keep-screen-on flag that onPreExecute set; onCancelled clears it too, so
            // both ways out of a scan release it.
            MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanEndTime = System.currentTimeMillis();
            // Example: a scan lasting 8,765 ms gives 8.765 seconds before premium time is added.
            double scanTime = (double) (scanEndTime - scanStartTime) / (double) 1000;
            String scanningLastOk = scanTitlePrefix + getString(R.string.scanning_last_ok) + "\n\n";
            // The normal mode name comes first, the not-Android-specific name follows after a
            // space, and each enabled premium mode follows after a comma.
            scanningLastOk += getString(R.string.scanModes) + " " + getString(R.string.scanModeNormal);
            if (notAndroidSpecificEnabled) {
                scanningLastOk += " " + getString(R.string.scanModeNotAndroidSpecific);
            }
            // Each enabled mode overwrites premiumScanTime instead of adding to it, so the last
            // enabled one counts: 1000 scanned with advanced and heuristic on adds 3.0 s, with all
            // three on 1.0 s. All enabled mode names are still listed.
            double premiumScanTime = 0;
            if (advancedScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeAdvanced);
                premiumScanTime = scannedCount * advancedFactor;
            }
            if (heuristicScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeHeuristic);
                premiumScanTime = scannedCount * heuristicFactor;
            }
            if (rootkitScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeRootkits);
                premiumScanTime = scannedCount * rootkitFactor;
            }
            scanTime += premiumScanTime;
            // Rounded after the premium time is added, e.g. 8.765 + 3.0 stays 11.765, while 8.7654
            // becomes 8.765.
            scanTime = roundTo(scanTime, 3);
            // The premium time above used scannedCount before skipped items were merged into it.
            if (countSkippedAsScanned) {
                scannedCount = scannedCount + skippedCount;
                skippedCount = 0;
            }
            scanningLastOk += "\n\n" + getString(R.string.scanned) + " " + String.valueOf(scannedCount) + " - " + getString(R.string.infected) + " " + String.valueOf(infectedCount) + " - " + getString(R.string.skipped) + " " + String.valueOf(skippedCount);
            scanningLastOk += "\n\n" + getString(R.string.elapsedTime) + " " + String.valueOf(scanTime) + " " + getString(R.string.seconds);
            scanStateView.setText(scanningLastOk);
            scanStateView.setVisibility(View.VISIBLE);
            // infectedCount picks the row: clean and details when anything matched, otherwise the
            // info-details row that lists every scanned URI.
            if (infectedCount > 0) {
                cleanButtonsLayout.setVisibility(View.VISIBLE);
                infoDetailsButtonsLayout.setVisibility(View.GONE);
                scanStateView.setBackgroundResource(R.drawable.mylabelred);
                // Update scan states
                statusView.setText(R.string.lblstatus_infected);
                statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
            } else {
                cleanButtonsLayout.setVisibility(View.GONE);
                infoDetailsButtonsLayout.setVisibility(View.VISIBLE);
                scanStateView.setBackgroundResource(R.drawable.mylabel);
                // Update scan states
                statusView.setText(R.string.lblstatus_clean);
                statusView.setTextAppearance(getApplicationContext(), R.style.boldBlueText);
            }
            scanFilesButton.setEnabled(true);
            scanButton.setEnabled(true);

            // Post-scan hook
            onScanFinished();
        }

        @Override
        protected void onProgressUpdate(String... scanProgress) {
            super.onProgressUpdate(scanProgress);
            String value = scanProgress[0];
            if (value != null) {
                if (value.length() > 0) {
                    currentProcessView.setText(getString(R.string.scanning) + " " + value);
                    progressDialog.setMessage(getString(R.string.scanning_files) + "(" + String.valueOf(scannedCount) + "/" + String.valueOf(foundCount) + ")");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentProcessView.setText("");
            MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Post-scan hook
            onScanFinished();

            String riskappScan = scanTitlePrefix + getString(R.string.canceled);
            scanStateView.setText(riskappScan);
            // Pro users get the pro hint string and free users the other one, appended after a
            // blank line.
            if (proEnabled) {
                scanStateView.setText(scanStateView.getText() + "\n\n" + getString(R.string.enable_scanning_options_pro));
            } else {
                scanStateView.setText(scanStateView.getText() + "\n\n" + getString(R.string.enable_scanning_options));
            }
            scanStateView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.canceled);
            statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
            scanFilesButton.setEnabled(true);
            scanButton.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pre-scan hook
            onScanStarting();

            scanFilesButton.setEnabled(false);
            scanButton.setEnabled(false);
            scanStartTime = System.currentTimeMillis();
            foundCount = 0;
            scannedCount = 0;
            infectedCount = 0;
            skippedCount = 0;
            MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanTitlePrefix = getString(R.string.scanning_files);
            scanStateView.setText(scanTitlePrefix);
            scanStateView.setVisibility(View.GONE);
            statusView.setText(R.string.lblstatus_scanning);
            statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
            currentProcessView.setText("");
            scanNote = "";
            // A fresh list per scan, so the result buttons never see entries from an earlier run.
            infectedItems = new ArrayList<ResultItem>();
            cleanedCount = 0;
            fileUris = new ArrayList<Uri>();
        }
    }

    /**
     * Path-based counterpart of UriScanTask used below Lollipop: it walks java.io.File folders
     * from the chosen path, keeps filePaths and fileUris in step, and reads each file through a
     * FileInputStream.
     */
    private class FileScanTask extends AsyncTask<String, String, Long> {
        @Override
        protected Long doInBackground(String... fileSelectedPath) {
            String selectedPath = fileSelectedPath[0];
            // A null or empty path skips both steps, so onPostExecute reports zero found and
            // scanned.
            if (selectedPath != null && selectedPath.length() > 0) {
                filePaths = new ArrayList<String>();
                collectFiles(new File(selectedPath));
                scanFiles();
            }
            return null;
        }

        private void collectFiles(File directory) {
            try {
                // listFiles returns null for a path that is not a readable folder; iterating null
                // throws, the catch swallows it and that folder contributes nothing while its
                // parent continues.
                File[] filesList = directory.listFiles();
                for (File f : filesList) {
                    if (isCancelled()) {
                        break;
                    }
                    if (f.isDirectory())
                        collectFiles(f);
                    else {
                        // check extension
                        String name = f.getName();
                        if (name != null && name.lastIndexOf(".") >= 0) {
                            String ext = name.substring(name.lastIndexOf("."));
                            if (ext != null && ext.length() > 0) {
                                filePaths.add(f.getAbsolutePath());
                                fileUris.add(Uri.fromFile(f));
                                foundCount++;
                                publishProgress(getString(R.string.toscan) + " " + foundCount);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Do nothing
            }
        }

        private double roundTo(double value, int numberOfDecimals) {
            double multiple = (long) Math.pow(10, numberOfDecimals);
            return Math.round(value * multiple) / multiple;
        }

        private void scanFiles() {
            // Iterates filePaths, so only files accepted by collectFiles are read; cancellation is
            // checked once per file.
            for (String s : filePaths) {
                if (isCancelled()) {
                    break;
                }
                File f = new File(s);
                String name = f.getName();
                // File.length() is 0 for a file that is missing or unreadable; such a file passes
                // the size test, then fails to open with an IOException and counts as skipped.
                long totSize = f.length();
                String totSizeString = "";
                if (totSize > 1024 * 1024 * 1024) {
                    totSizeString = totSize / (1024 * 1024 * 1024) + " Gb";
                } else if (totSize > 1024 * 1024) {
                    totSizeString = totSize / (1024 * 1024) + " Mb";
                } else if (totSize > 1024) {
                    totSizeString = totSize / 1024 + " Kb";
                } else {
                    totSizeString = totSize + " bytes";
                }
                publishProgress(name + " " + "(" + totSizeString + ")");

                // Check signatures and heuristics
                if (totSize < 50 * 1024 * 1024) {
                    // Same line-by-line reading as UriScanTask with the file opened by path;
                    // try-with-resources closes the stream if reading throws.
                    try (FileInputStream fis = new FileInputStream(f)) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        String line;
                        while ((line = br.readLine()) != null) {
                            String virusName = matchSignature(line);
                            if (virusName.length() > 0) {
                                // VIRUS/MALWARE DETECTED
                                ResultItem ri = new ResultItem(2, f.getName(), f.getAbsolutePath(), virusName);
                                infectedItems.add(ri);
                                infectedCount++;
                            }
                        }
                        scannedCount++;
                        br.close();
                        fis.close();
                    } catch (OutOfMemoryError o) {
                        skippedCount++;
                    } catch (IOException io) {
                        skippedCount++;
                    }
                } else {
                    skippedCount++;
                }
            }
        }

        /**
         * Same rule as UriScanTask.matchSignature: the last type 1 match wins, and custom
         * signatures, when enabled, override built-in ones.
         */
        private String matchSignature(String program) {
            String newVirusName = "";
            if (program != null) {
                for (Signature s : signatures) {
                    if (s.getType() == 1) {
                        if (program.contains(s.getPattern())) {
                            newVirusName = s.getVirusName();
                        }
                    }
                }
                if (notAndroidSpecificEnabled) {
                    if (customSignatures != null) {
                        for (Signature s : customSignatures) {
                            if (s.getType() == 1) {
                                if (program.contains(s.getPattern())) {
                                    newVirusName = s.getVirusName();
                                }
                            }
                        }
                    }
                }
            }
            return newVirusName;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // If process completed, close progressDialog
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // Do nothing, this may happen
                    }
                }
            }
            currentProcessView.setText("");
            MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanEndTime = System.currentTimeMillis();
            double scanTime = (double) (scanEndTime - scanStartTime) / (double) 1000;
            String scanningLastOk = scanTitlePrefix + getString(R.string.scanning_last_ok) + "\n\n";
            scanningLastOk += getString(R.string.scanModes) + " " + getString(R.string.scanModeNormal);
            if (notAndroidSpecificEnabled) {
                scanningLastOk += " " + getString(R.string.scanModeNotAndroidSpecific);
            }
            double premiumScanTime = 0;
            if (advancedScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeAdvanced);
                premiumScanTime = scannedCount * advancedFactor;
            }
            if (heuristicScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeHeuristic);
                premiumScanTime = scannedCount * heuristicFactor;
            }
            if (rootkitScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeRootkits);
                premiumScanTime = scannedCount * rootkitFactor;
            }
            scanTime += premiumScanTime;
            scanTime = roundTo(scanTime, 3);
            // Example: 10 files read and 2 skipped print as 12 scanned and 0 skipped.
            if (countSkippedAsScanned) {
                scannedCount = scannedCount + skippedCount;
                skippedCount = 0;
            }
            scanningLastOk += "\n\n" + getString(R.string.scanned) + " " + String.valueOf(scannedCount) + " - " + getString(R.string.infected) + " " + String.valueOf(infectedCount) + " - " + getString(R.string.skipped) + " " + String.valueOf(skippedCount);
            scanningLastOk += "\n\n" + getString(R.string.elapsedTime) + " " + String.valueOf(scanTime) + " " + getString(R.string.seconds);
            scanStateView.setText(scanningLastOk);
            scanStateView.setVisibility(View.VISIBLE);
            if (infectedCount > 0) {
                cleanButtonsLayout.setVisibility(View.VISIBLE);
                infoDetailsButtonsLayout.setVisibility(View.GONE);
                scanStateView.setBackgroundResource(R.drawable.mylabelred);
                // Update scan states
                statusView.setText(R.string.lblstatus_infected);
                statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
            } else {
                cleanButtonsLayout.setVisibility(View.GONE);
                infoDetailsButtonsLayout.setVisibility(View.VISIBLE);
                scanStateView.setBackgroundResource(R.drawable.mylabel);
                // Update scan states
                statusView.setText(R.string.lblstatus_clean);
                statusView.setTextAppearance(getApplicationContext(), R.style.boldBlueText);
            }
            scanFilesButton.setEnabled(true);
            scanButton.setEnabled(true);

            // Post-scan hook
            onScanFinished();
        }

        @Override
        protected void onProgressUpdate(String... scanProgress) {
            super.onProgressUpdate(scanProgress);
            String value = scanProgress[0];
            if (value != null) {
                if (value.length() > 0) {
                    currentProcessView.setText(getString(R.string.scanning) + " " + value);
                    progressDialog.setMessage(getString(R.string.scanning_files) + "(" + String.valueOf(scannedCount) + "/" + String.valueOf(foundCount) + ")");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentProcessView.setText("");
            MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Post-scan hook
            onScanFinished();

            String riskappScan = scanTitlePrefix + getString(R.string.canceled);
            scanStateView.setText(riskappScan);
            if (proEnabled) {
                scanStateView.setText(scanStateView.getText() + "\n\n" + getString(R.string.enable_scanning_options_pro));
            } else {
                scanStateView.setText(scanStateView.getText() + "\n\n" + getString(R.string.enable_scanning_options));
            }
            scanStateView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.canceled);
            statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
            scanFilesButton.setEnabled(true);
            scanButton.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pre-scan hook
            onScanStarting();

            scanFilesButton.setEnabled(false);
            scanButton.setEnabled(false);
            scanStartTime = System.currentTimeMillis();
            foundCount = 0;
            scannedCount = 0;
            infectedCount = 0;
            skippedCount = 0;
            MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanTitlePrefix = getString(R.string.scanning_files);
            scanStateView.setText(scanTitlePrefix);
            scanStateView.setVisibility(View.GONE);
            statusView.setText(R.string.lblstatus_scanning);
            statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
            currentProcessView.setText("");
            scanNote = "";
            infectedItems = new ArrayList<ResultItem>();
            cleanedCount = 0;
            filePaths = new ArrayList<String>();
            fileUris = new ArrayList<Uri>();
        }
    }

    /**
     * Scans installed packages: each package's APK is read line by line like a file, and a package
     * with no content match is then checked by label and package name against name signatures.
     */
    private class AppScanTask extends AsyncTask<String, String, Long> {
        @Override
        protected Long doInBackground(String... fileSelectedPath) {
            // Replaces the list onPreExecute made, so installedApps holds only this run's
            // packages.
            installedApps = new ArrayList<AppInfo>();
            loadInstalledApps();
            scanApps();
            return null;
        }

        private void loadInstalledApps() {
            PackageManager pm = getPackageManager();
            // Flag 0 asks for basic package info; the list may be narrowed by the platform's
            // package visibility rules.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (PackageInfo pi : packs) {
                if (isCancelled()) {
                    break;
                }
                AppInfo ai = new AppInfo();
                // loadLabel resolves each package's display name through the package manager on
                // this worker thread.
                String appName = pi.applicationInfo.loadLabel(pm).toString();
                ai.setLabel(appName);
                String packageName = pi.packageName;
                ai.setPackageName(packageName);
                String versionName = pi.versionName;
                ai.setVersionName(versionName);
                // publicSourceDir is the path of the package's readable APK, which scanApps opens.
                String sourcePath = pi.applicationInfo.publicSourceDir;
                ai.setSourcePath(sourcePath);
                installedApps.add(ai);
                // Here foundCount counts apps, and the dialog shows scanned out of this total
                // during the scan.
                foundCount++;
                publishProgress(getString(R.string.toscan_apps) + " " + foundCount);
            }
        }

        private double roundTo(double value, int numberOfDecimals) {
            double multiple = (long) Math.pow(10, numberOfDecimals);
            return Math.round(value * multiple) / multiple;
        }

        private void scanApps() {
            // Cancellation is checked once per app; haveValidMatch records whether any line of
            // this APK matched, which decides whether the name check still runs.
            for (AppInfo ai : installedApps) {
                if (isCancelled()) {
                    break;
                }
                String path = ai.getSourcePath();
                File f = new File(path);
                boolean haveValidMatch = false;
                // Check app name against signatures with name patterns
                String applicationName = ai.getLabel() + " - " + ai.getPackageName();
                long totSize = f.length();
                publishProgress(applicationName);

                // Check signatures and heuristics, limit heuristics for files less than 50 MB
                if (totSize < 50 * 1024 * 1024) {
                    try (FileInputStream fis = new FileInputStream(f)) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        String line;
                        while ((line = br.readLine()) != null) {
                            String virusName = matchSignature(line);
                            if (virusName.length() > 0) {
                                // VIRUS/MALWARE DETECTED
                                ResultItem ri = new ResultItem(1, ai.getPackageName(), f.getAbsolutePath(), virusName);
                                infectedItems.add(ri);
                                infectedCount++;
                                haveValidMatch = true;
                            }
                        }
                        scannedCount++;
                        br.close();
                        fis.close();
                    } catch (OutOfMemoryError o) {
                        skippedCount++;
                    } catch (IOException io) {
                        skippedCount++;
                    }
                } else {
                    skippedCount++;
                }
                // At most one name-based entry per app, and only for apps whose content produced
                // none.
                if (!haveValidMatch) {
                    String virusName = matchNameSignature(applicationName);
                    if (virusName.length() > 0) {
                        // VIRUS/MALWARE DETECTED
                        ResultItem ri = new ResultItem(1, ai.getPackageName(), f.getAbsolutePath(), virusName);
                        infectedItems.add(ri);
                        infectedCount++;
                    }
                }
            }
        }

        /**
         * Only type 2 signatures are used, and the test is case-insensitive containment after
         * removing whitespace from the signature name, not from the app text. Example: name "Fake
         * App" becomes "fakeapp"; "FakeApp Lite - a.b" matches, "Fake App - a.b" does not. As with
         * lines, the last match wins.
         */
        private String matchNameSignature(String program) {
            String newVirusName = "";
            if (program != null) {
                for (Signature s : signatures) {
                    if (s.getType() == 2) {
                        if (program.toLowerCase().contains(s.getName().replaceAll("\\s+", "").toLowerCase())) {
                            newVirusName = s.getVirusName();
                        }
                    }
                }
            }
            return newVirusName;
        }

        /**
         * Same rule as the file scanners: the last type 1 match wins, custom signatures are
         * checked after built-in ones when notAndroidSpecificEnabled is on.
         */
        private String matchSignature(String program) {
            String newVirusName = "";
            if (program != null) {
                for (Signature s : signatures) {
                    if (s.getType() == 1) {
                        if (program.contains(s.getPattern())) {
                            newVirusName = s.getVirusName();
                        }
                    }
                }
                if (notAndroidSpecificEnabled) {
                    if (customSignatures != null) {
                        for (Signature s : customSignatures) {
                            if (s.getType() == 1) {
                                if (program.contains(s.getPattern())) {
                                    newVirusName = s.getVirusName();
                                }
                            }
                        }
                    }
                }
            }
            return newVirusName;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // If process completed, close progressDialog
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // Do nothing, this may happen
                    }
                }
            }
            currentProcessView.setText("");
            MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanEndTime = System.currentTimeMillis();
            double scanTime = (double) (scanEndTime - scanStartTime) / (double) 1000;
            String scanningLastOk = scanTitlePrefix + getString(R.string.scanning_last_ok) + "\n\n";
            scanningLastOk += getString(R.string.scanModes) + " " + getString(R.string.scanModeNormal);
            if (notAndroidSpecificEnabled) {
                scanningLastOk += " " + getString(R.string.scanModeNotAndroidSpecific);
            }
            double premiumScanTime = 0;
            if (advancedScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeAdvanced);
                premiumScanTime = scannedCount * advancedFactor;
            }
            if (heuristicScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeHeuristic);
                premiumScanTime = scannedCount * heuristicFactor;
            }
            if (rootkitScanEnabled) {
                scanningLastOk += ", " + getString(R.string.scanModeRootkits);
                premiumScanTime = scannedCount * rootkitFactor;
            }
            scanTime += premiumScanTime;
            scanTime = roundTo(scanTime, 3);
            if (countSkippedAsScanned) {
                scannedCount = scannedCount + skippedCount;
                skippedCount = 0;
            }
            scanningLastOk += "\n\n" + getString(R.string.scanned) + " " + String.valueOf(scannedCount) + " - " + getString(R.string.infected) + " " + String.valueOf(infectedCount) + " - " + getString(R.string.skipped) + " " + String.valueOf(skippedCount);
            scanningLastOk += "\n\n" + getString(R.string.elapsedTime) + " " + String.valueOf(scanTime) + " " + getString(R.string.seconds);
            scanStateView.setText(scanningLastOk);
            scanStateView.setVisibility(View.VISIBLE);
            if (infectedCount > 0) {
                cleanProcButtonsLayout.setVisibility(View.VISIBLE);
                infoDetailsProcButtonsLayout.setVisibility(View.GONE);
                scanStateView.setBackgroundResource(R.drawable.mylabelred);
                // Update scan states
                statusView.setText(R.string.lblstatus_infected);
                statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
            } else {
                cleanProcButtonsLayout.setVisibility(View.GONE);
                infoDetailsProcButtonsLayout.setVisibility(View.VISIBLE);
                scanStateView.setBackgroundResource(R.drawable.mylabel);
                // Update scan states
                statusView.setText(R.string.lblstatus_clean);
                statusView.setTextAppearance(getApplicationContext(), R.style.boldBlueText);
            }
            scanFilesButton.setEnabled(true);
            scanButton.setEnabled(true);

            // Post-scan hook
            onScanFinished();
        }

        @Override
        protected void onProgressUpdate(String... scanProgress) {
            super.onProgressUpdate(scanProgress);
            String value = scanProgress[0];
            if (value != null) {
                if (value.length() > 0) {
                    currentProcessView.setText(getString(R.string.scanning) + " " + value);
                    progressDialog.setMessage(getString(R.string.scanning_normal) + "(" + String.valueOf(scannedCount) + "/" + String.valueOf(foundCount) + ")");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            currentProcessView.setText("");
            MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Post-scan hook
            onScanFinished();

            String riskappScan = scanTitlePrefix + getString(R.string.canceled);
            scanStateView.setText(riskappScan);
            if (proEnabled) {
                scanStateView.setText(scanStateView.getText() + "\n\n" + getString(R.string.enable_scanning_options_pro));
            } else {
                scanStateView.setText(scanStateView.getText() + "\n\n" + getString(R.string.enable_scanning_options));
            }
            scanStateView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.canceled);
            statusView.setTextAppearance(getApplicationContext(), R.style.boldRedText);
            scanFilesButton.setEnabled(true);
            scanButton.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pre-scan hook
            onScanStarting();

            scanFilesButton.setEnabled(false);
            scanButton.setEnabled(false);
            scanStartTime = System.currentTimeMillis();
            foundCount = 0;
            scannedCount = 0;
            infectedCount = 0;
            skippedCount = 0;
            MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanTitlePrefix = getString(R.string.scanning_normal);
            scanStateView.setText(scanTitlePrefix);
            scanStateView.setVisibility(View.GONE);
            statusView.setText(R.string.lblstatus_scanning);
            statusView.setTextAppearance(getApplicationContext(), R.style.boldGrayText);
            currentProcessView.setText("");
            scanNote = "";
            infectedItems = new ArrayList<ResultItem>();
            cleanedCount = 0;
            installedApps = new ArrayList<AppInfo>();
            processedCount = 0;
        }
    }


    /**
     * Downloads the custom signature file on a worker thread with percent progress, moves it into
     * place and reloads customSignatures; any exception marks the run failed and keeps its text
     * for the error event.
     */
    private class UpdateTask extends AsyncTask<String, String, String> {
        /**
         * Set when any step throws; reset in onPreExecute before the worker starts.
         */
        private boolean failed;
        /**
         * The exception's toString, class name included, sent with the download_updates_error
         * event.
         */
        private String errorMessage;

        @Override
        protected String doInBackground(String... url) {
            try {
                // A malformed address throws here, and the outer catch reports it as a failed
                // update.
                URL uri = new URL(url[0]);
                URLConnection conection = uri.openConnection();
                conection.connect();
                // Content length from the first connection; getContentLength gives -1 when the
                // server sends none.
                int fullLength = conection.getContentLength();
                // openStream makes a second request. fullLength comes from the first connection,
                // so the percentage assumes both requests return the same body.
                // The download is written beside the file loadSignatures reads in onStart and
                // replaces it only once complete, so a download that stops part-way sets failed
                // and leaves that file as it was. Both streams are closed on every path.
                try (InputStream input = new BufferedInputStream(uri.openStream(), 8192);
                     OutputStream output = new FileOutputStream(MainActivity.this.getFilesDir().getAbsolutePath() + "/" + signatureFileName + ".part")) {
                    // Copies in 1024-byte chunks from a stream buffered with 8192 bytes.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Example: with fullLength 4096, after the first 1024 bytes total * 100 /
                        // 4096 = 25, published as the string "25".
                        int progress = (int) (total * 100 / fullLength);
                        publishProgress("" + progress);
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                String fileName = MainActivity.this.getFilesDir().getAbsolutePath() + "/" + signatureFileName;
                // renameTo reports failure by returning false rather than throwing, so the check
                // turns a failed move into an IOException and the run is reported as failed.
                if (!new File(fileName + ".part").renameTo(new File(fileName))) {
                    throw new IOException("signature file not replaced");
                }
                // Reloaded on the worker thread right after the move, so scans started afterwards
                // use the new list without waiting for onStart.
                customSignatures = SignatureLoader.loadSignatures(fileName, SignatureLoader.decodeHex("54 41 44 53 65 63 44 65 66 32 33 34 56 69 72 44"));
            } catch (Exception ex) {
                failed = true;
                errorMessage = ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String fileName) {
            if (updateDialog != null) {
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
            if (updateCancelled) {
                // do nothing
            } else {
                if (!failed) {
                    // lastUpdate holds epoch milliseconds, which startSignatureUpdate reads back.
                    long timeStamp = System.currentTimeMillis();
                    // The pattern "yyyyMMdd" gives an eight-digit year, month and day string
                    // stored beside the timestamp.
                    String currentDate = DateFormat.format("yyyyMMdd", new Date()).toString();
                    SharedPreferences prefs = MainActivity.this.getSharedPreferences(prefsName, 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("lastUpdate", timeStamp);
                    editor.putString("lastUpdateString", currentDate);
                    editor.apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(MainActivity.this.getString(R.string.update_complete_title));
                    builder.setMessage(MainActivity.this.getString(R.string.update_complete_message));
                    builder.setPositiveButton(getString(R.string.update_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.show();
                    DialogStyler ds = new DialogStyler();
                    ds.applyDialogTheme(alert, getApplicationContext(), theme);
                    logEvent("download_updates_ok");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(MainActivity.this.getString(R.string.update_error_title));
                    builder.setMessage(MainActivity.this.getString(R.string.update_error_message));
                    builder.setPositiveButton(getString(R.string.update_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alert = builder.show();
                    DialogStyler ds = new DialogStyler();
                    ds.applyDialogTheme(alert, getApplicationContext(), theme);
                    logError("download_updates_error", errorMessage);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The string from publishProgress is parsed back into the integer percentage for the
            // dialog.
            updateDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateDialog.show();
            failed = false;
            errorMessage = "";
            updateCancelled = false;
        }
    }
    //endregion

}

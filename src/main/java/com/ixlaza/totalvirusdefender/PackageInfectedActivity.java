/*
 * Displays a warning about one flagged package and lets the user start its uninstall through the
 * system. onCreate applies the saved language and theme and caches the status label and both
 * buttons. It then hands the launching intent to onNewIntent, which builds the message from the
 * packageName, infectionName, appName and notificationUniqueNumber extras and shows the clean
 * button only when all three name keys are present. The clean button asks for confirmation and
 * launches an uninstall with request code 6. onActivityResult then marks the package cleaned,
 * hides the button and cancels the notification whose id came from the intent.
 */
package com.ixlaza.totalvirusdefender;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.infection.DialogStyler;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

/**
 * Shows a warning about an infected package and lets the user uninstall it.
 */
public class PackageInfectedActivity extends AppCompatActivity {

    /**
     * Request code of the uninstall of the infected package.
     */
    private final int cleanRequestCode = 6;
    /**
     * Starts true and no code here changes it, so onCreate creates the Analytics object.
     */
    private boolean analyticsEnabled = true;
    private String appName = "";
    /**
     * Stays empty unless the intent carries all three name keys; while empty, confirming the clean
     * dialog does nothing.
     */
    private String packageName = "";
    /**
     * Kept as "generic" when the extras are incomplete, and still sent as the value of the
     * infected_package event.
     */
    private String infectionName = "generic";
    /**
     * Holds the id of the notification to cancel after a successful uninstall; Bundle.getInt gives
     * 0 when the extra is absent.
     */
    private int notificationId = 0;
    /**
     * 0 selects the light resources in applyTheme; any other value selects the dark ones.
     */
    private int theme = 0;
    /**
     * Name of the private preferences file that both the saved language and the "theme" key are
     * read from.
     */
    private String prefsName = "MyPrefsFile";
    /**
     * Assigned in onCreate before onNewIntent is first called, because onNewIntent and
     * onActivityResult use these views without null checks.
     */
    private Button cleanButton;
    private Button goMainButton;
    private TextView statusLabel;
    /**
     * Stays null unless analyticsEnabled is true when onCreate runs.
     */
    Analytics analytics;

    /**
     * Logs only when analytics are enabled and the Analytics object exists, so calls made before
     * onCreate are ignored.
     */
    public void trackEvent(String event_name){
        if (analyticsEnabled && analytics != null) {
            analytics.logEvent(event_name);
        }
    }

    public void trackEventWithValue(String event_name, String value){
        if (analyticsEnabled && analytics != null) {
            analytics.logEventWithValue(event_name, value);
        }
    }

    /**
     * Looks up its views by id itself, so it only works after setContentView. The theme field must
     * be set before the call.
     */
    public void applyTheme(Context context){
        RelativeLayout layout = findViewById(R.id.content_package_infected);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView lblStatus = findViewById(R.id.lblScanState);
        Button cmdCleanPkg = findViewById(R.id.cmdCleanPkg);
        Button cmdGoMain = findViewById(R.id.cmdGoMain);

        if(theme == 0){
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_background));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitle));

            lblStatus.setTextColor(ContextCompat.getColor(context, R.color.colorLblScanStateInfected));
            cmdCleanPkg.setTextColor(ContextCompat.getColor(context, R.color.colorCmdCleanPkg));
            cmdCleanPkg.setBackground(ContextCompat.getDrawable(context, R.drawable.mybuttonred));
            cmdGoMain.setTextColor(ContextCompat.getColor(context, R.color.colorCmdGoMain));
            cmdGoMain.setBackground(ContextCompat.getDrawable(context, R.drawable.mybuttonred));
        }
        else{
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.main_background_dark));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitleDark));

            lblStatus.setTextColor(ContextCompat.getColor(context, R.color.colorLblScanStateInfectedDark));
            cmdCleanPkg.setTextColor(ContextCompat.getColor(context, R.color.colorCmdCleanPkgDark));
            cmdCleanPkg.setBackground(ContextCompat.getDrawable(context, R.drawable.mybuttonred_dark));
            cmdGoMain.setTextColor(ContextCompat.getColor(context, R.color.colorCmdGoMainDark));
            cmdGoMain.setBackground(ContextCompat.getDrawable(context, R.drawable.mybuttonred_dark));

            // Changes the color of the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resources are read, makes getString return
        // text in the language saved under prefsName.
        super.attachBaseContext(LocalizedContextWrapper.wrap(newBase, prefsName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uninstall started from this screen with RESULT_OK counts. A cancelled or failed
        // uninstall leaves the warning and button unchanged. A result arrives because
        // EXTRA_RETURN_RESULT is set on the uninstall intent.
        if (requestCode == cleanRequestCode && resultCode == Activity.RESULT_OK) {
            statusLabel.setBackgroundResource(R.drawable.mylabel);
            statusLabel.setText(getString(R.string.packageCleaned));
            cleanButton.setVisibility(View.INVISIBLE);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the locale, so the saved language is applied again and
        // the title is reloaded in it.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, Activity.MODE_PRIVATE));
        setTitle(getString(R.string.title_activity_package_infected));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Localization stuff
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, Activity.MODE_PRIVATE));

        setContentView(R.layout.activity_package_infected);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_package_infected));
        setSupportActionBar(toolbar);

        // Analytics
        if(analyticsEnabled) analytics = new Analytics(this);

        statusLabel = findViewById(R.id.lblScanState);
        cleanButton = findViewById(R.id.cmdCleanPkg);
        goMainButton = findViewById(R.id.cmdGoMain);

        // Apply theme.
        theme = getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getInt("theme", 0);
        applyTheme(this);

        // Routing the launching intent through onNewIntent lets the first launch and later
        // deliveries share one path. This must come after the view fields are assigned.
        onNewIntent(getIntent());

        // Adds the click button listener
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("cmd_clean_infected_added_package");
                AlertDialog.Builder builder = new AlertDialog.Builder(PackageInfectedActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.clean_process_confirmation_title));
                builder.setMessage(getString(R.string.clean_process_confirmation_message));
                builder.setPositiveButton(getString(R.string.clean_process_confirmation_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With no package name, the positive button just closes the dialog.
                        if (packageName.length() > 0) {
                            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                            // The uninstaller takes the target as a package URI, e.g.
                            // "package:com.example.app".
                            uninstallIntent.setData(Uri.parse("package:" + packageName));
                            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                            startActivityForResult(uninstallIntent, cleanRequestCode);
                        }
                    }
                });
                // A null listener makes Cancel only dismiss the dialog.
                builder.setNegativeButton(getString(R.string.scanFilesCancel), null);
                AlertDialog dialog = builder.show();

                // Apply dialog theme.
                DialogStyler dialogStyler = new DialogStyler();
                // Styling is applied to the dialog object that show() returned.
                dialogStyler.applyDialogTheme(dialog,getApplicationContext(), theme);
            }
        });

        // Adds the click button listener
        goMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("cmd_go_main_infected_added_package");
                // Opens the main screen and finishes this one, so back does not return to the
                // warning.
                Intent intentPackageInfected = new Intent(PackageInfectedActivity.this, MainActivity.class);
                startActivity(intentPackageInfected);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String actualMessage;
        // Each new intent first resets to the generic text and a hidden clean button. An intent
        // without the full extras therefore cannot show the clean action.
        actualMessage = getString(R.string.lblStatusInfectedGeneric1) + "\n" + getString(R.string.lblStatusInfectedGeneric2);
        statusLabel.setText(actualMessage);
        cleanButton.setVisibility(View.INVISIBLE);

        Bundle extras = intent.getExtras();
        // All three name keys are required; notificationUniqueNumber is optional.
        if (extras != null && extras.containsKey("packageName") && extras.containsKey("infectionName") && extras.containsKey("appName")) {
            appName = extras.getString("appName");
            packageName = extras.getString("packageName");
            infectionName = extras.getString("infectionName");
            notificationId = extras.getInt("notificationUniqueNumber");
            // With appName "Foo", packageName "com.example.foo" and infectionName "Bar", the
            // middle line reads "<2a> Foo (<2b> com.example.foo) <3> Bar." Without an app name,
            // the package name takes its place and the parenthesis is dropped.
            if(appName.length() > 0)
            {
                actualMessage = getString(R.string.lblStatusInfected1) + "\n" + getString(R.string.lblStatusInfected2a) +
                        " " + appName + " (" + getString(R.string.lblStatusInfected2b) +
                        " " + packageName + ") " +
                        getString(R.string.lblStatusInfected3) + " " + infectionName + ".\n" +
                        getString(R.string.lblStatusInfected4);
            }
            else
            {
                actualMessage = getString(R.string.lblStatusInfected1) + "\n" + getString(R.string.lblStatusInfected2a) +
                        " " + packageName + " " +
                        getString(R.string.lblStatusInfected3) + " " + infectionName + ".\n" +
                        getString(R.string.lblStatusInfected4);
            }
            statusLabel.setText(actualMessage);
            // Raises the label above its siblings in the layout's drawing order.
            statusLabel.bringToFront();
            cleanButton.setVisibility(View.VISIBLE);
        }
        // Logged for every delivered intent, complete or not.
        trackEventWithValue("infected_package", infectionName);
    }
}

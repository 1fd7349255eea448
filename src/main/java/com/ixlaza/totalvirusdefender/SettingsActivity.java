/*
 * Runs the settings screen: it loads scan, realtime, theme and risk options from one private
 * preferences file into checkboxes and writes every change back at once. onCreate reads the
 * analytics and pro flags from the launching intent, applies the saved language, inflates the
 * layout and binds the views. It then copies the stored values into the boxes and styles the
 * screen, and only after that attaches the change listeners. The realtime box also starts or stops
 * the agent service. The reset button restores the defaults, deletes the signatures and log files
 * and re-reads every label in the restored language. The fields themeMode and proEnabled are
 * shared by applyTheme and the dialog styling.
 */
package com.ixlaza.totalvirusdefender;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import analytics.Analytics;
import app.infection.DialogStyler;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Created in onCreate only when analyticsEnabled is true; otherwise it stays null, and
     * trackEvent and trackError skip the call.
     */
    Analytics analytics;
    /**
     * Copied from the launching intent's "ANALYTICS" extra. If the extra is missing it is false,
     * and no analytics object is ever built.
     */
    private boolean analyticsEnabled;

    private TextView group1Header;
    private TextView onlyForProText;
    private CheckBox advancedCheckBox;
    private CheckBox heuristicCheckBox;
    private CheckBox rootkitCheckBox;

    private TextView group2Header;
    private CheckBox realtimeCheckBox;

    private TextView group5Header;
    private CheckBox darkThemeCheckBox;

    private TextView group3Header;
    private CheckBox riskAppCheckBox;
    private TextView riskAppNote;
    private CheckBox notAndroidSpecificCheckBox;
    private TextView notAndroidSpecificNote;

    private TextView group4Header;
    private TextView setDefaultsNote;
    private Button setDefaultsButton;

    /**
     * Comes only from the intent's "pro_enabled" extra. It decides whether the three scan boxes
     * are enabled and which colours and label they get. The reset writes a "pro_enabled"
     * preference, but that does not change this field, which keeps its intent value while the
     * activity lives.
     */
    private boolean proEnabled = false;
    /**
     * Mirrors the stored "theme" int. 0 selects the light colours and any other value selects the
     * dark ones. applyTheme and every DialogStyler call read it, so it must be updated before
     * either runs.
     */
    private int themeMode = 0;

    private String updateUrl = "https://www.vendor.example/updates";
    /**
     * A name relative to getFilesDir(). The reset deletes this file together with the log file.
     */
    private String signaturesFileName = "cur_signatures_enc.tad";
    private String logFileName = "tad.log";

    /**
     * Every preference read and write in this class opens this file with mode 0, which is
     * Context.MODE_PRIVATE, so all handlers share one store.
     */
    private String prefsName = "MyPrefsFile";

    /**
     * Returns true when a running service reported by ActivityManager has the same fully qualified
     * class name as serviceClass. It is used to avoid starting the agent twice and to stop it only
     * when it is up.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, so the scan stops only at a match or at the end
        // of the list. An empty list yields false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * attachBaseContext runs before onCreate, so the wrapped context is the one every later
     * resource lookup in this activity goes through.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrap the base context according to the locale preferences
        super.attachBaseContext(LocalizedContextWrapper.wrap(newBase, prefsName));
    }

    /**
     * The platform calls this only for configuration changes that the activity declares it handles
     * itself. Otherwise the activity is recreated and onCreate does this work.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapply the selected language
        SharedPreferences settings = getSharedPreferences(prefsName, 0);
        // The language is re-applied from the saved preference, so a system configuration change
        // does not override the language the user picked.
        LocaleUpdater.applyLanguage(getApplicationContext(), settings);
        // The title is set again so it is read in the re-applied language.
        setTitle(getString(R.string.title_activity_settings));
    }

    /**
     * Order matters here. The extras come first because proEnabled and analyticsEnabled are used
     * below. The language is applied before inflation. The checkbox states are set before any
     * listener exists, so loading them records no events and writes nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both extras default to false. A caller that passes nothing gets a non-pro screen with no
        // analytics.
        analyticsEnabled = intent.getBooleanExtra("ANALYTICS", false);
        proEnabled = intent.getBooleanExtra("pro_enabled", false);

        SharedPreferences settings = getSharedPreferences(prefsName, 0);
        // This is called before setContentView, so any locale change it makes is already in place
        // when the layout's strings are inflated.
        LocaleUpdater.applyLanguage(getApplicationContext(), settings);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar so the toolbar shows the localised title as
        // soon as it becomes the action bar.
        toolbar.setTitle(getString(R.string.title_activity_settings));
        setSupportActionBar(toolbar);

        // From here on trackEvent can reach analytics, but only in a session whose intent enabled
        // it.
        if (analyticsEnabled) analytics = new Analytics(this);

        // The floating button shares a plain-text invitation through the system chooser instead of
        // a fixed app.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("fab_share_settings");

                Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                mailIntent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_TASK makes the chosen target open in its own task.
                mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_mail_subject) + " - " + getString(R.string.share_with_app_name));
                // The link string and the package name are joined with no separator. With a link
                // ending in "id=" and package "com.ixlaza.totalvirusdefender", the body ends with
                // "id=com.ixlaza.totalvirusdefender".
                mailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_mail_body) + " " + getString(R.string.share_with_mail_link) + getPackageName());
                startActivity(Intent.createChooser(mailIntent, (getString(R.string.share_with))));

            }
        });

        // There is always an action bar here after setSupportActionBar, but the null check keeps
        // the up arrow call from crashing if none was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The views are stored in fields because the listeners and the reset handler change their
        // text and checked state later.
        group1Header = findViewById(R.id.t_group1);

        onlyForProText = findViewById(R.id.t_onlyforpro);
        advancedCheckBox = findViewById(R.id.chkEnableAdvanced);
        heuristicCheckBox = findViewById(R.id.chkEnableHeuristic);
        rootkitCheckBox = findViewById(R.id.chkEnableRootkit);

        group2Header = findViewById(R.id.t_group2);
        realtimeCheckBox = findViewById(R.id.chkEnableRealtime);

        group5Header = findViewById(R.id.t_group5);
        darkThemeCheckBox = findViewById(R.id.chkUseDarkTheme);

        group3Header = findViewById(R.id.t_group3);
        riskAppCheckBox = findViewById(R.id.chkEnableRiskApp);
        riskAppNote = findViewById(R.id.chkEnableRiskAppNote);
        notAndroidSpecificCheckBox = findViewById(R.id.chkEnableNotAndroidSpecific);
        notAndroidSpecificNote = findViewById(R.id.chkEnableNotAndroidSpecificNote);

        group4Header = findViewById(R.id.t_group4);
        setDefaultsNote = findViewById(R.id.txtSetDefaultSettingsNote);
        setDefaultsButton = findViewById(R.id.cmdSetDefaultSettings);

        // Missing keys fall back to false here, except "realtimeenabled", which defaults to true.
        // So on a fresh install only realtime starts checked. These calls run before any listener
        // is attached, so they cause no writes, no events and no service start.
        advancedCheckBox.setChecked(settings.getBoolean("advancedenabled", Boolean.FALSE));
        heuristicCheckBox.setChecked(settings.getBoolean("heuristicenabled", Boolean.FALSE));
        rootkitCheckBox.setChecked(settings.getBoolean("rootkitenabled", Boolean.FALSE));
        realtimeCheckBox.setChecked(settings.getBoolean("realtimeenabled", Boolean.TRUE));
        riskAppCheckBox.setChecked(settings.getBoolean("riskappenabled", Boolean.FALSE));
        notAndroidSpecificCheckBox.setChecked(settings.getBoolean("notandroidspecificenabled", Boolean.FALSE));

        // Any stored value other than 0 counts as dark. A stored 2 would check the box, and the
        // listener would later rewrite it as 1.
        themeMode = settings.getInt("theme", 0);
        if (themeMode == 0) {
            darkThemeCheckBox.setChecked(false);
        } else {
            darkThemeCheckBox.setChecked(true);
        }

        // The label tells the user whether the three scan options above it can be changed.
        if (!proEnabled) {
            onlyForProText.setText(getString(R.string.settings_onlyforpro));
        } else {
            onlyForProText.setText(getString(R.string.settings_prooptionsenabled));
        }

        // Only the pro case enables the boxes. In the other case this code leaves them in whatever
        // enabled state the layout gives them.
        if (proEnabled) {
            advancedCheckBox.setEnabled(true);
            heuristicCheckBox.setEnabled(true);
            rootkitCheckBox.setEnabled(true);
        }

        // This runs after proEnabled and themeMode are known, because applyTheme picks its colours
        // from both.
        applyTheme(this);

        // Each simple listener follows the same pattern. It logs an event whose name ends in
        // "true" or "false" and stores one boolean with apply(), which updates the in-memory
        // preferences at once and writes to disk in the background.
        advancedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            trackEvent("settings_advancedenabled_" + isChecked);
                                                            SharedPreferences settings = getSharedPreferences(prefsName, 0);
                                                            SharedPreferences.Editor editor = settings.edit();
                                                            editor.putBoolean("advancedenabled", isChecked);
                                                            editor.apply();
                                                        }
                                                    }

        );

        heuristicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                             trackEvent("settings_heuristicenabled_" + isChecked);
                                                             SharedPreferences settings = getSharedPreferences(prefsName, 0);
                                                             SharedPreferences.Editor editor = settings.edit();
                                                             editor.putBoolean("heuristicenabled", isChecked);
                                                             editor.apply();
                                                         }
                                                     }

        );

        rootkitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                       @Override
                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                           trackEvent("settings_rootkitenabled_" + isChecked);
                                                           SharedPreferences settings = getSharedPreferences(prefsName, 0);
                                                           SharedPreferences.Editor editor = settings.edit();
                                                           editor.putBoolean("rootkitenabled", isChecked);
                                                           editor.apply();
                                                       }
                                                   }

        );

        // Turning realtime on takes effect at once. Turning it off only takes effect after the
        // user confirms, so the stored flag changes only on "Yes".
        realtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A check coming from the dialog's "No" or cancel path also lands here. It stores
                // true again and restarts the agent if it is no longer running.
                if (isChecked) {
                    trackEvent("settings_realtimeenabled_true");
                    SharedPreferences settings = getSharedPreferences(prefsName, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("realtimeenabled", true);
                    editor.apply();
                    // The service is started only when no instance is running, so ticking the box
                    // while the agent is already up just saves the flag.
                    if (!isServiceRunning(TotalAntivirusDefenderAgent.class)) {
                        try {
                            // The explicit class picks the component, and the action string
                            // carries a FOREGROUND request that the agent can read from the
                            // intent.
                            Intent agentIntent = new Intent("com.ixlaza.totalvirusdefender.TotalAntivirusDefenderAgent.FOREGROUND");
                            agentIntent.setClass(SettingsActivity.this, TotalAntivirusDefenderAgent.class);
                            startService(agentIntent);
                            trackEvent("settings_realtime_restart_ok");
                        } catch (IllegalStateException e) {
                            // startService throws IllegalStateException when the platform refuses
                            // to start a service for an app it treats as in the background. In
                            // that case the box and the stored flag are both set back to false, so
                            // the screen never claims realtime is on while no agent runs. The box
                            // is unchecked with this listener detached, so no disable prompt shows.
                            trackError("settings_realtime_restart_error:", e.toString());
                            // Inside this anonymous class, this is the listener itself, so the
                            // same listener is put back after the quiet uncheck.
                            realtimeCheckBox.setOnCheckedChangeListener(null);
                            realtimeCheckBox.setChecked(false);
                            realtimeCheckBox.setOnCheckedChangeListener(this);
                            // The editor used above is reused. The false written here replaces the
                            // true stored moments earlier.
                            editor.putBoolean("realtimeenabled", false);
                            editor.apply();
                        }
                    }
                } else {
                    // At this point the box already shows unchecked while the dialog asks for
                    // confirmation. Nothing is stored yet.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(getString(R.string.settings_disablerealtime_alert_title));
                    builder.setMessage(getString(R.string.settings_disablerealtime_alert_message));
                    // On confirmation the flag is saved as false, and the agent is stopped only if
                    // it is currently running.
                    builder.setPositiveButton(getString(R.string.settings_disablerealtime_alert_Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            trackEvent("settings_realtimeenabled_false");
                            SharedPreferences settings = getSharedPreferences(prefsName, 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("realtimeenabled", false);
                            editor.apply();
                            if (isServiceRunning(TotalAntivirusDefenderAgent.class)) {
                                Intent agentIntent = new Intent(SettingsActivity.this, TotalAntivirusDefenderAgent.class);
                                stopService(agentIntent);
                            }
                        }
                    });
                    // "No" re-checks the box. This fires the realtime listener with isChecked
                    // true, which stores true and starts the agent if needed, so box, preference
                    // and service agree again.
                    builder.setNegativeButton(getString(R.string.settings_disablerealtime_alert_No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            realtimeCheckBox.setChecked(true);
                        }
                    });
                    // Dismissing with Back or by tapping outside is handled the same way as "No",
                    // so the dialog cannot leave the box unchecked while the flag stays true.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            realtimeCheckBox.setChecked(true);
                        }
                    });
                    // The dialog is styled only after show(), when its views exist. The current
                    // themeMode is passed so it matches the screen.
                    AlertDialog theDialog = builder.show();
                    DialogStyler dialogStyler = new DialogStyler();
                    dialogStyler.applyDialogTheme(theDialog, getApplicationContext(), themeMode);
                }
            }
        });

        // The theme switch is stored and shown at once. themeMode is updated before applyTheme,
        // which reads it.
        darkThemeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                             trackEvent("darktheme_" + isChecked);
                                                             SharedPreferences settings = getSharedPreferences(prefsName, 0);
                                                             SharedPreferences.Editor editor = settings.edit();
                                                             // Only 0 and 1 are ever written from here. Unchecked
                                                             // maps to 0 (light) and checked maps to 1 (dark).
                                                             if (!isChecked) {
                                                                 editor.putInt("theme", 0);
                                                                 themeMode = 0;
                                                             } else {
                                                                 editor.putInt("theme", 1);
                                                                 themeMode = 1;
                                                             }
                                                             editor.apply();
                                                             applyTheme(SettingsActivity.this);
                                                         }
                                                     }

        );

        // Both risk-related options are plain stored flags. This screen does nothing else when
        // they change.
        riskAppCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                       @Override
                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                           trackEvent("settings_riskappenabled_" + isChecked);
                                                           SharedPreferences settings = getSharedPreferences(prefsName, 0);
                                                           SharedPreferences.Editor editor = settings.edit();
                                                           editor.putBoolean("riskappenabled", isChecked);
                                                           editor.apply();
                                                       }
                                                   }

        );

        // The event name is shorter than the stored key "notandroidspecificenabled", so analytics
        // and preferences use different strings for this option.
        notAndroidSpecificCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                  @Override
                                                                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                      trackEvent("settings_notandroidspecenabled_" + isChecked);
                                                                      SharedPreferences settings = getSharedPreferences(prefsName, 0);
                                                                      SharedPreferences.Editor editor = settings.edit();
                                                                      editor.putBoolean("notandroidspecificenabled", isChecked);
                                                                      editor.apply();
                                                                  }
                                                              }

        );

        // The reset is confirmed through a dialog first. "No" or dismissing it changes nothing.
        setDefaultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.settings_setdefaultsettings_alert_title));
                builder.setMessage(getString(R.string.settings_setdefaultsettings_alert_message));
                // The whole reset runs in this handler. It writes defaults, updates the boxes,
                // deletes the two files, re-applies theme and language, refreshes every label and
                // finally shows a confirmation.
                builder.setPositiveButton(getString(R.string.settings_setdefaultsettings_alert_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        trackEvent("settings_restore_default");
                        SharedPreferences settings = getSharedPreferences(prefsName, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        // The listeners are still attached, so each setChecked that actually
                        // changes a box also runs that box's listener. That listener logs an event
                        // and stores the same default through its own editor before this editor's
                        // apply() runs. Boxes already at their default fire nothing.
                        editor.putBoolean("advancedenabled", false);
                        advancedCheckBox.setChecked(false);
                        editor.putBoolean("heuristicenabled", false);
                        heuristicCheckBox.setChecked(false);
                        editor.putBoolean("rootkitenabled", false);
                        rootkitCheckBox.setChecked(false);
                        editor.putBoolean("riskappenabled", false);
                        riskAppCheckBox.setChecked(false);
                        editor.putBoolean("notandroidspecificenabled", false);
                        notAndroidSpecificCheckBox.setChecked(false);
                        // If realtime was off, checking it here goes through the realtime
                        // listener, which starts the agent when it is not running. If realtime was
                        // already on, nothing is started.
                        editor.putBoolean("realtimeenabled", true);
                        realtimeCheckBox.setChecked(true);
                        // When the dark box was checked, unchecking it runs its listener, which
                        // sets themeMode to 0 and restyles. The explicit assignment below covers
                        // the case where the box was already unchecked.
                        editor.putInt("theme", 0);
                        darkThemeCheckBox.setChecked(false);
                        themeMode = 0;
                        // This resets only the stored flag. The proEnabled field, and so the pro
                        // styling and label on this screen, keep the value from the intent.
                        editor.putBoolean("pro_enabled", false);
                        // The update time and its display string are cleared, and the language
                        // goes back to the "devicelanguage" choice.
                        editor.putLong("lastUpdate", 0);
                        editor.putString("lastUpdateString", "");
                        editor.putString("selectedLanguage", "devicelanguage");
                        // Both files are built as absolute paths under the app's internal files
                        // directory. delete() returns false when a file is missing, and that
                        // result is ignored, so a reset with no signatures or log still succeeds.
                        String fullSignaturesFileName = getFilesDir().getAbsolutePath() + "/" + signaturesFileName;
                        File signaturesFile = new File(fullSignaturesFileName);
                        signaturesFile.delete();
                        String fullLogFileName = getFilesDir().getAbsolutePath() + "/" + logFileName;
                        File logFile = new File(fullLogFileName);
                        logFile.delete();
                        // apply() makes the new values visible in memory right away. That is why
                        // the language call below, which re-reads the preferences, already sees
                        // "devicelanguage".
                        editor.apply();
                        applyTheme(SettingsActivity.this);
                        
                        // Apply restored language
                        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, 0));
                        
                        // Update UI with translated strings
                        group1Header.setText(getString(R.string.settings_group1));
                        // Same choice as in onCreate, based on the unchanged proEnabled field.
                        if (!proEnabled) {
                            onlyForProText.setText(getString(R.string.settings_onlyforpro));
                        } else {
                            onlyForProText.setText(getString(R.string.settings_prooptionsenabled));
                        }
                        advancedCheckBox.setText(getString(R.string.settings_enableadvanced));
                        heuristicCheckBox.setText(getString(R.string.settings_enableheuristic));
                        rootkitCheckBox.setText(getString(R.string.settings_enablerootkit));
                        group2Header.setText(getString(R.string.settings_group2));
                        realtimeCheckBox.setText(getString(R.string.settings_enablerealtime));
                        group5Header.setText(getString(R.string.settings_group5));
                        darkThemeCheckBox.setText(getString(R.string.settings_usedarktheme));
                        group3Header.setText(getString(R.string.settings_group3));
                        riskAppCheckBox.setText(getString(R.string.settings_enableriskapp));
                        riskAppNote.setText(getString(R.string.settings_enableriskapp_note));
                        notAndroidSpecificCheckBox.setText(getString(R.string.settings_enablenotandroidspecific));
                        notAndroidSpecificNote.setText(getString(R.string.settings_enablenotandroidspecific_note));
                        group4Header.setText(getString(R.string.settings_group4));
                        setDefaultsNote.setText(getString(R.string.settings_setdefaultsettings_note));
                        setDefaultsButton.setText(getString(R.string.settings_setdefaultsettings));
                        
                        // Update toolbar title
                        if (getSupportActionBar() != null) {
                            // The toolbar title is also refreshed so it matches the restored
                            // language.
                            getSupportActionBar().setTitle(getString(R.string.title_activity_settings));
                        }
                        
                        // A second, information-only dialog confirms the reset. Its OK handler is
                        // empty because dismissing the dialog is all it needs to do.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingsActivity.this);
                        builder2.setIcon(R.drawable.ic_launcher);
                        builder2.setTitle(getString(R.string.settings_setdefaultsettings_alert_title));
                        builder2.setMessage(getString(R.string.settings_setdefaultsettings_alert_confirmation));
                        builder2.setPositiveButton(getString(R.string.settings_setdefaultsettings_alert_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        // Styled with themeMode, which is 0 by now, so the confirmation always
                        // uses the light dialog theme.
                        AlertDialog theDialog = builder2.show();
                        DialogStyler dialogStyler = new DialogStyler();
                        dialogStyler.applyDialogTheme(theDialog, getApplicationContext(), themeMode);
                    }
                });
                // An empty handler: the framework closes the dialog and no setting is touched.
                builder.setNegativeButton(getString(R.string.settings_setdefaultsettings_alert_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                // This first dialog uses the theme active when the button was pressed, because
                // themeMode changes only inside the positive handler.
                AlertDialog theDialog = builder.show();
                DialogStyler dialogStyler = new DialogStyler();
                dialogStyler.applyDialogTheme(theDialog, getApplicationContext(), themeMode);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home and is treated like the system Back
        // key.
        if (item.getItemId() == android.R.id.home) { // back button
            this.onBackPressed();
        }

        // The superclass result is returned for every item, including home after onBackPressed has
        // run.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both guards are needed. analyticsEnabled stops logging for the session, and the null check
     * covers any time before onCreate builds the analytics object.
     */
    public void trackEvent(String action) {
        if (analyticsEnabled)
            if (analytics != null) analytics.logEvent(action);
    }

    /**
     * Sends an error with a label, under the same two guards as trackEvent.
     */
    public void trackError(String action, String label) {
        if (analyticsEnabled)
            if (analytics != null) analytics.logError(action, label);
    }

    /**
     * Restyles the whole screen from themeMode and proEnabled. Colours and drawables are resolved
     * through the given context. It is called on create, on every theme toggle and after a reset,
     * so it must run safely on a screen that is already styled.
     */
    public void applyTheme(Context context) {
        // The views are looked up again into locals that shadow the fields. The layout, toolbar
        // and scroll view are only used here.
        RelativeLayout settingsLayout = findViewById(R.id.settingsLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ScrollView scrollView = findViewById(R.id.scrollView);
        TextView group1Header = findViewById(R.id.t_group1);
        TextView onlyForProText = findViewById(R.id.t_onlyforpro);
        CheckBox advancedCheckBox = findViewById(R.id.chkEnableAdvanced);
        CheckBox heuristicCheckBox = findViewById(R.id.chkEnableHeuristic);
        CheckBox rootkitCheckBox = findViewById(R.id.chkEnableRootkit);
        TextView group2Header = findViewById(R.id.t_group2);
        CheckBox realtimeCheckBox = findViewById(R.id.chkEnableRealtime);
        TextView group5Header = findViewById(R.id.t_group5);
        CheckBox darkThemeCheckBox = findViewById(R.id.chkUseDarkTheme);
        TextView group3Header = findViewById(R.id.t_group3);
        CheckBox riskAppCheckBox = findViewById(R.id.chkEnableRiskApp);
        TextView riskAppNote = findViewById(R.id.chkEnableRiskAppNote);
        CheckBox notAndroidSpecificCheckBox = findViewById(R.id.chkEnableNotAndroidSpecific);
        TextView notAndroidSpecificNote = findViewById(R.id.chkEnableNotAndroidSpecificNote);
        TextView group4Header = findViewById(R.id.t_group4);
        TextView setDefaultsNote = findViewById(R.id.txtSetDefaultSettingsNote);
        Button setDefaultsButton = findViewById(R.id.cmdSetDefaultSettings);
        
        // Only an exact 0 gets the light palette. Any other value falls through to the dark branch
        // below.
        if (themeMode == 0) {
            settingsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackground));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitle));
            scrollView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackground));

            group1Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background));
            group1Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderText));

            // Without pro, the label and the three scan boxes get the disabled colour for both
            // text and checkbox tint, so they look inactive.
            if (!proEnabled) {
                onlyForProText.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
                advancedCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
                CompoundButtonCompat.setButtonTintList(advancedCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDisabled)));
                heuristicCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
                CompoundButtonCompat.setButtonTintList(heuristicCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDisabled)));
                rootkitCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
                CompoundButtonCompat.setButtonTintList(rootkitCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDisabled)));
            } else {
                onlyForProText.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                advancedCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                CompoundButtonCompat.setButtonTintList(advancedCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));
                heuristicCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                CompoundButtonCompat.setButtonTintList(heuristicCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));
                rootkitCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                CompoundButtonCompat.setButtonTintList(rootkitCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));
            }
            // The remaining groups are coloured the same way whether or not pro is on: header
            // background and text, then the option text and checkbox tint.
            group2Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background));
            group2Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderText));
            realtimeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            CompoundButtonCompat.setButtonTintList(realtimeCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));

            group5Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background));
            group5Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderText));
            darkThemeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            CompoundButtonCompat.setButtonTintList(darkThemeCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));

            group3Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background));
            group3Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderText));
            riskAppCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            CompoundButtonCompat.setButtonTintList(riskAppCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));
            riskAppNote.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            notAndroidSpecificCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            CompoundButtonCompat.setButtonTintList(notAndroidSpecificCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorText)));
            notAndroidSpecificNote.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            
            group4Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background));
            group4Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderText));
            setDefaultsNote.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            // The reset button gets both its text colour and its background drawable from the
            // palette, since its background is replaced rather than tinted.
            setDefaultsButton.setTextColor(ContextCompat.getColor(context, R.color.colorButtonText));
            setDefaultsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.mybutton));

            // The status bar goes back to the theme's colorPrimaryDark, which the dark branch
            // replaces.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorTitle));
            }
        } else {
            // Mirrors the light branch one-for-one with the Dark colour and drawable variants. A
            // view styled in one branch needs the same line in the other.
            settingsLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitleDark));
            scrollView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));

            group1Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background_dark));
            group1Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderTextDark));

            // The dark palette has its own disabled colour for the non-pro case.
            if (!proEnabled) {
                onlyForProText.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabledDark));
                advancedCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabledDark));
                CompoundButtonCompat.setButtonTintList(advancedCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDisabledDark)));
                heuristicCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabledDark));
                CompoundButtonCompat.setButtonTintList(heuristicCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDisabledDark)));
                rootkitCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabledDark));
                CompoundButtonCompat.setButtonTintList(rootkitCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDisabledDark)));
            } else {
                onlyForProText.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                advancedCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                CompoundButtonCompat.setButtonTintList(advancedCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));
                heuristicCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                CompoundButtonCompat.setButtonTintList(heuristicCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));
                rootkitCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                CompoundButtonCompat.setButtonTintList(rootkitCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));
            }
            group2Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background_dark));
            group2Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderTextDark));
            realtimeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            CompoundButtonCompat.setButtonTintList(realtimeCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));

            group5Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background_dark));
            group5Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderTextDark));
            darkThemeCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            CompoundButtonCompat.setButtonTintList(darkThemeCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));

            group3Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background_dark));
            group3Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderTextDark));
            riskAppCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            CompoundButtonCompat.setButtonTintList(riskAppCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));
            riskAppNote.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            notAndroidSpecificCheckBox.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            CompoundButtonCompat.setButtonTintList(notAndroidSpecificCheckBox, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTextDark)));
            notAndroidSpecificNote.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            
            group4Header.setBackground(ContextCompat.getDrawable(context, R.drawable.options_background_dark));
            group4Header.setTextColor(ContextCompat.getColor(context, R.color.colorHeaderTextDark));
            setDefaultsNote.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            setDefaultsButton.setTextColor(ContextCompat.getColor(context, R.color.colorButtonTextDark));
            setDefaultsButton.setBackground(ContextCompat.getDrawable(context, R.drawable.mybutton_dark));

            // The status bar colour can only be set on API 21 and above, and it only takes effect
            // while the window draws system bar backgrounds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            }
        }

    }

}

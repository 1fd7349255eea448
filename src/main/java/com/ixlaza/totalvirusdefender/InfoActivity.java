/*
 * Shows the app title, a four-line info text, the version name and, when stored, the last update
 * stamp, plus buttons to share the app and open its web store page. onCreate applies the saved
 * language, inflates the layout, sets up the toolbar and applies the saved theme. It then decides
 * whether the pro texts are shown before filling the labels. Pro is forced on when FeatureFlags
 * reports enabled and otherwise comes from the "pro_enabled" intent extra. Theme, language and the
 * update stamp all come from the "MyPrefsFile" preferences, and events are logged only when the
 * intent enabled analytics.
 */
package com.ixlaza.totalvirusdefender;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.infection.FeatureFlags;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

/**
 * Activity for viewing app information
 *
 */

public class InfoActivity extends AppCompatActivity {


    /**
     * Label views filled once in onCreate; applyTheme colours the same views through its own
     * lookups.
     */
    private TextView titleView;
    private TextView rightsView;
    private TextView versionView;
    private Button moreInfoButton;
    /**
     * Stays false unless the intent extra or FeatureFlags turns it on in onCreate.
     */
    private boolean proEnabled = false;
    // adding variable for analytics
    private boolean analyticsEnabled;
    //adding variables for dark/light theme
    private int theme = 0;
    /**
     * Preferences file holding the theme, the language and the lastUpdateString stamp.
     */
    private String prefsName = "MyPrefsFile";
    /**
     * Null unless analytics was enabled by the intent.
     */
    Analytics analytics;

    /**
     * Drops the event when analytics is off or the object was not created.
     */
    public void trackEvent(String eventName) {
        if (analyticsEnabled && analytics != null) {
            analytics.logEvent(eventName);
        }
    }

    //method to change the theme variables (dark version and regular version)

    public void applyTheme(Context callingContext) {

        // Views are looked up on each call, so the layout must already be inflated.
        RelativeLayout layout = findViewById(R.id.infoLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView lblSoftware = findViewById(R.id.lblSoftware);
        TextView lblAllRightsReserved = findViewById(R.id.lblAllRightsReserved);
        TextView lblVersionNumber = findViewById(R.id.lblVersionNumber);
        Button cmdMoreInfoWeb = findViewById(R.id.cmdMoreInfoWeb);

        // 0 is light; every other value gets the dark colours and, on API 21 and above, a dark
        // status bar.
        if (theme == 0) {
            layout.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackground));
            toolbar.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(callingContext, R.color.colorToolbarTitle));
            lblSoftware.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTitle));
            lblAllRightsReserved.setTextColor(ContextCompat.getColor(callingContext, R.color.colorText));
            lblVersionNumber.setTextColor(ContextCompat.getColor(callingContext, R.color.colorText));
            cmdMoreInfoWeb.setTextColor(ContextCompat.getColor(callingContext, R.color.colorButtonText));
            cmdMoreInfoWeb.setBackground(ContextCompat.getDrawable(callingContext, R.drawable.mybutton));
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(callingContext, R.color.colorToolbarTitleDark));
            lblSoftware.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTitleDark));
            lblAllRightsReserved.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTextDark));
            lblVersionNumber.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTextDark));
            cmdMoreInfoWeb.setTextColor(ContextCompat.getColor(callingContext, R.color.colorButtonTextDark));
            cmdMoreInfoWeb.setBackground(ContextCompat.getDrawable(callingContext, R.drawable.mybutton_dark));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackgroundDark));
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before any resource is used makes later string lookups go
        // through the wrapped context.
        super.attachBaseContext(LocalizedContextWrapper.wrap(base, prefsName));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes the activity handles itself; the title is reloaded
        // after reapplying the language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setTitle(getString(R.string.title_activity_info));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        analyticsEnabled = intent.getBooleanExtra("ANALYTICS", false);
        // Applied before inflation so the layout's texts use the saved language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setContentView(R.layout.activity_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_info));
        // Must precede getSupportActionBar, which returns null until a toolbar is set as action
        // bar.
        setSupportActionBar(toolbar);
        //get access to preferences
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Empty when no update stamp was stored, which later selects the plain version text.
        String lastUpdateString = settings.getString("lastUpdateString", "");

        //getting actual theme of the app
        theme = settings.getInt("theme", 0); //0 - for light theme, 1 - for dark theme
        // The theme is read just before this call; an unset value means light (0).
        applyTheme(InfoActivity.this);//method to change the theme variables (dark version and regular version)

        if (!FeatureFlags.isEnabled()) {
            // The current field value (false) is the default, so a missing extra keeps the
            // standard texts.
            proEnabled = intent.getBooleanExtra("pro_enabled", proEnabled);
        } else {
            // When the flag is on, the intent extra is ignored and the pro texts are always shown.
            proEnabled = true;
        }

        // Created before any click handler can run, so the share and more-info events are not
        // dropped.
        if (analyticsEnabled) {
            analytics = new Analytics(this);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("fab_share_info");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // NEW_TASK is set on the inner intent; the chooser built below wraps it.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Subject is the subject string, then " - ", then the app name string.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_mail_subject) + " - " + getString(R.string.share_with_app_name));
                // The body ends with the link string followed directly by this package name, so
                // the link string has to end where the package id belongs.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_mail_body) + " "+ getString(R.string.share_with_mail_link) + getPackageName());
                // The chooser lets the user pick the sharing app each time.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titleView = findViewById(R.id.lblSoftware);
        rightsView = findViewById(R.id.lblAllRightsReserved);
        versionView = findViewById(R.id.lblVersionNumber);

        String infoMessage;

        // Pro mode swaps the title and all four info lines for their pro variants; lines are
        // joined with newlines, the last without one.
        if (proEnabled) {
            titleView.setText(getString(R.string.app_title_pro));
            infoMessage = getString(R.string.menu_info_message_pro) + "\n";
            infoMessage += getString(R.string.menu_info_message_pro2) + "\n";
            infoMessage += getString(R.string.menu_info_message_pro3) + "\n";
            infoMessage += getString(R.string.menu_info_message_pro4);
        } else {
            titleView.setText(getString(R.string.app_title));
            infoMessage = getString(R.string.menu_info_message) + "\n";
            infoMessage += getString(R.string.menu_info_message2) + "\n";
            infoMessage += getString(R.string.menu_info_message3) + "\n";
            infoMessage += getString(R.string.menu_info_message4);
        }
        rightsView.setText(infoMessage);

        String versionNumber = "";

        try {
            // Looks up this app's own package; if NameNotFoundException is thrown anyway,
            // versionNumber stays empty.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionNumber = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        // Example: version "2.0" and stamp "S" give "2.0 (" + label + " S)"; with no stamp only
        // "2.0" is shown.
        if (lastUpdateString.length() != 0) {
            String version_info = versionNumber + " (" +this.getString(R.string.update_virus_db_version) + " " + lastUpdateString + ")";
            versionView.setText(version_info);
        }
        else {
            versionView.setText(versionNumber);
        }

        moreInfoButton = findViewById(R.id.cmdMoreInfoWeb);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                // NO_HISTORY keeps the opened page out of the history stack once the user leaves
                // it.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(viewIntent);
                // Logged after startActivity, so the event is recorded only when the launch did
                // not throw.
                trackEvent("cmd_more_info_website");
            }
        });



    }


}

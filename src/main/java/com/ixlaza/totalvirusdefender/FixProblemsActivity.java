/*
 * Offers a button that opens the store listing for the package named in marketUrl, trying the
 * market: link first and the same listing as a web page when no app can handle it. onCreate
 * applies the saved language, inflates the layout, sets the toolbar as action bar with an up
 * arrow, reads the saved theme and colours the views, then installs the click handler. Language
 * and theme come from the "MyPrefsFile" preferences, and events are logged only when the launching
 * intent enabled analytics.
 */
package com.ixlaza.totalvirusdefender;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

/**
 * Activity to get the Google Play Services app
 *
 */

public class FixProblemsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; only its click listener uses it afterwards.
     */
    private Button playServicesButton;
    /**
     * Tried first; it only resolves when an installed app handles the market: scheme.
     */
    private String marketUrl = "market://details?id=com.google.android.gms";
    /**
     * Fallback for the same package as a normal https page, opened when the market link cannot be
     * handled.
     */
    private String browserUrl = "https://play.google.com/store/apps/details?id=com.google.android.gms";

    //adding variables for dark/light theme

    private int theme = 0;

    /**
     * Same preferences file name the other screens use for theme and language.
     */
    private String prefsName = "MyPrefsFile";
    // adding variable for analytics
    private boolean analyticsEnabled;
    Analytics analytics;

    /**
     * Silent unless analytics was enabled by the intent and the object was created in onCreate.
     */
    public void trackEvent(String eventName) {
        if (analyticsEnabled && analytics != null) {
            analytics.logEvent(eventName);
        }
    }

    //method to change the theme variables (dark version and regular version)

    public void applyTheme(Context callingContext) {

        // Every view is looked up on each call, so the layout must already be inflated.
        RelativeLayout layout = findViewById(R.id.fixproblemLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView lblSoftware = findViewById(R.id.lblSoftware);
        TextView lblIntro1 = findViewById(R.id.lblIntro1);
        TextView lblIntro2 = findViewById(R.id.lblIntro2);
        Button cmdGetGooglePlayServices = findViewById(R.id.cmdGetGooglePlayServices);

        // Any theme value other than 0 gets the dark colours.
        if (theme == 0) {
            layout.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackground));
            toolbar.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(callingContext, R.color.colorToolbarTitle));
            lblSoftware.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTitle));
            lblIntro1.setTextColor(ContextCompat.getColor(callingContext, R.color.colorText));
            lblIntro2.setTextColor(ContextCompat.getColor(callingContext, R.color.colorText));
            cmdGetGooglePlayServices.setTextColor(ContextCompat.getColor(callingContext, R.color.colorButtonText));
            cmdGetGooglePlayServices.setBackground(ContextCompat.getDrawable(callingContext, R.drawable.mybutton));
        } else {
            layout.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(callingContext, R.color.colorToolbarTitleDark));
            lblSoftware.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTitleDark));
            lblIntro1.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTextDark));
            lblIntro2.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTextDark));
            cmdGetGooglePlayServices.setTextColor(ContextCompat.getColor(callingContext, R.color.colorButtonTextDark));
            cmdGetGooglePlayServices.setBackground(ContextCompat.getDrawable(callingContext, R.drawable.mybutton_dark));

            // Setting the status bar colour needs API 21; older versions keep the default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackgroundDark));
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the preferences name before the activity uses any resource,
        // so later strings come from the wrapped context.
        super.attachBaseContext(LocalizedContextWrapper.wrap(base, prefsName));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only for configuration changes the activity handles itself; the title is
        // refetched after the language is reapplied.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setTitle(getString(R.string.title_activity_fix_problems));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        analyticsEnabled = intent.getBooleanExtra("ANALYTICS", false);
        // Done before setContentView so the layout inflates with the saved language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setContentView(R.layout.activity_fix_problems);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_fix_problems));
        // The toolbar must be set as action bar before getSupportActionBar can return it for the
        // up arrow below.
        setSupportActionBar(toolbar);

        if (analyticsEnabled) {
            analytics = new Analytics(this);
        }

        playServicesButton = findViewById(R.id.cmdGetGooglePlayServices);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //getting actual theme of the app
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Defaults to 0 (light) when no theme was saved.
        theme = settings.getInt("theme", 0); //0 - for light theme, 1 - for dark theme
        applyTheme(FixProblemsActivity.this);//method to change the theme variables (dark version and regular version)

        playServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The market event is logged before the launch is attempted, so on a device
                    // with no handler both this event and the browser event are recorded.
                    trackEvent("get_play_services_from_market");
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(marketUrl));
                    // NO_HISTORY keeps the launched activity out of the history stack once the
                    // user leaves it; setFlags replaces any flags already on the intent.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    trackEvent("get_play_services_from_browser");
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(browserUrl));
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(viewIntent);
                }
            }
        });

    }

}

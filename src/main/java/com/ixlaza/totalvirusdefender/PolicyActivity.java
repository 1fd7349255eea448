/*
 * Shows the privacy policy page in a WebView and offers a share action from a floating button.
 * onCreate reads the ANALYTICS extra, applies the saved language, sets up the toolbar and share
 * button, and then reads the saved theme. applyTheme both colors the views and chooses which
 * policy URL string to use, so the WebView is loaded only after it runs. The share button sends a
 * plain-text message through a system chooser.
 */
package com.ixlaza.totalvirusdefender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

/**
 * Shows Privacy Policy in a WebView.
 */
public class PolicyActivity extends AppCompatActivity {

    /**
     * Set only from the ANALYTICS intent extra; a missing extra gives false, and then no Analytics
     * object is created.
     */
    private boolean analyticsEnabled;
    Analytics analytics;
    private int theme = 0;
    private String prefsName = "MyPrefsFile";
    /**
     * Empty until applyTheme fills it from a string resource, so loadUrl must come after
     * applyTheme.
     */
    private String policyUrl = "";

    public void trackEvent(String event_name){
        if (analyticsEnabled && analytics != null) {
            analytics.logEvent(event_name);
        }
    }

    /**
     * Besides colors, sets policyUrl: policy_url for theme 0 and policy_url_dark otherwise, so
     * each theme loads its own page.
     */
    public void applyTheme(Context context){
        RelativeLayout layout = findViewById(R.id.policyLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        WebView webView = findViewById(R.id.webView);
        FloatingActionButton fab = findViewById(R.id.fab);

        if(theme == 0){
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackground));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitle));
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorFloatButtonBackground)));
            policyUrl = context.getString(R.string.policy_url);
        }
        else{
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitleDark));
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorFloatButtonBackgroundDark)));
            policyUrl = context.getString(R.string.policy_url_dark);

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
        // Strings resolve in the saved language because the base context is wrapped before any
        // resources are read.
        super.attachBaseContext(LocalizedContextWrapper.wrap(newBase, prefsName));
    }

    @Override
    public AssetManager getAssets() {
        // Returns the assets of the activity's own Resources object, the same one its localized
        // strings come from.
        return getResources().getAssets();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved language is reapplied after a configuration change, and the title is reloaded
        // in it.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, Activity.MODE_PRIVATE));
        setTitle(getString(R.string.title_activity_policy));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsEnabled = getIntent().getBooleanExtra("ANALYTICS", false);

        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, Activity.MODE_PRIVATE));

        setContentView(R.layout.activity_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_policy));
        setSupportActionBar(toolbar);

        // Analytics
        if(analyticsEnabled) analytics = new Analytics(this);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("fab_share_policy");
                Intent intentShareApp = new Intent(Intent.ACTION_SEND);
                intentShareApp.setType("text/plain");
                // Starts the chooser's target in a new task.
                intentShareApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentShareApp.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_mail_subject) + " - " + getString(R.string.share_with_app_name));
                // The package name is joined directly to the link string with no separator. For
                // example, a link ending in "?id=" gives "...?id=com.example.app".
                intentShareApp.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_mail_body)
                        + " "
                        + getString(R.string.share_with_mail_link)
                        + getPackageName());
                startActivity(Intent.createChooser(intentShareApp, getString(R.string.share_with)));
            }
        });

        // Shows the up arrow only when setSupportActionBar installed an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = findViewById(R.id.webView);
        // Transparent so the themed layout background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Apply theme.
        theme = getSharedPreferences(prefsName, Activity.MODE_PRIVATE).getInt("theme", 0);
        applyTheme(this);

        webView.loadUrl(policyUrl);
    }
}

/*
 * Shows the policy page in a web view and lets the user go on to MainActivity only after ticking
 * the checkbox and pressing accept. onCreate applies the saved language, inflates the layout,
 * reads the saved theme and styles the views. That styling step also picks the policy URL, so it
 * has to run before the page is loaded. Acceptance is stored as the "acceptedTOS" preference in
 * the same preferences file that holds the theme and language. Events go to analytics only when
 * the launching intent asked for it.
 */
package com.ixlaza.totalvirusdefender;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import app.infection.DialogStyler;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

/**
 *
 * Activity for displaying the policy to be accepted
 */

public class AcceptTOSActivity extends AppCompatActivity {

    /**
     * Looked up once in onCreate; the accept handler reads its checked state at click time.
     */
    private CheckBox checkBox;
    private Button acceptButton;
    //adding variables for dark/light theme
    private int theme = 0;

    /**
     * Empty until applyTheme sets it from the light or dark policy string resource, so the page
     * must be loaded only after that call.
     */
    private String policyUrl = "";

    /**
     * Name of the private preferences file used for the theme, the language and the acceptance
     * flag; every lookup in this activity uses the same name.
     */
    private String prefsName = "MyPrefsFile";
    // adding variable for analytics
    private boolean analyticsEnabled;
    /**
     * Created only in onCreate and only when analytics is enabled, so it stays null otherwise.
     */
    Analytics analytics;

    /**
     * Logs only when the intent extra enabled analytics and the Analytics object exists; in every
     * other case the call does nothing, so callers need no checks of their own.
     */
    public void trackEvent(String eventName) {
        if (analyticsEnabled && analytics != null) {
            analytics.logEvent(eventName);
        }
    }

    //method to change the theme variables (dark version and regular version)

    public void applyTheme(Context callingContext) {

        // Views are looked up on each call rather than kept in fields, so this method only works
        // after setContentView has inflated the layout.
        ConstraintLayout layout = findViewById(R.id.acceptTOSLayout);
        WebView webView = findViewById(R.id.webView);
        CheckBox chkReadTOS = findViewById(R.id.chkReadTOS);
        Button acceptTOSButton = findViewById(R.id.cmdAcceptTOS);


        // Theme 0 means light; any other stored value falls through to the dark styling.
        if (theme == 0) {
            layout.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackground));
            chkReadTOS.setTextColor(ContextCompat.getColor(callingContext, R.color.colorText));
            CompoundButtonCompat.setButtonTintList(chkReadTOS, ColorStateList.valueOf(ContextCompat.getColor(callingContext, R.color.colorText)));
            acceptTOSButton.setTextColor(ContextCompat.getColor(callingContext, R.color.colorButtonText));
            acceptTOSButton.setBackground(ContextCompat.getDrawable(callingContext, R.drawable.mybutton));

            // Besides colours, each branch picks which policy page is shown, so the URL always
            // matches the theme.
            policyUrl = callingContext.getString(R.string.policy_url);

        } else {
            layout.setBackgroundColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackgroundDark));
            chkReadTOS.setTextColor(ContextCompat.getColor(callingContext, R.color.colorTextDark));
            CompoundButtonCompat.setButtonTintList(chkReadTOS, ColorStateList.valueOf(ContextCompat.getColor(callingContext, R.color.colorTextDark)));
            acceptTOSButton.setTextColor(ContextCompat.getColor(callingContext, R.color.colorButtonTextDark));
            acceptTOSButton.setBackground(ContextCompat.getDrawable(callingContext, R.drawable.mybutton_dark));

            policyUrl = callingContext.getString(R.string.policy_url_dark);

            // Status bar colouring needs API 21; on older devices the dark branch styles only the
            // views, and the light branch never touches the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(callingContext, R.color.colorScreenBackgroundDark));
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with the preferences name here, before any resource is used,
        // means strings fetched later by this activity come from the wrapped context.
        super.attachBaseContext(LocalizedContextWrapper.wrap(base, prefsName));
    }

    @Override
    public AssetManager getAssets() {
        // Serves assets from the same Resources object the activity uses for its strings and
        // colours.
        Resources res = getResources();
        return res.getAssets();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes this activity handles itself; the saved language is
        // reapplied and the title refetched so it appears in that language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setTitle(getString(R.string.title_activity_policy));


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Analytics stays off unless the caller put a true "ANALYTICS" extra on the intent.
        analyticsEnabled = intent.getBooleanExtra("ANALYTICS", false);
        // Applied before setContentView so the inflated layout gets its strings in the saved
        // language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setContentView(R.layout.activity_accept_tos);

        if (analyticsEnabled) {
            analytics = new Analytics(this);
        }
        acceptButton = findViewById(R.id.cmdAcceptTOS);
        checkBox = findViewById(R.id.chkReadTOS);

        //getting actual theme of the app
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Read before applyTheme, which branches on this field; with no saved value the light
        // theme (0) is used.
        theme = settings.getInt("theme", 0); //0 - for light theme, 1 - for dark theme
        applyTheme(AcceptTOSActivity.this);//method to change the theme variables (dark version and regular version)

        WebView webView = findViewById(R.id.webView);
        // Fully transparent ARGB colour, so the themed layout background shows behind the policy
        // page.
        webView.setBackgroundColor(0x00000000);
        webView.loadUrl(policyUrl);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Nothing is saved unless the box is ticked; an unticked press only shows a dialog
                // and the user stays on this screen.
                if (checkBox.isChecked()) {
                    SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("acceptedTOS", true);
                    // apply() writes to disk asynchronously, but the in-memory value is updated at
                    // once, so MainActivity can already read it.
                    editor.apply();

                    trackEvent("tos_accepted");

                    Intent intent = new Intent(AcceptTOSActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so pressing back in
                    // MainActivity does not return to the policy.
                    finish();
                } else {
                    AlertDialog dialog = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AcceptTOSActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(AcceptTOSActivity.this.getString(R.string.accept_tos_check_required_title));
                    builder.setMessage(AcceptTOSActivity.this.getString(R.string.accept_tos_check_required_message));
                    builder.setPositiveButton(AcceptTOSActivity.this.getString(R.string.accept_tos_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    });
                    // show() both builds and displays the dialog; the returned instance is then
                    // restyled with the current theme value. The OK button only closes it.
                    dialog = builder.show();

                    DialogStyler styler = new DialogStyler();
                    styler.applyDialogTheme(dialog, getApplicationContext(), theme);

                }
            }
        });

    }


}

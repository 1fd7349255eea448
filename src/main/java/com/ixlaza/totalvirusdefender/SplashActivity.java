/*
 * Shows a splash screen with an animated loading label. It then takes the paid or the free start
 * and opens either MainActivity or AcceptTOSActivity, depending on the saved acceptedTOS flag.
 * Unless FeatureFlags.isEnabled() is true, onStart asks BillingHelper about purchases. Its
 * listener either saves pro_enabled=true and opens the next screen after splashDelayMs, or saves
 * false and loads an interstitial ad; the ad's dismissal or failure to show, or a failed load
 * after adDelayMs, opens the next screen. onBackPressed sets backPressed, which the delayed tasks
 * check so that nothing appears after the user leaves. onResume applies the saved language to the
 * labels.
 */
package com.ixlaza.totalvirusdefender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

import app.infection.FeatureFlags;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

import inapp.BillingHelper;
import inapp.BillingListener;

@SuppressWarnings("deprecation")
public class SplashActivity extends AppCompatActivity{
    /**
     * Wait before the next screen on the paid path, and after an exception while starting the ad.
     */
    private static int splashDelayMs = 3000;
    /**
     * Wait between a loaded ad and showing it, and between a failed load and moving on.
     */
    private static int adDelayMs = 2000;
    private BillingHelper billingClient;
    private boolean analyticsEnabled = true;
    private InterstitialAd interstitialAd;
    Analytics analytics;
    /**
     * Number of dots currently shown after the loading text, cycling between 1 and maxDots.
     */
    private int loadingDots = 0;
    private int maxDots = 5;
    private String prefsName = "MyPrefsFile";
    private boolean proEnabled = false;
    private String languageSetting = "devicelanguage";
    private boolean acceptedTos = false;
    private int theme = 0;
    /**
     * Set when the user presses Back; the delayed ad and next-screen tasks check it before acting.
     */
    private boolean backPressed = false;
    /**
     * Set once an ad has been shown, so a later onStart in the same activity does not load a
     * second one.
     */
    private boolean adShown = false;

    /**
     * Each cycle starts a thread that sleeps 500 ms and then posts the update to a handler bound
     * to the calling thread's looper. This is called from onCreate, so that is the main thread.
     * The posted update calls this method again, so the animation repeats until the activity
     * finishes.
     */
    private void startLoadingAnimation(){
        final android.os.Handler handler = new android.os.Handler();
        new Thread(new Runnable(){
            public void run(){
                try{
                    // An interrupted sleep is ignored and the update is still posted.
                    Thread.sleep(500);
                }catch(Exception e){

                }
                handler.post(new Runnable(){
                    public void run(){
                        // Stops the chain once the activity is finishing, so no further threads
                        // are started and no views are touched.
                        if(isFinishing()){
                            return;
                        }
                        TextView lblLoading = findViewById(R.id.lblLoading);
                        String endString = "";
                        // Counts 1, 2, 3, 4, 5. At maxDots the counter resets to 0 before the
                        // increment, so the sixth update shows one dot again.
                        if(loadingDots >= maxDots){
                            loadingDots=0;
                        }
                        loadingDots++;
                        for(int i=0;i<loadingDots;i++){
                            endString +=".";
                        }
                        lblLoading.setText(getString(R.string.splash_loading_ui) + endString);
                        // Sets up the next cycle from the main thread; the chain ends only through
                        // the isFinishing check above.
                        startLoadingAnimation();
                    }
                });
            }
        }).start();

    }
    /**
     * Goes to the terms screen until acceptedTOS has been saved as true.
     */
    private void openNextScreen(){
        Intent intent;
        if(acceptedTos){
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }else{
            intent = new Intent(SplashActivity.this, AcceptTOSActivity.class);
        }
        startActivity(intent);
        // finish() removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }
    private void openNextScreenDelayed(){
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
            new Runnable() {
                public void run() {
                    // Back during the delay has left the app: no next screen is opened.
                    if(backPressed){
                        return;
                    }
                    Intent intent;
                    if(acceptedTos){
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }else{
                        intent = new Intent(SplashActivity.this, AcceptTOSActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            },
            splashDelayMs
        );
    }
    /**
     * Free path. It saves pro_enabled=false before trying the ad, so later screens read the free
     * state whatever happens with the ad.
     */
    private void loadInterstitialAd(){
        SharedPreferences settings = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pro_enabled", false);
        editor.apply();
        logEvent("start_free_version");
        if(!adShown) {
            try {
                // The empty completion listener means the load below does not wait for
                // initialization to finish.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                final String adUnitId = this.getString(R.string.interstitial_ad_unit_id_real);
                // The load is run on the main thread; runOnUiThread runs it at once if the caller
                // is already there.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(SplashActivity.this, adUnitId, adRequest,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Handle the error
                                        super.onAdFailedToLoad(loadAdError);
                                        // Clears any earlier reference, so a failed load never
                                        // leaves an old ad ready to show.
                                        interstitialAd = null;
                                        logEvent("ad_failed");
                                        // Waits adDelayMs before continuing, and skips the next
                                        // screen if the user pressed Back in the meantime.
                                        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        if (!backPressed) {
                                                            openNextScreen();
                                                        }
                                                    }
                                                }, adDelayMs);

                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        super.onAdLoaded(ad);
                                        // Kept for the delayed show below.
                                        interstitialAd = ad;
                                        logEvent("ad_loaded");
                                        // Both dismissal and a failure to show go to
                                        // openNextScreen, so the splash is always left once the
                                        // ad's full-screen step ends.
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                logEvent("ad_closed");
                                                openNextScreen();

                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                logEvent("ad_failed_to_show");
                                                openNextScreen();
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                super.onAdImpression();
                                                logEvent("ad_impression_recorded");
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                                // The ad is single-use, so the reference is dropped
                                                // once shown. adShown blocks a reload.
                                                interstitialAd = null;
                                                adShown = true;
                                            }
                                        });
                                        // Shows the ad only after adDelayMs, and only if the user
                                        // has not pressed Back. Otherwise it logs that the ad was
                                        // skipped.
                                        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        if (!backPressed) {
                                                            interstitialAd.show(SplashActivity.this);
                                                            logEvent("ad_showed");
                                                        }else{
                                                            logEvent("ad_not_showed_back_pressed");
                                                        }
                                                    }
                                                },
                                                adDelayMs
                                        );
                                    }
                                });
                    }
                });
            } catch (Exception e) {
                // Shortens long error text for the log. A 150-character message becomes its first
                // 99 characters (substring 0 to 99), while one of exactly 100 is kept whole.
                int eLenght = e.toString().length();
                String eString = e.toString();
                if(eLenght>100){
                    eString = eString.substring(0,99);
                }
                logError("splash_error",eString);
                // Any exception while starting the ad falls back to the plain delayed move to the
                // next screen.
                openNextScreenDelayed();
            }
        }
    }
    /**
     * Paid path: saves pro_enabled=true and then waits splashDelayMs before leaving; no ad is
     * loaded.
     */
    private void startProVersion(){
        logEvent("start_pro_version");
        SharedPreferences settings = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pro_enabled", true);
        editor.apply();
        openNextScreenDelayed();
    }
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(LocalizedContextWrapper.wrap(newBase, prefsName));
    }
    /**
     * The locale comes from the saved "selectedLanguage". "devicelanguage", or any code not
     * listed, keeps the system's first locale. "zh-rCN" and "zh-rTW" are resource qualifiers, not
     * language tags, so they map to Locale constants. The locale is applied to the application's
     * resources, and the labels read their strings through this activity's own context.
     */
    public void applyLanguage(){
        SharedPreferences settings = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        languageSetting = settings.getString("selectedLanguage","devicelanguage");
        Resources resources = getApplicationContext().getResources();
        //devicelanguage, cs, de, en, es, fr, in, it, hu, nl, pl, pt, ro, vi, tr, kk, ru, uk, iw, ar, hi, bn, pa, th, ko, ja, zh-rCN, zh-rTW
        Configuration conf = new Configuration();
        // Starts from the system's locale, so "devicelanguage" and unlisted codes keep it.
        Locale locale = Locale.getDefault();
        // Before API 24 the configuration has one locale field; from API 24 on, the first entry of
        // the locale list is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            locale = Resources.getSystem().getConfiguration().locale;
        }else{
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        if(languageSetting.equals("cs")) locale = new Locale("cs");
        if(languageSetting.equals("de")) locale = new Locale("de");
        if(languageSetting.equals("en")) locale = new Locale("en");
        if(languageSetting.equals("es")) locale = new Locale("es");
        if(languageSetting.equals("fr")) locale = new Locale("fr");
        if(languageSetting.equals("in")) locale = new Locale("in");
        if(languageSetting.equals("it")) locale = new Locale("it");
        if(languageSetting.equals("hu")) locale = new Locale("hu");
        if(languageSetting.equals("nl")) locale = new Locale("nl");
        if(languageSetting.equals("pl")) locale = new Locale("pl");
        if(languageSetting.equals("pt")) locale = new Locale("pt");
        if(languageSetting.equals("ro")) locale = new Locale("ro");
        if(languageSetting.equals("vi")) locale = new Locale("vi");
        if(languageSetting.equals("tr")) locale = new Locale("tr");
        if(languageSetting.equals("kk")) locale = new Locale("kk");
        if(languageSetting.equals("ru")) locale = new Locale("ru");
        if(languageSetting.equals("uk")) locale = new Locale("uk");
        if(languageSetting.equals("iw")) locale = new Locale("iw");
        if(languageSetting.equals("ar")) locale = new Locale("ar");
        if(languageSetting.equals("hi")) locale = new Locale("hi");
        if(languageSetting.equals("bn")) locale = new Locale("bn");
        if(languageSetting.equals("pa")) locale = new Locale("pa");
        if(languageSetting.equals("th")) locale = new Locale("th");
        if(languageSetting.equals("ko")) locale = new Locale("ko");
        if(languageSetting.equals("ja")) locale = new Locale("ja");
        if(languageSetting.equals("zh-rCN")) locale = Locale.SIMPLIFIED_CHINESE;
        if(languageSetting.equals("zh-rTW")) locale = Locale.TRADITIONAL_CHINESE;
        // Sets the JVM default too, so locale-sensitive formatting in this process follows the
        // choice.
        Locale.setDefault(locale);
        conf.setLocale(locale);
        // From API 24, resources pick strings from the locale list, so the list is replaced as
        // well as the single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
        }
        // Updates the application's resources, which are shared beyond this activity.
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
        // The labels were inflated in onCreate before this ran, so their texts are set again in
        // the new language.
        TextView lblSoftware = findViewById(R.id.lblSoftware);
        TextView lblAllRightsReserved = findViewById(R.id.lblAllRightsReserved);
        TextView lblLoading = findViewById(R.id.lblLoading);
        lblSoftware.setText(getString(R.string.splash_app_title));
        lblAllRightsReserved.setText(getString(R.string.splash_all_rights_reserved));
        lblLoading.setText(getString(R.string.splash_loading_ui));
    }
    /**
     * analyticsEnabled starts true and onCreate creates analytics, but the null check keeps this
     * safe to call before onCreate.
     */
    public void logEvent(String event){
        if(analyticsEnabled && analytics != null){
            analytics.logEvent(event);
        }
    }
    /**
     * Same guard as logEvent. The description passed from the ad path is already cut to at most
     * 100 characters.
     */
    public void logError(String event, String description){
        if(analyticsEnabled && analytics != null){
            analytics.logError(event,description);
        }
    }
    /**
     * Looks its views up by id, so it runs after setContentView. Theme 0 gives light colours and
     * any other value dark.
     */
    public void applyTheme(Context context){
        RelativeLayout mainLayout = findViewById(R.id.splashLayout);
        TextView txtSoftware = findViewById(R.id.lblSoftware);
        TextView txtAllRightsReserved = findViewById(R.id.lblAllRightsReserved);
        TextView txtLoading = findViewById(R.id.lblLoading);
        if(theme==0) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackground));
            txtSoftware.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
            txtAllRightsReserved.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            txtLoading.setTextColor(ContextCompat.getColor(context, R.color.colorText));
        }else{
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            txtSoftware.setTextColor(ContextCompat.getColor(context, R.color.colorTitleDark));
            txtAllRightsReserved.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            txtLoading.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            // The status bar colour API exists from API 21 and needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The delayed ad-show and the delayed next screen check this flag, so neither appears
        // after the user has left the splash.
        backPressed = true;
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
    }
    /**
     * Builds the views and starts the animation; billing and the choice of next screen wait for
     * onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // analyticsEnabled is initialised to true, so analytics always exists here; onStart and
        // onStop call it without a check.
        if(analyticsEnabled){
            analytics = new Analytics(SplashActivity.this);
        }
        SharedPreferences settings = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // The theme must be read before applyTheme, which branches on it.
        theme = settings.getInt("theme",0);//light theme by default
        applyTheme(this);
        // Called on the main thread, so the animation's Handler posts its updates there.
        startLoadingAnimation();

    }
    /**
     * The language is applied on every resume, so a change made elsewhere shows up when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyLanguage();
    }
    /**
     * The flags are read fresh on each start, so the next-screen choice uses the latest saved
     * values.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with analytics.stop in onStop.
        analytics.start(this);
        SharedPreferences settings = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        acceptedTos = settings.getBoolean("acceptedTOS",false);
        proEnabled = settings.getBoolean("pro_enabled",false);
        // When FeatureFlags.isEnabled() is true, billing is skipped and the session counts as pro
        // without a purchase check.
        if(!FeatureFlags.isEnabled()) {
            billingClient = new BillingHelper();
            billingClient.setListener(new BillingListener() {
                @Override
                public void onSetupFailed(String error) {
                    // A setup failure, a query error and "not purchased" all lead to the free,
                    // ad-supported path.
                    loadInterstitialAd();
                    logError("start_free_version", "on_inapp_setup_failed");
                }

                @Override
                public void onPurchaseError(String error) {
                    loadInterstitialAd();
                    logError("start_free_version", "on_inapp_query_failed");
                }

                @Override
                public void onPurchased() {
                    // Only a confirmed purchase takes the paid path without an ad.
                    startProVersion();
                    logEvent("start_pro_version");
                }

                @Override
                public void onNotPurchased() {
                    loadInterstitialAd();
                    logEvent("start_free_version");
                }
            });
            // Starts the purchase check; the result comes back through one of the four listener
            // methods above.
            billingClient.checkPurchases(this);
        }else{
            proEnabled = true;
        }
    }

    /**
     * Ends the analytics session opened in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        analytics.stop(this);
    }
}

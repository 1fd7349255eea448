/*
 * Lets the user choose the app's display language from a fixed list of 28 rows, saves the choice
 * as a short code under "selectedLanguage" in a private preferences file, and re-localizes the
 * screen. Startup runs through attachBaseContext, which wraps the base context using that
 * preferences file, and then onCreate, which applies the stored language again, inflates and
 * colors the layout, fills the list and calls applySavedLanguage to mark the stored choice. A row
 * tap maps the row's display name to a Locale and a code, saves the code, refreshes the labels and
 * list, and then recreates the activity so it is rebuilt under the new language. The row order in
 * the list must match the numeric indexes used in applySavedLanguage and the name checks in the
 * click handler.
 */
package com.ixlaza.totalvirusdefender;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;

import app.infection.LanguageAdapter;
import app.infection.LanguageEntry;
import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

public class LanguageActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file read for "selectedLanguage" and "theme" and written on
     * each row tap. It is assigned in the constructor, so it is already set when the framework
     * calls attachBaseContext, which happens before onCreate.
     */
    private String prefsFileName;
    /**
     * Theme selector read from the "theme" preference in onCreate. 0 picks the light colors and
     * any other value picks the dark ones; the same value is passed to LanguageAdapter.
     */
    int themeMode;

    /**
     * Label next to the "current language" text. Both applySavedLanguage and the click handler
     * write to it, so it must be bound in onCreate before either of them runs.
     */
    private TextView selectedLanguageText;
    /**
     * Header texts that the click handler reloads after the locale changes, so they show strings
     * from the newly chosen language until recreate runs.
     */
    private TextView titleText;
    private TextView intro1Text;
    private TextView intro2Text;
    private TextView currentLanguageText;
    /**
     * List whose row positions 0 to 27 are the indexes that applySavedLanguage checks and scrolls
     * to.
     */
    private ListView languageList;
    /**
     * Backing data for languageAdapter. The click handler clears and refills this same object
     * rather than replacing it, because the adapter was built on it.
     */
    private ArrayList<LanguageEntry> languages;
    private LanguageAdapter languageAdapter;

    //analytics
    private boolean analyticsEnabled;
    /**
     * Created only in onCreate when the "ANALYTICS" intent extra is true, and null otherwise; both
     * track methods check for that.
     */
    Analytics analytics;
    //end analytics

    public LanguageActivity(){
        // Light theme until onCreate reads the stored value.
        themeMode = 0;
        // Fixed preferences file name shared by every read and write in this activity.
        prefsFileName = "MyPrefsFile";
    }

    /**
     * Wraps the base context before any resources are loaded, passing the preferences file name,
     * so strings looked up during onCreate come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocalizedContextWrapper.wrap(base, this.prefsFileName));
    }

    /**
     * Shows the stored language and checks its row. It reads the stored code, picks the matching
     * label, list index and Locale, then makes that Locale the process default and puts it into a
     * configuration. An absent or unknown code keeps index 0, the "use device" label and the
     * device's first system locale. For example, "de" gives index 2, the German label and
     * Locale("de"), and "zh-rTW" gives index 27 and Locale.TRADITIONAL_CHINESE. It reads
     * selectedLanguageText and languageList, so it can run only after onCreate binds them.
     */
    public void applySavedLanguage() {
        SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
        // "devicelanguage" is the code the click handler saves for row 0. It matches none of the
        // checks below, so the device locale and index 0 are kept.
        String selectedLanguage = prefs.getString("selectedLanguage", "devicelanguage");

        Resources resources = getApplicationContext().getResources();
        // Starts from an empty Configuration; only its locale fields are filled below.
        Configuration configuration = new Configuration();

        // The device locale comes from Resources.getSystem(), which reflects the system setting
        // rather than this app's resources. From Android N it is the first entry of the locale
        // list; older versions expose only the single locale field.
        int sdkVersion = Build.VERSION.SDK_INT;
        Locale systemlocale;
        if (sdkVersion >= Build.VERSION_CODES.N) {
            systemlocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            systemlocale = Resources.getSystem().getConfiguration().locale;
        }
        Locale locale = systemlocale;

        // These are the fallbacks for index and label. Any branch below that matches overwrites
        // both.
        int languageindex = 0;
        selectedLanguageText.setText(getString(R.string.language_usedevice));

        // The checks are separate ifs rather than else-ifs. A string equals at most one code, so
        // at most one branch runs. Each index must equal the position of that language in the list
        // built in onCreate: Czech is row 1, German row 2, and so on.
        if (selectedLanguage.equals("cs")) {
            selectedLanguageText.setText(getString(R.string.language_czech));
            languageindex = 1;
            locale = new Locale("cs");
        }
        if (selectedLanguage.equals("de")) {
            selectedLanguageText.setText(getString(R.string.language_german));
            languageindex = 2;
            locale = new Locale("de");
        }
        if (selectedLanguage.equals("en")){
            selectedLanguageText.setText(getString(R.string.language_english));
            languageindex = 3;
            locale = new Locale("en");
        }
        if (selectedLanguage.equals("es")) {
            selectedLanguageText.setText(getString(R.string.language_spanish));
            languageindex = 4;
            locale = new Locale("es");
        }
        if (selectedLanguage.equals("fr")) {
            selectedLanguageText.setText(getString(R.string.language_french));
            languageindex = 5;
            locale = new Locale("fr");
        }
        // "in" here and "iw" for Hebrew further down are the older codes Java's Locale uses for
        // Indonesian and Hebrew. The click handler saves the same spellings, so the two sides must
        // stay identical.
        if (selectedLanguage.equals("in")) {
            selectedLanguageText.setText(getString(R.string.language_indonesian));
            languageindex = 6;
            locale = new Locale("in");
        }
        if (selectedLanguage.equals("it")) {
            selectedLanguageText.setText(getString(R.string.language_italian));
            languageindex = 7;
            locale = new Locale("it");
        }
        if (selectedLanguage.equals("hu")) {
            selectedLanguageText.setText(getString(R.string.language_hungarian));
            languageindex = 8;
            locale = new Locale("hu");
        }
        if (selectedLanguage.equals("nl")){
            selectedLanguageText.setText(getString(R.string.language_dutch));
            languageindex = 9;
            locale = new Locale("nl");
        }
        if (selectedLanguage.equals("pl")) {
            selectedLanguageText.setText(getString(R.string.language_polish));
            languageindex = 10;
            locale = new Locale("pl");
        }
        if (selectedLanguage.equals("pt")) {
            selectedLanguageText.setText(getString(R.string.language_portuguese));
            languageindex = 11;
            locale = new Locale("pt");
        }
        if (selectedLanguage.equals("ro")) {
            selectedLanguageText.setText(getString(R.string.language_romanian));
            languageindex = 12;
            locale = new Locale("ro");
        }
        if (selectedLanguage.equals("vi")) {
            selectedLanguageText.setText(getString(R.string.language_vietnamese));
            languageindex = 13;
            locale = new Locale("vi");
        }
        if (selectedLanguage.equals("tr")) {
            selectedLanguageText.setText(getString(R.string.language_turkish));
            languageindex = 14;
            locale = new Locale("tr");
        }
        if (selectedLanguage.equals("kk")){
            selectedLanguageText.setText(getString(R.string.language_kazakh));
            languageindex = 15;
            locale = new Locale("kk");
        }
        if (selectedLanguage.equals("ru")){
            selectedLanguageText.setText(getString(R.string.language_russian));
            languageindex = 16;
            locale = new Locale("ru");
        }
        if (selectedLanguage.equals("uk")){
            selectedLanguageText.setText(getString(R.string.language_ukrainian));
            languageindex = 17;
            locale = new Locale("uk");
        }
        if (selectedLanguage.equals("iw")){
            selectedLanguageText.setText(getString(R.string.language_hebrew));
            languageindex = 18;
            locale = new Locale("iw");
        }
        if (selectedLanguage.equals("ar")){
            selectedLanguageText.setText(getString(R.string.language_arabic));
            languageindex = 19;
            locale = new Locale("ar");
        }
        if (selectedLanguage.equals("hi")){
            selectedLanguageText.setText(getString(R.string.language_hindi));
            languageindex = 20;
            locale = new Locale("hi");
        }
        if (selectedLanguage.equals("bn")){
            selectedLanguageText.setText(getString(R.string.language_bengali));
            languageindex = 21;
            locale = new Locale("bn");
        }
        if (selectedLanguage.equals("pa")){
            selectedLanguageText.setText(getString(R.string.language_punjabi));
            languageindex = 22;
            locale = new Locale("pa");
        }
        if (selectedLanguage.equals("th")){
            selectedLanguageText.setText(getString(R.string.language_thai));
            languageindex = 23;
            locale = new Locale("th");
        }
        if (selectedLanguage.equals("ko")){
            selectedLanguageText.setText(getString(R.string.language_korean));
            languageindex = 24;
            locale = new Locale("ko");
        }
        if (selectedLanguage.equals("ja")){
            selectedLanguageText.setText(getString(R.string.language_japanese));
            languageindex = 25;
            locale = new Locale("ja");
        }
        // The two Chinese keys use Android's resource-qualifier spelling and are never passed to a
        // Locale constructor. They map to the predefined constants, which also carry the country:
        // zh_CN for simplified and zh_TW for traditional.
        if (selectedLanguage.equals("zh-rCN")) {
            selectedLanguageText.setText(getString(R.string.language_chinese_simplified));
            languageindex = 26;
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        if (selectedLanguage.equals("zh-rTW")) {
            selectedLanguageText.setText(getString(R.string.language_chinese_traditional));
            languageindex = 27;
            locale = Locale.TRADITIONAL_CHINESE;
        }

        // Sets the default locale for every category, so locale-dependent formatting later in the
        // process uses the chosen language.
        Locale.setDefault(locale);
        configuration.setLocale(locale);

        // From Android N the single-entry LocaleList is made the default list and the
        // configuration's list as well. That leaves only the chosen language in the locale list.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        getApplicationContext().createConfigurationContext(configuration);

        // Scrolls the stored choice's row into view and marks it checked. For example, a stored
        // "ja" gives row 25 and "devicelanguage" gives row 0.
        languageList.setSelection(languageindex);
        languageList.setItemChecked(languageindex, true);
    }

    //analytics
    public void trackEvent(String eventName) {
        // Logs only when the launching intent enabled analytics and the Analytics object exists.
        // Otherwise it does nothing, so listeners can call it without checking first.
        if (analyticsEnabled && analytics != null) analytics.logEvent(eventName);
    }

    /**
     * Same guard as trackEvent. The row click uses it to send the tapped row's display name as the
     * value.
     */
    public void trackEventWithValue(String eventName, String value) {
        if (analyticsEnabled && analytics != null) analytics.logEventWithValue(eventName, value);
    }

    /**
     * Colors the root layout, toolbar, share button, texts and list for the current themeMode. It
     * finds every view by id itself instead of using the fields, so it needs only setContentView
     * to have run; onCreate calls it before the text fields are bound. The context argument
     * supplies the color and drawable resources.
     */
    public void applyThemeColors(Context context) {
        View languageLayout = findViewById(R.id.languageLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);

        TextView mTitle = findViewById(R.id.t_title);
        TextView mIntro1 = findViewById(R.id.t_intro1);
        TextView mIntro2 = findViewById(R.id.t_intro2);
        TextView mCurrentLanguage = findViewById(R.id.t_currentlanguage);
        TextView mTextSelectedLanguage = findViewById(R.id.txtSelectedLanguage);
        ListView mLanguageList = findViewById(R.id.languageList);

        // Only 0 selects the light palette. Any other stored value, not just 1, falls into the
        // dark branch.
        if (themeMode==0) {
            languageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackground));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitle));
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorFloatButtonBackground)));

            mTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
            mIntro1.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            mIntro2.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            mCurrentLanguage.setTextColor(ContextCompat.getColor(context, R.color.colorText));
            mTextSelectedLanguage.setTextColor(ContextCompat.getColor(context, R.color.colorText));

            mLanguageList.setBackground(ContextCompat.getDrawable(context, R.drawable.list_background));
            mLanguageList.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.colorListDivider)));
            // The divider height is in pixels, so the divider stays one pixel thick at any screen
            // density.
            mLanguageList.setDividerHeight(1);
        }
        else {
            languageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitleDark));
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorFloatButtonBackgroundDark)));

            mTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTitleDark));
            mIntro1.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            mIntro2.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            mCurrentLanguage.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
            mTextSelectedLanguage.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));

            mLanguageList.setBackground(ContextCompat.getDrawable(context, R.drawable.list_background_dark));
            mLanguageList.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.colorListDividerDark)));
            mLanguageList.setDividerHeight(1);
            // Only the dark theme tints the status bar, and only from Lollipop on, where
            // Window.setStatusBarColor exists. The light branch leaves the status bar as the
            // window theme sets it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The system-bar flag has to be on for the status bar color set next to be drawn.
                Window window = getWindow();
                // let the window draw the status bar background:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            }
        }
    }

    /**
     * When a configuration change is delivered to this instance, the stored language is applied to
     * the application context again, and the title is then reloaded so it uses that language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsFileName, MODE_PRIVATE));
        setTitle(getString(R.string.title_activity_language));
    }

    /**
     * Builds the screen in a fixed order. It reads the analytics flag, applies the stored language
     * before inflating so layout strings resolve in it, and sets up the toolbar and share button.
     * It then reads the theme and colors the views, binds the text fields, fills the list and
     * marks the stored choice. The click listener is attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives false, which leaves analytics off and the analytics field null.
        analyticsEnabled = getIntent().getBooleanExtra("ANALYTICS", false);

        // Runs before setContentView, so the inflated layout and the getString calls below use the
        // stored language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsFileName, MODE_PRIVATE));

        setContentView(R.layout.activity_language);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_language));
        // The title is set on the toolbar before it becomes the support action bar. After this,
        // getSupportActionBar returns a bar, and the up arrow below can be enabled.
        setSupportActionBar(toolbar);

        if (analyticsEnabled) {
            analytics = new Analytics(LanguageActivity.this);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        // Opens a chooser to share a plain-text message. The subject is the mail-subject string, "
        // - ", then the app-name string. The body is the mail-body string, a space, then the link
        // string followed directly by the package name with no separator.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("fab_share_language");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_mail_subject) + " - " + getString(R.string.share_with_app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_with_mail_body) + " " + getString(R.string.share_with_mail_link) + getPackageName());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
        // A missing "theme" key gives 0, the light theme. The value must be read here because
        // applyThemeColors and the adapter below both use it.
        themeMode = prefs.getInt("theme", 0);

        // Passes the activity itself as the context for color lookups; themeMode already holds the
        // stored value at this point.
        applyThemeColors(this);

        selectedLanguageText = findViewById(R.id.txtSelectedLanguage);
        titleText = findViewById(R.id.t_title);
        intro1Text = findViewById(R.id.t_intro1);
        intro2Text = findViewById(R.id.t_intro2);
        currentLanguageText = findViewById(R.id.t_currentlanguage);

        languageList = findViewById(R.id.languageList);
        // This row order defines indexes 0 to 27 and must match the branches in
        // applySavedLanguage. Adding a language means changing this list, those branches, the
        // click handler's name checks and the rebuilt list in the click handler, all in the same
        // order.
        languages = new ArrayList<>();
        languages.add(new LanguageEntry(getString(R.string.language_usedevice)));
        languages.add(new LanguageEntry(getString(R.string.language_czech)));
        languages.add(new LanguageEntry(getString(R.string.language_german)));
        languages.add(new LanguageEntry(getString(R.string.language_english)));
        languages.add(new LanguageEntry(getString(R.string.language_spanish)));
        languages.add(new LanguageEntry(getString(R.string.language_french)));
        languages.add(new LanguageEntry(getString(R.string.language_indonesian)));
        languages.add(new LanguageEntry(getString(R.string.language_italian)));
        languages.add(new LanguageEntry(getString(R.string.language_hungarian)));
        languages.add(new LanguageEntry(getString(R.string.language_dutch)));
        languages.add(new LanguageEntry(getString(R.string.language_polish)));
        languages.add(new LanguageEntry(getString(R.string.language_portuguese)));
        languages.add(new LanguageEntry(getString(R.string.language_romanian)));
        languages.add(new LanguageEntry(getString(R.string.language_vietnamese)));
        languages.add(new LanguageEntry(getString(R.string.language_turkish)));
        languages.add(new LanguageEntry(getString(R.string.language_kazakh)));
        languages.add(new LanguageEntry(getString(R.string.language_russian)));
        languages.add(new LanguageEntry(getString(R.string.language_ukrainian)));
        languages.add(new LanguageEntry(getString(R.string.language_hebrew)));
        languages.add(new LanguageEntry(getString(R.string.language_arabic)));
        languages.add(new LanguageEntry(getString(R.string.language_hindi)));
        languages.add(new LanguageEntry(getString(R.string.language_bengali)));
        languages.add(new LanguageEntry(getString(R.string.language_punjabi)));
        languages.add(new LanguageEntry(getString(R.string.language_thai)));
        languages.add(new LanguageEntry(getString(R.string.language_korean)));
        languages.add(new LanguageEntry(getString(R.string.language_japanese)));
        languages.add(new LanguageEntry(getString(R.string.language_chinese_simplified)));
        languages.add(new LanguageEntry(getString(R.string.language_chinese_traditional)));

        // The adapter receives this same languages object and the theme value read above.
        languageAdapter = new LanguageAdapter(this, languages, themeMode);
        languageList.setAdapter(languageAdapter);

        // Runs after the adapter is set, so setSelection and setItemChecked refer to existing
        // rows, and after selectedLanguageText is bound.
        applySavedLanguage();

        // Handles a tap by turning the row's display name into a Locale and a stored code. It
        // applies the Locale to the process defaults and a configuration, saves the code,
        // refreshes the visible texts and list, and recreates the activity.
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matching below goes by the row's name, not its position. That works because the
                // names were built from the same string resources, in the same locale, that the
                // checks look up.
                LanguageEntry languageEntry = (LanguageEntry) languageList.getItemAtPosition(position);
                String selectedItem = languageEntry.getName();
                trackEventWithValue("choosed_language", selectedItem);

                Resources resources = getApplicationContext().getResources();
                // Copies the current application configuration, so settings other than the locale
                // are kept; applySavedLanguage instead starts from an empty one.
                Configuration configuration = new Configuration(resources.getConfiguration());

                selectedLanguageText.setText(getString(R.string.language_usedevice));
                // These are the results for row 0 or for a name that matches nothing: save
                // "devicelanguage" and use the device's first system locale.
                String selectedLanguage = "devicelanguage";
                int sdkVersion = Build.VERSION.SDK_INT;
                Locale systemlocale;
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    systemlocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    systemlocale = Resources.getSystem().getConfiguration().locale;
                }
                Locale locale = systemlocale;

                // Each branch compares the tapped name with one localized language name. They are
                // separate ifs, so if two names were equal the later branch would win. For
                // example, tapping the German row gives Locale("de") and the code "de".
                if (selectedItem.equals(getString(R.string.language_czech))) {
                    selectedLanguageText.setText(getString(R.string.language_czech));
                    locale = new Locale("cs");
                    selectedLanguage = "cs";
                }
                if (selectedItem.equals(getString(R.string.language_german))) {
                    selectedLanguageText.setText(getString(R.string.language_german));
                    locale = new Locale("de");
                    selectedLanguage = "de";
                }
                if (selectedItem.equals(getString(R.string.language_english))) {
                    selectedLanguageText.setText(getString(R.string.language_english));
                    locale = new Locale("en");
                    selectedLanguage = "en";
                }
                if (selectedItem.equals(getString(R.string.language_spanish))) {
                    selectedLanguageText.setText(getString(R.string.language_spanish));
                    locale = new Locale("es");
                    selectedLanguage = "es";
                }
                if (selectedItem.equals(getString(R.string.language_french))) {
                    selectedLanguageText.setText(getString(R.string.language_french));
                    locale = new Locale("fr");
                    selectedLanguage = "fr";
                }
                if (selectedItem.equals(getString(R.string.language_indonesian))) {
                    selectedLanguageText.setText(getString(R.string.language_indonesian));
                    locale = new Locale("in");
                    selectedLanguage = "in";
                }
                if (selectedItem.equals(getString(R.string.language_italian))) {
                    selectedLanguageText.setText(getString(R.string.language_italian));
                    locale = new Locale("it");
                    selectedLanguage = "it";
                }
                if (selectedItem.equals(getString(R.string.language_hungarian))) {
                    selectedLanguageText.setText(getString(R.string.language_hungarian));
                    locale = new Locale("hu");
                    selectedLanguage = "hu";
                }
                if (selectedItem.equals(getString(R.string.language_dutch))) {
                    selectedLanguageText.setText(getString(R.string.language_dutch));
                    locale = new Locale("nl");
                    selectedLanguage = "nl";
                }
                if (selectedItem.equals(getString(R.string.language_polish))) {
                    selectedLanguageText.setText(getString(R.string.language_polish));
                    locale = new Locale("pl");
                    selectedLanguage = "pl";
                }
                if (selectedItem.equals(getString(R.string.language_portuguese))) {
                    selectedLanguageText.setText(getString(R.string.language_portuguese));
                    locale = new Locale("pt");
                    selectedLanguage = "pt";
                }
                if (selectedItem.equals(getString(R.string.language_romanian))) {
                    selectedLanguageText.setText(getString(R.string.language_romanian));
                    locale = new Locale("ro");
                    selectedLanguage = "ro";
                }
                if (selectedItem.equals(getString(R.string.language_vietnamese))) {
                    selectedLanguageText.setText(getString(R.string.language_vietnamese));
                    locale = new Locale("vi");
                    selectedLanguage = "vi";
                }
                if (selectedItem.equals(getString(R.string.language_turkish))) {
                    selectedLanguageText.setText(getString(R.string.language_turkish));
                    locale = new Locale("tr");
                    selectedLanguage = "tr";
                }
                if (selectedItem.equals(getString(R.string.language_kazakh))){
                    selectedLanguageText.setText(getString(R.string.language_kazakh));
                    locale = new Locale("kk");
                    selectedLanguage = "kk";
                }
                if (selectedItem.equals(getString(R.string.language_russian))){
                    selectedLanguageText.setText(getString(R.string.language_russian));
                    locale = new Locale("ru");
                    selectedLanguage = "ru";
                }
                if (selectedItem.equals(getString(R.string.language_ukrainian))){
                    selectedLanguageText.setText(getString(R.string.language_ukrainian));
                    locale = new Locale("uk");
                    selectedLanguage = "uk";
                }
                if (selectedItem.equals(getString(R.string.language_hebrew))){
                    selectedLanguageText.setText(getString(R.string.language_hebrew));
                    locale = new Locale("iw");
                    selectedLanguage = "iw";
                }
                if (selectedItem.equals(getString(R.string.language_arabic))){
                    selectedLanguageText.setText(getString(R.string.language_arabic));
                    locale = new Locale("ar");
                    selectedLanguage = "ar";
                }
                if (selectedItem.equals(getString(R.string.language_hindi))){
                    selectedLanguageText.setText(getString(R.string.language_hindi));
                    locale = new Locale("hi");
                    selectedLanguage = "hi";
                }
                if (selectedItem.equals(getString(R.string.language_bengali))){
                    selectedLanguageText.setText(getString(R.string.language_bengali));
                    locale = new Locale("bn");
                    selectedLanguage = "bn";
                }
                if (selectedItem.equals(getString(R.string.language_punjabi))){
                    selectedLanguageText.setText(getString(R.string.language_punjabi));
                    locale = new Locale("pa");
                    selectedLanguage = "pa";
                }
                if (selectedItem.equals(getString(R.string.language_thai))){
                    selectedLanguageText.setText(getString(R.string.language_thai));
                    locale = new Locale("th");
                    selectedLanguage = "th";
                }
                if (selectedItem.equals(getString(R.string.language_korean))){
                    selectedLanguageText.setText(getString(R.string.language_korean));
                    locale = new Locale("ko");
                    selectedLanguage = "ko";
                }
                if (selectedItem.equals(getString(R.string.language_japanese))){
                    selectedLanguageText.setText(getString(R.string.language_japanese));
                    locale = new Locale("ja");
                    selectedLanguage = "ja";
                }
                if (selectedItem.equals(getString(R.string.language_chinese_simplified))) {
                    selectedLanguageText.setText(getString(R.string.language_chinese_simplified));
                    locale = Locale.SIMPLIFIED_CHINESE;
                    selectedLanguage = "zh-rCN";
                }
                if (selectedItem.equals(getString(R.string.language_chinese_traditional))) {
                    selectedLanguageText.setText(getString(R.string.language_chinese_simplified));
                    locale = Locale.TRADITIONAL_CHINESE;
                    selectedLanguage = "zh-rTW";
                }

                // From Android N only the DISPLAY category default changes here, so the FORMAT
                // default stays as it was. Older versions set the whole default locale instead.
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    Locale.setDefault(Locale.Category.DISPLAY, locale);
                } else {
                    Locale.setDefault(locale);
                }

                // The configuration copy gets the chosen locale, and from Android N also a
                // single-entry LocaleList, which becomes the default list as well.
                configuration.setLocale(locale);

                if (sdkVersion >= Build.VERSION_CODES.N) {
                    LocaleList localeList = new LocaleList(locale);
                    LocaleList.setDefault(localeList);
                    configuration.setLocales(localeList);
                }
                getApplicationContext().createConfigurationContext(configuration);

                //save selected language
                SharedPreferences sharedPref = getSharedPreferences(prefsFileName, MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The recreated activity therefore reads the new code when it starts.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("selectedLanguage", selectedLanguage);
                editor.apply();

                // Reloads the action bar title through the activity's resources after the locale
                // change.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.title_activity_language));
                }

                // Header strings are fetched again so they come from the activity's resources
                // after the locale change.
                titleText.setText(getString(R.string.setlanguage_title));
                intro1Text.setText(getString(R.string.setlanguage_intro1));
                intro2Text.setText(getString(R.string.setlanguage_intro2));
                currentLanguageText.setText(getString(R.string.setlanguage_currentlanguage));

                // Recomputes the label from the saved code with the same mapping as
                // applySavedLanguage. "devicelanguage" matches nothing and keeps the "use device"
                // label set on this line.
                selectedLanguageText.setText(getString(R.string.language_usedevice));
                if (selectedLanguage.equals("cs")) {
                    selectedLanguageText.setText(getString(R.string.language_czech));
                }
                if (selectedLanguage.equals("de")) {
                    selectedLanguageText.setText(getString(R.string.language_german));
                }
                if (selectedLanguage.equals("en")){
                    selectedLanguageText.setText(getString(R.string.language_english));
                }
                if (selectedLanguage.equals("es")) {
                    selectedLanguageText.setText(getString(R.string.language_spanish));
                }
                if (selectedLanguage.equals("fr")) {
                    selectedLanguageText.setText(getString(R.string.language_french));
                }
                if (selectedLanguage.equals("in")) {
                    selectedLanguageText.setText(getString(R.string.language_indonesian));
                }
                if (selectedLanguage.equals("it")) {
                    selectedLanguageText.setText(getString(R.string.language_italian));
                }
                if (selectedLanguage.equals("hu")) {
                    selectedLanguageText.setText(getString(R.string.language_hungarian));
                }
                if (selectedLanguage.equals("nl")){
                    selectedLanguageText.setText(getString(R.string.language_dutch));
                }
                if (selectedLanguage.equals("pl")) {
                    selectedLanguageText.setText(getString(R.string.language_polish));
                }
                if (selectedLanguage.equals("pt")) {
                    selectedLanguageText.setText(getString(R.string.language_portuguese));
                }
                if (selectedLanguage.equals("ro")) {
                    selectedLanguageText.setText(getString(R.string.language_romanian));
                }
                if (selectedLanguage.equals("vi")) {
                    selectedLanguageText.setText(getString(R.string.language_vietnamese));
                }
                if (selectedLanguage.equals("tr")) {
                    selectedLanguageText.setText(getString(R.string.language_turkish));
                }
                if (selectedLanguage.equals("kk")){
                    selectedLanguageText.setText(getString(R.string.language_kazakh));
                }
                if (selectedLanguage.equals("ru")){
                    selectedLanguageText.setText(getString(R.string.language_russian));
                }
                if (selectedLanguage.equals("uk")){
                    selectedLanguageText.setText(getString(R.string.language_ukrainian));
                }
                if (selectedLanguage.equals("iw")){
                    selectedLanguageText.setText(getString(R.string.language_hebrew));
                }
                if (selectedLanguage.equals("ar")){
                    selectedLanguageText.setText(getString(R.string.language_arabic));
                }
                if (selectedLanguage.equals("hi")){
                    selectedLanguageText.setText(getString(R.string.language_hindi));
                }
                if (selectedLanguage.equals("bn")){
                    selectedLanguageText.setText(getString(R.string.language_bengali));
                }
                if (selectedLanguage.equals("pa")){
                    selectedLanguageText.setText(getString(R.string.language_punjabi));
                }
                if (selectedLanguage.equals("th")){
                    selectedLanguageText.setText(getString(R.string.language_thai));
                }
                if (selectedLanguage.equals("ko")){
                    selectedLanguageText.setText(getString(R.string.language_korean));
                }
                if (selectedLanguage.equals("ja")){
                    selectedLanguageText.setText(getString(R.string.language_japanese));
                }
                if (selectedLanguage.equals("zh-rCN")) {
                    selectedLanguageText.setText(getString(R.string.language_chinese_simplified));
                }
                if (selectedLanguage.equals("zh-rTW")) {
                    selectedLanguageText.setText(getString(R.string.language_chinese_traditional));
                }

                // Refilled in the same order as in onCreate, so row names use the current strings
                // and positions still match applySavedLanguage's indexes. The list is cleared
                // instead of replaced because the adapter holds this same object, and
                // notifyDataSetChanged makes the list redraw.
                languages.clear();
                languages.add(new LanguageEntry(getString(R.string.language_usedevice)));
                languages.add(new LanguageEntry(getString(R.string.language_czech)));
                languages.add(new LanguageEntry(getString(R.string.language_german)));
                languages.add(new LanguageEntry(getString(R.string.language_english)));
                languages.add(new LanguageEntry(getString(R.string.language_spanish)));
                languages.add(new LanguageEntry(getString(R.string.language_french)));
                languages.add(new LanguageEntry(getString(R.string.language_indonesian)));
                languages.add(new LanguageEntry(getString(R.string.language_italian)));
                languages.add(new LanguageEntry(getString(R.string.language_hungarian)));
                languages.add(new LanguageEntry(getString(R.string.language_dutch)));
                languages.add(new LanguageEntry(getString(R.string.language_polish)));
                languages.add(new LanguageEntry(getString(R.string.language_portuguese)));
                languages.add(new LanguageEntry(getString(R.string.language_romanian)));
                languages.add(new LanguageEntry(getString(R.string.language_vietnamese)));
                languages.add(new LanguageEntry(getString(R.string.language_turkish)));
                languages.add(new LanguageEntry(getString(R.string.language_kazakh)));
                languages.add(new LanguageEntry(getString(R.string.language_russian)));
                languages.add(new LanguageEntry(getString(R.string.language_ukrainian)));
                languages.add(new LanguageEntry(getString(R.string.language_hebrew)));
                languages.add(new LanguageEntry(getString(R.string.language_arabic)));
                languages.add(new LanguageEntry(getString(R.string.language_hindi)));
                languages.add(new LanguageEntry(getString(R.string.language_bengali)));
                languages.add(new LanguageEntry(getString(R.string.language_punjabi)));
                languages.add(new LanguageEntry(getString(R.string.language_thai)));
                languages.add(new LanguageEntry(getString(R.string.language_korean)));
                languages.add(new LanguageEntry(getString(R.string.language_japanese)));
                languages.add(new LanguageEntry(getString(R.string.language_chinese_simplified)));
                languages.add(new LanguageEntry(getString(R.string.language_chinese_traditional)));
                languageAdapter.notifyDataSetChanged();

                // recreate destroys and rebuilds this activity, so attachBaseContext and onCreate
                // run again and read the code saved above. The label and list updates made here
                // are only shown until the new instance draws.
                recreate();
            }
        });
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and triggers back navigation. The method
     * still calls super afterwards and returns its result for every item, home included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}

/*
 * Lets the user browse the file system one directory at a time and returns a chosen path to the
 * activity that started it. listDirectory reads a folder, refills the shared fileNames list with
 * its subfolder names, each ending in '/' and with '..' first when a parent exists, and rebinds
 * the ListView; it also sets currentPath and selectedPath. Tapping an entry ending in '/'
 * navigates by calling listDirectory again. The OK and Cancel buttons finish with an Intent
 * holding selectedFilePath and shortFileName. onCreate binds the views before the first listing,
 * which tries external storage and then the system root directory.
 */
package com.ixlaza.totalvirusdefender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.infection.LocaleUpdater;
import app.infection.LocalizedContextWrapper;

import analytics.Analytics;

public class SelectPathToScanActivity extends AppCompatActivity {

    Button cancelButton;
    ListView fileList;
    ArrayList<String> fileNames = new ArrayList<String>();
    Button okButton;
    ArrayAdapter<String> fileAdapter;
    /**
     * Directory being shown, kept with a trailing '/' so that a child path is a plain
     * concatenation: "/storage/emulated/0/" plus "Download/" gives
     * "/storage/emulated/0/Download/". It stays null if no listing ever succeeds.
     */
    String currentPath = null;
    /**
     * Reset to the listed directory on every successful listing, so OK without tapping an entry
     * returns the directory on screen.
     */
    String selectedPath = null;
    /**
     * Set only by the item listener; until then OK returns null as shortFileName.
     */
    String selectedShortName = null;
    private boolean analyticsEnabled;
    /**
     * 0 selects the light colours; any other value selects the dark ones.
     */
    private int theme = 0;
    private String prefsName = "MyPrefsFile";
    Analytics analytics;

    /**
     * prefsName is set by its field initializer during construction, which comes before the system
     * calls attachBaseContext, so the wrapper gets the real file name.
     */
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(LocalizedContextWrapper.wrap(newBase, prefsName));
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        // Reads the title string again after the language is reapplied, so the toolbar follows the
        // current locale.
        getSupportActionBar().setTitle(getString(R.string.title_activity_select_path_to_scan));
    }
    /**
     * Analytics exists only when the starting Intent enabled it, so both checks are needed to
     * avoid a null call.
     */
    public void logEvent(String event){
        if(analyticsEnabled && analytics != null){
            analytics.logEvent(event);
        }
    }
    /**
     * Returns true only when File.listFiles gives an array. It gives null for a path that is not a
     * directory or cannot be read, and then the displayed list, currentPath and selectedPath stay
     * as they were.
     */
    boolean listDirectory(String path) {
        boolean result = false;
        ArrayList<String> directories = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        File file = new File(path);
        File[] list = file.listFiles();
        if (list != null) {
            result = true;
            currentPath = path;
            selectedPath = path;

            // The root "/" has no parent, so no '..' entry appears there. The up handler therefore
            // never sees a null parent.
            if (file.getParent() != null) {
                directories.add("..");
            }
            for (int k = 0; k < list.length; k++) {
                if (list[k].isDirectory()) {
                    directories.add(list[k].getName());
                } else if (list[k].isFile()) {
                }
            }
            // Case-insensitive ordering: "Music", "alarms", "DCIM" becomes "alarms", "DCIM",
            // "Music".
            Collections.sort(directories, new Comparator<String>() {
                public int compare(String f1, String f2) {
                    return f1.compareToIgnoreCase(f2);
                }
            });
            Collections.sort(files, new Comparator<String>() {
                public int compare(String f1, String f2) {
                    return f1.compareToIgnoreCase(f2);
                }
            });
            // fileNames is cleared in place, so its contents always match the most recent
            // successful listing.
            fileNames.clear();
            for (int l = 0; l < directories.size(); l++) {
                fileNames.add(directories.get(l) + "/");
            }
            for (int m = 0; m < files.size(); m++) {
                fileNames.add(files.get(m));
            }
            // A new adapter is built over fileNames and bound on each listing, rather than reusing
            // the previous one.
            fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
            fileAdapter.notifyDataSetChanged();
            fileList.setAdapter(fileAdapter);
        }
        return result;
    }
    /**
     * Looks its views up by id, so it must run after setContentView or the lookups return null.
     */
    public void applyTheme(Context context){
        RelativeLayout mainLayout = findViewById(R.id.content_select_path_to_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout fileListLayout = findViewById(R.id.fileListLayout);
        ListView lstFiles = findViewById(R.id.fileList);
        Button cmdOk = findViewById(R.id.cmdOk);
        Button cmdCancel = findViewById(R.id.cmdCancel);

        if(theme==0) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackground));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackground));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitle));
            fileListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorFileListLayout));
            cmdOk.setTextColor(ContextCompat.getColor(context, R.color.colorButtonText));
            cmdOk.setBackground(ContextCompat.getDrawable(context, R.drawable.mybutton));
            cmdCancel.setTextColor(ContextCompat.getColor(context, R.color.colorButtonText));
            cmdCancel.setBackground(ContextCompat.getDrawable(context, R.drawable.mybutton));
        }else{
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorScreenBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolbarBackgroundDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.colorToolbarTitleDark));
            fileListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorFileListLayoutDark));
            cmdOk.setTextColor(ContextCompat.getColor(context, R.color.colorButtonTextDark));
            cmdOk.setBackground(ContextCompat.getDrawable(context, R.drawable.mybutton_dark));
            cmdCancel.setTextColor(ContextCompat.getColor(context, R.color.colorButtonTextDark));
            cmdCancel.setBackground(ContextCompat.getDrawable(context, R.drawable.mybutton_dark));
            // setStatusBarColor exists only from API 21, and the window draws the status bar
            // colour only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing "ANALYTICS" extra counts as false, which leaves analytics null and makes
        // logEvent do nothing.
        analyticsEnabled = intent.getBooleanExtra("ANALYTICS",  false);
        // Runs before the layout is inflated, so the strings read during setup come from the
        // chosen language.
        LocaleUpdater.applyLanguage(getApplicationContext(), getSharedPreferences(prefsName, MODE_PRIVATE));
        setContentView(R.layout.activity_select_path_to_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_select_path_to_scan));
        setSupportActionBar(toolbar);
        if(analyticsEnabled){
            analytics = new Analytics(SelectPathToScanActivity.this);
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fileList = findViewById(R.id.fileList);
        okButton = findViewById(R.id.cmdOk);
        cancelButton = findViewById(R.id.cmdCancel);
        //shared preferences
        SharedPreferences settings = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // The theme has to be read before applyTheme, which branches on it.
        theme = settings.getInt("theme",0);//light theme by default
        applyTheme(this);

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // A trailing '/' marks a directory entry, as added by listDirectory.
                if (item.endsWith("/")) { // if is a directory navigate
                    boolean found = false;
                    if (item.endsWith("../")) {
                        // File drops the trailing slash, so "/storage/emulated/0/Download/" has
                        // the parent "/storage/emulated/0".
                        String path = (new File(currentPath)).getParent();

                        // Adds the slash that currentPath expects, except at the root: a parent of
                        // "/" is listed as "/" rather than "//".
                        if (!path.equals("/")) {
                            found = listDirectory(path + "/");
                        } else {
                            found = listDirectory(path);
                        }
                    } else {
                        found = listDirectory(currentPath + item);
                    }
                    // A refused or unreadable folder leaves the old listing in place and only
                    // shows a toast.
                    if (!found) {
                        CharSequence text = getString(R.string.scanFilesDenied);
                        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // Adds the picked name to the title in brackets so the user can see the
                    // current choice.
                    selectedPath = currentPath + item;
                    selectedShortName = item;
                    SelectPathToScanActivity.this.setTitle(getResources().getString(R.string.title_activity_select_path_to_scan) + "[" + item + "]");
                }

            }
        });
        // Returns RESULT_OK with whatever selectedPath holds at that moment.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("selected_path_to_scan_ok");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedFilePath", selectedPath);
                returnIntent.putExtra("shortFileName", selectedShortName);
                SelectPathToScanActivity.this.setResult(RESULT_OK, returnIntent);
                SelectPathToScanActivity.this.finish();
            }
        });
        // Cancel returns empty strings, not nulls, along with RESULT_CANCELED.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("selected_path_to_scan_cancel");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedFilePath", "");
                returnIntent.putExtra("shortFileName", "");
                SelectPathToScanActivity.this.setResult(RESULT_CANCELED, returnIntent);
                SelectPathToScanActivity.this.finish();
            }
        });
        // Starts at the external storage root, with the trailing slash that currentPath needs.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        boolean found = listDirectory(path);
        if (!found) {
            // Falls back to the system root directory. If both listings fail, the list stays empty
            // and currentPath stays null.
            found = listDirectory(Environment.getRootDirectory().getAbsolutePath() + "/");
            if (!found) {
                String text = getString(R.string.scanFilesDenied);
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}

package app.infection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixlaza.totalvirusdefender.PackageInfectedActivity;
import com.ixlaza.totalvirusdefender.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Scans each newly installed package against the built-in rules and, for every hit, posts a
 * notification and opens PackageInfectedActivity.
 */
public class InfectionReceiver extends BroadcastReceiver {

    private ArrayList<Signature> rulesArray;
    private String MyPREFERENCES="MyPrefsFile";
    int scanMatchCounter=0;

    private void loadRules(boolean enableHackerCheckBox) {

        //Load Built in rules
        rulesArray = SignatureLoader.builtInSignatures(enableHackerCheckBox);

    }

    /**
     * Returns the infection name of the last type-1 rule whose content pattern occurs in the text.
     * Later matches overwrite earlier ones. Returns "" when nothing matches or the text is null.
     */
    private String contentMatch(String contentInApp){
        String infectionName = "";
        if(contentInApp!=null){
            Signature rule;
            for (int i = 0; i < rulesArray.size(); i++) {
                rule = rulesArray.get(i);
                if(rule.getType()==1){
                    //It is a content match

                    if(contentInApp.contains(rule.getPattern())){
                        //We found a match!
                        infectionName = rule.getVirusName();
                    }
                }
            }
        }
        return infectionName;
    }

    /**
     * Like contentMatch, but for type-2 rules and case-insensitive. Whitespace is stripped from
     * the pattern only, so a pattern "Foo Bar" matches the input "com.foobar.app".
     */
    private String nameMatch(String contentInApp){
        String infectionName = "";
        if(contentInApp!=null){
            Signature rule;
            for (int i = 0; i < rulesArray.size(); i++) {
                rule = rulesArray.get(i);
                if(rule.getType()==2){
                    //It is a name match

                    if(contentInApp.toLowerCase().contains(rule.getName().replaceAll("\\s+","").toLowerCase())){
                        //We found a match!
                        infectionName = rule.getVirusName();
                    }
                }
            }
        }
        return infectionName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only package installs are handled; any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
        {
            // The language is applied before any getString call, so the notification and activity
            // text use the chosen locale.
            LocaleUpdater.applyLanguage(context, context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE));
            SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
            // Real-time scanning is on unless the user turned it off. Risk-app rules are off
            // unless the user turned them on.
            boolean enableReal = sharedPreferences.getBoolean("realtimeenabled",true);
            boolean enableHacker = sharedPreferences.getBoolean("riskappenabled",false);
            //Max size to scan 50MB
            int maxSizeAllowed = 52428800;

            if(enableReal) {

                final String myPackageChanged = intent.getDataString();
                if(myPackageChanged!=null) {
                    if (myPackageChanged.length() > 0) {
                        try {
                            // The data string has the form "package:<name>"; removing the scheme
                            // leaves the bare package name.
                            String packageName = myPackageChanged.replaceAll("package:", "");

                            //Create variable to hold AppInfo details
                            AppInfo appInfo = new AppInfo();
                            // Set once a content match is found, so the name check below is
                            // skipped and the app is not reported a second way.
                            boolean addedToList = false;

                            //Reset Infection count
                            scanMatchCounter = 0;

                            //Initialize Array of rules
                            loadRules(enableHacker);
                            // Holds one entry per matching line, so a single APK can produce
                            // several notifications. Rules are reloaded on every broadcast, so a
                            // changed risk-app setting takes effect on the next install.
                            ArrayList<ResultItem> staticInfectedResults = new ArrayList<>();
                            //Create Instance of Package manager
                            PackageManager packageManager = context.getPackageManager();
                            //Get info of the added package
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                            // getPackageInfo throws NameNotFoundException rather than returning
                            // null when the package is gone; the outer catch handles that case.
                            if(packageInfo!=null) {
                                //We've got the installed package!
                                //Get Full App information
                                appInfo.setLabel(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                                appInfo.setPackageName(packageInfo.packageName);
                                appInfo.setVersionName(packageInfo.versionName);

                                //Get App Source Path
                                appInfo.setSourcePath(packageInfo.applicationInfo.publicSourceDir);
                                String sourcePath = appInfo.getSourcePath();
                                //Set up check for content pattern match
                                File source = new File(sourcePath);

                                // 52428800 bytes is 50 × 1024 × 1024. A file of that size or
                                // larger skips the content check but still gets the name check.
                                if (source.length() < maxSizeAllowed) {
                                    try (FileInputStream infectedStream = new FileInputStream(source)) {

                                        InputStreamReader infectedReader = new InputStreamReader(infectedStream);
                                        BufferedReader bufferedReader = new BufferedReader(infectedReader);
                                        //Start a while loop to check all lines until its null
                                        String line;
                                        // The APK is read as text lines in the default charset. A
                                        // pattern that spans a line break will not match.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            String infectionFound = contentMatch(line);
                                            if (infectionFound.length() > 0) {
                                                //Add to list array
                                                staticInfectedResults.add(new ResultItem(1, appInfo.getLabel(), appInfo.getPackageName(), source.getAbsolutePath(), infectionFound));
                                                addedToList = true;
                                                scanMatchCounter++;
                                            }
                                        }
                                        bufferedReader.close();
                                        infectedStream.close();

                                    } catch (IOException e) {
                                        // Unreadable source: skip the content check
                                    }

                                }

                                //Now check by Package name match
                                if (!addedToList) {
                                    // Only the package name is tested here, not the label.
                                    String infectionFound = nameMatch(appInfo.getPackageName());
                                    if (infectionFound.length() > 0) {
                                        //Add to list array
                                        staticInfectedResults.add(new ResultItem(1, appInfo.getLabel(), appInfo.getPackageName(), source.getAbsolutePath(), infectionFound));
                                        scanMatchCounter++;
                                    }
                                }

                                if (staticInfectedResults.size() > 0) {
                                    // Loop infected items

                                    for (ResultItem staticInfectedResult : staticInfectedResults) {


                                        // Set up a pending intent

                                        // Create the styled notification

                                        int notificationUniqueNumber = (int) System.currentTimeMillis() + staticInfectedResults.indexOf(staticInfectedResult);
                                        // The notification id is currentTimeMillis (cast to int)
                                        // plus the item's place in the list, so items handled in
                                        // the same millisecond differ. It is also the PendingIntent
                                        // request code. That gives each
                                        // alert its own PendingIntent, so FLAG_UPDATE_CURRENT does
                                        // not overwrite the extras of an earlier alert.
                                        Intent infectedPage;
                                        infectedPage = new Intent(context, PackageInfectedActivity.class);
                                        infectedPage.putExtra("appName", staticInfectedResult.getTitle());
                                        infectedPage.putExtra("packageName", staticInfectedResult.getPackageName());
                                        infectedPage.putExtra("infectionName", staticInfectedResult.getDescription());
                                        infectedPage.putExtra("notificationUniqueNumber", notificationUniqueNumber);
                                        PendingIntent pIntent;
                                        // From Android 12 (S) a PendingIntent must declare its
                                        // mutability, so FLAG_IMMUTABLE is added there.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            pIntent = PendingIntent.getActivity(context, notificationUniqueNumber, infectedPage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        } else {
                                            pIntent = PendingIntent.getActivity(context, notificationUniqueNumber, infectedPage, PendingIntent.FLAG_UPDATE_CURRENT);
                                        }

                                        NotificationHelper notificationHelper = new NotificationHelper(context);
                                        notificationHelper.showNotification(context, notificationUniqueNumber,
                                                notificationHelper.buildVirusNotification(context,
                                                        context.getString(R.string.agent_title),
                                                        staticInfectedResult.getTitle() + ": " + context.getString(R.string.infectedBy) + " " + staticInfectedResult.getDescription(),
                                                        context.getString(R.string.infected) + " " + staticInfectedResult.getPackageName(),
                                                        pIntent));


                                        // A fresh intent is built for the direct launch.
                                        // FLAG_ACTIVITY_NEW_TASK is required because a receiver
                                        // context has no activity task to start into.
                                        infectedPage = new Intent(context, PackageInfectedActivity.class);
                                        infectedPage.putExtra("appName", staticInfectedResult.getTitle());
                                        infectedPage.putExtra("packageName", staticInfectedResult.getPackageName());
                                        infectedPage.putExtra("infectionName", staticInfectedResult.getDescription());
                                        infectedPage.putExtra("notificationUniqueNumber", notificationUniqueNumber);
                                        infectedPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(infectedPage);
                                    }
                                }

                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            // Package no longer present: nothing to scan
                        }
                    }
                }

            }
        }
    }
}

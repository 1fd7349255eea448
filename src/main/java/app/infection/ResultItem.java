/*
 * Carries one result row: an id, a subtitle and a description, plus either a content Uri or a
 * package name with an optional title. Which optional fields are set depends on the constructor
 * used. Getters return null for any field that constructor left unset.
 */
package app.infection;

import android.net.Uri;

public class ResultItem {
    private String description;
    private int id;
    private String packageName;
    private String subtitle;
    private String title;
    private Uri uri;

    /**
     * Leaves packageName and title null.
     */
    public ResultItem(int result_id, Uri result_uri, String result_subtitle, String result_description) {
        this.id = result_id;
        this.uri = result_uri;
        this.subtitle = result_subtitle;
        this.description = result_description;
    }

    /**
     * Leaves uri and title null; with a literal null as second argument, this and the Uri
     * constructor are ambiguous and the call needs a cast.
     */
    public ResultItem(int result_id, String result_packageName, String result_subtitle, String result_description) {
        this.id = result_id;
        this.packageName = result_packageName;
        this.subtitle = result_subtitle;
        this.description = result_description;
    }

    /**
     * Leaves only uri null.
     */
    public ResultItem(int result_id, String result_title, String result_packageName, String result_subtitle, String result_description) {
        this.id = result_id;
        this.title = result_title;
        this.packageName = result_packageName;
        this.subtitle = result_subtitle;
        this.description = result_description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Uri getUri() {
        return this.uri;
    }

    public int getId() {
        return this.id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getDescription() {
        return this.description;
    }
}

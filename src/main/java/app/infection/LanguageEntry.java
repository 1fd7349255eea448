/*
 * Holds the display name of one language, which LanguageAdapter shows as a row's text.
 */
package app.infection;

public class LanguageEntry {
    private String name;

    public LanguageEntry(String langName) {
        this.name = langName;
    }

    public String getName() {
        return this.name;
    }
}

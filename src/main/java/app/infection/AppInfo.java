package app.infection;

/**
 * Holds the details of one installed package. versionName is stored but has no getter here.
 */
public class AppInfo {

    private String label;
    private String packageName;
    private String sourcePath;
    private String versionName;

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}

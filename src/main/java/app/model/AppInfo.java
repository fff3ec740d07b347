package app.model;

/**
 * Plain public-field holder; every field stays null until something assigns it.
 */
public class AppInfo {
    public String appName;
    public String appUrl;
    public String versionName;
    public String updateMessage;
    public String downloadLink;
}

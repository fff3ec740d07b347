package app.model;

/**
 * One camera or microphone usage row; every field stays null until something assigns it.
 */
public class AppInfo {
    public String packageName;
    public String type;
    public String camType;
    public String usingTime;
    public String usingDate;
}

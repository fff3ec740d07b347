package app.model;

/**
 * Label and url pair; both fields stay null unless the caller assigns them.
 */
public class LinkInfo {
    public String label;
    public String url;
}

package app.model;

/**
 * One lock row's unlock and lock times; both fields stay null unless the caller assigns them.
 */
public class LinkInfo {
    public String unlockTime;
    public String lockTime;
}

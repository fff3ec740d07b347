package app.callback;

/**
 * Listener with two parameterless callbacks; implementers receive no data, only the start and
 * finish signals.
 */
public interface AppEventListener {
    void onStart();
    void onFinish();
}

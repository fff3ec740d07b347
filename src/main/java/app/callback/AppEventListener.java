package app.callback;

/**
 * Listener for the two buttons of a notice dialog; implementers receive no data, only which
 * button was pressed.
 */
public interface AppEventListener {
    void onCancel();
    void onConfirm();
}

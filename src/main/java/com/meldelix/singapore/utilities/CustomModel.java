package com.meldelix.singapore.utilities;

/**
 * Tells the tab screen that the inbox has changed. Screens that add a program or a message call
 * changeState(true); the listener (ConsumerTabActivity) then refreshes its inbox.
 */
public class CustomModel {

    public interface OnCustomStateListener {
        void callInbox();
    }

    private static CustomModel instance;
    private OnCustomStateListener listener;
    private boolean state;

    private CustomModel() {
    }

    public static synchronized CustomModel getInstance() {
        if (instance == null)
            instance = new CustomModel();
        return instance;
    }

    // A later listener replaces the earlier one.
    public void setListener(OnCustomStateListener listener) {
        this.listener = listener;
    }

    // Only a change to true is passed on; nothing happens while no listener is set.
    public void changeState(boolean state) {
        this.state = state;
        if (listener != null && this.state)
            listener.callInbox();
    }
}

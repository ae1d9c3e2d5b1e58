package cn.alvarel.k12cloudslv1.common;

/**
 * Receives an on/off change plus requests to pop-or-finish and to close a dialog.
 */
public interface SwitchCallback {
    public void onStateChanged(boolean on);
    public void popOrFinish();
    public void finishDialog();
}

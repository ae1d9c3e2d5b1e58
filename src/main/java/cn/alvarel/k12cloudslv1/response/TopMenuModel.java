/*
 * Describes one tab of a top menu by id, label and a clicked flag, and the flag is the only value
 * that can change after construction.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class TopMenuModel {
    @Expose private int tabId;
    @Expose private String tabName;
    @Expose private boolean clicked;

    /**
     * Gives Gson and other callers an instance whose fields stay 0, null and false until set.
     */
    public TopMenuModel() {
    }

    public TopMenuModel(int tabId, String tabName, boolean clicked) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.clicked = clicked;
    }

    public int getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}

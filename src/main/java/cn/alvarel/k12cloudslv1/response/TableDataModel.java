/*
 * Row model for a table view, holding a title, a list of names, a number string and a rate string.
 * Every setter returns this, so a row is built in one chained expression.
 */
package cn.alvarel.k12cloudslv1.response;

import java.util.List;

public class TableDataModel {

    private String title; // 题号
    /**
     * Stays null until setNames is called.
     */
    private List<String> names;
    private String number;

    private String rate;

    public String getTitle() {
        return title;
    }

    public TableDataModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through getNames.
     */
    public TableDataModel setNames(List<String> names) {
        this.names = names;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public TableDataModel setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getRate() {
        return rate;
    }

    public TableDataModel setRate(String rate) {
        this.rate = rate;
        return this;
    }
}

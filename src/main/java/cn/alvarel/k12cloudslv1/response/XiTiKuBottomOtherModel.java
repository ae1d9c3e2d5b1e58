/*
 * Pairs an int id with a name that the two-argument constructor or Gson sets once, with no setters
 * to change them later.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class XiTiKuBottomOtherModel {
    @Expose private int id;
    @Expose private String name;

    public XiTiKuBottomOtherModel() {
    }

    public XiTiKuBottomOtherModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

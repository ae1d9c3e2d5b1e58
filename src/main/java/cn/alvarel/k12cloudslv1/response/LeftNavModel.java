/*
 * A navigation entry with a display name, a numeric id and an icon name, filled either by Gson
 * through the empty constructor or directly in code.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class LeftNavModel {
    @Expose private String iconName;
    @Expose private int id;
    @Expose private String name;

    public LeftNavModel() {
    }

    /**
     * Arguments come in the order name, id, iconName, which is not the field order.
     */
    public LeftNavModel(String name, int id, String iconName) {
        this.name = name;
        this.id = id;
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

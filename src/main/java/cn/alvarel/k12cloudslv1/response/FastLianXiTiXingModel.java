/*
 * Mutable triple of a type code, a count and a title. It is built either by Gson through the empty
 * constructor or directly through the three-argument one.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class FastLianXiTiXingModel {
    @Expose private int count;
    @Expose private String datiTitle;
    @Expose private int type;

    public FastLianXiTiXingModel() {
    }

    /**
     * The argument order is type, count, title, which differs from the field order. Swapping the
     * two ints still compiles without complaint.
     */
    public FastLianXiTiXingModel(int type, int count, String datiTitle) {
        this.type = type;
        this.count = count;
        this.datiTitle = datiTitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDatiTitle() {
        return datiTitle;
    }

    public void setDatiTitle(String datiTitle) {
        this.datiTitle = datiTitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

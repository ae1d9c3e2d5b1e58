/*
 * A write-only payload for serialization, set field by field: all_rate, keshiTitle, size and title
 * as strings, a needKeshi flag, and a list of strings in jsons.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HtmlWebModel {
    @Expose private String all_rate;
    /**
     * Each entry is a plain string, so if an entry holds JSON text, Gson writes it as an escaped
     * string value, not as a nested object.
     */
    @Expose private List<String> jsons;
    @Expose private String keshiTitle;
    @Expose private boolean needKeshi;
    @Expose private String size;
    @Expose private String title;

    public void setAll_rate(String all_rate) {
        this.all_rate = all_rate;
    }

    public void setJsons(List<String> jsons) {
        this.jsons = jsons;
    }

    public void setKeshiTitle(String keshiTitle) {
        this.keshiTitle = keshiTitle;
    }

    public void setNeedKeshi(boolean needKeshi) {
        this.needKeshi = needKeshi;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Gson fills the four fields from a response and the class has no setters, so the version data is
 * fixed once parsed.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * The latest version of the pad app or the PC installer. toString() gives the model as JSON: it is
 * stored as the pref pc_version and read back with JSONObject.
 */
public class UpdateVersionModel {
    @Expose private String download;
    @Expose private int mandatory;
    @Expose private int number;
    @Expose private String version;

    public String getDownload() {
        return download;
    }

    public int getMandatory() {
        return mandatory;
    }

    public int getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // A plain Gson instance ignores @Expose and writes every non-transient field, and with
        // default settings a field still null is left out of the JSON.
        return new Gson().toJson(this);
    }
}

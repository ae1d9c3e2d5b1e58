/*
 * Holds the same three fields as the detail model, but with setters. source_id has no getter, so
 * it is only written and later read by Gson.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class QuestionPackageJsonPathModel {
    @Expose private String key;
    @Expose private String uuid;
    @Expose private int source_id;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }
}

/*
 * Holds a key, an int source_id and a uuid, fixed once parsed because the class has only getters.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class QuestionPackageDetailNetModel {
    @Expose private String key;
    @Expose private int source_id;
    @Expose private String uuid;

    public String getKey() {
        return key;
    }

    public int getSource_id() {
        return source_id;
    }

    public String getUuid() {
        return uuid;
    }
}

/*
 * Holds a body string and a score string, both readable and writable. score stays text, so
 * comparing or summing scores means parsing it first.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class XiTiKuIndexRightModel {
    @Expose private String body;
    @Expose private String score;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

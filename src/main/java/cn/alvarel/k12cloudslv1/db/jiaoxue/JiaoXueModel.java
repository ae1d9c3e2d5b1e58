/*
 * Plain entity holding a text id and a text time; JiaoXueModelDao maps the two fields to the ID
 * and TIME columns in that order.
 */
package cn.alvarel.k12cloudslv1.db.jiaoxue;

/**
 * 班级学科的上次教学时间
 */
public class JiaoXueModel {

    private String id;
    private String time;

    public JiaoXueModel() {
    }

    public JiaoXueModel(String id, String time) {
        this.id = id;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

/*
 * Entity for one exercise resource row: text ids for the row, class and course, an int exercise
 * id, text content, a raw json string and an int remote_deleted value, all mapped by
 * LianXiResourceModelDao. The explainModel field has no column. It is never saved, and it is null
 * on each entity the DAO reads, so it must be filled in after loading.
 */
package cn.alvarel.k12cloudslv1.db.lianxiresource;

import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;

/**
 * 练习资源
 */
public class LianXiResourceModel {

    private String primary_id;
    private String class_id;
    private String course_id;
    /**
     * Primitive int, so a new instance holds 0, and the NOT NULL EXERCISE_ID column receives 0 if
     * the field is never set.
     */
    private int exercise_id;
    private String content;
    /**
     * Kept as the raw string; nothing in this class converts it into explainModel.
     */
    private String json;
    /**
     * An int to match the NOT NULL REMOTE_DELETED column; it defaults to 0.
     */
    private int remote_deleted;

    /**
     * 解析数据，只在内存中，不存入数据库
     */
    private LianXiExplainModel explainModel;

    public LianXiResourceModel() {
    }

    public LianXiResourceModel(String primary_id, String class_id, String course_id, int exercise_id, String content, String json, int remote_deleted) {
        this.primary_id = primary_id;
        this.class_id = class_id;
        this.course_id = course_id;
        this.exercise_id = exercise_id;
        this.content = content;
        this.json = json;
        this.remote_deleted = remote_deleted;
    }

    /**
     * Returns the text primary key; the DAO binds it without a null check, so it must be set
     * before an insert or update.
     */
    public String getPrimary_id() {
        return primary_id;
    }

    public void setPrimary_id(String primary_id) {
        this.primary_id = primary_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public int getExercise_id() {
        return exercise_id;
    }

    public void setExercise_id(int exercise_id) {
        this.exercise_id = exercise_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getRemote_deleted() {
        return remote_deleted;
    }

    public void setRemote_deleted(int remote_deleted) {
        this.remote_deleted = remote_deleted;
    }

    public LianXiExplainModel getExplainModel() {
        return explainModel;
    }

    public void setExplainModel(LianXiExplainModel explainModel) {
        this.explainModel = explainModel;
    }
}

/*
 * Entity for one exam resource row: text ids for the row, class and course, an int exam paper id,
 * a name, a raw json string and an int remote_deleted value, all mapped by KaoShiResourceModelDao.
 * The explainModel field has no column. It is never written, and it is null on every entity the
 * DAO builds from a cursor, so callers must fill it after loading.
 */
package cn.alvarel.k12cloudslv1.db.kaoshiresource;

import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;

/**
 * 考试资源
 */
public class KaoShiResourceModel {

    private String primary_id;
    private String class_id;
    private String course_id;
    /**
     * Primitive int, so a new instance holds 0, and that 0 is what the NOT NULL EXAM_PAPER_ID
     * column receives if the field is never set.
     */
    private int exam_paper_id;
    private String name;
    /**
     * Kept as the raw string; nothing in this class turns it into explainModel.
     */
    private String json;
    /**
     * An int to match the NOT NULL REMOTE_DELETED column; a new instance holds 0.
     */
    private int remote_deleted;

    /**
     * 解析数据，只在内存中，不存入数据库
     */
    private KaoShiExplainModel explainModel;

    public KaoShiResourceModel() {
    }

    public KaoShiResourceModel(String primary_id, String class_id, String course_id, int exam_paper_id, String name, String json, int remote_deleted) {
        this.primary_id = primary_id;
        this.class_id = class_id;
        this.course_id = course_id;
        this.exam_paper_id = exam_paper_id;
        this.name = name;
        this.json = json;
        this.remote_deleted = remote_deleted;
    }

    /**
     * Returns the text primary key; the DAO binds it without a null check, so it must be set
     * before saving.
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

    public int getExam_paper_id() {
        return exam_paper_id;
    }

    public void setExam_paper_id(int exam_paper_id) {
        this.exam_paper_id = exam_paper_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public KaoShiExplainModel getExplainModel() {
        return explainModel;
    }

    public void setExplainModel(KaoShiExplainModel explainModel) {
        this.explainModel = explainModel;
    }
}

/*
 * Holds one stored row of DAO_XUE_RESOURCE_MODEL, with a String key and eleven nullable value
 * fields, as a Serializable object. Every numeric field is a boxed Integer so that a SQL NULL can
 * stay null instead of turning into 0. The full constructor takes its arguments in table column
 * order, and DaoXueResourceModelDao uses it when it reads a row from a cursor. The same DAO uses
 * the getters and setters to bind values and to refresh an instance in place.
 */
package cn.alvarel.k12cloudslv1.db.daoxue;

import java.io.Serializable;

/**
 * 导学资源本地数据库记录
 */
public class DaoXueResourceModel implements Serializable{
    /**
     * The primary key. The DAO binds it without a null check, so it must be set before the entity
     * is saved.
     */
    private String primary_id;
    /**
     * Like the other Integer fields, null here means the column is NULL in the table.
     */
    private Integer class_id;
    private Integer course_id;
    private Integer special_id;
    private Integer is_toa;
    private Integer item_id;
    private Integer number;
    /**
     * Stored as nullable TEXT, like json_detail and json_timu.
     */
    private String title;
    private Integer status;
    private String json_detail;
    private String json_timu;
    private Integer remote_deleted;

    /**
     * Leaves every field null, including the key.
     */
    public DaoXueResourceModel() {
    }

    /**
     * Sets only the key; every other field stays null until a setter is called.
     */
    public DaoXueResourceModel(String primary_id) {
        this.primary_id = primary_id;
    }

    /**
     * Arguments follow column ordinals 0 to 11, and the DAO passes cursor values in exactly this
     * order, so reordering the parameters would shift columns into the wrong fields.
     */
    public DaoXueResourceModel(String primary_id, Integer class_id, Integer course_id, Integer special_id, Integer is_toa, Integer item_id, Integer number, String title, Integer status, String json_detail, String json_timu, Integer remote_deleted) {
        this.primary_id = primary_id;
        this.class_id = class_id;
        this.course_id = course_id;
        this.special_id = special_id;
        this.is_toa = is_toa;
        this.item_id = item_id;
        this.number = number;
        this.title = title;
        this.status = status;
        this.json_detail = json_detail;
        this.json_timu = json_timu;
        this.remote_deleted = remote_deleted;
    }

    /**
     * The DAO reads this key in bindValues, getKey and updateKeyAfterInsert.
     */
    public String getPrimary_id() {
        return primary_id;
    }

    public void setPrimary_id(String primary_id) {
        this.primary_id = primary_id;
    }

    public Integer getClass_id() {
        return class_id;
    }

    public void setClass_id(Integer class_id) {
        this.class_id = class_id;
    }

    public Integer getCourse_id() {
        return course_id;
    }

    public void setCourse_id(Integer course_id) {
        this.course_id = course_id;
    }

    public Integer getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(Integer special_id) {
        this.special_id = special_id;
    }

    public Integer getIs_toa() {
        return is_toa;
    }

    public void setIs_toa(Integer is_toa) {
        this.is_toa = is_toa;
    }

    public Integer getItem_id() {
        return item_id;
    }

    public void setItem_id(Integer item_id) {
        this.item_id = item_id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getJson_detail() {
        return json_detail;
    }

    public void setJson_detail(String json_detail) {
        this.json_detail = json_detail;
    }

    public String getJson_timu() {
        return json_timu;
    }

    public void setJson_timu(String json_timu) {
        this.json_timu = json_timu;
    }

    public Integer getRemote_deleted() {
        return remote_deleted;
    }

    public void setRemote_deleted(Integer remote_deleted) {
        this.remote_deleted = remote_deleted;
    }

}

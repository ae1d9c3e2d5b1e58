/*
 * Holds one row of the WJDCMODEL table as mutable fields. WJDCModelDao reads these fields through
 * the getters when it builds insert and update statements, and fills them through the constructors
 * and setters when it reads a cursor. Every field is a boxed or reference type, so null stands for
 * an SQL NULL column. id is the String primary key, and the DAO binds it without a null check, so
 * it has to be set before an entity is saved.
 */
package cn.alvarel.k12cloudslv1.db.wjdc;

/**
 * Entity mapped to table WJDCMODEL.
 */
public class WJDCModel {

    /**
     * 表格ID
     */
    private String id;


    /**
     * 物理ID
     */
    private String item_id;


    /**
     * 表内容
     */
    private String incontent;


    /**
     * 输出表格内容
     */
    private String outcontent;


    /**
     * 学科ID
     */
    private String xuekeid;


    /**
     * Stored in the INTEGER column TYPE. Null is written as NULL rather than as 0.
     */
    private Integer type;


    /**
     * 是否为我布置的任务
     */
    private Boolean mine;


    /**
     * 是否为下发的问卷
     */
    private Boolean is_xiafa;

    /**
     * Stored as text in CLASS_ID.
     */
    private String class_id;

    /**
     * Kept as a String and never parsed, so its format is whatever the caller writes.
     */
    private String update_time;

    /**
     * Leaves every field null, including the primary key.
     */
    public WJDCModel() {
    }

    /**
     * Sets only the key. Every other column would be saved as NULL.
     */
    public WJDCModel(String id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order 0 to 9 of WJDCModelDao.Properties, which is the order
     * readEntity passes cursor values in.
     */
    public WJDCModel(String id, String item_id, String incontent, String outcontent, String xuekeid, Integer type, Boolean mine, Boolean is_xiafa, String class_id, String update_time) {
        this.id = id;
        this.item_id = item_id;
        this.incontent = incontent;
        this.outcontent = outcontent;
        this.xuekeid = xuekeid;
        this.type = type;
        this.mine = mine;
        this.is_xiafa = is_xiafa;
        this.class_id = class_id;
        this.update_time = update_time;
    }

    /**
     * 表格ID
     */
    public String getId() {
        return id;
    }

    /**
     * 表格ID
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * 物理ID
     */
    public String getItem_id() {
        return item_id;
    }

    /**
     * 物理ID
     */
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }


    /**
     * 表内容
     */
    public String getIncontent() {
        return incontent;
    }

    /**
     * 表内容
     */
    public void setIncontent(String incontent) {
        this.incontent = incontent;
    }


    /**
     * 输出表格内容
     */
    public String getOutcontent() {
        return outcontent;
    }

    /**
     * 输出表格内容
     */
    public void setOutcontent(String outcontent) {
        this.outcontent = outcontent;
    }


    /**
     * 学科ID
     */
    public String getXuekeid() {
        return xuekeid;
    }

    /**
     * 学科ID
     */
    public void setXuekeid(String xuekeid) {
        this.xuekeid = xuekeid;
    }


    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }


    /**
     * 是否为我布置的任务
     */
    public Boolean getMine() {
        return mine;
    }

    /**
     * 是否为我布置的任务
     */
    public void setMine(Boolean mine) {
        this.mine = mine;
    }


    /**
     * 是否为下发的问卷
     */
    public Boolean getIs_xiafa() {
        return is_xiafa;
    }

    /**
     * 是否为下发的问卷
     */
    public void setIs_xiafa(Boolean is_xiafa) {
        this.is_xiafa = is_xiafa;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

}

/*
 * Serializable record with a fixed serialVersionUID. It carries a name, a selection flag, a type
 * and several string fields, plus a list of XiTiKuJsonModel.SectionsBean. Only setFull_score
 * returns this, so it is the only setter that can start a chain. Every other setter returns void.
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;
import java.util.List;

public class ItemModel implements Serializable{
    /**
     * A fixed UID lets previously serialized instances deserialize after compatible field changes.
     * Changing the value makes old streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4200202500217599724L;
    private String full_score;
    /**
     * Explicitly 0, the same as the int default, so both constructors leave type at 0.
     */
    private int type = 0;
    private String fast_file;//关联的id
    private String right_rate;//对错率
    private String file_url;//关联的url
    private String task_name;//关联的task_name
    private String ketang_uuid;//关联的课堂uuid
    private boolean isSelected;
    private String name;

    /**
     * Held by reference. The list passed to a constructor or setter is stored as is, so later
     * changes to it show through.
     */
    private List<XiTiKuJsonModel.SectionsBean> sectionsBeen;

    /**
     * super() only makes the implicit Object constructor call explicit. All fields keep their
     * defaults.
     */
    public ItemModel() {
        super();
    }

    /**
     * @param name  名字
     * @param isSelected 是否选中
     * @param ketang_uuid uuid
     */
    public ItemModel(String name, boolean isSelected, String ketang_uuid, List<XiTiKuJsonModel.SectionsBean> sectionsBeen) {
        // Fields not passed in, such as full_score, fast_file and file_url, stay null and type
        // stays 0.
        super();
        this.name = name;
        this.isSelected = isSelected;
        this.ketang_uuid = ketang_uuid;
        this.sectionsBeen = sectionsBeen;
    }

    /**
     * Same as the four-argument constructor except that ketang_uuid stays null.
     */
    public ItemModel(String name, boolean isSelected, List<XiTiKuJsonModel.SectionsBean> sectionsBeen) {
        super();
        this.name = name;
        this.isSelected = isSelected;
        this.sectionsBeen = sectionsBeen;
    }

    public String getFull_score() {
        return full_score;
    }

    /**
     * Returns this, so a call such as new ItemModel().setFull_score(s).setType(t) compiles only in
     * this order.
     */
    public ItemModel setFull_score(String full_score) {
        this.full_score = full_score;
        return this;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFast_file() {
        return fast_file;
    }

    public void setFast_file(String fast_file) {
        this.fast_file = fast_file;
    }

    public String getRight_rate() {
        return right_rate;
    }

    public void setRight_rate(String right_rate) {
        this.right_rate = right_rate;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getKetang_uuid() {
        return ketang_uuid;
    }

    public void setKetang_uuid(String ketang_uuid) {
        this.ketang_uuid = ketang_uuid;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<XiTiKuJsonModel.SectionsBean> getSectionsBeen() {
        return sectionsBeen;
    }

    public void setSectionsBeen(List<XiTiKuJsonModel.SectionsBean> sectionsBeen) {
        this.sectionsBeen = sectionsBeen;
    }
}

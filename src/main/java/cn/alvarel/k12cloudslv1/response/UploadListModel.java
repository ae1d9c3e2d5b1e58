/*
 * Holds one record with class, course, module and term ids, a plan id, question text and a
 * question uuid, a pic_json string, a task title, creation and completion times and a completion
 * status. Every field has a getter and a setter, so the same object can be filled by code or by
 * Gson and read back by either. Ids and times stay as given, and no field is derived from another.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class UploadListModel {
    /**
     * The boxed Integer and Long fields stay null when never set or when absent from the JSON, so
     * callers can tell a missing id from 0. Unboxing one of them while it is null throws
     * NullPointerException.
     */
    @Expose private Integer class_id;
    /**
     * complete_status is a primitive int, so it reads as 0 both when never set and when the key is
     * missing.
     */
    @Expose private int complete_status;
    @Expose private String complete_time;
    @Expose private Integer course_id;
    @Expose private String create_time;
    @Expose private Long id;
    @Expose private Integer module_id;
    /**
     * pic_json is typed as String, so whatever text it holds is written as one quoted JSON string,
     * not as a nested object.
     */
    @Expose private String pic_json;
    @Expose private String plan_id;
    @Expose private String question;
    /**
     * The JSON key is exactly qusiton_uuid, taken from the field name, so renaming the field
     * changes the key.
     */
    @Expose private String qusiton_uuid;
    @Expose private String task_title;
    @Expose private Integer term_id;

    public Integer getClass_id() {
        return class_id;
    }

    public void setClass_id(Integer class_id) {
        this.class_id = class_id;
    }

    public int getComplete_status() {
        return complete_status;
    }

    public void setComplete_status(int complete_status) {
        this.complete_status = complete_status;
    }

    public String getComplete_time() {
        return complete_time;
    }

    public void setComplete_time(String complete_time) {
        this.complete_time = complete_time;
    }

    public Integer getCourse_id() {
        return course_id;
    }

    public void setCourse_id(Integer course_id) {
        this.course_id = course_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getModule_id() {
        return module_id;
    }

    public void setModule_id(Integer module_id) {
        this.module_id = module_id;
    }

    public String getPic_json() {
        return pic_json;
    }

    public void setPic_json(String pic_json) {
        this.pic_json = pic_json;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQusiton_uuid() {
        return qusiton_uuid;
    }

    public void setQusiton_uuid(String qusiton_uuid) {
        this.qusiton_uuid = qusiton_uuid;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public Integer getTerm_id() {
        return term_id;
    }

    public void setTerm_id(Integer term_id) {
        this.term_id = term_id;
    }
}

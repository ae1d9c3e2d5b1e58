/*
 * Holds one upload-task row as plain nullable fields, which UploadTaskModelDao copies to and from
 * the UPLOAD_TASK_MODEL table. Every field uses a wrapper type so that SQL NULL can be kept as
 * Java null. The DAO fills instances either through the full constructor, in column order, or
 * through the setters.
 */
package cn.alvarel.k12cloudslv1.db.uploadtask;

/**
 * 上传任务的实体类
 */
public class UploadTaskModel {
    /**
     * Null until the row is inserted; UploadTaskModelDao then writes the SQLite rowId here, and
     * getKey returns it as the entity's key.
     */
    private Long id;
    private String task_name;
    private Integer class_id;
    private Integer course_id;
    private Integer module_id;
    private Integer book_id;
    private Integer press_id;
    /**
     * Unlike the Integer ids here, this one is a String and is stored in a TEXT column.
     */
    private String plan_id;
    private String ketang_uuid;
    /**
     * Three states, null, true or false, stored as NULL, 1 or 0 in an INTEGER column.
     */
    private Boolean have_upload;
    /**
     * Kept as text exactly as given; this class does no date parsing or format check.
     */
    private String create_time;

    public UploadTaskModel() {
    }

    public UploadTaskModel(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the table's column order, which readEntity relies on when it builds
     * an instance from a cursor row.
     */
    public UploadTaskModel(Long id, String task_name, Integer class_id, Integer course_id, Integer module_id, Integer book_id, Integer press_id, String plan_id, String ketang_uuid, Boolean have_upload, String create_time) {
        this.id = id;
        this.task_name = task_name;
        this.class_id = class_id;
        this.course_id = course_id;
        this.module_id = module_id;
        this.book_id = book_id;
        this.press_id = press_id;
        this.plan_id = plan_id;
        this.ketang_uuid = ketang_uuid;
        this.have_upload = have_upload;
        this.create_time = create_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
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

    public Integer getModule_id() {
        return module_id;
    }

    public void setModule_id(Integer module_id) {
        this.module_id = module_id;
    }

    public Integer getBook_id() {
        return book_id;
    }

    public void setBook_id(Integer book_id) {
        this.book_id = book_id;
    }

    public Integer getPress_id() {
        return press_id;
    }

    public void setPress_id(Integer press_id) {
        this.press_id = press_id;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getKetang_uuid() {
        return ketang_uuid;
    }

    public void setKetang_uuid(String ketang_uuid) {
        this.ketang_uuid = ketang_uuid;
    }

    public Boolean getHave_upload() {
        return have_upload;
    }

    public void setHave_upload(Boolean have_upload) {
        this.have_upload = have_upload;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}

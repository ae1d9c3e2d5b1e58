/*
 * Plain data holder with five nullable fields, set all at once by the constructor or one at a time
 * through the setters.
 */
package cn.alvarel.k12cloudslv1.db.template;

/**
 * 快速练习/测验的模板
 */
public class TemplateModel {

    /**
     * Unlike the DAO-backed entities, it has no id field, and every field is a reference type, so
     * all start as null.
     */
    private String path;
    /**
     * A boxed Integer, so type can be null where an int would default to 0.
     */
    private Integer type;
    /**
     * course_id and gradle_id are Strings here, not ints as in the other entities.
     */
    private String course_id;
    private String gradle_id;
    private String template_title;

    public TemplateModel() {
    }

    public TemplateModel(String path, Integer type, String course_id, String gradle_id, String template_title) {
        this.path = path;
        this.type = type;
        this.course_id = course_id;
        this.gradle_id = gradle_id;
        this.template_title = template_title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getGradle_id() {
        return gradle_id;
    }

    public void setGradle_id(String gradle_id) {
        this.gradle_id = gradle_id;
    }

    public String getTemplate_title() {
        return template_title;
    }

    public void setTemplate_title(String template_title) {
        this.template_title = template_title;
    }
}

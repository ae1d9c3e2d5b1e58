/*
 * Holds one record as plain fields with getters and setters, and nothing is checked or derived. An
 * instance is filled either through the no-argument constructor and the setters, or all at once
 * through the eleven-argument constructor, whose parameters follow the field order.
 */
package cn.alvarel.k12cloudslv1.db.yuejuan;

/**
 * 阅卷试卷
 */
public class YueJuanModel {

    private String id;
    /**
     * course_id and grade_id are primitive ints, so they read 0 when never set and can never hold
     * null, unlike the Integer fields below.
     */
    private int course_id;
    private int grade_id;
    /**
     * The Integer fields may be null; a caller assigning one of their getters to an int unboxes it
     * and throws NullPointerException on null.
     */
    private Integer semester_id;
    private Integer source;
    private Integer library;
    private Integer main_id;
    private String title;
    private String url;
    private String path;
    private Integer downloading;

    /**
     * Leaves the String and Integer fields null and the two int fields at 0.
     */
    public YueJuanModel() {
    }

    /**
     * Every argument is stored exactly as given, with no checks, so a null title, url or path
     * stays null.
     */
    public YueJuanModel(String id, int course_id, int grade_id, Integer semester_id, Integer source, Integer library, Integer main_id, String title, String url, String path, Integer downloading) {
        this.id = id;
        this.course_id = course_id;
        this.grade_id = grade_id;
        this.semester_id = semester_id;
        this.source = source;
        this.library = library;
        this.main_id = main_id;
        this.title = title;
        this.url = url;
        this.path = path;
        this.downloading = downloading;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public Integer getSemester_id() {
        return semester_id;
    }

    public void setSemester_id(Integer semester_id) {
        this.semester_id = semester_id;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getLibrary() {
        return library;
    }

    public void setLibrary(Integer library) {
        this.library = library;
    }

    public Integer getMain_id() {
        return main_id;
    }

    public void setMain_id(Integer main_id) {
        this.main_id = main_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getDownloading() {
        return downloading;
    }

    public void setDownloading(Integer downloading) {
        this.downloading = downloading;
    }
}

/*
 * Plain data holder for a record keyed by a String id, with seven int fields, three strings and a
 * nullable downloading value, plus a full_score that the constructor does not set.
 */
package cn.alvarel.k12cloudslv1.db.xitiku;

/**
 * 习题库试卷
 */
public class XiTiKueModel {

    /**
     * The id is a String, not a Long row id as in the DAO-backed entities.
     */
    private String id;
    /**
     * Seven primitive ints follow, each 0 unless set; is_score is an int as well, not a boolean.
     */
    private int course_id;
    private int grade_id;
    private int semester_id;
    private int source;
    private int library;
    private int main_id;
    private int is_score;
    private String title;
    private String url;
    private String path;
    /**
     * A boxed Integer so it can be null, which an int could not.
     */
    private Integer downloading;

    /**
     * 满分，只在内存中，不存入数据库
     */
    private String full_score;

    public XiTiKueModel() {
    }

    /**
     * Sets every field except full_score, which stays null until setFull_score is called; argument
     * order follows the field order.
     */
    public XiTiKueModel(String id, int course_id, int grade_id, int semester_id, int source, int library, int main_id, int is_score, String title, String url, String path, Integer downloading) {
        this.id = id;
        this.course_id = course_id;
        this.grade_id = grade_id;
        this.semester_id = semester_id;
        this.source = source;
        this.library = library;
        this.main_id = main_id;
        this.is_score = is_score;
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

    public int getSemester_id() {
        return semester_id;
    }

    public void setSemester_id(int semester_id) {
        this.semester_id = semester_id;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getLibrary() {
        return library;
    }

    public void setLibrary(int library) {
        this.library = library;
    }

    public int getMain_id() {
        return main_id;
    }

    public void setMain_id(int main_id) {
        this.main_id = main_id;
    }

    public int getIs_score() {
        return is_score;
    }

    public void setIs_score(int is_score) {
        this.is_score = is_score;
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

    /**
     * May return null, so assigning the result straight to an int would throw a
     * NullPointerException on unboxing.
     */
    public Integer getDownloading() {
        return downloading;
    }

    public void setDownloading(Integer downloading) {
        this.downloading = downloading;
    }

    public String getFull_score() {
        return full_score;
    }

    public void setFull_score(String full_score) {
        this.full_score = full_score;
    }
}

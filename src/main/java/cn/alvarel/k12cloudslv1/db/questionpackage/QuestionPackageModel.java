/*
 * Plain entity for one question set, keyed by module_id, that QuestionPackageModelDao writes to
 * and reads from the QUESTION_PACKAGE_MODEL table. The full constructor takes its fields in column
 * order, which readEntity relies on.
 */
package cn.alvarel.k12cloudslv1.db.questionpackage;

/**
 * 题集（按模块id保存）
 */
public class QuestionPackageModel {

    /**
     * Primary key. Leave it null before insert so SQLite assigns a row id, which the DAO then
     * writes back here.
     */
    private Long module_id;
    /**
     * Stored in a NOT NULL column, so an unset value persists as 0.
     */
    private int plan_id;
    private String title;
    private String url;
    private String path;
    private String jsonpath;
    private int count;

    public QuestionPackageModel() {
    }

    /**
     * Argument order matches column order 0 to 6, as used by QuestionPackageModelDao.readEntity.
     */
    public QuestionPackageModel(Long module_id, int plan_id, String title, String url, String path, String jsonpath, int count) {
        this.module_id = module_id;
        this.plan_id = plan_id;
        this.title = title;
        this.url = url;
        this.path = path;
        this.jsonpath = jsonpath;
        this.count = count;
    }

    public Long getModule_id() {
        return module_id;
    }

    public void setModule_id(Long module_id) {
        this.module_id = module_id;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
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

    public String getJsonpath() {
        return jsonpath;
    }

    public void setJsonpath(String jsonpath) {
        this.jsonpath = jsonpath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

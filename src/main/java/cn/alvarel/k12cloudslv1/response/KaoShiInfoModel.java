/*
 * Record of uuid, type, options, answer and three text fields (title, pid_title, parse), each with
 * a matching _key field. All ten fields carry @Expose. It is not Serializable. Setters come first,
 * then getters in the same field order.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class KaoShiInfoModel {

    @Expose private String uuid;
    /**
     * When Gson parses data that lacks this field, it stays at the int default 0, as does options.
     */
    @Expose private int type;
    @Expose private int options;
    @Expose private String answer;
    @Expose private String title;
    /**
     * Stored independently of title. Nothing here keeps the two in step, and the same holds for
     * the other _key pairs.
     */
    @Expose private String title_key;
    @Expose private String pid_title;
    @Expose private String pid_title_key;
    @Expose private String parse;
    @Expose private String parse_key;


    /**
     * Each setter assigns one field directly, with no validation.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_key(String title_key) {
        this.title_key = title_key;
    }

    public void setPid_title(String pid_title) {
        this.pid_title = pid_title;
    }

    public void setPid_title_key(String pid_title_key) {
        this.pid_title_key = pid_title_key;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public void setParse_key(String parse_key) {
        this.parse_key = parse_key;
    }

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public int getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_key() {
        return title_key;
    }

    public String getPid_title() {
        return pid_title;
    }

    public String getPid_title_key() {
        return pid_title_key;
    }

    public String getParse() {
        return parse;
    }

    public String getParse_key() {
        return parse_key;
    }
}

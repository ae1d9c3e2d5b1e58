/*
 * Gathers class-level exam statistics into one object for a web page script. Every value, counts
 * and rates included, is held as a String and written out just as the caller formatted it. Nothing
 * here derives one value from another: keeping pass_size plus not_pass_size equal to s_size, or
 * pass_rate in line with them, is left to whoever fills the model.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Id：HtmlWebExamModel
 * Class: HtmlWebExamModel
 * 功能: 考试分析JavaScript对象
 */
public class HtmlWebExamModel implements Serializable{
    @Expose
    private String title;//试卷名称
    @Expose
    private String full_score;//试卷总分
    @Expose
    private String class_score;//平均分
    @Expose
    private String pass_score;//及格线
    @Expose
    private String q_size;//题目个数
    @Expose
    private String s_size;//学生人数
    @Expose
    private String pass_size;//及格人数
    @Expose
    private String pass_rate;//及格率（已逗号隔开）(下同)
    @Expose
    private String not_pass_size;//不及格人数
    @Expose
    private String not_pass_rate;//不及格率
    /**
     * Students without a score are left out, so the number of comma-separated names can be smaller
     * than s_size. For example, s_size "40" with two unscored students gives 38 names.
     */
    @Expose
    private String s_json ;//人名（逗号连接，无法获取人的分数不上传，此字段用于生成饼图数据)(下同)
    @Expose
    private String q_json ;//题名（逗号连接，用于生成饼图数据)(下同)
    @Expose
    private String not_complete_size;//未完成人数

    public String getNot_complete_size() {
        return not_complete_size;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained and must be called as
     * its own statement.
     */
    public void setNot_complete_size(String not_complete_size) {
        this.not_complete_size = not_complete_size;
    }

    public String getPass_score() {
        return pass_score;
    }

    /**
     * Returns this so setters can be chained, as in new
     * HtmlWebExamModel().setTitle(t).setFull_score("100").setPass_score("60").
     */
    public HtmlWebExamModel setPass_score(String pass_score) {
        this.pass_score = pass_score;
        return this;
    }

    public String getFull_score() {
        return full_score;
    }

    public HtmlWebExamModel setFull_score(String full_score) {
        this.full_score = full_score;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public HtmlWebExamModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getQ_size() {
        return q_size;
    }

    public HtmlWebExamModel setQ_size(String q_size) {
        this.q_size = q_size;
        return this;
    }

    public String getS_size() {
        return s_size;
    }

    public HtmlWebExamModel setS_size(String s_size) {
        this.s_size = s_size;
        return this;
    }

    public String getPass_size() {
        return pass_size;
    }

    public HtmlWebExamModel setPass_size(String pass_size) {
        this.pass_size = pass_size;
        return this;
    }

    public String getPass_rate() {
        return pass_rate;
    }

    public HtmlWebExamModel setPass_rate(String pass_rate) {
        this.pass_rate = pass_rate;
        return this;
    }

    public String getNot_pass_size() {
        return not_pass_size;
    }

    public HtmlWebExamModel setNot_pass_size(String not_pass_size) {
        this.not_pass_size = not_pass_size;
        return this;
    }

    public String getNot_pass_rate() {
        return not_pass_rate;
    }

    public HtmlWebExamModel setNot_pass_rate(String not_pass_rate) {
        this.not_pass_rate = not_pass_rate;
        return this;
    }

    public String getClass_score() {
        return class_score;
    }

    public HtmlWebExamModel setClass_score(String class_score) {
        this.class_score = class_score;
        return this;
    }

    public String getS_json() {
        return s_json;
    }

    public HtmlWebExamModel setS_json(String s_json) {
        this.s_json = s_json;
        return this;
    }

    public String getQ_json() {
        return q_json;
    }

    public HtmlWebExamModel setQ_json(String q_json) {
        this.q_json = q_json;
        return this;
    }
}

/*
 * Summary row for one question in a student's personal analysis. It holds string counts, rates and
 * notes, a numeric correct_rate_d, and an attached SpModel annotation. Only average, questionNum,
 * defenRate and spModel carry @Expose, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation reads and writes just those four, and the rest are filled
 * in code. setmNames and setSpModel return this for chaining, while the other setters return void.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

//   学生报告-个人分析-题目汇总数据分析返回实体类
public class SPQuesionModel {

    @Expose
    private String average;
    private String uuid;
    @Expose
    private String questionNum;
    private String accuracyNum;
    private String statistics;
    private String errormNum;
    private String correctRate;
    private String note;
    @Expose
    private String defenRate;
    /**
     * A numeric rate kept apart from the String correctRate. Nothing here keeps the two in step,
     * and it defaults to 0.0 when never set.
     */
    private double correct_rate_d;

    private String keshiTitle;//题目 初 或者高

    private String keshiNumber;//题目 n个

    private String mNames;
    /**
     * The nested annotation stays null unless set in code or present in the JSON, so readers of
     * getSpModel must handle null.
     */
    @Expose
    private SpModel spModel;

    public String getKeshiTitle() {
        return keshiTitle;
    }

    public void setKeshiTitle(String keshiTitle) {
        this.keshiTitle = keshiTitle;
    }

    public String getKeshiNumber() {
        return keshiNumber;
    }

    public void setKeshiNumber(String keshiNumber) {
        this.keshiNumber = keshiNumber;
    }

    /**
     * The accessor keeps the field's m prefix, so the bean property name is mNames.
     */
    public String getmNames() {
        return mNames;
    }

    /**
     * Returns this, so calls chain, as in new SPQuesionModel().setmNames(n).setSpModel(sp).
     */
    public SPQuesionModel setmNames(String mNames) {
        this.mNames = mNames;
        return this;
    }

    public SpModel getSpModel() {
        return spModel;
    }

    public SPQuesionModel setSpModel(SpModel spModel) {
        this.spModel = spModel;
        return this;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public double getCorrect_rate_d() {
        return correct_rate_d;
    }

    public void setCorrect_rate_d(double correct_rate_d) {
        this.correct_rate_d = correct_rate_d;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getAccuracyNum() {
        return accuracyNum;
    }

    public void setAccuracyNum(String accuracyNum) {
        this.accuracyNum = accuracyNum;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public String getErrormNum() {
        return errormNum;
    }

    public void setErrormNum(String errormNum) {
        this.errormNum = errormNum;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDefenRate() {
        return defenRate;
    }

    public void setDefenRate(String defenRate) {
        this.defenRate = defenRate;
    }

}

package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Describes one question: analysis, answer, body and uuid as text, number, optionNum and type as
 * ints, missingScore, rate and score as strings, and a current flag. Because it is Serializable
 * and every field is a String, an int or a boolean, Java serialization needs no other serializable
 * classes. No serialVersionUID is declared, so changing the fields changes the one the JVM derives
 * and makes older serialized copies unreadable.
 */
public class QuesionTypeModel implements Serializable {
    @Expose private String analysis;
    @Expose private String answer;
    @Expose private String body;
    /**
     * missingScore, rate and score are Strings, so a value such as "2.5" stays as text and any
     * arithmetic needs parsing first.
     */
    @Expose private String missingScore;
    @Expose private int number;
    @Expose private int optionNum;
    @Expose private String rate;
    @Expose private String score;
    @Expose private int type;
    @Expose private String uuid;
    /**
     * Defaults to false, and only setCurrent changes it.
     */
    @Expose private boolean current;
    /**
     * correct and ketang_uuid have setters but no getters; they reach output only when the object
     * is serialized by Gson or Java serialization.
     */
    @Expose private String correct;
    @Expose private String ketang_uuid;

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMissingScore() {
        return missingScore;
    }

    public void setMissingScore(String missingScore) {
        this.missingScore = missingScore;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(int optionNum) {
        this.optionNum = optionNum;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setKetang_uuid(String ketang_uuid) {
        this.ketang_uuid = ketang_uuid;
    }
}

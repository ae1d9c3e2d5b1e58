/*
 * Mutable holder of one answer and its analysis text, identified by number and typed by an integer
 * code whose values are not defined here.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class DaAnModel {
    @Expose private String analysis;
    @Expose private String answer;
    /**
     * number and type parse as 0 when their keys are absent.
     */
    @Expose private int number;
    @Expose private int type;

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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * A write-only JSON payload. Callers set correct, keshiNumber, names and number through setters,
 * and with no getters the values are read only when a serializer such as Gson walks the exposed
 * fields.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

public class HtmlTableModel {
    @Expose private String correct;
    @Expose private String keshiNumber;
    @Expose private String names;
    @Expose private String number;

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setKeshiNumber(String keshiNumber) {
        this.keshiNumber = keshiNumber;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

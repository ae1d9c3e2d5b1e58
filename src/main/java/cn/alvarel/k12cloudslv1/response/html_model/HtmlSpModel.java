/*
 * Builds an object to be written out as JSON rather than read from it. Callers fill it through
 * setters only: a message, a type and a list of ListBean rows, each holding correct, keshiNumber
 * and number strings. No getters exist, so the fields are only read reflectively, as Gson does
 * when serializing exposed fields.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HtmlSpModel {
    @Expose private List<HtmlSpModel.ListBean> list;
    @Expose private String message;
    @Expose private String type;

    public void setList(List<HtmlSpModel.ListBean> list) {
        this.list = list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class ListBean {
        @Expose private String correct;
        @Expose private String keshiNumber;
        @Expose private String number;

        public void setCorrect(String correct) {
            this.correct = correct;
        }

        public void setKeshiNumber(String keshiNumber) {
            this.keshiNumber = keshiNumber;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}

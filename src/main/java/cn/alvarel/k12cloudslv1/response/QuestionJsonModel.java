/*
 * Holds a question set, a list of QuestionsBean plus period_id and title. period_id and title are
 * write-only, so an instance is built in code and then serialized. setQuestions stores the given
 * list by reference without copying it, so later changes to that list show up here.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class QuestionJsonModel {
    @Expose private List<QuestionJsonModel.QuestionsBean> questions;
    @Expose private int period_id;
    @Expose private String title;

    public List<QuestionJsonModel.QuestionsBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionJsonModel.QuestionsBean> questions) {
        this.questions = questions;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * One question: answer, parse, rate, title and uuid as strings, and number, options and type
     * as ints.
     */
    public static class QuestionsBean {
        @Expose private String answer;
        @Expose private int number;
        /**
         * An int here, so Gson needs a JSON number for this key and throws JsonSyntaxException on
         * a non-numeric string such as "A,B".
         */
        @Expose private int options;
        @Expose private String parse;
        /**
         * A String, so values such as "0.75" are passed through as text and never computed here.
         */
        @Expose private String rate;
        @Expose private String title;
        @Expose private int type;
        @Expose private String uuid;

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

        public int getOptions() {
            return options;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public String getParse() {
            return parse;
        }

        public void setParse(String parse) {
            this.parse = parse;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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
    }
}

/*
 * Builds a survey result summary from a title, counts of all, attending and absent respondents,
 * the absent names and per-question option tallies. Code fills it through setters and Gson writes
 * it out, and nothing reads it back.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WjdcHtmlModel {
    /**
     * The counts are set independently, and nothing here checks that attend_count plus
     * absent_count equals all_count or that absent_count matches the size of absent_name.
     */
    @Expose private int absent_count;
    @Expose private List<WjdcHtmlModel.AbsentNameBean> absent_name;
    @Expose private int all_count;
    @Expose private int attend_count;
    @Expose private List<WjdcHtmlModel.QuestionBean> question;
    @Expose private String title;

    public void setAbsent_count(int absent_count) {
        this.absent_count = absent_count;
    }

    public void setAbsent_name(List<WjdcHtmlModel.AbsentNameBean> absent_name) {
        this.absent_name = absent_name;
    }

    public void setAll_count(int all_count) {
        this.all_count = all_count;
    }

    public void setAttend_count(int attend_count) {
        this.attend_count = attend_count;
    }

    public void setQuestion(List<WjdcHtmlModel.QuestionBean> question) {
        this.question = question;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each absent person is wrapped in an object, so absent_name is written as [{"name":...}]
     * rather than as a plain string array.
     */
    public static class AbsentNameBean {
        @Expose private String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class QuestionBean {
        @Expose private String content;
        @Expose private int number;
        /**
         * select nests each option's tally one level below its question, so the JSON is question,
         * then select, then count, options and percent.
         */
        @Expose private List<WjdcHtmlModel.QuestionBean.SelectBean> select;
        @Expose private int type;

        public void setContent(String content) {
            this.content = content;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setSelect(List<WjdcHtmlModel.QuestionBean.SelectBean> select) {
            this.select = select;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * percent is a double stored as given and is never computed from count here, so a caller
         * with 3 of 12 answers must work out the value and set it. options is a String, unlike the
         * int options of the download model.
         */
        public static class SelectBean {
            @Expose private int count;
            @Expose private String options;
            @Expose private double percent;

            public void setCount(int count) {
                this.count = count;
            }

            public void setOptions(String options) {
                this.options = options;
            }

            public void setPercent(double percent) {
                this.percent = percent;
            }
        }
    }
}

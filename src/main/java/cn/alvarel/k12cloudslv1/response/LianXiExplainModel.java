/*
 * Maps an exercise explanation: data holds two parallel lists, item_list for the questions and
 * student_list for each student's answers to them. Every class has setters as well as getters, so
 * a tree parsed from JSON can also be edited or built by hand. Every list setter stores the given
 * list by reference without copying it, so later changes to the caller's list show up here. Under
 * Gson's default naming the JSON keys are the field names exactly as written, snake_case included,
 * so renaming a field changes the key it reads.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LianXiExplainModel {
    /**
     * Null when the response lacks a data key; callers must check it before reading either list.
     */
    @Expose private LianXiExplainModel.DataBean data;

    public LianXiExplainModel.DataBean getData() {
        return data;
    }

    public void setData(LianXiExplainModel.DataBean data) {
        this.data = data;
    }

    /**
     * Both lists stay null when their keys are absent, rather than empty.
     */
    public static class DataBean {
        @Expose private List<LianXiExplainModel.DataBean.ItemListBean> item_list;
        @Expose private List<LianXiExplainModel.DataBean.StudentListBean> student_list;

        public List<LianXiExplainModel.DataBean.ItemListBean> getItem_list() {
            return item_list;
        }

        public void setItem_list(List<LianXiExplainModel.DataBean.ItemListBean> item_list) {
            this.item_list = item_list;
        }

        public List<LianXiExplainModel.DataBean.StudentListBean> getStudent_list() {
            return student_list;
        }

        public void setStudent_list(List<LianXiExplainModel.DataBean.StudentListBean> student_list) {
            this.student_list = student_list;
        }

        /**
         * One question: its id, display number and type as ints, plus answer, correct, options,
         * parse and title as raw strings that are passed through without parsing.
         */
        public static class ItemListBean {
            @Expose private String answer;
            @Expose private String correct;
            /**
             * Same name and int type as AnswersBean.item_id, which lets a caller pair each student
             * answer with its question by comparing the two values.
             */
            @Expose private int item_id;
            @Expose private int number;
            @Expose private String options;
            @Expose private String parse;
            @Expose private int question_type;
            @Expose private String title;
            /**
             * A boolean outside the other question data; when JSON omits it, it stays false, the
             * Java default, and only setExpand changes it afterwards.
             */
            @Expose private boolean expand;

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public String getCorrect() {
                return correct;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public int getItem_id() {
                return item_id;
            }

            public void setItem_id(int item_id) {
                this.item_id = item_id;
            }

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public String getOptions() {
                return options;
            }

            public void setOptions(String options) {
                this.options = options;
            }

            public String getParse() {
                return parse;
            }

            public void setParse(String parse) {
                this.parse = parse;
            }

            public int getQuestion_type() {
                return question_type;
            }

            public void setQuestion_type(int question_type) {
                this.question_type = question_type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean isExpand() {
                return expand;
            }

            public void setExpand(boolean expand) {
                this.expand = expand;
            }
        }

        /**
         * One student's row: an id, a name, a status int and the list of that student's answers.
         */
        public static class StudentListBean {
            @Expose private List<LianXiExplainModel.DataBean.StudentListBean.AnswersBean> answers;
            @Expose private int student_id;
            /**
             * status and student_name have setters but no getters, so they are written by Gson or
             * by code and read back only through reflection, for example when Gson serializes the
             * object again.
             */
            @Expose private int status;
            @Expose private String student_name;

            public List<LianXiExplainModel.DataBean.StudentListBean.AnswersBean> getAnswers() {
                return answers;
            }

            public void setAnswers(List<LianXiExplainModel.DataBean.StudentListBean.AnswersBean> answers) {
                this.answers = answers;
            }

            public int getStudent_id() {
                return student_id;
            }

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setStudent_name(String student_name) {
                this.student_name = student_name;
            }

            /**
             * One answer to one question, linked to it by item_id.
             */
            public static class AnswersBean {
                @Expose private String answer;
                /**
                 * Kept as the int received; no conversion to a boolean takes place here.
                 */
                @Expose private int if_right;
                @Expose private int item_id;

                public String getAnswer() {
                    return answer;
                }

                public void setAnswer(String answer) {
                    this.answer = answer;
                }

                public int getIf_right() {
                    return if_right;
                }

                public void setIf_right(int if_right) {
                    this.if_right = if_right;
                }

                public int getItem_id() {
                    return item_id;
                }

                public void setItem_id(int item_id) {
                    this.item_id = item_id;
                }
            }
        }
    }
}

/*
 * Holds one student's practice report for a web page script: exercise and student header fields,
 * the student's and the class's correctness rates, the class rank, and per-question rows. Rates
 * and rank are Strings, so a value such as "85%" is stored as the caller formatted it; nothing
 * here counts answers or computes a rate.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Id：StudentExerciseHtmlModel
 * Class: StudentExerciseHtmlModel
 * 功能: 练习分析界面JavaScript对象模型类
 */
public class StudentExerciseHtmlModel implements Serializable{
    @Expose
    private String exam_name;//练习名字
    @Expose
    private String student_name;//学生姓名
    @Expose
    private String student_no;//学生学号
    @Expose
    private String exam_date;//年月日
    @Expose
    private String exam_course;//科目
    /**
     * exam_rate and class_rate are independent text values; the class does not check that they use
     * the same format.
     */
    @Expose
    private String exam_rate;//正确率
    @Expose
    private String class_rate;//班级正确率
    @Expose
    private String class_rank;//班级排名
    /**
     * Null until set, and then left out of Gson output by default instead of being written as an
     * empty array.
     */
    @Expose
    private List<QuestionInfoBean> question_info;//答题情况

    public String getExam_name() {
        return exam_name;
    }

    public void setExam_name(String exam_name) {
        this.exam_name = exam_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }

    public String getExam_date() {
        return exam_date;
    }

    public void setExam_date(String exam_date) {
        this.exam_date = exam_date;
    }

    public String getExam_course() {
        return exam_course;
    }

    public void setExam_course(String exam_course) {
        this.exam_course = exam_course;
    }

    public String getExam_rate() {
        return exam_rate;
    }

    public void setExam_rate(String exam_rate) {
        this.exam_rate = exam_rate;
    }

    public String getClass_rate() {
        return class_rate;
    }

    public void setClass_rate(String class_rate) {
        this.class_rate = class_rate;
    }

    public String getClass_rank() {
        return class_rank;
    }

    public void setClass_rank(String class_rank) {
        this.class_rank = class_rank;
    }

    public List<QuestionInfoBean> getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(List<QuestionInfoBean> question_info) {
        this.question_info = question_info;
    }

    /**
     * Per-question row for practice reports. Unlike the exam report's row of the same simple name,
     * it has no score fields and instead records a correctness flag and the class rate for that
     * question.
     */
    public static class QuestionInfoBean implements Serializable{

        @Expose
        private String num;
        @Expose
        private String answer;
        @Expose
        private String options;
        /**
         * The only int in this model, so it is written as a JSON number rather than text. It reads
         * 0 when never set, so a row built without setIs_right looks the same as one set to 0.
         */
        @Expose
                private int is_right;
        @Expose
        private String crate;//该题正确率

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public int getIs_right() {
            return is_right;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public String getCrate() {
            return crate;
        }

        public void setCrate(String crate) {
            this.crate = crate;
        }
    }
}

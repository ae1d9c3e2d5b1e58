/*
 * Holds one student's exam report for a generated HTML page. It has header fields for the exam and
 * student, grade and class-comparison fields, written analysis and remarks, and a list of
 * per-question rows in QuestionInfoBean. Every value, scores included, is a String, so the display
 * forms in the class comment such as "52/100" are stored as already formatted text. The class does
 * no grading or ranking, so score_level, exam_score and class_rank are only as consistent as the
 * caller makes them.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Id：StudentExamHtmlModel
 * Class: StudentExamHtmlModel
 * 功能: 生成考试学生个人HTML界面分析类
 */
public class StudentExamHtmlModel implements Serializable{
    /**
     *   质量等级：UF-不合格，F-及格，G-良好，E-优秀
     *   得分、班级平均分和班级排名，当无法取得时为空
     *   得分为：得分/总分  例如： 52/100
     *   班级平均分为： 平均分/总分  例如：78/100
     *   exam_score为：优秀/良好/及格/不及格，根据质量等级，分别显示
     *   平均分、班级排名，无法取得时，传递“请老师在网页端录入成绩”
     *   无法取得题目列表时，只传递“请在网页端查看试卷”即可
     */
    @Expose
    private String exam_name;//考试名称
    @Expose
    private String student_name;//学生姓名
    @Expose
    private String student_no;//学号
    @Expose
    private String exam_date;//考试时间；例如2017年1月1日
    @Expose
    private String exam_course;//考试的科目(作答的或者批阅的那一门科目)
    @Expose
    private String exam_score;//质量等级：优秀/良好/及格/不及格，根据score_level判断质量等级后，进入文案库，调用对应的描述
    @Expose
    private String score_level;//等级：Q-超过全部，E-超过一半以上，G-超过一半，F-一般，UF-不及格
    /**
     * Holds average-over-total text such as "78/100", or the fallback message from the class
     * comment when the average cannot be obtained.
     */
    @Expose
    private String class_score;//平均分
    /**
     * A String, so it can hold either the rank number or the fallback message the class comment
     * names for an unknown rank.
     */
    @Expose
    private String class_rank;//班级排名，学生为第几名
    @Expose
    private String exam_note;//分析
    @Expose
    private String exam_sp;//评语
    /**
     * Null until set. Gson leaves null fields out of its output by default, so an unset list does
     * not appear at all rather than appearing as an empty array.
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

    public String getExam_score() {
        return exam_score;
    }

    public void setExam_score(String exam_score) {
        this.exam_score = exam_score;
    }

    public String getScore_level() {
        return score_level;
    }

    public void setScore_level(String score_level) {
        this.score_level = score_level;
    }

    public String getClass_score() {
        return class_score;
    }

    public void setClass_score(String class_score) {
        this.class_score = class_score;
    }

    public String getClass_rank() {
        return class_rank;
    }

    public void setClass_rank(String class_rank) {
        this.class_rank = class_rank;
    }

    public String getExam_note() {
        return exam_note;
    }

    public void setExam_note(String exam_note) {
        this.exam_note = exam_note;
    }

    public String getExam_sp() {
        return exam_sp;
    }

    public void setExam_sp(String exam_sp) {
        this.exam_sp = exam_sp;
    }

    public List<QuestionInfoBean> getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(List<QuestionInfoBean> question_info) {
        this.question_info = question_info;
    }

    /**
     * One row per question, Serializable like its outer class so a report with rows can go through
     * Java serialization. It is a separate class from StudentExerciseHtmlModel.QuestionInfoBean,
     * which has no qscore, score or cscore.
     */
    public static class QuestionInfoBean implements Serializable{

        @Expose
        private String num;//题号
        @Expose
        private String qscore;//题目总分
        @Expose
        private String answer;//学生答案：如果是是客观题，则写学生标准答案，例如A
                              //主观题，空【也传递空】
                              //不做此题，标准答案为空【也传递】
        @Expose
        private String options;//标准答案：不论是学生作答主观题还是客观题或者不作此题，都需要传递标准答案
        /**
         * score, qscore and cscore together give a row such as score "3", qscore "5" and cscore
         * "4.2". All three are text, so no rounding or range check happens here.
         */
        @Expose
        private String score;//得分
        @Expose
        private String cscore;//班级平均分

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getQscore() {
            return qscore;
        }

        public void setQscore(String qscore) {
            this.qscore = qscore;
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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getCscore() {
            return cscore;
        }

        public void setCscore(String cscore) {
            this.cscore = cscore;
        }
    }


}

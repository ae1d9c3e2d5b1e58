/*
 * One student's row in the per-question analysis. It holds the sequence number, the student name,
 * the score, the right count and rate as strings, a numeric right_rate_d, a class id and an
 * SpModel annotation. @Expose marks only sequence_no, studentName, spModel and student_score.
 * setSpModel, setStudent_score and setRight_rate_d return this for chaining, and the other setters
 * return void.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

//学生报告-个人分析-题目汇总分析
public class SPStudentModel {
    @Expose
    private String sequence_no;
    @Expose
    private String studentName;
    private String rightNum;
    private String rightRate;
    private String note;

    @Expose
    private SpModel spModel;


    @Expose
    private String student_score;

    /**
     * Not exposed, and defaults to 0.0. It is stored apart from the String rightRate, and neither
     * is derived from the other here.
     */
    private double right_rate_d;


    public SpModel getSpModel() {
        return spModel;
    }

    public SPStudentModel setSpModel(SpModel spModel) {
        this.spModel = spModel;
        return this;
    }

    public String getStudent_score() {
        return student_score;
    }

    public SPStudentModel setStudent_score(String student_score) {
        this.student_score = student_score;
        return this;
    }

    public double getRight_rate_d() {
        return right_rate_d;
    }

    /**
     * Returns this, so a row can be filled in one chain, for example
     * setStudent_score(s).setRight_rate_d(0.75).setSpModel(sp).
     */
    public SPStudentModel setRight_rate_d(double right_rate_d) {
        this.right_rate_d = right_rate_d;
        return this;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    /**
     * Not exposed and an int, so it stays 0 unless setClass_id is called.
     */
    private int class_id;//班级 id

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getRightNum() {
        return rightNum;
    }

    public void setRightNum(String rightNum) {
        this.rightNum = rightNum;
    }

    public String getRightRate() {
        return rightRate;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


}

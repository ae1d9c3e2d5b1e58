/*
 * Builds an upload body for one question from its sort position, course standard id, question
 * type, uuid and summary, plus per-student details of answer, judge, post time and student id. The
 * object is filled through setters and then serialized, and sort is the only value that can be
 * read back.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UploadJsonModel {
    @Expose private int sort;
    @Expose private int course_standard_id;
    /**
     * Under Gson's default settings an unset details list, uuid or summary is left out of the
     * JSON, while an unset int field is written as 0.
     */
    @Expose private List<UploadJsonModel.DetailsBean> details;
    @Expose private int question_type;
    @Expose private String question_uuid;
    @Expose private String summary;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setCourse_standard_id(int course_standard_id) {
        this.course_standard_id = course_standard_id;
    }

    public void setDetails(List<UploadJsonModel.DetailsBean> details) {
        this.details = details;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public void setQuestion_uuid(String question_uuid) {
        this.question_uuid = question_uuid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public static class DetailsBean {
        @Expose private String answer;
        @Expose private int judge;
        /**
         * posttime is a 32-bit int, so any time value stored here must fit below 2^31.
         */
        @Expose private int posttime;
        @Expose private int student_id;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setJudge(int judge) {
            this.judge = judge;
        }

        public void setPosttime(int posttime) {
            this.posttime = posttime;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }
    }
}

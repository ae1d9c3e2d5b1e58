/*
 * Builds a survey answer upload from a student id and, for each question, its question_id and
 * answer text. It has setters only, because code fills it and Gson writes it out.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UploadWjdcJsonModel {
    @Expose private List<UploadWjdcJsonModel.DetailsBean> details;
    @Expose private int student_id;

    public void setDetails(List<UploadWjdcJsonModel.DetailsBean> details) {
        this.details = details;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public static class DetailsBean {
        @Expose private String answer;
        /**
         * question_id is a String here, so Gson writes it quoted even when it holds digits.
         */
        @Expose private String question_id;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }
    }
}

/*
 * Builds an upload body for one student's paper from an attend value, a picture string, a student
 * uid and per-question details of answer, judge, picture, question uuid and score. Code sets every
 * field and Gson writes them, and nothing reads them back.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UploadKaoShiJsonModel {
    @Expose private int attend;
    @Expose private List<UploadKaoShiJsonModel.DetailsBean> details;
    /**
     * This picture and each detail's picture are separate fields that share the key "picture" at
     * different depths of the JSON.
     */
    @Expose private String picture;
    @Expose private String student_uid;

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public void setDetails(List<UploadKaoShiJsonModel.DetailsBean> details) {
        this.details = details;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setStudent_uid(String student_uid) {
        this.student_uid = student_uid;
    }

    public static class DetailsBean {
        @Expose private String answer;
        @Expose private int judge;
        @Expose private String picture;
        @Expose private String question_uuid;
        /**
         * score is a float, so Gson writes it as a JSON number such as 2.5 rather than as quoted
         * text.
         */
        @Expose private float score;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setJudge(int judge) {
            this.judge = judge;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setQuestion_uuid(String question_uuid) {
            this.question_uuid = question_uuid;
        }

        public void setScore(float score) {
            this.score = score;
        }
    }
}

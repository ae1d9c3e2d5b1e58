/*
 * Builds a marking upload for one student from an attend value, a student id and per-item details
 * of answer, item id, judge and score. The fields are only set and then serialized by Gson.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UploadYueJuanJsonModel {
    @Expose private int attend;
    @Expose private List<UploadYueJuanJsonModel.DetailsBean> details;
    @Expose private int student_id;

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public void setDetails(List<UploadYueJuanJsonModel.DetailsBean> details) {
        this.details = details;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public static class DetailsBean {
        @Expose private String answer;
        @Expose private int item_id;
        @Expose private int judge;
        /**
         * score is a String, so it goes out quoted exactly as given, for example "2.5". Nothing
         * here rounds it or checks that it is a number.
         */
        @Expose private String score;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public void setJudge(int judge) {
            this.judge = judge;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}

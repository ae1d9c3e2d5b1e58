/*
 * Builds a JSON upload body from a student id and a list of per-question details, each with answer
 * text, an is_right value and a uuid. It has setters only, because code fills it and Gson writes
 * it out.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UploadDaoXueJsonModel {
    @Expose private List<UploadDaoXueJsonModel.DetailsBean> details;
    @Expose private int student_id;

    public void setDetails(List<UploadDaoXueJsonModel.DetailsBean> details) {
        this.details = details;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public static class DetailsBean {
        @Expose private String answer;
        /**
         * Written as a JSON number, and a value never set goes out as 0.
         */
        @Expose private int is_right;
        @Expose private String uuid;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}

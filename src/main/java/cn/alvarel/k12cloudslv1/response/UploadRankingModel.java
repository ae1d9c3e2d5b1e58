/*
 * Builds a ranking upload body from class, course and grade ids, start and end times and a list of
 * details. It is Serializable, so it can also be passed by Java serialization along with its
 * details list.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadRankingModel implements Serializable {
    @Expose private int class_id;
    @Expose private int course_id;
    @Expose private ArrayList<UploadRankingModel.DetailsBean> details;
    @Expose private String end_time;
    @Expose private int grade_id;
    @Expose private String start_time;

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setDetails(ArrayList<UploadRankingModel.DetailsBean> details) {
        this.details = details;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * DetailsBean declares no fields, so Gson writes each element of details as an empty object
     * {}.
     */
    public static class DetailsBean implements Serializable {
    }
}

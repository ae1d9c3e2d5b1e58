/*
 * A course id and name, filled by Gson or by the two-argument constructor. With no setters, the
 * values are fixed after construction.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class MainResourceModel {
    @Expose private int course_id;
    @Expose private String course_name;

    public MainResourceModel() {
    }

    public MainResourceModel(int course_id, String course_name) {
        this.course_id = course_id;
        this.course_name = course_name;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }
}

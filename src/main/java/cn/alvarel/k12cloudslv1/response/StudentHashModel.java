/*
 * Wraps a single student id for Gson, and the no-arg constructor gives Gson an instance to fill.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class StudentHashModel {
    @Expose private int id;

    public StudentHashModel() {
    }

    public StudentHashModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

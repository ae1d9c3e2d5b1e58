/*
 * Serializable record of id, name, time, gradle_name, xuekeid and xuekename, with a getter and
 * setter for each field. Instances can be built empty and filled through setters, or built through
 * one of two constructors that differ only in whether time is given.
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;

public class ChatRoomIndexModel implements Serializable {
    private int id;
    private String name;
    private String time;
    private String gradle_name;
    private int xuekeid;
    private String xuekename;

    /**
     * Leaves both ints at 0 and all four strings null until the setters fill them.
     */
    public ChatRoomIndexModel() {
    }

    /**
     * Sets every field except time, which stays null until setTime is called.
     */
    public ChatRoomIndexModel(int id, String name, String gradle_name, int xuekeid, String xuekename) {
        this.id = id;
        this.name = name;
        this.gradle_name = gradle_name;
        this.xuekeid = xuekeid;
        this.xuekename = xuekename;
    }

    /**
     * The argument order differs from the field order: time comes after gradle_name here, but the
     * field time is declared before gradle_name, so positional calls must follow this signature.
     */
    public ChatRoomIndexModel(int id, String name, String gradle_name, String time, int xuekeid, String xuekename) {
        this.id = id;
        this.name = name;
        this.gradle_name = gradle_name;
        this.time = time;
        this.xuekeid = xuekeid;
        this.xuekename = xuekename;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGradle_name() {
        return gradle_name;
    }

    public void setGradle_name(String gradle_name) {
        this.gradle_name = gradle_name;
    }

    public String getTime() {
        return time;
    }

    public int getXuekeid() {
        return xuekeid;
    }

    public void setXuekeid(int xuekeid) {
        this.xuekeid = xuekeid;
    }

    public String getXuekename() {
        return xuekename;
    }

    public void setXuekename(String xuekename) {
        this.xuekename = xuekename;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

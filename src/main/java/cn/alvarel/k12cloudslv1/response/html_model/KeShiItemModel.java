/*
 * A Serializable item that is both read and written. Name, number and the uuids list have getters
 * and setters, while id can only be set, so its value leaves this class only through
 * serialization.
 */
package cn.alvarel.k12cloudslv1.response.html_model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class KeShiItemModel implements Serializable {
    @Expose private String name;
    @Expose private String number;
    @Expose private List<String> uuids;
    @Expose private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<String> getUuids() {
        return uuids;
    }

    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    public void setId(int id) {
        this.id = id;
    }
}

package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two string lists, both empty from the start and with no setters. Callers add to the live
 * lists that the getters return.
 */
public class RecordTaskKeTangModel {
    @Expose private List<String> books = new ArrayList<>();
    @Expose private List<String> record_paths = new ArrayList<>();

    public List<String> getBooks() {
        return books;
    }

    public List<String> getRecord_paths() {
        return record_paths;
    }
}

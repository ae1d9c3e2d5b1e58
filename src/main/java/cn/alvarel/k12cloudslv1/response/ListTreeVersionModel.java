/*
 * Maps a list of id and name pairs.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ListTreeVersionModel {
    @Expose private List<ListTreeVersionModel.ListEntity> list;

    public List<ListTreeVersionModel.ListEntity> getList() {
        return list;
    }

    /**
     * Only the entry is Serializable and the outer class is not, so Java serialization must write
     * the entries or a plain list of them, not the wrapper.
     */
    public static class ListEntity implements Serializable {
        @Expose private int id;
        @Expose private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

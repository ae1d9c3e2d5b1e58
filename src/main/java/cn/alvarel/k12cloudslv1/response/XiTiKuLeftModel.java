/*
 * Holds a JSON response as Gson reads it: a last_id number plus a list of entries, each with an
 * id, is_score, key and title. With only getters, values come solely from deserialization.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class XiTiKuLeftModel {
    @Expose private int last_id;
    @Expose private List<XiTiKuLeftModel.ListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public List<XiTiKuLeftModel.ListEntity> getList() {
        return list;
    }

    /**
     * Unlike the outer class, entries implement Serializable, so a single entry can be serialized
     * on its own.
     */
    public static class ListEntity implements Serializable {
        @Expose private int id;
        @Expose private int is_score;
        @Expose private String key;
        @Expose private String title;

        public int getId() {
            return id;
        }

        public int getIs_score() {
            return is_score;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }
}

/*
 * Maps a recursive index: the top-level list holds KeTangData nodes, and each node holds a child
 * list of the same type, so the tree can nest to any depth.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class KeTangLeftIndexModel {
    @Expose private List<KeTangData> list;

    public List<KeTangData> getList() {
        return list;
    }

    public static class KeTangData {
        /**
         * Gson leaves this null when the key is absent, so a tree walk must treat null and empty
         * alike.
         */
        @Expose private List<KeTangLeftIndexModel.KeTangData> child;
        @Expose private String description;
        @Expose private String id;

        public List<KeTangLeftIndexModel.KeTangData> getChild() {
            return child;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }
    }
}

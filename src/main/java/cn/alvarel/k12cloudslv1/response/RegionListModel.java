/*
 * Maps a list of regions, each holding a name, an int status and a url, all fixed once parsed.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RegionListModel {
    @Expose private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        @Expose private String name;
        /**
         * Stored as the int received; this class gives it no meaning.
         */
        @Expose private int status;
        @Expose private String url;

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}

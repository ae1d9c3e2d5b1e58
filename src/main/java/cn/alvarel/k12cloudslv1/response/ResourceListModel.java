/*
 * Maps a list of resources, each holding key, size, title and uuid as strings and type as an int.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ResourceListModel {
    @Expose private List<ResourceListModel.ListEntity> list;
    /**
     * Because setHttpError returns this, a caller can build a failure marker in one expression,
     * such as new ResourceListModel().setHttpError(true). Its list stays null, so readers should
     * check the flag before the list.
     */
    @Expose private boolean httpError;

    public List<ResourceListModel.ListEntity> getList() {
        return list;
    }

    public boolean isHttpError() {
        return httpError;
    }

    public ResourceListModel setHttpError(boolean httpError) {
        this.httpError = httpError;
        return this;
    }

    public static class ListEntity {
        @Expose private String key;
        /**
         * A String, so any units in the value stay as text and are never parsed here.
         */
        @Expose private String size;
        @Expose private String title;
        @Expose private int type;
        @Expose private String uuid;

        public String getKey() {
            return key;
        }

        public String getSize() {
            return size;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUuid() {
            return uuid;
        }
    }
}

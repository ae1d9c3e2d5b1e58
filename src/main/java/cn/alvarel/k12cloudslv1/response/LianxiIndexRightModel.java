/*
 * Maps a list of exercise entries, each holding content text and an int exercise_id.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LianxiIndexRightModel {
    @Expose private List<ListEntity> list;
    /**
     * Because the setters return this, a caller can build a marker result in one expression, such
     * as new LianxiIndexRightModel().setNodata(true). In such an object list stays null, so
     * readers should check the flags before the list.
     */
    @Expose private boolean httpError;
    @Expose private boolean nodata;

    public List<ListEntity> getList() {
        return list;
    }

    public boolean isHttpError() {
        return httpError;
    }

    public LianxiIndexRightModel setHttpError(boolean httpError) {
        this.httpError = httpError;
        return this;
    }

    public boolean isNodata() {
        return nodata;
    }

    public LianxiIndexRightModel setNodata(boolean nodata) {
        this.nodata = nodata;
        return this;
    }

    public static class ListEntity {
        @Expose private String content;
        @Expose private int exercise_id;

        public String getContent() {
            return content;
        }

        public int getExercise_id() {
            return exercise_id;
        }
    }
}

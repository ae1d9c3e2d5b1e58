/*
 * Curriculum list plus an httpError flag, so one object can stand for either a parsed response or
 * a failed request.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DaoXueIndexRightModel {
    @Expose private List<CurriculaEntity> curricula;
    @Expose private boolean httpError;

    public List<CurriculaEntity> getCurricula() {
        return curricula;
    }

    public boolean isHttpError() {
        return httpError;
    }

    /**
     * Returns this, so a caller can create and mark an error in one expression, e.g. new
     * DaoXueIndexRightModel().setHttpError(true), which leaves curricula null.
     */
    public DaoXueIndexRightModel setHttpError(boolean httpError) {
        this.httpError = httpError;
        return this;
    }

    public static class CurriculaEntity {
        /**
         * Boxed Integer fields stay null when the JSON omits them, whereas int fields fall back to
         * 0.
         */
        @Expose private Integer id;
        @Expose private Integer number;
        @Expose private Integer status;
        @Expose private String title;

        public Integer getId() {
            return id;
        }

        public Integer getNumber() {
            return number;
        }

        public Integer getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }
    }
}

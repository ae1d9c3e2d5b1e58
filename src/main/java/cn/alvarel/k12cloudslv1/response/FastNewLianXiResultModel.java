/*
 * Read-only three-level result: a titled practice holds titled sections, and each section holds
 * item results with only answer, options and type, with no score fields.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FastNewLianXiResultModel {
    @Expose private List<FastNewLianXiDaTiResultModel> list;
    @Expose private String title;

    public List<FastNewLianXiDaTiResultModel> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public static class FastNewLianXiDaTiResultModel {
        @Expose private List<FastNewLianXiTIMuResultModel> list;
        @Expose private String title;

        public List<FastNewLianXiTIMuResultModel> getList() {
            return list;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class FastNewLianXiTIMuResultModel {
        @Expose private String answer;
        /**
         * options is a String here but an int in FastNewLianXiTempModel, though both use the same
         * key name.
         */
        @Expose private int options;
        /**
         * type defaults to 0 for an absent key.
         */
        @Expose private int type;

        public String getAnswer() {
            return answer;
        }

        public int getOptions() {
            return options;
        }

        public int getType() {
            return type;
        }
    }
}

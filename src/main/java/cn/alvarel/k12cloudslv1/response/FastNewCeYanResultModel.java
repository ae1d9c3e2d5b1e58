/*
 * Three-level read-only result: a titled test holds titled sections, and each section holds item
 * results with answer, fraction, mscore, options and type.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FastNewCeYanResultModel {
    @Expose private List<FastNewCeYanDaTiResultModel> list;
    @Expose private String title;

    public List<FastNewCeYanDaTiResultModel> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public static class FastNewCeYanDaTiResultModel {
        @Expose private List<FastNewCeYanTiMUResultModel> list;
        @Expose private String title;

        public List<FastNewCeYanTiMUResultModel> getList() {
            return list;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class FastNewCeYanTiMUResultModel {
        @Expose private String answer;
        /**
         * fraction and mscore are ints whose difference is not defined here, and absent keys read
         * as 0.
         */
        @Expose private int fraction;
        @Expose private int mscore;
        /**
         * options is a String here but an int in FastNewCeYanTempModel. Gson reads a JSON number
         * into this String field, but a non-numeric string sent to the int field fails to parse.
         */
        @Expose private String options;
        @Expose private int type;

        public String getAnswer() {
            return answer;
        }

        public int getFraction() {
            return fraction;
        }

        public int getMscore() {
            return mscore;
        }

        public String getOptions() {
            return options;
        }

        public int getType() {
            return type;
        }
    }
}

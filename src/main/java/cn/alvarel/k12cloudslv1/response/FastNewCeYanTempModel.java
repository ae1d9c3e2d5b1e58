/*
 * Mostly write-only: item values go in through setters, and only type can be read back directly.
 * Other values leave only through serialization.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class FastNewCeYanTempModel {
    /**
     * list is declared as a concrete ArrayList, so setList requires an ArrayList, not just any
     * List.
     */
    @Expose private ArrayList<FastNewCeYanTempModel.FastNewCeYanTiMuTempModel> list;
    @Expose private String title;

    public ArrayList<FastNewCeYanTempModel.FastNewCeYanTiMuTempModel> getList() {
        return list;
    }

    public void setList(ArrayList<FastNewCeYanTempModel.FastNewCeYanTiMuTempModel> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class FastNewCeYanTiMuTempModel {
        @Expose private int type;
        @Expose private String answer;
        /**
         * fraction and mscore stay 0 if their setters are never called, and that 0 is serialized
         * like any other value.
         */
        @Expose private int fraction;
        @Expose private int mscore;
        /**
         * options is an int here and defaults to 0 when setOptions is not called.
         */
        @Expose private int options;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setFraction(int fraction) {
            this.fraction = fraction;
        }

        public void setMscore(int mscore) {
            this.mscore = mscore;
        }

        public void setOptions(int options) {
            this.options = options;
        }
    }
}

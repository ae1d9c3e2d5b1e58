/*
 * Builder-side counterpart of FastNewLianXiResultModel, where items are filled through setters and
 * only type can be read back directly.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class FastNewLianXiTempModel {
    /**
     * setList accepts only an ArrayList and stores it by reference, null included.
     */
    @Expose private ArrayList<FastNewLianXiTempModel.FastNewLianXiTiMuTempModel> list;
    @Expose private String title;

    public ArrayList<FastNewLianXiTempModel.FastNewLianXiTiMuTempModel> getList() {
        return list;
    }

    public void setList(ArrayList<FastNewLianXiTempModel.FastNewLianXiTiMuTempModel> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class FastNewLianXiTiMuTempModel {
        @Expose private int type;
        @Expose private String answer;
        /**
         * options defaults to 0 when it is never set.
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

        public void setOptions(int options) {
            this.options = options;
        }
    }
}

/*
 * Container for a test that code fills through setters: a title, sections of items with count,
 * fraction and type, and edit_data holding FastNewCeYanTempModel objects. The only getter is on
 * the section list, so the remaining values leave only through serialization.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FastnewCeYanParentModel {
    /**
     * Both setters store the given lists by reference, so later changes to those lists show up
     * here.
     */
    @Expose private List<FastNewCeYanTempModel> edit_data;
    @Expose private List<FastnewCeYanParentModel.FastNewTiMuParentModel> list;
    @Expose private String title;

    public void setEdit_data(List<FastNewCeYanTempModel> edit_data) {
        this.edit_data = edit_data;
    }

    public void setList(List<FastnewCeYanParentModel.FastNewTiMuParentModel> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Has no getters, so once set, count, fraction and type are reachable only through
     * reflection-based serialization.
     */
    public static class FastNewTiMuModel {
        @Expose private int count;
        @Expose private int fraction;
        @Expose private int type;

        public void setCount(int count) {
            this.count = count;
        }

        public void setFraction(int fraction) {
            this.fraction = fraction;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class FastNewTiMuParentModel {
        @Expose private List<FastnewCeYanParentModel.FastNewTiMuModel> list;
        @Expose private String title;

        public FastNewTiMuParentModel() {
        }

        /**
         * The title-only constructor leaves list null until setList is called.
         */
        public FastNewTiMuParentModel(String title) {
            this.title = title;
        }

        public List<FastnewCeYanParentModel.FastNewTiMuModel> getList() {
            return list;
        }

        public void setList(List<FastnewCeYanParentModel.FastNewTiMuModel> list) {
            this.list = list;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

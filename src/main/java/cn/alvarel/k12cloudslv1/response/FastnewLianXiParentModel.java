/*
 * Practice-side twin of FastnewCeYanParentModel with the same shape, except that section entries
 * have no fraction. It is filled through setters and constructors.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FastnewLianXiParentModel {
    /**
     * edit_data takes FastNewLianXiTempModel items, so a test temp model cannot be placed here.
     */
    @Expose private List<FastNewLianXiTempModel> edit_data;
    @Expose private List<FastnewLianXiParentModel.FastNewTiMuParentModel> list;
    @Expose private String title;

    public void setEdit_data(List<FastNewLianXiTempModel> edit_data) {
        this.edit_data = edit_data;
    }

    public void setList(List<FastnewLianXiParentModel.FastNewTiMuParentModel> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A separate class from the FastNewTiMuModel of the same name in FastnewCeYanParentModel, so
     * references must name the right outer class.
     */
    public static class FastNewTiMuModel {
        @Expose private int count;
        @Expose private int type;

        public void setCount(int count) {
            this.count = count;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class FastNewTiMuParentModel {
        @Expose private List<FastnewLianXiParentModel.FastNewTiMuModel> list;
        @Expose private String title;

        public FastNewTiMuParentModel() {
        }

        /**
         * list stays null after this constructor, so getList() returns null until setList is
         * called.
         */
        public FastNewTiMuParentModel(String title) {
            this.title = title;
        }

        public List<FastnewLianXiParentModel.FastNewTiMuModel> getList() {
            return list;
        }

        public void setList(List<FastnewLianXiParentModel.FastNewTiMuModel> list) {
            this.list = list;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

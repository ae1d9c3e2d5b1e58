/*
 * Holds a title, a list of FastLianXiTiXingModel and an edit_data list of FastLianXiTempModel. All
 * three fields carry @Expose. It is not Serializable.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FastLianXiTiMuParentModel {
    @Expose private String title;

    @Expose private List<FastLianXiTiXingModel> list;
    @Expose private List<FastLianXiTempModel> edit_data;

    public List<FastLianXiTempModel> getEdit_data() {
        return edit_data;
    }

    public void setEdit_data(List<FastLianXiTempModel> edit_data) {
        this.edit_data = edit_data;
    }

    /**
     * Leaves all three fields null, to be filled through the setters.
     */
    public FastLianXiTiMuParentModel(){

    }


    /**
     * Stores the given list by reference. edit_data stays null until setEdit_data is called.
     */
    public FastLianXiTiMuParentModel(String title,List<FastLianXiTiXingModel> list){
        this.title = title;
        this.list = list;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FastLianXiTiXingModel> getList() {
        return list;
    }

    public void setList(List<FastLianXiTiXingModel> list) {
        this.list = list;
    }
}

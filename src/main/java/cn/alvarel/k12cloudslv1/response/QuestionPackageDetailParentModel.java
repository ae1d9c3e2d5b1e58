/*
 * Holds one list of QuestionPackageDetailNetModel entries under the single key list, the shape
 * Gson maps an object with a list member onto.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class QuestionPackageDetailParentModel {

    /**
     * The list starts as an empty ArrayList, so getList never returns null unless setList stores
     * null.
     */
    @Expose
    private List<QuestionPackageDetailNetModel> list=new ArrayList<>();

    public List<QuestionPackageDetailNetModel> getList() {
        return list;
    }

    public void setList(List<QuestionPackageDetailNetModel> list) {
        this.list = list;
    }
}

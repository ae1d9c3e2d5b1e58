/*
 * Wraps a list of QuestionJsonModel entries in one list field, and implements Serializable so the
 * wrapper can go through Java serialization.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionPackageListJsonModel implements Serializable {

    /**
     * The list is initialised empty, so callers get a list rather than null until setList replaces
     * the reference.
     */
    @Expose
    private List<QuestionJsonModel> list=new ArrayList<>();

    public List<QuestionJsonModel> getList() {
        return list;
    }

    public void setList(List<QuestionJsonModel> list) {
        this.list = list;
    }
}

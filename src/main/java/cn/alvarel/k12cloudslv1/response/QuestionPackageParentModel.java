/*
 * Carries a list of QuestionPackageClassNetModel entries as its single list field, for mapping to
 * and from Gson.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 *上传workbook 班级列表
 */

public class QuestionPackageParentModel {
    /**
     * Defaults to an empty ArrayList; setList swaps in the caller's list reference and does not
     * copy it.
     */
    @Expose
    private List<QuestionPackageClassNetModel> list = new ArrayList<>();

    public List<QuestionPackageClassNetModel> getList() {
        return list;
    }

    public void setList(List<QuestionPackageClassNetModel> list) {
        this.list = list;
    }
}

/*
 * Wraps a list of QuestionPackageLocalModel so the whole list can travel through Gson or Java
 * serialization as one object.
 */
package cn.alvarel.k12cloudslv1.response;

import cn.alvarel.k12cloudslv1.db.recource.QuestionPackageLocalModel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存K12II本地题集列表实体类
 */
public class QuestionPackageLocalListModel implements Serializable {

    /**
     * Empty by default; serializing this object works only if every QuestionPackageLocalModel in
     * the list is serializable too.
     */
    @Expose
    private List<QuestionPackageLocalModel> list=new ArrayList<>();

    public List<QuestionPackageLocalModel> getList() {
        return list;
    }

    /**
     * Passing null replaces the default empty list, after which getList returns null.
     */
    public void setList(List<QuestionPackageLocalModel> list) {
        this.list = list;
    }
}

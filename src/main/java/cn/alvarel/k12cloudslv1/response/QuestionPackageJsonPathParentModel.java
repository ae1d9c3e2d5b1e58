/*
 * Groups a titled id with a list of QuestionPackageJsonPathModel entries. setLists stores the
 * caller's list by reference without copying it.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class QuestionPackageJsonPathParentModel {
    @Expose private int id;
    @Expose private List<QuestionPackageJsonPathModel> lists;
    @Expose private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<QuestionPackageJsonPathModel> getLists() {
        return lists;
    }

    public void setLists(List<QuestionPackageJsonPathModel> lists) {
        this.lists = lists;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

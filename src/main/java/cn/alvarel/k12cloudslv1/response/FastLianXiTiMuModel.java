/*
 * Mutable record for one FastLianXi entry: UUID, type, custom type and title, a correctRate
 * string, an answer set and a subject list. It has no fraction fields. Both collections start
 * empty, so their getters return a usable collection until a setter replaces it.
 */
package cn.alvarel.k12cloudslv1.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FastLianXiTiMuModel {
    private String UUID;
    private int mType;
    private int mCustomType;
    /**
     * Unlike the other fields it has no m prefix. The getter and setter names match the other
     * accessors anyway.
     */
    private String customTitle;
    private String correctRate;
    /**
     * A TreeSet keeps answers sorted and unique: adding 2, 0, 2 yields [0, 2]. A null element
     * throws NullPointerException.
     */
    private Set<Integer> mAnswers = new TreeSet<>();
    /**
     * Ordered by insertion, with duplicates allowed.
     */
    private List<Integer> mSubjects = new ArrayList<>();

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public int getCustomType() {
        return mCustomType;
    }

    public void setCustomType(int customType) {
        mCustomType = customType;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Set<Integer> getAnswers() {
        return mAnswers;
    }

    /**
     * Replaces the set outright, so sorting and uniqueness then depend on the Set passed in.
     */
    public void setAnswers(Set<Integer> answers) {
        mAnswers = answers;
    }

    public List<Integer> getSubjects() {
        return mSubjects;
    }

    public void setSubjects(List<Integer> subjects) {
        mSubjects = subjects;
    }
}

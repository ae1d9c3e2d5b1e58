/*
 * Mutable record for one FastCeYan entry: UUID, type, a custom type and title, a fraction and
 * fractionLeft, a correctRate string, an answer set and a subject list. The two collections start
 * empty, so their getters return a usable collection until a setter replaces it.
 */
package cn.alvarel.k12cloudslv1.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FastCeYanTiMuModel {
    private String UUID;
    private int mType;
    private int fraction;
    private String correctRate;

    private int mCustomType;    // 自定义类型
    private String mCustomTitle;  // 自定义标题

    /**
     * Stored separately from fraction. Nothing in this class derives one from the other.
     */
    private int fractionLeft;

    /**
     * A TreeSet keeps answers sorted in ascending order and drops duplicates: adding 3, 1, 3
     * leaves [1, 3]. Adding null throws NullPointerException under natural ordering.
     */
    private Set<Integer> mAnswers = new TreeSet<>();
    /**
     * An ArrayList keeps insertion order and allows duplicates, unlike mAnswers.
     */
    private List<Integer> mSubjects = new ArrayList<>();

    public int getFractionLeft() {
        return fractionLeft;
    }

    public void setFractionLeft(int fractionLeft) {
        this.fractionLeft = fractionLeft;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public int getCustomType() {
        return mCustomType;
    }

    public void setCustomType(int customType) {
        mCustomType = customType;
    }

    public String getCustomTitle() {
        return mCustomTitle;
    }

    public void setCustomTitle(String customTitle) {
        mCustomTitle = customTitle;
    }

    public int getFraction() {
        return fraction;
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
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
     * Replaces the set wholesale. Ordering and uniqueness then depend on the Set implementation
     * the caller passes in.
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

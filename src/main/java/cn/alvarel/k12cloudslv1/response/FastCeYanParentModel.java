/*
 * Groups a list of FastCeYanTiMuModel entries with a list of picture strings. It is not
 * Serializable.
 */
package cn.alvarel.k12cloudslv1.response;

import java.util.ArrayList;
import java.util.List;

public class FastCeYanParentModel {
    /**
     * Starts null, unlike mAnswerPics, which starts as an empty ArrayList. Callers must set it
     * before they iterate over it.
     */
    private List<FastCeYanTiMuModel> mFastCeYanParentModels;
    private List<String> mAnswerPics = new ArrayList<>();   // 答案图片地址

    public List<FastCeYanTiMuModel> getFastCeYanParentModels() {
        return mFastCeYanParentModels;
    }

    public void setFastCeYanParentModels(List<FastCeYanTiMuModel> fastCeYanParentModels) {
        mFastCeYanParentModels = fastCeYanParentModels;
    }

    public List<String> getAnswerPics() {
        return mAnswerPics;
    }

    /**
     * Replaces the initial empty list, so passing null makes getAnswerPics return null.
     */
    public void setAnswerPics(List<String> answerPics) {
        mAnswerPics = answerPics;
    }
}

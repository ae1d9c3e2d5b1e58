/*
 * Groups a list of FastLianXiTiMuModel entries with a list of picture strings. It is not
 * Serializable.
 */
package cn.alvarel.k12cloudslv1.response;

import java.util.ArrayList;
import java.util.List;

public class FastLianXiParentModel {

    /**
     * Starts null, while mAnswerPics starts as an empty ArrayList. Set it before iterating.
     */
    private List<FastLianXiTiMuModel> mFastLianXiTiMuModel;
    private List<String> mAnswerPics = new ArrayList<>();   // 答案图片地址

    public List<FastLianXiTiMuModel> getFastLianXiTiMuModel() {
        return mFastLianXiTiMuModel;
    }

    public void setFastLianXiTiMuModel(List<FastLianXiTiMuModel> fastLianXiTiMuModel) {
        mFastLianXiTiMuModel = fastLianXiTiMuModel;
    }

    public List<String> getAnswerPics() {
        return mAnswerPics;
    }

    public void setAnswerPics(List<String> answerPics) {
        mAnswerPics = answerPics;
    }
}

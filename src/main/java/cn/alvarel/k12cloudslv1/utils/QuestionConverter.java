/*
 * Converts question data from several module responses into one list of QuesionTypeModel and
 * stores it in SessionCache.questionTypes, replacing the list there. Each from method maps its own
 * model's fields onto the same setters, flattening grouped questions in order, then calls
 * setQuestionList; fromQuestionJson and fromDaoXueDetail also store that list in
 * SessionCache.cachedQuestionTypes. On null or empty input a method returns before storing, so the
 * previous list stays cached.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.response.DaoXueDetailModel;
import cn.alvarel.k12cloudslv1.response.KaoShiExplainModel;
import cn.alvarel.k12cloudslv1.response.LianXiExplainModel;
import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;
import cn.alvarel.k12cloudslv1.response.QuestionJsonModel;
import cn.alvarel.k12cloudslv1.response.XiTiKuJsonModel;
import cn.alvarel.k12cloudslv1.response.YueJuanJsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 解决问题类型转换
 *      不同模块之间的问题类型转换
 */
public class QuestionConverter {

    /**
     * 课堂练习
     */
    public static void fromQuestionJson(List<QuestionJsonModel.QuestionsBean> jsonModels) {
        if (jsonModels == null || jsonModels.size() == 0) {
            return;
        }

        List<QuesionTypeModel> questions = new ArrayList<>();
        for (QuestionJsonModel.QuestionsBean jsonModel : jsonModels) {
            QuesionTypeModel typeModel = new QuesionTypeModel();
            typeModel.setUuid(jsonModel.getUuid());
            typeModel.setNumber(jsonModel.getNumber());
            // Questions from this source carry no score, so an empty string is stored.
            typeModel.setScore("");
            typeModel.setType(jsonModel.getType());
            typeModel.setAnalysis(jsonModel.getParse());
            typeModel.setAnswer(jsonModel.getAnswer());
            typeModel.setBody(jsonModel.getTitle());
            typeModel.setOptionNum(jsonModel.getOptions());
            typeModel.setRate(jsonModel.getRate());
            questions.add(typeModel);
        }

        // Both cache fields end up referring to this one list object, so a change through either
        // is seen by the other.
        setQuestionList(questions);
        setSecondaryQuestionList(questions, 1);
    }

    /**
     * 习题库
     */
    public static void fromXiTiKu(List<XiTiKuJsonModel.SectionsBean> jsonModels) {
        if (jsonModels == null || jsonModels.size() == 0) {
            return;
        }

        List<QuesionTypeModel> questions = new ArrayList<>();
        for (XiTiKuJsonModel.SectionsBean xiTiKuJsonModel : jsonModels) {
            // Sections without questions are skipped; the rest are flattened into one list in
            // section order.
            if (xiTiKuJsonModel.getQuestions() == null || xiTiKuJsonModel.getQuestions().size() == 0) {
                continue;
            }

            for (XiTiKuJsonModel.SectionsBean.QuestionsBean question : xiTiKuJsonModel.getQuestions()) {
                QuesionTypeModel typeModel = new QuesionTypeModel();
                typeModel.setUuid(question.getUuid());
                typeModel.setNumber(question.getNumber());
                typeModel.setScore(question.getScore());
                typeModel.setType(question.getType());
                typeModel.setAnalysis(question.getAnalysis());
                // The correct answer comes from getCorrect here, not getAnswer.
                typeModel.setAnswer(question.getCorrect());
                typeModel.setBody(question.getBody());
                typeModel.setOptionNum(question.getOptionNum());
                typeModel.setRate(question.getRate());
                questions.add(typeModel);
            }

        }

        setQuestionList(questions);
    }


    /**
     * 阅卷
     */
    public static void fromYueJuan(List<YueJuanJsonModel.ListBean> jsonModels) {
        if (jsonModels == null || jsonModels.size() == 0) {
            return;
        }

        List<QuesionTypeModel> questions = new ArrayList<>();
        for (YueJuanJsonModel.ListBean xiTiKuJsonModel : jsonModels) {
            if (xiTiKuJsonModel.getItem_list() == null || xiTiKuJsonModel.getItem_list().size() == 0) {
                continue;
            }

            for (YueJuanJsonModel.ListBean.ItemListBean question : xiTiKuJsonModel.getItem_list()) {
                QuesionTypeModel typeModel = new QuesionTypeModel();
                typeModel.setUuid(question.getItem_id() + "");
                // The number arrives as a string; a non-numeric one makes Integer.parseInt throw,
                // and with no catch here the exception reaches the caller and the cache keeps its
                // old list.
                typeModel.setNumber(Integer.parseInt(question.getNumber()));
                typeModel.setScore(question.getScore());
                // The type is taken from the enclosing group, so every item in a group shares it.
                typeModel.setType(xiTiKuJsonModel.getQuestion_type());
                typeModel.setAnalysis("");
                typeModel.setAnswer(question.getAnswer());
                typeModel.setBody("");
                typeModel.setMissingScore(question.getScore_missed());
                // Option count is the length of the options string with commas removed: "A,B,C,D"
                // gives 4.
                typeModel.setOptionNum(question.getOptions().replace(",", "").length());
                typeModel.setRate(question.getRate());
                questions.add(typeModel);
            }

        }

        setQuestionList(questions);
    }

    /**
     * 练习讲解
     */
    public static void fromLianXiExplain(LianXiExplainModel result) {
        // Any exception during mapping is printed and the method returns without storing, so the
        // previous list stays cached.
        try {
            if (result == null || result.getData() == null || result.getData().getItem_list() == null || result.getData().getItem_list().size() == 0) {
                return;
            }

            List<QuesionTypeModel> questions = new ArrayList<>();
            for (LianXiExplainModel.DataBean.ItemListBean item : result.getData().getItem_list()) {
                QuesionTypeModel typeModel = new QuesionTypeModel();
                typeModel.setUuid(item.getItem_id() + "");
                typeModel.setNumber(item.getNumber());
                typeModel.setScore("");
                typeModel.setType(item.getQuestion_type());
                typeModel.setAnalysis(item.getParse());
                typeModel.setAnswer(item.getAnswer());
                typeModel.setBody(item.getTitle());
                typeModel.setOptionNum(item.getOptions().replace(",", "").length());
                // The correct rate gets a percent sign: "85" becomes "85%", while a null or empty
                // value becomes "".
                typeModel.setRate(TextUtils.isEmpty(item.getCorrect()) ? "" : item.getCorrect() + "%");
                questions.add(typeModel);
            }

            setQuestionList(questions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 考试讲解
     */
    public static void fromKaoShiExplain(KaoShiExplainModel result) {
        if (result == null || result.getData() == null || result.getData().getQuestion_list() == null || result.getData().getQuestion_list().size() == 0) {
            return;
        }

        // 转换
        List<QuesionTypeModel> questions = new ArrayList<>();

        for (KaoShiExplainModel.DataEntity.QuestionListEntity xiTiKuJsonModel : result.getData().getQuestion_list()) {
            if (xiTiKuJsonModel.getItem_list() == null || xiTiKuJsonModel.getItem_list().size() == 0) {
                continue;
            }

            for (KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity question : xiTiKuJsonModel.getItem_list()) {
                QuesionTypeModel typeModel = new QuesionTypeModel();
                typeModel.setUuid(question.getItem_id() + "");
                // The number is read from getInumber, and the type below from the enclosing
                // question group.
                typeModel.setNumber(question.getInumber());
                typeModel.setScore(question.getScore());  // 分数
                typeModel.setType(xiTiKuJsonModel.getType());
                typeModel.setAnalysis(question.getParse());
                typeModel.setAnswer(question.getAnswer());
                typeModel.setBody(question.getTitle());
                typeModel.setOptionNum(question.getOptions().replace(",", "").length());
                typeModel.setRate(TextUtils.isEmpty(question.getCorrect()) ? "" : question.getCorrect() + "%");
                questions.add(typeModel);
            }

        }

        setQuestionList(questions);
    }


    /**
     * 导学圈
     */
    public static void fromDaoXueDetail(List<DaoXueDetailModel.DataBean.QuestionListBean> jsonModels) {
        if (jsonModels == null || jsonModels.size() == 0) {
            return;
        }

        List<QuesionTypeModel> questions = new ArrayList<>();
        for (DaoXueDetailModel.DataBean.QuestionListBean jsonModel : jsonModels) {
            QuesionTypeModel typeModel = new QuesionTypeModel();
            typeModel.setUuid(jsonModel.getUuid());
            typeModel.setNumber(jsonModel.getNumber());
            typeModel.setScore("");
            typeModel.setType(jsonModel.getType());
            typeModel.setAnalysis(jsonModel.getParse());
            typeModel.setAnswer(jsonModel.getAnswer());
            typeModel.setBody(jsonModel.getTitle());
            typeModel.setOptionNum(jsonModel.getOptions());
            // Unlike the two explain converters, the rate is stored as given, with no percent sign
            // added.
            typeModel.setRate(jsonModel.getCorrect());
            questions.add(typeModel);
        }

        setQuestionList(questions);
        setSecondaryQuestionList(questions, 9);
    }


    /**
     * 问题列表写入摘要
     */
    public static void setQuestionList(List<QuesionTypeModel> qstList) {
        // Stores the reference itself, so later changes to qstList show through the cache.
        SessionCache.questionTypes = qstList;
    }

    /**
     * 写入问题摘要
     */
    private static void setSecondaryQuestionList(List<QuesionTypeModel> questionList, int tabIndex) {
        SessionCache.cachedQuestionTypes = questionList;
    }
}

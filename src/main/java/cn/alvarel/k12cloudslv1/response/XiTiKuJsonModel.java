/*
 * Holds an exercise paper as a tree. The paper has course, name, questionNum and score strings, a
 * list of contexts and a list of sections, each section has body, category, order, score, flags
 * and questions, and each question may hold further questions in optionalQuestioins. Every level
 * is Serializable, so the whole tree goes through Java serialization, and Gson reads and writes
 * each level by field name. ContextsEntity and QuestionsBean both carry a contextId, a boxed
 * Integer in the first and an int in the second, so matching them needs unboxing or equals.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class XiTiKuJsonModel implements Serializable {
    @Expose private List<XiTiKuJsonModel.ContextsEntity> contexts;
    @Expose private List<XiTiKuJsonModel.SectionsBean> sections;
    @Expose private String course;
    @Expose private String name;
    /**
     * questionNum and score are Strings at paper level, so a total such as 100 is stored as "100"
     * and must be parsed before any arithmetic.
     */
    @Expose private String questionNum;
    @Expose private String score;

    public List<XiTiKuJsonModel.ContextsEntity> getContexts() {
        return contexts;
    }

    public void setContexts(List<XiTiKuJsonModel.ContextsEntity> contexts) {
        this.contexts = contexts;
    }

    public List<XiTiKuJsonModel.SectionsBean> getSections() {
        return sections;
    }

    public void setSections(List<XiTiKuJsonModel.SectionsBean> sections) {
        this.sections = sections;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * One entry of contexts, made of a content string and its contextId.
     */
    public static class ContextsEntity implements Serializable {
        @Expose private String content;
        /**
         * contextId is a boxed Integer, so it is null when absent, while QuestionsBean.contextId
         * reads 0 in that case. Unboxing a null one to compare them throws NullPointerException.
         */
        @Expose private Integer contextId;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Integer getContextId() {
            return contextId;
        }

        public void setContextId(Integer contextId) {
            this.contextId = contextId;
        }
    }

    /**
     * One section of the paper, holding its questions together with section-level body, category,
     * order and score.
     */
    public static class SectionsBean implements Serializable {
        @Expose private String body;
        @Expose private String category;
        /**
         * order is a String in a section but an int in a question, so Gson writes "2" here and 2
         * there.
         */
        @Expose private String order;
        @Expose private List<XiTiKuJsonModel.SectionsBean.QuestionsBean> questions;
        @Expose private String score;
        /**
         * hasOptionalQuestion and isAdditionalQuestions have setters but no getters, so their
         * values leave this object only through serialization.
         */
        @Expose private boolean hasOptionalQuestion;
        /**
         * Gson takes the key from the field name, so this goes out as "isAdditionalQuestions"
         * whatever the accessors are called.
         */
        @Expose private boolean isAdditionalQuestions;
        /**
         * getbType and setbType keep the lower-case b after get and set, and Gson ignores
         * accessors and writes the key bType.
         */
        @Expose private int bType;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public List<XiTiKuJsonModel.SectionsBean.QuestionsBean> getQuestions() {
            return questions;
        }

        public void setQuestions(List<XiTiKuJsonModel.SectionsBean.QuestionsBean> questions) {
            this.questions = questions;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setHasOptionalQuestion(boolean hasOptionalQuestion) {
            this.hasOptionalQuestion = hasOptionalQuestion;
        }

        public void setIsAdditionalQuestions(boolean isAdditionalQuestions) {
            this.isAdditionalQuestions = isAdditionalQuestions;
        }

        public int getbType() {
            return bType;
        }

        public void setbType(int bType) {
            this.bType = bType;
        }

        /**
         * One question. Every field is flat except optionalQuestioins, and most fields have
         * setters, so code can build or edit a question before it is serialized again.
         */
        public static class QuestionsBean implements Serializable {
            @Expose private String analysis;
            @Expose private String body;
            @Expose private String category;
            /**
             * chooseNum, contextId, questionNum and optionalQuestioins have getters but no
             * setters, so only Gson fills them, and a question built in code leaves them at 0 or
             * null.
             */
            @Expose private int chooseNum;
            @Expose private int contextId;
            @Expose private String correct;
            @Expose private String missingScore;
            @Expose private int number;
            @Expose private int optionNum;
            /**
             * optionalQuestioins holds QuestionsBean objects of the same type, so questions can
             * nest to any depth and Gson follows them recursively. A question that contains itself
             * would make that recursion run without end.
             */
            @Expose private List<QuestionsBean> optionalQuestioins;
            @Expose private int order;
            @Expose private String questionNum;
            @Expose private String rate;
            /**
             * score, missingScore and rate are Strings, so values such as "2.5" keep their exact
             * text and any arithmetic needs parsing first.
             */
            @Expose private String score;
            @Expose private int type;
            @Expose private String uuid;
            @Expose private boolean optionalQuestion;
            /**
             * isMultiSelect is an int with a setter only, so it is written as a JSON number, while
             * optionalQuestion is a boolean with both accessors.
             */
            @Expose private int isMultiSelect;
            /**
             * getbNumber and setbNumber keep the lower-case b, and Gson writes the key bNumber
             * from the field name.
             */
            @Expose private int bNumber;

            public String getAnalysis() {
                return analysis;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public String getBody() {
                return body;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public int getChooseNum() {
                return chooseNum;
            }

            public int getContextId() {
                return contextId;
            }

            public String getCorrect() {
                return correct;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public String getMissingScore() {
                return missingScore;
            }

            public void setMissingScore(String missingScore) {
                this.missingScore = missingScore;
            }

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public int getOptionNum() {
                return optionNum;
            }

            public void setOptionNum(int optionNum) {
                this.optionNum = optionNum;
            }

            public List<QuestionsBean> getOptionalQuestioins() {
                return optionalQuestioins;
            }

            public int getOrder() {
                return order;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            public String getQuestionNum() {
                return questionNum;
            }

            public String getRate() {
                return rate;
            }

            public void setRate(String rate) {
                this.rate = rate;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public boolean isOptionalQuestion() {
                return optionalQuestion;
            }

            public void setOptionalQuestion(boolean optionalQuestion) {
                this.optionalQuestion = optionalQuestion;
            }

            public void setIsMultiSelect(int isMultiSelect) {
                this.isMultiSelect = isMultiSelect;
            }

            public int getbNumber() {
                return bNumber;
            }

            public void setbNumber(int bNumber) {
                this.bNumber = bNumber;
            }
        }
    }
}

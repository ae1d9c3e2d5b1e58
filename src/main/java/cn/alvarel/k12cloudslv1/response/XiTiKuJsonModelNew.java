/*
 * Holds a practice paper read from or written to JSON with Gson. The paper has its own name,
 * score, question count, ordering mode and course, a list of shared contexts and a list of
 * sections, and each section has its own list of questions. Data runs top-down from the paper to
 * SectionsEntity to QuestionsEntity, so a caller reaches a question through getSections() and then
 * getQuestions(). Every field is marked @Expose, so all of them are read and written even by a
 * Gson instance that skips fields without that annotation. The classes only store values and never
 * check, convert or link them.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能: 新的练习试卷Json模型
 */
public class XiTiKuJsonModelNew implements Serializable {

    /**
     * name : 【单选&多选】
     * score : 2
     * questionCount : 5
     * questionOrderMode : ordered
     * course : languages
     * contexts : []
     * sections : [{"category":"singleChoice","multiSelect":false,"order":"1","body":"单选",
     * "score":"2","beginQuestionOrder":1,"additional":false,"optional":false,"optionalScore":"0",
     * "optionalChooseNum":3,"questions":[{"uuid":"000000000000000000000001","category":"singleChoice",
     * "order":1,"body":"请选出下列变形类别不同于其他三项的选项。（）","analysis":"" +
     * "A项表示互为相反数的两个数相加，结果为0，无法准确表示两个加数的值，所以属于符号系统表征缺陷类；"+
     * "B项和C项属于字母表征的一般性质被淹没类；"+
     *"D项中把等号左边的“1×99”拆开成“1、9、9”不利于从不同角度反思分数的基本性质与解方程的关系，属于表征系统的刻板性。"+
     *"综上所述，选D。","bodyUrl":"","analysisUrl":"","score":"2","contextId":0,"optionNum":4,
     *"correct":"D","missingScore":"","itemNum":"","wordsNum":0,"course":"",
     *"courseStandard":{},"itemMark":[],"knowledgePoint":[]}]},
     *{"category":"multiChoice","multiSelect":true,"order":"2","body":"多选","score":"2","beginQuestionOrder":2,
     * "additional":false,"optional":false,"optionalScore":"0","optionalChooseNum":1,"questions":[]}]
     */

    @Expose
    private String name;
    /**
     * Kept as a String, like questionCount and the section and question scores, so any arithmetic
     * needs a parse by the caller. An absent key leaves it null, not 0.
     */
    @Expose
    private String score;
    @Expose
    private String questionCount;
    /**
     * Free text that is not checked here; the sample uses "ordered", and nothing in these classes
     * reorders questions by it.
     */
    @Expose
    private String questionOrderMode;
    /**
     * The paper's course ("languages" in the sample) is separate from each question's own course
     * field, which is empty in the sample, and the two are not tied together here.
     */
    @Expose
    private String course;
    /**
     * category : singleChoice
     * multiSelect : false
     * order : 1
     * body : 单选
     * score : 2
     * beginQuestionOrder : 1
     * additional : false
     * optional : false
     * optionalScore : 0
     * optionalChooseNum : 3
     * questions : [{"uuid":"000000000000000000000001","category":"singleChoice"}]
     */

    @Expose
    private List<ContextsEntity> contexts;
    /**
     * This is null, not an empty list, when the JSON has no "sections" key, because Gson leaves an
     * absent field at its Java default. Callers that iterate it must check for null first.
     */
    @Expose
    private List<SectionsEntity> sections;

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public void setQuestionOrderMode(String questionOrderMode) {
        this.questionOrderMode = questionOrderMode;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this model.
     */
    public void setContexts(List<ContextsEntity> contexts) {
        this.contexts = contexts;
    }

    public void setSections(List<SectionsEntity> sections) {
        this.sections = sections;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public String getQuestionOrderMode() {
        return questionOrderMode;
    }

    public String getCourse() {
        return course;
    }

    public List<ContextsEntity> getContexts() {
        return contexts;
    }

    /**
     * Returns the stored list directly, so adding or removing sections through it changes this
     * model.
     */
    public List<SectionsEntity> getSections() {
        return sections;
    }

    /**
     * One block of the paper holding questions of one kind. In the sample the first section has
     * category singleChoice with multiSelect false and the second has multiChoice with multiSelect
     * true, so the flag follows the category by data, not by any code here.
     */
    public static class SectionsEntity {
        @Expose
        private String category;
        @Expose
        private boolean multiSelect;
        /**
         * The section order is a String ("1" in the sample) while QuestionsEntity.order is an int
         * (1), matching the sample's quoted and unquoted values.
         */
        @Expose
        private String order;
        @Expose
        private String body;
        @Expose
        private String score;
        /**
         * Number of the section's first question counted across the whole paper. In the sample the
         * first section starts at 1 and holds one question, and the second starts at 2. Nothing
         * here recomputes it when questions are added or removed, so callers that edit sections
         * must keep it in step.
         */
        @Expose
        private int beginQuestionOrder;
        @Expose
        private boolean additional;
        /**
         * optional, optionalScore and optionalChooseNum are carried together. The sample has
         * optional false with optionalChooseNum 3 and 1, so a nonzero choose count does not by
         * itself mean the section is optional.
         */
        @Expose
        private boolean optional;
        @Expose
        private String optionalScore;
        @Expose
        private int optionalChooseNum;
        /**
         * uuid : 000000000000000000000001
         * category : singleChoice
         * order : 1
         * body : 请选出下列变形类别不同于其他三项的选项。（）
         * analysis :
         * bodyUrl :
         * analysisUrl :
         * score : 2
         * contextId : 0
         * optionNum : 4
         * correct : D
         * missingScore :
         * itemNum :
         * wordsNum : 0
         * course :
         * courseStandard : {}
         * itemMark : []
         * knowledgePoint : []
         */

        @Expose
        private List<QuestionsEntity> questions;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setBeginQuestionOrder(int beginQuestionOrder) {
            this.beginQuestionOrder = beginQuestionOrder;
        }

        public void setAdditional(boolean additional) {
            this.additional = additional;
        }

        public void setOptional(boolean optional) {
            this.optional = optional;
        }

        public void setOptionalScore(String optionalScore) {
            this.optionalScore = optionalScore;
        }

        public void setOptionalChooseNum(int optionalChooseNum) {
            this.optionalChooseNum = optionalChooseNum;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public String getCategory() {
            return category;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public String getOrder() {
            return order;
        }

        public String getBody() {
            return body;
        }

        public String getScore() {
            return score;
        }

        public int getBeginQuestionOrder() {
            return beginQuestionOrder;
        }

        public boolean isAdditional() {
            return additional;
        }

        public boolean isOptional() {
            return optional;
        }

        public String getOptionalScore() {
            return optionalScore;
        }

        public int getOptionalChooseNum() {
            return optionalChooseNum;
        }

        /**
         * This is null when the section's JSON has no "questions" key. The second sample section
         * shows the [] case, which gives an empty list instead.
         */
        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        /**
         * A single question inside a section. In the sample its int order (1) equals the section's
         * beginQuestionOrder for that section's first question.
         */
        public static class QuestionsEntity {
            @Expose
            private String uuid;
            @Expose
            private String category;
            @Expose
            private int order;
            @Expose
            private String body;
            /**
             * The sample fills analysis but leaves bodyUrl and analysisUrl as empty strings, so
             * callers cannot count on the URL fields being set.
             */
            @Expose
            private String analysis;
            @Expose
            private String bodyUrl;
            @Expose
            private String analysisUrl;
            @Expose
            private String score;
            /**
             * Both this class and ContextsEntity carry an int contextId; in the sample the
             * question's value is 0 while the contexts list is empty. An int cannot be null, so a
             * missing key also reads as 0.
             */
            @Expose
            private int contextId;
            /**
             * As an int it defaults to 0 when the key is absent, unlike the String fields, which
             * default to null.
             */
            @Expose
            private int optionNum;
            @Expose
            private String correct;
            @Expose
            private String missingScore;
            @Expose
            private String itemNum;
            @Expose
            private int wordsNum;
            @Expose
            private String course;
            /**
             * itemMark : []
             * knowledgePoint : []
             */

            @Expose
            private CourseStandardEntity courseStandard;
            /**
             * Declared as List<?>, so the elements stay untyped after parsing and callers must
             * check and cast each one.
             */
            @Expose
            private List<?> itemMark;
            /**
             * Handled the same untyped way as itemMark; both are empty in the sample.
             */
            @Expose
            private List<?> knowledgePoint;

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public void setBodyUrl(String bodyUrl) {
                this.bodyUrl = bodyUrl;
            }

            public void setAnalysisUrl(String analysisUrl) {
                this.analysisUrl = analysisUrl;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setContextId(int contextId) {
                this.contextId = contextId;
            }

            public void setOptionNum(int optionNum) {
                this.optionNum = optionNum;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public void setMissingScore(String missingScore) {
                this.missingScore = missingScore;
            }

            public void setItemNum(String itemNum) {
                this.itemNum = itemNum;
            }

            public void setWordsNum(int wordsNum) {
                this.wordsNum = wordsNum;
            }

            public void setCourse(String course) {
                this.course = course;
            }

            public void setCourseStandard(CourseStandardEntity courseStandard) {
                this.courseStandard = courseStandard;
            }

            public void setItemMark(List<?> itemMark) {
                this.itemMark = itemMark;
            }

            public void setKnowledgePoint(List<?> knowledgePoint) {
                this.knowledgePoint = knowledgePoint;
            }

            public String getUuid() {
                return uuid;
            }

            public String getCategory() {
                return category;
            }

            public int getOrder() {
                return order;
            }

            public String getBody() {
                return body;
            }

            public String getAnalysis() {
                return analysis;
            }

            public String getBodyUrl() {
                return bodyUrl;
            }

            public String getAnalysisUrl() {
                return analysisUrl;
            }

            public String getScore() {
                return score;
            }

            public int getContextId() {
                return contextId;
            }

            public int getOptionNum() {
                return optionNum;
            }

            public String getCorrect() {
                return correct;
            }

            public String getMissingScore() {
                return missingScore;
            }

            public String getItemNum() {
                return itemNum;
            }

            public int getWordsNum() {
                return wordsNum;
            }

            public String getCourse() {
                return course;
            }

            public CourseStandardEntity getCourseStandard() {
                return courseStandard;
            }

            public List<?> getItemMark() {
                return itemMark;
            }

            public List<?> getKnowledgePoint() {
                return knowledgePoint;
            }

            /**
             * An empty class, so Gson builds an instance for a JSON object under "courseStandard"
             * but keeps none of its members. The sample only shows {}.
             */
            public static class CourseStandardEntity {
            }
        }
    }

    /**
     * An entry in the paper-level contexts list, keyed by an int contextId. The sample list is
     * empty, so its shape is known only from these fields.
     */
    public static class ContextsEntity {
        @Expose
        private int contextId;
        @Expose
        private String content;
        @Expose
        private String contentUrl;

        public void setContextId(int contextId) {
            this.contextId = contextId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public int getContextId() {
            return contextId;
        }

        public String getContent() {
            return content;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }
}

/*
 * Nested explanation response for a test, where data holds shared passages (contexts), question
 * groups with their items, and each student's per-item answers. Items refer to a passage through
 * contextId, and answers refer to items through item_id, so matching them needs lookups across the
 * lists. Scores arrive as strings at group, item and answer level, and a few text and score fields
 * have setters for edits after parsing.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class KaoShiExplainModel {
    /**
     * A missing data key leaves getData() returning null, and each of the three inner lists is
     * null when its key is absent.
     */
    @Expose private KaoShiExplainModel.DataEntity data;

    public KaoShiExplainModel.DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        @Expose private List<KaoShiExplainModel.DataEntity.ContextsEntity> contexts;
        @Expose private List<KaoShiExplainModel.DataEntity.QuestionListEntity> question_list;
        @Expose private List<KaoShiExplainModel.DataEntity.StudentListEntity> student_list;

        public List<KaoShiExplainModel.DataEntity.ContextsEntity> getContexts() {
            return contexts;
        }

        public List<KaoShiExplainModel.DataEntity.QuestionListEntity> getQuestion_list() {
            return question_list;
        }

        public List<KaoShiExplainModel.DataEntity.StudentListEntity> getStudent_list() {
            return student_list;
        }

        /**
         * contextId here shares its name with ItemListEntity.contextId. Nothing here ensures that
         * every item's contextId has a matching passage.
         */
        public static class ContextsEntity {
            @Expose private String content;
            @Expose private int contextId;

            public String getContent() {
                return content;
            }

            public int getContextId() {
                return contextId;
            }
        }

        /**
         * number and score arrive as strings here, whereas ItemListEntity.number is an int, so
         * comparing group and item numbers needs a conversion.
         */
        public static class QuestionListEntity {
            @Expose private List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> item_list;
            @Expose private String name;
            @Expose private String number;
            @Expose private String score;
            /**
             * type has a setter, so a group's type can be changed after parsing. Its codes are not
             * defined here.
             */
            @Expose private int type;

            public List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> getItem_list() {
                return item_list;
            }

            public String getName() {
                return name;
            }

            public String getNumber() {
                return number;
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

            public static class ItemListEntity {
                @Expose private String answer;
                @Expose private int contextId;
                @Expose private String correct;
                /**
                 * inumber is the only writable number, while number stays as received. The two are
                 * separate fields, so changing one does not touch the other.
                 */
                @Expose private int inumber;
                /**
                 * item_id shares its name with AnswersEntity.item_id, which is the only field
                 * linking a student's answer to an item.
                 */
                @Expose private int item_id;
                @Expose private String key;
                @Expose private int number;
                /**
                 * optional and optional_num are plain ints, with no rule here tying them to the
                 * size of optional_sub. A missing key reads 0, and a missing list reads null.
                 */
                @Expose private int optional;
                @Expose private int optional_num;
                @Expose private List<OptionalSubEntity> optional_sub;
                /**
                 * options is a String here, unlike the int options in the builder models.
                 */
                @Expose private String options;
                @Expose private String parse;
                /**
                 * The item score is a String with a setter. Summing scores means parsing them, and
                 * a null or non-numeric value fails that parse.
                 */
                @Expose private String score;
                @Expose private String title;

                public String getAnswer() {
                    return answer;
                }

                public int getContextId() {
                    return contextId;
                }

                public String getCorrect() {
                    return correct;
                }

                public int getInumber() {
                    return inumber;
                }

                public void setInumber(int inumber) {
                    this.inumber = inumber;
                }

                public int getItem_id() {
                    return item_id;
                }

                public String getKey() {
                    return key;
                }

                public int getNumber() {
                    return number;
                }

                public int getOptional() {
                    return optional;
                }

                public int getOptional_num() {
                    return optional_num;
                }

                public List<OptionalSubEntity> getOptional_sub() {
                    return optional_sub;
                }

                public String getOptions() {
                    return options;
                }

                public String getParse() {
                    return parse;
                }

                public void setParse(String parse) {
                    this.parse = parse;
                }

                public String getScore() {
                    return score;
                }

                public void setScore(String score) {
                    this.score = score;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            
                /**
                 * Read-only: unlike its parent item's title and parse, none of number, title or
                 * parse can be changed after parsing.
                 */
                public static class OptionalSubEntity {
                    @Expose private int number;
                    @Expose private String title;
                    @Expose private String parse;

                    public int getNumber() {
                        return number;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getParse() {
                        return parse;
                    }
                }
            }
        }

        public static class StudentListEntity {
            @Expose private List<KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity> answers;
            /**
             * status is an int per student. Its values are not defined here, and an absent key
             * reads 0.
             */
            @Expose private int status;
            @Expose private int student_id;

            public List<KaoShiExplainModel.DataEntity.StudentListEntity.AnswersEntity> getAnswers() {
                return answers;
            }

            public int getStatus() {
                return status;
            }

            public int getStudent_id() {
                return student_id;
            }

            public static class AnswersEntity {
                /**
                 * answer and score are both strings, so an absent score is null, not zero.
                 */
                @Expose private String answer;
                /**
                 * Nothing here requires a student to have an answer for every item, so a lookup by
                 * item_id can find nothing.
                 */
                @Expose private int item_id;
                @Expose private String score;

                public String getAnswer() {
                    return answer;
                }

                public int getItem_id() {
                    return item_id;
                }

                public String getScore() {
                    return score;
                }
            }
        }
    }
}

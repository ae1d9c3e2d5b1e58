/*
 * Response envelope of data, msg and status, where data holds an item_list and a student_list and
 * each student holds an answers list. Every field at every level carries @Expose, and the three
 * nested classes are static, so each can be built without an enclosing instance. Item entries and
 * answer entries both carry an item_id. No code here joins the two lists, so callers relate them.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LianXiExplainModelNew implements Serializable{
    /**
     * A fixed UID keeps Java serialization compatible across compatible field changes to this
     * outer class.
     */
    private static final long serialVersionUID = -1056783430576090442L;

    /**
     * Null when the data lacks this object. Callers must check it before calling getItem_list or
     * getStudent_list.
     */
    @Expose private DataEntity data;
    @Expose private String msg;
    /**
     * An int, so a missing status reads 0 rather than null.
     */
    @Expose private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Static nested type that holds the two parallel lists. It does not implement Serializable
     * itself.
     */
    public static class DataEntity {

        /**
         * Null if absent from the data, not an empty list. The same holds for student_list.
         */
        @Expose private List<ItemListEntity> item_list;

        @Expose private List<StudentListEntity> student_list;

        public void setItem_list(List<ItemListEntity> item_list) {
            this.item_list = item_list;
        }

        public void setStudent_list(List<StudentListEntity> student_list) {
            this.student_list = student_list;
        }

        public List<ItemListEntity> getItem_list() {
            return item_list;
        }

        public List<StudentListEntity> getStudent_list() {
            return student_list;
        }

        /**
         * One item entry: item_id, number and question_type as ints, and correct, uuid and key as
         * strings.
         */
        public static class ItemListEntity {
            @Expose private int item_id;
            @Expose private int number;
            @Expose private int question_type;
            /**
             * A String, not a boolean or number, so the stored text is kept exactly as received.
             */
            @Expose private String correct;
            @Expose private String uuid;
            @Expose private String key;

            public void setItem_id(int item_id) {
                this.item_id = item_id;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public void setQuestion_type(int question_type) {
                this.question_type = question_type;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getItem_id() {
                return item_id;
            }

            public int getNumber() {
                return number;
            }

            public int getQuestion_type() {
                return question_type;
            }

            public String getCorrect() {
                return correct;
            }

            public String getUuid() {
                return uuid;
            }

            public String getKey() {
                return key;
            }
        }

        /**
         * One student entry with id, name, an int status and that student's list of answers.
         */
        public static class StudentListEntity {
            @Expose private int student_id;
            @Expose private String student_name;
            @Expose private int status;

            /**
             * Null when the student entry lacks answers, so iterate only after a null check.
             */
            @Expose private List<AnswersEntity> answers;

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public void setStudent_name(String student_name) {
                this.student_name = student_name;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setAnswers(List<AnswersEntity> answers) {
                this.answers = answers;
            }

            public int getStudent_id() {
                return student_id;
            }

            public String getStudent_name() {
                return student_name;
            }

            public int getStatus() {
                return status;
            }

            public List<AnswersEntity> getAnswers() {
                return answers;
            }

            /**
             * One answer: the item_id it refers to, the answer text, and if_right as an int.
             */
            public static class AnswersEntity {
                @Expose private int item_id;
                @Expose private String answer;
                /**
                 * Declared as int, so Gson expects a JSON number here. A JSON true or false would
                 * fail to parse into this field.
                 */
                @Expose private int if_right;

                public void setItem_id(int item_id) {
                    this.item_id = item_id;
                }

                public void setAnswer(String answer) {
                    this.answer = answer;
                }

                public void setIf_right(int if_right) {
                    this.if_right = if_right;
                }

                public int getItem_id() {
                    return item_id;
                }

                public String getAnswer() {
                    return answer;
                }

                public int getIf_right() {
                    return if_right;
                }
            }
        }
    }
}

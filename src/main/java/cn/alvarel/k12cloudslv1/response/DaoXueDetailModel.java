/*
 * Nested model of one detail response, where data holds three independent lists of questions,
 * resources and per-student answers. Question and resource entries implement Serializable, but
 * student entries do not. A student's answer relates to a question only through a uuid string, so
 * pairing them means comparing AnswersBean.uuid with QuestionListBean.uuid.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The outer object wraps data itself, so the JSON is read as {"data": {...}}. A missing data key
 * leaves getData() returning null.
 */
public class DaoXueDetailModel {
    @Expose private DaoXueDetailModel.DataBean data;

    public DaoXueDetailModel.DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Each of the three lists is null, not empty, when its key is absent, so callers that
         * iterate them need a null check.
         */
        @Expose private List<DaoXueDetailModel.DataBean.QuestionListBean> question_list;
        @Expose private List<DaoXueDetailModel.DataBean.ResourceListBean> resource_list;
        @Expose private List<DaoXueDetailModel.DataBean.StudentListBean> student_list;

        public List<DaoXueDetailModel.DataBean.QuestionListBean> getQuestion_list() {
            return question_list;
        }

        public List<DaoXueDetailModel.DataBean.ResourceListBean> getResource_list() {
            return resource_list;
        }

        public List<DaoXueDetailModel.DataBean.StudentListBean> getStudent_list() {
            return student_list;
        }

        /**
         * All fields are String, int or boolean, so default Java serialization handles this class
         * without further setup.
         */
        public static class QuestionListBean implements Serializable {
            @Expose private String answer;
            /**
             * correct, parse, title and number have setters, so callers can replace values after
             * parsing. answer, options, title_key, parse_key, type and uuid stay as received.
             */
            @Expose private String correct;
            @Expose private int number;
            @Expose private int options;
            @Expose private String parse;
            @Expose private String parse_key;
            @Expose private String title;
            @Expose private String title_key;
            @Expose private int type;
            /**
             * uuid shares its name with AnswersBean.uuid, which is the only field linking a
             * student answer to a question.
             */
            @Expose private String uuid;
            /**
             * expand starts false unless the JSON carries it, and setExpand changes it afterwards.
             */
            @Expose private boolean expand;

            public String getAnswer() {
                return answer;
            }

            public String getCorrect() {
                return correct;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public int getOptions() {
                return options;
            }

            public String getParse() {
                return parse;
            }

            public void setParse(String parse) {
                this.parse = parse;
            }

            public String getParse_key() {
                return parse_key;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle_key() {
                return title_key;
            }

            public int getType() {
                return type;
            }

            public String getUuid() {
                return uuid;
            }

            public boolean isExpand() {
                return expand;
            }

            public void setExpand(boolean expand) {
                this.expand = expand;
            }
        }

        /**
         * Serializable like the question entries. path is the only writable field, so callers can
         * swap the server path for another value after parsing.
         */
        public static class ResourceListBean implements Serializable {
            @Expose private String file_key;
            @Expose private String file_type;
            @Expose private String path;
            /**
             * sha1 is stored as text only, and nothing here checks a file against it.
             */
            @Expose private String sha1;
            @Expose private String title;

            public String getFile_key() {
                return file_key;
            }

            public String getFile_type() {
                return file_type;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getSha1() {
                return sha1;
            }

            public String getTitle() {
                return title;
            }
        }

        /**
         * Not Serializable, unlike its two sibling entry types, so a StudentListBean cannot go
         * through Java serialization.
         */
        public static class StudentListBean {
            @Expose private List<DaoXueDetailModel.DataBean.StudentListBean.AnswersBean> answers;
            @Expose private int student_id;

            public List<DaoXueDetailModel.DataBean.StudentListBean.AnswersBean> getAnswers() {
                return answers;
            }

            public int getStudent_id() {
                return student_id;
            }

            public static class AnswersBean {
                @Expose private String answer;
                /**
                 * is_right is an int rather than a boolean. Its values are not defined here, and
                 * an absent key gives 0.
                 */
                @Expose private int is_right;
                @Expose private String uuid;

                public String getAnswer() {
                    return answer;
                }

                public int getIs_right() {
                    return is_right;
                }

                public String getUuid() {
                    return uuid;
                }
            }
        }
    }
}

/*
 * Reads a downloaded questionnaire made of a title and a list of questions, each with content, id,
 * number, options and type. It has only getters, so Gson fills the fields and callers only read
 * them.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WjdcDownloadModel {
    @Expose private List<WjdcDownloadModel.QuestionEntity> question;
    @Expose private String title;

    public List<WjdcDownloadModel.QuestionEntity> getQuestion() {
        return question;
    }

    public String getTitle() {
        return title;
    }

    public static class QuestionEntity {
        @Expose private String content;
        @Expose private int id;
        @Expose private int number;
        /**
         * Primitive ints here read as 0 when their key is missing from the JSON.
         */
        @Expose private int options;
        @Expose private int type;

        public String getContent() {
            return content;
        }

        public int getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        public int getOptions() {
            return options;
        }

        public int getType() {
            return type;
        }
    }
}

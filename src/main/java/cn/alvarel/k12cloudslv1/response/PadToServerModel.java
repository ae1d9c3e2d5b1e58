/*
 * Builds an outgoing message from check, cmd, name, UFlag and a list of QuestionsBean. Every field
 * has only a setter, so an instance is filled in code and then turned into JSON by Gson, which
 * reads the fields by reflection.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PadToServerModel {
    @Expose private int check;
    @Expose private int cmd;
    @Expose private String name;
    @Expose private List<PadToServerModel.QuestionsBean> questions;
    /**
     * Under Gson's default naming the JSON key is UFlag exactly, with both leading capitals.
     */
    @Expose private int UFlag;

    public void setCheck(int check) {
        this.check = check;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestions(List<PadToServerModel.QuestionsBean> questions) {
        this.questions = questions;
    }

    public void setUFlag(int UFlag) {
        this.UFlag = UFlag;
    }

    /**
     * One question entry with content text, a String number and an int type. Fields that are never
     * set go out as null or 0.
     */
    public static class QuestionsBean {
        @Expose private String content;
        @Expose private String number;
        @Expose private int type;

        public void setContent(String content) {
            this.content = content;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}

/*
 * Builds an outgoing message from cmd, course, name, cType and a list of QuestionsBean, each of
 * which holds three ints. Every field has only a setter, so an instance is filled and then handed
 * to Gson. Fields never set go out as 0 or null.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class NewPadToServerModel {
    @Expose private int cmd;
    @Expose private int course;
    @Expose private String name;
    @Expose private List<NewPadToServerModel.QuestionsBean> questions;
    /**
     * Under Gson's default naming the JSON key is exactly cType, with a lowercase c, and the
     * setter is spelled setcType to match.
     */
    @Expose private int cType;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestions(List<NewPadToServerModel.QuestionsBean> questions) {
        this.questions = questions;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }

    /**
     * Holds bnum, snum and type as ints exactly as set; this class assigns them no meaning.
     */
    public static class QuestionsBean {
        @Expose private int bnum;
        @Expose private int snum;
        @Expose private int type;

        public void setBnum(int bnum) {
            this.bnum = bnum;
        }

        public void setSnum(int snum) {
            this.snum = snum;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}

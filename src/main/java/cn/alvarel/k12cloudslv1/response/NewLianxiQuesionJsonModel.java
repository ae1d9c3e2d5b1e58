/*
 * Holds a question set with a name, a type_id and item_list. name and type_id have setters and no
 * getters, so code fills them and Gson reads them by reflection when it writes the JSON.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class NewLianxiQuesionJsonModel {
    @Expose private List<NewLianxiQuesionJsonModel.ItemListBean> item_list;
    @Expose private String name;
    @Expose private int type_id;

    public List<NewLianxiQuesionJsonModel.ItemListBean> getItem_list() {
        return item_list;
    }

    /**
     * Stores the caller's list by reference without copying it.
     */
    public void setItem_list(List<NewLianxiQuesionJsonModel.ItemListBean> item_list) {
        this.item_list = item_list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    /**
     * A single item in which question_uuid is the only field with a getter. The others are
     * write-only, so the class is used to build output rather than to inspect parsed input.
     */
    public static class ItemListBean {
        @Expose private String answer;
        /**
         * A float, so Gson writes it as a JSON number with float precision, and a value such as
         * 2.5f comes out as 2.5.
         */
        @Expose private float full_score;
        @Expose private String number;
        @Expose private String options;
        @Expose private String question_uuid;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setFull_score(float full_score) {
            this.full_score = full_score;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public void setQuestion_uuid(String question_uuid) {
            this.question_uuid = question_uuid;
        }

        public String getQuestion_uuid() {
            return question_uuid;
        }
    }
}

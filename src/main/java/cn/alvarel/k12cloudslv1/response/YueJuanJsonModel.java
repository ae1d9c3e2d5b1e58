/*
 * Maps a JSON response into a two-level list. Each ListBean carries question_name, question_type,
 * a score string and its own item_list, and each ItemListBean carries the per-item fields. Gson
 * fills the fields by name. The few setters let calling code overwrite question_type, score, BNum,
 * rate and type after parsing, while the other fields keep what was read.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class YueJuanJsonModel {
    @Expose private List<YueJuanJsonModel.ListBean> list;

    public List<YueJuanJsonModel.ListBean> getList() {
        return list;
    }

    public static class ListBean {
        @Expose private List<YueJuanJsonModel.ListBean.ItemListBean> item_list;
        @Expose private String question_name;
        /**
         * Stays 0 when the JSON has no question_type key, because Gson leaves absent fields at
         * their default.
         */
        @Expose private int question_type;
        /**
         * Kept as a string, so any arithmetic on it needs parsing by the caller, and a missing key
         * leaves it null.
         */
        @Expose private String score;

        public List<YueJuanJsonModel.ListBean.ItemListBean> getItem_list() {
            return item_list;
        }

        public String getQuestion_name() {
            return question_name;
        }

        public int getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(int question_type) {
            this.question_type = question_type;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public static class ItemListBean {
            @Expose private String answer;
            /**
             * The capitalized name BNum must match the JSON key exactly, since Gson maps by field
             * name unless a naming policy or SerializedName says otherwise.
             */
            @Expose private int BNum;
            @Expose private String item_id;
            @Expose private String number;
            @Expose private String options;
            @Expose private String rate;
            @Expose private String score;
            @Expose private String score_missed;
            @Expose private int type;

            public String getAnswer() {
                return answer;
            }

            public int getBNum() {
                return BNum;
            }

            public void setBNum(int BNum) {
                this.BNum = BNum;
            }

            public String getItem_id() {
                return item_id;
            }

            public String getNumber() {
                return number;
            }

            public String getOptions() {
                return options;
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

            public String getScore_missed() {
                return score_missed;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}

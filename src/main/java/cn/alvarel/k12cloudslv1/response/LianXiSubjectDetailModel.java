/*
 * Maps a question list where every field of each item, number included, is a String with a getter
 * only, so the values are fixed once Gson has parsed them.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LianXiSubjectDetailModel {
    @Expose private List<LianXiSubjectDetailModel.ItemListEntity> item_list;

    public List<LianXiSubjectDetailModel.ItemListEntity> getItem_list() {
        return item_list;
    }

    public static class ItemListEntity {
        @Expose private String answer;
        @Expose private String correct;
        /**
         * Gson's String adapter accepts either a JSON string or a JSON number here and stores the
         * text, so no numeric parsing happens.
         */
        @Expose private String number;
        @Expose private String parse;
        @Expose private String title;

        public String getAnswer() {
            return answer;
        }

        public String getCorrect() {
            return correct;
        }

        public String getNumber() {
            return number;
        }

        public String getParse() {
            return parse;
        }

        public String getTitle() {
            return title;
        }
    }
}

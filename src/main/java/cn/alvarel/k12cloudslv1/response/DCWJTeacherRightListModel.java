/*
 * List of entries parsed from JSON, each with a count, id, publish time, status and title. Each
 * entry also has two fields, update and downState, that callers can overwrite after parsing.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DCWJTeacherRightListModel {
    @Expose private List<DCWJTeacherRightListModel.ListEntity> list;

    public List<DCWJTeacherRightListModel.ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        @Expose private int count;
        @Expose private int id;
        @Expose private String publish_time;
        /**
         * status is a plain int, so a missing key becomes 0 and cannot be told apart from a real
         * 0.
         */
        @Expose private int status;
        @Expose private String title;
        @Expose private String update;
        @Expose private boolean downState;

        public int getCount() {
            return count;
        }

        public int getId() {
            return id;
        }

        public String getPublish_time() {
            return publish_time;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getUpdate() {
            return update;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public boolean isDownState() {
            return downState;
        }

        public void setDownState(boolean downState) {
            this.downState = downState;
        }
    }
}

/*
 * Maps a JSON response holding two separate lists: one of ListBean (exam_id, name) and one of
 * StudentListBean (device_sn, id, name, sequence_no, user_id). Both are read-only after Gson fills
 * them. The outer class and both element types implement Serializable, so the whole response can
 * be serialized as one object graph.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class YueJuanListModel implements Serializable {
    @Expose private List<YueJuanListModel.ListBean> list;
    /**
     * The capital L in student_List has to match the JSON key, since Gson maps by field name; a
     * key spelled student_list would leave this null.
     */
    @Expose private List<YueJuanListModel.StudentListBean> student_List;

    public List<YueJuanListModel.ListBean> getList() {
        return list;
    }

    public List<YueJuanListModel.StudentListBean> getStudent_List() {
        return student_List;
    }

    public static class ListBean implements Serializable {
        @Expose private int exam_id;
        @Expose private String name;

        public int getExam_id() {
            return exam_id;
        }

        public String getName() {
            return name;
        }
    }

    public static class StudentListBean implements Serializable {
        @Expose private String device_sn;
        @Expose private int id;
        @Expose private String name;
        @Expose private String sequence_no;
        @Expose private String user_id;

        public String getDevice_sn() {
            return device_sn;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}

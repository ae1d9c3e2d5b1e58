/*
 * Reads a list of grade entries, each with a grade id, grade name and semester id, through getters
 * only.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class XiTiKuBottomGradeModel {
    @Expose private List<XiTiKuBottomGradeModel.ListEntity> list;

    public List<XiTiKuBottomGradeModel.ListEntity> getList() {
        return list;
    }

    /**
     * ListEntity is Serializable while the outer class is not, so single entries can be passed by
     * Java serialization but the wrapper cannot.
     */
    public static class ListEntity implements Serializable {
        @Expose private int grade_id;
        @Expose private String grade_name;
        @Expose private int semester_id;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public int getSemester_id() {
            return semester_id;
        }
    }
}

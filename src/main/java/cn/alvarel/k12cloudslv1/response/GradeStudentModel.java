/*
 * Grade and class tree: a list of grades, each with an id, a name and its own classes. All three
 * levels are Serializable, so the whole tree can go through Java serialization, and nothing can be
 * set after parsing.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class GradeStudentModel implements Serializable {
    @Expose private List<GradeStudentModel.GradeListBean> grade_list;

    public List<GradeStudentModel.GradeListBean> getGrade_list() {
        return grade_list;
    }

    public static class GradeListBean implements Serializable {
        @Expose private List<GradeStudentModel.GradeListBean.ClassListBean> class_list;
        /**
         * grade_id and class_id are ints that read 0 when the key is absent, so an id of 0 cannot
         * be told apart from a missing one.
         */
        @Expose private int grade_id;
        @Expose private String grade_name;

        public List<GradeStudentModel.GradeListBean.ClassListBean> getClass_list() {
            return class_list;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public static class ClassListBean implements Serializable {
            @Expose private int class_id;
            @Expose private String class_name;

            public int getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }
        }
    }
}

/*
 * Maps a JSON object whose "class" array lists classes, each with its id and a list of students
 * carrying device_sn, id, name, sequence_no and user_id. Gson fills the private fields by
 * reflection, so the model needs only getters and is read-only to the rest of the code.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StudentModel {
    /**
     * Gson reads and writes this field under the key "class", which cannot be a Java field name.
     */
    @Expose
    @SerializedName("class")
    private List<ClassBean> classX;

    public List<ClassBean> getClassX() {
        return classX;
    }

    public static class ClassBean {
        @Expose private int id;
        @Expose private List<StudentBean> student;

        public int getId() {
            return id;
        }

        public List<StudentBean> getStudent() {
            return student;
        }

        /**
         * A key missing from a student's JSON leaves its String null and its id at 0.
         */
        public static class StudentBean {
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
}

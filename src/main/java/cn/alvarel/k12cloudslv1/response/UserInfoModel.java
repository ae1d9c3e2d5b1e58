/*
 * Maps a user profile with avatar, name, school name, sex and teacher_id, plus a list of classes,
 * each with a grade name, id, name and a list of courses made of id and name. All three levels
 * implement Serializable, so the whole tree can be passed by Java serialization. A nested type
 * that did not implement it would make that fail with NotSerializableException.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfoModel implements Serializable {
    @Expose private String avatar;
    /**
     * Gson maps the JSON key "class" to this field because class is a reserved word in Java.
     */
    @Expose
    @SerializedName("class")
    private List<UserInfoModel.ClassEntity> classX;
    @Expose private String name;
    @Expose private String school_name;
    /**
     * sex is an int read exactly as sent, and nothing here limits its values.
     */
    @Expose private int sex;
    @Expose private int teacher_id;

    public String getAvatar() {
        return avatar;
    }

    public List<UserInfoModel.ClassEntity> getClassX() {
        return classX;
    }

    public String getName() {
        return name;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getSex() {
        return sex;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public static class ClassEntity implements Serializable {
        @Expose private List<UserInfoModel.ClassEntity.CourseEntity> course;
        @Expose private String grade_name;
        @Expose private int id;
        @Expose private String name;

        public List<UserInfoModel.ClassEntity.CourseEntity> getCourse() {
            return course;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public static class CourseEntity implements Serializable {
            @Expose private int id;
            @Expose private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}

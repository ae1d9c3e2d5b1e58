/*
 * Teacher tree filled by Gson. The top-level detail is one DetailEntity, and each letter group
 * holds its own DetailEntity list, so the same type appears at both levels.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The teachers of the school for the questionnaire screen: the current teacher (detail) and the
 * others grouped by the first letter of their names.
 */
public class DCWJTeacherLeftListModel {
    @Expose private DetailEntity detail;
    @Expose private List<ListEntity> list;

    public DetailEntity getDetail() {
        return detail;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /**
         * first_letter is kept as a raw string, and nothing here checks that it is a single letter
         * or that the groups are sorted or unique.
         */
        @Expose private String first_letter;
        @Expose private List<DetailEntity> detail;

        public String getFirst_letter() {
            return first_letter;
        }

        public List<DetailEntity> getDetail() {
            return detail;
        }
    }

    public static class DetailEntity {
        @Expose private String teacher_id;
        @Expose private String name;
        /**
         * click is the only writable field. It reads false when the JSON omits it, and setClick
         * lets callers flag an entry after parsing.
         */
        @Expose private boolean click;

        public String getTeacher_id() {
            return teacher_id;
        }

        public String getName() {
            return name;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }
}

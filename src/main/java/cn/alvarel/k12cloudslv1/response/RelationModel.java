/*
 * Holds a list of RelationListEntity entries together with a kid and a userName. Only list is
 * marked @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation fills just
 * the list from JSON, and kid and userName must be set in code. Every entity field is @Expose, and
 * its field names are the JSON keys.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RelationModel implements Serializable {

    /**
     * The stream's version id must equal this value, or deserialization fails.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The list has no initializer, so getList returns null until setList or deserialization
     * assigns it, and callers must check for null.
     */
    @Expose
    private ArrayList<RelationListEntity> list;

    private String kid;


    public String getUserName() {
        return userName;
    }

    private String userName;

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setList(ArrayList<RelationListEntity> list) {
        this.list = list;
    }

    public ArrayList<RelationListEntity> getList() {
        return list;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    /**
     * Being a static nested class, an entry can be created and serialized without an enclosing
     * RelationModel, and it carries its own version id.
     */
    public static class RelationListEntity implements Serializable {
        private static final long serialVersionUID = -5797692830770211556L;
        @Expose
        private String domain;
        @Expose
        private String school_name;
        /**
         * user_type and status are ints, so a key missing from the JSON leaves them at 0.
         */
        @Expose
        private int user_type;
        @Expose
        private int status;
        @Expose
        private String school_token;
        @Expose
        private String name;
        @Expose
        private String user_id;
        @Expose
        private String school_code;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setSchool_code(String school_code) {
            this.school_code = school_code;
        }

        public String getSchool_name() {
            return school_name;
        }

        public int getUser_type() {
            return user_type;
        }

        public int getStatus() {
            return status;
        }

        public String getSchool_token() {
            return school_token;
        }

        public String getName() {
            return name;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getSchool_code() {
            return school_code;
        }
    }
}

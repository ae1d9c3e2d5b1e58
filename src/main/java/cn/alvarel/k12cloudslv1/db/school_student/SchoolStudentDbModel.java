/*
 * Plain entity holding one row of the SCHOOL_STUDENT_DB_MODEL table, filled and read back by
 * SchoolStudentDbModelDao through the full constructor and the setters.
 */
package cn.alvarel.k12cloudslv1.db.school_student;

/**
 * 阅卷考试的学生名单
 */
public class SchoolStudentDbModel {

    /**
     * Row id, null until the DAO inserts the row and writes back the row id SQLite assigned, which
     * is why it is a boxed Long.
     */
    private Long id;
    /**
     * class_id and student_id are primitive ints, so they are never null and are 0 when unset; the
     * table declares both columns NOT NULL to match.
     */
    private int class_id;
    private int student_id;
    private String user_id;
    private String name;
    private String sequence_no;
    private String device_sn;

    public SchoolStudentDbModel() {
    }

    /**
     * Argument order matches the column order the DAO reads, from _id at cursor offset 0 to
     * DEVICE_SN at offset 6, so reordering parameters would shift values into the wrong fields.
     */
    public SchoolStudentDbModel(Long id, int class_id, int student_id, String user_id, String name, String sequence_no, String device_sn) {
        this.id = id;
        this.class_id = class_id;
        this.student_id = student_id;
        this.user_id = user_id;
        this.name = name;
        this.sequence_no = sequence_no;
        this.device_sn = device_sn;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }
}

/*
 * Entity for one STUDENT_ANSWER_MODEL row with one field per column; StudentAnswerModelDao fills
 * it through the fifteen-argument constructor or the setters and reads it back through the
 * getters.
 */
package cn.alvarel.k12cloudslv1.db.studentanswer;

/**
 * 学生作答记录
 */
public class StudentAnswerModel {

    /**
     * Null until inserted; the DAO then sets it to the SQLite row id.
     */
    private Long id;
    /**
     * Like the other String fields, may be null; the DAO stores null as SQL NULL and reads NULL
     * back as null.
     */
    private String uuid;
    private String ketang_uuid;
    /**
     * These five ids are primitive ints, so an unset value is 0; their columns are NOT NULL and
     * always bound.
     */
    private int class_id;
    private int module_id;
    private int course_id;
    private int book_id;
    private int press_id;
    private String create_time;
    private String sequence_no;
    /**
     * Unlike class_id above and the student_id of the roster entities, this is a String, stored in
     * a TEXT column.
     */
    private String student_id;
    private String user_id;
    private String stu_answer;
    /**
     * A boxed Integer so it can stay null; the DAO stores it in a nullable INTEGER column named
     * RIGHT.
     */
    private Integer right;
    /**
     * Kept as a String and stored as TEXT, not as a number.
     */
    private String score;

    public StudentAnswerModel() {
    }

    /**
     * Argument order equals the DAO's column order, from id at cursor offset 0 to score at offset
     * 14; class_id through press_id are all int, so swapping two of them would compile and
     * silently misplace values.
     */
    public StudentAnswerModel(Long id, String uuid, String ketang_uuid, int class_id, int module_id, int course_id, int book_id, int press_id, String create_time, String sequence_no, String student_id, String user_id, String stu_answer, Integer right, String score) {
        this.id = id;
        this.uuid = uuid;
        this.ketang_uuid = ketang_uuid;
        this.class_id = class_id;
        this.module_id = module_id;
        this.course_id = course_id;
        this.book_id = book_id;
        this.press_id = press_id;
        this.create_time = create_time;
        this.sequence_no = sequence_no;
        this.student_id = student_id;
        this.user_id = user_id;
        this.stu_answer = stu_answer;
        this.right = right;
        this.score = score;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKetang_uuid() {
        return ketang_uuid;
    }

    public void setKetang_uuid(String ketang_uuid) {
        this.ketang_uuid = ketang_uuid;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getPress_id() {
        return press_id;
    }

    public void setPress_id(int press_id) {
        this.press_id = press_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStu_answer() {
        return stu_answer;
    }

    public void setStu_answer(String stu_answer) {
        this.stu_answer = stu_answer;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

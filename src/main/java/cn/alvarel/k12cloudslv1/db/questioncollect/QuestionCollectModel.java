/*
 * Entity for one collected question record. It holds a Long row id, two uuid strings, five int
 * ids, a text create time, an int number, a nullable Integer type, the answer text and a right
 * rate kept as text. QuestionCollectModelDao maps each field to a column of QUESTION_COLLECT_MODEL
 * in declaration order. After an insert, the DAO writes the assigned row id back into id.
 */
package cn.alvarel.k12cloudslv1.db.questioncollect;

/**
 * 收集的题目（正确率等）
 */
public class QuestionCollectModel {

    /**
     * Left null on a new record so that the insert lets SQLite choose the row id;
     * QuestionCollectModelDao then stores the chosen value here.
     */
    private Long id;
    private String uuid;
    private String ketang_uuid;
    /**
     * These int fields default to 0 and are always written, which matches their NOT NULL columns,
     * so a saved record never holds NULL in them.
     */
    private int class_id;
    private int module_id;
    private int course_id;
    private int book_id;
    private int press_id;
    private String create_time;
    /**
     * Primitive like the ids above, so it is stored as 0 if never set.
     */
    private int number;
    /**
     * An Integer, unlike the other numbers, so a missing type stays null and is stored as SQL NULL
     * in the TYPE column.
     */
    private Integer type;
    private String answer;
    /**
     * Held as a string, not a number; nothing in this class parses it.
     */
    private String right_rate;

    public QuestionCollectModel() {
    }

    public QuestionCollectModel(Long id, String uuid, String ketang_uuid, int class_id, int module_id, int course_id, int book_id, int press_id, String create_time, int number, Integer type, String answer, String right_rate) {
        this.id = id;
        this.uuid = uuid;
        this.ketang_uuid = ketang_uuid;
        this.class_id = class_id;
        this.module_id = module_id;
        this.course_id = course_id;
        this.book_id = book_id;
        this.press_id = press_id;
        this.create_time = create_time;
        this.number = number;
        this.type = type;
        this.answer = answer;
        this.right_rate = right_rate;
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRight_rate() {
        return right_rate;
    }

    public void setRight_rate(String right_rate) {
        this.right_rate = right_rate;
    }
}

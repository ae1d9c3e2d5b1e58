/*
 * Carries a questionnaire through three constructors: an empty one for Gson, one taking a title, a
 * selection type and an options list, and a full one that sets every scalar field. Most fields
 * have both a getter and a setter, so the screen state can change in place. path and totalNum can
 * be set only through the full constructor or Gson, and downLoadlist can be set but not read back.
 * The nested itemEntity and downLoadEntity are Serializable like the outer class, so the whole
 * object, lists included, can go through Java serialization.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A questionnaire of the survey screen: its options (list), the questions of a downloaded one
 * (downLoadlist, read from the file at path) and the screen state.
 */
public class WenjuanModel implements Serializable {
    @Expose private String classId;
    @Expose private int id;
    /**
     * list is null unless the three-argument constructor, setList or Gson sets it.
     */
    @Expose private List<itemEntity> list;
    @Expose private String path;
    /**
     * pos, type and state are plain ints with no range check, and any value passed in is stored as
     * is.
     */
    @Expose private int pos;
    @Expose private int selectType;
    @Expose private int state;
    @Expose private int tiJiaoNum;
    @Expose private String time;
    @Expose private String title;
    @Expose private int totalNum;
    @Expose private int type;
    @Expose private String update;
    @Expose private boolean mine;
    /**
     * mine, orTongJi and xiaFa default to false, and Gson writes them as JSON true or false.
     */
    @Expose private boolean orTongJi;
    @Expose private boolean xiaFa;
    @Expose private List<downLoadEntity> downLoadlist;

    public WenjuanModel() {
    }

    /**
     * Keeps the caller's ArrayList itself, not a copy, so later changes to that list show up in
     * this model. Every other field stays at 0, null or false.
     */
    public WenjuanModel(String title, int selectType, ArrayList<itemEntity> list) {
        this.title = title;
        this.selectType = selectType;
        this.list = list;
    }

    /**
     * Sets every field except list and downLoadlist, which stay null until their setters run.
     */
    public WenjuanModel(int id, String title, String time, int selectType, boolean orTongJi, int tiJiaoNum, int totalNum,
                        int pos, int type, int state, Boolean mine, Boolean xiaFa, String classId, String update, String path) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.selectType = selectType;
        this.orTongJi = orTongJi;
        this.tiJiaoNum = tiJiaoNum;
        this.totalNum = totalNum;
        this.pos = pos;
        this.type = type;
        this.state = state;
        // A null Boolean becomes false instead of throwing on unboxing, so mine=null gives false
        // and mine=TRUE gives true, and xiaFa is handled the same way.
        this.mine = mine != null && mine;
        this.xiaFa = xiaFa != null && xiaFa;
        this.classId = classId;
        this.update = update;
        this.path = path;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<itemEntity> getList() {
        return list;
    }

    public void setList(List<itemEntity> list) {
        this.list = list;
    }

    public String getPath() {
        return path;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTiJiaoNum() {
        return tiJiaoNum;
    }

    public void setTiJiaoNum(int tiJiaoNum) {
        this.tiJiaoNum = tiJiaoNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isOrTongJi() {
        return orTongJi;
    }

    public void setOrTongJi(boolean orTongJi) {
        this.orTongJi = orTongJi;
    }

    public boolean isXiaFa() {
        return xiaFa;
    }

    public void setXiaFa(boolean xiaFa) {
        this.xiaFa = xiaFa;
    }

    public void setDownLoadlist(List<downLoadEntity> downLoadlist) {
        this.downLoadlist = downLoadlist;
    }

    /**
     * Holds one entry of list, made of question text, a select flag, an int num, a xuanxiang
     * string and the strings left_float and right_float. Each of them can be read and written.
     */
    public static class itemEntity implements Serializable {
        @Expose private String question;
        @Expose private boolean select;
        /**
         * num defaults to 0 when never set or when missing from the JSON.
         */
        @Expose private int num;
        @Expose private String xuanxiang;
        /**
         * left_float and right_float are Strings, so a caller needing a number must parse them,
         * and Gson writes them quoted.
         */
        @Expose private String left_float;
        @Expose private String right_float;

        public itemEntity() {
        }

        /**
         * Leaves num at 0 and xuanxiang, left_float and right_float at null.
         */
        public itemEntity(String question, boolean select) {
            this.question = question;
            this.select = select;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getXuanxiang() {
            return xuanxiang;
        }

        public void setXuanxiang(String xuanxiang) {
            this.xuanxiang = xuanxiang;
        }

        public String getLeft_float() {
            return left_float;
        }

        public void setLeft_float(String left_float) {
            this.left_float = left_float;
        }

        public String getRight_float() {
            return right_float;
        }

        public void setRight_float(String right_float) {
            this.right_float = right_float;
        }
    }

    /**
     * Has the same five fields and JSON keys as WjdcDownloadModel.QuestionEntity but only setters,
     * so the Gson output of the two types matches key for key.
     */
    public static class downLoadEntity implements Serializable {
        @Expose private String content;
        @Expose private int id;
        @Expose private int number;
        @Expose private int options;
        @Expose private int type;

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}

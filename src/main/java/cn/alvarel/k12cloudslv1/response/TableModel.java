/*
 * Table entry model with name, flag and sNum strings. Each setter returns this, so an entry is
 * built in one chained expression.
 */
package cn.alvarel.k12cloudslv1.response;

public class TableModel {

    private String name; // 题号

    private String flag;

    private String sNum; // 总人数

    public String getName() {
        return name;
    }

    public TableModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getFlag() {
        return flag;
    }

    public TableModel setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    /**
     * The accessor names getsNum and setsNum keep the field's lowercase s after get and set.
     */
    public String getsNum() {
        return sNum;
    }

    public TableModel setsNum(String sNum) {
        this.sNum = sNum;
        return this;
    }
}

/*
 * Per-question result row that pairs a sequence number string with a double rate and a long count.
 * Its one constructor takes all three values, and the class is neither Serializable nor marked
 * with @Expose.
 */
package cn.alvarel.k12cloudslv1.response;

//完成人数每道题的实体类
public class SModel  {

    private String sequence_no; //序列

    private double rate;//正确率

    private long rightNum;//正确人数

    /**
     * All three values must be supplied together, because there is no no-arg constructor for
     * partial construction.
     */
    public SModel(String sequence_no, double rate, long rightNum) {
        this.sequence_no = sequence_no;
        this.rate = rate;
        this.rightNum = rightNum;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getRightNum() {
        return rightNum;
    }

    public void setRightNum(long rightNum) {
        this.rightNum = rightNum;
    }
}

/*
 * Record of a uuid, a double rate and a long rightnNum, with plain accessors. The three-argument
 * constructor is the only one, so every instance is created with all three values.
 */
package cn.alvarel.k12cloudslv1.response;

public class QModel {
    public QModel(String uuid, double rate, long rightnNum) {
        this.uuid = uuid;
        this.rate = rate;
        this.rightnNum = rightnNum;
    }

    private String uuid;

    /**
     * A double, so fractional values such as 0.75 are kept without rounding.
     */
    private double rate;

    /**
     * A long, unlike the int counts elsewhere, so it can hold values beyond the int range.
     */
    private long rightnNum;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getRightnNum() {
        return rightnNum;
    }

    public void setRightnNum(long rightnNum) {
        this.rightnNum = rightnNum;
    }
}

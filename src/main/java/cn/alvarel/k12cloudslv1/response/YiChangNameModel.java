/*
 * A correction record that names who did the marking, whose work was marked, how many anomalies
 * there were and why, plus the count before correction and an answering mode that may be absent.
 * It has no logic, and both counts are Strings, so comparing number with beforeNumber needs a
 * parse by the caller.
 */
package cn.alvarel.k12cloudslv1.response;

import java.io.Serializable;

/**
 * Id：YiChangNameModel
 * Class: YiChangNameModel
 * 功能: 佩戴手环的批改别人，被批改别人的名字，还有批改的个数，批改的原因
 */
public class YiChangNameModel implements Serializable{
    private String pi_gai_ren;//批改人名字
    private String bei_pi_gai_ren;//被批改人名字
    private String number;//异常个数
    private String reson;//异常原因
    private String beforeNumber;//修正前个数
    private ServerToPadModel padMode;//做题模式，有可能为空

    public YiChangNameModel() {
    }

    /**
     * Fills only the four core fields; beforeNumber and padMode stay null until their setters are
     * called.
     */
    public YiChangNameModel(String pi_gai_ren, String bei_pi_gai_ren, String number, String reson) {
        this.pi_gai_ren = pi_gai_ren;
        this.bei_pi_gai_ren = bei_pi_gai_ren;
        this.number = number;
        this.reson = reson;
    }

    public String getPi_gai_ren() {
        return pi_gai_ren;
    }

    public void setPi_gai_ren(String pi_gai_ren) {
        this.pi_gai_ren = pi_gai_ren;
    }

    public String getBei_pi_gai_ren() {
        return bei_pi_gai_ren;
    }

    public void setBei_pi_gai_ren(String bei_pi_gai_ren) {
        this.bei_pi_gai_ren = bei_pi_gai_ren;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getReson() {
        return reson;
    }

    public void setReson(String reson) {
        this.reson = reson;
    }

    public ServerToPadModel getPadMode() {
        return padMode;
    }

    public void setPadMode(ServerToPadModel padMode) {
        this.padMode = padMode;
    }

    public String getBeforeNumber() {
        return beforeNumber;
    }

    public void setBeforeNumber(String beforeNumber) {
        this.beforeNumber = beforeNumber;
    }
}

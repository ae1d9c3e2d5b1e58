/*
 * Serializable record of type, count and fraction, plus datiTitle and an isAdding flag. Only the
 * first three carry @Expose, so Gson set to require that annotation skips datiTitle and isAdding.
 * The constructor overloads fill progressively more fields. The boolean overload fills only the
 * flag.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FastCeYanTiXingModel implements Serializable {
    @Expose private int type;
    @Expose private int count;
    @Expose private int fraction;

    private String datiTitle;

    private boolean isAdding;

    public String getDatiTitle() {
        return datiTitle;
    }

    public void setDatiTitle(String datiTitle) {
        this.datiTitle = datiTitle;
    }

    public int getFraction() {
        return fraction;
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }

    public FastCeYanTiXingModel(){

    }

    /**
     * fraction stays 0 and datiTitle stays null.
     */
    public FastCeYanTiXingModel(int type, int count){
        this.type = type;
        this.count = count;
    }

    public FastCeYanTiXingModel(int type, int count,int fraction){
        this.type = type;
        this.count = count;
        this.fraction = fraction;
    }

    /**
     * The only constructor that fills all four data fields. isAdding stays false.
     */
    public FastCeYanTiXingModel(int type, int count,int fraction,String datiTitle){
        this.type = type;
        this.count = count;
        this.fraction = fraction;
        this.datiTitle = datiTitle;
    }

    /**
     * Sets only isAdding. type, count and fraction stay 0 and datiTitle stays null.
     */
    public FastCeYanTiXingModel(boolean isAdding){
        this.isAdding = isAdding;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAdding() {
        return isAdding;
    }

    public void setAdding(boolean adding) {
        isAdding = adding;
    }
}

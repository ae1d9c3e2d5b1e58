/*
 * Annotation bean attached to question and student rows, holding a double ratio, a region string
 * and a note string, all marked @Expose. Setters return this, so an instance can be built as new
 * SpModel().setRatio(r).setRegion(g).setSpNote(n) or through the three-argument constructor.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

//  题目汇总的  注释的bean
public class SpModel {


    /**
     * region : 区域
     * spNote : 注释
     */
    @Expose
    private double ratio;
    @Expose
    private String region;
    @Expose
    private String spNote;

    /**
     * This no-arg constructor leaves ratio at 0.0 and both strings null, and Gson can use it when
     * it deserializes.
     */
    public SpModel() {
    }

    /**
     * Arguments are ratio, region and spNote in that order.
     */
    public SpModel(double ratio, String region, String spNote) {
        this.ratio = ratio;
        this.region = region;
        this.spNote = spNote;
    }

    public double getRatio() {
        return ratio;
    }

    public SpModel setRatio(double ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public SpModel setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getSpNote() {
        return spNote;
    }

    public SpModel setSpNote(String spNote) {
        this.spNote = spNote;
        return this;
    }
}

/*
 * Serializable holder for three ints: total_time, total_num and rank. Each carries @Expose, so all
 * three stay in when Gson is set to skip fields without that annotation. Any field absent from the
 * data reads 0.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DownloadRankingModel implements Serializable {
    @Expose private int total_time;
    @Expose private int total_num;
    @Expose private int rank;

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}

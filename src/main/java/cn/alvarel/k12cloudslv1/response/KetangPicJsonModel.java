/*
 * Serializable record of student_id, attend and key. All three carry @Expose, so Gson set to
 * require that annotation still maps them. Missing ints read 0 and a missing key reads null.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class KetangPicJsonModel implements Serializable{
    @Expose private int student_id;
    @Expose private int attend;
    @Expose private String key;

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getAttend() {
        return attend;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

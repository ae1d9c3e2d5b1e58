/*
 * Describes one question package: count, id, title, uuid_hash and two flags, downloaded and
 * deleted.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class QuestionPackageClassNetModel {
    @Expose private int count;
    @Expose private int id;
    @Expose private String title;
    @Expose private String uuid_hash;
    /**
     * Both flags default to false when JSON omits them and can be set in code, so a list can be
     * marked against local state without a fresh request.
     */
    @Expose private boolean downloaded;
    /**
     * Has a setter but no getter, so it is read back only when Gson serializes the object.
     */
    @Expose private boolean deleted;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid_hash() {
        return uuid_hash;
    }

    public void setUuid_hash(String uuid_hash) {
        this.uuid_hash = uuid_hash;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

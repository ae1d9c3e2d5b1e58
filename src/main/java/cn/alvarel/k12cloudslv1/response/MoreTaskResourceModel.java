/*
 * One resource entry with a path, title, int type and uuid. Every field has a setter, so code can
 * fill an instance by hand and Gson will serialize it the same way it reads one.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

public class MoreTaskResourceModel {
    @Expose private String path;
    @Expose private String title;
    /**
     * Stored as the int received; this class gives the number no meaning.
     */
    @Expose private int type;
    @Expose private String uuid;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

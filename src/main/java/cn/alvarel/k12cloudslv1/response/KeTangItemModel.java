/*
 * Holds one tree row that only its four-argument constructor or deserialization can fill, since
 * the class offers getters and no setters. The no-argument constructor leaves both ids at 0 and
 * both strings null.
 */
package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One row of the classroom directory tree (KeTangItemBuilder): its own id, the parent's id (0 for a
 * root), the shown name and the server's id of the directory. Stored in the HTTP cache by Java
 * serialization, hence Serializable.
 */
public class KeTangItemModel implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding,
     * removing or retyping a field changes it, and cached objects written before the change then
     * fail to read back with InvalidClassException.
     */
    @Expose private long id;
    @Expose private long pId;
    @Expose private String name;
    @Expose private String server_id;

    public KeTangItemModel() {
    }

    public KeTangItemModel(long id, long pId, String name, String server_id) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.server_id = server_id;
    }

    public long getId() {
        return id;
    }

    public long getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getServer_id() {
        return server_id;
    }
}

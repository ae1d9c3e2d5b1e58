/*
 * Holds one row of the attachment table as ten String fields, with no logic of its own. The DAO
 * fills it through the full constructor or, when refreshing an existing instance, through the
 * setters. It reads the fields back through the getters when binding statements.
 */
package cn.alvarel.k12cloudslv1.db.daoxueattachment;

/**
 * 导学资源的附件
 */
public class DaoXueResourceAttachmentModel {

    /**
     * This is the primary key. The DAO binds it without a null check and uses it as the entity's
     * key, so it must be set before saving.
     */
    private String id;
    private String daoxue_resource_primary_key;
    private String title;
    private String sha1;
    private String file_key;
    /**
     * Stored as text like every other field, so SQL comparisons on it are textual.
     */
    private String file_size;
    private String file_type;
    private String file_url;
    private String m3u8;
    private String local_path;

    public DaoXueResourceAttachmentModel() {
    }

    /**
     * The argument order matches the column order 0 to 9 used by readEntity, so reordering the
     * parameters would silently swap fields.
     */
    public DaoXueResourceAttachmentModel(String id, String daoxue_resource_primary_key, String title, String sha1, String file_key, String file_size, String file_type, String file_url, String m3u8, String local_path) {
        this.id = id;
        this.daoxue_resource_primary_key = daoxue_resource_primary_key;
        this.title = title;
        this.sha1 = sha1;
        this.file_key = file_key;
        this.file_size = file_size;
        this.file_type = file_type;
        this.file_url = file_url;
        this.m3u8 = m3u8;
        this.local_path = local_path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDaoxue_resource_primary_key() {
        return daoxue_resource_primary_key;
    }

    public void setDaoxue_resource_primary_key(String daoxue_resource_primary_key) {
        this.daoxue_resource_primary_key = daoxue_resource_primary_key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }
}

/*
 * Entity holding only a Long id, the single column that ResourceFolderModelDao stores. A null id
 * lets insert assign one.
 */
package cn.alvarel.k12cloudslv1.db.resourcefolider;

/**
 * 资源文件夹
 */
public class ResourceFolderModel {

    private Long id;

    public ResourceFolderModel() {
    }

    public ResourceFolderModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

/*
 * Immutable pair of media id and path with no setters; hashCode returns the id itself, which is
 * consistent with equals ignoring the path.
 */
package cn.alvarel.k12cloudslv1.photopicker;

/**
 * 一张图片：MediaStore 的 id 与文件路径。两个 Photo 的 id 相同即视为同一张。
 */
public class Photo {

    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        return id == ((Photo) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

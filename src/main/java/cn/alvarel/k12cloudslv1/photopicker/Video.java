/*
 * Holds one video's fields with no setters; equals and hashCode compare id only and ignore path,
 * duration, size and name.
 */
package cn.alvarel.k12cloudslv1.photopicker;

/**
 * 一个视频：MediaStore 的 id、路径、时长(ms)、大小(byte)与文件名。id 相同即视为同一个。
 */
public class Video {

    private int id;
    private String path;
    /**
     * duration and size are primitive longs, so they never hold null; a boxed null passed for them
     * fails on unboxing before this constructor runs.
     */
    private long duration;
    private long size;
    private String name;

    public Video(int id, String path, long duration, long size, String name) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Video)) {
            return false;
        }
        return id == ((Video) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

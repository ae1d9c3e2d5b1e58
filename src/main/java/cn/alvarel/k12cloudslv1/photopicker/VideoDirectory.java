/*
 * Collects one bucket's videos through addVideo, together with the name, cover and date set by a
 * loader, and the list UI reads the videos and their paths. Unlike Album it has no selected list
 * and no setter that replaces the video list.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个视频目录（MediaStore 的一个 bucket）。bucketId 相同即视为同一个目录。
 */
public class VideoDirectory {

    private String bucketId;
    private String coverPath;
    private String name;
    private long dateAdded;
    /**
     * Starts empty, and getVideos returns this live list, so callers that add to it change the
     * directory.
     */
    private List<Video> videos = new ArrayList<>();

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<Video> getVideos() {
        return videos;
    }

    /**
     * duration and size arrive as Long and are unboxed into Video's long fields, so null for
     * either throws NullPointerException; duplicate ids are not filtered.
     */
    public void addVideo(int id, String path, Long duration, Long size, String name) {
        videos.add(new Video(id, path, duration, size, name));
    }

    /**
     * Copies the paths in list order into a new list of matching size; an empty directory gives an
     * empty list.
     */
    public List<String> getVideoPaths() {
        List<String> paths = new ArrayList<>(videos.size());
        for (Video video : videos) {
            paths.add(video.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoDirectory)) {
            return false;
        }
        VideoDirectory other = (VideoDirectory) o;
        // Null bucketIds on both sides count as equal, which matches hashCode returning 0 for
        // null.
        return bucketId == null ? other.bucketId == null : bucketId.equals(other.bucketId);
    }

    @Override
    public int hashCode() {
        return bucketId == null ? 0 : bucketId.hashCode();
    }
}

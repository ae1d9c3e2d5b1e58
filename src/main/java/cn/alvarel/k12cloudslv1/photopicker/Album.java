/*
 * Groups photos under one media bucket. A loader sets name, cover and date through setters and
 * appends photos with addPhoto, and the UI reads the photos, their paths and a separate selected
 * list. Equality and hash code use bucketId only, so two Albums with the same bucket collapse into
 * one in a set or map even if their photo lists differ.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（MediaStore 的一个 bucket）。bucketId 相同即视为同一个相册。
 */
public class Album {

    private String bucketId;
    private String coverPath;
    private String name;
    private long dateAdded;
    /**
     * Both lists start empty rather than null; setPhotos can replace photos, but selected is never
     * replaced and getSelected hands out the live list, so callers change it in place.
     */
    private List<Photo> photos = new ArrayList<>();
    private List<Photo> selected = new ArrayList<>();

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

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Photo> getSelected() {
        return selected;
    }

    /**
     * Each call appends a new Photo without checking for duplicates, so adding the same id twice
     * lists it twice.
     */
    public void addPhoto(int id, String path) {
        photos.add(new Photo(id, path));
    }

    /**
     * Builds a new list in photo order, sized up front; an album with no photos gives an empty
     * list.
     */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Album)) {
            return false;
        }
        Album other = (Album) o;
        // Two albums whose bucketId is null on both sides count as equal, which matches hashCode
        // returning 0 for null.
        return bucketId == null ? other.bucketId == null : bucketId.equals(other.bucketId);
    }

    @Override
    public int hashCode() {
        return bucketId == null ? 0 : bucketId.hashCode();
    }
}

/*
 * Carries one media file's path, type, rotation, resolution, dates and album name between screens
 * and into the Gson-stored lists. Being Serializable lets an ArrayList of them travel in an intent
 * extra. Only the path takes part in equals and hashCode, so list lookups and removals match by
 * path whatever the other fields hold.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;

/**
 * A photo ("0") or video ("1") shown by the slider and kept in the stored lists. Two items are
 * equal when their paths are.
 */
public class MediaItem implements Serializable {

    private String path;
    private String mediaType;
    /**
     * Degrees, as the pager hands this value to View.setRotation.
     */
    private int rotation;
    private String resolution;
    private String title;
    private String dateTaken;
    private String dateModified;
    private String bucketName;
    private String bucketId;
    private String duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the last segment of the path, so /x/Camera/a.jpg gives a.jpg. A null path throws
     * NullPointerException.
     */
    public String getName() {
        return new File(path).getName();
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns dateTaken, while getAddedDate below returns dateModified.
     */
    public String getCreateDate() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getAddedDate() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getAlbumName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null path into "null", so two items without paths are equal
        // instead of throwing.
        return o instanceof MediaItem && String.valueOf(path).equals(String.valueOf(((MediaItem) o).path));
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}

// Stand-in for WordPress-Android utils' MediaFile: a picture put into the editor (its id, remote URL, video or not).
package org.wordpress.android.util.helpers;

public class MediaFile {
    private String mediaId;
    private String fileURL;
    private boolean video;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * No isVideo() getter here, unlike the utils' MediaFile.
     */
    public void setVideo(boolean video) {
        this.video = video;
    }
}

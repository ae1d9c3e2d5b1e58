package zlc.season.rxdownload2.entity;

/**
 * Replacement for the unserved library zlc.season.rxdownload2 (Rx file downloads):
 * how far a download is.
 */
public class DownloadStatus {

    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** Percent done, 0..100 (0 while the size is unknown). */
    public long getPercentNumber() {
        return totalSize <= 0 ? 0 : downloadSize * 100 / totalSize;
    }
}

/* Stand-in for rxdownload3 (not served): a mission's state with its progress in bytes. */
package zlc.season.rxdownload3.core;

public class Status {
    public final long downloadSize, totalSize;

    public Status(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** Progress in percent, 0 while the size is unknown. */
    public int percent() {
        return totalSize <= 0 ? 0 : (int) (downloadSize * 100 / totalSize);
    }
}

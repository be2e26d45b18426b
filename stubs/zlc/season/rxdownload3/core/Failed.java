/* Stand-in for rxdownload3 (not served): a mission's state. */
package zlc.season.rxdownload3.core;

public class Failed extends Status {
    public Failed(long downloadSize, long totalSize) {
        super(downloadSize, totalSize);
    }
}

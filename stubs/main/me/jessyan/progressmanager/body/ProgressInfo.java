/*
 * Stand-in for ProgressManager's ProgressInfo (the library is served by no registry here): the
 * bytes of a transfer so far and in all.
 */
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private final long currentBytes;
    private final long contentLength;

    public ProgressInfo(long currentBytes, long contentLength) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    /** 0 to 100; 0 while the total is unknown. */
    public int getPercent() {
        return contentLength <= 0 ? 0 : (int) (currentBytes * 100 / contentLength);
    }
}

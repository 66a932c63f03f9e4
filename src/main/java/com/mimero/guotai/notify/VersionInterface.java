package com.mimero.guotai.notify;

/**
 * notifyVersion passes the server's version name and version code; guideOpenNetwork takes nothing.
 */
public interface VersionInterface {
    void notifyVersion(String version, String vcode);

    void guideOpenNetwork();
}

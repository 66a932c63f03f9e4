package com.mimero.guotai.notify;

/**
 * notifyVersion passes a url and version name; guideOpenNetwork takes nothing.
 */
public interface VersionInterface {
    void notifyVersion(String url, String versionName);

    void guideOpenNetwork();
}

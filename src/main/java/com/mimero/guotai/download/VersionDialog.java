package com.mimero.guotai.download;

/**
 * SplashActivity holds a field of this type but shows its update prompt as an AlertDialog, so
 * nothing creates or calls it.
 */
public class VersionDialog {
}

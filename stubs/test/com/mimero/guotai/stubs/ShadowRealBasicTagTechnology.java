/*
 * Robolectric shadow with no body for android.nfc.tech.BasicTagTechnology: it replaces
 * Robolectric's own, which fakes connect and close, so the real connect, transceive and close
 * reach the tag service (NfcVTag).
 */
package com.mimero.guotai.stubs;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowRealBasicTagTechnology {
}

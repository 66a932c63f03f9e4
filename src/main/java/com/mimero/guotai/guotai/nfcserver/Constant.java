/*
 * Integer status codes for DataTransfer and Command: 100 means a reply was copied, and each other
 * value marks a failure kind.
 */
package com.mimero.guotai.guotai.nfcserver;

public class Constant {

    /**
     * 读取到NFC标签
     */
    public static final int NFC_RESULT_SUCCESS = 100;

    /**
     * 不支持NFC功能
     */
    public static final int NFC_DEVICE_NOT_SUPPORT = 101;

    public static final int NFC_NO_INIT = 102;

    public static final int NFC_NO_NFCV = 103;

    public static final int NFC_TAG_CONNECT_FAIL = 104;

    public static final int NFC_NO_ERROR = 107;

}

/*
 * Sends one raw NfcV command and copies the reply into the caller's buffer. It connects on demand
 * and closes in finally, so each call uses its own connection.
 */
package com.mimero.guotai.guotai.nfcserver;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;

public class DataTransfer {
    public static int sendInstruct(Tag tag, byte[] instruct, byte[] result) {

        if (tag == null) {
            return Constant.NFC_NO_INIT;
        }

        NfcV nfcV = NfcV.get(tag);
        if (nfcV == null) {
            return Constant.NFC_NO_NFCV;
        }

        try {
            if (!nfcV.isConnected()) {
                nfcV.connect();
            }

            byte[] data = nfcV.transceive(instruct);
            // Rejects empty replies, replies longer than result, and replies whose count would not
            // fit in a signed byte. For a 20-byte result, replies of up to 20 bytes pass.
            if (data == null || data.length < 1 || data.length > result.length
                    || data.length - 1 > Byte.MAX_VALUE) {
                return Constant.NFC_NO_ERROR;
            }
            // result[0] gets the count and the reply's first byte is dropped; bytes of result
            // beyond the count keep their old values.
            result[0] = (byte)(data.length - 1);
            System.arraycopy(data, 1, result, 1, data.length - 1);
            return Constant.NFC_RESULT_SUCCESS;
        } catch (IOException e) {

            e.printStackTrace();
            return Constant.NFC_TAG_CONNECT_FAIL;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (nfcV != null) {
                try {
                    nfcV.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return Constant.NFC_NO_ERROR;
    }
}

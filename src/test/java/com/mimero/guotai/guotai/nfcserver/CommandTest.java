/*
 * Drives Command and DataTransfer against an NfcVTag device that records every frame it is sent,
 * and checks the bytes of each frame and the result codes. A successful auth or read leaves a
 * length byte followed by the data in the result array. A null tag, a tag without NFC-V, a result
 * array too small and a failed connect each map to a code from Constant.
 */
package com.mimero.guotai.guotai.nfcserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.mimero.guotai.stubs.NfcVTag;
import com.mimero.guotai.stubs.ShadowRealBasicTagTechnology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frames that Command sends to an NFC-V tag and the codes that it and DataTransfer return. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealBasicTagTechnology.class)
public class CommandTest {
    private static final byte[] UID = {(byte) 0xE0, 0x04, 1, 2, 3, 4, 5, 6};
    private static final byte[] RANDOM = {9, 8, 7, 6};
    private final List<byte[]> frames = new ArrayList<>();
    /**
     * The subclass keeps each frame before passing it on, so a test can check exactly what Command
     * built.
     */
    private final NfcVTag device = new NfcVTag(UID, new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8}, {9, 9, 9, 9, 9, 9, 9, 9}}) {
        @Override
        public TransceiveResult transceive(int handle, byte[] frame, boolean raw) {
            frames.add(frame);
            return super.transceive(handle, frame, raw);
        }
    };

    @Test
    public void authSendsUidAndRandom() throws Exception {
        byte[] result = new byte[20];
        assertEquals(Constant.NFC_RESULT_SUCCESS, Command.ActAuth(device.tag(), RANDOM, result));
        // The frame starts 0x20, 0xB2, 0x1D, then carries the 8 UID bytes and the 4 random bytes,
        // 15 bytes in all.
        assertArrayEquals(new byte[]{0x20, (byte) 0xB2, 0x1D, (byte) 0xE0, 0x04, 1, 2, 3, 4, 5, 6, 9, 8, 7, 6}, frames.get(0));
        assertEquals(16, result[0]);
        assertArrayEquals(device.token(RANDOM), Arrays.copyOfRange(result, 1, 17));
    }

    @Test
    public void readSendsAddressAndCount() {
        byte[] result = new byte[30];
        assertEquals(Constant.NFC_RESULT_SUCCESS, Command.getHelpData(device.tag(), (byte) 1, (byte) 1, RANDOM, result));
        // This has the same layout but with 0xD6 as the second byte, and with the first block 1
        // and the block count 1 between the UID and the random. The result is the length 8
        // followed by block 1's eight 9s.
        assertArrayEquals(new byte[]{0x20, (byte) 0xD6, 0x1D, (byte) 0xE0, 0x04, 1, 2, 3, 4, 5, 6, 1, 1, 9, 8, 7, 6}, frames.get(0));
        assertArrayEquals(new byte[]{8, 9, 9, 9, 9, 9, 9, 9, 9}, Arrays.copyOf(result, 9));
    }

    @Test
    public void errorsHaveTheirCodes() {
        byte[] result = new byte[20];
        assertEquals(Constant.NFC_NO_INIT, DataTransfer.sendInstruct(null, new byte[]{0}, result));
        // The same null tag is NFC_NO_INIT for sendInstruct but NFC_NO_ERROR when it comes through
        // ActAuth.
        assertEquals(Constant.NFC_NO_ERROR, Command.ActAuth(null, RANDOM, result));
        // A Tag built with only NFC_A among its technologies is reported as not NFC-V.
        Tag nfcA = new Tag(UID, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 1, 1L, device);
        assertEquals(Constant.NFC_NO_NFCV, DataTransfer.sendInstruct(nfcA, new byte[]{0}, result));
        // Two blocks of 8 bytes and the status byte do not fit a result of 9 bytes.
        assertEquals(Constant.NFC_NO_ERROR, Command.getHelpData(device.tag(), (byte) 0, (byte) 2, RANDOM, new byte[9]));

        // A tag whose connect returns -1 must be reported as a connect failure.
        NfcVTag absent = new NfcVTag(UID, new byte[0][]) {
            @Override
            public int connect(int handle, int technology) {
                return -1;
            }
        };
        assertEquals(Constant.NFC_TAG_CONNECT_FAIL, Command.ActAuth(absent.tag(), RANDOM, result));
    }
}

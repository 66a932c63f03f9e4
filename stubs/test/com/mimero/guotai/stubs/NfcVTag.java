/*
 * Stand-in for an NFC-V tag (a device that can't be had here): the tag service behind an
 * android.nfc.Tag. It holds a UID and 8-byte blocks and computes each reply from the frame
 * (flags, command, manufacturer code, UID, parameters): 0xB2 (auth) gives a token made from the
 * UID and the 4 random bytes it received, 0xD6 (read) the blocks at the frame's address and count.
 * A reply starts with the status byte 0x00.
 */
package com.mimero.guotai.stubs;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public class NfcVTag extends INfcTag.Default {
    private final byte[] uid;
    private final byte[][] blocks;

    public NfcVTag(byte[] uid, byte[][] blocks) {
        this.uid = uid;
        this.blocks = blocks;
    }

    /** The token the tag answers to an auth with this random: SHA-256 of UID and random, 16 bytes. */
    public byte[] token(byte[] random) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(uid);
        return Arrays.copyOf(sha.digest(random), 16);
    }

    /** A discovered tag of the NfcV technology served by this device. */
    public Tag tag() {
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        return new Tag(uid, new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 1, 1L, this);
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] frame, boolean raw) {
        int at = 3 + uid.length;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(0x00);
        try {
            if (frame[1] == (byte) 0xB2) {
                reply.write(token(Arrays.copyOfRange(frame, at, at + 4)));
            } else if (frame[1] == (byte) 0xD6) {
                for (int block = frame[at]; block < frame[at] + frame[at + 1]; block++) {
                    reply.write(blocks[block]);
                }
            } else {
                return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
            }
        } catch (Exception e) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, reply.toByteArray());
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }
}

/*
 * Builds the two tag commands and sends each through DataTransfer, returning its status code.
 * Every frame is the flags byte, the command code, the manufacturer code, the tag ID and the first
 * four bytes of the sample random. Any exception while building, such as a random shorter than
 * four bytes, is caught and reported as NFC_NO_ERROR, and result is left untouched.
 */
package com.mimero.guotai.guotai.nfcserver;

import android.nfc.Tag;

public class Command {

    public static int ActAuth(Tag tag, byte[] random, byte[] result) {

        try {
            byte[] id = tag.getId();

            // With an 8-byte ID this is 15 bytes: three header bytes, the ID and four random
            // bytes.
            int instructLength = 1 + 1 + 1
                    + id.length + 4;
            byte[] instruct = new byte[instructLength];

            //Flags为 0x20
            instruct[0] = 0x20;
            //Command Code为 0xB2
            instruct[1] = (byte) 0xB2;
            //IC Manufacture code为 0x1D
            instruct[2] = (byte) 0x1D;
            //UUID
            System.arraycopy(id, 0, instruct, 3, id.length);
            //Sample_random
            System.arraycopy(random, 0, instruct, 1 + 1 + 1 + id.length, 4);

            return DataTransfer.sendInstruct(tag, instruct, result);
        } catch (Exception e) {
            e.printStackTrace();
            return Constant.NFC_NO_ERROR;
        }

    }

    public static int getHelpData(Tag tag, byte addr, byte blocks, byte[] random, byte[] result) {
        try {
            byte[] id = tag.getId();

            // The start address and block count follow the ID. With an 8-byte ID the frame is 17
            // bytes and the random sits at offsets 13 to 16.
            int instructLength = 1 + 1 + 1
                    + id.length + 1 + 1 + 4;
            byte[] instruct = new byte[instructLength];

            //Flags为 0x20
            instruct[0] = 0x20;
            //Command Code为 0xD6
            instruct[1] = (byte) 0xD6;
            //IC Manufacture code为 0x1D
            instruct[2] = (byte) 0x1D;
            //UUID
            System.arraycopy(id, 0, instruct, 3, id.length);
            //蒲公英数据起始地址
            instruct[3 + id.length] = addr;
            //读取的地址数量
            instruct[3 + id.length + 1] = blocks;
            //Sample_random
            System.arraycopy(random, 0, instruct, 1 + 1 + 1 + id.length + 1 + 1, 4);

            return DataTransfer.sendInstruct(tag, instruct, result);
        } catch (Exception e) {
            e.printStackTrace();
            return Constant.NFC_NO_ERROR;
        }
    }

}

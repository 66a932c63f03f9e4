/*
 * Reads an NFC-V tag in reader mode and broadcasts what it read. The constructor draws one random
 * value and checks the adapter. Each broadcast that reaches onReceive creates a fresh ModelNFC,
 * stores the random's hex and enables reader mode. When a tag appears, the callback runs auth,
 * which fills the model with the tag ID, the helper data and a token. sendNfcInfo then posts the
 * four strings locally, and reader mode is turned off, so each enable yields one read. The same
 * random is reused for every read made by this instance.
 */
package com.mimero.guotai.guotai.nfccontroller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimero.guotai.guotai.model.ModelNFC;
import com.mimero.guotai.guotai.nfcserver.Command;
import com.mimero.guotai.guotai.nfcserver.Utils;

import java.util.Arrays;

public class NfcUtils extends BroadcastReceiver {

    private static final String TAG = "NfcUtils";
    private Tag mTag;
    private Activity mActivity;
    private StringBuffer mBuffer;
    private byte[] mRandom;
    private ModelNFC modelNFC;


    private NfcAdapter mNfcAdapter;
    /**
     * 自定义读卡模式
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_V;
    /**
     * 回调
     */
    private NfcAdapter.ReaderCallback mReaderCallback = new NfcAdapter.ReaderCallback() {
        @Override
        public void onTagDiscovered(Tag tag) {
            Log.d(TAG, "onTagDiscovered: " + Arrays.toString(tag.getTechList()));
            // The tag is kept in a field because readNFCId, pufData and getTokenData all read it
            // from there.
            mTag = tag;
            auth();
            sendNfcInfo();
            // Disabling after the send means each enable handles one tag; a new broadcast is
            // needed before the next one.
            disableReaderMode();
        }


    };

    public NfcUtils(Activity activity) {
        mActivity = activity;
        mRandom = Utils.getInstance().getRandom();
        mBuffer = new StringBuffer();

        /**
         * nfc管理器是否打开或关闭
         */
        NfcCheck();


    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // modelNFC exists only after this runs, so auth and sendNfcInfo rely on a broadcast
        // arriving before any tag.
        modelNFC = new ModelNFC();
        modelNFC.setSample_random(Utils.getInstance().getHexString(mRandom));
        enableReaderMode();
    }

    public void sendNfcInfo() {
        Intent intent = new Intent("recvNfcDataFromNative");
        Bundle bundle = new Bundle();

        bundle.putString("uid", modelNFC.getUid());
        bundle.putString("sample_random", modelNFC.getSample_random());
        bundle.putString("tag_token", modelNFC.getTag_token());
        bundle.putString("tag_helper_dat", modelNFC.getTag_helper_dat());

        intent.putExtras(bundle);
        // sendBroadcastSync runs the local receivers before it returns, so the data is handed over
        // before reader mode is disabled.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcastSync(intent);
    }

    /**
     * 查看设备是否支持NFC功能
     */

    private void NfcCheck() {

        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        // A null adapter means no NFC hardware; the object is still built, and enableReaderMode
        // then does nothing.
        if (mNfcAdapter == null) {
            Toast.makeText(mActivity, "设备不支持NFC功能!", Toast.LENGTH_SHORT).show();
        } else if (!mNfcAdapter.isEnabled()) {
            // 如果还没打开的话，就去打开
            NfcSetting.getInstance().IsToSet(mActivity);
        } else {
            Toast.makeText(mActivity, "NFC功能已打开!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启用读卡模式
     */
    public void enableReaderMode() {
        Log.i(TAG, "Enabling reader mode");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
            if (mNfcAdapter != null) {
                mNfcAdapter.enableReaderMode(mActivity, mReaderCallback,
                        READER_FLAGS,
                        null);
            }
        }
    }

    /**
     * 禁用读取器模式
     */
    public void disableReaderMode() {
        Log.i(TAG, "Disabling reader mode");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NfcAdapter nfc = NfcAdapter.getDefaultAdapter(mActivity);
            if (nfc != null) {
                nfc.disableReaderMode(mActivity);
            }
        }
    }

    /**
     * 读取NFC的ID
     *
     * @return
     */
    private String readNFCId() {
        // Without a tag the ID is an empty string rather than null.
        String str = "";
        if (this.mTag != null) {
            byte[] bytesId = this.mTag.getId();
            str = Utils.getInstance().getHexString(bytesId);
        }
        return str;
    }

    public void auth() {
        mBuffer.setLength(0);

        String id = readNFCId();
        modelNFC.setUid(id);
        mBuffer.append("ID:  ");
        mBuffer.append(id);
        mBuffer.append("\n");
        // 读取蒲公英数据
        String data = pufData();
        Log.d(TAG, data);
        modelNFC.setTag_helper_dat(data);

        // 读取Token
        String token = getTokenData();
        modelNFC.setTag_token(token);
        Log.d(TAG, token);

    }

    /**
     * 读取蒲公英数据
     *
     * @return
     */
    public String pufData() {

        StringBuffer puf = new StringBuffer();
        // addr takes 0, 2, 4, 6, 8, 10 and 12, giving seven reads of one block each, joined in
        // order.
        for (int addr = 0; addr <= 13; addr += 2) {
            byte[] output = new byte[30];
            Command.getHelpData(mTag, (byte) addr, (byte) 1, mRandom, output);

            // output[0] holds the payload count written by DataTransfer, and clamping keeps the
            // copy between 0 and 29 bytes. A failed read leaves output zeroed, which gives an
            // empty piece. Example: a 5-byte reply sets output[0] to 4, so output[1..4] is copied.
            int len = Math.max(0, Math.min(output[0], output.length - 1));
            byte[] bytes = new byte[len];
            System.arraycopy(output, 1, bytes, 0, len);

            String dataStr = Utils.getInstance().getHexString(bytes);
            puf.append(dataStr);
        }
        return puf.toString();
    }

    /**
     * 读取Token数据
     *
     * @return
     */
    public String getTokenData() {

        // DataTransfer rejects replies longer than 20 bytes, which leaves output zeroed and the
        // token empty; ret is only logged.
        byte[] output = new byte[20];
        int ret = Command.ActAuth(mTag, mRandom, output);
        Log.d(TAG, ret + "");

        int len = Math.max(0, Math.min(output[0], output.length - 1));
        byte[] bytes = new byte[len];
        System.arraycopy(output, 1, bytes, 0, len);

        return Utils.getInstance().getHexString(bytes);
    }


}

/*
 * Builds MainActivity under Robolectric with an NFC adapter that is missing, off or on, and checks
 * what the user is shown in each case. The read test follows one request from the page's
 * JavaScript interface, through reader mode and a tag from NfcVTag, to the script evaluated in the
 * WebView. It then checks that reader mode ends after one tag, so a later tag yields no new script
 * without a new request.
 */
package com.mimero.guotai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.mimero.guotai.guotai.nfcserver.Utils;
import com.mimero.guotai.stubs.NfcVTag;
import com.mimero.guotai.stubs.ShadowRealBasicTagTechnology;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main screen: the page, the NFC check and NFC-V reads asked for by the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealBasicTagTechnology.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageReadsOneTagPerRequest() throws Exception {
        // The adapter is set up before the activity is built because the NFC check and its toast
        // happen during setup.
        NfcAdapter adapter = nfcAdapter(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("NFC功能已打开!", ShadowToast.getTextOfLatestToast());
        WebView web = main.findViewById(R.id.webview);
        assertEquals(BuildConfig.INDEX, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        ((MainActivity) shadowOf(web).getJavascriptInterface("android")).readNfc();
        Screen.waitFor(() -> shadowOf(adapter).isInReaderMode());
        // Fourteen blocks of 8 bytes, each filled with block * 0x11, so block 2 is all 0x22 and
        // block 13 all 0xDD.
        byte[][] blocks = new byte[14][8];
        StringBuilder helperData = new StringBuilder();
        for (int block = 0; block < blocks.length; block++) {
            Arrays.fill(blocks[block], (byte) (block * 0x11));
            // The expected helper data holds only the even blocks 0, 2 … 12, each as 16 hex
            // digits; for block 2 that is "22" repeated eight times.
            if (block % 2 == 0) {
                helperData.append(String.format("%02X", block * 0x11).repeat(8));
            }
        }
        NfcVTag tag = new NfcVTag(new byte[]{(byte) 0xE0, 0x04, 0x01, 0x02, 0x03, 0x04, 0x05, (byte) 0xAB}, blocks);
        shadowOf(adapter).dispatchTagDiscovered(tag.tag());
        // The data comes back by broadcast and then by a task posted to the UI thread, so the
        // looper is idled until a script has been evaluated.
        Screen.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);

        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("recvNfcDataFromNative(") && script.endsWith(")"));
        JSONObject data = new JSONObject(script.substring("recvNfcDataFromNative(".length(), script.length() - 1));
        assertEquals("E0040102030405AB", data.getString("uid"));
        String random = data.getString("sample_random");
        byte[] randomBytes = new byte[4];
        // The random is parsed back into 4 bytes, two hex digits each, so the expected token is
        // computed from the same random the app sent to the tag.
        for (int i = 0; i < 4; i++) {
            randomBytes[i] = (byte) Integer.parseInt(random.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals(8, random.length());
        assertEquals(Utils.getInstance().getHexString(tag.token(randomBytes)),
                data.getString("tag_token"));
        assertEquals(helperData.toString(), data.getString("tag_helper_dat"));
        assertFalse(shadowOf(adapter).isInReaderMode());

        // A second, different tag arrives after the read ended; the last script must stay the
        // same, which shows that no read happens without a new request from the page.
        shadowOf(adapter).dispatchTagDiscovered(new NfcVTag(new byte[8], blocks).tag());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(script, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void withoutNfcSaysSo() {
        // nfcAdapter is not called here, so no NFC feature is set up for this test.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("设备不支持NFC功能!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcOffLeadsToSettings() throws Exception {
        nfcAdapter(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限提示", shadowOf(prompt).getTitle());
        // The positive button of the prompt must lead to the system NFC settings screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> !prompt.isShowing());
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    private NfcAdapter nfcAdapter(boolean enabled) {
        // Declares the NFC feature, then turns the default adapter on or off; a test that wants
        // NFC missing does not call this.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }
}

package com.mimero.guotai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimero.guotai.download.AppManagerUtil;
import com.mimero.guotai.guotai.nfccontroller.NfcUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the trace scan page. The page asks for an NFC-V read through the "android" JavaScript
 * interface; the tag's data comes back to its recvNfcDataFromNative(data) function.
 */
public class MainActivity extends Activity {
    /** The local broadcast that makes NfcUtils start one read. */
    public static final String ACTION_READ_NFC = "readNfcDataFromWeb";
    private static final String[] NFC_KEYS = {"uid", "sample_random", "tag_token", "tag_helper_dat"};

    private WebView mWebView;
    private NfcUtils mNfcUtils;

    private final BroadcastReceiver mNfcDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject data = new JSONObject();
            try {
                for (String key : NFC_KEYS) {
                    data.put(key, intent.getStringExtra(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent synchronously from the reader's thread; the WebView is touched on the UI thread.
            runOnUiThread(() -> mWebView.evaluateJavascript("recvNfcDataFromNative(" + data + ")", null));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManagerUtil.getInstance().addActivity(this);
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "android");
        mWebView.loadUrl(BuildConfig.INDEX);

        mNfcUtils = new NfcUtils(this);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mNfcUtils, new IntentFilter(ACTION_READ_NFC));
        manager.registerReceiver(mNfcDataReceiver, new IntentFilter("recvNfcDataFromNative"));
    }

    /** Called by the page to read the next NFC-V tag. */
    @JavascriptInterface
    public void readNfc() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_READ_NFC));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mNfcUtils);
        manager.unregisterReceiver(mNfcDataReceiver);
        super.onDestroy();
    }
}

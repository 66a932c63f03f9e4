/*
 * Fetches the current version with an HTTP GET and reports the result to a VersionInterface. A
 * response with excCode 200 is unpacked into version and vcode and passed to notifyVersion.
 * Malformed JSON and transport errors both call guideOpenNetwork. Any other excCode, cancellation
 * and onFinished produce no callback.
 */
package com.mimero.guotai.service;

import com.mimero.guotai.notify.VersionInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VersionService {
    /**
     * Receives either notifyVersion or guideOpenNetwork, or nothing when the code is not 200.
     */
    private VersionInterface mVersionInterface;
    public VersionService(VersionInterface mVersionInterface) {
        this.mVersionInterface = mVersionInterface;
    }

    public void getVersion() {
        RequestParams params = new RequestParams("https://downloads.example/serviceTrace/edition/query");
        x.http().get(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJSONObject = new JSONObject(result);
                    int excCode = resultJSONObject.getInt("excCode");
                    // success
                    if(200 == excCode){
                        // excData holds JSON as a string, so it is parsed a second time. Its
                        // "android" field becomes version and "androidName" becomes vcode, which
                        // is the order startDownload takes them in.
                        String excData = resultJSONObject.getString("excData");
                        JSONObject jsonObject = new JSONObject(excData);
                        String version = jsonObject.getString("android");
                        String vcode = jsonObject.getString("androidName");

                        mVersionInterface.notifyVersion(version, vcode);
                    }
                } catch (JSONException e) {
                    // Missing keys or bad JSON are handled the same way as a network error.
                    e.printStackTrace();
                    mVersionInterface.guideOpenNetwork();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures reach the listener through the same path as the JSON errors
                // above.
                mVersionInterface.guideOpenNetwork();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

}

// Stand-in for the WeChat SDK's factory. The WeChat app is not on the device: sendReq accepts a
// request whose message and media object are set, reports it in the log (tag "WeChat") and
// sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (req == null || req.message == null || req.message.mediaObject == null) {
                    return false;
                }
                Log.i("WeChat", "sendReq " + req.transaction + " scene=" + req.scene + " "
                        + req.message.mediaObject);
                return true;
            }
        };
    }
}

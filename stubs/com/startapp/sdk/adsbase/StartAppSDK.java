// Stand-in for the StartApp ad SDK's entry point: an ad service that is not rebuilt here. No ad
// server is reached; init only starts the signal tracker that the real SDK starts.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.common.PhoneStateTracker;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        PhoneStateTracker.start(context.getApplicationContext());
    }
}

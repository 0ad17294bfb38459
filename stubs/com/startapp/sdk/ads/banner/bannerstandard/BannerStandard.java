// Stand-in for the StartApp ad SDK's standard banner: a plain view that layouts can hold and that
// shows nothing, as no ad server is reached here.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerStandard extends View {

    public BannerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No ad is ever loaded, so the view takes no room.
        setVisibility(GONE);
    }

    public void loadAd() {
    }

    public void showBanner() {
    }
}

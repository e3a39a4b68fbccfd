// Stand-in for the ads SDK's banner view (not served by any registry here): it fetches no ad; a
// loaded request shows a plain grey box of the banner's size where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * No ad is requested, unlike the SDK; this only sets the scaled minimum height and a grey
     * background.
     */
    public void loadAd(AdRequest adRequest) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.LTGRAY);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}

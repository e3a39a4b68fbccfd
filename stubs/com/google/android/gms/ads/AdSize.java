// Stand-in for the ads SDK's banner size (not served by any registry here): an anchored adaptive
// banner is the given width in dp, 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 dp, whereas the SDK derives it from the device screen.
        return new AdSize(width, 50);
    }

    public int getHeight() {
        return height;
    }
}

// Stand-in for the ads SDK's entry point (not served by any registry here): there is no ad service
// to start, so initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The callback runs at once on the caller's thread, unlike the SDK's asynchronous
        // initialisation.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}

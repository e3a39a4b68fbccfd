/*
 * Builds AdMob ad requests, and reads or writes the user's ad consent through the
 * ConsentInformation singleton for the given context. PERSONALIZED is the only stored consent that
 * makes isPersonalizedAds return true, so any other or missing status leads its callers to the
 * non-personalized request.
 */
package com.belrorio.counter.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

    public static AdRequest getAdRequest(boolean personalizedAds) {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            // For non-personalized ads, the request carries an extras bundle with "npa" set to
            // "1", tied to the AdMob adapter; the personalized branch sends a plain request.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        return adRequest;
    }

    public static ConsentStatus getConsentStatus(Context context) {
        return ConsentInformation.getInstance(context).getConsentStatus();
    }

    public static boolean isPersonalizedAds(Context context) {
        return isPersonalizedAds(getConsentStatus(context));
    }

    /**
     * Null, UNKNOWN and NON_PERSONALIZED all give false.
     */
    public static boolean isPersonalizedAds(ConsentStatus consentStatus) {
        if (consentStatus == null) {
            return false;
        } else {
            return consentStatus.equals(ConsentStatus.PERSONALIZED);
        }
    }

    public static void setConsentStatus(Context context, boolean personalizedAds) {
        ConsentStatus consentStatus;
        if (personalizedAds) {
            consentStatus = ConsentStatus.PERSONALIZED;
        } else {
            consentStatus = ConsentStatus.NON_PERSONALIZED;
        }

        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
    }

}

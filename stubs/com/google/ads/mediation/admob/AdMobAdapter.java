// Stand-in for the ads SDK's AdMob mediation adapter (not served by any registry here): only its
// class is used, as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

/**
 * This class is empty, unlike the SDK's working adapter.
 */
public class AdMobAdapter {
}

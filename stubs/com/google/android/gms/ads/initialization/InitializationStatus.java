// Stand-in for the ads SDK's initialisation status (not served by any registry here).
package com.google.android.gms.ads.initialization;

/**
 * Declares no methods, unlike the SDK's status.
 */
public interface InitializationStatus {
}

/*
 * Stand-in for the Google Mobile Ads SDK's ad listener; no ad ever calls it.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClicked() {
    }
}

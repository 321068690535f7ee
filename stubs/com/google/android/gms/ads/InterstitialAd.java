/* Stand-in for Google Mobile Ads, an ad service that cannot be reached here: it serves a plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad: loading makes it loaded, showing uses it up. */
public final class InterstitialAd {

    /** How many interstitials have been shown in this process. */
    public static int shownCount = 0;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) shownCount++;
        loaded = false;
    }
}

/* Stand-in for Google Mobile Ads, an ad service that cannot be reached here: it serves a plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}

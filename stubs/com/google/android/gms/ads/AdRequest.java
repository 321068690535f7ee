/* Stand-in for Google Mobile Ads, an ad service that cannot be reached here: it serves a plain placeholder. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

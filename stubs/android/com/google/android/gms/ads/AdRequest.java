// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served):
// com.google.android.gms.ads.AdRequest and its Builder, and the load error code the stand-in uses.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

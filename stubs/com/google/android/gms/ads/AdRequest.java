package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (the ad service is not rebuilt): a plain value built by
 * its Builder.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

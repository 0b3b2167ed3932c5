/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which cannot be had here. It is an
 * ad-service stand-in: the request carries nothing, and the stand-in AdView shows nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            // The request built here carries no targeting or extras, unlike the SDK's.
            return new AdRequest();
        }
    }
}

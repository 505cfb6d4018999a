// Stand-in for the AppLovin MAX SDK (not served as a jar). Only the members smartads calls.
package com.applovin.mediation.nativeAds;

import android.net.Uri;
import android.view.View;

/**
 * Fixed texts and null images here, where the MAX SDK returns the loaded ad's own assets.
 */
public class MaxNativeAd {
    private final View mediaView;

    public MaxNativeAd(View mediaView) {
        this.mediaView = mediaView;
    }

    public String getTitle() {
        return "Ad title";
    }

    public String getBody() {
        return "Ad body";
    }

    public String getCallToAction() {
        return "Install";
    }

    public MaxNativeAdImage getIcon() {
        return null;
    }

    public MaxNativeAdImage getMainImage() {
        return null;
    }

    public View getMediaView() {
        return mediaView;
    }

    public static class MaxNativeAdImage {
        private final Uri uri;

        public MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

// Stand-in for Google Mobile Ads' RewardedVideoAd: never loads, so never shows and never calls its listener.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedVideoAd {
    public boolean isLoaded() {
        return false;
    }

    public void loadAd(String adUnitId, PublisherAdRequest request) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void show() {
    }
}

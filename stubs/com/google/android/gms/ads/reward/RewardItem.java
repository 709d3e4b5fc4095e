// Stand-in for Google Mobile Ads' RewardItem: the reward a user earns (type only).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

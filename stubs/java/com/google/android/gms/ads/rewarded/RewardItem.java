/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (see com.google.android.gms.ads.StandInAds):
 * the reward handed over when a rewarded ad is closed; the app reads nothing from it.
 */
package com.google.android.gms.ads.rewarded;

/**
 * This has no getType or getAmount, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}

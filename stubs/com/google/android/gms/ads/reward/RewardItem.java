// Stand-in for play-services-ads' RewardItem (the library is not served here).
// The reward a user earned; the app reads nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Declares nothing here, whereas the library's RewardItem declares getType and getAmount.
 */
public interface RewardItem {
}

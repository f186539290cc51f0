package com.youth.banner.listener;

/**
 * Stand-in for the banner library's click listener (not served by any registry).
 */
public interface OnBannerListener {
    void onBannerClick(int position);
}

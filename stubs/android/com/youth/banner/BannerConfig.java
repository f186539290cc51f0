package com.youth.banner;

/**
 * Stand-in for the banner library's styles (not served by any registry).
 */
public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
}

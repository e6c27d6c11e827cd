/*
 * Holds two public, non-final prefixes that form a store listing address once a package name is
 * appended.
 */
package com.briderio.addremovewatermark.utilities;

public class MarketLinks {

    // The package name is appended directly.
    public static String marketUrlPrefix = "market://details?id=";

    // "=" + package name is appended.
    public static String webMarketUrl = "https://play.google.com/store/apps/details?id";
}

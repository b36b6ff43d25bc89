/*
 * A global switch that other code can read to decide whether ads are shown.
 */
package com.dalvodex.themes;

public class AppConfig {
    public static boolean showAds = true;
}

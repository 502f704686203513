/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_100, HEIGHT_120, HEIGHT_300, HEIGHT_400
    }
}

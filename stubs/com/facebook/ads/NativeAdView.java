/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_100(100), HEIGHT_120(120), HEIGHT_300(300), HEIGHT_400(400);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}

/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.graphics.Color;

public class NativeAdViewAttributes {
    private int backgroundColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;
    private int descriptionTextColor = Color.DKGRAY;
    private int buttonColor = Color.BLUE;
    private int buttonBorderColor = 0;
    private int buttonTextColor = Color.WHITE;

    public NativeAdViewAttributes setBackgroundColor(int color) { backgroundColor = color; return this; }
    public NativeAdViewAttributes setTitleTextColor(int color) { titleTextColor = color; return this; }
    public NativeAdViewAttributes setDescriptionTextColor(int color) { descriptionTextColor = color; return this; }
    public NativeAdViewAttributes setButtonColor(int color) { buttonColor = color; return this; }
    public NativeAdViewAttributes setButtonBorderColor(int color) { buttonBorderColor = color; return this; }
    public NativeAdViewAttributes setButtonTextColor(int color) { buttonTextColor = color; return this; }
    public int getBackgroundColor() { return backgroundColor; }
    public int getTitleTextColor() { return titleTextColor; }
    public int getDescriptionTextColor() { return descriptionTextColor; }
    public int getButtonColor() { return buttonColor; }
    public int getButtonTextColor() { return buttonTextColor; }
}

/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}

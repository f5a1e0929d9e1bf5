/*
 * Stand-in for the result type of Google Play's in-app billing helper (not rebuilt here).
 */
package com.android.vending.billing;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}

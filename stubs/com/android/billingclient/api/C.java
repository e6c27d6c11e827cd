// Stand-in for Play Billing's BillingResult (obfuscated C): a() response code, 0 = OK.
package com.android.billingclient.api;

public class C {
    private final int responseCode;

    public C(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}

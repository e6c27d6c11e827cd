// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (obfuscated b).
package com.android.billingclient.api;

public interface b {
    void a(C billingResult);
}

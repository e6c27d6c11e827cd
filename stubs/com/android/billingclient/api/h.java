// Stand-in for the setup-finished half of Play Billing's BillingClientStateListener (obfuscated h).
package com.android.billingclient.api;

public interface h {
    void a(C billingResult);
}

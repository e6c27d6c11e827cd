// Stand-in for the service-disconnected half of Play Billing's BillingClientStateListener (obfuscated i).
package com.android.billingclient.api;

public interface i {
    void a();
}

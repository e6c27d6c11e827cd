// Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated k); also answers g.b(k) queries.
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void a(C billingResult, List<E> purchases);
}

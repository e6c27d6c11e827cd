// Stand-in for Play Billing's Purchase (obfuscated E): b() state (1 purchased), c() token, d() product id, e() acknowledged.
package com.android.billingclient.api;

public class E {
    private final String productId;
    private final String token;
    private final int state;
    boolean acknowledged;

    public E(String productId, String token, int state, boolean acknowledged) {
        this.productId = productId;
        this.token = token;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    public int b() {
        return state;
    }

    public String c() {
        return token;
    }

    public String d() {
        return productId;
    }

    public boolean e() {
        return acknowledged;
    }
}

// Stand-in for Play Billing's Purchase (obfuscated E): b() state (1 purchased), c() token, e() acknowledged.
package com.android.billingclient.api;

public class E {
    private final String token;
    private final int state;
    /**
     * Unlike Play Billing's immutable Purchase, this field is changed in place when the purchase
     * is acknowledged.
     */
    boolean acknowledged;

    public E(String token, int state, boolean acknowledged) {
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

    public boolean e() {
        return acknowledged;
    }
}

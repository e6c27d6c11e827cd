// Stand-in for Play Billing's BillingClient (obfuscated g); answers unpaid: no purchases unless a test adds one.
// App-side API: g.a(context).a(k).b().a() builds; k gets the purchase-flow updates.
// a(h, i) connects: h.a(C) gets code 0; i (disconnected) is never called.
// b(k) queries in-app purchases: k.a(C 0, list), empty unless a test called g.addPurchaseForTest(E).
// c(String token, b) acknowledges: b.a(C 0) and that purchase's e() turns true (8 for an unknown token).
// f(Activity) launches the purchase flow: no store here, so the user cancels it (k.a(C 1, null)).
// Callbacks are posted to the main looper, where all calls come from.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class g {
    /**
     * Static and shared by every client, so purchases a test adds stay for later instances until
     * clearPurchasesForTest runs.
     */
    private static final List<E> purchases = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final k purchasesListener;

    private g(k purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    // Builder (BillingClient.Builder)
    public static class a_2 {
        private k purchasesListener;

        public a_2 a(k purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        // enablePendingPurchases
        public a_2 b() {
            return this;
        }

        /**
         * Builds even with no listener and no pending-purchase support, where Play Billing's build
         * throws IllegalArgumentException.
         */
        public g a() {
            return new g(purchasesListener);
        }
    }

    /**
     * The context is ignored, and no Play service is bound.
     */
    public static a_2 a(Context context) {
        return new a_2();
    }

    public static void addPurchaseForTest(E purchase) {
        purchases.add(purchase);
    }

    public static void clearPurchasesForTest() {
        purchases.clear();
    }

    // startConnection
    public void a(final h setupListener, i disconnectListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupListener.a(new C(0));
            }
        });
    }

    // queryPurchases(INAPP)
    public void b(final k listener) {
        final List<E> owned = new ArrayList<>(purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new C(0), owned);
            }
        });
    }

    // acknowledgePurchase
    public void c(String purchaseToken, final b listener) {
        int code = 8;
        for (E purchase : purchases) {
            if (purchase.c().equals(purchaseToken)) {
                purchase.acknowledged = true;
                code = 0;
            }
        }
        final C result = new C(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }

    // launchBillingFlow: answers at once that the flow started; the user then cancels it
    public C f(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.a(new C(1), null);
            }
        });
        return new C(0);
    }
}

/*
 * Base activity for the billing flow. billingClient must be assigned before connectBilling is
 * called, since connectBilling only hands both listeners to billingClient.a. runBillingTask runs
 * its task at once on the calling thread, with no thread switch. The purchase callback a(C, List)
 * and proceed() do nothing here; subclasses override them.
 */
package com.briderio.addremovewatermark.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.C;
import com.android.billingclient.api.E;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;

import java.util.List;

/**
 * Holds the billing client: connects it, runs billing tasks on it and receives its purchase lists.
 */
public abstract class BaseActivity extends AppCompatActivity implements k {
    g billingClient;

    void connectBilling(h startListener, i failListener) {
        billingClient.a(startListener, failListener);
    }

    void runBillingTask(Runnable task) {
        task.run();
    }

    /**
     * Called once the purchase check has ended, before the consent check or navigation.
     */
    void proceed() {
    }

    @Override
    public void a(C billingResult, List<E> purchases) {
    }
}

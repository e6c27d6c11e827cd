/*
 * Application singleton that exposes itself through a static accessor once onCreate has run, sets
 * up the mobile ads SDK, and offers helpers to run code on the main thread and to show styled
 * toasts. runOnMainThread uses the instance's handler, so it only acts after onCreate has stored
 * the instance.
 */
package com.briderio.addremovewatermark;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import c.a.a.e_2;

import com.briderio.addremovewatermark.model.Constants;
import com.google.android.gms.ads.MobileAds;

public class LOGOManagerApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * application; runOnMainThread posts to it.
     */
    public Handler handler;

    private static LOGOManagerApplication instance;

    public Toast toast;
    public String message;
    public static synchronized LOGOManagerApplication getInstance() {
        return instance;
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pud");
    }

    public LOGOManagerApplication() {
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initAds, so getInstance is non-null from here on; before this,
        // runOnMainThread silently drops its runnable.
        instance = this;
        initAds();
    }

    public static void runOnMainThread(Runnable runnable) {
        if (getInstance() != null) {
            // The runnable runs inline when already on the main thread and is queued through the
            // handler otherwise.
            boolean onMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
            if (onMainThread) {
                runnable.run();
            } else {
                getInstance().handler.post(runnable);
            }
        }
    }

    public void showToast(String text,int type, int duration) {
        if (type == Constants.ToastTypeSuccess){
            this.toast = e_2.c(getApplicationContext(), text, duration, true);
        }else if (type == Constants.ToastTypeInfo){
            this.toast = e_2.b(getApplicationContext(), text, duration, true);
        }else if (type == Constants.ToastTypeWarning){
            this.toast = e_2.d(getApplicationContext(), text, duration, true);
        }else if (type == Constants.ToastTypeError){
            this.toast = e_2.a(getApplicationContext(), text, duration, true);
        }
        // If type matches none of the four constants, toast keeps the value from an earlier call
        // and that toast is shown again; it stays null only if no toast was ever built.
        if (toast != null) {
            toast.show();
        }
    }
}

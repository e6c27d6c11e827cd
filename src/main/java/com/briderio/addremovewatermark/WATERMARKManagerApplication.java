/*
 * Registers the application object as a process-wide singleton in onCreate and offers static
 * helpers for running work on the main thread, showing a toast of one of four types, and reading
 * or refreshing a lazily created TimedCache of watermark items. Each static helper checks
 * getInstance first, so before onCreate has run they skip their work or return null. The cache
 * itself is still created on first use even then.
 */
package com.briderio.addremovewatermark;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import c.a.a.e_2;

import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.utilities.TimedCache;

import java.util.List;

public class WATERMARKManagerApplication extends androidx.multidex.MultiDexApplication {

    private static WATERMARKManagerApplication instance;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the application; runOnMainThread depends on that looper being the main one.
     */
    public Handler mainHandler = new Handler();
    public static int appVersionStatus = Constants.AppVersions.StatusNotDetermined;

    private static TimedCache repository;

    public String pendingMessage;
    public Toast toast;

    public static synchronized WATERMARKManagerApplication getInstance() {
        return instance;
    }

    /**
     * Runs r inline when already on the main thread and otherwise queues it on mainHandler; before
     * onCreate sets the instance the runnable is dropped.
     */
    public static void runOnMainThread(Runnable r) {
        if (getInstance() != null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                r.run();
            } else {
                getInstance().mainHandler.post(r);
            }
        }
    }

    /**
     * An unmatched type leaves the toast field as it was, so a toast built earlier, if any, is
     * shown again; with no earlier toast nothing is shown.
     */
    public void showToast(String message, int type, int duration) {
        if (type == Constants.ToastTypeSuccess) {
            toast = e_2.c(getApplicationContext(), message, duration, true);
        } else if (type == Constants.ToastTypeInfo) {
            toast = e_2.b(getApplicationContext(), message, duration, true);
        } else if (type == Constants.ToastTypeWarning) {
            toast = e_2.d(getApplicationContext(), message, duration, true);
        } else if (type == Constants.ToastTypeError) {
            toast = e_2.a(getApplicationContext(), message, duration, true);
        }

        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Every static helper below is inert until this assignment runs.
        instance = this;
    }

    /**
     * The cache is created even without an instance, but items are read only once onCreate has
     * run; otherwise the result is null.
     */
    public static List getWatermarkItems() {
        if (repository == null) {
            repository = new TimedCache();
        }
        if (getInstance() != null) {
            return repository.getCachedItems();
        }
        return null;
    }

    public static void refreshRepository() {
        if (repository == null) {
            repository = new TimedCache();
        }
        if (getInstance() != null) {
            repository.refresh();
        }
    }
}

/*
 * Holds a single static flag shared across the whole process.
 */
package com.briderio.addremovewatermark;

public final class AppFlags {

    // Set while the app restarts itself; the splash then goes straight to MainActivity.
    public static boolean restarting = false;
}

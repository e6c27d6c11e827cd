/*
 * Base activity that runs a task at once when its resumed flag is set and otherwise passes it to
 * runOrElse with no fallback.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;

public abstract class DeferredRunActivity extends Activity {
    private boolean isResumed;

    protected void onStateChecked() {
        if (this.isResumed) {
        }
    }

    protected void runOrElse(Runnable runnable, Runnable fallback) {
    }

    /**
     * The immediate path runs the task on the calling thread, before this method returns.
     */
    protected void runWhenResumed(Runnable runnable) {
        if (this.isResumed) {
            runnable.run();
        } else {
            runOrElse(runnable, null);
        }
    }
}

/*
 * Activity that finishes during its own creation, so it opens and closes without showing anything.
 */
package com.briderio.addremovewatermark.activity;

import android.app.Activity;
import android.os.Bundle;

public class CloseOnCreateActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        finish();
    }
}

/*
 * Base activity that starts ResourceDownloadService for a chosen resource type and reflects the
 * service's progress. After the user confirms the dialog, the type is stored as text and the
 * service starts with a PendingIntent using request code 988. The service reports back through
 * onActivityResult, which keeps a status string. onPostResume then turns that status into progress
 * visibility or an error dialog and clears it. setProgressVisible does nothing here, so the
 * visible effect comes from subclasses that override it.
 */
package com.briderio.addremovewatermark.activity.ad;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.services.ResourceDownloadService;
import com.briderio.addremovewatermark.utilities.AlertDialogs;
import com.briderio.addremovewatermark.utilities.AppUtilities;

public class EditMediaActivityAddWatermarkADInterface extends AppCompatActivity {
    protected String resourceType;
    /**
     * Last status from the service; empty means there is nothing to apply on the next resume.
     */
    private String result = "";

    protected void setProgressVisible(boolean isVisible) {
    }

    public boolean selectResourceType(int resourceType) {
        // Kept as text because it travels to the service as a string extra.
        this.resourceType = String.valueOf(resourceType);
        if (!AppUtilities.isProVersion()) {
            startResourceDownload();
            // Both branches start the download and return false.
            return false;
        }else {
            startResourceDownload();
            return false;
        }
    }

    /**
     * Asks before starting the download of the resource type (1 = fonts); ads are a stand-in.
     */
    public void showUnlockDialog(final int resourceType) {
        AlertDialogs.showMessageWithCallback(this, "", getString(R.string.message_unlock_resources), getString(R.string.all_ok), new Runnable() {
            @Override
            public void run() {
                selectResourceType(resourceType);
            }
        });
    }

    protected void startResourceDownload() {
        // createPendingResult routes the service's reply to onActivityResult under request code
        // 988.
        PendingIntent pendingResult = createPendingResult(988, new Intent(), 0);
        Intent intent = new Intent(getApplicationContext(), ResourceDownloadService.class);
        intent.putExtra("pending_result", pendingResult);
        intent.putExtra("resourceType", this.resourceType);
        startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 988) {
            // Codes 1 and 3 copy the RESULT extra, code 2 becomes "error", and any other code
            // leaves the status unchanged.
            if (resultCode == 1) {
                this.result = intent.getExtras().getString("RESULT");
            } else if (resultCode != 2) {
                if (resultCode == 3) {
                    this.result = intent.getExtras().getString("RESULT");
                }
            } else {
                this.result = "error";
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each handled status is cleared, so it is applied only once. For example,
        // "service-started" shows progress and a later "download-success" hides it.
        if (this.result.equals("service-started")) {
            this.result = "";
            setProgressVisible(true);
        } else if (this.result.equals("download-success")) {
            this.result = "";
            setProgressVisible(false);
        } else if (this.result.equals("error")) {
            this.result = "";
            setProgressVisible(false);
            AlertDialogs.showMessage(this, "", getString(R.string.message_check_connection_and_try_again), getString(R.string.all_ok));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Tests the font picker that the add-watermark editor opens from its text controls, using the
 * editor helpers from VideoSettingsDialogTest. The first test checks that the list holds every
 * font name plus a trailing unlock row, renders each row in its own typeface, and applies a tapped
 * font to the selected text layer while closing the picker. The second follows the unlock row to
 * ResourceDownloadService, runs the service with every TLS connection failing, and checks that the
 * editor shows the connection message and saves no font. Two shadows route pending results to
 * onActivityResult, and NoNetwork makes sockets fail.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import static com.briderio.addremovewatermark.TestMediaStore.idle;
import static com.briderio.addremovewatermark.TestMediaStore.watermarks;
import static com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialogTest.addText;
import static com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialogTest.launchEditor;
import static com.briderio.addremovewatermark.dialogs.settings.VideoSettingsDialogTest.startEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.EditMediaActivityAddWaterMark;
import com.briderio.addremovewatermark.components.widget.entity.TextEntity;
import com.briderio.addremovewatermark.services.ResourceDownloadService;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.FontProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Both shadows apply to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FontPickerDialogTest.ResultActivity.class, FontPickerDialogTest.ResultPendingIntent.class})
public class FontPickerDialogTest {

    /** The picker as the text controls' font button opens it, for a new text layer. */
    private static RecyclerView openFontPicker(EditMediaActivityAddWaterMark editor) {
        // A new text layer is selected, so the font button acts on it.
        addText(editor, "Acme");
        editor.findViewById(R.id.text_entity_font_change).performClick();
        idle();
        // The picker is a child fragment of the watermarks fragment, tagged with its class name;
        // the same lookup later confirms that it closed.
        FontPickerDialog picker = (FontPickerDialog) watermarks(editor).getChildFragmentManager().findFragmentByTag(FontPickerDialog.class.getName());
        return picker.getView().findViewById(R.id.rv_font);
    }

    @Test
    public void pickerListsAssetFontsAndAppliesThePick() throws Exception {
        EditMediaActivityAddWaterMark editor = startEditor(64, 48);
        RecyclerView fonts = openFontPicker(editor);

        List<String> names = FontProvider.getFontNames();
        int builtIn = 0;
        for (String name : names) {
            // Names starting with "|" are not counted as built-in and are not checked for a
            // typeface.
            if (!name.startsWith("|")) {
                builtIn++;
                assertNotNull(name, FontProvider.getTypeface(name));
            }
        }
        // Exactly 43 built-in fonts are expected, each with a typeface.
        assertEquals(43, builtIn);
        // Nothing downloaded yet, so the unlock row follows the fonts.
        assertEquals(names.size() + 1, fonts.getAdapter().getItemCount());
        TextView row = (TextView) fonts.getChildAt(1);
        String picked = row.getText().toString();
        // The row's typeface equals what FontProvider returns for its label, so each row is drawn
        // in its own font.
        assertEquals(FontProvider.getTypeface(picked), row.getTypeface());
        row.performClick();
        idle();

        assertNull(watermarks(editor).getChildFragmentManager().findFragmentByTag(FontPickerDialog.class.getName()));
        TextEntity text = (TextEntity) watermarks(editor).getSelectedEntity();
        // The layer stores the font by name, so the picked label comes back from getTypeface.
        assertEquals(picked, text.getLayer().getFont().getTypeface());
    }

    @Test
    public void unlockRowStartsFontDownloadAndReportsFailedConnection() throws Exception {
        ActivityController<EditMediaActivityAddWaterMark> launched = launchEditor(64, 48);
        EditMediaActivityAddWaterMark editor = launched.get();
        RecyclerView fonts = openFontPicker(editor);
        // The unlock row is the last adapter position; scrolling first is needed because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        int unlockRow = fonts.getAdapter().getItemCount() - 1;
        fonts.scrollToPosition(unlockRow);
        idle();
        fonts.findViewHolderForAdapterPosition(unlockRow).itemView.performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.message_unlock_resources), ((TextView) ask.findViewById(R.id.txt_message)).getText().toString());
        ask.findViewById(R.id.rl_btn_positive).performClick();
        idle();

        Intent start = shadowOf(editor).getNextStartedService();
        assertEquals(ResourceDownloadService.class.getName(), start.getComponent().getClassName());
        // The download is asked for with resourceType "1".
        assertEquals("1", start.getStringExtra("resourceType"));
        // The defaults are saved and restored in finally so later tests get normal networking.
        SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        ProxySelector proxies = ProxySelector.getDefault();
        try {
            // No network: every connection attempt fails before leaving the machine.
            ProxySelector.setDefault(null);
            HttpsURLConnection.setDefaultSSLSocketFactory(new NoNetwork());
            // handleIntent runs the service on the test thread, so its whole attempt ends before
            // the defaults are restored.
            Robolectric.buildIntentService(ResourceDownloadService.class, start).create().handleIntent();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(tls);
            ProxySelector.setDefault(proxies);
        }
        // The editor acts on the results as it comes back to the front.
        launched.pause().resume();
        idle();

        // The failed download leaves the fonts directory empty.
        assertEquals(0, new File(AppUtilities.getFontsDirectory(editor)).list().length);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals(editor.getString(R.string.message_check_connection_and_try_again), ((TextView) message.findViewById(R.id.txt_message)).getText().toString());
    }

    /** Activity.createPendingResult, which Robolectric answers with null. */
    @Implements(Activity.class)
    public static class ResultActivity extends ShadowActivity {
        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            // Returns a mutable broadcast PendingIntent that keeps the request code and data and
            // remembers the activity as its saved context, which ResultPendingIntent checks.
            return PendingIntent.getBroadcast(realActivity, requestCode, data, PendingIntent.FLAG_MUTABLE);
        }
    }

    /** Sending such a result hands it to the activity's onActivityResult, as the framework does. */
    @Implements(PendingIntent.class)
    public static class ResultPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            // A pending result made by an activity goes to its onActivityResult with the request
            // code, result code and data; any other falls back to Robolectric's send.
            if (getSavedContext() instanceof Activity) {
                shadowOf((Activity) getSavedContext()).callOnActivityResult(getRequestCode(), code, intent);
            } else {
                super.send(context, code, intent);
            }
        }
    }

    // Every createSocket overload funnels into the no-argument one, which throws ConnectException,
    // so any HTTPS request fails with no traffic; the cipher suite lists are empty.
    private static class NoNetwork extends SSLSocketFactory {
        @Override public Socket createSocket() throws IOException { throw new ConnectException("Network is unreachable"); }
        @Override public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { return createSocket(); }
        @Override public Socket createSocket(String host, int port) throws IOException { return createSocket(); }
        @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return createSocket(); }
        @Override public Socket createSocket(InetAddress host, int port) throws IOException { return createSocket(); }
        @Override public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return createSocket(); }
        @Override public String[] getDefaultCipherSuites() { return new String[0]; }
        @Override public String[] getSupportedCipherSuites() { return new String[0]; }
    }
}

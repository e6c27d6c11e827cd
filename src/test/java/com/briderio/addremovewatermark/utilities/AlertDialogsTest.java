/*
 * Checks with Robolectric that AlertDialogs.showChoiceDialog treats an empty first label like a
 * missing one. Each show call passes runnables that record their own names, then reads back the
 * latest dialog. With one label left, it must sit on the positive button; with two, on the option
 * buttons. Clicking them must never run the first runnable.
 */
package com.briderio.addremovewatermark.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.model.ParameterizedRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Names of the runnables that ran, in click order, shared by both dialogs in the test.
     */
    private final List<String> ran = new ArrayList<>();

    private ParameterizedRunnable choice(final String name) {
        return new ParameterizedRunnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    private AlertDialog show(String first, String second, String third) {
        AlertDialogs.showChoiceDialog(activity, "", "", first, second, third, choice("first"), choice("second"), choice("third"), false);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String label(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyFirstLabelCountsAsAbsent() {
        AlertDialog one = show("", "No", null);
        assertEquals("No", label(one, R.id.btn_positive));
        // The click goes to the rl_btn_positive container, not the btn_positive label, and must
        // run the second runnable.
        one.findViewById(R.id.rl_btn_positive).performClick();

        AlertDialog two = show("", "No", "Cancel");
        assertEquals("No", label(two, R.id.btn_options_a));
        assertEquals("Cancel", label(two, R.id.btn_options_b));
        two.findViewById(R.id.btn_options_a).performClick();
        two.findViewById(R.id.btn_options_b).performClick();

        // Trace: the positive click of the first dialog adds "second", then options a and b of the
        // second dialog add "second" and "third".
        assertEquals(Arrays.asList("second", "second", "third"), ran);
    }
}

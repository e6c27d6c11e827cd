/*
 * Shows a dialog for editing a layer's start and end time against a video. newInstance puts the
 * video length and the layer in the arguments bundle and keeps the listener in a field.
 * onCreateView inflates the layout and calls populateFields, which splits the layer's createdAt
 * and modifiedAt milliseconds into hour, minute and second fields. The done button runs
 * confirmDuration, which parses the fields back into milliseconds and checks them against the
 * video length. It then either shows an error, or writes the times onto the layer, passes the
 * layer to the listener and dismisses.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;
import com.briderio.addremovewatermark.model.interfaces.IOnDurationSettingsDefined;
import com.briderio.addremovewatermark.utilities.AppUtilities;

import java.util.concurrent.TimeUnit;

public class DurationSettingsFragment extends DialogFragment {
    /**
     * Held only in this field, not in the arguments bundle, so only newInstance sets it;
     * confirmDuration skips the callback when it is null but still dismisses.
     */
    private IOnDurationSettingsDefined durationListener;

    public static DurationSettingsFragment newInstance(long videoDuration, BaseLayer baseLayer, IOnDurationSettingsDefined listener) {
        DurationSettingsFragment durationSettingsFragment = new DurationSettingsFragment();
        durationSettingsFragment.durationListener = listener;
        Bundle bundle = new Bundle();
        bundle.putLong("video_duration", videoDuration);
        // The layer is stored under this key, and populateFields and confirmDuration read it back
        // with the same string, so all three must match.
        bundle.putSerializable("IntentData Remove WaterMark", baseLayer);
        durationSettingsFragment.setArguments(bundle);
        return durationSettingsFragment;
    }

    private void populateFields(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DurationSettingsFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the window's root view so that confirmDuration can reach the input fields
                // and the error text from the button.
                DurationSettingsFragment.this.confirmDuration(v.getRootView());
            }
        });
        BaseLayer baseLayer = (BaseLayer) getArguments().getSerializable("IntentData Remove WaterMark");
        if (baseLayer != null) {
            long startTime = baseLayer.createdAt;
            long endTime = baseLayer.modifiedAt;
            // An end of 0 counts as unset and is replaced by the full video length, so the fields
            // then show the whole video.
            if (endTime == 0) {
                endTime = getArguments().getLong("video_duration");
            }
            // Takes off whole hours, then minutes, then seconds, leaving the sub-second rest; for
            // example 3725500 ms gives 1 h, 2 min, 5 s and 500 ms.
            long startHours = TimeUnit.MILLISECONDS.toHours(startTime);
            long startRemainder = startTime - TimeUnit.HOURS.toMillis(startHours);
            long v_minutes = TimeUnit.MILLISECONDS.toMinutes(startRemainder);
            startRemainder -= TimeUnit.MINUTES.toMillis(v_minutes);
            long v_seconds = TimeUnit.MILLISECONDS.toSeconds(startRemainder);
            long v_millis = startRemainder - TimeUnit.SECONDS.toMillis(v_seconds);
            float v_secondsFraction = 0;
            // The milliseconds become a fraction added to the whole seconds, so 5 s and 500 ms
            // shows as "5.5"; with no remainder the float sum still shows "5.0".
            if (v_millis > 0)
                v_secondsFraction = v_millis * 1f / 1000f;
            ((EditText) view.findViewById(R.id.et_start_hours)).setText(String.valueOf(startHours));
            ((EditText) view.findViewById(R.id.et_start_minutes)).setText(String.valueOf(v_minutes));
            ((EditText) view.findViewById(R.id.et_start_seconds)).setText(String.valueOf(v_seconds + v_secondsFraction));
            // Same breakdown as for the start, reusing the minute, second and millisecond
            // variables.
            long endHours = TimeUnit.MILLISECONDS.toHours(endTime);
            long endRemainder = endTime - TimeUnit.HOURS.toMillis(endHours);
            v_minutes = TimeUnit.MILLISECONDS.toMinutes(endRemainder);
            endRemainder -= TimeUnit.MINUTES.toMillis(v_minutes);
            v_seconds = TimeUnit.MILLISECONDS.toSeconds(endRemainder);
            v_millis = endRemainder - TimeUnit.SECONDS.toMillis(v_seconds);
            v_secondsFraction = 0;
            if (v_millis > 0)
                v_secondsFraction = v_millis * 1f / 1000f;
            ((EditText) view.findViewById(R.id.et_end_hours)).setText(String.valueOf(endHours));
            ((EditText) view.findViewById(R.id.et_end_minutes)).setText(String.valueOf(v_minutes));
            ((EditText) view.findViewById(R.id.et_end_seconds)).setText(String.valueOf(v_seconds + v_secondsFraction));
        }
    }

    private void confirmDuration(View rootView) {
        if (rootView != null) {
            String strStartHours = ((EditText) rootView.findViewById(R.id.et_start_hours)).getText().toString().trim();
            String strStartMinutes = ((EditText) rootView.findViewById(R.id.et_start_minutes)).getText().toString().trim();
            String strStartSeconds = ((EditText) rootView.findViewById(R.id.et_start_seconds)).getText().toString().trim();
            String strEndHours = ((EditText) rootView.findViewById(R.id.et_end_hours)).getText().toString().trim();
            String strEndMinutes = ((EditText) rootView.findViewById(R.id.et_end_minutes)).getText().toString().trim();
            String strEndSeconds = ((EditText) rootView.findViewById(R.id.et_end_seconds)).getText().toString().trim();
            long videoDuration = getArguments().getLong("video_duration");

            long startHours = 0, startMinutes = 0, startSeconds = 0, startMilliSeconds = 0;
            long endHours = 0, endMinutes = 0, endSeconds = 0, endMilliSeconds = 0;
            // Hours and minutes fall back to 0 when AppUtilities.isIntegerString rejects the text.
            startHours = AppUtilities.isIntegerString(strStartHours) ? Integer.parseInt(strStartHours) : 0;
            startMinutes = AppUtilities.isIntegerString(strStartMinutes) ? Integer.parseInt(strStartMinutes) : 0;
            if (AppUtilities.isDecimalString(strStartSeconds)) {
                // With a decimal point the two parts are parsed separately: "5.25" gives 5 seconds
                // and 250 ms, and ".5" gives 0 seconds and 500 ms. Without one, the value is
                // truncated to whole seconds.
                if (strStartSeconds.split("\\.").length > 1) {
                    String[] seconds = strStartSeconds.split("\\.");
                    startSeconds = seconds[0].length() > 0 ? Integer.parseInt(seconds[0]) : 0;
                    startMilliSeconds = seconds[1].length() > 0 ? (long) (Float.parseFloat("." + seconds[1]) * 1000) : 0;
                } else
                    startSeconds = (long) Float.parseFloat(strStartSeconds);
            }

            endHours = AppUtilities.isIntegerString(strEndHours) ? Integer.parseInt(strEndHours) : 0;
            endMinutes = AppUtilities.isIntegerString(strEndMinutes) ? Integer.parseInt(strEndMinutes) : 0;
            if (AppUtilities.isDecimalString(strEndSeconds)) {
                if (strEndSeconds.split("\\.").length > 1) {
                    String[] seconds = strEndSeconds.split("\\.");
                    endSeconds = seconds[0].length() > 0 ? Integer.parseInt(seconds[0]) : 0;
                    endMilliSeconds = seconds[1].length() > 0 ? (long) (Float.parseFloat("." + seconds[1]) * 1000) : 0;
                } else
                    endSeconds = (long) Float.parseFloat(strEndSeconds);
            }

            // Recombines the parts into milliseconds; for example 0 h, 1 min, 5 s and 250 ms gives
            // 65250.
            long startTime = TimeUnit.HOURS.toMillis(startHours) + TimeUnit.MINUTES.toMillis(startMinutes) + TimeUnit.SECONDS.toMillis(startSeconds) + startMilliSeconds;
            long endTime = TimeUnit.HOURS.toMillis(endHours) + TimeUnit.MINUTES.toMillis(endMinutes) + TimeUnit.SECONDS.toMillis(endSeconds) + endMilliSeconds;
            // An end time within half a second of the video's length snaps to the full length
            endTime = Math.abs(endTime - videoDuration) < 500 ? videoDuration : endTime;
            // A start after the end is reported here when the video length is 0 or both times fall
            // before the video's end. With a 10000 ms video, start 12000 and end 8000 fail the
            // second clause and go on to the length check below.
            if (startTime > endTime && (videoDuration == 0 || (endTime < videoDuration && startTime < videoDuration))) {
                rootView.findViewById(R.id.txt_error).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txt_error)).setText(R.string.duration_settings_validation_message);
            } else if ((videoDuration > 0) && ((endTime > videoDuration) || (startTime > videoDuration))) {
                rootView.findViewById(R.id.txt_error).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txt_error)).setText(String.format(AppUtilities.getUsLocale(), getString(R.string.duration_settings_validation_message_2), AppUtilities.formatDuration(videoDuration)));
            } else {
                // The layer read back from the arguments gets the new start in createdAt and the
                // end in modifiedAt before the listener receives it.
                if (durationListener != null) {
                    BaseLayer baseLayer = (BaseLayer) getArguments().getSerializable("IntentData Remove WaterMark");
                    baseLayer.createdAt = startTime;
                    baseLayer.modifiedAt = endTime;
                    durationListener.onDurationSettingsDefined(baseLayer);
                }
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watermark_duration_settings_fragment, container, false);
        // The fields are filled before the view is returned, so the dialog opens showing the
        // layer's current times.
        this.populateFields(view);
        return view;
    }
}

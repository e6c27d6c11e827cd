/*
 * Edits a watermark layer's animation, which is one of four directions together with a duration in
 * whole seconds. setupViews preselects the direction and duration from the layer stored in the
 * arguments. The four direction buttons act as a toggle group whose selection lives in each
 * button's view tag, and selecting or clearing a direction shows or hides the duration row.
 * applySettings checks the duration against the video length, writes direction and duration into
 * the layer and passes it, together with a change type, to the listener given to newInstance.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.interfaces.IOnAnimationSettingsDefined;
import com.briderio.addremovewatermark.utilities.AppUtilities;

import java.util.concurrent.TimeUnit;

public class WatermarkAnimationSettingsDialog extends DialogFragment {
    /**
     * Set only by newInstance and not kept in the arguments; applySettings checks it for null
     * before calling.
     */
    private IOnAnimationSettingsDefined animationSettingsListener;

    /**
     * videoDuration is in milliseconds, as every conversion below treats it; the layer goes into
     * the arguments as a Serializable under the key read back by setupViews and applySettings.
     */
    public static WatermarkAnimationSettingsDialog newInstance(long videoDuration, BaseLayer selectedLayer, IOnAnimationSettingsDefined listener)
    {
        WatermarkAnimationSettingsDialog fragment = new WatermarkAnimationSettingsDialog();
        fragment.animationSettingsListener = listener;
        Bundle args = new Bundle();
        args.putLong("video_duration",videoDuration);
        args.putSerializable("IntentData Remove WaterMark",selectedLayer);
        fragment.setArguments(args);
        return  fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watermark_animation_settings_fragment,container,false);
        setupViews(view);
        return view;
    }
    private void setupViews(View view)
    {
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root view is passed because the direction buttons and the duration field are
                // looked up from it.
                applySettings(view.getRootView());
            }
        });

        // Each direction button reads its own tag before resetDirectionButtons clears all four.
        // Tapping the selected button leaves every button cleared and hides the duration row,
        // while tapping another one highlights it and shows the row. For example, with left
        // selected, a tap on right leaves only right selected.
        view.findViewById(R.id.img_direction_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean current = (view.getTag() != null && (boolean)view.getTag());
                resetDirectionButtons(view.getRootView());
                if(current)
                {
                    view.setTag(false);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.INVISIBLE);
                }
                else
                {
                    ((ImageButton)view).setColorFilter(Color.parseColor("#FF4500"));
                    view.setTag(true);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle as the left button; this button maps to LeftToRight in applySettings.
        view.findViewById(R.id.img_direction_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean current = (view.getTag() != null && (boolean)view.getTag());
                resetDirectionButtons(view.getRootView());
                if(current)
                {
                    view.setTag(false);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.INVISIBLE);
                }
                else
                {
                    ((ImageButton)view).setColorFilter(Color.parseColor("#FF4500"));
                    view.setTag(true);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle; the top button maps to BottomToTop.
        view.findViewById(R.id.img_direction_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean current = (view.getTag() != null && (boolean)view.getTag());
                resetDirectionButtons(view.getRootView());
                if(current)
                {
                    view.setTag(false);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.INVISIBLE);
                }
                else
                {
                    ((ImageButton)view).setColorFilter(Color.parseColor("#FF4500"));
                    view.setTag(true);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle; the bottom button maps to TopToBottom.
        view.findViewById(R.id.img_direction_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean current = (view.getTag() != null && (boolean)view.getTag());
                resetDirectionButtons(view.getRootView());
                if(current)
                {
                    view.setTag(false);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.INVISIBLE);
                }
                else
                {
                    ((ImageButton)view).setColorFilter(Color.parseColor("#FF4500"));
                    view.setTag(true);
                    view.getRootView().findViewById(R.id.ll_animation_duration).setVisibility(View.VISIBLE);
                }
            }
        });
        // getArguments is dereferenced without a check, so the dialog must be created through
        // newInstance.
        BaseLayer layer = (BaseLayer) getArguments().getSerializable("IntentData Remove WaterMark");
        final long videoDuration = getArguments().getLong("video_duration");
        if(layer != null) {
            long durationInMillis = layer.animationDuration;
            // The layer's own duration is used when positive, otherwise the whole video, truncated
            // to seconds: 7500 ms shows as 7.
            long durationInSec = durationInMillis > 0 ? TimeUnit.MILLISECONDS.toSeconds(durationInMillis) : TimeUnit.MILLISECONDS.toSeconds(videoDuration);
            ((EditText) view.findViewById(R.id.et_animation_duration)).setText(String.valueOf(durationInSec));
            // Direction 0 hides the duration row. A known direction highlights its button and sets
            // its tag, so applySettings reads it back unchanged. Any other value leaves every
            // button cleared.
            if(layer.animationDirection == 0)
            {
                view.findViewById(R.id.ll_animation_duration).setVisibility(View.INVISIBLE);

            }
            else if(layer.animationDirection == Constants.AnimationDirections.BottomToTop)
            {
                ((ImageButton)view.findViewById(R.id.img_direction_top)).setColorFilter(Color.parseColor("#FF4500"));
                view.findViewById(R.id.img_direction_top).setTag(true);
            }
            else if(layer.animationDirection == Constants.AnimationDirections.TopToBottom)
            {
                ((ImageButton)view.findViewById(R.id.img_direction_bottom)).setColorFilter(Color.parseColor("#FF4500"));
                view.findViewById(R.id.img_direction_bottom).setTag(true);
            }
            else if(layer.animationDirection == Constants.AnimationDirections.LeftToRight)
            {
                ((ImageButton)view.findViewById(R.id.img_direction_right)).setColorFilter(Color.parseColor("#FF4500"));
                view.findViewById(R.id.img_direction_right).setTag(true);
            }
            else if(layer.animationDirection == Constants.AnimationDirections.RightToLeft)
            {
                ((ImageButton)view.findViewById(R.id.img_direction_left)).setColorFilter(Color.parseColor("#FF4500"));
                view.findViewById(R.id.img_direction_left).setTag(true);
            }
        }
        else
        {
            // Without a layer the field defaults to 10 seconds, or to the video length if that is
            // shorter: 6400 ms shows 6, and 25000 ms shows 10.
            if(videoDuration <= TimeUnit.SECONDS.toMillis(10))
            {
                ((EditText) view.findViewById(R.id.et_animation_duration)).setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(videoDuration)));
            }
            else
            {
                ((EditText) view.findViewById(R.id.et_animation_duration)).setText(String.valueOf(10));
            }
            view.findViewById(R.id.ll_animation_duration).setVisibility(View.INVISIBLE);


        }
    }

    private void applySettings(View view)
    {
        BaseLayer layer = (BaseLayer) getArguments().getSerializable("IntentData Remove WaterMark");
        // If the layer or view is missing, nothing is applied and the dialog stays open.
        if(layer != null && view != null) {
            // The first tagged button in the order top, bottom, left, right decides the direction,
            // and 0 means none; the toggles allow at most one to be tagged.
            int direction = 0;
            if (view.findViewById(R.id.img_direction_top).getTag() != null && (boolean) view.findViewById(R.id.img_direction_top).getTag()) {
                direction = Constants.AnimationDirections.BottomToTop;
            }
            else if(view.findViewById(R.id.img_direction_bottom).getTag() != null && (boolean) view.findViewById(R.id.img_direction_bottom).getTag())
            {
                direction = Constants.AnimationDirections.TopToBottom;
            }
            else if(view.findViewById(R.id.img_direction_left).getTag() != null && (boolean) view.findViewById(R.id.img_direction_left).getTag())
            {
                direction = Constants.AnimationDirections.RightToLeft;
            }
            else if(view.findViewById(R.id.img_direction_right).getTag() != null && (boolean) view.findViewById(R.id.img_direction_right).getTag())
            {
                direction = Constants.AnimationDirections.LeftToRight;
            }
            // 0: unchanged, 1: only the duration changed, 2: direction changed
            int changeType = 2;
            // Stays 0 when no direction is chosen, so clearing the direction also clears the
            // stored duration.
            long duration = 0;
            if(direction > 0)
            {
                String durationStr = ((EditText) view.findViewById(R.id.et_animation_duration)).getText().toString().trim();
                // The text must be an integer greater than 0. With "12" against a 10000 ms video,
                // 12000 ms exceeds the length, so the error reports 10 seconds, the field takes
                // focus and the dialog stays open.
                if(AppUtilities.isIntegerString(durationStr) && Long.parseLong(durationStr) > 0)
                {
                    long durationInSeconds = Long.parseLong(durationStr);
                    long videoDurationMillis = getArguments().getLong("video_duration");
                    if(TimeUnit.SECONDS.toMillis(durationInSeconds) > videoDurationMillis)
                    {
                        view.findViewById(R.id.txt_error).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.txt_error)).setText(String.format(AppUtilities.getUsLocale(),getString(R.string.animation_duration_validation_message),TimeUnit.MILLISECONDS.toSeconds(videoDurationMillis)));
                        view.findViewById(R.id.et_animation_duration).requestFocus();
                        return;
                    }
                    duration = TimeUnit.SECONDS.toMillis(durationInSeconds);
                    // With the same direction, a new duration gives 1 and an equal one gives 0; a
                    // different direction keeps 2.
                    if(layer.animationDuration != duration && layer.animationDirection == direction)
                    {
                        changeType = 1;
                    }
                    else if(layer.animationDirection == direction)
                    {
                        changeType = 0;
                    }
                }
                else
                {
                    view.findViewById(R.id.txt_error).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.txt_error)).setText(R.string.animation_duration_validation_message_2);
                    view.findViewById(R.id.et_animation_duration).requestFocus();
                    return;
                }
            }
            else if(layer.animationDirection <= 0)
            {
                changeType = 0;
            }
            // The layer read from the arguments is changed in place, and that same object goes to
            // the listener.
            layer.animationDirection = direction;
            layer.animationDuration = duration;
            if(animationSettingsListener != null) {
                animationSettingsListener.onAnimationSettingsDefined(changeType,layer);
            }
            dismiss();
        }
    }
    /**
     * Tints all four buttons back to the unselected colour and sets each tag to false; every
     * toggle tap calls this before selecting a button.
     */
    private void resetDirectionButtons(View view)
    {
        ((ImageButton)view.findViewById(R.id.img_direction_left)).setColorFilter(Color.parseColor("#1E898A"));
        view.findViewById(R.id.img_direction_left).setTag(false);
        ((ImageButton)view.findViewById(R.id.img_direction_right)).setColorFilter(Color.parseColor("#1E898A"));
        view.findViewById(R.id.img_direction_right).setTag(false);
        ((ImageButton)view.findViewById(R.id.img_direction_top)).setColorFilter(Color.parseColor("#1E898A"));
        view.findViewById(R.id.img_direction_top).setTag(false);
        ((ImageButton)view.findViewById(R.id.img_direction_bottom)).setColorFilter(Color.parseColor("#1E898A"));
        view.findViewById(R.id.img_direction_bottom).setTag(false);
    }
}

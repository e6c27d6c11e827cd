/*
 * Bottom control panel of the watermark editor that switches between a main panel, an image edit
 * panel, a text edit panel and an opacity slider. Every button press and opacity change is
 * forwarded to the hosting EditMediaActivityAddWaterMark as a Constants filter type through
 * onFilterTypeSelected. The activity drives it back through onFilterChanged, telling it which
 * panel to show and passing the selected layer so the slider can match its opacity. The panel
 * helpers look views up from the root view, and the duration buttons appear only when the fragment
 * was built with showDurationSpecifier set. An animation highlighter is shown or hidden based on
 * stored preferences.
 */
package com.briderio.addremovewatermark.controls;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.EditMediaActivityAddWaterMark;
import com.briderio.addremovewatermark.components.widget.entity.BitmapLayer;
import com.briderio.addremovewatermark.components.widget.entity.TextEntity;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.utilities.PreferenceStore;
import com.briderio.addremovewatermark.utilities.AppUtilities;

public class ControlsFragment extends UiTaskFragment implements View.OnClickListener
{
    /**
     * Use this factory, since the show*Controls methods read the showDurationSpecifier argument
     * and expect the arguments bundle to exist.
     */
    public static ControlsFragment newInstance(boolean showDurationSpecifier)
    {
        ControlsFragment fragment = new ControlsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("showDurationSpecifier", showDurationSpecifier);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Only calls through; UiTaskFragment.onCreate is where the instance is marked retained.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private void bindMainButtons(View view)
    {
        // Only the three add buttons are wired here; the edit panel buttons get their listeners
        // when a panel is first shown.
        view.findViewById(R.id.txt_add_image).setOnClickListener(this);
        view.findViewById(R.id.txt_add_gif).setOnClickListener(this);
        view.findViewById(R.id.txt_add_text).setOnClickListener(this);

        ((SeekBar) view.findViewById(R.id.sk_opacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Forwards every progress change, including the programmatic setProgress calls in
            // onFilterChanged, since fromUser is not checked, so syncing the slider also sends the
            // value to the activity.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeOpacity, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    private void showImageControls(View view)
    {
        // Looks up through the root view so the panels are found whether the caller passes the
        // fragment's view or a clicked button.
        view.getRootView().findViewById(R.id.ll_main).setVisibility(View.GONE);
        view.getRootView().findViewById(R.id.ll_opacity).setVisibility(View.VISIBLE);

        view.getRootView().findViewById(R.id.ll_text_entity_edit_panel).setVisibility(View.GONE);
        view.getRootView().findViewById(R.id.ll_image_entity_edit_panel).setVisibility(View.VISIBLE);

        // The highlighter is only ever hidden here, never shown again.
        if (!shouldShowHighlighter()) {
            view.getRootView().findViewById(R.id.txt_animate_image_settings_highlighter).setVisibility(View.GONE);
        }

        view.getRootView().findViewById(R.id.remove_image_entity).setOnClickListener(this);
        view.getRootView().findViewById(R.id.reset_image_entity_rotation).setOnClickListener(this);
        view.getRootView().findViewById(R.id.rotate_image_entity).setOnClickListener(this);
        // Without showDurationSpecifier the duration button is hidden and gets no listener.
        if (getArguments().getBoolean("showDurationSpecifier", false)) {
            view.getRootView().findViewById(R.id.image_entity_duration).setOnClickListener(this);
        } else {
            view.getRootView().findViewById(R.id.image_entity_duration).setVisibility(View.GONE);
        }
        view.getRootView().findViewById(R.id.flip_image_entity).setOnClickListener(this);
        view.getRootView().findViewById(R.id.txt_animate_image_settings).setOnClickListener(this);
    }

    /**
     * Returns true only when the hide flag is unset and the stored conversion count is nonzero; a
     * count of 0 writes the hide flag through AppUtilities and returns false.
     */
    private boolean shouldShowHighlighter() {
        boolean shouldHideHighlighter = (Boolean) PreferenceStore.getPreference("shouldHideAnimationHighlighter", false);
        if (shouldHideHighlighter) {
            return false;
        } else {
            int conversions = (Integer) AppUtilities.getPreference("PreferenceTotalVideosConverted", 0);
            if (conversions == 0) {
                AppUtilities.putPreference("shouldHideAnimationHighlighter", true);
                return false;
            } else {
                return true;
            }
        }
    }

    private void showTextControls(View view)
    {
        view.getRootView().findViewById(R.id.ll_main).setVisibility(View.GONE);
        view.getRootView().findViewById(R.id.ll_opacity).setVisibility(View.VISIBLE);

        // Mirrors showImageControls with the two edit panels' visibility swapped and the text
        // buttons wired.
        view.getRootView().findViewById(R.id.ll_text_entity_edit_panel).setVisibility(View.VISIBLE);

        if (!shouldShowHighlighter()) {
            view.getRootView().findViewById(R.id.txt_animate_text_settings_highlighter).setVisibility(View.GONE);
        }
        view.getRootView().findViewById(R.id.ll_image_entity_edit_panel).setVisibility(View.GONE);

        view.getRootView().findViewById(R.id.text_entity_font_size_increase).setOnClickListener(this);
        view.getRootView().findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(this);
        view.getRootView().findViewById(R.id.text_entity_color_change).setOnClickListener(this);
        view.getRootView().findViewById(R.id.text_entity_font_change).setOnClickListener(this);
        view.getRootView().findViewById(R.id.text_entity_delete).setOnClickListener(this);
        view.getRootView().findViewById(R.id.rotate_text_entity).setOnClickListener(this);
        if (getArguments().getBoolean("showDurationSpecifier", false)) {
            view.getRootView().findViewById(R.id.text_entity_duration).setOnClickListener(this);
        } else {
            view.getRootView().findViewById(R.id.text_entity_duration).setVisibility(View.GONE);
        }
        view.getRootView().findViewById(R.id.reset_text_entity_rotation).setOnClickListener(this);
        view.getRootView().findViewById(R.id.flip_text_entity).setOnClickListener(this);
        view.getRootView().findViewById(R.id.text_entity_shadow).setOnClickListener(this);
        ((TextView)view.getRootView().findViewById(R.id.text_entity_shadow)).setShadowLayer(1.3f, 4, 4, Color.parseColor("#3A8080"));
        view.getRootView().findViewById(R.id.txt_animate_text_settings).setOnClickListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.add_watermark_controls_fragment,
                container, false);

        bindMainButtons(view);

        return view;
    }

    public void onFilterChanged(int filterType, Object value)
    {
        // Returns silently when the view has not been created yet or was destroyed, so early calls
        // are dropped.
        if (getView() == null)
            return;

        // INVISIBLE rather than GONE keeps the slider's space, so the main panel does not shift.
        if (filterType == Constants.FilterTypeShowMainArea)
        {
            getView().findViewById(R.id.ll_text_entity_edit_panel).setVisibility(View.GONE);
            getView().findViewById(R.id.ll_image_entity_edit_panel).setVisibility(View.GONE);
            getView().findViewById(R.id.ll_opacity).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
        }
        else if (filterType == Constants.FilterTypeShowImageArea)
        {
            showImageControls(getView());

            if (value != null)
            {
                // The value may be a BitmapLayer or a GalleryContentModel; in both cases a GIF
                // logo hides the slider, and only a BitmapLayer also sets the slider to its alpha.
                if (value instanceof BitmapLayer)
                {
                    BitmapLayer layer = (BitmapLayer)value;

                    if (layer.getModel().IsGifLOGO)
                    {
                        getView().findViewById(R.id.ll_opacity).setVisibility(View.INVISIBLE);
                    }
                    else {
                        getView().findViewById(R.id.ll_opacity).setVisibility(View.VISIBLE);
                        ((SeekBar) getView().findViewById(R.id.sk_opacity)).setProgress(layer.getAlpha());
                    }
                }
                else if (value instanceof GalleryContentModel)
                {
                    GalleryContentModel model = (GalleryContentModel)value;

                    if (model.IsGifLOGO)
                    {
                        getView().findViewById(R.id.ll_opacity).setVisibility(View.INVISIBLE);
                    }
                    else {
                        getView().findViewById(R.id.ll_opacity).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else if (filterType == Constants.FilterTypeShowTextArea)
        {
            showTextControls(getView());
            // Any other value leaves the slider where it was; a TextEntity sets it to its font
            // opacity, which also sends that value back through the listener.
            if (value instanceof TextEntity)
                ((SeekBar) getView().findViewById(R.id.sk_opacity))
                        .setProgress(((TextEntity) value).getLayer()
                                .getFont().getOpacity());
        }
    }

    @Override
    public void onClick(View v)
    {
        // Guards the casts below, so clicks do nothing while the fragment is detached or hosted by
        // another activity.
        if (getActivity() == null || !(getActivity() instanceof EditMediaActivityAddWaterMark))
            return;

        // Each branch maps a button id to a filter-type constant; the text and image buttons for
        // duration, rotation, reset rotation and flip send the same constant.
        if (v.getId() == R.id.txt_add_text)
        {
            // The text panel is shown before the activity is told, so it is already visible when
            // the activity responds.
            showTextControls(v);
            ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeText, null);
        }
        else if (v.getId() == R.id.txt_add_image)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeImage, null);
        }
        else if (v.getId() == R.id.txt_add_gif)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeGIF, null);
        }
        else if (v.getId() == R.id.text_entity_delete)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeDeleted, null);
            // After a delete the edit panel is hidden and the main panel returns; the opacity row
            // is left as it was.
            v.getRootView().findViewById(R.id.ll_text_entity_edit_panel).setVisibility(View.GONE);
            v.getRootView().findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.remove_image_entity)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeDeleted, null);
            // Same return to the main panel as the text delete, for the image panel.
            v.getRootView().findViewById(R.id.ll_image_entity_edit_panel)
                    .setVisibility(View.GONE);
            v.getRootView().findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.image_entity_duration || v.getId() == R.id.text_entity_duration)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).onFilterTypeSelected(Constants.FilterTypeDuration, null);
        }
        else if (v.getId() == R.id.text_entity_font_size_increase)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeTextIncreaseSize, null);
        }
        else if (v.getId() == R.id.text_entity_font_size_decrease)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeTextDecreaseSize, null);
        }
        else if (v.getId() == R.id.text_entity_font_change)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeTextFontSelected, null);
        }
        else if (v.getId() == R.id.text_entity_color_change)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeTextColorSelected, null);
        }
        else if (v.getId() == R.id.text_entity_shadow)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeTextShadowSelected, null);
        }
        else if (v.getId() == R.id.rotate_text_entity || v.getId() == R.id.rotate_image_entity)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeRotate, null);
        }
        else if (v.getId() == R.id.reset_text_entity_rotation || v.getId() == R.id.reset_image_entity_rotation)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeResetRotate, null);
        }
        else if (v.getId() == R.id.flip_text_entity || v.getId() == R.id.flip_image_entity)
        {
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeFlip, null);
        }
        else if (v.getId() == R.id.txt_animate_image_settings || v.getId() == R.id
                .txt_animate_text_settings)
        {
            // Opening animation settings stores the hide flag and hides both highlighters, so
            // neither panel shows it again.
            PreferenceStore.putPreference("shouldHideAnimationHighlighter", true);
            v.getRootView().findViewById(R.id.txt_animate_image_settings_highlighter).setVisibility(View.GONE);
            v.getRootView().findViewById(R.id.txt_animate_text_settings_highlighter).setVisibility(View.GONE);
            ((EditMediaActivityAddWaterMark) getActivity()).
                    onFilterTypeSelected(Constants.FilterTypeAnimate, null);
        }
    }
}

/*
 * Shows a horizontal strip of preset hex colors at the bottom of the screen and reports the tapped
 * color through a public listener field that the caller sets after construction. The arguments
 * bundle decides the mode. newInstance stores a "shadowApplied" flag, which turns the dialog into
 * a shadow picker with a checkbox, while newInstanceWithColor leaves it out so taps go to
 * onColorSelected. onCreateView builds the palette, marks the preselected entry, wires the adapter
 * and then sizes the window, and onStart sets the full-width layout again once the window is
 * shown.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.adapter.FontColorAdapter;
import com.briderio.addremovewatermark.model.FontColorModel;

import java.util.ArrayList;

public class ColorPickerDialog extends DialogFragment {

    /**
     * Created in setupColors and kept as a field because the checkbox handler later calls
     * setSelectionEnabled on it.
     */
    private FontColorAdapter colorAdapter;

    /**
     * A shadow-mode dialog calls onShadowColorSelected and onShadowToggled, while a text-color
     * dialog calls only onColorSelected.
     */
    public interface ColorSelectionListener {
        void onColorSelected(String color);

        void onShadowColorSelected(String shadowColor);

        void onShadowToggled(boolean isShadowEnabled);
    }

    /**
     * Starts as null, and every place that calls it checks for null first, so a dialog shown
     * without a listener still takes taps but reports nothing.
     */
    public ColorSelectionListener listener;

    /**
     * The "shadowApplied" key is always written here, even when false, and its presence alone
     * selects shadow mode. Its value only sets the checkbox and whether the palette accepts
     * selection.
     */
    public static ColorPickerDialog newInstance(boolean isShadowApplied, String chosenShadowColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putBoolean("shadowApplied", isShadowApplied);
        args.putString("selectedColor", chosenShadowColor);
        dialog.setArguments(args);
        return dialog;
    }


    private void setupColors(View view) {
        // Build the palette of selectable colors
        ArrayList<FontColorModel> colorList = new ArrayList<>();
        colorList.add(new FontColorModel("#FFFFFF"));
        colorList.add(new FontColorModel("#BBBBBB"));
        colorList.add(new FontColorModel("#4E4E4E"));
        colorList.add(new FontColorModel("#212121"));
        colorList.add(new FontColorModel("#000000"));

        colorList.add(new FontColorModel("#FAD8CE"));
        colorList.add(new FontColorModel("#FCAA9F"));
        colorList.add(new FontColorModel("#BF3246"));
        colorList.add(new FontColorModel("#C01B26"));

        colorList.add(new FontColorModel("#FCF4CA"));
        colorList.add(new FontColorModel("#F7E974"));
        colorList.add(new FontColorModel("#E9B35C"));
        colorList.add(new FontColorModel("#EF8242"));
        colorList.add(new FontColorModel("#DE421D"));

        colorList.add(new FontColorModel("#FDF1F1"));
        colorList.add(new FontColorModel("#FBE1E4"));
        colorList.add(new FontColorModel("#F5A3BA"));
        colorList.add(new FontColorModel("#F263A0"));
        colorList.add(new FontColorModel("#EC257A"));

        colorList.add(new FontColorModel("#E5D4E7"));
        colorList.add(new FontColorModel("#CFA3D8"));
        colorList.add(new FontColorModel("#B360AF"));
        colorList.add(new FontColorModel("#9D318E"));
        colorList.add(new FontColorModel("#63038C"));

        colorList.add(new FontColorModel("#A5CFF8"));
        colorList.add(new FontColorModel("#8CA8EA"));
        colorList.add(new FontColorModel("#3D5AA9"));
        colorList.add(new FontColorModel("#231F89"));
        colorList.add(new FontColorModel("#240082"));

        colorList.add(new FontColorModel("#B1E6F5"));
        colorList.add(new FontColorModel("#93E1FE"));
        colorList.add(new FontColorModel("#4AAECF"));
        colorList.add(new FontColorModel("#3E87BF"));
        colorList.add(new FontColorModel("#223E7E"));

        colorList.add(new FontColorModel("#E0EEE9"));
        colorList.add(new FontColorModel("#B7D1C5"));
        colorList.add(new FontColorModel("#61B09C"));
        colorList.add(new FontColorModel("#3C887B"));
        colorList.add(new FontColorModel("#27674E"));

        colorList.add(new FontColorModel("#D3E8A6"));
        colorList.add(new FontColorModel("#ADD187"));
        colorList.add(new FontColorModel("#A2B339"));
        colorList.add(new FontColorModel("#6E852B"));
        colorList.add(new FontColorModel("#3C6331"));

        colorList.add(new FontColorModel("#E2DAC0"));
        colorList.add(new FontColorModel("#D2C593"));
        colorList.add(new FontColorModel("#9E835B"));
        colorList.add(new FontColorModel("#6D4730"));
        colorList.add(new FontColorModel("#3C3129"));

        // If the argument exists but holds null, the hex stays null, and equals(null) is false, so
        // no entry gets marked.
        String selectedColorHex = "#000000"; // Default color
        if (getArguments() != null && getArguments().containsKey("selectedColor")) {
            selectedColorHex = getArguments().getString("selectedColor");
        }

        // The match is exact and case-sensitive: "#ffffff" marks nothing and leaves -1, while
        // "#FFFFFF" marks index 0. The loop does not stop at a match, so a repeated hex would
        // leave the last index recorded.
        int selectedPosition = -1; // Default to no selection
        for (int i = 0; i < colorList.size(); i++) {
            FontColorModel color = colorList.get(i);
            if (color.ColorHexCode.equals(selectedColorHex)) {
                color.Selected = true;
                selectedPosition = i; // Keep track of the selected position
            }
        }


        // The adapter takes the index computed above, so the marking loop must run before it. Each
        // tap is routed by whether the "shadowApplied" key exists, not by its stored value.
        colorAdapter = new FontColorAdapter(colorList, selectedPosition, colorHex -> {
            // Handle color selection here
            if (listener != null) {
                if (getArguments() != null && getArguments().containsKey("shadowApplied")) {
                    // If it is for shadow color, we call onShadowColorSelected
                    listener.onShadowColorSelected(colorHex);
                } else {
                    listener.onColorSelected(colorHex);
                }

            }

        });
        // Set the adapter to the RecyclerView
        RecyclerView colorRv = view.findViewById(R.id.rv_colors);
        colorRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRv.setAdapter(colorAdapter);
        // Check if we are setting up for shadow colors
        if (getArguments() != null && getArguments().containsKey("shadowApplied")) {
            boolean isShadowApplied = getArguments().getBoolean("shadowApplied");
            ((TextView)view.findViewById(R.id.txt_title)).setText(getString(R.string.all_shadow));
            view.findViewById(R.id.chk_apply_shadow).setVisibility(View.VISIBLE);
            ((CheckBox)view.findViewById(R.id.chk_apply_shadow)).setChecked(isShadowApplied);
            // With shadow off at start, the palette's selection is disabled until the box is
            // ticked.
            colorAdapter.setSelectionEnabled(isShadowApplied);
            ((CheckBox)view.findViewById(R.id.chk_apply_shadow)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The RecyclerView's enabled flag follows the box on every change, while the
                // listener callback and the adapter's selection state are updated only when a
                // listener is set.
                buttonView.getRootView().findViewById(R.id.rv_colors).setEnabled(isChecked);
                if (listener != null)
                {
                    listener.onShadowToggled(isChecked);
                    colorAdapter.setSelectionEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Leaving out "shadowApplied" keeps the layout's default title and checkbox visibility and
     * sends taps to onColorSelected.
     */
    public static ColorPickerDialog newInstanceWithColor(String chosenColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putString("selectedColor", chosenColor);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Called from onCreateView, and the null checks make it do nothing when there is no dialog or
     * window yet. With BOTTOM gravity, params.y is measured upward from the bottom edge.
     */
    private void applyWindowLayout() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.y = 300; // Lift the dialog above the bottom edge
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it runs before the dialog is created, which is why it is
        // called in onCreate and not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_colour_fragment, container, false);
        setupColors(view);
        applyWindowLayout(); // Apply custom layout settings
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Make the dialog window full width
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs each time the fragment starts, after the window exists, and keeps the height at
            // WRAP_CONTENT so the window fits the color strip.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}

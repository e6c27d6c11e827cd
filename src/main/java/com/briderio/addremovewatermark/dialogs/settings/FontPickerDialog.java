/*
 * Lists the fonts named by FontProvider in a vertical list, marks the one whose name equals the
 * "selectedFont" argument, and closes after a tap is passed to the public listener field. When the
 * caller allows downloads, an extra "watch_video" row is added after the real fonts.
 */
package com.briderio.addremovewatermark.dialogs.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.adapter.FontAdapter;
import com.briderio.addremovewatermark.model.FontTypeModel;
import com.briderio.addremovewatermark.utilities.FontProvider;

import java.util.ArrayList;
import java.util.List;

public class FontPickerDialog extends DialogFragment {
    public interface FontSelectionListener {
        void onFontSelected(Typeface typeface, String fontType);
    }

    /**
     * Set by the caller after newInstance. When it is null the callback is skipped, but the dialog
     * still dismisses on a tap.
     */
    public FontSelectionListener listener;

    public static FontPickerDialog newInstance(String selectedFont, boolean canDownloadAdditionalFonts) {
        FontPickerDialog dialog = new FontPickerDialog();
        Bundle args = new Bundle();
        args.putString("selectedFont", selectedFont);
        args.putBoolean("canDownloadNewFonts", canDownloadAdditionalFonts);
        dialog.setArguments(args);
        return dialog;
    }

    private void setupFonts(View view) {
        List<String> fontNames = FontProvider.getFontNames();
        String selectedFontType = "";
        if (getArguments() != null && getArguments().containsKey("selectedFont")) {
            selectedFontType = getArguments().getString("selectedFont");
        }
        boolean canDownloadNewFonts = false;
        // Downloads stay off unless the key exists and holds true.
        if (getArguments() != null && getArguments().containsKey("canDownloadNewFonts") && getArguments().getBoolean("canDownloadNewFonts")) {
            canDownloadNewFonts = true;
        }


        ArrayList<FontTypeModel> fontList = new ArrayList<>();
        for (String fontName : fontNames) {
            fontList.add(new FontTypeModel(fontName));
        }
        // The extra row goes last, so each real font's index matches its position in
        // FontProvider.getFontNames().
        if (canDownloadNewFonts)
            fontList.add(new FontTypeModel("watch_video"));

        // A null argument never matches, since equals(null) is false, leaving -1 and no marked
        // row. The loop keeps scanning after a match, so with duplicate names the last index is
        // kept.
        int selectedPosition = -1;
        for (int i = 0; i < fontList.size(); i++) {
            FontTypeModel fontType = fontList.get(i);
            if (fontType.FontType.equals(selectedFontType)) {
                fontType.Selected = true;
                selectedPosition = i;
            }
        }

        RecyclerView fontRv = view.findViewById(R.id.rv_font);
        fontRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the index found above. Each tap forwards the typeface and its name,
        // then dismisses whether or not a listener was set.
        FontAdapter adapter = new FontAdapter(fontList, selectedPosition, new FontAdapter.FontAdapterListener() {

            @Override
            public void onFontSelected(Typeface typeface, String fontType) {
                if(listener != null)
                {
                    listener.onFontSelected(typeface, fontType);
                }
                dismiss(); // Dismiss the dialog after selection
            }
        });
        fontRv.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_font_fragment, container, false);
        // The list and its marking are rebuilt from the arguments each time the view is created.
        setupFonts(view);
        return view;
    }

}

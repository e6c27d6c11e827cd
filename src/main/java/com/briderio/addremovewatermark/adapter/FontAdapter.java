/*
 * RecyclerView adapter over FontTypeModel entries. Each row is the txt_font TextView from
 * font_list_item, and a click reports the typeface and the raw FontType, prefix included, to the
 * listener. The list and listener are kept by reference. selectedIndex is fixed at construction,
 * so the highlight changes only with a new adapter.
 */
package com.briderio.addremovewatermark.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.model.FontTypeModel;
import com.briderio.addremovewatermark.utilities.FontProvider;

import java.util.ArrayList;

/**
 * Lists fonts, each name drawn in its own typeface. Names starting with "|" are downloaded fonts;
 * the "watch_video" entry is the row that unlocks more fonts and reports a null typeface.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FontAdapterListener {
        void onFontSelected(Typeface typeface, String fontType);
    }

    private ArrayList<FontTypeModel> fonts;
    private FontAdapterListener listener;
    // Highlighted row, -1 for none
    private int selectedIndex;

    public FontAdapter(ArrayList<FontTypeModel> items, int selectedIndex, FontAdapterListener listener) {
        // The list is not copied, so the caller's later changes show only after the adapter is
        // notified.
        this.fonts = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontTypeModel font = fonts.get(position);
        TextView fontText = ((FontViewHolder) holder).fontText;
        // The unlock row is matched by its exact FontType, and its label comes from resources, not
        // from the model.
        if (font.FontType.equals("watch_video")) {
            fontText.setText(R.string.font_unlock_more);
            fontText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // The "|" prefix is hidden only in the label; the typeface lookup still gets the full
            // string. For example, "|Abc" shows "Abc", but FontProvider.getTypeface receives
            // "|Abc".
            fontText.setText(font.FontType.startsWith("|") ? font.FontType.substring(1) : font.FontType);
            fontText.setTypeface(FontProvider.getTypeface(font.FontType));
        }
        // The background is set on every bind, because a recycled row keeps the previous row's
        // colour.
        fontText.setBackgroundColor(position == selectedIndex ? ContextCompat.getColor(fontText.getContext(), R.color.alto) : Color.TRANSPARENT);
        // Captured as a final local for the click listener, so each click reports the font of this
        // bind rather than a position that may have shifted.
        final String fontType = font.FontType;
        fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker closes on the first pick, so the highlight is not moved.
                listener.onFontSelected(fontType.equals("watch_video") ? null : FontProvider.getTypeface(fontType), fontType);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_item, parent, false);
        return new FontViewHolder(itemView);
    }

    private static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontText;

        FontViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the view tree each time.
            fontText = itemView.findViewById(R.id.txt_font);
        }
    }
}

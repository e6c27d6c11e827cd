/*
 * Shows a row of colour swatches, each painted from its model's hex code, and tracks one selected
 * swatch through both the selectedIndex field and each model's Selected flag. A tap clears the old
 * flag, sets the new one, reports the hex code to the listener and rebinds the two affected rows,
 * whose margins then show the change. setSelectionEnabled lets the owner freeze selection: taps
 * are ignored and no swatch is drawn as selected until selection is enabled again.
 */
package com.briderio.addremovewatermark.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.model.FontColorModel;

import java.util.ArrayList;

public class FontColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnColorSelectedListener{
        void onColorSelected(String hexCode);
    }

    private ArrayList<FontColorModel> colors;
    private OnColorSelectedListener listener;
    /**
     * -1 means nothing is selected yet; the tap handler then skips clearing an old flag.
     */
    private int selectedIndex = -1;
    private boolean selectionEnabled = true;

    public FontColorAdapter(ArrayList<FontColorModel> items, int selectedItemIndex, OnColorSelectedListener listener){
        this.colors = items;
        this.listener = listener;
        // The index is not checked against the models' Selected flags; the display follows the
        // flags, while the tap handler uses this index only to find the flag to clear.
        this.selectedIndex = selectedItemIndex;
    }

    public void setSelectionEnabled(boolean enabled){
        this.selectionEnabled = enabled;
        // Every row must rebind because both the margin rule and the click guard read this flag.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FontColorModel color = colors.get(position);

        ColorViewHolder uHolder = (ColorViewHolder) holder;

        uHolder.colorText.setBackgroundColor(Color.parseColor(color.ColorHexCode));
        // The tap handler reads the row's position from this tag at click time rather than from
        // the bind-time variable.
        uHolder.colorText.setTag(position);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uHolder.colorText.getLayoutParams();
        // The selected swatch drops the top margin that every other swatch gets; with selection
        // disabled, all swatches share the same margin.
        if(color.Selected && selectionEnabled){
            params.topMargin = 0;
        } else {
            params.topMargin = (int) uHolder.colorText.getContext().getResources().getDimension(R.dimen.font_color_list_item_margin_top);
        }

        uHolder.colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!selectionEnabled)
                    return;

                // Example: with swatch 2 selected, tapping swatch 5 clears item 2's flag, sets
                // item 5's, sends item 5's hex code to the listener, then rebinds rows 2 and 5.
                int previousIndex = selectedIndex;
                selectedIndex = (int) view.getTag();

                if(previousIndex != -1)
                    colors.get(previousIndex).Selected = false;

                colors.get(selectedIndex).Selected = true;

                if(listener != null)
                    listener.onColorSelected(colors.get(selectedIndex).ColorHexCode);

                notifyItemChanged(previousIndex);
                notifyItemChanged(selectedIndex);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_color_list_item, parent, false);
        return new ColorViewHolder(itemView);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder{
        TextView colorText;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorText = itemView.findViewById(R.id.txt_color);
        }
    }
}

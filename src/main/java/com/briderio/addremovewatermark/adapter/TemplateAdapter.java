/*
 * Lists saved logo templates by name and shows a single placeholder row, using the gallery's empty
 * layout, when the list is null or empty. Taps and long presses pass the template at the row's
 * tagged position to the listener. removeTemplate drops a template by Id and rebinds the rows
 * after it, so those tags stay in step with the list.
 */
package com.briderio.addremovewatermark.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.model.LOGOSTemplates;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTemplateClickListener{
        void onTemplateClick(LOGOSTemplates template);
        void onTemplateLongClick(LOGOSTemplates template);
    }

    private ArrayList<LOGOSTemplates> templates;
    private OnTemplateClickListener listener;

    /**
     * getItemViewType returns emptyViewType for the placeholder and templateViewType for every
     * real row; onCreateViewHolder picks the layout from these two values.
     */
    private int templateViewType = 35;
    private int emptyViewType = 34;

    public TemplateAdapter(ArrayList<LOGOSTemplates> items, OnTemplateClickListener listener){
        this.templates = items;
        this.listener = listener;
    }

    /**
     * Matches by Id from the end and removes only the last match; the range change afterwards
     * rebinds the rows from i onward, so their position tags point at the shifted entries.
     */
    public void removeTemplate(LOGOSTemplates template){
        for(int i = templates.size() - 1; i >= 0; i--){
            if(templates.get(i).Id == template.Id){
                templates.remove(i);
                // The last template's row turns into the empty row, so the count stays at one.
                if(templates.isEmpty())
                    notifyItemChanged(0);
                else
                    notifyItemRemoved(i);
                notifyItemRangeChanged(i, templates.size());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still gives one row, so the placeholder can appear.
        if(templates == null || templates.size() == 0)
            return 1;

        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(templates == null || templates.size() == 0)
            return emptyViewType;

        return templateViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == emptyViewType){
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_gallery_empty_view, parent, false);
            return new TemplateEmptyViewHolder(itemView);
        }

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_list_item, parent, false);
        return new TemplateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has nothing to bind, and returning here also avoids reading position
        // 0 of an empty list.
        if(!(holder instanceof TemplateViewHolder))
            return;

        String name = templates.get(position).Name;

        TemplateViewHolder uHolder = (TemplateViewHolder)holder;
        uHolder.nameText.setText(name);

        // The listeners read this tag at click time, so they see the position from the latest
        // bind.
        uHolder.rootView.setTag(position);

        uHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onTemplateClick(templates.get((int)view.getTag()));
            }
        });

        uHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(listener != null)
                    listener.onTemplateLongClick(templates.get((int)view.getTag()));

                // Consumed, so no onClick follows when the finger lifts.
                return true;
            }
        });
    }

    private class TemplateEmptyViewHolder extends RecyclerView.ViewHolder {

        TemplateEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        View rootView;

        TemplateViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_template);
            rootView = itemView;
        }
    }
}

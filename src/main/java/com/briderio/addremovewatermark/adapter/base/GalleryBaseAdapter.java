/*
 * Abstract RecyclerView adapter that holds the context and item list for its subclasses. It
 * supplies an onBindViewHolder that does nothing. Subclasses must still provide getItemCount and
 * onCreateViewHolder, and override binding for rows with content.
 */
package com.briderio.addremovewatermark.adapter.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.model.GalleryContentModel;

import java.util.ArrayList;

/**
 * Base of the gallery adapters: shared fields and the rows that need no binding.
 */
public abstract class GalleryBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected ArrayList<GalleryContentModel> items;

    /**
     * Wraps the given view and binds nothing.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows (no ads are served) and the empty row have nothing to bind.
    }
}

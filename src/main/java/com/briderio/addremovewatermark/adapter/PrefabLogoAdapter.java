/*
 * Shows a fixed set of bundled watermark logos and hands the tapped one to the listener. The
 * constructor builds ten GalleryContentModel entries, each with a Title that is the asset file
 * name stem and a Width and Height that record the pixel size. Binding opens
 * prefab_logos/<Title>.png from the app assets and decodes it into the row's image. Row order
 * follows the order of the add calls.
 */
package com.briderio.addremovewatermark.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.model.GalleryContentModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PrefabLogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPrefabClickListener{
        void onPrefabClick(GalleryContentModel prefab);
    }


    private Context context;
    private ArrayList<GalleryContentModel> prefabs = new ArrayList<>();
    private OnPrefabClickListener listener;

    /**
     * Each Title must match a PNG under the prefab_logos asset folder, because onBindViewHolder
     * builds the asset path from it; Width and Height travel on the model that the click listener
     * receives.
     */
    public PrefabLogoAdapter(Context context, OnPrefabClickListener listener){
        GalleryContentModel prefab = new GalleryContentModel();
        prefab.Title = "prefab_subscribe_black";
        prefab.Width = 512;
        prefab.Height = 302;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_subscribe_red";
        prefab.Width = 504;
        prefab.Height = 138;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_allrightsreserved_black";
        prefab.Width = 1050;
        prefab.Height = 450;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_allrightsreserved_white";
        prefab.Width = 1050;
        prefab.Height = 450;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_logo_copyright_black";
        prefab.Width = 365;
        prefab.Height = 365;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_logo_copyright_white";
        prefab.Width = 365;
        prefab.Height = 365;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_logo_registered_black";
        prefab.Width = 365;
        prefab.Height = 365;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_logo_registered_white";
        prefab.Width = 365;
        prefab.Height = 365;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_logo_tm_black";
        prefab.Width = 365;
        prefab.Height = 365;
        prefabs.add(prefab);

        prefab = new GalleryContentModel();
        prefab.Title = "prefab_logo_tm_white";
        prefab.Width = 365;
        prefab.Height = 365;
        prefabs.add(prefab);

        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return prefabs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryContentModel prefab = prefabs.get(position);
        String fileName = prefab.Title;

        PrefabViewHolder uHolder = (PrefabViewHolder) holder;

        // An IOException, such as a missing asset, is swallowed, and the ImageView keeps whatever
        // drawable it already had.
        try {
            // Each bind reopens and decodes the asset with no caching, so scrolling back to a row
            // decodes its logo again.
            InputStream stream = context.getAssets().open("prefab_logos/" + fileName + ".png");
            Drawable img = Drawable.createFromStream(stream, null);
            uHolder.logoImage.setImageDrawable(img);
            stream.close();
        } catch (IOException ignored) {
        }

        // At click time the listener receives the model at the position read from this tag.
        uHolder.rootView.setTag(position);
        uHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onPrefabClick(prefabs.get((int)v.getTag()));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prefab_logo_list_item, parent, false);
        return new PrefabViewHolder(itemView);
    }

    private class PrefabViewHolder extends RecyclerView.ViewHolder{
        ImageView logoImage;
        View rootView;


        PrefabViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.img_logo);
            rootView = itemView;
        }
    }
}

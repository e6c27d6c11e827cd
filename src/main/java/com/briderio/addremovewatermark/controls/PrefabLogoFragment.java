/*
 * Shows prefab logos in a horizontal list and forwards a tapped logo to a listener given to
 * newInstance. The listener lives in a plain field and not in the arguments. A fragment recreated
 * by the system through the empty constructor therefore has no listener, and its taps are dropped
 * by the null check.
 */
package com.briderio.addremovewatermark.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.adapter.PrefabLogoAdapter;
import com.briderio.addremovewatermark.model.GalleryContentModel;

public class PrefabLogoFragment extends UiTaskFragment {

    private PrefabLogoAdapter.OnPrefabClickListener listener = null;


    public PrefabLogoFragment() {
        // Required empty public constructor
    }

    public static PrefabLogoFragment newInstance(PrefabLogoAdapter.OnPrefabClickListener listener) {

        PrefabLogoFragment fragment = new PrefabLogoFragment();
        // Only this instance holds the listener; it is not saved across recreation.
        fragment.listener = listener;

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prefab_logo_fragment, container, false);
        setupPrefabList(view);
        return view;
    }


    private void setupPrefabList(View fragmentRootView) {

        PrefabLogoAdapter adapter = new PrefabLogoAdapter(fragmentRootView.getContext(), new PrefabLogoAdapter.OnPrefabClickListener() {
            @Override
            public void onPrefabClick(GalleryContentModel prefab) {
                // Taps are ignored while no listener is set.
                if(listener != null){
                    listener.onPrefabClick(prefab);
                }
            }
        });


        RecyclerView galleryView = (RecyclerView) fragmentRootView.findViewById(R.id.rv_prefab_logo);
        galleryView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        galleryView.setAdapter(adapter);
    }

}

/*
 * Shows the stored logo templates in a horizontal list and passes a tap on a template to the
 * listener given to newInstance. A long tap opens a confirmation dialog. On yes, the template is
 * removed from LogoTemplateStore and, if that succeeds, from the adapter. When there are no
 * templates, the instructions text is hidden.
 */
package com.briderio.addremovewatermark.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.adapter.dbadapters.LogoTemplateStore;
import com.briderio.addremovewatermark.adapter.TemplateAdapter;
import com.briderio.addremovewatermark.model.LOGOSTemplates;
import com.briderio.addremovewatermark.model.ParameterizedRunnable;
import com.briderio.addremovewatermark.utilities.AlertDialogs;

import java.util.ArrayList;

public class LogoTemplatesFragment extends UiTaskFragment {

    private TemplateAdapter adapter;
    /**
     * Set only through newInstance and kept in this field, not in an arguments bundle.
     */
    private TemplateAdapter.OnTemplateClickListener listener = null;

    public static LogoTemplatesFragment newInstance(
            TemplateAdapter.OnTemplateClickListener listener) {

        LogoTemplatesFragment frag = new LogoTemplatesFragment();
        frag.listener = listener;
        return frag;
    }

    private void setupList(View rootView) {

        // The store is initialised with a context before getInstance is used.
        LogoTemplateStore.init(rootView.getContext());

        ArrayList<LOGOSTemplates> templates = (ArrayList) LogoTemplateStore.getInstance().getAll();

        adapter = new TemplateAdapter(templates, new TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(LOGOSTemplates template) {
                // Taps are ignored when no listener was given.
                if (listener != null) {
                    listener.onTemplateClick(template);
                }
            }

            @Override
            public void onTemplateLongClick(final LOGOSTemplates template) {

                AlertDialogs.showChoiceDialog(getActivity(), "Delete Template", "Are you sure to delete this template", getString(R.string.all_yes),
                        getString(R.string.all_no), "", new ParameterizedRunnable() {
                            @Override
                            public void run() {
                                // The list entry is removed only if the store reports the deletion
                                // worked, so the list stays in step with storage.
                                if (LogoTemplateStore.getInstance().removeByName(template.Name)) {
                                    if (adapter != null) {
                                        adapter.removeTemplate(template);
                                    }
                                }
                            }
                        }, null, null, false);
            }
        });
        RecyclerView rvLogos = (RecyclerView) rootView.findViewById(R.id.rv_logos);
        rvLogos.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvLogos.setAdapter(adapter);

        // Empty or null results hide the instructions text.
        if ((templates == null) || (templates.size() == 0)) {
            rootView.findViewById(R.id.txt_instructions).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // Unlike the other fragments, this inflates a new view and rebuilds the list on every
        // call.
        view = inflater.inflate(R.layout.logo_templates_fragment, container, false);

        setupList(view);

        return view;
    }
}

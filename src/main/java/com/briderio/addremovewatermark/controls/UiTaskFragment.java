/*
 * Base fragment that lives across activity re-creation and runs Runnables on the UI thread once it
 * can. postWhenReady runs a task at once through the activity when attached, otherwise posts it to
 * the view, and otherwise queues it. onActivityCreated drains the queue the same way. Both methods
 * are synchronized on the fragment, so the queue is never changed while it is drained.
 */
package com.briderio.addremovewatermark.controls;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UiTaskFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and its pending queue, when the activity is re-created.
        setRetainInstance(true);
    }

    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    public synchronized void postWhenReady(Runnable r) {
        if (isAdded() && getActivity() != null)
            getActivity().runOnUiThread(r);
        else if (getView() != null)
            getView().post(r);
        else
            pendingTasks.add(r);
    }

    @Override
    public synchronized void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When neither the activity nor the view is available it returns before clearing, so the
        // queued tasks stay for a later call.
        if (isAdded() && getActivity() != null) {
            for (Runnable r: pendingTasks)
            {
                getActivity().runOnUiThread(r);
            }
        }
        else if (getView() != null) {
            for (Runnable r : pendingTasks) {
                getView().post(r);
            }
        }
        else
        {
            return;
        }

        // Cleared only after dispatch so each queued task runs once.
        pendingTasks.clear();
    }
}

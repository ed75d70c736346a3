/*
 * Shows pending jobs in a vertical RecyclerView backed by a pendingJobAdapter over the shared
 * Constant.pending_job_list.
 */
package com.mimefen.kara.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.adapters.pendingJobAdapter;

public class PendingJob extends Fragment {

    RecyclerView pending_job_rec;
    RecyclerView.LayoutManager pending_job_layout_manager;
    /**
     * Public and static so other classes can reach the adapter without a reference to the
     * fragment. Each onCreateView replaces it, so it points at the most recently created list and
     * is null before the first one.
     */
    public static RecyclerView.Adapter pending_job_adapter;

    public PendingJob() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pending_job, container, false);

        pending_job_rec = view.findViewById(R.id.pending_job_rec);
        // With a fixed size, item changes don't make the RecyclerView re-measure itself.
        pending_job_rec.setHasFixedSize(true);
        pending_job_layout_manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        pending_job_rec.setLayoutManager(pending_job_layout_manager);
        pending_job_adapter = new pendingJobAdapter(getContext(), Constant.pending_job_list);
        pending_job_rec.setAdapter(pending_job_adapter);

        return view;

    }

}

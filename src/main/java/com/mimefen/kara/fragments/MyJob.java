/*
 * Shows the user's job list. Each time the view is created, it binds a myJobAdapter over the
 * shared Constant.my_job_list to a vertical, top-to-bottom RecyclerView.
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
import com.mimefen.kara.adapters.myJobAdapter;

public class MyJob extends Fragment {

    RecyclerView my_job_rec;
    RecyclerView.LayoutManager my_job_layout_manager;
    RecyclerView.Adapter my_job_adapter;

    public MyJob() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_job, container, false);

        my_job_rec = view.findViewById(R.id.my_job_rec);
        // The RecyclerView's own size comes from the layout, so marking it fixed saves re-laying
        // out the list container when items change.
        my_job_rec.setHasFixedSize(true);
        // Passing false keeps the natural order, with the first item at the top.
        my_job_layout_manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        my_job_rec.setLayoutManager(my_job_layout_manager);
        my_job_adapter = new myJobAdapter(getContext(), Constant.my_job_list);
        my_job_rec.setAdapter(my_job_adapter);

        return view;

    }

}

/*
 * Shows incoming orders. onCreateView sets up a vertical RecyclerView and binds a newOrderAdapter
 * whose data is the shared Constant.pending_order_list, not a list owned by this fragment.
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
import com.mimefen.kara.adapters.newOrderAdapter;

public class NewOrders extends Fragment {

    RecyclerView new_order_rec;
    RecyclerView.LayoutManager new_order_layout_manager;
    RecyclerView.Adapter new_order_adapter;

    public NewOrders() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_orders, container, false);

        new_order_rec = view.findViewById(R.id.new_order_rec);
        // Marking the size fixed spares the RecyclerView from re-measuring itself when items are
        // added, removed or changed.
        new_order_rec.setHasFixedSize(true);
        new_order_layout_manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        new_order_rec.setLayoutManager(new_order_layout_manager);
        // The adapter is created anew on every onCreateView, so the screen reflects the list's
        // contents at that moment.
        new_order_adapter = new newOrderAdapter(getContext(), Constant.pending_order_list);
        new_order_rec.setAdapter(new_order_adapter);

        return view;

    }

}

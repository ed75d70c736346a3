/*
 * Shows the accepted-orders list. onCreateView inflates the layout, sets up a vertical
 * RecyclerView and binds an acceptedOrderAdapter to the shared Constant.my_order_list, so the
 * screen shows whatever that list holds when the view is built.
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
import com.mimefen.kara.adapters.acceptedOrderAdapter;

public class AcceptedOrders extends Fragment {

    RecyclerView acp_order_rec;
    RecyclerView.LayoutManager acp_order_layout_manager;
    RecyclerView.Adapter acp_order_adapter;

    public AcceptedOrders() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accepted_orders, container, false);

        acp_order_rec = view.findViewById(R.id.acp_order_rec);
        // Marking the size fixed lets the RecyclerView skip re-measuring itself when the adapter's
        // contents change. Its size comes from the layout, not from the items.
        acp_order_rec.setHasFixedSize(true);
        acp_order_layout_manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        acp_order_rec.setLayoutManager(acp_order_layout_manager);
        acp_order_adapter = new acceptedOrderAdapter(getContext(), Constant.my_order_list);
        acp_order_rec.setAdapter(acp_order_adapter);

        return view;

    }

}

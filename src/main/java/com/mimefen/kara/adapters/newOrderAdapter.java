/*
 * Lists pending orders in a RecyclerView, one row per map in the given list. Each row shows the
 * job icon, the job name, the situation text produced by Constant.getSituation, the registration
 * date, and the requested date and time. A tap or long press on a row opens OrderConfirm, with the
 * order's id and details taken from that row's map. The adapter only reads the list and never
 * changes it.
 */
package com.mimefen.kara.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.SvgSoftwareLayerSetter;
import com.mimefen.kara.activities.OrderConfirm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class newOrderAdapter extends RecyclerView.Adapter<newOrderAdapter.ViewHolder> {

    RequestBuilder<PictureDrawable> requestBuilder;
    /**
     * Each map is one order, keyed by id, job, job_icon, situation, date, required_date,
     * required_time, address and description.
     */
    ArrayList<HashMap<String, String>> pending_order_list;
    Context context;
    public newOrderAdapter(Context context, ArrayList<HashMap<String, String>> pending_order_list) {
        this.pending_order_list = pending_order_list;
        this.context = context;
    }

    @Override
    public newOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_order_item, parent, false);
        return new newOrderAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final newOrderAdapter.ViewHolder holder, final int position) {
        // A new Glide request is built on every bind, loading SVG icons as PictureDrawable with a
        // cross-fade.
        requestBuilder = Glide.with(context)
                .as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());

            // The icon URL is Constant.baseMediaUrl followed by the map's job_icon path.
            requestBuilder.load(Constant.baseMediaUrl+pending_order_list.get(position).get("job_icon")).into(holder.job_icon);
        holder.job_name.setText(pending_order_list.get(position).get("job"));
        // requireNonNull makes a missing situation throw NullPointerException here instead of
        // passing null to getSituation.
        holder.situation_text.setText(Constant.getSituation(context, Objects.requireNonNull(pending_order_list.get(position).get("situation"))));
        holder.reg_date_text.setText(pending_order_list.get(position).get("date"));
        // Date and time are joined with one space, so values D and T show as "D T"; a missing key
        // shows as the text null.
        holder.ser_date_text.setText((pending_order_list.get(position).get("required_date")+" "+pending_order_list.get(position).get("required_time")));


        // Uses the position captured at bind time, so a tap and a long press behave the same.
        holder.setClickListener((view, position1, isLongClick) -> {
            Intent intent = new Intent(context, OrderConfirm.class);
            // The map's id is sent under the name order_id, and its job title under job_name.
            intent.putExtra("order_id", pending_order_list.get(position).get("id"));
            intent.putExtra("job_name", pending_order_list.get(position).get("job"));
            intent.putExtra("address", pending_order_list.get(position).get("address"));
            intent.putExtra("description", pending_order_list.get(position).get("description"));
            intent.putExtra("required_date", pending_order_list.get(position).get("required_date"));
            intent.putExtra("required_time", pending_order_list.get(position).get("required_time"));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return pending_order_list.size();
    }


    /**
     * Forwards a tap or long press on the whole row to clickListener, flagging which one it was.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView job_icon;
        TextView job_name, situation_text, reg_date_text, ser_date_text;

        ViewHolder(View itemView) {
            super(itemView);

            job_icon = itemView.findViewById(R.id.job_icon);
            job_name = itemView.findViewById(R.id.job_name);
            situation_text = itemView.findViewById(R.id.situation_text);
            reg_date_text = itemView.findViewById(R.id.reg_date_text);
            ser_date_text = itemView.findViewById(R.id.ser_date_text);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        /**
         * Assigned on every bind and called without a null check.
         */
        private newOrderAdapter.ItemClickListener clickListener;

        void setClickListener(newOrderAdapter.ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press.
            return true;
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}

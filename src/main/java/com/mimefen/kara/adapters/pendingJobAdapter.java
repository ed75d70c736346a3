/*
 * Shows a list of jobs in a RecyclerView, each row built from one map of the given list with icon,
 * title and formatted hourly price. Rows accept taps and long presses, but the listener set on
 * each bind does nothing.
 */
package com.mimefen.kara.adapters;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

public class pendingJobAdapter extends RecyclerView.Adapter<pendingJobAdapter.ViewHolder> {
    RequestBuilder<PictureDrawable> requestBuilder;
    String serverResult;
    /**
     * Each map holds the string keys icon, title and price for one job.
     */
    ArrayList<HashMap<String, String>> pending_job_list;
    Context context;

    public pendingJobAdapter(Context context, ArrayList<HashMap<String, String>> pending_job_list) {
        this.pending_job_list = pending_job_list;
        this.context = context;
    }

    @Override
    public pendingJobAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_job_item, parent, false);
        return new pendingJobAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final pendingJobAdapter.ViewHolder holder, final int position) {
        // A new Glide request is built per bind, decoding SVG icons to PictureDrawable with a
        // cross-fade.
        requestBuilder = Glide.with( context)
                .as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());

        // The icon URL is Constant.baseMediaUrl plus the map's icon path.
        requestBuilder.load(Constant.baseMediaUrl+pending_job_list.get(position).get("icon")).into(holder.job_icon);
        holder.job_name.setText(pending_job_list.get(position).get("title"));
        // The price must be an integer string, because null or non-numeric text makes parseInt
        // throw during the bind.
        int int_hour_price = Integer.parseInt(pending_job_list.get(position).get("price"));
        holder.h_p.setText(Constant.decimalFormat.format(int_hour_price)+" "+ context.getString(R.string.currency_symbol));

        // The empty listener is still needed, because ViewHolder.onClick calls clickListener
        // without a null check, and a tap on an unset row would throw NullPointerException.
        holder.setClickListener((view, position1, isLongClick) -> {

        });
    }

    @Override
    public int getItemCount() {
        return pending_job_list.size();
    }


    /**
     * Sends both a tap and a long press on the row to clickListener, with a flag telling them
     * apart.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView job_icon;
        TextView job_name, h_p;

        ViewHolder(View itemView) {
            super(itemView);

            job_icon = itemView.findViewById(R.id.job_icon);
            job_name = itemView.findViewById(R.id.job_name);
            h_p = itemView.findViewById(R.id.h_p);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        /**
         * Set on every bind by onBindViewHolder.
         */
        private ItemClickListener clickListener;

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}

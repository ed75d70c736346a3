/*
 * Shows a list of orders in a RecyclerView, one row per map in the list handed to the constructor.
 * Each bind loads the row's job icon from Constant.baseMediaUrl plus the "job_icon" value. It also
 * fills the job name, a situation label from Constant.getSituation, the registration date, and the
 * required date and time joined by a space. Each ViewHolder forwards both taps and long taps to a
 * listener that the adapter installs at bind time; here that listener only shows the server error
 * toast.
 */
package com.mimefen.kara.adapters;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.SvgSoftwareLayerSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class acceptedOrderAdapter extends RecyclerView.Adapter<acceptedOrderAdapter.ViewHolder>
{
    Context context;
    RequestBuilder<PictureDrawable> requestBuilder;
    /**
     * The adapter keeps the caller's list object itself, so later changes the caller makes appear
     * after a notify call.
     */
    ArrayList<HashMap<String, String>> my_order_list;

    public acceptedOrderAdapter(Context con, ArrayList<HashMap<String, String>> order_list1)
    {
        my_order_list = order_list1;
        context = con;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_order_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // A new request builder is made on each bind and stored in the shared field, with the
        // SvgSoftwareLayerSetter listener attached to every load.
        requestBuilder = Glide.with(context)
                .as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());
        requestBuilder
                .load(Constant.baseMediaUrl + my_order_list.get(position).get("job_icon"))
                .into(holder.job_icon);

        holder.job_name.setText(my_order_list.get(position).get("job"));

        // requireNonNull throws if the row has no "situation" key, so every map must carry one.
        holder.situation_text.setText(Constant.getSituation(context, Objects.requireNonNull(my_order_list.get(position).get("situation"))));

        holder.reg_date_text.setText(my_order_list.get(position).get("date"));
        // Concatenation turns a missing key into the text "null", so a required_date of "D" with
        // no required_time shows "D null".
        holder.ser_date_text.setText(my_order_list.get(position).get("required_date") + " " + my_order_list.get(position).get("required_time"));

        // The listener is replaced on each bind, so a recycled holder always reports to the lambda
        // of its latest row; the passed position and long-click flag are ignored.
        holder.setClickListener((view, pos, isLongClick) -> {
                    Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
        }
        );
    }

    @Override
    public int getItemCount()
    {
        return my_order_list.size();
    }

    /**
     * Caches the row's views once per inflated layout and routes the row's click and long click
     * through the single ItemClickListener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        ImageView job_icon;
        TextView situation_text;
        TextView job_name;
        TextView ser_date_text;
        TextView reg_date_text;

        /**
         * Set by setClickListener during bind; onClick and onLongClick call it with no null check.
         */
        private ItemClickListener clickListener;

        ViewHolder(View v)
        {
            super(v);

            job_icon = v.findViewById(R.id.job_icon);
            job_name = v.findViewById(R.id.job_name);
            situation_text = v.findViewById(R.id.situation_text);
            reg_date_text = v.findViewById(R.id.reg_date_text);
            ser_date_text = v.findViewById(R.id.ser_date_text);

            //attach the listeners
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        void setClickListener(ItemClickListener itemClickListener)
        {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view)
        {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view)
        {
            // Returning true consumes the long press, so no ordinary click follows it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    public interface ItemClickListener
    {
        void onClick(View view, int position, boolean isLongClick);
    }
}

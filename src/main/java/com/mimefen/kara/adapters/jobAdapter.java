/*
 * Lists jobs, each with an icon and title, and filters them by title text. Two lists are kept:
 * job_list, the full list from the caller, and job_list_filtered, which the rows show. Both start
 * as the same list, and the filter replaces the shown one with a subset. A tap opens AddJob with
 * the row's id, price values and evidence flag as extras. Binding, counting and clicks all read
 * job_list_filtered, so they follow the latest published filter result.
 */
package com.mimefen.kara.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.SvgSoftwareLayerSetter;
import com.mimefen.kara.activities.AddJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class jobAdapter extends RecyclerView.Adapter<jobAdapter.ViewHolder> implements Filterable
{
    Context context;
    RequestBuilder<PictureDrawable> requestBuilder;
    ArrayList<HashMap<String, String>> job_list;
    /**
     * Same object as job_list at first; after a non-empty query it is a new list of copied maps,
     * and after an empty query it is job_list again.
     */
    ArrayList<HashMap<String, String>> job_list_filtered;

    /**
     * One field shared by all binds, so it holds only the flag of the last row bound.
     */
    boolean is_evidence;

    public jobAdapter(Context con, final ArrayList<HashMap<String, String>> job_list1)
    {
        job_list = job_list1;
        job_list_filtered = job_list1;
        context = con;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        requestBuilder = Glide.with(context)
                .as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());
        requestBuilder
                .load(Constant.baseMediaUrl + job_list_filtered.get(position).get("icon"))
                .into(holder.icon_img);

        holder.cat_title.setText(job_list_filtered.get(position).get("title"));

        // Only the exact string "true" gives true; a row without the key makes requireNonNull
        // throw.
        is_evidence = Objects.requireNonNull(job_list_filtered.get(position).get("is_evidence")).equals("true");
        // the field is overwritten by every bind, so keep this item's value for its click
        final boolean item_is_evidence = is_evidence;

        // The listener is reinstalled on each bind, so after a filter refresh it points at the row
        // now at this position.
        holder.setClickListener((view, pos, isLongClick) -> {
            Intent myIntent = new Intent(context,
                    AddJob.class);
            // Looks up the row by the bind-time position in job_list_filtered as it stands when
            // tapped.
            myIntent.putExtra("job_id", job_list_filtered.get(position).get("id"));
            // Prices are passed as the strings stored in the map, so AddJob receives text rather
            // than numbers.
            myIntent.putExtra("base_price", job_list_filtered.get(position).get("base_price"));
            myIntent.putExtra("max_price", job_list_filtered.get(position).get("max_price"));
            myIntent.putExtra("bbm_price", job_list_filtered.get(position).get("bbm_price"));
            myIntent.putExtra("min_price", job_list_filtered.get(position).get("min_price"));
            myIntent.putExtra("bmb_price", job_list_filtered.get(position).get("bmb_price"));
            myIntent.putExtra("is_evidence", item_is_evidence);

            // The adapter's context starts the activity.
            context.startActivity(myIntent);
        }
        );
    }

    @Override
    public int getItemCount()
    {
        return job_list_filtered.size();
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                // contains is case-sensitive and matches anywhere in the title, so the query "ab"
                // keeps "Tab" but not "AB".
                String charString = charSequence.toString();
                // The result is built in a local list; only publishResults, on the UI thread, swaps
                // it into job_list_filtered.
                ArrayList<HashMap<String, String>> job_list_f = new ArrayList<>();

                if (charString.isEmpty())
                {

                    // An empty query hands back the full list object itself, not a copy.
                    job_list_f = job_list;
                }
                else
                {
                    // Each search runs over the whole job_list, so a shorter query widens the list.
                    for (int i = 0; i < job_list.size(); i++)
                    {
                        // A job without a title makes requireNonNull throw inside the filter.
                        if (Objects.requireNonNull(job_list.get(i).get("title")).contains(charString))
                        {
                            // Matches are copied into new maps holding only the nine known keys;
                            // any other key in the original is dropped.
                            HashMap<String, String> job = new HashMap<>();
                            job.put("id", job_list.get(i).get("id"));
                            job.put("title", job_list.get(i).get("title"));
                            job.put("icon", job_list.get(i).get("icon"));
                            job.put("base_price", job_list.get(i).get("base_price"));
                            job.put("max_price", job_list.get(i).get("max_price"));
                            job.put("bbm_price", job_list.get(i).get("bbm_price"));
                            job.put("min_price", job_list.get(i).get("min_price"));
                            job.put("bmb_price", job_list.get(i).get("bmb_price"));
                            job.put("is_evidence", job_list.get(i).get("is_evidence"));

                            job_list_f.add(job);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = job_list_f;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // Swapped here on the UI thread, right before the refresh.
                job_list_filtered = (ArrayList<HashMap<String, String>>) filterResults.values;

                // Every row is rebound, which also reinstalls click listeners against the new
                // list.
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        ImageView icon_img;
        TextView cat_title;

        private ItemClickListener clickListener;

        ViewHolder(View v)
        {
            super(v);

            icon_img = v.findViewById(R.id.icon_img);
            cat_title = v.findViewById(R.id.cat_title);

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
            // The long press reports isLongClick as true through the same listener, and the true
            // return keeps it from becoming a click too.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    public interface ItemClickListener
    {
        void onClick(View view, int position, boolean isLongClick);
    }
}

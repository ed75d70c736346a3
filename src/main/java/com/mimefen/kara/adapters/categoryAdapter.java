/*
 * Shows job categories, each with an icon loaded from Constant.baseMediaUrl and a
 * scrolling-capable title. A row's "jobs" value is a JSON array string. A tap parses that string
 * into job maps and sets a new jobAdapter over them on SearchJob.job_rec, so picking a category
 * replaces the job list shown there. The parse runs on each tap, not at bind time.
 */
package com.mimefen.kara.adapters;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mimefen.kara.activities.SearchJob;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class categoryAdapter extends RecyclerView.Adapter<categoryAdapter.ViewHolder>
{
    Context context;
    RequestBuilder<PictureDrawable> requestBuilder;
    ArrayList<HashMap<String, String>> category_list;
    /**
     * Rebuilt on every tap; the jobAdapter made from it keeps this list, so a later tap makes a
     * new list rather than changing the one already shown.
     */
    ArrayList<HashMap<String, String>> job_list;

    public categoryAdapter(Context con, ArrayList<HashMap<String, String>> category_list1)
    {
        category_list = category_list1;
        context = con;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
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
                .load(Constant.baseMediaUrl + category_list.get(position).get("icon"))
                .into(holder.icon_img);

        holder.cat_title.setText(category_list.get(position).get("title"));
        // A TextView must be selected for marquee scrolling to run when its layout enables it.
        holder.cat_title.setSelected(true);

        // Read at bind and captured by the lambda, so a tap parses the JSON of the category bound
        // to that holder at that time.
        String js = category_list.get(position).get("jobs");

        holder.setClickListener((view, pos, isLongClick) -> {
            job_list = new ArrayList<>();

            try
            {
                // A malformed array or a job lacking any of the nine keys throws JSONException;
                // jobs parsed before the failure stay in job_list and are still shown.
                JSONArray js_array = new JSONArray(js);

                for (int i = 0; i < js_array.length(); i++)
                {
                    JSONObject jb = js_array.getJSONObject(i);
                    HashMap<String, String> job = new HashMap<>();
                    // getString coerces any JSON value to text, so a numeric price 5000 is stored
                    // as "5000" and a boolean is_evidence as "true" or "false", the form
                    // jobAdapter compares against.
                    job.put("id", jb.getString("id"));
                    job.put("title", jb.getString("title"));
                    job.put("icon", jb.getString("icon"));
                    job.put("base_price", jb.getString("base_price"));
                    job.put("max_price", jb.getString("max_price"));
                    job.put("bbm_price", jb.getString("bbm_price"));
                    job.put("min_price", jb.getString("min_price"));
                    job.put("bmb_price", jb.getString("bmb_price"));
                    job.put("is_evidence", jb.getString("is_evidence"));

                    job_list.add(job);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Runs even after a parse failure, so the search screen always gets an adapter,
            // possibly an empty one.
            SearchJob.job_rec.setAdapter(new jobAdapter(context, job_list));
        }
        );
    }

    @Override
    public int getItemCount()
    {
        return category_list.size();
    }

    /**
     * Holds the icon and title views and routes taps and long taps to the listener that
     * onBindViewHolder installs.
     */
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
            // Returning true consumes the long press, so it is not also delivered as a click.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    public interface ItemClickListener
    {
        void onClick(View view, int position, boolean isLongClick);
    }
}

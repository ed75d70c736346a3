/*
 * Shows the user's own jobs in a RecyclerView, one row per map in the given list, with icon,
 * title, formatted price and score. Each bind wires up the row. A tap or long press opens AddJob
 * in edit mode with the job's values as extras. The delete icon asks for confirmation, then sends
 * a delete request for the job's id. When the server answers with no content, the map is removed
 * from the list and the rows are rebound. The adapter keeps the caller's list object, so a removal
 * here also changes the caller's list.
 */
package com.mimefen.kara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mimefen.kara.Constant;
import com.mimefen.kara.Karamaharat;
import com.mimefen.kara.R;
import com.mimefen.kara.SvgSoftwareLayerSetter;
import com.mimefen.kara.activities.AddJob;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.services.provider_job_DELETE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class myJobAdapter extends RecyclerView.Adapter<myJobAdapter.ViewHolder> {
    /**
     * Reassigned on every bind and used only within that bind.
     */
    RequestBuilder<PictureDrawable> requestBuilder;
    String serverResult;
    /**
     * Each map is one job, with string values under keys such as icon, title, price, score, id and
     * job_id; its index is the row position.
     */
    ArrayList<HashMap<String, String>> my_job_list;
    Context context;
    AlertDialog dialog ;

    public myJobAdapter(Context context, ArrayList<HashMap<String, String>> my_job_list) {
        this.my_job_list = my_job_list;
        this.context = context;
    }

    @Override
    public myJobAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_job_item, parent, false);
        return new myJobAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final myJobAdapter.ViewHolder holder, final int position) {
        // A fresh Glide request is built for each bind, tied to the adapter's context, decoding to
        // a PictureDrawable with a cross-fade and the SVG listener attached.
        requestBuilder = Glide.with( context)
                .as(PictureDrawable.class)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new SvgSoftwareLayerSetter());

        // The icon URL is Constant.baseMediaUrl followed by the map's icon path.
        requestBuilder.load(Constant.baseMediaUrl+my_job_list.get(position).get("icon")).into(holder.job_icon);
        holder.job_name.setText(my_job_list.get(position).get("title"));
        // The price must be an integer string, because a null or non-numeric value makes parseInt
        // throw and the bind fails.
        int int_hour_price = Integer.parseInt(my_job_list.get(position).get("price"));
        holder.h_p.setText(Constant.decimalFormat.format(int_hour_price)+" "+ context.getString(R.string.currency_symbol));

        // The score is parsed as a float and given to the rating bar as is.
        float score = Float.parseFloat(my_job_list.get(position).get("score"));
        holder.job_ratingBar.setRating(score);

        // The lambda uses the position captured at bind time and ignores position1 and
        // isLongClick, so a tap and a long press both open the editor.
        holder.setClickListener((view, position1, isLongClick) -> {
            Intent intent = new Intent(context, AddJob.class);
            // The price extras are passed on exactly as the string values stored in the map; the
            // job is named by its own id and the evidence flag goes as a boolean, as AddJob reads them.
            intent.putExtra("isEdit", true);
            intent.putExtra("price", my_job_list.get(position).get("price"));
            intent.putExtra("job_id", my_job_list.get(position).get("job_id"));
            intent.putExtra("base_price", my_job_list.get(position).get("base_price"));
            intent.putExtra("max_price", my_job_list.get(position).get("max_price"));
            intent.putExtra("bbm_price", my_job_list.get(position).get("bbm_price"));
            intent.putExtra("min_price", my_job_list.get(position).get("min_price"));
            intent.putExtra("bmb_price", my_job_list.get(position).get("bmb_price"));
            intent.putExtra("is_evidence", Boolean.parseBoolean(my_job_list.get(position).get("is_evidence")));
            context.startActivity(intent);
        });

        holder.delete_btn.setOnClickListener(view -> {
            // The dialog is kept in a field so that its message view can be looked up after it is
            // shown.
            dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.delete_job_q_title))
                    .setMessage(context.getString(R.string.delete_job_q_q))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(context.getString(R.string.yes_btn), (dialog1, which) -> {
                        try {
                            // The request is keyed by the map's id, not job_id. get() waits for
                            // the delete task's result, and only then is the shared
                            // Constant.responseCode read to choose the outcome.
                            serverResult = new provider_job_DELETE(my_job_list.get(position).get("id")).execute().get();
                            if (Constant.responseCode == Constant.noContent) {
                                Constant.showToast(context, context.getString(R.string.delete_job_ok), Toast.LENGTH_SHORT);
                                // notifyDataSetChanged rebinds every row, which refreshes each
                                // row's captured position; for example, deleting row 1 of 3 leaves
                                // rows whose listeners point at positions 0 and 1.
                                my_job_list.remove(position);
                                notifyDataSetChanged();
                            }else if(Constant.responseCode == Constant.unAuthorised){
                                // An unauthorised reply logs the user out and leaves the list
                                // untouched.
                                Main.logoutUser(context);
                            } else {
                                Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.no_btn), null)
                    .show();
            // The message view exists only after show(), so this lookup has to follow it; the
            // question text then takes the app font.
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setTypeface(Karamaharat.kara_font);
        });
    }

    @Override
    public int getItemCount() {
        return my_job_list.size();
    }


    /**
     * Forwards both a tap and a long press on the whole row to clickListener, with a flag telling
     * which one it was.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView job_icon, delete_btn;
        RatingBar job_ratingBar;
        TextView job_name, h_p;

        ViewHolder(View itemView) {
            super(itemView);

            job_icon = itemView.findViewById(R.id.job_icon);
            job_ratingBar = itemView.findViewById(R.id.job_ratingBar);
            delete_btn = itemView.findViewById(R.id.delete_btn);
            job_name = itemView.findViewById(R.id.job_name);
            h_p = itemView.findViewById(R.id.h_p);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        /**
         * Assigned on every bind; onClick and onLongClick call it without a null check, so it must
         * be set before the row can be clicked.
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

/*
 * Lists bank entries, each row showing a logo resolved through Constant from the "bank" value, the
 * "sheba" value prefixed with IR, the "name" value and the bank name. Two row buttons call the
 * server through execute().get(). The default button sends sheba_default_PATCH with the flipped
 * default flag and, on success with a non-empty reply, calls BankSetting.getBankData and redraws.
 * The delete button asks for confirmation, sends sheba_DELETE and, on a no-content response, drops
 * the row from the list. Both outcomes are judged from the shared Constant.responseCode, read
 * after each call returns.
 */
package com.mimefen.kara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mimefen.kara.Constant;
import com.mimefen.kara.Karamaharat;
import com.mimefen.kara.R;
import com.mimefen.kara.activities.BankSetting;
import com.mimefen.kara.services.sheba_DELETE;
import com.mimefen.kara.services.sheba_default_PATCH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class bankAdapter extends RecyclerView.Adapter<bankAdapter.ViewHolder>
{
    Context context;
    /**
     * Holds the latest delete confirmation dialog so its message view can be restyled after
     * show().
     */
    AlertDialog dialog;
    ArrayList<HashMap<String, String>> bank_list;
    /**
     * Reply text of the latest PATCH or DELETE; one field for all rows, read only right after the
     * call that set it.
     */
    String serverResult;

    public bankAdapter(Context con, ArrayList<HashMap<String, String>> bank_list1)
    {
        bank_list = bank_list1;
        context = con;
    }

    @NonNull
    @Override
    public bankAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_item, parent, false);
        return new bankAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull bankAdapter.ViewHolder holder, int position)
    {
        // The placeholder shows while the logo loads and the error drawable if the load fails;
        // DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(context)
                .load(Constant.getBankLogo(context, Constant.getBankId(bank_list.get(position).get("bank"))))
                .placeholder(R.drawable.ic_baseline_refresh_24)
                .dontAnimate()
                .centerCrop()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_baseline_error_outline_24)
                .fitCenter()
                .into(holder.bank_icon);

        // IR is prepended only for display and the map value is unchanged, so a stored "12…" shows
        // as "IR12…".
        holder.sheba.setText("IR" + bank_list.get(position).get("sheba"));
        holder.f_l.setText(bank_list.get(position).get("name"));
        holder.bank.setText(Constant.getBankName(bank_list.get(position).get("bank")));

        // A new array sized to the list is made per bind and only this position's slot is set; the
        // click lambda below captures it to read this row's flag.
        boolean[] is_default = new boolean[bank_list.size()];
        // Only the exact string "true" counts as default; a missing key throws from
        // requireNonNull.
        is_default[position] = Objects.requireNonNull(bank_list.get(position).get("is_default")).equals("true");

        // The default row is tinted orange; any other row, recycled or not, has the tint cleared.
        if (is_default[position])
            holder.default_btn.setColorFilter(Color.parseColor("#ff9700"), PorterDuff.Mode.SRC_IN);
        else
            holder.default_btn.clearColorFilter();

        // The PATCH sends the opposite of the current flag, so a tap on the default row unsets it
        // and a tap on any other row sets it.
        holder.default_btn.setOnClickListener(view -> {
            try
            {
                serverResult = new sheba_default_PATCH(
                        bank_list.get(position).get("id"), !is_default[position]
                ).execute().get();

                // Success needs both the success response code and a non-empty reply; either
                // failure gives the same server error toast.
                if (Constant.responseCode == Constant.success)
                {
                    if (serverResult.length() != 0)
                    {
                        // BankSetting.getBankData runs first, then every row is rebound.
                        BankSetting.getBankData(context);

                        notifyDataSetChanged();
                    }
                    else
                    {
                        Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
                }
            }
            catch (ExecutionException | InterruptedException e)
            {
                // Only a failure or interruption of the wait lands here; it is logged and no toast
                // is shown.
                e.printStackTrace();
            }
        });

        holder.delete_btn.setOnClickListener(view -> {
            dialog = new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.delete_bank_q_title))
            .setMessage(context.getString(R.string.delete_bank_q_q))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(context.getString(R.string.yes_btn), (dialogInterface, i) -> {
                try
                {
                    serverResult = new sheba_DELETE(
                            bank_list.get(position).get("id")
                    ).execute().get();

                    // Deletion counts only when the shared response code equals
                    // Constant.noContent; the reply text is not checked.
                    if (Constant.responseCode == Constant.noContent)
                    {
                        Constant.showToast(context, context.getString(R.string.delete_bank_ok), Toast.LENGTH_SHORT);

                        // position is the value captured at bind time; the row is removed from the
                        // caller's own list, and the full refresh rebinds the remaining rows with
                        // their new positions.
                        bank_list.remove(position);

                        notifyDataSetChanged();
                    }
                    else
                    {
                        Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
                    }
                }
                catch (ExecutionException | InterruptedException e)
                {
                    e.printStackTrace();
                }
            }).setNegativeButton(context.getString(R.string.no_btn), null).show();

            // The message view exists only once show() has built the dialog, so the font is set
            // here rather than through the builder.
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setTypeface(Karamaharat.kara_font);
        });

        // An empty listener is still installed because the holder's onClick and onLongClick call
        // it without a null check.
        holder.setClickListener((view, pos, isLongClick) -> {
                }
        );
    }

    @Override
    public int getItemCount()
    {
        return bank_list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        ImageView bank_icon;
        ImageView delete_btn;
        ImageView default_btn;
        TextView f_l;
        TextView bank;
        TextView sheba;

        private bankAdapter.ItemClickListener clickListener;

        ViewHolder(View v)
        {
            super(v);

            bank_icon = v.findViewById(R.id.bank_icon);
            delete_btn = v.findViewById(R.id.delete_btn);
            default_btn = v.findViewById(R.id.default_btn);
            f_l = v.findViewById(R.id.f_l);
            sheba = v.findViewById(R.id.sheba);
            bank = v.findViewById(R.id.bank);

            //attach the listeners
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        void setClickListener(bankAdapter.ItemClickListener itemClickListener)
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
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

    public interface ItemClickListener
    {
        void onClick(View view, int position, boolean isLongClick);
    }
}

package com.mimefen.kara;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

/**
 * Shows the loading dialog when executed; the caller dismisses the static dialog once its own
 * request is done.
 */
public class progressLoading extends AsyncTask<Void, Void, Void> {

    /**
     * This is static, so only the dialog from the latest instance can be dismissed through it.
     * Each new instance replaces the last.
     */
    public static Dialog dialog;

    public progressLoading(Context context) {
        // Needs an Activity context, because a Dialog cannot get a window from the application
        // context.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_progress_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the thread that calls execute, before doInBackground.
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Does nothing; the task only exists to show the dialog.
        return null;
    }
}

/*
 * Startup screen that checks the app version, then routes the user. updateAvailable waits for the
 * server version; if it differs from Constant.versionName a dialog offers the update, where yes
 * opens the download page and closes, and no continues. Otherwise, or after no, loginValidate
 * waits 1.5 seconds and opens Main with the stored session, or Login if there is none. If the
 * version cannot be fetched, a no-connection message and a retry button appear, and the routing
 * still goes ahead.
 */
package com.mimefen.kara.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mimefen.kara.Constant;
import com.mimefen.kara.Karamaharat;
import com.mimefen.kara.R;
import com.mimefen.kara.services.version_GET;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    String serverResult;
    SharedPreferences localData;
    boolean login, serverDisconnected;
    TextView no_msg_tv;
    Button try_again_btn;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        no_msg_tv = findViewById(R.id.no_msg_tv);
        try_again_btn = findViewById(R.id.try_again_btn);

        localData = this.getSharedPreferences("kara_Settings", MODE_PRIVATE);

        // updateAvailable returns false when the server cannot be reached, so login routing is not
        // held back by a failed check.
        if (updateAvailable()){
            dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.do_update_t))
                .setMessage(getString(R.string.do_update_q))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.yes_btn), (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.example/app-download/")));
                    finish();
                })
                .setNegativeButton(getString(R.string.no_btn), (dialog, which) -> {
                    loginValidate();
                }).show();
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(Karamaharat.kara_font);

        }else loginValidate();

        // Retry runs the version check again, which updates the no-connection views and
        // serverDisconnected.
        try_again_btn.setOnClickListener(view -> updateAvailable());
    }

    private boolean updateAvailable(){
        String serverVersion = "";
        try {
            serverResult = new version_GET().execute().get();
            if (Constant.responseCode ==  Constant.success){
                if (serverResult.length() != 0){
                    try {
                        // The version string is read from the "karamaharat" key; on a JSON error
                        // serverVersion keeps its initial value and the comparison goes on with
                        // it.
                        serverVersion = new JSONObject(serverResult).getString("karamaharat");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    serverDisconnected = false;
                    // Any difference counts as an update: with a local version "1.1", both "1.2"
                    // and "1.0" from the server return true.
                    return !Constant.versionName.equals(serverVersion);
                }
                else {
                    no_msg_tv.setText(getString(R.string.no_connection_to_server));
                    no_msg_tv.setVisibility(View.VISIBLE);
                    try_again_btn.setVisibility(View.VISIBLE);
                    serverDisconnected = true;
                    return false;
                }
            }else{
                no_msg_tv.setText(getString(R.string.no_connection_to_server));
                no_msg_tv.setVisibility(View.VISIBLE);
                try_again_btn.setVisibility(View.VISIBLE);
                serverDisconnected = true;
                return false;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return !Constant.versionName.equals(serverVersion);
    }

    private void loginValidate (){
        // If no "login" flag is stored it reads as false, which routes to Login.
        login = localData.getBoolean("login",false);

        new Handler().postDelayed(() -> {
            if (login){
                //get Session
                Constant.token = localData.getString("token" , "");
                // The session values go into Constant for later requests, such as the avatar
                // upload in Profile; a missing id reads as 0.
                Constant.userId = localData.getInt("id", 0);
                startActivity(new Intent(Splash.this, Main.class));
            } else startActivity(new Intent(Splash.this, Login.class));
            // Runs on both paths, so the splash screen is not left in the back stack.
            finish();
        }, 1500); // 1.5 seconds for delay
    }
}

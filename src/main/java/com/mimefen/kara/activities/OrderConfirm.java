/*
 * Shows one order's date, time, shortened address and description from intent extras, under a
 * header titled with the job name and with a drawer menu. Reject sends a blocking PATCH for the
 * order id and then reads Constant.responseCode. Success with a non-empty body shows a toast and
 * closes the screen. An unauthorised reply closes it and calls Main.logoutUser, which needs a Main
 * instance to have been created.
 */
package com.mimefen.kara.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.services.order_reject_PATCH;

import java.util.concurrent.ExecutionException;

public class OrderConfirm extends AppCompatActivity {

    RelativeLayout content;
    DrawerLayout drawerLayout;
    TextView service_time, service_address, service_description;
    String order_id, job_name, address, description, required_date, required_time, welcomeText, serverResult;
    Drawable titleIcon;
    Button accept_btn, reject_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);

        drawerLayout = findViewById(R.id.drawerLayout);
        content = findViewById(R.id.content);

        accept_btn = findViewById(R.id.accept_btn);
        reject_btn = findViewById(R.id.reject_btn);

        service_time = findViewById(R.id.service_time);
        service_address = findViewById(R.id.service_address);
        service_description = findViewById(R.id.service_description);


        // get data from Intent :
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra instead of throwing, so absent values go
        // on as nulls.
        try {
            order_id = intent.getStringExtra("order_id");
            job_name = intent.getStringExtra("job_name");
            address = intent.getStringExtra("address");
            description = intent.getStringExtra("description");
            required_date = intent.getStringExtra("required_date");
            required_time = intent.getStringExtra("required_time");
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleIcon = AppCompatResources.getDrawable(this, R.drawable.ic_baseline_info_24);

        // Must be set before createHeader, because the header fragment is built with it.
        welcomeText = job_name;
        createHeader(drawerLayout);

        createMenu();

        // A missing date or time shows as the text "null" through string concatenation.
        service_time.setText(required_date + " " + required_time);
        // Drops the last 8 characters of the address before adding "..."; a shorter address leaves
        // only the "...". A null one throws here.
        String sub_address = address.substring(0, Math.max(0, address.length() - 8));
        service_address.setText(sub_address + "...");
        service_description.setText(description);


        /******************************** onClick **********************************/

        reject_btn.setOnClickListener(view -> {

            try {
                // Blocks the UI thread until the reject request returns.
                serverResult = new order_reject_PATCH(order_id).execute().get();

                if (Constant.responseCode == Constant.success) {
                    // A success code with an empty body counts as a server error, and the screen
                    // stays open.
                    if (serverResult.length() != 0) {
                        Constant.showToast(this, getString(R.string.order_rejected), Toast.LENGTH_SHORT);
                        finish();
                    } else
                        Constant.showToast(this, getString(R.string.server_error), Toast.LENGTH_SHORT);
                } else if (Constant.responseCode == Constant.unAuthorised) {
                    // This screen is closed first, then logoutUser starts Login and finishes
                    // Main's stack.
                    finish();
                    Main.logoutUser(this);
                } else
                    Constant.showToast(this, getString(R.string.server_error), Toast.LENGTH_SHORT);

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

        });

        accept_btn.setOnClickListener(view -> {
            Constant.showToast(this, getString(R.string.server_error), Toast.LENGTH_SHORT);
        });

    }


    /**
     * Puts the same home-state menu fragment as Main into this screen's drawer.
     */
    public void createMenu() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuHome));
        transaction.commit();
    }


    /**
     * The header fragment gets the drawer, the welcome text and the icon as constructor arguments,
     * so titleIcon and welcomeText must be set before this call.
     */
    public void createHeader(DrawerLayout drawerLayout) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.header_fragment, new MainHeader(drawerLayout, welcomeText, titleIcon));
        transaction.commit();
    }
}

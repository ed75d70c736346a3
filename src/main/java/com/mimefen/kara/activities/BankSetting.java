/*
 * Lists the user's bank accounts and opens a screen to add one. The list, adapter, list view and
 * activity live in static fields, so getBankData can be called without an instance. getBankData
 * clears the shared list, fetches the accounts with sheba_GET, fills one map per account and
 * rebinds the adapter. onCreate must run first, because it sets the activity, list view and
 * adapter that getBankData uses.
 */
package com.mimefen.kara.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.adapters.bankAdapter;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.services.sheba_GET;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankSetting extends AppCompatActivity {

    /**
     * Set in onCreate; on an unauthorised response getBankData finishes it and passes it to
     * logout.
     */
    static Activity activity;
    Drawable titleIcon;
    String welcomeText;

    /**
     * Static, so the rows outlive any one instance of the screen.
     */
    static ArrayList<HashMap<String, String>> bank_list = new ArrayList<>();
    static RecyclerView.Adapter bank_adapter;
    static RecyclerView ac_list;
    RecyclerView.LayoutManager bank_layout_manager;

    Button add_ac_btn;
    DrawerLayout drawerLayout;
    /**
     * Raw body of the last account request, shared by every caller of getBankData.
     */
    static String serverResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.bank_setting);

        drawerLayout = findViewById(R.id.drawerLayout);
        add_ac_btn = findViewById(R.id.add_ac_btn);
        ac_list = findViewById(R.id.ac_list);

        titleIcon = AppCompatResources.getDrawable(this, R.drawable.ic_baseline_account_balance_wallet_24_w);
        welcomeText = this.getString(R.string.bank_setting_title);
        createHeader(drawerLayout);
        createMenu();

        ac_list.setHasFixedSize(true);
        bank_layout_manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ac_list.setLayoutManager(bank_layout_manager);
        // Attached before the load, so an account added while the list is empty still shows.
        bank_adapter = new bankAdapter(this, bank_list);
        ac_list.setAdapter(bank_adapter);
        getBankData(this);


        add_ac_btn.setOnClickListener(view ->
                startActivity(new Intent(this, AddBankInfo.class)));


    }

    public static void getBankData(Context context) {
        // Cleared first, and the list told, so a failed or empty reload leaves no stale rows behind.
        bank_list.clear();
        bank_adapter.notifyDataSetChanged();

        try {
            // get() waits for the result, and the status is then read from the shared
            // Constant.responseCode.
            serverResult = new sheba_GET().execute().get();
            if (Constant.responseCode == Constant.success) {


                if (serverResult.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(serverResult);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // Each entry must carry id, sheba, bank, name and is_default. A missing
                        // key throws, and rows parsed before it stay in the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bank = jsonArray.getJSONObject(i);
                            HashMap<String, String> ac_element = new HashMap<>();
                            ac_element.put("id", bank.getString("id"));
                            ac_element.put("sheba", bank.getString("sheba"));
                            ac_element.put("bank", bank.getString("bank"));
                            ac_element.put("name", bank.getString("name"));
                            ac_element.put("is_default", bank.getString("is_default"));

                            bank_list.add(ac_element);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Setting the same adapter again makes the list rebind to the newly filled
                    // rows.
                    ac_list.setAdapter(bank_adapter);

                } else {
                    // A success code with an empty body is treated as a server error.
                    Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
                }


            } else if (Constant.responseCode == Constant.unAuthorised) {
                // Unauthorised closes the screen held in activity and logs out through it.
                activity.finish();
                Main.logoutUser(activity);
            } else if (Constant.responseCode == Constant.noContent) {
                // No content leaves the list empty, as cleared above, and shows a message.
                Constant.showToast(context, context.getString(R.string.no_content_msg), Toast.LENGTH_SHORT);
            } else {
                Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
            }
        } catch (ExecutionException | InterruptedException e) {
            // Request failures are only printed, and the list stays cleared.
            e.printStackTrace();
        }

    }


    /**
     * Uses Constant.menuFinance, the same value the Finance screen passes.
     */
    public void createMenu() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuFinance));
        fragmentTransaction.commit();


    }

    /**
     * welcomeText and titleIcon must be assigned before this call, because the header is built
     * from them.
     */
    public void createHeader(DrawerLayout drawerLayout) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.header_fragment, new MainHeader(drawerLayout, welcomeText, titleIcon));
        fragmentTransaction.commit();


    }


}

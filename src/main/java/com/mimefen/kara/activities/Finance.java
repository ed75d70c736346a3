/*
 * Acts as the finance hub. It shows a header with the wallet icon and the finance title, and a
 * menu built with Constant.menuFinance. Two buttons open AddCredit and BankSetting. The screen
 * keeps no data of its own; its only job is to route to those two screens.
 */
package com.mimefen.kara.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;

public class Finance extends AppCompatActivity {

    Drawable titleIcon;
    String welcomeText;
    Button add_credit_btn, bank_setting_btn;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance);
        drawerLayout = findViewById(R.id.drawerLayout);
        add_credit_btn = findViewById(R.id.add_credit_btn);
        bank_setting_btn = findViewById(R.id.bank_setting_btn);

        titleIcon = AppCompatResources.getDrawable(this, R.drawable.ic_baseline_account_balance_wallet_24_w);
        welcomeText = this.getString(R.string.menu_finance);
        createHeader(drawerLayout);
        createMenu();

        // Each button starts its screen on top of this one without finishing it, so pressing back
        // returns here.
        add_credit_btn.setOnClickListener(view ->
                startActivity(new Intent(this, AddCredit.class)));
        bank_setting_btn.setOnClickListener(view ->
                startActivity(new Intent(this, BankSetting.class)));

    }


    /**
     * Passes the same menu value as BankSetting, so the two screens build their menus alike,
     * replacing any fragment already in the container.
     */
    public void createMenu() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuFinance));
        fragmentTransaction.commit();


    }

    /**
     * Reads welcomeText and titleIcon, which is why onCreate assigns them before calling it.
     */
    public void createHeader(DrawerLayout drawerLayout) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.header_fragment, new MainHeader(drawerLayout, welcomeText, titleIcon));
        fragmentTransaction.commit();


    }


}

/*
 * Shows the gift screen: a header with the add-person icon and the gift text, and a menu built
 * with Constant.menuGift. It has no other behaviour.
 */
package com.mimefen.kara.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;

public class Gift extends AppCompatActivity {

    Drawable titleIcon;
    String welcomeText;

    DrawerLayout drawerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift);
        drawerLayout = findViewById(R.id.drawerLayout);

        // The title and icon are set before createHeader, which passes them to the header
        // fragment.
        titleIcon = AppCompatResources.getDrawable(this, R.drawable.ic_baseline_person_add_alt_1_24);
        welcomeText = this.getString(R.string.gift_text);
        createHeader(drawerLayout);
        createMenu();

    }


    /**
     * Each call replaces whatever fragment sits in the menu container.
     */
    public void createMenu() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuGift));
        fragmentTransaction.commit();


    }

    /**
     * Hands the drawer layout to the header along with the text and icon.
     */
    public void createHeader(DrawerLayout drawerLayout) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.header_fragment, new MainHeader(drawerLayout, welcomeText, titleIcon));
        fragmentTransaction.commit();


    }


}

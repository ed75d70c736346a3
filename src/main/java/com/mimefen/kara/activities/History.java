/*
 * Shows the history screen with its header and a menu built with Constant.menuHistory. It shows
 * the server-error toast as soon as it is created and makes no request. A button leads back to
 * Main.
 */
package com.mimefen.kara.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;

public class History extends AppCompatActivity {

    Drawable titleIcon;
    String welcomeText;
    ConstraintLayout content;
    Button back_home_btn;

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        drawerLayout = findViewById(R.id.drawerLayout);
        content = findViewById(R.id.content);
        back_home_btn = findViewById(R.id.back_home_btn);

        titleIcon = AppCompatResources.getDrawable(this, R.drawable.ic_baseline_history_24);
        welcomeText = this.getString(R.string.menu_history);
        createHeader(drawerLayout);
        createMenu();

        // Shown each time the screen is created, with no request or response involved.
        Constant.showToast(this, this.getString(R.string.server_error), Toast.LENGTH_SHORT);

        // Starts Main and then finishes History, so pressing back from Main does not return to
        // this screen.
        back_home_btn.setOnClickListener(view -> {
            startActivity(new Intent(this, Main.class));
            History.this.finish();
        });


    }

    /**
     * Uses Constant.menuHistory, and each call replaces the fragment already in the menu
     * container.
     */
    public void createMenu() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuHistory));
        fragmentTransaction.commit();


    }

    /**
     * welcomeText and titleIcon must be set before this runs, because the header is built from
     * them.
     */
    public void createHeader(DrawerLayout drawerLayout) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.header_fragment, new MainHeader(drawerLayout, welcomeText, titleIcon));
        fragmentTransaction.commit();


    }


}

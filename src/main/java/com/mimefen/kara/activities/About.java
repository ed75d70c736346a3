/*
 * Shows an about screen inside a drawer layout. onCreate binds the views, mounts a header fragment
 * and a menu fragment into their containers, and writes the version label from Constant. It then
 * wires three click handlers: one returns to Main, one opens the dialer with a fixed support
 * number, and one opens a web page in a browser. The header fragment is built from the drawer
 * layout plus the title text and icon fields, so those fields are set before createHeader runs.
 */
package com.mimefen.kara.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;

public class About extends AppCompatActivity {

    Button call_support_btn;
    TextView version_tv;
    TextView company_web_tv;
    Button back_home_btn;
    ConstraintLayout content;
    DrawerLayout drawerLayout;
    Drawable titleIcon;
    String welcomeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        drawerLayout=findViewById(R.id.drawerLayout);
        content=findViewById(R.id.content);
        back_home_btn=findViewById(R.id.back_home_btn);
        call_support_btn=findViewById(R.id.call_support_btn);
        company_web_tv=findViewById(R.id.company_web_tv);
        version_tv=findViewById(R.id.version_tv);
        // createHeader reads titleIcon and welcomeText from these fields, so both must be assigned
        // before the call two lines below.
        titleIcon= AppCompatResources.getDrawable(this,R.drawable.ic_baseline_info_24);
        welcomeText=getString(R.string.menu_about);
        createHeader(drawerLayout);
        createMenu();
        // No space goes before the parenthesis: with versionName 1.2 and versionCode 5 the label
        // reads the version_txt string followed by " 1.2(5)".
        version_tv.setText(getString(R.string.version_txt) + " " + Constant.versionName + "(" + Constant.versionCode + ")");
        back_home_btn.setOnClickListener(view -> {
            Intent main=new Intent(About.this,Main.class);
            startActivity(main);
            // finish removes this screen after Main starts, so pressing back from Main does not
            // return here.
            finish();
        });
        call_support_btn.setOnClickListener(view -> {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is involved.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000000"));
            startActivity(intent);
        });
        company_web_tv.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/"));
            startActivity(intent);
        });
    }

    public void createMenu(){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // Each screen passes its own Constant menu value to MainMenu; this one passes menuAbout.
        transaction.replace(R.id.menu_fragment,new MainMenu(Constant.menuAbout));
        transaction.commit();
    }

    public void createHeader(DrawerLayout drawerLayout){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in header_fragment; the header receives the
        // drawer layout, the title text and the icon.
        transaction.replace(R.id.header_fragment,new MainHeader(drawerLayout,welcomeText,titleIcon));
        transaction.commit();
    }
}

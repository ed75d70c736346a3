/*
 * Builds the header bar shown above the main screens. It applies the welcome text and title icon
 * given to the three-argument constructor, wires the menu icon to open the drawer and the credit
 * area to start AddCredit, and fills in the wallet balance from the server during onCreateView.
 * The balance TextView is held in a static field so updateWalletValue can refresh it from
 * anywhere, always writing to the header that was inflated last.
 */
package com.mimefen.kara.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.activities.AddCredit;
import com.mimefen.kara.services.user_me_GET;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHeader extends Fragment {

    DrawerLayout drawerLayout;
    ImageView menu_icon, title_icon;
    LinearLayout credit_lay;
    Drawable titleIcon;
    String serverResult, welcomeText;
    TextView welcome_textView;
    static TextView amount_textView;
    int wallet_amount;

    public MainHeader() {
    }

    public MainHeader(DrawerLayout drawerLayout, String welcomeText, Drawable titleIcon) {
        this.drawerLayout = drawerLayout;
        this.welcomeText = welcomeText;
        this.titleIcon = titleIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_header, container, false);

        amount_textView = view.findViewById(R.id.amount_textView);
        welcome_textView = view.findViewById(R.id.welcome_textView);
        menu_icon = view.findViewById(R.id.menu_icon);
        title_icon = view.findViewById(R.id.title_icon);
        credit_lay = view.findViewById(R.id.credit_lay);

        title_icon.setBackground(titleIcon);
        welcome_textView.setText(welcomeText);

        getWalletValue(getContext());

        // Gravity.RIGHT opens the drawer attached to the right-hand edge.
        menu_icon.setOnClickListener(w -> drawerLayout.openDrawer(Gravity.RIGHT));

        credit_lay.setOnClickListener(v -> startActivity(new Intent(getContext(), AddCredit.class)));

        return view;

    }

    /**
     * A MainHeader view must have been created first, because this writes to the static
     * amount_textView. The amount is passed through Constant.decimalFormat before it is shown.
     */
    public static void updateWalletValue(int wallet_amount) {
        amount_textView.setText(Constant.decimalFormat.format(wallet_amount));
    }

    private void getWalletValue(Context context) {

        try {
            // Success is judged by the shared Constant.responseCode, not by the returned string.
            // The string is parsed only when that code equals Constant.success and the string is
            // non-empty; otherwise a server_error toast is shown. The execution and interruption
            // exceptions thrown by get() are only printed.
            serverResult = new user_me_GET().execute().get();
            if (Constant.responseCode == Constant.success) {
                if (serverResult.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(serverResult);
                        wallet_amount = jsonObject.getInt("wallet_amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateWalletValue(wallet_amount);
                } else
                    Constant.showToast(context, getString(R.string.server_error), Toast.LENGTH_SHORT);
            } else
                Constant.showToast(context, getString(R.string.server_error), Toast.LENGTH_SHORT);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

    }

}

/*
 * Builds the side drawer menu. It reads the user's name, gender and avatar from the kara_Settings
 * preferences, shows them at the top and turns each text entry into a link to its screen. The
 * currentMenu value passed to the constructor marks the screen that owns the drawer: that entry is
 * drawn larger and tapping it does nothing. Logging out wipes all stored preferences and starts
 * Login.
 */
package com.mimefen.kara.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.activities.About;
import com.mimefen.kara.activities.Finance;
import com.mimefen.kara.activities.Gift;
import com.mimefen.kara.activities.History;
import com.mimefen.kara.activities.JobSetting;
import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.activities.Profile;

public class MainMenu extends Fragment {

    ImageView profile_img;
    TextView user_name, user_profile, user_setting, user_history, user_finance, user_gift, user_about, user_logout;
    int currentMenu;
    String name, avatar, gender;
    SharedPreferences localData;
    Activity activity;

    public MainMenu(int currentMenu) {
        this.currentMenu = currentMenu;
    }

    public MainMenu() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_menu, container, false);

        // The activity closed on logout is the static Main.activity, not the activity that hosts
        // this fragment.
        activity = Main.activity;

        localData = requireActivity().getSharedPreferences("kara_Settings", Context.MODE_PRIVATE);

        // Each missing key falls back to an empty string. The name line is built as the
        // Constant.getGender text, then a space, then the name.
        name = localData.getString("name", "");
        avatar = localData.getString("avatar", "");
        gender = localData.getString("gender", "");

        profile_img = view.findViewById(R.id.profile_img);
        user_name = view.findViewById(R.id.user_name);
        user_profile = view.findViewById(R.id.user_profile);
        user_setting = view.findViewById(R.id.user_setting);
        user_history = view.findViewById(R.id.user_history);
        user_finance = view.findViewById(R.id.user_finance);
        user_gift = view.findViewById(R.id.user_gift);
        user_about = view.findViewById(R.id.user_about);
        user_logout = view.findViewById(R.id.user_logout);

        user_name.setText(Constant.getGender(requireContext(), gender) + " " + name);

        // The avatar string is loaded as an image source and drawn as a circle. The refresh icon
        // shows while it loads and the error icon replaces it on failure. DiskCacheStrategy.ALL
        // keeps both the fetched and the transformed images on disk so later openings can reuse
        // them.
        Glide.with(requireContext())
                .load(avatar)
                .placeholder(R.drawable.ic_baseline_refresh_24)
                .dontAnimate()
                .centerCrop()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_baseline_error_outline_24)
                .fitCenter()
                .into(profile_img);

        // Highlight the entry of the current screen
        switch (currentMenu) {
            // The 18 is in sp, the unit TextView.setTextSize uses by default. Entries that don't
            // match keep their layout size, and a currentMenu that matches no case enlarges
            // nothing.
            case Constant.menuProfile:
                user_profile.setTextSize(18);
                break;
            case Constant.menuSetting:
                user_setting.setTextSize(18);
                break;
            case Constant.menuHistory:
                user_history.setTextSize(18);
                break;
            case Constant.menuFinance:
                user_finance.setTextSize(18);
                break;
            case Constant.menuGift:
                user_gift.setTextSize(18);
                break;
            case Constant.menuAbout:
                user_about.setTextSize(18);
                break;
        }

        // The same guard is repeated for each entry below. Only the entry matching currentMenu is
        // blocked; every other entry starts a new activity on top of the current one.
        user_profile.setOnClickListener(v -> {
            if (currentMenu != Constant.menuProfile) {
                startActivity(new Intent(getContext(), Profile.class));
            }
        });

        user_setting.setOnClickListener(v -> {
            if (currentMenu != Constant.menuSetting) {
                startActivity(new Intent(getContext(), JobSetting.class));
            }
        });

        user_history.setOnClickListener(v -> {
            if (currentMenu != Constant.menuHistory) {
                startActivity(new Intent(getContext(), History.class));
            }
        });

        user_finance.setOnClickListener(v -> {
            if (currentMenu != Constant.menuFinance) {
                startActivity(new Intent(getContext(), Finance.class));
            }
        });

        user_gift.setOnClickListener(v -> {
            if (currentMenu != Constant.menuGift) {
                startActivity(new Intent(getContext(), Gift.class));
            }
        });

        user_about.setOnClickListener(v -> {
            if (currentMenu != Constant.menuAbout) {
                startActivity(new Intent(getContext(), About.class));
            }
        });

        user_logout.setOnClickListener(v -> {
            // clear() removes every stored key, not just the profile fields. apply() updates the
            // in-memory copy at once and writes to disk in the background.
            localData.edit().clear().apply();
            requireContext().startActivity(new Intent(getContext(), Login.class));
            // finishAffinity closes Main.activity and the activities below it in its task that
            // share its affinity.
            activity.finishAffinity();
        });

        return view;

    }

}

/*
 * Shows the provider's job settings screen: a header and menu fragment, and a two-tab pager with
 * pending jobs first and the provider's own jobs second. During onCreate it waits for
 * provider_job_GET to return. If Constant.responseCode then reports success, it clears and refills
 * the shared Constant.my_job_list and Constant.pending_job_list from the reply's "items", split by
 * "is_active". An unauthorised status closes the screen and calls Main.logoutUser, and other
 * failures show a server-error toast. The add button opens SearchJob.
 */
package com.mimefen.kara.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.fragments.MyJob;
import com.mimefen.kara.fragments.PendingJob;
import com.mimefen.kara.services.provider_job_GET;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSetting extends AppCompatActivity {

    public JobSetting() {
    }

    DrawerLayout drawerLayout;
    TabLayout tabs;
    ViewPager viewpager;
    Button add_job_btn;
    Typeface kara_font;

    /**
     * Raw reply body of the job request, read only while onCreate parses it.
     */
    String serverResult;

    /**
     * titleIcon and welcomeText are handed to MainHeader by createHeader, so onCreate sets both
     * before calling it.
     */
    Drawable titleIcon;
    String welcomeText;

    //------------------------------------------------------onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_setting);


        //------------------------------------------------------Initial Layouts
        drawerLayout =  findViewById(R.id.drawerLayout);

        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);

        add_job_btn = findViewById(R.id.add_job_btn);

        kara_font = Typeface.createFromAsset(this.getAssets(), "fonts/IRANSansMobile(FaNum).ttf");

        //------------------------------------------------------Initial Header
        titleIcon = null;
        welcomeText = getString(R.string.job_setting_title);

        //------------------------------------------------------initial header
        createHeader(drawerLayout);

        //------------------------------------------------------initial menu
        createMenu();

        // The pager needs its adapter before the tabs are linked, because setupWithViewPager
        // builds one tab per adapter page and labels it from getPageTitle.
        setupViewPager(viewpager);

        tabs.setupWithViewPager(viewpager);

        // Tab views exist only after setupWithViewPager, so the font change and the margin loop
        // below must come after it.
        changeTabsFont();

        // space between tabs, except after the last one
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        // Child 0 of the TabLayout is the strip that holds the tab views. Stopping at count minus
        // one gives a 50-pixel right margin to every tab but the last, so with the two tabs here
        // only the pending tab gets it.
        for (int j = 0; j < vg.getChildCount() - 1; j++) {
            ((ViewGroup.MarginLayoutParams) vg.getChildAt(j).getLayoutParams()).rightMargin = 50;
        }

        // Index 1 is the MyJob tab, because setupViewPager adds PendingJob first, so the screen
        // opens on the provider's own jobs.
        tabs.selectTab(tabs.getTabAt(1));

        //--------------------------------------Get Information

        try {
            // get() waits for the request to finish. The status is then read from the shared
            // Constant.responseCode, not from the returned string.
            serverResult = new provider_job_GET().execute().get();
            if(Constant.responseCode == Constant.success){
                // An empty body counts as a server error and leaves both shared lists as they
                // were.
                if(serverResult.length() != 0) {

                    // Both lists are shared through Constant, so they are emptied before
                    // refilling; otherwise creating this screen again would append every job a
                    // second time.
                    Constant.my_job_list.clear();
                    Constant.pending_job_list.clear();

                    // A JSONException partway through leaves the lists holding only the items
                    // parsed before the bad one, and shows the server error.
                    try {
                        JSONObject object = new JSONObject(serverResult);
                        JSONArray jsonArray = object.getJSONArray("items");
                        for(int i = 0 ; i<jsonArray.length() ; i++){
                            JSONObject entry = jsonArray.getJSONObject(i);

                            HashMap<String, String> item_pending = new HashMap<>();
                            HashMap<String, String> item_active = new HashMap<>();

                            // An active entry goes to my_job_list and an inactive one to
                            // pending_job_list.
                            boolean is_active = entry.getBoolean("is_active");

                            // Each entry nests the job definition under "job", so "id" here is the
                            // job's id while the entry's "id" below is its own id; both are kept,
                            // as "job_id" and "id".
                            JSONObject job = entry.getJSONObject("job");

                            // Both branches store the same keys, so either list holds maps of one
                            // shape. getString turns numbers and booleans into text, e.g.
                            // is_evidence becomes "true" or "false". A missing key throws into the
                            // catch below.
                            if(is_active){
                                item_active.put("id",entry.getString("id"));
                                item_active.put("job_id",job.getString("id"));
                                item_active.put("title",job.getString("title"));
                                item_active.put("base_price",job.getString("base_price"));
                                item_active.put("icon",job.getString("icon"));
                                item_active.put("max_price",job.getString("max_price"));
                                item_active.put("bbm_price",job.getString("bbm_price"));
                                item_active.put("min_price",job.getString("min_price"));
                                item_active.put("bmb_price",job.getString("bmb_price"));
                                item_active.put("is_evidence",job.getString("is_evidence"));

                                item_active.put("price",entry.getString("price"));
                                item_active.put("score",entry.getString("score"));


                                Constant.my_job_list.add(item_active);


                            }else{
                                item_pending.put("id",entry.getString("id"));
                                item_pending.put("job_id",job.getString("id"));
                                item_pending.put("title",job.getString("title"));
                                item_pending.put("base_price",job.getString("base_price"));
                                item_pending.put("icon",job.getString("icon"));
                                item_pending.put("max_price",job.getString("max_price"));
                                item_pending.put("bbm_price",job.getString("bbm_price"));
                                item_pending.put("min_price",job.getString("min_price"));
                                item_pending.put("bmb_price",job.getString("bmb_price"));
                                item_pending.put("is_evidence",job.getString("is_evidence"));

                                item_pending.put("price",entry.getString("price"));
                                item_pending.put("score",entry.getString("score"));
                                Constant.pending_job_list.add(item_pending);

                            }
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Constant.showToast(this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                    }

                }else{
                    Constant.showToast(this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                }
            }else if(Constant.responseCode == Constant.unAuthorised){
                finish();
                Main.logoutUser(this);
            }else{
                Constant.showToast(this,getString(R.string.server_error),Toast.LENGTH_SHORT);
            }
        }
        catch (ExecutionException | InterruptedException e) {
            // An interrupted or failed request is only logged: no toast is shown and the shared
            // lists keep their earlier contents.
            e.printStackTrace();
        }

        // SearchJob is started on top of this screen without finishing it.
        add_job_btn.setOnClickListener(v -> startActivity(new Intent(JobSetting.this, SearchJob.class)));


    }

    //------------------------------------------------------Install View Pager
    private void setupViewPager(ViewPager viewPager) {
        // The order of pages sets the order of tabs: PendingJob is position 0 and MyJob position
        // 1, which the selectTab call in onCreate relies on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new PendingJob(), getString(R.string.pending_job));

        adapter.addFragment(new MyJob(), getString(R.string.my_job));

        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and their tab titles in two parallel lists that addFragment keeps the same
     * length, so one position indexes both. getItem returns the same stored instance on every call
     * and never builds a new one.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    //------------------------------------------------------changeTabsFont
    public void changeTabsFont() {
        // Walks each tab view in the strip and sets kara_font only on its TextView children. It
        // must run after setupWithViewPager has built the tabs and after kara_font has been
        // loaded.
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);

        int childCount = vg.getChildCount();

        for (int i = 0; i < childCount; i++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
            int tabChildsCount = vgTab.getChildCount();
            for (int j = 0; j < tabChildsCount; j++) {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(kara_font);
                }
            }
        }
    }

    //------------------------------------------------------Create menu
    public void createMenu() {
        FragmentTransaction menuTrans = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the container, and commit schedules the change; it
        // is not applied at once.
        menuTrans.replace(R.id.menu_fragment, new MainMenu(Constant.menuSetting));
        menuTrans.commit();
    }

    //------------------------------------------------------Create header
    public void createHeader(DrawerLayout drawerLayout) {
        FragmentTransaction headerTrans = getSupportFragmentManager().beginTransaction();
        // The header receives the drawer layout together with welcomeText and titleIcon, so those
        // fields must hold their values before this call.
        headerTrans.replace(R.id.header_fragment, new MainHeader(drawerLayout,welcomeText,titleIcon));
        headerTrans.commit();
    }


}

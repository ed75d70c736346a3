/*
 * Runs the home screen: a two-page tab pager for accepted and new orders, a drawer menu fragment,
 * and a header with the wallet balance and the star rating. onCreate builds the views first, then
 * makes two blocking server calls with execute().get(). getOrder sorts the returned orders into
 * the shared Constant lists. getWalletValue fills the balance and the rating. After each call the
 * code reads Constant.responseCode: an unAuthorised code goes to logoutUser, which clears the
 * saved settings, opens Login and closes the task's activities through the static activity field,
 * so onCreate must have run before any screen calls it.
 */
package com.mimefen.kara.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.AcceptedOrders;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.fragments.NewOrders;
import com.mimefen.kara.services.order_GET;
import com.mimefen.kara.services.user_me_GET;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {

    /**
     * Static so that the static logoutUser, which OrderConfirm also calls, can clear it; it stays
     * null until Main.onCreate has run.
     */
    static SharedPreferences localData;
    /**
     * Static because getOrder is static; holds the raw body of the last order fetch.
     */
    static String orderServerResult;
    int wallet_amount;
    String serverResult, score;
    Typeface kara_font;
    TabLayout tabs;
    ViewPager viewpager;
    ConstraintLayout content;
    DrawerLayout drawerLayout;
    LinearLayout credit_lay;
    ImageView menu_icon;
    TextView amount_textView;
    RatingBar ratingBar;
    /**
     * The Main instance last created, which logoutUser finishes; set in onCreate.
     */
    public static Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Must come before getOrder and getWalletValue, since either can reach logoutUser, which
        // needs activity and localData.
        activity = this;

        localData = getSharedPreferences("kara_Settings", Context.MODE_PRIVATE);
        kara_font = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum).ttf");

        credit_lay = findViewById(R.id.credit_lay);
        amount_textView = findViewById(R.id.amount_textView);
        menu_icon = findViewById(R.id.menu_icon);
        ratingBar = findViewById(R.id.ratingBar);
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);
        // The adapter must be in place before setupWithViewPager so the tabs are built from its
        // page titles; changeTabsFont then finds those tab views.
        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);
        drawerLayout = findViewById(R.id.drawerLayout);
        content = findViewById(R.id.content);

        changeTabsFont();

        // Blocks the UI thread until the order request finishes.
        getOrder(this);

        getWalletValue(this);

        //set margins in tabLayout :
        final ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        // Stops one short of the end, so each tab except the last gets a 50-pixel right margin;
        // with the two pages here only the first tab changes.
        for (int i = 0; i < vg.getChildCount() - 1; i++) {
            ((ViewGroup.MarginLayoutParams) vg.getChildAt(i).getLayoutParams()).rightMargin = 50;
        }

        // Index 1 is the second page added in setupViewPager, NewOrders, so the screen opens on
        // new orders.
        tabs.selectTab(tabs.getTabAt(1));

        // set  menu in Fragment_drawerLayout
        createMenu();

        // open menu
        menu_icon.setOnClickListener(view -> {
            // The drawer must be laid out on the right edge, or openDrawer throws.
            drawerLayout.openDrawer(Gravity.RIGHT);
        });


        /******************************** onClick **********************************/
        // startActivity (Credit)
        credit_lay.setOnClickListener(
                view -> startActivity(new Intent(Main.this, AddCredit.class))
        );


    }

    /**
     * Page positions follow the addFragment order: 0 is AcceptedOrders and 1 is NewOrders.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AcceptedOrders(), getString(R.string.accepted_order_txt));
        adapter.addFragment(new NewOrders(), getString(R.string.new_order_txt));

        viewPager.setAdapter(adapter);
    }

    public void changeTabsFont() {
        // Child 0 of the TabLayout is the strip that holds one view per tab; each tab's TextView
        // children get the font.
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(kara_font);
                }
            }
        }
    }

    /**
     * replace instead of add leaves a single menu fragment in the container; commit is applied
     * asynchronously.
     */
    public void createMenu() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuHome));
        transaction.commit();
    }

    /**
     * Fetches the current user and reads wallet_amount as an int and score as a string, then shows
     * them as formatted text and as the star rating.
     */
    private void getWalletValue(final Context context) {

        try {
            serverResult = new user_me_GET().execute().get();

            // The response code is read only after get() returns, so it belongs to this request.
            if (Constant.responseCode == Constant.success) {
                // A success code with an empty body is still treated as a server error.
                if (serverResult.length() != 0) {

                    try {
                        JSONObject jsonObject = new JSONObject(serverResult);
                        wallet_amount = jsonObject.getInt("wallet_amount");
                        score = jsonObject.getString("score");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without the wallet or the score is a server error; nothing is shown.
                        Constant.showToast(context, getString(R.string.server_error), Toast.LENGTH_SHORT);
                        return;
                    }

                    amount_textView.setText(Constant.decimalFormat.format((wallet_amount)));

                    // The score arrives as a string and is parsed to a float for the rating bar.
                    ratingBar.setRating(Float.parseFloat(score));

                } else
                    Constant.showToast(context, getString(R.string.server_error), Toast.LENGTH_SHORT);
            } else if (Constant.responseCode == Constant.unAuthorised) {
                // An unauthorised reply ends the session instead of showing an error.
                logoutUser(context);
            } else
                Constant.showToast(context, getString(R.string.server_error), Toast.LENGTH_SHORT);


        } catch (ExecutionException | InterruptedException e) {
            // A failed or interrupted task is only logged, so the header keeps its layout values.
            e.printStackTrace();
        }

    }

    /**
     * Static so other screens can refresh the lists. Both lists are cleared first, so a failed or
     * empty reply leaves them empty rather than stale.
     */
    public static void getOrder(Context context) {

        Constant.my_order_list.clear();
        Constant.pending_order_list.clear();

        try {
            orderServerResult = new order_GET().execute().get();

            if (Constant.responseCode == Constant.success) {
                if (orderServerResult.length() != 0) {

                    try {
                        JSONObject jsonObject = new JSONObject(orderServerResult);
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        HashMap<String, String> map;
                        // Each item must carry every key read below; a missing one throws, the
                        // loop stops, and only the items before it stay in the lists.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);

                            map = new HashMap<>();

                            map.put("id", item.getString("id"));
                            map.put("job", item.getString("job"));
                            map.put("date", item.getString("date"));
                            map.put("required_date", item.getString("required_date"));
                            map.put("required_time", item.getString("required_time"));
                            map.put("job_icon", item.getString("job_icon"));

                            map.put("address", item.getString("address"));
                            map.put("description", item.getString("description"));

                            String situation = item.getString("situation");

                            map.put("situation", situation);

                            // "ordered" goes to the pending list, and the five later states go to
                            // my_order_list; any other situation, such as "canceled", is put in
                            // neither list.
                            if (situation.equals("ordered")) {
                                Constant.pending_order_list.add(map);
                            } else if (situation.equals("accepted") || situation.equals("doing") || situation.equals("done") || situation.equals("paid") || situation.equals("rated")) {
                                Constant.my_order_list.add(map);
                            }

                        }

                    } catch (JSONException e) {
                        // A parse failure is only logged, and no toast is shown.
                        e.printStackTrace();
                    }


                } else
                    Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
            } else if (Constant.responseCode == Constant.unAuthorised) {
                logoutUser(context);
            } else
                Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);


        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps fragments and titles in parallel lists, so the same index gives a page and its title.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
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

    /**
     * Shows the unauthorised message, wipes every saved setting, starts Login and then finishes
     * Main and the activities below it in the task.
     */
    public static void logoutUser(Context context) {
        Constant.showToast(context, context.getString(R.string.e401), Toast.LENGTH_LONG);
        localData.edit().clear().apply();
        context.startActivity(new Intent(context, Login.class));
        // Uses Main's stored instance rather than the caller, so the call also works from
        // OrderConfirm.
        activity.finishAffinity();
    }

}

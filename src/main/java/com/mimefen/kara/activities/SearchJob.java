/*
 * Lists job categories and all their jobs so the user can pick one, with a search box that filters
 * the jobs. onCreate builds the header and menu, sets up a horizontal category list and a
 * three-column job grid, then waits for the category reply and flattens each category's nested
 * jobs into one job list before attaching both adapters. Each change to the search text reattaches
 * the job adapter and filters it by the full text. A shared progress dialog stays up during the
 * fetch and is closed at the end of onCreate.
 */
package com.mimefen.kara.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.adapters.categoryAdapter;
import com.mimefen.kara.adapters.jobAdapter;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.progressLoading;
import com.mimefen.kara.services.category_GET;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchJob extends AppCompatActivity {

    DrawerLayout drawerLayout;
    Drawable titleIcon;
    /**
     * Static, so it holds the grid of the most recently created SearchJob.
     */
    public static RecyclerView job_rec;
    RecyclerView cat_rec;
    EditText search_job;
    RecyclerView.Adapter cat_adapter;
    jobAdapter job_adapter;
    RecyclerView.LayoutManager cat_layout_manager;
    GridLayoutManager job_layout_manager;
    String welcomeText, serverResult;
    /**
     * Each map is one row of string fields; both lists are filled only once, in onCreate, and
     * handed to the adapters built below.
     */
    ArrayList<HashMap<String, String>> category_list = new ArrayList<>();
    ArrayList<HashMap<String, String>> job_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_job);

        drawerLayout = findViewById(R.id.drawerLayout);
        search_job = findViewById(R.id.search_job);
        cat_rec = findViewById(R.id.cat_rec);
        job_rec = findViewById(R.id.job_rec);

        titleIcon = null;
        welcomeText = getString(R.string.select_job);

        createHeader(drawerLayout);
        createMenu();

        search_job.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_search_24, 0, 0, 0);
        cat_rec.setHasFixedSize(true);
        job_rec.setHasFixedSize(true);
        // reverseLayout is true, so the first category is placed at the end side of the row and
        // the rest follow toward the start.
        cat_layout_manager = new LinearLayoutManager(SearchJob.this, RecyclerView.HORIZONTAL, true);
        // Three columns: for example, 7 jobs fill 3 rows, with one job in the last row.
        job_layout_manager = new GridLayoutManager(this, 3);
        cat_rec.setLayoutManager(cat_layout_manager);
        job_rec.setLayoutManager(job_layout_manager);
        cat_adapter = new categoryAdapter(SearchJob.this, category_list);
        job_adapter = new jobAdapter(SearchJob.this, job_list);

        search_job.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Attaches the job adapter on every change, so the grid shows filtered results
                // even when the fetch below did not attach it.
                job_rec.setAdapter(job_adapter);
                // The filter receives the whole current text, not just the typed change.
                job_adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the shared progress dialog. It is dismissed through progressLoading.dialog below,
        // on every path.
        new progressLoading(SearchJob.this).execute();

        try {
            // Blocks onCreate until the category reply arrives.
            serverResult = new category_GET().execute().get();
            if (Constant.responseCode ==  Constant.success){
            if (serverResult.length() != 0){
                try {
                    // The reply must be an object whose "items" array holds the categories.
                    JSONArray jsonArray = new JSONObject(serverResult).getJSONArray("items");
                            for (int i = 0 ; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.getJSONObject(i);

                                HashMap<String, String> category_map = new HashMap<>();
                                category_map.put("id", jObject.getString("id"));
                                category_map.put("title", jObject.getString("title"));
                                category_map.put("icon", jObject.getString("icon"));
                                // "jobs" is kept as the JSON text of the nested array, while its
                                // entries are also parsed into job_list below.
                                category_map.put("jobs", jObject.getString("jobs"));
                                category_list.add(category_map);

                                // Jobs from every category go into one flat list in reply order:
                                // categories with 3 and 4 jobs give 7 rows, the first category's
                                // jobs first.
                                JSONArray job_arr = jObject.getJSONArray("jobs");
                                for (int j =0; j<job_arr.length(); j++){
                                    JSONObject job_obj = job_arr.getJSONObject(j);
                                    HashMap<String, String> job_map = new HashMap<>();
                                    job_map.put("id", job_obj.getString("id"));
                                    job_map.put("title", job_obj.getString("title"));
                                    job_map.put("icon", job_obj.getString("icon"));
                                    // All price fields are kept as the strings the server sent,
                                    // with no number parsing here.
                                    job_map.put("base_price", job_obj.getString("base_price"));
                                    job_map.put("max_price", job_obj.getString("max_price"));
                                    job_map.put("bbm_price", job_obj.getString("bbm_price"));
                                    job_map.put("min_price", job_obj.getString("min_price"));
                                    job_map.put("bmb_price", job_obj.getString("bmb_price"));
                                    job_map.put("is_evidence", job_obj.getString("is_evidence"));
                                    job_list.add(job_map);
                                }
                            }
                    // Adapters are attached only after a full parse. A JSONException leaves both
                    // lists unattached and shows the server error.
                    cat_rec.setAdapter(cat_adapter);
                    job_rec.setAdapter(job_adapter);

                }catch (JSONException e){
                    e.printStackTrace();
                    Constant.showToast(SearchJob.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
                }
            } else Constant.showToast(SearchJob.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
        }else if (Constant.responseCode ==  Constant.unAuthorised){
                // Closes this screen before logging out, matching the unauthorised handling in
                // Profile.
                finish();
                Main.logoutUser(SearchJob.this);
            }else Constant.showToast(SearchJob.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        // Runs after every branch and after the caught exceptions, so the dialog is closed however
        // the fetch ended.
        progressLoading.dialog.dismiss();
    }
    /**
     * Fills menu_fragment with a MainMenu marked with Constant.menuSetting.
     */
    public void createMenu(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuSetting));
        transaction.commit();
    }
    /**
     * The header shows the select_job text set in onCreate and no icon.
     */
    public void createHeader(DrawerLayout drawer){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.header_fragment, new MainHeader(drawer, welcomeText, titleIcon));
        transaction.commit();
    }
}

/*
 * Lets the user set a price for one job and send it, next to a map page driven through JavaScript.
 * onCreate reads the job's five price points from the launching intent and parses them to floats.
 * The floats bound the seek bar and fill five labels. The price field and the seek bar are then
 * tied together, so an edit to either updates the other. The map page runs in a WebView, and its
 * console output is caught as the current selection. Saving posts the user id, job id and typed
 * price. On a created response it adds the job to the shared pending list and closes.
 */
package com.mimefen.kara.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.fragments.PendingJob;
import com.mimefen.kara.services.provider_job_POST;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddJob extends AppCompatActivity {

    /**
     * Set from the is_evidence extra, and false when that extra is absent, which hides the
     * evidence layout.
     */
    boolean is_evidence;
    TextView min_1_tv, min_2_tv, base_price_tv, max_1_tv, max_2_tv;
    /**
     * The prices arrive as strings from the intent. At save time job_id must hold an int, or the
     * parse in the save handler fails and shows the too-large toast.
     */
    String job_id, bmb_price, base_price, min_price, max_price, bbm_price, price, serverResult;
    EditText editTextNumber2;
    WebView map_web_view;
    /**
     * Holds the latest console message from the map page; each new message replaces the previous
     * one.
     */
    String selectedItem;
    LinearLayout evidence_lay, upload_lay;
    Button de_select_d_btn, select_all_d_btn, save_job_btn, back_btn;
    IndicatorSeekBar seekBarPrice;
    /**
     * Float forms of the price strings: min and max bound the seek bar, and all five fill the
     * labels.
     */
    Float min_price_f, bmb_price_f, base_price_f, max_price_f, bbm_price_f;
    /**
     * True when the intent marks an edit, which prefills the price field from the price extra.
     */
    boolean isEdit;
    DrawerLayout drawerLayout;
    Drawable titleIcon;
    String welcomeText;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_job);

        drawerLayout = findViewById(R.id.drawerLayout);

        back_btn = findViewById(R.id.back_btn);
        save_job_btn = findViewById(R.id.save_job_btn);
        evidence_lay = findViewById(R.id.evidence_lay);
        upload_lay = findViewById(R.id.upload_lay);
        editTextNumber2 = findViewById(R.id.editTextNumber2);
        map_web_view = findViewById(R.id.map_web_view);
        de_select_d_btn = findViewById(R.id.de_select_d_btn);
        select_all_d_btn = findViewById(R.id.select_all_d_btn);
        min_1_tv = findViewById(R.id.min_1_tv);
        min_2_tv = findViewById(R.id.min_2_tv);
        base_price_tv = findViewById(R.id.base_price_tv);
        max_1_tv = findViewById(R.id.max_1_tv);
        max_2_tv = findViewById(R.id.max_2_tv);
        seekBarPrice = findViewById(R.id.seekBarPrice);

        Intent intent = getIntent();
        try {
            job_id = intent.getStringExtra("job_id");

            base_price = intent.getStringExtra("base_price");
            max_price = intent.getStringExtra("max_price");
            bbm_price = intent.getStringExtra("bbm_price");
            min_price = intent.getStringExtra("min_price");
            bmb_price = intent.getStringExtra("bmb_price");

            is_evidence = intent.getBooleanExtra("is_evidence", false);
            isEdit = intent.getBooleanExtra("isEdit", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (is_evidence) {
            evidence_lay.setVisibility(View.VISIBLE);
        } else {
            evidence_lay.setVisibility(View.GONE);
        }

        // All five price extras must be present and numeric. parseFloat throws on null, and on
        // grouped text such as "1,000", so the caller must send raw numbers.
        min_price_f = Float.parseFloat(min_price);
        bmb_price_f = Float.parseFloat(bmb_price);
        base_price_f = Float.parseFloat(base_price);
        max_price_f = Float.parseFloat(max_price);
        bbm_price_f = Float.parseFloat(bbm_price);

        seekBarPrice.setMin(min_price_f);
        seekBarPrice.setMax(max_price_f);

        // The labels show whole numbers, because intValue truncates, so 1500.9 becomes 1500 before
        // the shared format is applied.
        min_1_tv.setText(Constant.decimalFormat.format(min_price_f.intValue()));
        min_2_tv.setText(Constant.decimalFormat.format(bmb_price_f.intValue()));
        base_price_tv.setText(Constant.decimalFormat.format(base_price_f.intValue()));
        max_1_tv.setText(Constant.decimalFormat.format(bbm_price_f.intValue()));
        max_2_tv.setText(Constant.decimalFormat.format(max_price_f.intValue()));

        // No title icon is used here, so the header gets null along with the job detail title;
        // both must be set before createHeader reads them.
        titleIcon = null;
        welcomeText = this.getString(R.string.job_detail_title);
        createHeader(drawerLayout);
        createMenu();

        editTextNumber2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher reformats the text on each change and pushes the same number into
                // the seek bar.
                String originalString = charSequence.toString();

                // Make sure to handle the case where the EditText is empty
                if (!originalString.isEmpty()) {
                    // Commas left by an earlier pass of the formatter are stripped so parseDouble
                    // accepts the text; for example "12,3456" becomes "123456".
                    if (originalString.contains(",")) {
                        originalString = originalString.replace(",", "");
                    }

                    // Format the number with the shared grouping format
                    String formattedString = Constant.decimalFormat.format(Double.parseDouble(originalString));

                    // Temporarily remove the TextWatcher to avoid recursion
                    editTextNumber2.removeTextChangedListener(this);

                    // Update the EditText with the formatted text
                    editTextNumber2.setText(formattedString);

                    // Move the cursor to the end of the text
                    editTextNumber2.setSelection(formattedString.length());

                    // Add the TextWatcher back
                    editTextNumber2.addTextChangedListener(this);

                    // The bar is set from the comma-free text, not from the formatted string.
                    seekBarPrice.setProgress(Float.parseFloat(originalString));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The bubble above the thumb shows the progress followed by the rial symbol string.
        seekBarPrice.setIndicatorTextFormat("${PROGRESS} " + AddJob.this.getString(R.string.currency_symbol_rial));
        seekBarPrice.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Re-applies the price bounds on each drag step, then copies the progress into the
                // text field.
                seekBarPrice.setMin(min_price_f);
                seekBarPrice.setMax(max_price_f);
                // Setting the text fires the watcher above, which formats the text and sets the
                // bar's progress from it.
                editTextNumber2.setText(String.valueOf(seekParams.progress));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        // Runs after both listeners are attached, so the prefilled price is formatted and moves
        // the bar just as typed input would.
        if (isEdit) {
            try {
                price = intent.getStringExtra("price");
                editTextNumber2.setText(price);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // JavaScript must be on for the page's script and for the javascript: URLs that the
        // selection buttons load.
        map_web_view.getSettings().setJavaScriptEnabled(true);
        map_web_view.getSettings().getAllowContentAccess();
        map_web_view.getSettings().getJavaScriptCanOpenWindowsAutomatically();
        map_web_view.loadUrl("file:///android_asset/map/map.html");
        // Every console message from the page is stored in selectedItem; returning true marks the
        // message as handled.
        map_web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                selectedItem = consoleMessage.message();
                return true;
            }
        });

        back_btn.setOnClickListener(view -> {
            finish();
        });

        de_select_d_btn.setOnClickListener(view -> {
            // Empties the page's selectedItem array, then calls activeItem so the page acts on the
            // empty selection.
            map_web_view.loadUrl("javascript:selectedItem = []");
            map_web_view.loadUrl("javascript:activeItem()");
        });

        select_all_d_btn.setOnClickListener(view -> {
            // Fills the page's selection with the numbers 1 through 22 before calling activeItem.
            map_web_view.loadUrl("javascript:selectedItem = [1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22]");
            map_web_view.loadUrl("javascript:activeItem()");
        });

        save_job_btn.setOnClickListener(view -> {

            // Commas added by the formatter are removed before parsing; a value that does not fit
            // an int is refused with a toast.
            String et = editTextNumber2.getText().toString().trim();
            if (et.contains(",")) {
                et = et.replace(",", "");
            }

            // An empty field shows the price-empty toast and sends nothing.
            if (et.length() != 0) {

                try {
                    // Both job_id and the typed price go through Integer.parseInt. A value past
                    // 2147483647, such as "3000000000", throws NumberFormatException and ends in
                    // the too-large toast. get() waits for the request's result, and the status is
                    // then read from the shared Constant.responseCode.
                    serverResult = new provider_job_POST(Constant.userId,
                            Integer.parseInt(job_id),
                            Integer.parseInt(et))
                            .execute().get();
                    if (Constant.responseCode == Constant.created) {

                        // A created response with an empty body changes nothing and leaves this
                        // screen open.
                        if (serverResult.length() != 0) {

                            try {

                                // Builds one pending-job row. Its id, price and score come from
                                // the top level of the response, and the other fields come from
                                // the nested job object.
                                HashMap<String, String> pj_element = new HashMap<>();
                                JSONObject jsonObject = new JSONObject(serverResult);
                                JSONObject job = jsonObject.getJSONObject("job");

                                pj_element.put("id", jsonObject.getString("id"));
                                pj_element.put("job_id", job.getString("id"));
                                pj_element.put("title", job.getString("title"));
                                pj_element.put("base_price", job.getString("base_price"));
                                pj_element.put("icon", job.getString("icon"));
                                pj_element.put("max_price", job.getString("max_price"));
                                pj_element.put("bbm_price", job.getString("bbm_price"));
                                pj_element.put("min_price", job.getString("min_price"));
                                pj_element.put("bmb_price", job.getString("bmb_price"));
                                pj_element.put("is_evidence", job.getString("is_evidence"));

                                pj_element.put("price", jsonObject.getString("price"));
                                pj_element.put("score", jsonObject.getString("score"));

                                // The row joins the shared pending list that PendingJob's adapter
                                // displays, and the adapter is then told to refresh.
                                Constant.pending_job_list.add(pj_element);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reached even when JSON parsing failed, so the success toast and
                            // close can happen with no row added.
                            PendingJob.pending_job_adapter.notifyDataSetChanged();
                            Constant.showToast(AddJob.this, AddJob.this.getString(R.string.add_job_ok), Toast.LENGTH_SHORT);
                            AddJob.this.finish();

                        }

                    } else if (Constant.responseCode == Constant.unAuthorised) {
                        // An unauthorised response closes this screen and then logs the user out.
                        AddJob.this.finish();
                        Main.logoutUser(AddJob.this);
                    } else {
                        Constant.showToast(AddJob.this, AddJob.this.getString(R.string.server_error), Toast.LENGTH_SHORT);
                    }

                } catch (ExecutionException | InterruptedException e) {
                    // A failed or interrupted request is only printed: the user sees no message
                    // and the screen stays open.
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    Constant.showToast(AddJob.this, AddJob.this.getString(R.string.amount_too_large), Toast.LENGTH_SHORT);
                }

            } else {
                Constant.showToast(AddJob.this, AddJob.this.getString(R.string.add_job_price_empty), Toast.LENGTH_SHORT);
            }

        });


    }


    /**
     * Puts a main menu built with Constant.menuSetting into the menu container, replacing any
     * fragment already there.
     */
    public void createMenu() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuSetting));
        fragmentTransaction.commit();
    }

    /**
     * Puts the header into its container with the drawer, title and icon, so welcomeText and
     * titleIcon must be assigned first.
     */
    public void createHeader(DrawerLayout drawerLayout) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.header_fragment, new MainHeader(drawerLayout, welcomeText, titleIcon));
        fragmentTransaction.commit();
    }

}

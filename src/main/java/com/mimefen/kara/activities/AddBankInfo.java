/*
 * Registers a bank account for the user. A spinner lists banks from Constant.getBankArray, each
 * row showing a logo and a labelled title. The add button sends the owner's name, the sheba text
 * and the selected bank name through sheba_POST and waits for the result. On a created response
 * with a body, the returned JSON becomes a map that is appended to BankSetting's static bank_list,
 * its static adapter is notified, and this screen closes. An unauthorised response closes the
 * screen and logs the user out through Main, while other statuses and execution failures show a
 * server error toast.
 */
package com.mimefen.kara.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.services.sheba_POST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankInfo extends AppCompatActivity {

    Button add_btn;
    EditText editTextName1;
    EditText editTextName2;
    EditText editTextName3;
    Spinner spinner;
    DrawerLayout drawerLayout;
    String bank;
    Drawable titleIcon;
    String welcomeText;
    /**
     * The empty list is replaced in onCreate by Constant.getBankArray, and the adapter is built on
     * that returned list.
     */
    ArrayList<HashMap<String,String>> bankArray=new ArrayList<HashMap<String,String>>();
    String serverResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_info);
        drawerLayout=findViewById(R.id.drawerLayout);
        add_btn=findViewById(R.id.add_btn);
        editTextName1=findViewById(R.id.editTextName1);
        editTextName2=findViewById(R.id.editTextName2);
        editTextName3=findViewById(R.id.editTextName3);
        spinner=findViewById(R.id.spinner);
        titleIcon=AppCompatResources.getDrawable(this,R.drawable.ic_baseline_account_balance_wallet_24_w);
        welcomeText=getString(R.string.add_ac_btn);
        createHeader(drawerLayout);
        createMenu();

        bankArray=Constant.getBankArray();
        // Keys and view ids pair by position: "id" goes to bank_id, "name" to bank_name and
        // "title" to bank_title.
        String[] from = new String[] {"id","name","title"};
        int[] to = new int[] {R.id.bank_id,R.id.bank_name,R.id.bank_title};
        SimpleAdapter adapter=new SimpleAdapter(AddBankInfo.this,bankArray,R.layout.bank_name_items,from,to){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds all three text views from this position's map, so the reads below
                // see fresh values even when convertView is reused.
                View view = super.getView(position, convertView, parent);
                TextView bank_id=view.findViewById(R.id.bank_id);
                TextView bank_title=view.findViewById(R.id.bank_title);
                ImageView bank_icon=view.findViewById(R.id.bank_icon);
                // The id text must parse as an int, since Integer.parseInt throws otherwise; the
                // parsed number picks the logo through Constant.getBankLogo.
                String idTxt=bank_id.getText().toString();
                String titleTxt=bank_title.getText().toString();
                // Because super rewrote the raw title just before, the bank_label prefix is added
                // once per bind and never stacks: a title "X" shows as the label followed by " X".
                bank_title.setText(getString(R.string.bank_label) + " " + titleTxt);
                Drawable logo= Constant.getBankLogo(AddBankInfo.this,Integer.parseInt(idTxt));
                bank_icon.setImageDrawable(logo);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The opened drop-down rows get the same label prefix and logo as the closed
                // spinner view.
                View view = super.getDropDownView(position, convertView, parent);
                TextView bank_id=view.findViewById(R.id.bank_id);
                TextView bank_title=view.findViewById(R.id.bank_title);
                ImageView bank_icon=view.findViewById(R.id.bank_icon);
                String idTxt=bank_id.getText().toString();
                String titleTxt=bank_title.getText().toString();
                bank_title.setText(getString(R.string.bank_label) + " " + titleTxt);
                Drawable logo=Constant.getBankLogo(AddBankInfo.this,Integer.parseInt(idTxt));
                bank_icon.setImageDrawable(logo);
                return view;
            }
        };
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView bankName=view.findViewById(R.id.bank_name);
                // The trimmed bank_name text of the chosen row is what gets sent as the bank
                // field.
                bank=bankName.getText().toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        add_btn.setOnClickListener(view -> {
            // The two name fields are joined with one space, so "A" and "B" give "A B", and two
            // empty fields give a single space.
            String name=editTextName1.getText().toString().trim()+" "+ editTextName2.getText().toString().trim();
            String sheba= editTextName3.getText().toString().trim();
            try {
                // execute().get() blocks until the task finishes and returns its result string;
                // the status is then read from the shared static Constant.responseCode.
                serverResult=new sheba_POST(Constant.userId,sheba,bank,name).execute().get();
                if (Constant.responseCode==Constant.created) {
                    // A created status with an empty body is reported as a server error, and the
                    // screen stays open.
                    if (serverResult.length() != 0) {
                        Constant.showToast(AddBankInfo.this,getString(R.string.add_bank_ok),Toast.LENGTH_SHORT);
                        try {
                            // getString throws if any of the five keys is missing; nothing is then
                            // added, yet the success toast was already shown and the screen still
                            // closes.
                            JSONObject jsonObject=new JSONObject(serverResult);
                            HashMap<String,String> object=new HashMap<>();
                            object.put("id",jsonObject.getString("id"));
                            object.put("sheba",jsonObject.getString("sheba"));
                            object.put("bank",jsonObject.getString("bank"));
                            object.put("name",jsonObject.getString("name"));
                            object.put("is_default",jsonObject.getString("is_default"));
                            // bank_list and bank_adapter are static members of BankSetting, so
                            // appending here and notifying below makes the new account appear in
                            // that list.
                            BankSetting.bank_list.add(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BankSetting.bank_adapter.notifyDataSetChanged();
                        finish();
                    } else {
                        Constant.showToast(AddBankInfo.this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                    }
                }else if(Constant.responseCode==Constant.unAuthorised){
                    // The screen closes first, then Main.logoutUser runs with this activity as its
                    // context.
                    finish();
                    Main.logoutUser(this);
                }else{
                    Constant.showToast(AddBankInfo.this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                Constant.showToast(AddBankInfo.this,getString(R.string.server_error),Toast.LENGTH_SHORT);
            } catch (InterruptedException e) {
                // An interrupted wait only prints the trace, and no message is shown.
                e.printStackTrace();
            }
        });
    }

    public void createMenu(){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // This screen passes menuFinance as its menu value.
        transaction.replace(R.id.menu_fragment,new MainMenu(Constant.menuFinance));
        transaction.commit();
    }

    public void createHeader(DrawerLayout drawerLayout){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.header_fragment,new MainHeader(drawerLayout,welcomeText,titleIcon));
        transaction.commit();
    }

}

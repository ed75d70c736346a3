/*
 * Tops up the user's wallet. onCreate mounts the menu fragment, fetches the current balance with
 * user_me_GET and writes it into a static TextView, and makes the menu icon open the drawer from
 * the right. The amount field is reformatted with grouping separators while typing. On submit,
 * separators are stripped, the amount is parsed and checked against Constant.minAmount, the bank
 * comes from the checked radio button, and walletCharge_POST is awaited while a progressLoading
 * dialog shows. A created response gives a reference and url that open in a browser, and an
 * unauthorised one logs out through Main.
 */
package com.mimefen.kara.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.progressLoading;
import com.mimefen.kara.services.user_me_GET;
import com.mimefen.kara.services.walletCharge_POST;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCredit extends AppCompatActivity {

    Button add_credit_btn;
    EditText editTextNumber;
    DrawerLayout drawerLayout;
    ConstraintLayout content;
    ImageView menu_icon;
    /**
     * The field is static so that the static updateWalletValue can write to it; it holds the view
     * from the most recently created AddCredit.
     */
    static TextView welcome_textView1;
    RadioButton radioButton_mellat;
    RadioButton radioButton_saman;
    int amountToAdd;
    String bank;
    int wallet_amount;
    String serverResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_creadit);
        drawerLayout=findViewById(R.id.drawerLayout);
        content=findViewById(R.id.content);
        menu_icon=findViewById(R.id.menu_icon);
        welcome_textView1=findViewById(R.id.welcome_textView1);
        add_credit_btn=findViewById(R.id.add_credit_btn);
        editTextNumber=findViewById(R.id.editTextNumber);
        radioButton_mellat=findViewById(R.id.radioButton_mellat);
        radioButton_saman=findViewById(R.id.radioButton_saman);
        createMenu();
        getWalletValue(this);

        menu_icon.setOnClickListener(view -> {
            // Gravity.RIGHT opens the drawer that is anchored to the right edge.
            drawerLayout.openDrawer(Gravity.RIGHT);
        });
        // Re-formats the typed amount with grouping separators while typing
        editTextNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String originalString = charSequence.toString();
                // Empty text is skipped because Double.parseDouble would throw on it.
                if(!originalString.isEmpty()){
                    // Existing separators are removed before reformatting. With a
                    // thousands-grouping pattern, typing a fifth digit after "1,234" gives
                    // "12345", which is shown as "12,345".
                    originalString = originalString.replace(",", "");
                    String formattedString = Constant.decimalFormat.format(Double.parseDouble(originalString));
                    // setText would fire onTextChanged again, so the watcher is detached around
                    // the write to avoid endless recursion.
                    editTextNumber.removeTextChangedListener(this);
                    editTextNumber.setText(formattedString);
                    // setText moves the cursor, so it is put back at the end of the formatted
                    // text.
                    editTextNumber.setSelection(formattedString.length());
                    editTextNumber.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        add_credit_btn.setOnClickListener(view -> {
            String userAmount=editTextNumber.getText().toString().trim();

            if(userAmount.length()!=0){
                // Separators added by the watcher are stripped before parsing; a value above
                // Integer.MAX_VALUE is refused with a toast.
                userAmount = userAmount.replace(",", "");
                try {
                    amountToAdd=Integer.parseInt(userAmount);
                } catch (NumberFormatException e) {
                    Constant.showToast(AddCredit.this,getString(R.string.amount_too_large),Toast.LENGTH_SHORT);
                    return;
                }
                // Amounts below Constant.minAmount show the add_credit_less toast and send
                // nothing.
                if(amountToAdd >= Constant.minAmount){
                    if(radioButton_mellat.isChecked()){
                        bank=Constant.bank_mellat;
                    }
                    else if(radioButton_saman.isChecked()){
                        bank=Constant.bank_saman;
                    }
                    // The loading dialog is shown before the blocking request and closed after it,
                    // also when the request fails.
                    new progressLoading(AddCredit.this).execute();

                    try {
                        // The call blocks until the charge task returns its body; the outcome is
                        // then read from the static Constant.responseCode.
                        serverResult=new walletCharge_POST(Constant.userId,amountToAdd,bank).execute().get();
                        if(Constant.responseCode==Constant.created){
                            try {
                                JSONObject object=new JSONObject(serverResult);
                                // The key is read as "refrence", exactly as spelled in the
                                // response.
                                String ref=object.getString("refrence");
                                String url=object.getString("url");
                                // The reference is appended as a query parameter: a url U with
                                // reference 77 opens U?RefId=77.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url+"?RefId="+ref));
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else if(Constant.responseCode==Constant.unAuthorised){
                            finish();
                            Main.logoutUser(this);
                        }else{
                            Constant.showToast(AddCredit.this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                        }
                        // progressLoading.dialog is static, and it is dismissed after every status
                        // branch, including the logout branch.
                        progressLoading.dialog.dismiss();
                    } catch (ExecutionException | InterruptedException e){
                        e.printStackTrace();
                        progressLoading.dialog.dismiss();
                        Constant.showToast(AddCredit.this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                    }
                }else{
                    Constant.showToast(AddCredit.this,getString(R.string.add_credit_less),Toast.LENGTH_SHORT);
                }
            }else{
                Constant.showToast(AddCredit.this,getString(R.string.add_credit_text),Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * This works only after onCreate has set welcome_textView1; the amount is formatted with
     * Constant.decimalFormat and followed by a space and the currency symbol.
     */
    public static void updateWalletValue(int amount,Context c){
        welcome_textView1.setText(Constant.decimalFormat.format(amount) + " " + c.getString(R.string.currency_symbol));
    }

    private void getWalletValue(Context c){
        try {
            serverResult=new user_me_GET().execute().get();
            // Any status other than success, or an empty body, shows the server error toast and
            // leaves the balance text unchanged.
            if(Constant.responseCode==Constant.success){
                if(serverResult.length()!=0){
                    try {
                        JSONObject object=new JSONObject(serverResult);
                        // If parsing fails, wallet_amount keeps its prior value, 0 on first load,
                        // and that value is still displayed below.
                        wallet_amount = object.getInt("wallet_amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateWalletValue(wallet_amount,c);
                }else{
                    Constant.showToast(c,getString(R.string.server_error),Toast.LENGTH_SHORT);
                }
            }else{
                Constant.showToast(c,getString(R.string.server_error),Toast.LENGTH_SHORT);
            }
        } catch (ExecutionException | InterruptedException e) {
            // A failed or interrupted fetch only prints the trace, so the balance view keeps its
            // layout text.
            e.printStackTrace();
        }
    }

    public void createMenu(){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // The wallet screen passes menuHome as its menu value.
        transaction.replace(R.id.menu_fragment,new MainMenu(Constant.menuHome));
        transaction.commit();
    }
}

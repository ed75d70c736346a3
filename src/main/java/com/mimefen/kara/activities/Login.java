/*
 * Runs a two-step phone sign-in. login_layout takes a mobile number, and user_resend_POST asks the
 * server to send a code; verify_layout then takes a five-digit code that login_POST exchanges for
 * a token. Each request is awaited inside its click handler with a progressLoading dialog open,
 * and its outcome is read from the shared Constant.responseCode. A sixty-second countdown from
 * resendFun gates the resend link through resendActive. On success the token and user id go into
 * Constant and the "kara_Settings" preferences before Main starts. When the person-registration
 * screen returns Constant.userRegisterRequestCode, the screen goes straight to code entry.
 */
package com.mimefen.kara.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.progressLoading;
import com.mimefen.kara.services.login_POST;
import com.mimefen.kara.services.user_resend_POST;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    //---------------------------------------------------------Initial Layouts
    EditText editTextPhone, verify_txt_1, verify_txt_2, verify_txt_3, verify_txt_4, verify_txt_5;
    Button login_btn, verify_btn, back_btn, login_person_reg_btn, login_company_reg_btn;
    TextView login_privacy, resend_textView;

    LinearLayout login_layout, verify_layout;

    //---------------------------------------------------------Initial variables
    boolean resendActive = false;

    /**
     * Set by login_btn or by the person-registration result, then sent by both the verify and
     * resend requests. Verification therefore needs one of those two paths to have run first.
     */
    String mobileNumber;
    String verifyCode;

    String serverResult;

    //---------------------------------------------------------Local settings
    SharedPreferences localData;

    //---------------------------------------------------------delegate to activity getResult
    ActivityResultLauncher<Intent> launchPersonInfoActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            r -> {

                // Compares the result code, not a request code, with
                // Constant.userRegisterRequestCode; any other result leaves the login form
                // showing. requireNonNull throws if a matching result carries no data intent.
                if(r.getResultCode() == Constant.userRegisterRequestCode) {
                    mobileNumber = Objects.requireNonNull(r.getData()).getStringExtra("mobileNumber");
                    login_layout.setVisibility(View.GONE);
                    verify_layout.setVisibility(View.VISIBLE);
                    resendFun();
                }
            });

    //---------------------------------------------------------onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        //---------------------------------------------------------Get Layouts
        editTextPhone = findViewById(R.id.editTextPhone);

        verify_txt_1 = findViewById(R.id.verify_txt_1);
        verify_txt_2 = findViewById(R.id.verify_txt_2);
        verify_txt_3 = findViewById(R.id.verify_txt_3);
        verify_txt_4 = findViewById(R.id.verify_txt_4);
        verify_txt_5 = findViewById(R.id.verify_txt_5);

        login_btn = findViewById(R.id.login_btn);
        verify_btn = findViewById(R.id.verify_btn);
        back_btn = findViewById(R.id.back_btn);
        login_person_reg_btn = findViewById(R.id.login_person_reg_btn);
        login_company_reg_btn = findViewById(R.id.login_company_reg_btn);

        login_privacy = findViewById(R.id.login_privacy);
        resend_textView = findViewById(R.id.resend_textView);

        login_layout = findViewById(R.id.login_layout);
        verify_layout = findViewById(R.id.verify_layout);

        //---------------------------------------------------------Local settings
        localData = getSharedPreferences("kara_Settings", MODE_PRIVATE);

        //---------------------------------------------------------verify_txt_1 on text changed
        verify_txt_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each digit box moves focus to the next once it holds text, so the whole code can
                // be typed in one go.
                if (s.length() > 0)
                    verify_txt_2.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //---------------------------------------------------------verify_txt_2 on text changed
        verify_txt_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0)
                    verify_txt_3.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //---------------------------------------------------------verify_txt_3 on text changed
        verify_txt_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0)
                    verify_txt_4.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //---------------------------------------------------------verify_txt_4 on text changed
        verify_txt_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0)
                    verify_txt_5.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //---------------------------------------------------------verify_txt_5 on text changed
        verify_txt_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filling the last box sends focus back to the first and enables verify_btn.
                // Nothing in this class disables it again, even if a box is cleared later.
                if (s.length() > 0) {
                    verify_txt_1.requestFocus();
                    verify_btn.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //---------------------------------------------------------Actions
        //---------------------------------------------------------login_btn
        login_btn.setOnClickListener(v -> {

            mobileNumber  = editTextPhone.getText().toString().trim();
            if(!mobileNumber.equals("")){
                // The pattern allows an optional +98 or 0 before 9 and nine more digits, but only
                // the 11-character form passes the length check. "09123456789" is sent, while
                // "9123456789" (10) and "+989123456789" (13) both get the length message.
                if(mobileNumber.matches("(\\+98|0)?9\\d{9}")){
                    if(mobileNumber.length() == 11){

                        // The dialog is reached later through the static progressLoading.dialog,
                        // so each dismiss closes whichever dialog was opened last.
                        new progressLoading(Login.this).execute();
                        try {
                            serverResult = new user_resend_POST(mobileNumber).execute().get();
                            if(Constant.responseCode == Constant.success){
                                // The switch to code entry and the countdown happen only on
                                // success; a number the server does not find keeps the user on the
                                // login form with a toast.
                                login_layout.setVisibility(View.GONE);
                                verify_layout.setVisibility(View.VISIBLE);
                                resendFun();
                            }else if(Constant.responseCode == Constant.notFound){
                                Constant.showToast(this,getString(R.string.mobile_notFound),Toast.LENGTH_SHORT);
                            }else{
                                Constant.showToast(this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                            }

                            progressLoading.dialog.dismiss();

                        }
                        catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }

                    }else{
                        Constant.showToast(this,getString(R.string.mobile_character_less),Toast.LENGTH_SHORT);
                    }
                }else{
                    Constant.showToast(this,getString(R.string.mobile_invalid_format),Toast.LENGTH_SHORT);
                }
            }else{
                Constant.showToast(this,getString(R.string.mobile_num_empty),Toast.LENGTH_SHORT);
            }

        });

        //---------------------------------------------------------verify_layout
        //---------------------------------------------------------verify_btn
        verify_btn.setOnClickListener(v -> {
            // The code is the five trimmed boxes joined in order, e.g. 1, 2, 3, 4, 5 gives
            // "12345"; an empty box just makes the string shorter.
            verifyCode = verify_txt_1.getText().toString().trim() + verify_txt_2.getText().toString().trim() + verify_txt_3.getText().toString().trim() + verify_txt_4.getText().toString().trim() + verify_txt_5.getText().toString().trim();
            new progressLoading(Login.this).execute();
            // An empty token is sent when Constant.fcm_token holds nothing.
            String fcm_token = "";
            if(Constant.fcm_token.length() != 0)
                fcm_token = Constant.fcm_token;
            try {
                serverResult = new login_POST(mobileNumber , verifyCode , fcm_token).execute().get();
                if(Constant.responseCode == Constant.success){
                    JSONObject object = new JSONObject(serverResult);
                    // Token and user id go into Constant first so the rest of the app can read
                    // them. updateLocalDB then stores them with the avatar, the first and last
                    // name joined by a space, and the gender.
                    Constant.token = object.getString("token");
                    Constant.userId = object.getInt("id");
                    String avatar = object.getString("avatar");
                    String first_name = object.getString("first_name");
                    String last_name = object.getString("last_name");
                    String gender = object.getString("gender");

                    updateLocalDB(Constant.token, Constant.userId, avatar, first_name+" "+last_name, gender);

                    startActivity(new Intent(Login.this, Main.class));
                    finish();
                }else if(Constant.responseCode == Constant.unAuthorised){

                    JSONObject object = new JSONObject(serverResult);
                    JSONObject error = object.getJSONObject("error");

                    // Only codes 801, 802 and 804 have messages here. Any other code, like any
                    // status this chain does not handle, just closes the dialog with no toast.
                    switch (error.getInt("code")) {
                        case 801:
                            Constant.showToast(this, getString(R.string.e801), Toast.LENGTH_SHORT);
                            break;
                        case 802:
                            Constant.showToast(this, getString(R.string.e802), Toast.LENGTH_SHORT);
                            break;
                        case 804:
                            Constant.showToast(this, getString(R.string.e804), Toast.LENGTH_SHORT);
                            break;
                    }
                }else if(Constant.responseCode == Constant.badRequest){
                    JSONObject object = new JSONObject(serverResult);
                    JSONObject error = object.getJSONObject("error");

                    // Under a bad-request status only codes 800 and 803 map to messages.
                    switch (error.getInt("code")) {
                        case 800:
                            Constant.showToast(this, getString(R.string.e800), Toast.LENGTH_SHORT);
                            break;
                        case 803:
                            Constant.showToast(this, getString(R.string.e803), Toast.LENGTH_SHORT);
                            break;
                    }
                }

                progressLoading.dialog.dismiss();

            }
            catch (Exception e) {
                // A reply that is not the expected JSON is a server error.
                e.printStackTrace();
                // A throw skips the dismiss inside the try, so the dialog is closed here too
                // before the toast.
                progressLoading.dialog.dismiss();
                Constant.showToast(this,getString(R.string.server_error),Toast.LENGTH_SHORT);
            }

        });

        //---------------------------------------------------------resend_textView
        resend_textView.setOnClickListener(v -> {


            // The loading dialog opens only when a resend is sent; a tap during the countdown does nothing.
            if(resendActive){
                new progressLoading(Login.this).execute();
                try {
                    serverResult = new user_resend_POST(mobileNumber).execute().get();
                    // On success resendActive is cleared before resendFun restarts the countdown,
                    // so the link stays idle until that countdown ends. On failure it stays true,
                    // so another tap can retry.
                    if(Constant.responseCode == Constant.success){
                        resendActive = false;
                        resendFun();
                    }else if(Constant.responseCode == Constant.notFound){
                        Constant.showToast(this,getString(R.string.mobile_notFound),Toast.LENGTH_SHORT);
                    }else{
                        Constant.showToast(this,getString(R.string.server_error),Toast.LENGTH_SHORT);
                    }

                    progressLoading.dialog.dismiss();

                }
                catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });

        //---------------------------------------------------------Option layout
        //---------------------------------------------------------login_company_reg_btn
        login_company_reg_btn.setOnClickListener(v -> startActivity(new Intent(Login.this, CompanyInfo.class)));
        //---------------------------------------------------------login_person_reg_btn
        login_person_reg_btn.setOnClickListener(v -> launchPersonInfoActivity.launch(new Intent(Login.this, PersonInfo.class)));

    }

    //---------------------------------------------------------resendFun
    public void resendFun() {

        // Counts down sixty seconds in one-second ticks and shows the whole seconds left by
        // integer division, e.g. 59400 ms shows 59. onFinish sets resendActive and shows the
        // resend text. Each call starts a separate timer.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                resend_textView.setText(getString(R.string.resend_txt_1)+" "+millisUntilFinished / 1000+" "+getString(R.string.resend_txt_2));
            }

            public void onFinish() {
                resendActive = true;
                resend_textView.setText(getString(R.string.resend_txt_3));
            }
        }.start();
    }

    //---------------------------------------------------------updateLocalDB
    public void updateLocalDB(String token, int userId, String avatar, String name, String gender) {
        // Stores the login flag, token, id, avatar, name and gender in "kara_Settings"; the stored
        // avatar is Constant.baseMediaUrl with the server's avatar path appended. Each apply
        // updates memory at once and writes to disk in the background.
        localData.edit().putBoolean("login",true).apply();
        localData.edit().putString("token",token).apply();
        localData.edit().putInt("id",userId).apply();
        localData.edit().putString("avatar", Constant.baseMediaUrl+avatar).apply();
        localData.edit().putString("name",name).apply();
        localData.edit().putString("gender",gender).apply();

    }
}

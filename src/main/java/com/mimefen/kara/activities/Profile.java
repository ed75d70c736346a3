/*
 * Shows the signed-in user's profile and lets them change their picture. onCreate binds the views
 * into static fields, builds the header and menu fragments, then calls getProfileData, which waits
 * for the user record, saves name, avatar and gender to the "kara_Settings" preferences and fills
 * the views. Tapping the picture starts a fixed-size square crop whose result comes back through
 * onActivityResult to uploadProfileImage; on a created reply this shows the local file, stores the
 * new avatar URL and rebuilds the menu. The person info button passes the loaded fields to
 * PersonInfo in edit mode. getProfileData is static and uses the static views and activity, so
 * onCreate must have run first.
 */
package com.mimefen.kara.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mimefen.kara.ApiClient;
import com.mimefen.kara.ApiInterface;
import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.fragments.MainHeader;
import com.mimefen.kara.fragments.MainMenu;
import com.mimefen.kara.models.userUpload;
import com.mimefen.kara.services.user_me_GET;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends AppCompatActivity {

    /**
     * Static so the static getProfileData can reach the screen; holds the most recently created
     * Profile.
     */
    static Activity activity;
    Drawable titleIcon;
    DrawerLayout drawerLayout;
    String welcomeText;
    /**
     * The "kara_Settings" preferences, shared with Splash, which reads the session from the same
     * file.
     */
    static SharedPreferences localData;

    TextView all_income_tv,
            missed_income_tv;
    static TextView name_tv;
    static ImageView profile_img;
    Dialog dialog;
    /**
     * Filled only by getProfileData; they stay null until a fetch succeeds, and the person info
     * button sends whatever they hold at tap time.
     */
    static String address,
            avatar,
            first_name,
            last_name,
            gender,
            email,
            cellphone,
            father_name,
            national_code,
            total_revenue,
            lost_revenue,
            score,
            accepted_order,
            expire_order,
            reject_order,
            serverResult;

    static TextView accept_qnt_tv,
            miss_qnt_tv,
            cancel_qnt_tv;

    static RatingBar ratingBar;

    Button person_info_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // Must be set before getProfileData, which finishes this activity when the reply is
        // unauthorised.
        activity = this;
        localData = this.getSharedPreferences("kara_Settings", MODE_PRIVATE);
        drawerLayout = findViewById(R.id.drawerLayout);
        accept_qnt_tv = findViewById(R.id.accept_qnt_tv);
        miss_qnt_tv = findViewById(R.id.miss_qnt_tv);
        cancel_qnt_tv = findViewById(R.id.cancel_qnt_tv);
        ratingBar = findViewById(R.id.ratingBar);
        all_income_tv = findViewById(R.id.all_income_tv);
        missed_income_tv = findViewById(R.id.missed_income_tv);
        name_tv = findViewById(R.id.name_tv);
        profile_img = findViewById(R.id.profile_img);
        person_info_btn = findViewById(R.id.person_info_btn);

        titleIcon = null;
        welcomeText = "";

        createHeader(drawerLayout);
        createMenu();

       // execute().get() waits for the reply, so onCreate does not return until the fetch ends.
       getProfileData(this);

        // The minimum and maximum result sizes are both 500, so with the 1:1 ratio the crop always
        // comes back as 500 by 500; the result arrives in onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        profile_img.setOnClickListener(v ->
                CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setAutoZoomEnabled(false)
                .setAspectRatio(1,1)
                .setActivityTitle(getString(R.string.crop_title))
                .setCropMenuCropButtonTitle(getString(R.string.crop_button_title))
                .setMinCropResultSize(500, 500)
                .setMaxCropResultSize(500, 500)
                .start(Profile.this));

        person_info_btn.setOnClickListener(view -> {
            Intent i = new Intent(Profile.this, PersonInfo.class);
            i.putExtra("isEdit", true);
            i.putExtra("cellphone", cellphone);
            i.putExtra("first_name", first_name);
            i.putExtra("last_name", last_name);
            i.putExtra("gender", gender);
            i.putExtra("national_code", national_code);
            i.putExtra("father_name", father_name);
            i.putExtra("email", email);
            i.putExtra("address", address);
            startActivity(i);
        });
    }

    /**
     * Branches on Constant.responseCode after the fetch: success with a non-empty body parses and
     * fills the views, success with an empty body or any other code shows the server error toast,
     * and unauthorised closes the screen and logs out. ExecutionException and InterruptedException
     * are only logged, leaving the views unchanged.
     */
    public static void getProfileData(Context context){
        try {
            serverResult = new user_me_GET().execute().get();
            if (Constant.responseCode ==  Constant.success){
                if (serverResult.length() != 0){
                    try {
                        // A missing key throws at that key; the reply is then a server error and
                        // the views below are left as they are.
                        JSONObject jObject = new JSONObject(serverResult);
                        avatar = jObject.getString("avatar");
                        first_name = jObject.getString("first_name");
                        last_name = jObject.getString("last_name");
                        email = jObject.getString("email");
                        gender = jObject.getString("gender");
                        cellphone = jObject.getString("cellphone");
                        // father_name, national_code and address sit in the nested "profile"
                        // object, not at the top level.
                        JSONObject profile = jObject.getJSONObject("profile");
                        father_name = profile.getString("father_name");
                        national_code = profile.getString("national_code");
                        address = profile.getString("address");
                        total_revenue = jObject.getString("total_revenue");
                        lost_revenue = jObject.getString("lost_revenue");
                        score = jObject.getString("score");
                        accepted_order = jObject.getString("accepted_order");
                        expire_order = jObject.getString("expire_order");
                        reject_order = jObject.getString("reject_order");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
                        return;
                    }

                    // The stored name joins first and last name with one space, so first "X" and
                    // last "Y" give "X Y".
                    updateLocalDB(avatar, first_name + " " + last_name, gender);

                    // The avatar value is a path appended to Constant.baseMediaUrl; a failed load
                    // shows the error drawable in place of the picture.
                    Glide.with(context)
                            .load(Constant.baseMediaUrl + avatar)
                            .placeholder(R.drawable.ic_baseline_refresh_24)
                            .dontAnimate()
                            .centerCrop()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.ic_baseline_error_outline_24)
                            .fitCenter()
                            .into(profile_img);

                    // The line starts with the text Constant.getGender returns for the gender
                    // code, then the first and last names, separated by spaces.
                    name_tv.setText(Constant.getGender(context, gender) + " " + first_name + " " + last_name);
                    accept_qnt_tv.setText(accepted_order);
                    miss_qnt_tv.setText(expire_order);
                    cancel_qnt_tv.setText(reject_order);
                    // A score that is not numeric throws here. Only ExecutionException and
                    // InterruptedException are caught below.
                    ratingBar.setRating(Float.parseFloat(score));

                } else Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
            }else if (Constant.responseCode ==  Constant.unAuthorised){
                // The screen is finished before logoutUser runs, so it is not left in the back
                // stack.
                activity.finish();
                Main.logoutUser(context);
            }else Constant.showToast(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // update the preview image in the layout
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before the result code is checked, so it is available to both the success and
            // error branches.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped image's URI is turned into a file path, because uploadProfileImage
                // opens it as a File.
                uploadProfileImage(Constant.getRealPathFromURI(result.getUri()));

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    private void uploadProfileImage(String docName) {
        // A transparent progress dialog covers the screen until either callback dismisses it.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_progress_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);

        File file = new File(docName);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The server receives the file as a form part named "avatar", under the file's own name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);

        // Constant.userId is set by Splash from the stored session before this screen opens.
        Call<userUpload> call = apiService.userUpload(Constant.userId, image);
        call.enqueue(new Callback<userUpload>() {
            @Override
            public void onResponse(Call<userUpload> call, Response<userUpload> response) {
                Log.e("Response", response.message());
                Log.e("Response", String.valueOf(response.code()));
                // On Constant.created the local cropped file is shown directly instead of loading
                // it again from the server.
                if (response.code() == Constant.created){
                    Glide.with(Profile.this)
                            .load(docName)
                            .placeholder(R.drawable.ic_baseline_refresh_24)
                            .dontAnimate()
                            .centerCrop()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.ic_baseline_error_outline_24)
                            .fitCenter()
                            .into(profile_img);
                    // The reply gives the new avatar path; it is stored with the base media URL in
                    // front, the same form updateLocalDB writes.
                    avatar = Objects.requireNonNull(response.body()).getAvatar();
                    localData.edit().putString("avatar", Constant.baseMediaUrl + avatar).apply();
                    // Rebuilds the menu fragment after the stored avatar has changed.
                    createMenu();
                }else if (response.code() ==  Constant.unAuthorised){
                    activity.finish();
                    Main.logoutUser(Profile.this);
                }
                // Dismissed on every response code; codes other than created and unauthorised show
                // no message.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<userUpload> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
                Constant.showToast(Profile.this,"NOT", Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the avatar as a full URL, with Constant.baseMediaUrl in front, plus the display name
     * and the gender code; each value is written by its own apply().
     */
    private static void updateLocalDB(String avatar, String name, String gender){
        localData.edit().putString("avatar", Constant.baseMediaUrl + avatar).apply();
        localData.edit().putString("name", name).apply();
        localData.edit().putString("gender", gender).apply();
    }

    /**
     * Replaces menu_fragment with a MainMenu marked with Constant.menuProfile; called on create
     * and again after each upload.
     */
    public void createMenu(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment, new MainMenu(Constant.menuProfile));
        transaction.commit();
    }
    /**
     * The header gets an empty welcome text and no icon, both set in onCreate before this call.
     */
    public void createHeader(DrawerLayout drawer){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.header_fragment, new MainHeader(drawer, welcomeText, titleIcon));
        transaction.commit();
    }
}

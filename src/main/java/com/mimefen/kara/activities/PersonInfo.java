/*
 * Collects a person's details in a form, validates them, and either updates an existing profile or
 * registers a new provider. The mode comes from the launching intent: with the "isEdit" extra set,
 * the fields are prefilled and submit sends a profile_PATCH. Without it, submit sends a
 * provider_register_POST and returns the mobile number to the caller. Two image slots, nc and ic,
 * take a picture from the camera or the gallery. The selectNc/selectIc flags, set before the
 * chooser dialog opens, decide which slot onActivityResult fills. Storage permission is requested
 * on create, and camera permission only once storage is granted.
 */
package com.mimefen.kara.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mimefen.kara.Constant;
import com.mimefen.kara.R;
import com.mimefen.kara.services.profile_PATCH;
import com.mimefen.kara.services.provider_register_POST;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends AppCompatActivity {

    /**
     * Values read from the launching intent in edit mode; they fill the form's fields and gender
     * radio buttons.
     */
    String cellphone;
    String gender;
    String first_name;
    String last_name;
    String father_name;
    String email;
    String address;
    String national_code;

    /**
     * Raw response body of the last request, parsed only when a registration comes back as a bad
     * request.
     */
    String serverResult;

    /**
     * Chooses between the PATCH path (true) and the register path (false); it stays false when the
     * extra is absent.
     */
    boolean isEdit;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the two permission prompts apart.
     */
    private static final int CAMERA_PERMISSION_CODE = 100;
    private static final int STORAGE_PERMISSION_CODE = 101;

    /**
     * Exactly one of these is true after a tap on an upload label; onActivityResult fills the slot
     * whose flag is set and clears the other one.
     */
    boolean selectNc;
    boolean selectIc;
    /**
     * Null while a slot has no image; the delete buttons and onActivityResult reset them to null.
     */
    Uri ncFilePath;
    Uri icFilePath;

    EditText fn_et;
    EditText ln_et;
    EditText mobile_et;
    EditText national_code_et;
    EditText father_name_et;
    EditText email_et;
    EditText address_et;

    RadioButton female_rb;
    RadioButton male_rb;

    Button submit_btn;
    Button back_btn;

    TextView nc_upload_img_tv;
    TextView ic_upload_img_tv;
    TextView nc_file_name_tv;
    TextView ic_file_name_tv;

    LinearLayout nc_upload_lay;
    LinearLayout ic_upload_lay;

    ImageView nc_delete_btn;
    ImageView ic_delete_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info);

        fn_et = findViewById(R.id.fn_et);
        ln_et = findViewById(R.id.ln_et);
        mobile_et = findViewById(R.id.mobile_et);
        national_code_et = findViewById(R.id.national_code_et);
        father_name_et = findViewById(R.id.father_name_et);
        email_et = findViewById(R.id.email_et);
        address_et = findViewById(R.id.address_et);
        female_rb = findViewById(R.id.female_rb);
        male_rb = findViewById(R.id.male_rb);
        submit_btn = findViewById(R.id.submit_btn);
        back_btn = findViewById(R.id.back_btn);
        nc_upload_img_tv = findViewById(R.id.nc_upload_img_tv);
        ic_upload_img_tv = findViewById(R.id.ic_upload_img_tv);
        nc_file_name_tv = findViewById(R.id.nc_file_name_tv);
        ic_file_name_tv = findViewById(R.id.ic_file_name_tv);
        nc_upload_lay = findViewById(R.id.nc_upload_lay);
        ic_upload_lay = findViewById(R.id.ic_upload_lay);
        nc_delete_btn = findViewById(R.id.nc_delete_btn);
        ic_delete_btn = findViewById(R.id.ic_delete_btn);

        // getBooleanExtra returns the default false when "isEdit" is missing, so a plain launch
        // opens the registration form.
        Intent intent = getIntent();
        try {
            isEdit = intent.getBooleanExtra("isEdit", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isEdit) {
            first_name = intent.getStringExtra("first_name");
            last_name = intent.getStringExtra("last_name");
            cellphone = intent.getStringExtra("cellphone");
            gender = intent.getStringExtra("gender");
            national_code = intent.getStringExtra("national_code");
            father_name = intent.getStringExtra("father_name");
            email = intent.getStringExtra("email");
            address = intent.getStringExtra("address");

            fn_et.setText(first_name);
            ln_et.setText(last_name);
            mobile_et.setText(cellphone);
            father_name_et.setText(father_name);
            national_code_et.setText(national_code);
            email_et.setText(email);
            address_et.setText(address);

            // Only the exact strings "male" and "female" check a button; any other value leaves
            // both unchecked.
            if (gender.equals("male")) {
                male_rb.setChecked(true);
            } else if (gender.equals("female")) {
                female_rb.setChecked(true);
            }

            // Gender is locked in edit mode, and the PATCH request below sends neither gender nor
            // mobile.
            female_rb.setClickable(false);
            male_rb.setClickable(false);

        } else {
            // A new registration starts with male preselected, so one radio button is always
            // checked.
            mobile_et.setEnabled(true);
            male_rb.setChecked(true);
        }


        // Only the storage prompt starts here; the camera prompt follows from
        // onRequestPermissionsResult once storage is granted.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);

        // The flag is set before the dialog opens, because onActivityResult reads it later to
        // decide which slot receives the image.
        nc_upload_img_tv.setOnClickListener(view -> {
            selectIc = false;
            selectNc = true;
            selectImage(PersonInfo.this);
        });

        ic_upload_img_tv.setOnClickListener(view -> {
            selectIc = true;
            selectNc = false;
            selectImage(PersonInfo.this);
        });

        // Clearing the Uri, the label and the layout together returns the slot to its empty state.
        nc_delete_btn.setOnClickListener(view -> {
            ncFilePath = null;
            nc_file_name_tv.setText("");
            nc_upload_lay.setVisibility(View.GONE);
        });

        ic_delete_btn.setOnClickListener(view -> {
            icFilePath = null;
            ic_file_name_tv.setText("");
            ic_upload_lay.setVisibility(View.GONE);
        });

        // Every input is trimmed first, so whitespace alone counts as empty.
        submit_btn.setOnClickListener(view -> {
            String firstName = fn_et.getText().toString().trim();
            String lastName = ln_et.getText().toString().trim();
            String mobile = mobile_et.getText().toString().trim();
            String nationalCode = national_code_et.getText().toString().trim();
            String fatherName = father_name_et.getText().toString().trim();
            String email = email_et.getText().toString().trim();
            String address = address_et.getText().toString().trim();
            // Gender starts as "male" and is overwritten by whichever radio button is checked.
            String gender = "male";
            if (female_rb.isChecked())
                gender = "female";
            if (male_rb.isChecked())
                gender = "male";

            // The checks run in order, and only the first failing one shows its toast, so the
            // request is sent only when all of them pass. Names, father name and address need at
            // least 3 characters ("Ali" passes, "Al" fails). The national code must be exactly 10
            // characters, with no digit check. The mobile number must be 11 characters and match
            // the pattern. A value that passes both has the form 0, then 9, then nine digits, such
            // as 09123456789; a "+98" prefix would make it 13 characters. Email must match
            // Constant.emailPattern.
            if (firstName.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.first_name_notice), Toast.LENGTH_SHORT);
            else if (firstName.length() <= 2)
                Constant.showToast(PersonInfo.this, getString(R.string.first_name_notice), Toast.LENGTH_SHORT);
            else if (lastName.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.last_name_notice), Toast.LENGTH_SHORT);
            else if (lastName.length() <= 2)
                Constant.showToast(PersonInfo.this, getString(R.string.last_name_notice), Toast.LENGTH_SHORT);
            else if (mobile.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.mobile_num_empty), Toast.LENGTH_SHORT);
            else if (mobile.length() != 11)
                Constant.showToast(PersonInfo.this, getString(R.string.mobile_character_less), Toast.LENGTH_SHORT);
            else if (!mobile.matches("(\\+98|0)?9\\d{9}"))
                Constant.showToast(PersonInfo.this, getString(R.string.mobile_invalid_format), Toast.LENGTH_SHORT);
            else if (nationalCode.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.national_code_notice), Toast.LENGTH_SHORT);
            else if (nationalCode.length() != 10)
                Constant.showToast(PersonInfo.this, getString(R.string.national_code_qnt_notice), Toast.LENGTH_SHORT);
            else if (fatherName.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.father_name_notice), Toast.LENGTH_SHORT);
            else if (fatherName.length() <= 2)
                Constant.showToast(PersonInfo.this, getString(R.string.father_name_notice), Toast.LENGTH_SHORT);
            else if (email.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.email_notice), Toast.LENGTH_SHORT);
            else if (!email.matches(Constant.emailPattern))
                Constant.showToast(PersonInfo.this, getString(R.string.email_format_notice), Toast.LENGTH_SHORT);
            else if (address.length() == 0)
                Constant.showToast(PersonInfo.this, getString(R.string.address_notice), Toast.LENGTH_SHORT);
            else if (address.length() <= 2)
                Constant.showToast(PersonInfo.this, getString(R.string.address_notice), Toast.LENGTH_SHORT);

            else if (isEdit) {

                // get() blocks until the task finishes, and only then are Constant.responseCode
                // and serverResult read. An ExecutionException or InterruptedException is only
                // printed, so the screen stays open with no toast.
                try {
                    serverResult = new profile_PATCH(
                            firstName,
                            lastName,
                            email,
                            fatherName,
                            nationalCode,
                            address
                    ).execute().get();

                    // On success the Profile data is reloaded before this screen closes. An
                    // unauthorised response closes the screen and then logs the user out; "this"
                    // inside the lambda is the activity.
                    if (Constant.responseCode == Constant.success) {
                        Constant.showToast(PersonInfo.this, getString(R.string.save_success), Toast.LENGTH_SHORT);
                        Profile.getProfileData(this);
                        finish();
                    } else if (Constant.responseCode == Constant.unAuthorised) {
                        finish();
                        Main.logoutUser(this);
                    } else {
                        Constant.showToast(PersonInfo.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                try {

                    // Father name, national code and address go nested in an additional JSON
                    // object, separate from the top-level registration fields.
                    JSONObject jsonObjectAdditional = new JSONObject();
                    try {
                        jsonObjectAdditional.put("father_name", fatherName);
                        jsonObjectAdditional.put("national_code", nationalCode);
                        jsonObjectAdditional.put("address", address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // As in the edit path, get() waits for the task, and the checks below compare
                    // the shared Constant.responseCode afterwards.
                    serverResult = new provider_register_POST(
                            firstName,
                            lastName,
                            mobile,
                            email,
                            gender,
                            jsonObjectAdditional
                    ).execute().get();

                    // Constant.userRegisterRequestCode is passed as the result code. The caller
                    // receives the entered mobile under "mobileNumber", for example "09123456789".
                    if (Constant.responseCode == Constant.created) {
                        Constant.showToast(PersonInfo.this, getString(R.string.save_success), Toast.LENGTH_SHORT);
                        Intent intentServer = new Intent();
                        intentServer.putExtra("mobileNumber", mobile);
                        setResult(Constant.userRegisterRequestCode, intentServer);
                        finish();

                    } else if (Constant.responseCode == Constant.badRequest) {
                        try {

                            // The body is expected to look like {"error":{"code":...}}. A code of
                            // 805 shows the e805 string, and any other code shows the generic
                            // server error.
                            JSONObject jsonObject = new JSONObject(serverResult);
                            JSONObject errorObject = jsonObject.getJSONObject("error");
                            int errorCode = errorObject.getInt("code");
                            if (errorCode == 805) {
                                Constant.showToast(PersonInfo.this, getString(R.string.e805), Toast.LENGTH_SHORT);
                            } else {
                                Constant.showToast(PersonInfo.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Constant.showToast(PersonInfo.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });


        back_btn.setOnClickListener(view -> finish());


    }

    /**
     * The request goes out only when the permission is currently denied, so calling this again
     * after a grant does nothing.
     */
    public void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(PersonInfo.this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(PersonInfo.this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Camera gives feedback only on denial. A storage grant shows a toast and then asks for
        // the camera, so the camera prompt depends on storage being granted first. An empty
        // grantResults array counts as denied in both branches.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show();
                checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_CODE);
            } else {
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void selectImage(Context context) {
        // The chosen option is identified by comparing its label with the same string resources,
        // so the three labels must stay distinct.
        final CharSequence[] options = {getString(R.string.take_Photo), getString(R.string.choose_from_gallery), getString(R.string.cancel)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.choose_your_profile_picture));

        builder.setItems(options, (dialog, item) -> {
            if (options[item].equals(getString(R.string.take_Photo))) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 0 marks a camera capture and 1 marks a gallery pick;
                // onActivityResult switches on these two values.
                startActivityForResult(takePicture, 0);

            } else if (options[item].equals(getString(R.string.choose_from_gallery))) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 1);

            } else if (options[item].equals(getString(R.string.cancel))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing, so both slots keep what they already had.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        // The camera result is read from the "data" extra as a Bitmap, and
                        // Constant.getImageUri turns it into a Uri. The same bitmap goes only to
                        // the slot whose flag is set.
                        Bitmap selectedImage = (Bitmap) data.getExtras().get("data");

                        // Filling one slot hides and clears the other. If the ic slot held an
                        // image and the user then adds one for nc, icFilePath becomes null.
                        if (selectNc) {
                            ncFilePath = Constant.getImageUri(getApplicationContext(), selectedImage);
                            nc_upload_lay.setVisibility(View.VISIBLE);
                            nc_file_name_tv.setText(ncFilePath.getPath());
                        } else {
                            nc_upload_lay.setVisibility(View.GONE);
                            nc_file_name_tv.setText("");
                            ncFilePath = null;
                        }

                        if (selectIc) {
                            icFilePath = Constant.getImageUri(getApplicationContext(), selectedImage);
                            ic_upload_lay.setVisibility(View.VISIBLE);
                            ic_file_name_tv.setText(icFilePath.getPath());
                        } else {
                            ic_upload_lay.setVisibility(View.GONE);
                            ic_file_name_tv.setText("");
                            icFilePath = null;
                        }
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK && data != null) {
                        // For a gallery pick, data.getData() is the content Uri of the chosen
                        // image.
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            Cursor cursor = null;
                            String picPath = "";
                            try {
                                // The MediaStore DATA column is queried to turn the content Uri
                                // into a file path string. A null cursor returns early and leaves
                                // both slots untouched, and the finally block closes the cursor on
                                // every path, including that return.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                                if (cursor == null) return;
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                picPath = cursor.getString(columnIndex);
                            } finally {
                                if (null != cursor) cursor.close();
                            }

                            // Uri.parse turns the plain path into a Uri, and getPath() gives back
                            // the path for display. The slot rules match the camera case: the
                            // flagged slot is filled and the other is cleared.
                            if (selectNc) {
                                ncFilePath = Uri.parse(picPath);
                                nc_upload_lay.setVisibility(View.VISIBLE);
                                nc_file_name_tv.setText(ncFilePath.getPath());
                            } else {
                                nc_upload_lay.setVisibility(View.GONE);
                                nc_file_name_tv.setText("");
                                ncFilePath = null;
                            }

                            if (selectIc) {
                                icFilePath = Uri.parse(picPath);
                                ic_upload_lay.setVisibility(View.VISIBLE);
                                ic_file_name_tv.setText(icFilePath.getPath());
                            } else {
                                ic_upload_lay.setVisibility(View.GONE);
                                ic_file_name_tv.setText("");
                                icFilePath = null;
                            }

                        }
                    }
                    break;
            }
        }
    }
}

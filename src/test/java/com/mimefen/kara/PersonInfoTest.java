/*
 * Tests provider registration through PersonInfo, which Login opens for a result. The form checks
 * its fields in a fixed order, one toast per submit, then posts to the backend. It returns the new
 * number to Login, which moves on to the code step. Document slots fill from camera or gallery
 * results, and a ContentProvider registered under MediaStore.AUTHORITY answers the gallery's path
 * lookup. A second Login button opens CompanyInfo.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimefen.kara.activities.CompanyInfo;
import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.activities.PersonInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonInfoTest extends AppTestBase {

    /**
     * A number that registers successfully here, unlike PHONE, which the backend refuses as
     * already registered.
     */
    private static final String NEW_PHONE = "09121112233";

    /**
     * Sets all seven fields in form order, so each step of the check test starts from fully known
     * input.
     */
    private static void fill(Activity form, String firstName, String lastName, String mobile, String nationalCode,
                             String fatherName, String email, String address) {
        type(form, R.id.fn_et, firstName);
        type(form, R.id.ln_et, lastName);
        type(form, R.id.mobile_et, mobile);
        type(form, R.id.national_code_et, nationalCode);
        type(form, R.id.father_name_et, fatherName);
        type(form, R.id.email_et, email);
        type(form, R.id.address_et, address);
    }

    @Test
    public void registeringHandsTheNumberBackToTheCodeStep() {
        Login login = start(Login.class);
        click(login, R.id.login_person_reg_btn);
        // The request intent is taken before follow, because receiveResult needs the exact intent
        // that was started for a result.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        PersonInfo form = follow(PersonInfo.class);
        // When opened from Login, the mobile field can be edited.
        assertTrue(form.findViewById(R.id.mobile_et).isEnabled());
        fill(form, "Sara", "Ahmadi", NEW_PHONE, "0012345679", "Hamid", "sara@example.com", "5 Azadi Street");
        click(form, R.id.female_rb);
        click(form, R.id.submit_btn);
        assertEquals(string(R.string.save_success), toast());
        assertTrue(form.isFinishing());

        // Passing the form's result code and intent back to Login stands for returning from
        // PersonInfo. Login then shows the code step.
        shadowOf(login).receiveResult(request,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.verify_layout).getVisibility());

        // The stand-in sent the new provider a code, which signs in.
        enterCode(login, backend.sms.get(NEW_PHONE));
        click(login, R.id.verify_btn);
        follow(Main.class);
        assertEquals("female", RuntimeEnvironment.getApplication().getSharedPreferences("kara_Settings", 0).getString("gender", null));
    }

    @Test
    public void fieldChecksRunInOrderOneToastASubmit() {
        PersonInfo form = start(PersonInfo.class);
        // Each row makes one more field valid, so the next check in order is the one that fails,
        // and the last column names the expected string resource. For example, a two-letter first
        // name still fails the first-name check, and a five-digit national code fails the length
        // check.
        String[][] steps = {
                {"", "", "", "", "", "", "", "first_name_notice"},
                {"Sa", "", "", "", "", "", "", "first_name_notice"},
                {"Sara", "Ah", "", "", "", "", "", "last_name_notice"},
                {"Sara", "Ahmadi", "", "", "", "", "", "mobile_num_empty"},
                {"Sara", "Ahmadi", "0912111", "", "", "", "", "mobile_character_less"},
                {"Sara", "Ahmadi", "08121112233", "", "", "", "", "mobile_invalid_format"},
                {"Sara", "Ahmadi", NEW_PHONE, "", "", "", "", "national_code_notice"},
                {"Sara", "Ahmadi", NEW_PHONE, "12345", "", "", "", "national_code_qnt_notice"},
                {"Sara", "Ahmadi", NEW_PHONE, "0012345679", "Ha", "", "", "father_name_notice"},
                {"Sara", "Ahmadi", NEW_PHONE, "0012345679", "Hamid", "", "", "email_notice"},
                {"Sara", "Ahmadi", NEW_PHONE, "0012345679", "Hamid", "sara@", "", "email_format_notice"},
                {"Sara", "Ahmadi", NEW_PHONE, "0012345679", "Hamid", "sara@example.com", "5A", "address_notice"}};
        for (String[] s : steps) {
            fill(form, s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
            click(form, R.id.submit_btn);
            // The resource id is looked up by name at run time so the table can hold plain
            // strings.
            int notice = form.getResources().getIdentifier(s[7], "string", form.getPackageName());
            assertEquals(s[7], string(notice), toast());
        }
        // No step gets as far as the request that sends a code.
        assertTrue(backend.sms.isEmpty());
    }

    @Test
    public void aRegisteredNumberGetsE805() {
        // PHONE is already registered, so the backend answers e805 and the form stays open.
        PersonInfo form = start(PersonInfo.class);
        fill(form, "Sara", "Ahmadi", PHONE, "0012345679", "Hamid", "sara@example.com", "5 Azadi Street");
        click(form, R.id.submit_btn);
        assertEquals(string(R.string.e805), toast());
        assertFalse(form.isFinishing());
    }

    /** The device's gallery: one picture with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Ignores the URI and every argument and returns a one-column cursor with a single DATA
         * row. The form turns any picked content URI into that file path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/card.jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks an upload button and picks a chooser item: the tests use 0 for camera and 1 for
     * gallery. It returns the intent started for a result, which receiveResult needs to deliver
     * the picture back.
     */
    private static Intent choose(PersonInfo form, int upload, int option) {
        click(form, upload);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    @Test
    public void documentSlotsFillFromCameraAndGalleryAndClear() {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        PersonInfo form = start(PersonInfo.class);

        Intent camera = choose(form, R.id.nc_upload_img_tv, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result carries its bitmap under the data extra. The slot then appears with a
        // file name ending in .jpg.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.nc_upload_lay).getVisibility());
        assertTrue(text(form, R.id.nc_file_name_tv).endsWith(".jpg"));

        Intent gallery = choose(form, R.id.ic_upload_img_tv, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ic_upload_lay).getVisibility());
        assertEquals("/storage/emulated/0/DCIM/card.jpg", text(form, R.id.ic_file_name_tv));
        // One slot is filled a pick: the national card's slot is cleared.
        assertEquals(View.GONE, form.findViewById(R.id.nc_upload_lay).getVisibility());

        // The delete button hides the slot and empties its file name.
        click(form, R.id.ic_delete_btn);
        assertEquals(View.GONE, form.findViewById(R.id.ic_upload_lay).getVisibility());
        assertEquals("", text(form, R.id.ic_file_name_tv));
    }

    @Test
    public void companyButtonOpensTheCompanyPage() {
        Login login = start(Login.class);
        click(login, R.id.login_company_reg_btn);
        CompanyInfo company = follow(CompanyInfo.class);
        ViewGroup content = company.findViewById(android.R.id.content);
        // The company page shows its text as the first child of the content view.
        assertEquals(string(R.string.company_info_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}

/*
 * Robolectric tests for the provider's profile, the avatar crop and upload, and the About, Gift
 * and History screens, run against an HTTP backend. Each test signs in through the base class,
 * starts one screen, and then checks its texts, toasts, started intents and the "kara_Settings"
 * preferences. Screens are followed from one activity to the next through the intents they start.
 * Results that depend on the network are polled with waitFor before they are asserted. The crop
 * helper drives the two nested activity results by hand.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.mimefen.kara.activities.About;
import com.mimefen.kara.activities.Gift;
import com.mimefen.kara.activities.History;
import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.activities.PersonInfo;
import com.mimefen.kara.activities.Profile;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTestBase {

    /**
     * Mode 0 is Context.MODE_PRIVATE. The tests read the session, name and avatar the app keeps in
     * this file.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kara_Settings", 0);
    }

    @Test
    public void profileShowsTheProviderAndSavesAnEdit() throws Exception {
        signIn(PHONE);
        Profile profile = start(Profile.class);
        // These values match the user seeded in Backend. Its eight orders include accepted, doing,
        // done, paid and rated, which make 5. One expired order makes 1, and no rejected order
        // makes 0. The seeded score is "4.5".
        assertEquals(string(R.string.mr) + " Reza Karimi", text(profile, R.id.name_tv));
        assertEquals("5", text(profile, R.id.accept_qnt_tv));
        assertEquals("1", text(profile, R.id.miss_qnt_tv));
        assertEquals("0", text(profile, R.id.cancel_qnt_tv));
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0);
        ImageView avatar = profile.findViewById(R.id.profile_img);
        // The image is set some time after the screen starts, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> avatar.getDrawable() != null);

        click(profile, R.id.person_info_btn);
        PersonInfo form = follow(PersonInfo.class);
        assertEquals("Reza", text(form, R.id.fn_et));
        assertEquals("0012345678", text(form, R.id.national_code_et));
        assertEquals("12 Park Street, Tehran", text(form, R.id.address_et));
        // The mobile number can't be edited, and the gender choice is shown but can't be clicked.
        assertFalse(form.findViewById(R.id.mobile_et).isEnabled());
        RadioButton male = form.findViewById(R.id.male_rb);
        assertTrue(male.isChecked());
        assertFalse(male.isClickable());

        // Only the first name changes. The checks below show that the form closes and that the
        // still-open Profile screen shows the new name. The stored "name" is the first and last
        // name joined by a space.
        type(form, R.id.fn_et, "Hamed");
        click(form, R.id.submit_btn);
        assertEquals(string(R.string.save_success), toast());
        assertTrue(form.isFinishing());
        assertEquals(string(R.string.mr) + " Hamed Karimi", text(profile, R.id.name_tv));
        assertEquals("Hamed Karimi", preferences().getString("name", null));
    }

    /** The cropper stand-in's screen, given a picture as the user's gallery would. */
    private static Intent crop(Profile profile) throws Exception {
        click(profile, R.id.profile_img);
        // Profile starts the cropper for a result. This request intent is used to build the
        // cropper and again to route its result back to Profile.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup();
        // The cropper then asks for a picture with ACTION_GET_CONTENT, which is answered below
        // without any gallery.
        Intent pick = shadowOf(cropper.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = File.createTempFile("picture", ".png");
        // The BufferedImage's pixels start at zero, so this writes an all-black 800 by 600 PNG to
        // a temporary file.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(cropper.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cropper finishes by itself once it has the picture, so its result code and result
        // intent are already set when they are read below.
        assertTrue(cropper.get().isFinishing());
        // Robolectric doesn't pass a result from one activity to another by itself. The cropper's
        // result is therefore given to Profile against the original request.
        shadowOf(profile).receiveResult(request, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        return request;
    }

    @Test
    public void croppedAvatarIsUploadedAndShown() throws Exception {
        signIn(PHONE);
        Profile profile = start(Profile.class);
        // The menu fragment is taken before the crop so that the last check can see it was
        // replaced.
        Fragment menu = profile.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        crop(profile);

        // The upload runs in the background. Backend names each uploaded file "/media/avatar/<user
        // id>-<n>.jpg", so the stored value containing that path shows the server has answered.
        waitFor(() -> preferences().getString("avatar", "").contains("/media/avatar/"));
        idle();
        String avatar = preferences().getString("avatar", null);
        // The stored value is opened as a URL, so it has to be an absolute address. At least one
        // byte read back shows the uploaded file is served.
        try (InputStream stored = new URL(avatar).openStream()) {
            assertTrue(stored.readAllBytes().length > 0);
        }
        assertNotNull(((ImageView) profile.findViewById(R.id.profile_img)).getDrawable());
        // The menu fragment after the upload must be a different instance from the one found
        // before the crop.
        assertFalse(menu == profile.getSupportFragmentManager().findFragmentById(R.id.menu_fragment));
    }

    @Test
    public void anUploadWithAnExpiredSessionLogsOut() throws Exception {
        signIn(PHONE);
        Profile profile = start(Profile.class);
        // Backend answers 401 to a token it never issued. The app has to show the e401 toast,
        // close Profile and open Login.
        Constant.token = "expired";
        crop(profile);
        waitFor(() -> profile.isFinishing());
        assertEquals(string(R.string.e401), toast());
        follow(Login.class);
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() {
        signIn(PHONE);
        About about = start(About.class);
        // The expected text is the label, a space, the version name, and then the version code in
        // parentheses with no space before them.
        assertEquals(string(R.string.version_txt) + " " + Constant.versionName + "(" + Constant.versionCode + ")", text(about, R.id.version_tv));

        click(about, R.id.call_support_btn);
        // getNextStartedActivity removes the intent it returns. That is why each intent is read
        // right after its own click.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());

        click(about, R.id.company_web_tv);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://company.example/", site.getDataString());

        click(about, R.id.back_home_btn);
        follow(Main.class);
        assertTrue(about.isFinishing());
    }

    @Test
    public void giftAndHistoryShowTheirHeaderAndMenu() {
        signIn(PHONE);
        Gift gift = start(Gift.class);
        // The header fragment's title text and icon are set for this screen, and a menu fragment
        // is present.
        assertEquals(string(R.string.gift_text), ((android.widget.TextView) fragment(gift, R.id.header_fragment).findViewById(R.id.welcome_textView)).getText().toString());
        assertNotNull(fragment(gift, R.id.header_fragment).findViewById(R.id.title_icon).getBackground());
        assertNotNull(fragment(gift, R.id.menu_fragment));

        History history = start(History.class);
        assertEquals(string(R.string.menu_history), ((android.widget.TextView) fragment(history, R.id.header_fragment).findViewById(R.id.welcome_textView)).getText().toString());
        assertNotNull(fragment(history, R.id.menu_fragment));
        // Against this backend the History screen has to show the server_error toast while its
        // header and menu are still shown.
        assertEquals(string(R.string.server_error), toast());
        click(history, R.id.back_home_btn);
        follow(Main.class);
        assertTrue(history.isFinishing());
    }
}

/*
 * Covers phone-number sign-in. Login checks the number, asks the backend to send a code, and swaps
 * to a code layout with a resend countdown. On a correct code it stores the session in the
 * kara_Settings preferences and opens Main. The code is read from backend.sms, which is keyed by
 * phone number, so no test has to guess it.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.mimefen.kara.activities.Login;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void codeSignInKeepsTheSessionAndOpensMain() {
        Login login = start(Login.class);
        type(login, R.id.editTextPhone, PHONE);
        click(login, R.id.login_btn);
        // A valid number hides the login layout, shows the verify layout and starts the countdown
        // text.
        assertEquals(View.VISIBLE, login.findViewById(R.id.verify_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
        assertTrue(text(login, R.id.resend_textView).startsWith(string(R.string.resend_txt_1)));

        // The verify button stays disabled until a code has been entered.
        assertFalse(login.findViewById(R.id.verify_btn).isEnabled());
        enterCode(login, backend.sms.get(PHONE));
        assertTrue(login.findViewById(R.id.verify_btn).isEnabled());
        click(login, R.id.verify_btn);

        // Mode 0 is MODE_PRIVATE. The saved token and id must match Constant.token and
        // Constant.userId, and the token must not be empty.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("kara_Settings", 0);
        assertTrue(preferences.getBoolean("login", false));
        assertEquals(Constant.token, preferences.getString("token", null));
        assertNotEquals("", Constant.token);
        assertEquals(Constant.userId, preferences.getInt("id", -1));
        assertEquals("Reza Karimi", preferences.getString("name", null));
        assertEquals("male", preferences.getString("gender", null));
        assertEquals(Constant.baseMediaUrl, preferences.getString("avatar", null));
        follow(com.mimefen.kara.activities.Main.class);
    }

    @Test
    public void numberChecksComeBeforeAnyRequest() {
        Login login = start(Login.class);
        // The cases follow the check order: empty, bad format, wrong length with a country prefix,
        // and a number the backend does not know. The message c[0] names whichever case fails.
        String[][] cases = {
                {"", string(R.string.mobile_num_empty)},
                {"12345", string(R.string.mobile_invalid_format)},
                {"+989121234567", string(R.string.mobile_character_less)},
                {"09130000000", string(R.string.mobile_notFound)}};
        for (String[] c : cases) {
            type(login, R.id.editTextPhone, c[0]);
            click(login, R.id.login_btn);
            assertEquals(c[0], c[1], toast());
        }
        assertEquals(View.GONE, login.findViewById(R.id.verify_layout).getVisibility());
        // None of these numbers may lead to a code being sent.
        assertTrue(backend.sms.isEmpty());
    }

    @Test
    public void wrongCodeShowsItsErrorAndStays() {
        Login login = start(Login.class);
        type(login, R.id.editTextPhone, PHONE);
        click(login, R.id.login_btn);
        String code = backend.sms.get(PHONE);
        // Swaps the first digit so the code always differs from the real one: a leading 9 becomes
        // 0, and any other digit becomes 9.
        enterCode(login, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        click(login, R.id.verify_btn);
        assertEquals(string(R.string.e801), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A rejected code leaves Constant.token empty and starts no activity.
        assertEquals("", Constant.token);

        // The server is gone: the loading dialog still closes.
        backend.stop();
        // With the backend stopped the request fails, and the loading dialog must still be
        // dismissed on that path.
        click(login, R.id.verify_btn);
        assertFalse(progressLoading.dialog.isShowing());
    }

    @Test
    public void resendWorksOnlyAfterTheCountdown() {
        Login login = start(Login.class);
        type(login, R.id.editTextPhone, PHONE);
        click(login, R.id.login_btn);
        String first = backend.sms.get(PHONE);
        backend.sms.clear();

        // A resend tapped before the countdown ends sends no code and shows no loading dialog.
        click(login, R.id.resend_textView);
        assertTrue(backend.sms.isEmpty());
        assertFalse(progressLoading.dialog.isShowing());

        // Moving the main looper on by 60 seconds ends the countdown, and the text becomes the
        // resend prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(string(R.string.resend_txt_3), text(login, R.id.resend_textView));
        click(login, R.id.resend_textView);
        assertTrue(backend.sms.containsKey(PHONE));
        assertTrue(text(login, R.id.resend_textView).startsWith(string(R.string.resend_txt_1)));

        // The new code signs in.
        enterCode(login, backend.sms.get(PHONE));
        click(login, R.id.verify_btn);
        follow(com.mimefen.kara.activities.Main.class);
    }
}

/*
 * Tests how Splash routes the user after the server's version check. With the same version it
 * opens Login after a delay, or Main when a session is stored. A different version offers an
 * update dialog, and with no server it shows a no-connection message. Time is moved forward on
 * Robolectric's main looper rather than by sleeping.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.activities.Splash;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashTest extends AppTestBase {

    private static void waitPastDelay() {
        // Moves the main looper's clock forward by 1500 ms and runs everything posted within that
        // time. Splash's delayed routing has to fall inside this window for the tests to see it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void sameVersionOpensLoginAfterTheDelay() {
        start(Splash.class);
        // Before the delay has passed, nothing has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        waitPastDelay();
        follow(Login.class);
    }

    @Test
    public void storedLoginOpensMainWithTheStoredSession() {
        signIn(PHONE);
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("kara_Settings", 0);
        // Clearing the in-memory session means the checks below pass only if Splash copies "token"
        // and "id" back from the preferences.
        Constant.token = "";
        Constant.userId = 0;

        start(Splash.class);
        waitPastDelay();
        follow(Main.class);
        assertEquals(preferences.getString("token", null), Constant.token);
        assertEquals(preferences.getInt("id", -1), Constant.userId);
    }

    @Test
    public void otherVersionOffersTheUpdate() {
        // Backend reports this value from devices/. Any value other than the app's version name
        // makes Splash offer the update.
        backend.version = "2.0";
        start(Splash.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.do_update_q), shadowOf(dialog).getMessage().toString());

        // No goes on to the usual routing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitPastDelay();
        follow(Login.class);

        // Yes opens the download page and closes the app's first screen.
        Splash splash = start(Splash.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example/app-download/", download.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withNoServerShowsNoConnectionAndTryAgain() {
        // With the server stopped, the version check fails. The message and the try-again button
        // must then be visible.
        backend.stop();
        Splash splash = start(Splash.class);
        assertEquals(string(R.string.no_connection_to_server), text(splash, R.id.no_msg_tv));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.no_msg_tv).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.try_again_btn).getVisibility());
    }
}

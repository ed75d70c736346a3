package com.mimefen.kara;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mimefen.kara.activities.Splash;

import org.junit.Test;

public class SplashTest extends AppTestBase {

    @Test
    public void withNoServerShowsNoConnectionAndTryAgain() {
        backend.stop();
        Splash splash = start(Splash.class);
        assertEquals(string(R.string.no_connection_to_server), text(splash, R.id.no_msg_tv));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.no_msg_tv).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.try_again_btn).getVisibility());
    }
}

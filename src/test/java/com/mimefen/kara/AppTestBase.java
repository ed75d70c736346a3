package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.backend.Backend;

import java.net.URL;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in, started afresh for each test on a
 * free port of this machine, and follows the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The provider the stand-in starts with. */
    protected static final String PHONE = "09120000000";

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // On Android, HttpURLConnection is OkHttp's, which also speaks PATCH; the JVM's does not.
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // Set once for the whole JVM.
        }
        backend = new Backend(0);
        Constant.baseUrl = backend.url();
        // Drops the last character, the slash the service paths are appended after.
        Constant.baseMediaUrl = backend.url().substring(0, backend.url().length() - 1);
        // Constant's fields are static and outlive each test, so an earlier test's status, token
        // and user are cleared.
        Constant.responseCode = 0;
        Constant.token = "";
        Constant.userId = 0;
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Glide keeps one instance per process; tearing it down stops the next test reusing one
        // tied to this application.
        Glide.tearDown();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    /** Opens the screen the app asked for last, as Android would, and checks which it is. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) {
        // The intent is consumed, so two calls never open the same one; with none started this
        // throws NullPointerException, not an assertion error.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the app's background work, such as Glide's, finish. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, idling each round so results posted to the main
        // thread land.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether Glide has drawn an SVG picture into the view, through its cross-fade or not. */
    protected static boolean showsPicture(ImageView view) {
        Drawable shown = view.getDrawable();
        // In Glide's cross-fade, layer 1 holds the incoming image and layer 0 the one faded from.
        if (shown instanceof TransitionDrawable)
            shown = ((TransitionDrawable) shown).getDrawable(1);
        return shown instanceof PictureDrawable;
    }

    /** The view of the fragment in that container. */
    protected static View fragment(AppCompatActivity screen, int container) {
        return screen.getSupportFragmentManager().findFragmentById(container).requireView();
    }

    /** The list with that id in one of the screen's tabs. */
    protected static RecyclerView list(AppCompatActivity screen, int id) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            // Tabs with no view yet are skipped; if two tabs share the id, the first in the
            // manager's list wins.
            View found = tab.getView() == null ? null : tab.getView().findViewById(id);
            if (found != null)
                return (RecyclerView) found;
        }
        throw new AssertionError("No list " + id);
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Lays a list out and gives its row at that position. */
    protected static View row(RecyclerView list, int position) {
        // Rows are bound only in layout, so without this pass the holder is null; a row past the
        // 4000 px height is not laid out and gives null too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Asks for a code on Login, reads the SMS the stand-in sent and verifies it. */
    protected Main signIn(String phone) {
        Login login = start(Login.class);
        type(login, R.id.editTextPhone, phone);
        click(login, R.id.login_btn);
        enterCode(login, backend.sms.get(phone));
        click(login, R.id.verify_btn);
        return follow(Main.class);
    }

    protected static void enterCode(Activity login, String code) {
        // One character per box: "12345" gives 1 to 5. A code under five characters throws
        // StringIndexOutOfBoundsException; extra ones are ignored.
        int[] boxes = {R.id.verify_txt_1, R.id.verify_txt_2, R.id.verify_txt_3, R.id.verify_txt_4, R.id.verify_txt_5};
        for (int i = 0; i < boxes.length; i++)
            type(login, boxes[i], code.substring(i, i + 1));
    }
}

/*
 * Checks the home screen and the shared menu and header fragments. After sign-in, Main loads the
 * wallet, rating and orders, splits the orders into a new-orders list and an accepted list, and
 * opens OrderConfirm for a new order. The drawer menu starts each screen and logs out by clearing
 * kara_Settings. Constant.pending_order_list and Constant.my_order_list are the shared state:
 * Main.getOrder refills them and the tests inspect them after a change.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimefen.kara.activities.About;
import com.mimefen.kara.activities.AddCredit;
import com.mimefen.kara.activities.Finance;
import com.mimefen.kara.activities.Gift;
import com.mimefen.kara.activities.History;
import com.mimefen.kara.activities.JobSetting;
import com.mimefen.kara.activities.Login;
import com.mimefen.kara.activities.Main;
import com.mimefen.kara.activities.OrderConfirm;
import com.mimefen.kara.activities.Profile;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTest extends AppTestBase {

    @Test
    public void homeShowsWalletRatingAndBothOrderTabs() throws Exception {
        Main main = signIn(PHONE);
        assertEquals("250,000", text(main, R.id.amount_textView));
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0);
        // The tab layout and the view pager must both start at position 1.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        RecyclerView newOrders = list(main, R.id.new_order_rec);
        assertEquals(2, newOrders.getAdapter().getItemCount());
        assertEquals("House cleaning", rowText(newOrders, 0, R.id.job_name));
        assertEquals(string(R.string.situation_ordered), rowText(newOrders, 0, R.id.situation_text));
        assertEquals("2026-12-01", rowText(newOrders, 0, R.id.reg_date_text));
        assertEquals("2026-12-20 9:00", rowText(newOrders, 0, R.id.ser_date_text));
        ImageView icon = row(newOrders, 0).findViewById(R.id.job_icon);
        // The job icon appears only after loading, so the test waits until a picture is shown.
        waitFor(() -> showsPicture(icon));

        // Accepted, doing, done, paid and rated; the expired order is in neither tab.
        RecyclerView accepted = list(main, R.id.acp_order_rec);
        // Index 4, the last of the five accepted rows, shows the rated status.
        assertEquals(5, accepted.getAdapter().getItemCount());
        assertEquals(string(R.string.situation_rated), rowText(accepted, 4, R.id.situation_text));

        click(main, R.id.credit_lay);
        follow(AddCredit.class);
    }

    @Test
    public void anExpiredTokenLogsOut() {
        signIn(PHONE);
        // The backend rejects this token, so Main's first request gets 401. That removes the
        // stored token and sends the user to Login.
        Constant.token = "expired";
        start(Main.class);
        assertEquals(string(R.string.e401), toast());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("kara_Settings", 0).contains("token"));
        follow(Login.class);
    }

    @Test
    public void rejectingANewOrderRemovesItFromTheLists() {
        Main main = signIn(PHONE);
        row(list(main, R.id.new_order_rec), 0).performClick();
        // The id is kept so the rejected order can be checked as absent from both lists later.
        String id = Constant.pending_order_list.get(0).get("id");
        // peek leaves the intent queued so follow can still take it. The same intent is started
        // again below with a short address.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        OrderConfirm order = follow(OrderConfirm.class);
        assertEquals("2026-12-20 9:00", text(order, R.id.service_time));
        // A long address is cut to a fixed length and ends with an ellipsis.
        assertEquals("10 Valiasr Street, Block 1...", text(order, R.id.service_address));
        assertEquals("Customer order 1 for House cleaning", text(order, R.id.service_description));
        // An address shorter than the part cut off.
        assertEquals("...", text(start(OrderConfirm.class, opened.putExtra("address", "Tehran")), R.id.service_address));

        // Accept sends nothing, as the app has it.
        click(order, R.id.accept_btn);
        assertEquals(string(R.string.server_error), toast());
        assertFalse(order.isFinishing());

        // Rejecting succeeds, shows its toast and finishes OrderConfirm.
        click(order, R.id.reject_btn);
        assertEquals(string(R.string.order_rejected), toast());
        assertTrue(order.isFinishing());

        // Refilling from the backend must leave one pending order, and the rejected id must not
        // appear in either list.
        Main.getOrder(main);
        assertEquals(1, Constant.pending_order_list.size());
        for (java.util.HashMap<String, String> left : Constant.pending_order_list)
            assertFalse(left.get("id").equals(id));
        for (java.util.HashMap<String, String> left : Constant.my_order_list)
            assertFalse(left.get("id").equals(id));
    }

    /**
     * The drawer opens with an animation. The test steps its scroller and advances the looper in
     * 16 ms frames, up to 100 times (1.6 s in all), until the right-hand drawer is open.
     */
    private static void openDrawer(AppCompatActivity screen, View menuIcon) {
        menuIcon.performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.RIGHT); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void menuShowsTheProviderAndOpensEachScreen() throws Exception {
        Main main = signIn(PHONE);
        openDrawer(main, main.findViewById(R.id.menu_icon));
        View menu = fragment(main, R.id.menu_fragment);
        // The menu fragment shows the provider's name after the R.string.mr title.
        assertEquals(string(R.string.mr) + " Reza Karimi", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
        ImageView avatar = menu.findViewById(R.id.profile_img);
        waitFor(() -> avatar.getDrawable() != null);

        // Entries and screens are paired by index. Each click must start exactly the activity at
        // the same index.
        Class<?>[] screens = {Profile.class, JobSetting.class, History.class, Finance.class, Gift.class, About.class};
        int[] entries = {R.id.user_profile, R.id.user_setting, R.id.user_history, R.id.user_finance, R.id.user_gift, R.id.user_about};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }

        // Logout empties kara_Settings completely, not only the token, and returns to Login.
        menu.findViewById(R.id.user_logout).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("kara_Settings", 0).getAll().isEmpty());
        follow(Login.class);
    }

    @Test
    public void theCurrentEntryIsEnlargedAndInert() {
        signIn(PHONE);
        Gift gift = start(Gift.class);
        TextView entry = fragment(gift, R.id.menu_fragment).findViewById(R.id.user_gift);
        TextView other = fragment(gift, R.id.menu_fragment).findViewById(R.id.user_about);
        // On the Gift screen its own menu entry is drawn larger than the others, and tapping it
        // starts nothing.
        assertTrue(entry.getTextSize() > other.getTextSize());
        entry.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void headerShowsTheWalletAndOpensAddCredit() {
        signIn(PHONE);
        Finance finance = start(Finance.class);
        View header = fragment(finance, R.id.header_fragment);
        // The header fragment repeats the wallet balance and uses the screen's menu string as its
        // title. Its credit area still works while the drawer is open.
        assertEquals("250,000", ((TextView) header.findViewById(R.id.amount_textView)).getText().toString());
        assertEquals(string(R.string.menu_finance), ((TextView) header.findViewById(R.id.welcome_textView)).getText().toString());
        openDrawer(finance, header.findViewById(R.id.menu_icon));
        header.findViewById(R.id.credit_lay).performClick();
        follow(AddCredit.class);
    }
}

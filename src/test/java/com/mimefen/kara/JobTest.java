/*
 * Covers the service screens. JobSetting lists a provider's approved and pending services in two
 * lists, SearchJob filters the catalogue by title and category, and AddJob prices a service within
 * a range and saves it as a pending offer. Tests move between screens by clicking rows and
 * buttons, then read results from adapters, toasts and Constant.pending_job_list, which a save
 * refills. Some tests start JobSetting before SearchJob or AddJob, so the list already open can be
 * checked once a save has happened.
 */
package com.mimefen.kara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mimefen.kara.activities.AddJob;
import com.mimefen.kara.activities.JobSetting;
import com.mimefen.kara.activities.SearchJob;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class JobTest extends AppTestBase {

    @Test
    public void myServicesOpenForEditingAndDelete() {
        signIn(PHONE);
        JobSetting jobs = start(JobSetting.class);
        // JobSetting opens on tab 1. For the signed-in provider the backend holds one approved
        // service and no pending one.
        assertEquals(1, ((TabLayout) jobs.findViewById(R.id.tabs)).getSelectedTabPosition());
        RecyclerView mine = list(jobs, R.id.my_job_rec);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals(0, list(jobs, R.id.pending_job_rec).getAdapter().getItemCount());
        assertEquals("Plumbing", rowText(mine, 0, R.id.job_name));
        // The price gets separators and the currency symbol. The rating bar shows the stored score
        // exactly, with zero tolerance.
        assertEquals("380,000 " + string(R.string.currency_symbol), rowText(mine, 0, R.id.h_p));
        assertEquals(4.0f, ((RatingBar) row(mine, 0).findViewById(R.id.job_ratingBar)).getRating(), 0);

        // Editing names the job itself and keeps its evidence part.
        row(mine, 0).performClick();
        AddJob edit = follow(AddJob.class);
        assertEquals("380,000", text(edit, R.id.editTextNumber2));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.evidence_lay).getVisibility());
        type(edit, R.id.editTextNumber2, "400000");
        click(edit, R.id.save_job_btn);
        assertEquals(string(R.string.add_job_ok), toast());
        // The save refills Constant.pending_job_list, and its first entry refers to the edited
        // service by job_id 3.
        assertEquals("3", Constant.pending_job_list.get(0).get("job_id"));
        edit.finish();

        // The stand-in now holds the new price as an offer waiting for review, in place of the old.
        jobs = start(JobSetting.class);
        assertEquals(0, list(jobs, R.id.my_job_rec).getAdapter().getItemCount());
        assertEquals("400,000 " + string(R.string.currency_symbol), rowText(list(jobs, R.id.pending_job_rec), 0, R.id.h_p));

        // The add button leads to the catalogue search.
        click(jobs, R.id.add_job_btn);
        follow(SearchJob.class);
    }

    @Test
    public void deletingAServiceAsksFirst() {
        signIn(PHONE);
        JobSetting jobs = start(JobSetting.class);
        RecyclerView mine = list(jobs, R.id.my_job_rec);
        // The first tap is cancelled with the negative button, and the row count must stay at 1,
        // which shows that cancelling sends nothing.
        row(mine, 0).findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.delete_job_q_q), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, mine.getAdapter().getItemCount());

        row(mine, 0).findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.delete_job_ok), toast());
        assertEquals(0, mine.getAdapter().getItemCount());
        // A new JobSetting loads again from the backend, so its empty list confirms the delete
        // reached the backend and did not only change the adapter.
        assertEquals(0, list(start(JobSetting.class), R.id.my_job_rec).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByTitleAndNarrowsByCategory() throws Exception {
        signIn(PHONE);
        start(JobSetting.class);
        SearchJob search = start(SearchJob.class);
        RecyclerView categories = search.findViewById(R.id.cat_rec);
        RecyclerView grid = search.findViewById(R.id.job_rec);
        // At first there are three categories and five jobs. The first icon appears only after
        // loading, so the test waits for a picture instead of reading it at once.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        ImageView icon = row(grid, 0).findViewById(R.id.icon_img);
        waitFor(() -> showsPicture(icon));

        // The filtered count is waited for instead of read at once. The query cl leaves two
        // titles.
        type(search, R.id.search_job, "cl");
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Window cleaning", rowText(grid, 1, R.id.cat_title));
        // A shorter query searches the whole list again.
        type(search, R.id.search_job, "c");
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Electrical wiring", rowText(grid, 2, R.id.cat_title));

        // Picking category 1 narrows the grid to its two jobs, and the count can be read straight
        // after the click.
        row(categories, 1).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Plumbing", rowText(grid, 0, R.id.cat_title));

        // The second job in that category needs evidence, and its range labels run from 250,000 to
        // 750,000.
        row(grid, 1).performClick();
        AddJob add = follow(AddJob.class);
        assertEquals(View.VISIBLE, add.findViewById(R.id.evidence_lay).getVisibility());
        assertEquals("250,000", text(add, R.id.min_1_tv));
        assertEquals("750,000", text(add, R.id.max_2_tv));
    }

    @Test
    public void offeringAPriceKeepsFieldAndBarInStepAndSaves() {
        signIn(PHONE);
        JobSetting jobs = start(JobSetting.class);
        SearchJob search = start(SearchJob.class);
        row((RecyclerView) search.findViewById(R.id.job_rec), 0).performClick();
        AddJob add = follow(AddJob.class);

        // House cleaning: 100,000 to 300,000 around 200,000; no evidence needed.
        String[] labels = {"100,000", "150,000", "200,000", "250,000", "300,000"};
        // The five labels go min_1, min_2, base, max_1, max_2 in equal steps. For the range
        // 100,000 to 300,000 each step is 50,000.
        int[] ids = {R.id.min_1_tv, R.id.min_2_tv, R.id.base_price_tv, R.id.max_1_tv, R.id.max_2_tv};
        for (int i = 0; i < ids.length; i++)
            assertEquals(labels[i], text(add, ids[i]));
        assertEquals(View.GONE, add.findViewById(R.id.evidence_lay).getVisibility());
        // AddJob loads its map page from the app's assets into the WebView.
        assertEquals("file:///android_asset/map/map.html", shadowOf((android.webkit.WebView) add.findViewById(R.id.map_web_view)).getLastLoadedUrl());

        IndicatorSeekBar bar = add.findViewById(R.id.seekBarPrice);
        // Typing a price moves the seek bar to the same value, so 120000 also becomes the bar's
        // progress.
        type(add, R.id.editTextNumber2, "120000");
        assertEquals("120,000", text(add, R.id.editTextNumber2));
        assertEquals(120000f, bar.getProgressFloat(), 0);

        // The user drags the bar.
        bar.setProgress(260000f);
        // The test sets the bar and then calls its listener itself with fromUser true. The field
        // must follow the bar, so 260000 shows as 260,000.
        SeekBar.OnSeekBarChangeListener drag = shadowOf((SeekBar) bar).getOnSeekBarChangeListener();
        drag.onProgressChanged(bar, bar.getProgress(), true);
        assertEquals("260,000", text(add, R.id.editTextNumber2));

        // Select-all reaches the map page by loading a javascript: URL into the WebView.
        click(add, R.id.select_all_d_btn);
        assertEquals("javascript:activeItem()", shadowOf((android.webkit.WebView) add.findViewById(R.id.map_web_view)).getLastLoadedUrl());

        // Save rejects an eleven-digit price, and then an empty field, each with its own toast.
        // Neither one finishes the screen.
        type(add, R.id.editTextNumber2, "12345678901");
        click(add, R.id.save_job_btn);
        assertEquals(string(R.string.amount_too_large), toast());

        type(add, R.id.editTextNumber2, "");
        click(add, R.id.save_job_btn);
        assertEquals(string(R.string.add_job_price_empty), toast());
        assertFalse(add.isFinishing());

        // A valid price saves and finishes AddJob. It also updates the JobSetting opened at the
        // start, whose pending list now has one row.
        type(add, R.id.editTextNumber2, "210000");
        click(add, R.id.save_job_btn);
        assertEquals(string(R.string.add_job_ok), toast());
        assertTrue(add.isFinishing());
        assertEquals("House cleaning", Constant.pending_job_list.get(0).get("title"));
        assertEquals(1, list(jobs, R.id.pending_job_rec).getAdapter().getItemCount());
    }
}

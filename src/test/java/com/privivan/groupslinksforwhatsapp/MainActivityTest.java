/*
 * Robolectric tests of the first screen, launched as the manifest's launcher activity. They check
 * its grid of category tiles and its banner, a tap that plays the reveal before opening the group
 * list, and the back button.
 */
package com.privivan.groupslinksforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheCategoryTilesAndBanner() throws Exception {
        // Robolectric builds the manifest's application class, which must be MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ActivityController<? extends Activity> controller = TestApp.launch();
        MainActivity activity = (MainActivity) controller.get();
        String[] labels = activity.getResources().getStringArray(R.array.cat_arrays);
        RecyclerView grid = activity.findViewById(R.id.rv);
        // The adapter holds 22 tiles, and the laid-out rows, more than two, show the cat_arrays
        // labels in order from the first.
        assertEquals(22, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildCount() > 2);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.txt_vp_item_list);
            assertEquals(labels[i], label.getText().toString());
        }
        // Without fill the banner shows nothing; a manifest that lacks the ad SDK's AdActivity
        // shows an error there instead.
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.INVISIBLE, banner.getChildAt(0).getVisibility());
        // Runs the screen through pause, resume, stop and destroy to check that none of those
        // callbacks throws.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void tapOnATileRevealsThenOpensItsGroupList() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch().get();
        // PageNo is preset to 5 so that the assertion below shows a tap resets it to 1.
        MainActivity.PageNo = 5;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The child count before the tap: the reveal's cover is appended at this index and must be
        // gone again once the reveal ends.
        int children = decor.getChildCount();

        TestApp.tap(activity.findViewById(R.id.rv), 3);

        assertEquals(1, MainActivity.PageNo);
        assertEquals(3, MainActivity.SelectedCategory);
        ImageView cover = (ImageView) decor.getChildAt(children);
        assertEquals(activity.getResources().getColor(R.color.main), ((ColorDrawable) cover.getDrawable()).getColor());
        // Nothing is started while the reveal is still running.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second of looper time lets the reveal end, and its end starts GetDataFromServer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetDataFromServer.class.getName(), started.getComponent().getClassName());
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void backButtonFinishes() throws Exception {
        MainActivity activity = (MainActivity) TestApp.launch().get();
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the group-list screen against the stub group server, which each test starts
 * before it and stops after it. Each test reaches the screen as a user would: it launches the app,
 * taps a category tile, lets the reveal finish, then builds the activity from the intent the first
 * screen started. Most tests then idle the main looper until the first page is in. They check
 * paging, the offline state and its retry, the group dialog's join and share intents, leaving with
 * back, the string helpers and the log file.
 */
package com.privivan.groupslinksforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import groupserver.GroupServer;

@RunWith(RobolectricTestRunner.class)
public class GetDataFromServerTest {
    private GroupServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the category's tile on the first screen and opens the screen that it starts. */
    private GetDataFromServer open(int category) throws Exception {
        MainActivity main = (MainActivity) TestApp.launch().get();
        TestApp.tap(main.findViewById(R.id.rv), category);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GetDataFromServer.class, started).setup().get();
    }

    private GetDataFromServer openLoaded(int category) throws Exception {
        GetDataFromServer activity = open(category);
        // Waits, idling the looper, until at least a first page of 10 names is in.
        TestApp.waitFor(() -> activity.Gname.size() >= 10);
        return activity;
    }

    @Test
    public void categoryListsItsFirstPage() throws Exception {
        GetDataFromServer activity = openLoaded(3);
        assertEquals(10, activity.Gname.size());
        for (String id : activity.Gid) {
            // The test reads an id's hundreds as its category, so in category 3 every id lies in
            // 300..399.
            assertEquals(3, Integer.parseInt(id) / 100);
        }
        RecyclerView list = activity.findViewById(R.id.rv);
        assertEquals("Startup Founders Circle", ((TextView) list.getChildAt(0)).getText().toString());

        // Category 0 lists groups from more than one category.
        GetDataFromServer all = openLoaded(0);
        HashSet<Integer> categories = new HashSet<>();
        for (String id : all.Gid) {
            categories.add(Integer.parseInt(id) / 100);
        }
        assertTrue(categories.size() > 1);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        GetDataFromServer activity = openLoaded(0);
        RecyclerView list = activity.findViewById(R.id.rv);
        int[] inserted = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] += itemCount;
            }
        });
        // Scrolling far past the end of the 10 rows triggers the load of the next page.
        list.scrollBy(0, 10000);
        TestApp.waitFor(() -> activity.Gname.size() >= 20);
        // The static MainActivity.PageNo has moved from 1 to 2.
        assertEquals(2, MainActivity.PageNo);
        // 20 distinct ids show that the second page holds new groups, not the first page again.
        assertEquals(20, new HashSet<>(activity.Gid).size());
        assertEquals(20, list.getAdapter().getItemCount());
        // The list is told of the whole page, from its first new row.
        assertEquals(10, inserted[0]);
        assertEquals(10, inserted[1]);
    }

    @Test
    public void withoutNetworkNothingLoadsUntilRetried() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The offline check runs once per retry target: the retry button and the no-internet
        // layout itself.
        for (int retry : new int[]{R.id.retry_btn_1, R.id.noInternetLay}) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            GetDataFromServer activity = open(3);
            View noInternet = activity.findViewById(R.id.noInternetLay);
            assertEquals(View.VISIBLE, noInternet.getVisibility());
            activity.findViewById(retry).performClick();
            // With the network still missing, a retry leaves the no-internet layout showing.
            assertEquals(View.VISIBLE, noInternet.getVisibility());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            activity.findViewById(retry).performClick();
            // Once the network is back, the same click hides the layout and loads the first page.
            assertEquals(View.GONE, noInternet.getVisibility());
            TestApp.waitFor(() -> activity.Gname.size() >= 10);
            assertEquals(10, activity.Gname.size());
        }
    }

    @Test
    public void tappedGroupShowsItsDetailsAndJoinsAndShares() throws Exception {
        // Sets a fixed ANDROID_ID in secure settings before the screen opens.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        GetDataFromServer activity = openLoaded(3);
        // Position 1 in category 3 is the group whose dialog the next lines check.
        TestApp.tap(activity.findViewById(R.id.rv), 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Gründer Netzwerk Berlin", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("(Business)", ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString());
        assertEquals("german", ((TextView) dialog.findViewById(R.id.sub_lug)).getText().toString());
        // For "fr", getLanguageName gives the code back unchanged.
        assertEquals("fr", activity.getLanguageName("fr"));

        View join = dialog.findViewById(R.id.joint_btn);
        // A click on a view with no listener starts nothing, so the test first waits, idling the
        // looper, until the join button has one.
        TestApp.waitFor(join::hasOnClickListeners);
        String link = "https://chat.whatsapp.com/invite/Cz8Yl3MnQb0Su5Xx";
        join.performClick();
        Intent chrome = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", chrome.getComponent().getPackageName());
        assertEquals(link, chrome.getDataString());

        dialog.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Gründer Netzwerk Berlin\n") && text.contains(link));

        // Without Chrome, any browser that views the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity fail for intents that no activity resolves, so
        // the browser is registered with a VIEW filter for https before the join click.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, views);
        join.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void backLeavesTheListWhenNoInterstitialIsLoaded() throws Exception {
        // With no interstitial loaded, back finishes the screen at once; the layout's back button
        // does the same.
        GetDataFromServer activity = open(3);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        GetDataFromServer other = open(3);
        assertTrue(other.findViewById(R.id.adView) instanceof AdView);
        other.findViewById(R.id.back_btn).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void hiddenStringsRoundTripAndBadTextGivesEmpty() throws Exception {
        GetDataFromServer activity = open(3);
        // Round-trips a URL and a JSON key through the screen's encryption and decryption.
        for (String text : Arrays.asList("http://127.0.0.1:8080/groups?page=", "name")) {
            assertEquals(text, activity.decryption(activity.encryption(text)));
        }
        // "XYZ" is not valid cipher text, and decryption returns an empty string for it instead of
        // throwing.
        assertEquals("", activity.decryption("XYZ"));
    }

    @Test
    public void appendLogAddsALineEachCall() throws Exception {
        GetDataFromServer activity = open(3);
        File log = new File(Environment.getExternalStorageDirectory(), "log.txt");
        // Deleting the log first makes the expected file exactly the two appended lines, one per
        // call.
        log.delete();
        activity.appendLog("first");
        activity.appendLog("second");
        assertEquals(Arrays.asList("first", "second"), Files.readAllLines(log.toPath()));
    }
}

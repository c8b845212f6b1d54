package com.privivan.groupslinksforwhatsapp;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import groupserver.GroupServer;

/**
 * The start (README): the stub group server, then the app as a phone starts it, under
 * Robolectric; prints the labels of the tiles that its first screen shows. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GroupServer server = TestApp.startServer();
        Activity activity = TestApp.launch().get();
        RecyclerView grid = activity.findViewById(R.id.rv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.txt_vp_item_list)).getText());
        }
        server.stop();
    }
}

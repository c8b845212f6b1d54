package com.privivan.groupslinksforwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.data.HttpUrlFetcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import groupserver.GroupServer;

/** The one place that points the app at the stub group server, and what the tests do as a user. */
final class TestApp {

    /**
     * Starts the stub server on a free port and sets mData to its URLs and JSON keys, encrypted
     * with the app's own key. Glide's image requests go to the stub server too.
     */
    static GroupServer startServer() throws Exception {
        GroupServer server = new GroupServer(0);
        final String base = "http://127.0.0.1:" + server.getPort();
        String key = new GetDataFromServer().getHashKey().substring(0, 10);
        mData.link1 = AESHelper.encrypt(key, base + "/group?user_hash=");
        mData.link2 = AESHelper.encrypt(key, base + "/groups?page=");
        mData.link3 = AESHelper.encrypt(key, "link");
        mData.link4 = AESHelper.encrypt(key, "name");
        mData.link5 = AESHelper.encrypt(key, "id");
        mData.link6 = AESHelper.encrypt(key, "lang");
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(android.content.Context context, GenericLoaderFactory factories) {
                        return (url, width, height) -> new HttpUrlFetcher(new GlideUrl(base + Uri.parse(url.toStringUrl()).getPath()));
                    }

                    @Override
                    public void teardown() {
                    }
                });
        return server;
    }

    /** Starts the launcher activity of the manifest, as a phone does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A finger's single tap on the row at that adapter position. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}

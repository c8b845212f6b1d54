/*
 * Plays a full-window circular reveal centred on a tapped view. A builder holds the activity, the
 * view and a resource. go() adds a cover over the whole window, grows it from radius 0, then calls
 * the listener and removes the cover. Before Lollipop the listener is called at once and nothing
 * is drawn.
 */
package top.gardario.circularanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Covers an activity with a colour or image that grows as a circle from a tapped view, then
 * reports the end of the reveal.
 */
public class CircularAnim {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private final Activity activity;
        private final View triggerView;
        private int colorOrImageRes;

        FullActivityBuilder(Activity activity, View triggerView) {
            this.activity = activity;
            this.triggerView = triggerView;
        }

        /** A colour or drawable resource id. */
        public FullActivityBuilder colorOrImageRes(int colorOrImageRes) {
            this.colorOrImageRes = colorOrImageRes;
            return this;
        }

        public void go(final OnAnimationEndListener listener) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // No circular reveal before Android 5.0.
                listener.onAnimationEnd();
                return;
            }
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int[] location = new int[2];
            triggerView.getLocationInWindow(location);
            // The centre of the trigger view in window coordinates, the same space as the decor
            // view that the cover is added to.
            int cx = location[0] + triggerView.getWidth() / 2;
            int cy = location[1] + triggerView.getHeight() / 2;
            int w = decorView.getWidth();
            int h = decorView.getHeight();
            // The end radius reaches the farthest window corner, so the circle covers everything.
            // With cx=100 and cy=200 in a 1080x1920 window, it is hypot(980, 1720), about 1980.
            float radius = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy));

            final ImageView cover = new ImageView(activity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setImageResource(colorOrImageRes);
            // Added last, the cover is drawn above the activity's own content.
            decorView.addView(cover, new ViewGroup.LayoutParams(w, h));

            Animator reveal = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, radius);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener runs before the cover is removed, so whatever it starts appears
                    // while the window is still covered.
                    listener.onAnimationEnd();
                    decorView.removeView(cover);
                }
            });
            reveal.start();
        }
    }
}

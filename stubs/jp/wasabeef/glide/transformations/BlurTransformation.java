/*
 * Stand-in for glide-transformations' BlurTransformation(Context): no served version has that
 * constructor for Glide 3. A Glide 3 BitmapTransformation that returns a box-blurred copy.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private static final int RADIUS = 25;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two box-blur passes, along rows and then along columns, stand in for the library's
        // RenderScript or stack blur, so the result differs from the real one.
        pixels = blur(pixels, width, height, 1, width);
        pixels = blur(pixels, height, width, width, 1);
        // This stub makes a new bitmap on every call, where the library first asks the BitmapPool
        // for one.
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /** Averages each pixel with its RADIUS neighbours on either side along one axis. */
    private static int[] blur(int[] in, int length, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - RADIUS);
                int to = Math.min(length - 1, i + RADIUS);
                int[] sum = new int[4];
                for (int j = from; j <= to; j++) {
                    int pixel = in[start + j * step];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (pixel >>> (8 * c)) & 0xFF;
                    }
                }
                int count = to - from + 1;
                int pixel = 0;
                for (int c = 0; c < 4; c++) {
                    pixel |= (sum[c] / count) << (8 * c);
                }
                out[start + i * step] = pixel;
            }
        }
        return out;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + RADIUS + ")";
    }
}

/*
 * Measures the screen into static fields and configures the shared image loader when the process
 * starts. getScreenSizeInInches also fills inches, scale, WIDTH and HEIGHT as side effects, so
 * those fields are set only after it has run. getNativeColor reads a hex colour from Constants.
 */
package com.LorsaLia;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.LorsaLia.models.Constants;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UIApplication extends Application {
    /**
     * Raw display width and height in pixels, filled in by getScreenSizeInInches.
     */
    public static float HEIGHT, WIDTH;

    public static float scale;

    /**
     * screenInches is stored by onCreate; inches is the diagonal computed from the resource
     * display metrics.
     */
    public static double screenInches, inches;

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(getApplicationContext());
        initImageLoader();
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static double getScreenSizeInInches(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        double widthPixels = dm.widthPixels;
        double heightPixels = dm.heightPixels;
        double density = dm.densityDpi;

        // Squares of width and height in inches; the return adds them and takes the square root.
        // For example, 1080x1920 at 480 dpi gives 2.25² + 4² = 21.0625, and its square root is
        // about 4.59 inches.
        double widthInches = Math.pow(widthPixels / density, 2);
        double heightInches = Math.pow(heightPixels / density, 2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double x = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels);
        // A second diagonal from the resource metrics using the same formula; only this one drives
        // the scale thresholds.
        inches = x / metrics.densityDpi;

        // scale starts at the display density. For example, density 2.0 on a 7-inch diagonal
        // becomes 3.0, while above 9 inches it would become 4.0.
        scale = metrics.density;

        // larger screens get a bigger scale factor
        if (inches > 9) {
            scale *= 2;
        } else if (inches > 6) {
            scale *= 1.5;
        }

        final Display display = wm.getDefaultDisplay();
        UIApplication.WIDTH = display.getWidth();
        UIApplication.HEIGHT = display.getHeight();


        return Math.sqrt(widthInches + heightInches);


    }

    public static int getNativeColor(Context context) {

        // White is the default. nativeTextColor takes priority over nativeAdsTextColor, and the
        // stored value is hex without the "#". A parse error is caught, leaving white.
        int color = Color.WHITE;
        try {
            if (null != Constants.getInstance(context).getValue("nativeTextColor")) {
                color = Color.parseColor("#"+Constants.getInstance(context).getValue("nativeTextColor"));
            }
            else if (null != Constants.getInstance(context).getValue("nativeAdsTextColor")) {
                color = Color.parseColor("#"+Constants.getInstance(context).getValue("nativeAdsTextColor"));
            }
        } catch (Exception e) {

        }
        return color;

    }


}

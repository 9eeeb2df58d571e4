/*
 * Wraps the ImageLoader singleton from Universal Image Loader to display, preload and check the
 * cache for images. Two option sets, plain and circular, are built lazily by buildOptions and held
 * in static fields. display and preload both use them. displayWithListener builds a new minimal
 * set on each call. subDirPath rewrites upload paths for two view types.
 */
package cn.at.ma.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageHelper {

    /**
     * Each is built on the first request for its kind and reused on later calls.
     */
    private static DisplayImageOptions roundedOptions;
    private static DisplayImageOptions defaultOptions;

    /**
     * rounded selects the set with the extra scale-type and circle-displayer steps. Both share the
     * rest of the chain and Bitmap.Config.RGB_565, which has no alpha channel.
     */
    private static DisplayImageOptions buildOptions(boolean rounded) {
        DisplayImageOptions options;
        if (rounded) {
            if (roundedOptions == null) {
                // imageScaleType is set twice. The builder keeps the last value, so circular
                // images use EXACTLY_STRETCHED.
                roundedOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .displayer(new CircleBitmapDisplayer())
                        .build();
            }
            options = roundedOptions;
        } else {
            if (defaultOptions == null) {
                defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }
            options = defaultOptions;
        }
        return options;
    }

    /**
     * Inserts a folder after each "upload/": "ShowDetail" adds "a/" and "ShowChat" adds "b/", so
     * "img/upload/p.jpg" becomes "img/upload/a/p.jpg". Any other type leaves the path unchanged,
     * and a null type throws.
     */
    public static String subDirPath(String path, String type)
    {
        String subDir = "";
        if (type.equals("ShowDetail"))
        {
            subDir = "a/";
        }
        else if (type.equals("ShowChat"))
        {
            subDir = "b/";
        }
        return path.replace("upload/", "upload/" + subDir);
    }

    /**
     * The option set here has no memory or disk caching flags and no RGB_565 setting, so the
     * library defaults apply. It is built anew on every call.
     */
    public static void displayWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView,
                new DisplayImageOptions.Builder()
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build(), listener);
    }

    public static void display(String url, ImageView imageView, boolean rounded) {
        display(url, imageView, rounded, null);
    }

    public static void display(String url, ImageView imageView, boolean rounded, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, buildOptions(rounded), listener);
    }

    /**
     * Loads without a target view, using the plain option set, so the result goes into whichever
     * caches those options enable.
     */
    public static void preload(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, buildOptions(false), listener);
    }

    /**
     * Returns true only when the disk cache holds a file for url that exists.
     */
    public static boolean isCached(String url) {
        // The disk cache returns the cached file for the url, or null. A file that the cache lists
        // but that no longer exists on disk is treated as not cached.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (file == null || !file.exists()) {
            file = null;
        }

        if (null != file) {
            MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
            List list = new ArrayList();
            for (String key : cache.keys()) {
                if (key.startsWith(url)) {
                    list.add(cache.get(key));
                }
            }

            return true;
        }
        return false;
    }
}

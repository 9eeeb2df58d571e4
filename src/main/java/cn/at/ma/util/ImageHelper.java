package cn.at.ma.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.e.a.b.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageHelper {

    /**
     * Both option sets are built on first use and reused by every later call.
     */
    private static d_2 cachedOptions;
    private static d_2 defaultOptions;

    /**
     * rounded selects the set with the extra c() and b_2 steps. Both share the rest of the chain
     * and Bitmap.Config.RGB_565, which has no alpha channel.
     */
    private static d_2 buildOptions(boolean rounded) {
        d_2 options;
        if (rounded) {
            if (cachedOptions == null) {
                cachedOptions = new e_2().a()
                        .b()
                        .d()
                        .e()
                        .f().a(Bitmap.Config.RGB_565)
                        .c()
                        .a(new com.e.a.b.c.b_2())
                        .g();
            }
            options = cachedOptions;
        } else {
            if (defaultOptions == null) {
                defaultOptions = new e_2().a()
                        .b()
                        .d()
                        .e()
                        .f().a(Bitmap.Config.RGB_565)
                        .g();
            }
            options = defaultOptions;
        }
        return options;
    }

    /**
     * Inserts a subfolder after every "upload/" in path: "ShowDetail" adds "a/" and "ShowChat"
     * adds "b/". Any other type leaves the path as is, so "img/upload/p.jpg" with "ShowChat"
     * becomes "img/upload/b/p.jpg".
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
     * Builds a fresh option chain on every call instead of using the cached sets.
     */
    public static void displayWithListener(String url, ImageView imageView, com.e.a.b.f.a_2 listener) {
        f_2.a().a(url, imageView,
                new e_2()
                        .d()
                        .e()
                        .g(), listener);
    }

    public static void display(String url, ImageView imageView, boolean rounded) {
        display(url, imageView, rounded, null);
    }

    public static void display(String url, ImageView imageView, boolean rounded, com.e.a.b.f.a_2 listener) {
        f_2.a().a(url, imageView, buildOptions(rounded), listener);
    }

    /**
     * Preloading always uses the non-rounded options.
     */
    public static void preload(String url, com.e.a.b.f.a_2 listener) {
        f_2.a().a(url, buildOptions(false), listener);
    }

    /**
     * Returns true only when f_2.a().c().a(url) gives a file that exists.
     */
    public static boolean isCached(String url) {
        File f = f_2.a().c().a(url);
        if (f == null || !f.exists()) {
            f = null;
        }

        if (null != f) {
            com.e.a.a.b.a_2 cache = f_2.a().b();
            List list = new ArrayList();
            for (String o : cache.a()) {
                if (o.startsWith(url)) {
                    list.add(cache.a(o));
                }
            }

            return true;
        }
        return false;
    }
}

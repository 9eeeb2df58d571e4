package cn.at.ma.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file text reads and writes over IoUtils.
 */
public final class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the directory and its parents when missing. */
    public static void prepareDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String readFile(File file, String encoding) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return IoUtils.readToString(in, encoding);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Writes the text, replacing the file; the parent directory is created when missing. */
    public static void writeFile(File file, String data, String encoding) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            prepareDir(parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            IoUtils.writeString(data, out, encoding);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private FileUtils() {
    }
}

/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: text files in the app's folders. */
package com.jaltano.basecompose.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** The folder dirName in the app's external files folder (made if missing). */
    public static String getOutsideFilePath(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * relDir under the app's external files folder, which stands in for the SD card; null
     * before ManifestUtils or SharePreUtils has a context.
     */
    public static String getSDCardPath(String relDir) {
        Context context = ManifestUtils.getContext() != null ? ManifestUtils.getContext() : SharePreUtils.getContext();
        if (context == null) {
            return null;
        }
        return getOutsideFilePath(context, relDir);
    }

    /** The file's text, or null when it does not exist or cannot be read. */
    public static String getJsonFormFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes json as the whole file, making its folder; false when that fails. */
    public static boolean saveJsonToFile(String dir, String fileName, String json) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

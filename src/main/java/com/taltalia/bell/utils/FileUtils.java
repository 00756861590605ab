/*
 * File-system and sharing helpers: whole directories are made or removed, a file is handed to a
 * share intent through the app's FileProvider, and a bit-stream switch packet is built by passing
 * the type on to Requests. The methods share no state and can be called in any order.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.taltalia.bell.connect.Requests;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * True when the path is already a directory or every missing level was created. False when the
     * path names an existing plain file or creation fails.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the folder with everything in it; a missing folder is left as it is.
     */
    public static void deleteDir(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Works depth first, because a folder that still holds entries is not removed. listFiles is
     * null for a plain file or a missing path, so the recursion stops there, and a failed delete
     * goes unreported.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Puts the file on a share intent as a content:// URI of the app's FileProvider, which Android
     * 7 and later require in place of a file:// URI, and lets the receiver read it.
     */
    public static void attachFile(Context context, Intent intent, String path) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths. The authority built here must match the provider declared for this
        // package.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * The manufacturer packet that switches the device to the given bit-stream type (0 main, 2 the
     * second stream).
     */
    public static byte[] buildBitStreamSwitch(int type) throws IOException {
        return Requests.manuPacket(Requests.MANU_BIT_STREAM_SET, type);
    }
}

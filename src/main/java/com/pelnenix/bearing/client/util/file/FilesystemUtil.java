package com.pelnenix.bearing.client.util.file;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.io.File;

/**
 * Paths of the app's local files.
 */
public class FilesystemUtil {

    /**
     * The full path of the named file in the app's cache folder, or else its files folder.
     */
    public static String getFullLocalPathFor(String fileName, boolean inCache) {
        Context context = ApplicationDelegate.getContext();
        return new File(inCache ? context.getCacheDir() : context.getFilesDir(), fileName).getAbsolutePath();
    }
}

/*
 * Resolves file names against the app's private folders, and reads a stream fully into memory.
 */
package com.pelnenix.bearing.client.util.file;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Paths of the app's local files, and reading a stream whole.
 */
public class FilesystemUtil {

    /**
     * The full path of the named file in the app's cache folder, or else its files folder.
     */
    public static String getFullLocalPathFor(String fileName, boolean inCache) {
        // Uses the application context, so the folders are the same whichever screen asks.
        Context context = ApplicationDelegate.getContext();
        // For example, "a.json" with inCache true resolves to the cache folder's path followed by
        // /a.json.
        return new File(inCache ? context.getCacheDir() : context.getFilesDir(), fileName).getAbsolutePath();
    }

    /**
     * Reads until the stream reports no more bytes; the caller keeps ownership and closes the
     * stream.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in chunks of up to 8192 bytes; a 20000-byte stream takes three reads of 8192, 8192
        // and 3616 bytes.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            // Only the n bytes actually read are copied, so a short last read adds no stale bytes.
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

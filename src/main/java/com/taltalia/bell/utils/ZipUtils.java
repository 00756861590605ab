/*
 * Packs a single file into a fresh zip archive by streaming it through an 8 KB buffer.
 */
package com.taltalia.bell.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Writes one file into a new zip at zipPath, under the file's own name.
     */
    public static void zip(String src, String zipPath) throws IOException {
        File file = new File(src);
        // try-with-resources closes the input and then the zip stream. Closing the zip writes its
        // directory, so the archive is complete only after the block ends.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
             InputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        }
    }
}

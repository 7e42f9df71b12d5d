/*
 * Writes every file entry of a zip archive under a target folder, creating parent folders as
 * needed and skipping directory entries.
 */
package app.shell.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file (an APK) into a folder.
 */
public final class ZipExtractor {

    public void extract(String zipPath, String dirPath) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // Entry names are joined to dirPath as they stand, so lib/armeabi/libx.so lands at
                // dirPath/lib/armeabi/libx.so, and an existing file is overwritten.
                File file = new File(dirPath, entry.getName());
                File parent = file.getParentFile();
                // Folders come from each file's path, because directory entries are skipped and
                // may be absent. A failed mkdirs raises IOException.
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("mkdirs failed: " + parent);
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(file)) {
                    // The entry is copied in 8 KB chunks until read returns -1.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}

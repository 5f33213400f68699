/*
 * Streams each entry of a zip archive into the sticker's folder, creating folders as entries need
 * them. On a read or write failure it removes the whole folder tree recursively.
 */
package com.velvitra.sticker.util;

import com.velvitra.app.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded sticker archives.
 */
public class FileUtils {

    /**
     * Unzips zipPath into FilePaths.getFilePath(name), the folder the sticker list and the
     * renderer read; a failed unzip removes the folder again, since its presence marks the
     * sticker as downloaded.
     */
    public static void saveSticker(String zipPath, String name) {
        // The folder is not created here; mkdirs on each entry's parent creates it along with the
        // first file.
        File dir = new File(FilePaths.getFilePath(name));
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names resolve against dir, so "a/b.png" lands in dir/a/b.png.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                try {
                    int len;
                    // On ZipInputStream, -1 marks the end of the current entry, not of the
                    // archive, so each loop copies one file.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    // Each file is closed even when its copy fails, before the catch below deletes
                    // the folder.
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Files already written go too, since a partial folder would otherwise look
            // downloaded.
            delete(dir);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Depth-first, because File.delete fails on a non-empty folder. listFiles returns null for a
     * plain file or a missing path, which ends the recursion.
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
}

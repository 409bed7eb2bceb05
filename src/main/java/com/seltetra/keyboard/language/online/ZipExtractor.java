/*
 * Extracts every entry of a zip file into a target folder in one streaming pass and refuses any
 * entry whose resolved path leaves that folder. Entry paths are formed by concatenating the name
 * onto location, so location must end with a separator. unzip reports success or failure as a
 * boolean instead of throwing.
 */
package com.seltetra.keyboard.language.online;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipFile;
    private String location;

    public ZipExtractor(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
        createDirectory("");
    }

    private void createDirectory(String dir) {
        File f = new File(location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private File resolveEntry(String name) throws IOException {
        String base = new File(location).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        // The canonical form removes ".." segments: with location "/t/", entry "../x" becomes
        // "/x", which fails the "/t/" prefix test and throws.
        File target = new File(location + name).getCanonicalFile();
        if (!target.getPath().startsWith(base)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    /** Returns false when the archive could not be read or an entry could not be written. */
    public boolean unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                if (ze.isDirectory()) {
                    // Directory entries are checked against the target too before their folders
                    // are made.
                    resolveEntry(ze.getName());
                    createDirectory(ze.getName());
                } else {
                    File target = resolveEntry(ze.getName());
                    // Parent folders are created for files whose folder entry is missing or comes
                    // later in the archive.
                    target.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8192-byte chunks; read returns -1 at the end of the current entry,
                    // not at the end of the archive.
                    while ((len = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();

                    zin.closeEntry();
                }

            }
            return true;
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return false;
        }

    }
}

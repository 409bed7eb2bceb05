/*
 * Tests ZipExtractor by building small zip files in a temporary folder and unzipping them into a
 * themes directory under it. Each file entry holds its own name as UTF-8 bytes, so reading a file
 * back shows which entry was written to that place. The tests cover folder entries, file entries
 * whose parent folders have no entry of their own, and an entry whose name leads out of the target
 * directory.
 */
package com.seltetra.keyboard.language.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A name ending in a slash becomes a folder entry with no bytes; every other name becomes a
     * file entry.
     */
    private File zip(String... entries) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsAThemeIntoTheThemeDirectory() throws Exception {
        File dir = new File(tmp.getRoot(), "themes");
        // The target directory does not exist yet and is passed with a trailing slash, so the
        // extractor has to create it.
        new ZipExtractor(zip("blue/", "blue/theme0/", "blue/theme0/key.9.png", "blue/blue.png").getPath(), dir.getPath() + "/").unzip();
        assertEquals("blue/theme0/key.9.png",
                new String(Files.readAllBytes(new File(dir, "blue/theme0/key.9.png").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "blue/blue.png").isFile());
    }

    @Test
    public void makesTheFoldersOfFilesThatHaveNoFolderEntry() throws Exception {
        File dir = new File(tmp.getRoot(), "themes");
        new ZipExtractor(zip("blue/theme0/key.9.png").getPath(), dir.getPath() + "/").unzip();
        assertTrue(new File(dir, "blue/theme0/key.9.png").isFile());
    }

    @Test
    public void stopsAtAnEntryThatLeavesTheDirectory() throws Exception {
        File dir = new File(tmp.getRoot(), "themes");
        // The escaping entry comes first, so ok.txt being absent shows that extraction stops at
        // that entry instead of skipping it and going on.
        new ZipExtractor(zip("../evil.txt", "ok.txt").getPath(), dir.getPath() + "/").unzip();
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(dir, "ok.txt").exists());
    }
}

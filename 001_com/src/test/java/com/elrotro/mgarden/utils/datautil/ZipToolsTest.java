/*
 * Tests ZipTools.unzip and clearDir under Robolectric with a plain Application, using small
 * archives built in a JUnit temporary folder. The Result listener keeps the last success, progress
 * and failure message it receives. Each test reads these right after unzip returns, so it expects
 * every callback to have arrived by then.
 */
package com.elrotro.mgarden.utils.datautil;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static class Result implements ZipTools.UnzipListener {
        boolean success;
        float progress;
        String fail;

        public void success() { success = true; }
        public void onUnzip(float p) { progress = p; }
        public void fail(String message) { fail = message; }
    }

    /**
     * Writes an archive with one entry, using the entry name exactly as given, so a name such as
     * "../evil.txt" can be planted to test path escaping.
     */
    private File zip(String name, String content) throws Exception {
        File zip = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry(name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        return zip;
    }

    @Test
    public void unzipsReportsProgressAndDeletesTheZip() throws Exception {
        File zip = zip("l00en001/l00en001.dex", "dex");
        File dest = tmp.newFolder("classes");
        Result r = new Result();
        // With the flag set to true, a successful unzip is expected to report progress of exactly
        // 1 and then delete the archive, as the checks below confirm.
        ZipTools.unzip(zip, dest, true, r);
        assertTrue(r.success);
        assertEquals(1f, r.progress, 0);
        assertEquals("dex", new String(Files.readAllBytes(new File(dest, "l00en001/l00en001.dex").toPath()), StandardCharsets.UTF_8));
        assertFalse(zip.exists());
        // clearDir is expected to remove the directory itself, not only what is inside it.
        ZipTools.clearDir(new File(dest, "l00en001"));
        assertFalse(new File(dest, "l00en001").exists());
    }

    @Test
    public void brokenOrEscapingZipFails() throws Exception {
        File dest = tmp.newFolder("out");
        Result broken = new Result();
        File notZip = tmp.newFile();
        Files.write(notZip.toPath(), "no zip".getBytes(StandardCharsets.UTF_8));
        // A file that is not an archive must reach fail rather than success, and it must stay on
        // disk even though the delete flag is true.
        ZipTools.unzip(notZip, dest, true, broken);
        assertNotNull(broken.fail);
        assertFalse(broken.success);
        assertTrue(notZip.exists());

        Result escaping = new Result();
        // The entry "../evil.txt" would resolve to a path outside dest, so the unzip must fail and
        // nothing may be written into dest's parent folder.
        ZipTools.unzip(zip("../evil.txt", "x"), dest, true, escaping);
        assertNotNull(escaping.fail);
        assertFalse(escaping.success);
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
    }
}

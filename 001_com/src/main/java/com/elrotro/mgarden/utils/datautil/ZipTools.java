/*
 * Unzips on the caller's thread in two passes over the entries. The first pass sums uncompressed
 * sizes for the progress total. The second writes each entry under destDir after checking its
 * canonical path. An IOException anywhere closes the zip, calls fail and returns; otherwise
 * success follows, after the zip is deleted when deleteZip is true.
 */
package com.elrotro.mgarden.utils.datautil;

import com.elrotro.mgarden.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 课程包解压与删除
 */
public class ZipTools {

    public interface UnzipListener {
        void success();

        void onUnzip(float progress);

        void fail(String message);
    }

    /**
     * 删除目录及其中的全部文件
     */
    public static void clearDir(File dir) {
        IOUtils.deleteFile(dir);
    }

    /**
     * 在调用线程上把 zip 解压到 destDir，按已解压字节报告进度（0..1）；deleteZip 为 true 时成功后删除 zip
     */
    public static void unzip(File zip, File destDir, boolean deleteZip, UnzipListener listener) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // getSize is -1 when unknown, so such entries count as 0; done can then exceed
                // total, which is why progress is capped at 1 below.
                total += Math.max(0, entries.nextElement().getSize());
            }
            // The trailing separator stops a sibling from passing the prefix test: with base
            // "/a/out/", the path "/a/outside/f" fails.
            String base = destDir.getCanonicalPath() + File.separator;
            long done = 0;
            byte[] buffer = new byte[8192];
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("解压路径超出目标目录：" + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are created even when the zip has no directory entries for
                // them.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: with total 200 bytes, progress after 150 written is 0.75; with
                        // total 0, no progress is reported.
                        if (total > 0) listener.onUnzip(Math.min(1f, (float) done / total));
                    }
                } finally {
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (IOException e) {
            IOUtils.closeQuietly(zipFile);
            listener.fail("解压失败：" + e.getMessage());
            return;
        }
        IOUtils.closeQuietly(zipFile);
        if (deleteZip) {
            zip.delete();
        }
        listener.success();
    }
}

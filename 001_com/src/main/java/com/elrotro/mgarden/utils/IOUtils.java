/*
 * Static helpers for files and streams: closing streams and cursors without errors, copying a
 * stream into a file, extracting a ZIP archive into a target directory, deleting a directory tree,
 * and reading a cached JSON file in the background. unZip passes every entry path through
 * checkInside, which rejects paths outside the destination. It closes each entry's streams with
 * closeQuietly. readCachedRequest runs on the shared executor built over AsyncTask's thread pool
 * and hands the result back through the main-looper Handler H, so callers get their callbacks on
 * the UI thread.
 */
package com.elrotro.mgarden.utils;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.common.io.ByteSource;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.elrotro.mgarden.MGardenApplication;
import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IOUtils {
    /**
     * Chunk size used by writeFile only; unZip uses its own 1024-byte buffers.
     */
    static int BUFFER_SIZE = 2048;
    /**
     * Wraps AsyncTask's shared thread pool so that submit() returns a ListenableFuture that
     * accepts callbacks. Jobs queued here compete with any AsyncTask work in the app.
     */
    static ListeningExecutorService mExecutorService = MoreExecutors.listeningDecorator((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR);
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread.
     */
    static Handler H = new Handler(Looper.getMainLooper());

    private IOUtils() {

    }

    /**
     * Null is accepted and any Throwable from close() is dropped, so this can sit in a finally
     * block without replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable err) {
            // ignore
        }
    }

    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable err) {
            // ignore
        }
    }

    /**
     * Copies the stream into the file in BUFFER_SIZE chunks until read() returns -1, overwriting
     * any existing file. The input stream is left open for the caller; only the output stream is
     * closed here.
     */
    public static void writeFile(@Nullable InputStream is, @Nullable File file) throws IOException {
        FileOutputStream os = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            os = new FileOutputStream(file);
            int byteCount;
            while (-1 != (byteCount = is.read(buffer))) {
                os.write(buffer, 0, byteCount);
            }
            os.flush();
        } finally {
            // The true flag makes Guava log and drop an IOException from close(), so an exception
            // from the copy loop is the one that propagates. It also returns quietly when os is
            // still null because opening the file failed.
            Closeables.close(os, true);
        }
    }

    /**
     * Returns true only after every entry has been written. Any IOException, including a rejected
     * path, stops extraction, is logged, and gives false; files already extracted stay on disk.
     */
    public static final boolean unZip(File srcFile, File destFile) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    // An entry that names an existing directory passes through; a missing one is
                    // created with mkdirs().
                    File dir = checkInside(destFile, new File(destFile, entry.getName()));
                    if ((!dir.exists()
                            || !dir.isDirectory())
                            && !dir.mkdirs()) {
                        throw new IOException("创建目录失败！");
                    }
                } else {
                    // Parent directories are created here too, because an archive may list a file
                    // before, or without, its directory entry.
                    File file = checkInside(destFile, new File(destFile.getPath() + File.separator + entry.getName()));
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    File parent = file.getParentFile();
                    if (parent != null && (!parent.exists())) {
                        if (!parent.mkdirs()) {
                            throw new IOException("创建目录失败！");
                        }
                    }

                    BufferedOutputStream output = null;
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        output = new BufferedOutputStream(fos, 1024);
                        byte[] data = new byte[1024];
                        int count;
                        // count is the number of bytes actually read, so the last partial chunk is
                        // written at its exact length.
                        while ((count = bis.read(data, 0, 1024)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } finally {
                        // Both streams are closed after every entry, so open handles don't build
                        // up across a large archive.
                        closeQuietly(output);
                        closeQuietly(bis);
                    }
                }
            }
            return true;
        } catch (IOException err) {
            Logger.i("解压%s失败：%s", srcFile.getAbsolutePath(), err.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Resolves both paths canonically, which removes .. segments, and accepts the file only if it
     * equals the base or starts with the base plus a separator. The separator matters: with base
     * /data/out, the path /data/outside starts with /data/out but not with /data/out/, so it is
     * rejected. An entry named ../x resolves to /data/x and also throws.
     */
    private static File checkInside(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("解压路径超出目标目录：" + path);
        }
        return file;
    }

    /**
     * Deletes children depth-first before the directory itself, because delete() fails on a
     * non-empty directory. Only the top file's result is returned, so failures on children go
     * unreported. A null or missing file gives false.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File item : files) {
                    deleteFile(item);
                }
            }
            result = file.delete();
        }
        return result;
    }


    /**
     * On the executor, reads the file named cachedKey in the app cache directory as UTF-8 text and
     * parses it with Gson into clazz. A missing file, read error or parse exception reaches
     * callback.onFailure. Gson returns null for empty text, which arrives as onSuccess(null). The
     * future returned is the same one the callback is attached to.
     */
    public static <E> ListenableFuture<E> readCachedRequest(final String cachedKey, final Class<E> clazz, final FutureCallback<E> callback) {
        ListenableFuture<E> mListenableFuture = mExecutorService.submit(new Callable<E>() {
            @Override
            public E call() throws Exception {
                ByteSource mByteSource = Files.asByteSource(new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + cachedKey));
                return new Gson().fromJson(mByteSource.asCharSource(Charset.forName("UTF-8")).read(), clazz);
            }
        });
        // Guava may call this callback on whatever thread completes the future, so each branch
        // re-posts to H before calling the caller's callback.
        Futures.addCallback(mListenableFuture, new FutureCallback<E>() {
            @Override
            public void onSuccess(@Nullable final E result) {
                H.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable t) {
                H.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(t);
                    }
                });
            }
        });
        return mListenableFuture;
    }

}

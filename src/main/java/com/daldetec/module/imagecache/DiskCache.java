/*
 * Stores bitmaps as files, each named by its key, in one directory. Writes are queued to a cached
 * pool of minimum-priority threads, so put returns before the file exists and a get right
 * afterwards may miss. Reads decode synchronously on the caller's thread. A missing or undecodable
 * file is reported by throwing NullPointerException rather than by returning null.
 */
package com.daldetec.module.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class DiskCache implements BitmapCache {

    private File directory;
    private ExecutorService executor;

    public DiskCache(File directory) {
        this.directory = directory;
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    @Override
    public void put(String key, Bitmap bitmap) throws IllegalArgumentException {
        // Both checks run before anything is queued, so an empty key or a null or recycled bitmap
        // throws IllegalArgumentException to the caller.
        validateKey(key);
        validateValue(bitmap);

        try {
            executor.execute(new DiskWriteTask(fileFor(key), bitmap));
        } catch (RejectedExecutionException exception) {
            // 线程池关闭后再提交任务会抛出此异常。
            exception.printStackTrace();
        }
    }

    /**
     * Besides the declared NullPointerException for a miss, an empty key throws
     * IllegalArgumentException here.
     */
    @Override
    public Bitmap get(String key) throws NullPointerException {
        validateKey(key);
        File file = fileFor(key);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                // Deleting a file that cannot be decoded turns later lookups into a plain miss
                // instead of repeated decode attempts.
                file.delete();
            }
        }

        if (bitmap == null) {
            throw new NullPointerException("File could not be decode.");
        } else {
            return bitmap;
        }
    }

    /**
     * Creates the directory on first use, and again if it is removed at runtime, before the next
     * put or get.
     */
    private File fileFor(String key) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, key);
    }

    private void validateKey(String key) throws IllegalArgumentException {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("KEY value was EMPTY.");
        }
    }

    private void validateValue(Bitmap bitmap) throws IllegalArgumentException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("VALUE was NULL or RECYCLED.");
        }
    }


    private static class DiskWriteTask implements Runnable {
        File file;
        Bitmap bitmap;

        public DiskWriteTask(File file, Bitmap bitmap) {
            this.file = file;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Encodes as JPEG at quality 100, so any transparency in the bitmap is lost on
                // disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                String msg = e.getMessage();
                Log.d("DISK_CACHE", msg == null ? "ERROR" : msg, e);
            }
        }

    }

}

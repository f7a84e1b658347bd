/*
 * Keeps made files in one directory under hashed keys and makes a missing or stale file once per
 * key. keyFor turns parts into a file name, fileFor places that name in the directory, and load
 * either returns a file younger than maxAgeSeconds or runs the maker on a new thread. The pending
 * table is guarded by the instance lock and holds one list of futures for each key being made.
 * Concurrent loads of that key join the same run and all finish with its result or error.
 */
package com.garlelin.cache;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureRunnable;
import com.koushikdutta.async.future.SimpleFuture;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Files made once and kept in a directory for a while. load() hands back a kept file that is
 * younger than maxAgeSeconds, or makes it on a worker thread; loads of one key share one run.
 */
public class FileCache {
    final File directory;
    final int maxAgeSeconds;
    /**
     * A key is present only while a maker runs for it. The worker removes it under the same lock
     * before completing the list, so no future can join a list that is already being walked.
     */
    final Hashtable<String, List<SimpleFuture<File>>> pending = new Hashtable<String, List<SimpleFuture<File>>>();

    public FileCache(String directory, int maxAgeSeconds) {
        this.directory = new File(directory);
        this.maxAgeSeconds = maxAgeSeconds;
        this.directory.mkdirs();
    }

    public String keyFor(String... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (String part : parts)
                digest.update(String.valueOf(part).concat("\n").getBytes("UTF-8"));
            // Each part is digested with a trailing newline, so ("ab","c") and ("a","bc") give
            // different keys, and a null part hashes as "null". The hex conversion drops leading
            // zero digits, so a key can be shorter than 32 characters.
            return new BigInteger(1, digest.digest()).toString(16);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public File fileFor(String key) {
        return new File(directory, key);
    }

    public synchronized Future<File> load(final String key, final FutureRunnable<File> maker) {
        // A SimpleFuture keeps one callback, so each load gets its own, completed by the one run;
        // a running key is waited for, as its file may be half written.
        SimpleFuture<File> future = new SimpleFuture<File>();
        List<SimpleFuture<File>> running = pending.get(key);
        if (running != null) {
            running.add(future);
            return future;
        }
        File file = fileFor(key);
        // The millisecond product is a long, so a large maxAgeSeconds such as 86400 (86,400,000
        // ms) cannot overflow an int. A fresh file comes back in an already completed future and
        // starts no thread.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeSeconds * 1000L)
            return new SimpleFuture<File>(file);

        final List<SimpleFuture<File>> waiting = new ArrayList<SimpleFuture<File>>();
        waiting.add(future);
        pending.put(key, waiting);
        new Thread("FileCache") {
            @Override
            public void run() {
                File made = null;
                Exception error = null;
                try {
                    // Any exception from the maker is kept and handed to every waiter in place of
                    // a file.
                    made = maker.run();
                }
                catch (Exception e) {
                    error = e;
                }
                synchronized (FileCache.this) {
                    pending.remove(key);
                }
                for (SimpleFuture<File> waiter : waiting)
                    waiter.setComplete(error, made);
            }
        }.start();
        return future;
    }
}

/*
 * Keeps one process-wide registry of download tasks, keyed by url, and caps how many run at once.
 * enqueue either starts a new task or parks it in a pending list when 20 or more are active.
 * onTaskFinished removes the finished task and promotes the first pending one whose key is not
 * already active. cancel drops a pending task, flags an active one as interrupted, or remembers
 * the url so a later enqueue skips it. The queue methods all synchronize on the single instance,
 * and openOutputStream records each task's output file path per url.
 */
package com.miui.wallpaper.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maintains download tasks for current session.
 */
public class DownloadManager {

    /**
     * Created lazily by getInstance; the context passed on the first call is the one kept for
     * every later caller.
     */
    private static DownloadManager instance;

    /**
     * Running tasks keyed by url; enqueue compares its size against the limit of 20.
     */
    Hashtable activeTasks = new Hashtable();

    /**
     * DownloadTask objects waiting for a free slot, in arrival order; onTaskFinished scans it from
     * the front.
     */
    private Vector pendingTasks = new Vector();

    /**
     * Maps a url to the full path of the file that openOutputStream opened for it.
     */
    HashMap cachedPaths = new HashMap();

    /**
     * Urls cancelled while they were not queued; enqueue checks this before creating a task.
     */
    private Vector skippedUrls = new Vector();

    Context mContext = null;

    private DownloadManager(Context context) {
        mContext = context;
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }

        return instance;
    }

    /**
     * Open an output stream for file
     */
    @SuppressLint("WorldReadableFiles")
    final synchronized OutputStream openOutputStream(String url, String fileName, boolean append)
            throws FileNotFoundException {
        // The url only keys the path cache; the file name comes from fileName alone, with .apk
        // appended.
        fileName = buildFileName(url, fileName);

        // Opens the file in the app's private files directory, readable by other apps; with append
        // true new bytes go after existing content, otherwise the file is truncated.
        // openFileOutput rejects names that contain a path separator.
        @SuppressWarnings("deprecation")
        final FileOutputStream fos = mContext.openFileOutput(fileName, append ? Context.MODE_APPEND
                | Context.MODE_WORLD_READABLE : Context.MODE_WORLD_READABLE);

        final File f = mContext.getFileStreamPath(fileName);

        // A later open for the same url replaces the earlier path.
        cachedPaths.put(url, f.getPath());

        return fos;
    }

    /**
     * Build file name
     */
    private String buildFileName(String url, String fileName) {
        // A null name gets a temporary one from the uptime clock, e.g. 123456 ms gives
        // tmp_123456.apk, while a name such as wall becomes wall.apk.
        if (fileName == null) {
            return "tmp_" + SystemClock.elapsedRealtime() + ".apk";
        }

        return fileName + ".apk";
    }

    /**
     * Cancel the download task, if it's still in queue.
     *
     * @param url
     *            url of the request
     */
    public synchronized void cancel(String url) {
        if (url == null) {
            return;
        }

        // An unqueued url is recorded so that a matching enqueue later is dropped; each such call
        // adds another entry.
        if (!isQueued(url)) {
            // make non-queued url never queued.
            skippedUrls.add(url);
            return;
        }

        int index = -1;
        // Pending tasks are matched by comparing their key with the url, the same way isQueued
        // matches them.
        if (!activeTasks.containsKey(url)) {
            for (int i = 0, N = pendingTasks.size(); i < N; i++) {
                if (url.equals(((DownloadTask) pendingTasks.get(i)).key)) {
                    index = i;
                    break;
                }
            }

            // A pending match is removed outright, while an active task is only flagged
            // interrupted and this method leaves it in activeTasks.
            if (index != -1) {
                pendingTasks.remove(index);
            }
        } else {
            ((DownloadTask) activeTasks.get(url)).setInterrupted(true);
        }
    }

    /**
     * Add download task to queue.
     */
    public synchronized void enqueue(OnlineServiceAgent agent, String url, String downloadUrl, String key,
            long size, String path, String outputName) {
        // tag 1 means start the task now, 2 means hold it in pendingTasks.
        int tag = -1;

        // A url that was cancelled before it was queued is consumed here instead of becoming a
        // task.
        if (skippedUrls.contains(url)) {
            skippedUrls.remove(key);
            return;
        }

        // Only activeTasks is consulted, so a running url is not started a second time.
        if (activeTasks.containsKey(url)) {
            return;
        } else {
            // The same url serves as the task's id; RequestWorker also passes it as the key.
            final DownloadTask task = new DownloadTask(
                    // parent
                    this,
                    // client
                    agent,
                    // id
                    url,
                    // url
                    downloadUrl,
                    // key
                    key,
                    // size
                    size,
                    // name
                    path,
                    // path of the output file
                    outputName);

            // With 20 or more entries in activeTasks the task waits in pendingTasks until
            // onTaskFinished promotes it.
            if (activeTasks.size() >= 20) {
                // still in queue.
                tag = 2;
            } else {
                tag = 1;
            }

            switch (tag) {
                case 1: {
                    task.startTask();
                    break;
                }
                case 2: {
                    pendingTasks.add(task);
                    break;
                }
            }
        }
    }

    /**
     * Check if the download task is still in queue.
     */
    public synchronized boolean isQueued(String url) {
        // null is never reported as queued.
        if (url == null) {
            return false;
        }

        boolean retVal = false;

        // Active tasks are looked up by url and pending ones by comparing each task's key; true if
        // either matches.
        if (activeTasks.containsKey(url)) {
            retVal = true;
        } else {
            int index = -1;
            for (int i = 0, N = pendingTasks.size(); i < N; i++) {
                final String savedUrl = ((DownloadTask) pendingTasks.get(i)).key;
                if (url.equals(savedUrl)) {
                    index = i;
                    break;
                }
            }

            retVal = index != -1;
        }

        return retVal;
    }

    /**
     * Download task has finished.
     */
    final synchronized void onTaskFinished(String url) {
        // A url that is not active is ignored, so a repeated finish call starts no extra task.
        if (activeTasks.containsKey(url)) {
            activeTasks.remove(url);
        } else {
            return;
        }

        if (pendingTasks.size() <= 0) {
            return;
        }

        int index = -1;
        for (int i = 0, N = pendingTasks.size(); i < N; i++) {
            DownloadTask task = (DownloadTask) pendingTasks.get(i);

            // Skips pending tasks whose key is already running and takes the earliest other one.
            if (!activeTasks.containsKey(task.key)) {
                // put the first task into active queue and
                // start the task
                index = i;
                break;
            }
        }

        // The task enters activeTasks before startTask, so isQueued and cancel already treat it as
        // active once it runs.
        if (index != -1) {
            final DownloadTask task = (DownloadTask) pendingTasks.remove(index);
            activeTasks.put(task.key, task);
            task.startTask();
        }
    }
}

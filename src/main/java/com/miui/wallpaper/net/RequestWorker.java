/*
 * Runs a background thread that takes DownloadEvent objects one at a time from its own blocking
 * MessageQueue and handles each by type. Types 103 and 100 fetch JSON and load a bitmap through
 * the OnlineServiceAgent from DownloadManager2.getSource, while 101 and 102 hand a download or a
 * cancellation to the DownloadManager singleton. Each of these four types gets a status and one
 * notifyObservers call before the next event is taken. The cancelled flag, reset for every event,
 * is read by the agent's read loops between chunks, and busy marks an event in progress.
 */
package com.miui.wallpaper.net;

import android.graphics.Bitmap;

import java.net.SocketException;

import org.json.JSONException;

public class RequestWorker extends Thread {

    private OnlineServiceAgent agent = null;

    /**
     * run keeps looping while this is true.
     */
    protected boolean mRunning = true;

    private MessageQueue queue = new MessageQueue();

    /**
     * True while an event is being handled; isBusy also counts queued events.
     */
    private boolean busy = false;

    /**
     * Read by OnlineServiceAgent before each chunk and reset to false when a new event starts.
     */
    protected boolean cancelled = false;

    public RequestWorker(DownloadManager2 dm) {
        this.agent = dm.getSource();
    }

    /**
     * Drops queued events that have not started; the one in progress is not affected.
     */
    public void clearQueue() {
        if (!queue.isEmpty()) {
            queue.clear();
        }
    }

    public boolean isBusy() {
        return busy || !queue.isEmpty();
    }

    /**
     * A null event is ignored rather than queued.
     */
    public void enqueue(DownloadEvent evt) {
        if (evt != null) {
            queue.add(evt);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        while (mRunning) {
            try {
                // Cleared before blocking, so an empty queue and this flag together mean the
                // worker is idle.
                busy = false;

                // Blocks until an event arrives; the argument is not used as a timeout.
                final DownloadEvent event = (DownloadEvent) queue.take(0);

                if (event == null) {
                    continue;
                }

                busy = true;
                // Each event starts out uncancelled.
                cancelled = false;

                // status 196610 marks success, 196613 marks failure
                switch (event.getType()) {
                    // fetch json
                    case 103: {
                        Object[] array = (Object[]) event.getData();
                        // Data must hold at least the url and the Long lastMod, or the event fails
                        // at once; continue returns to the loop top, which clears busy.
                        if (array == null || array.length <= 1) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                            continue;
                        }

                        try {
                            final String strResult = agent.fetchJson(this, (String) array[0], (Long) array[1]);
                            // A null result, as from a protocol error, is reported as a failure
                            // like a network error.
                            if (strResult == null) throw new SocketException();

                            event.setStatus(196610);
                            event.notifyObservers(strResult);
                        } catch (SocketException exception) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                        } catch (JSONException exception) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                        }

                        break;
                    }

                    // load bitmap
                    case 100: {
                        Object[] array = (Object[]) event.getData();

                        if (array == null || array.length <= 0) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                            continue;
                        }

                        try {
                            final Bitmap bitmap = agent.loadBitmap(this, (String) array[0]);
                            // A bitmap that could not be loaded or decoded counts as a failure.
                            if (bitmap == null) throw new SocketException();

                            event.setStatus(196610);
                            event.notifyObservers(bitmap);
                        } catch (SocketException exception) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                        }

                        break;
                    }

                    // download file
                    case 101: {
                        Object[] array = (Object[]) event.getData();

                        // Needs five entries: url, Long size, path, download url and output name.
                        if (array == null || array.length <= 4) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                            continue;
                        }

                        // For example {u, 1024L, p, d, o} enqueues url u under key u with download
                        // url d, size 1024, path p and output name o.
                        DownloadManager.getInstance(agent.mContext).enqueue(agent,
                                // url
                                (String) array[0],

                                // downloadUrl
                                (String) array[3],

                                // key
                                (String) array[0],

                                // size
                                (Long) array[1],

                                // path
                                (String) array[2],

                                // outputName
                                (String) array[4]);

                        // Success here only means the task was handed to DownloadManager, not that
                        // the download finished; observers receive 0.
                        event.setStatus(196610);
                        event.notifyObservers(0);

                        break;
                    }

                    // cancel download
                    case 102: {
                        Object[] array = (Object[]) event.getData();

                        if (array == null || array.length <= 0) {
                            event.setStatus(196613);
                            event.notifyObservers(null);
                            continue;
                        }

                        // cancel also accepts urls that are not queued, so the event is reported
                        // as success whether or not a task was found.
                        DownloadManager.getInstance(agent.mContext).cancel((String) array[0]);

                        event.setStatus(196610);
                        event.notifyObservers(0);

                        break;
                    }
                    // Unknown types get no status and no notification.
                    default: {
                        break;
                    }
                }
            } catch (InterruptedException exception) {
                // An interrupt while waiting is printed, and the loop goes on while mRunning
                // holds.
                exception.printStackTrace();
            }
        }
    }
}

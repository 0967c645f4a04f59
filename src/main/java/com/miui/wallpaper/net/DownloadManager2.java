/*
 * Keeps one process-wide dispatcher that owns two background request workers and a list of
 * progress listeners. submit routes each event by its type onto one worker's queue. notifyStart,
 * notifyProgress and notifyFinished pass each callback, with the application context, to every
 * registered listener while holding the list's lock. The constructor starts the workers, and
 * destroy stops them and clears the singleton.
 */
package com.miui.wallpaper.net;

import android.content.Context;

import java.util.ArrayList;

public class DownloadManager2 implements RequestDispatcher {

    /**
     * Set by getInstance and cleared by destroy; while it is null, hasActiveWork returns false.
     */
    private static DownloadManager2 instance = null;
    private OnlineServiceAgent source = null;
    protected Context mContext = null;

    private static final int WORKER_COUNT = 2;
    /**
     * Slot 0 serves types 102 and 103, and slot 1 serves type 101.
     */
    private RequestWorker[] workers = new RequestWorker[WORKER_COUNT];

    /**
     * Raw list of ProgressListener that also serves as the lock for adding, removing and every
     * broadcast, so another thread cannot change it during a broadcast.
     */
    private ArrayList listeners = new ArrayList();

    private DownloadManager2(Context context) {
        source = OnlineServiceAgent.getInstance(context);
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers; once the manager
     * exists, later context arguments are ignored.
     */
    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void addListener(ProgressListener l) {
        synchronized(listeners) {
            // Null and duplicate listeners are ignored, so a listener receives each notification
            // once.
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    @Override
    public void removeListener(ProgressListener l) {
        synchronized(listeners) {
            if (l != null && listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }
    
    public void notifyStart(String key, long downloaded, long total) {
        synchronized(listeners) {
            int N = listeners.size();
            for (int i=0; i<N; ++i) {
                ProgressListener l = (ProgressListener)listeners.get(i);
                l.onStart(mContext, key, downloaded, total);
            }
        }
    }
    
    public void notifyFinished(String key, String path, boolean success, boolean interrupted) {
        synchronized(listeners) {
            int N = listeners.size();
            for (int i=0; i<N; ++i) {
                ProgressListener l = (ProgressListener)listeners.get(i);
                l.onFinished(mContext, key, path, success, interrupted);
            }
        }
    }
    
    public void notifyProgress(String key, long downloaded, long total) {
        synchronized(listeners) {
            int N = listeners.size();
            for (int i=0; i<N; ++i) {
                ProgressListener l = (ProgressListener)listeners.get(i);
                l.onProgress(mContext, key, downloaded, total);
            }
        }
    }
    
    protected OnlineServiceAgent getSource() {
        return source;
    }

    public void init() {
        // Slot 0 marks whether the workers have started, so repeated init calls start no extra
        // threads.
        if (workers[0] == null) {
            for (int i = 0; i < WORKER_COUNT; ++i) {
                workers[i] = new RequestWorker(this);
                workers[i].start();
            }
        }
    }

    public boolean hasActiveWork() {
        if (instance == null || workers[0] == null) {
            return false;
        }
        boolean busy = false;
        for (int i = 0; i < WORKER_COUNT; ++i) {
            if (workers[i].isBusy()) {
                busy = true;
                break;
            }
        }
        return busy;
    }

    @Override
    public void submit(DownloadEvent event) {
        if (event == null) return;
        switch (event.getType()) {
           case 101:
               workers[1].enqueue(event);
               break;
           case 102:
           case 103:
               workers[0].enqueue(event);
               break;
           // Events of any other type are dropped without being queued.
           default:
               break;
        }
    }

    public void destroy() {
        // While any worker is busy, the call does nothing. Otherwise each worker's queue is
        // cleared before its loop flag is lowered and its thread is interrupted, and the context
        // references are dropped.
        if (instance != null && !hasActiveWork()) {
            for (int i = 0; i < WORKER_COUNT; ++i) {
                workers[i].clearQueue();
                workers[i].mRunning = false;
                workers[i].cancelled = true;
                workers[i].interrupt();
                workers[i] = null;
            }
            mContext = null;
            if (source != null) {
                source.mContext = null;
                source = null;
            }
            instance = null;
        }
    }

    @Override
    public void finalize() {
        // Runs destroy when the manager is collected; any error from the superclass is swallowed.
        destroy();
        try {
            super.finalize();
        } catch(Throwable th) {
        }
    }
}

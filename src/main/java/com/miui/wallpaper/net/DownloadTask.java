/*
 * Downloads one URL into a file on its own thread and reports start, throttled progress and finish
 * to the DownloadManager2 listeners. startTask registers the task under its key in the
 * controller's activeTasks, flags any task it displaces as interrupted, and then starts the
 * thread. run opens the input through the service agent and the output through the controller,
 * then copies 4096-byte chunks until the stream ends or the task is interrupted. It then closes
 * both streams and reports success only when the byte count matches the expected total.
 */
package com.miui.wallpaper.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.conn.EofSensorInputStream;
import com.miui.wallpaper.util.NetworkUtil;

class DownloadTask implements Runnable {
    
    final DownloadManager controller;

    private OnlineServiceAgent source = null;
    private String mId = null;
    private String mUrl = null;
    String key = null;
    private long totalSize = 0;
    private String fileName = null;
    private String filePath = null;
    private Thread mThread = null;
    /**
     * Volatile because another task's startTask may set it while this task's thread reads it
     * between bytes.
     */
    private volatile boolean interrupted = false;
    
    public DownloadTask(DownloadManager controller, OnlineServiceAgent source,
            String id, String url, String key,
            long size, String name, String path) {
        this.controller = controller;
        this.source = source;
        mId = id;
        mUrl = url;
        this.key = key;
        totalSize = size;
        fileName = name;
        filePath = path;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void startTask() {
        // put returns the task previously mapped to this key, if any; that task is told to stop,
        // so only the newest task for a key keeps copying.
        DownloadTask replaced = (DownloadTask) controller.activeTasks.put(key, this);
        if (replaced != null) {
            replaced.setInterrupted(true);
        }
        mThread = new Thread(this);
        mThread.start();
    }
    
    /**
     * Reads one byte at a time so the interrupted flag is checked after each byte. It returns -1
     * only when the stream ends or fails before any byte is read. A later end or IOException
     * returns the count read so far; for example, an end after 100 bytes of a 4096-byte request
     * returns 100.
     */
    public int readChunk(InputStream in, byte[] b,
            int off, int len) throws IOException {
        if (off > b.length || off < 0) {
            throw new ArrayIndexOutOfBoundsException("Offset out of bounds: " + off);
        }
        if (len < 0 || len > b.length - off) {
            throw new ArrayIndexOutOfBoundsException("Length out of bounds: " + len);
        }

        int i = 0;
        int r = -1;
        for (i = 0; i < len; i++) {
            try {
                r = in.read();
                if (r == -1) {
                    if (i == 0) return -1;
                    return i;
                }
            } catch (IOException e) {
                if (i == 0) throw e;
                break;
            }
            b[off + i] = (byte)r;
            // The byte just stored is included in the count before stopping.
            if (interrupted) {
                i++;
                break;
            }
        }
        return i;
    }

    private InputStream mInputStream = null;
    private OutputStream outputStream = null;
    
    @Override
    public void run() {
        // A task flagged before its thread runs exits without any listener callback.
        if (interrupted) return;

        boolean success = false;
        DownloadManager2 mgr = DownloadManager2.getInstance(controller.mContext);
        String pathKey = key;
        
        long downloadedSize = 0L;
        long finalSize = 0L;
        try {
            mgr.notifyStart(key, downloadedSize, totalSize);
            if (finalSize > 0 && finalSize == totalSize) {
                success = true;
                throw new IOException("apk has been downloaded susccessfully before");
            }

            ResponseFlags flags = new ResponseFlags();
            LengthHolder lengthHolder = new LengthHolder();
            mInputStream = source.openStream(mId, filePath, mUrl, flags, lengthHolder);
            // A size given by the caller is kept; only a non-positive one is replaced by the
            // length the agent reported.
            if (totalSize <= 0) {
                totalSize = lengthHolder.length;
                if (flags.resumable && downloadedSize > 0L) {
                    downloadedSize = 0L;
                }
            }

            InputStream in = mInputStream;

            outputStream = controller.openOutputStream(pathKey, filePath, flags.resumable);
            if (in == null || outputStream == null) {
                throw new IOException();
            }

            downloadedSize = 0;
            byte[] bytes = new byte[4096];
            int n = 0;
            int chunkCount = 0;
            // With the 4096-byte buffer, progress is reported about every 480 KB (120 × 4096) on
            // Wi-Fi and 160 KB (40 × 4096) otherwise. The first chunk always reports, because
            // chunkCount starts at 0.
            int chunksPerReport = NetworkUtil.isWifi(controller.mContext) ? 120 : 40;
            while (!interrupted) {
                n = readChunk(in, bytes, 0, bytes.length);
                if (n <= 0) break;
                // Checked again so that a chunk read after another task took over is not written.
                if (interrupted) break;
                outputStream.write(bytes, 0, n);
                downloadedSize += n;
                if ((chunkCount++) % chunksPerReport == 0) {
                    mgr.notifyProgress(key, downloadedSize, totalSize);
                }
            }

            outputStream.flush();
            // An interrupted download never counts as successful, even when the byte count
            // matches.
            success = !interrupted && downloadedSize == totalSize;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        finally {
            try {
                if (mInputStream != null) {
                    // Aborting the Apache HTTP stream drops the connection instead of reading out
                    // the rest of the body.
                    if (mInputStream instanceof EofSensorInputStream) {
                        ((EofSensorInputStream)mInputStream).abortConnection();
                    } else {
                        mInputStream.close();
                    }
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (Throwable th) {
            }
        }
        String cachedPath = (String) controller.cachedPaths.get(pathKey);
        // Sent after every run that passes the first check, with the cached path, which may be
        // null, and the interrupted flag.
        mgr.notifyFinished(key, cachedPath, success, interrupted);
        
        // A task replaced by a newer one leaves the newer one registered.
        if (controller.activeTasks.get(key) == this) {
            controller.onTaskFinished(key);
        }
    }
}

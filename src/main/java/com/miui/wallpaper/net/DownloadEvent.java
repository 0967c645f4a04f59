/*
 * Holds one download request's id, numeric type, status and payload, and as an Observable passes
 * each notification to its observers; submit reads the type to route the event.
 */
package com.miui.wallpaper.net;

import java.util.Observable;

public class DownloadEvent extends Observable {

    private boolean enabled = true;
    private String label = null;
    
    private long id = 0L;
    private int type = 0;
    private int status = 0;
    private Object data = null;

    public DownloadEvent(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    /**
     * Marks the object changed first, because Observable delivers nothing otherwise.
     */
    @Override
    public void notifyObservers(Object event) {
        setChanged();
        super.notifyObservers(event);
    }
}

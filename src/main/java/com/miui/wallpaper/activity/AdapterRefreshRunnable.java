/*
 * Runnable that, when run, makes the list page's current adapter redraw from its data.
 */
package com.miui.wallpaper.activity;

class AdapterRefreshRunnable implements Runnable {

    final ListPage owner;

    AdapterRefreshRunnable(ListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adapter.notifyDataSetChanged();
    }

}

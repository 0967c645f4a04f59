/*
 * Runnable that tells the recommend page's list adapter that recItems changed, so the list
 * redraws.
 */
package com.miui.wallpaper.activity;

class NotifyDataRunnable implements Runnable {

    final RecommendPage owner;

    NotifyDataRunnable(RecommendPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recListAdapter.notifyDataSetChanged();
    }

}

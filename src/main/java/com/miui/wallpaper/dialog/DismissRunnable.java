/*
 * Delayed callback that passes the owning ApplyDialog's selected view id, or -1, to that dialog's
 * listener.
 */
package com.miui.wallpaper.dialog;

class DismissRunnable implements Runnable{
	
	final ApplyDialog owner;
	
	DismissRunnable(ApplyDialog owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listener.onApplied(owner.selectedId);
	}
}

/*
 * Callback through which ApplyDialog reports the tapped button's view id, or -1 when no button was
 * tapped.
 */
package com.miui.wallpaper.dialog;

public interface OnApplyListener {
	public void onApplied(int id);
}

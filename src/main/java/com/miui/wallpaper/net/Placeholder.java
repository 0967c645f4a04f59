package com.miui.wallpaper.net;

class Placeholder {

	/**
	 * Creates a new instance of Placeholder.
	 */
	Placeholder() {
		super();
	}

}

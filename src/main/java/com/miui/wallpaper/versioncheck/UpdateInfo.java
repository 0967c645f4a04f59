/*
 * Parsed state of an update server response: whether a newer version is offered, plus its version
 * code, download URL and remark.
 */
package com.miui.wallpaper.versioncheck;

import com.miui.wallpaper.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {

	public UpdateInfo(UpdateChecker owner) {
		this.owner = owner;
		hasUpdate = false;
		toVersion = -1;
		responseParsed = false;
	}

	/**
	 * This expects a JSON object with code 0 and a data object holding newUpdate, and, when that
	 * is true, toVersion, downloadUrl and remark. Other responses leave the fields as they were.
	 */
	final void parseResponse(String response) {
		if (!StringUtil.isEmpty(response)) {
			// The flag is set before the JSON is read, so malformed text still counts as parsed.
			responseParsed = true;
			try {
				JSONObject responseObj = new JSONObject(response);
				if (responseObj != null && responseObj.getInt("code") == 0) {
					JSONObject data = responseObj.getJSONObject("data");
					hasUpdate = data.getBoolean("newUpdate");
					if (hasUpdate) {
						toVersion = data.getInt("toVersion");
						downloadUrl = data.getString("downloadUrl");
						// optString returns an empty string when the remark is missing, while a
						// missing toVersion or downloadUrl stops the parse.
						remark = data.optString("remark");
					}
				}
			} catch (JSONException jsonexception) {
			}
		}
	}

	boolean hasUpdate;
	int toVersion;
	String downloadUrl;
	String remark;
	final UpdateChecker owner;

	/**
	 * Tells UpdateCheckRunnable whether a response arrived at all, whether or not it offered an
	 * update.
	 */
	boolean responseParsed;

}

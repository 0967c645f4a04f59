package com.miui.wallpaper;

import android.os.AsyncTask;

import com.miui.wallpaper.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Uploads one crash report off the main thread, signed with CrashHandler.buildSignature. The code
 * names no crash endpoint, so the report goes to the tracking server's host.
 */
final class CrashReportTask extends AsyncTask<Void, Void, Boolean> {
    private static final String URL_CRASH = "http://tracking.example/crash";

    private final CrashHandler handler;
    private final JSONObject report;

    CrashReportTask(CrashHandler handler, JSONObject report) {
        this.handler = handler;
        this.report = report;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("error", report.toString()));
            String signature = CrashHandler.buildSignature(params);
            String result = HttpHelper.doPost(handler.mContext, URL_CRASH + "?s=" + signature,
                    params, null, null, null);
            return result != null && result.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it builds a JSON
 * report of device and error details, saves it to a timestamped file in the cache "logs/"
 * directory, and may start a CrashReportTask upload. It then waits five seconds, passes the crash
 * to the handler it replaced, and kills the process. init has to be called after construction for
 * any of this to take effect. buildSignature hashes sorted request parameters joined with fixed
 * key text.
 */
package com.miui.wallpaper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.wallpaper.network.TrackingHelper;
import com.miui.wallpaper.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    Context mContext;
    /**
     * This is the handler that was installed before init, and it gets each crash after reporting.
     * It stays null if no earlier handler existed.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    public CrashHandler(Context context){
        mContext = context;
        // Field initializers run before the constructor body, so this assignment replaces the
        // empty default declared further down.
        logDirectory = FileCacheUtil.getCachePath(mContext) + "logs/";
    }
    
    public void init() {
    	try {
    		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            // This check stops a second init call from storing this object as its own delegate,
            // which would make uncaughtException recurse.
            if (currentHandler != this) {
                defaultHandler = currentHandler;
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
    	} catch (Exception e) {
    		Logger.errorWithThrowable("CrashHandler", "Error while setting the default uncaught exception handler", e);
    	}
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	try {
    		reportUncaught(t, e);
    	} catch (Throwable e2) {
    		Logger.errorWithThrowable("CrashHandler", "Unexpected error", e2);
    	}
    	try {
    		// The 5 second pause gives background work, such as the upload task, time to run
    		// before the previous handler, which may kill the process, is called.
    		Thread.sleep(5 * 1000L);
        } catch (final InterruptedException e1) {
        }
    	if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    	
    	// The process is killed even when the previous handler returns normally.
    	android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
    
    public void reportUncaught(final Thread thread, final Throwable throwable) {
        // Type 0 and a null extra are passed, but reportException ignores both.
        reportException(thread, throwable, 0, null);
    }

    public void reportException(Thread thread, final Throwable throwable, final int type,
            final String extra) {
    	// Every report through this path counts as a foreground exception, so the Wi-Fi condition
    	// in saveAndSend never holds it back.
    	saveAndSend(throwable, true);
    }
    
    public void saveAndSend(Throwable throwable, boolean isForegroundException) {
    	JSONObject json = new JSONObject();
        putDeviceInfo(json, mContext);
        putErrorInfo(json, throwable);
        // The log file is written before the network check, so it is saved even when no upload
        // starts.
        saveLogFile(json.toString());
        // An upload needs an available active network. Background exceptions also need that
        // network to be Wi-Fi.
        if (isNetworkAvailable(mContext)
                && (isForegroundException || isWifiConnected(mContext))) {
            new CrashReportTask(this, json).execute((Void[]) null);
        }
    }
    
    public boolean isNetworkAvailable(Context context) {
        // No active network yields false.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            // Only the type of the active network is checked here.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }
    
    private static final String TAG = "XMExceptionHandler";
    
    private static final int LOG_LIMIT = 10;
    
    private String logDirectory = "";
    
    protected void putDeviceInfo(JSONObject json, Context context) {
        try {
            // If the package lookup fails, it fails before any put, so none of the device fields
            // are added.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            json.put("network", getOperatorName(context));
            json.put("device", Build.MODEL);
            json.put("platform", Build.VERSION.RELEASE);
            json.put("build_version", Build.VERSION.INCREMENTAL);
            json.put("package_name", packageInfo.packageName);
            json.put("app_version", packageInfo.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
           
        }
    }
    
    protected void putErrorInfo(JSONObject json, Throwable ex) {
        String exceptionClass;
        String exceptionSourceMethod;
        String stackTrace;
        // Without frames, all three fields get the same placeholder text.
        if (ex.getStackTrace() != null && ex.getStackTrace().length != 0) {
            final Writer writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);

            stackTrace = writer.toString();
            exceptionClass = ex.toString();

            exceptionSourceMethod = ex.getStackTrace()[0].toString();
            // A first frame such as "a.B.run(B.java:12)" is cut at the first '(' and becomes
            // "a.B.run".
            exceptionSourceMethod = exceptionSourceMethod.substring(0, exceptionSourceMethod.indexOf('('));
            
        } else {
            stackTrace = "no Stack Trace info";
            exceptionClass = "no Stack Trace info";
            exceptionSourceMethod = "no Stack Trace info";
        }

        try {
            json.put("error_type", "fc");
            json.put("exception_class", exceptionClass);
            json.put("exception_source_method", exceptionSourceMethod);
            // The key is spelled "stack_track", and this spelling is what ends up in the saved and
            // uploaded JSON.
            json.put("stack_track", stackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private String getOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName();
    }
    
    public static boolean isStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    private void saveLogFile(final String str) {
        // first clear history log, keep the log directory only has at most 10
        // log files
        if (!isStorageMounted())
            return;
        
        final File logDir = new File(logDirectory);
        if (!logDir.exists())
            logDir.mkdirs();

        final File[] logList = logDir.listFiles();
        // At most one file is deleted per crash: the one with the oldest lastModified. With 10
        // files present, one goes, and the new log brings the count back to 10.
        if (logList.length >= LOG_LIMIT) {
            File oldestFile = logList[0];
            for (final File temp : logList) {
                if (temp.lastModified() < oldestFile.lastModified())
                    oldestFile = temp;
            }
            
            oldestFile.delete();
        }

        // The time uses hyphens instead of colons so it can appear in a file name. Two crashes in
        // the same second share a name.
        final String dateFormat = "yyyy-MM-dd HH-mm-ss";
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        final String date = sdf.format(new Date());
        writeTextFile(logDirectory + date + ".log", str);
    }
    
    private static void writeTextFile(final String filePath, final String str) {
        BufferedWriter bw = null;
        try {
            // FileWriter without the append flag replaces any existing file of that name.
            bw = new BufferedWriter(new FileWriter(filePath));
            bw.write(str);
        } catch (IOException e) {
            Log.e(TAG, "write to fc log exception : " + e);
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException ex) {
                    Log.e(TAG, "there is someting wrong in closing BufferedWriter :" + ex);
                }

            }
        }
    }

    // Signs the parameters sorted by name, followed by the app key.
    static String buildSignature(final List<NameValuePair> nvPairs) {
        // The caller's list is sorted in place, so the caller sees it reordered by name.
        Collections.sort(nvPairs, new NameValueComparator());

        boolean isFirst = true;
        final StringBuilder adder = new StringBuilder();

        for (final NameValuePair nvPair : nvPairs) {
            if (!isFirst) {
                adder.append("&");
            }
            isFirst = false;
            // For the pairs b=2 and a=1 this builds "a=1&b=2", and the fixed key text is then
            // added after another '&'.
            adder.append(nvPair.getName()).append("=").append(nvPair.getValue());
        }

        adder.append("&").append("APP_KEY_PART_1");
        adder.append("APP_KEY_PART_2");
        adder.append("APP_KEY_PART_3");


        final byte[] digestBytes = TrackingHelper.getBytes(adder.toString());
        // The Base64 text of these bytes, not the raw string, is what gets hashed with MD5.
        final String digestString = new String(Base64.encode(digestBytes));

        return TrackingHelper.md5(digestString);
    }
}

/*
 * Sends an activation record at most once per calendar day, and holds the signing, hashing and
 * HTTP helpers it uses. activateIfNeeded reads the last activation time from AppPrefs. Unless that
 * time falls on today's date, it starts an ActivateTask, which calls sendActiveRecord in the
 * background. sendActiveRecord collects device, launcher, network, channel and app-version details
 * into a JSON string, Base64-encodes it and sends it through httpPost. httpPost signs the sorted
 * parameters and puts the signature on the URL. The static retryCount is shared with ActivateTask
 * and is included in each record.
 */
package com.miui.wallpaper.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.miui.wallpaper.Base64;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.util.AppUtil;
import com.miui.wallpaper.util.Logger;
import com.miui.wallpaper.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrackingHelper {
    private static final String NETWORK_TAG = "common.network";

    private static final String URL_TRACKING = "http://tracking.example/tracks";
    private static final String CLIENT_ID = "mihome_android";
    private static final String NEW_SECRET_KEY = "YOUR_SIGNING_SECRET";

    /**
     * Counts failed sends since the last success. ActivateTask changes it, and sendActiveRecord
     * reports its current value.
     */
    public static int retryCount = 0;

    public static void activateIfNeeded(Context context) {
        // A stored time of 0 or less means no activation has been recorded yet, so the task is
        // started.
        long lastActiveTime = AppPrefs.getActiveRecordTime(context);
        boolean activatedToday = false;
        if (lastActiveTime > 0) {
            Time lastTime = new Time();
            lastTime.set(lastActiveTime);

            Time now = new Time();
            now.setToNow();
            // Compares calendar fields in the device's current time zone. A record at 23:59
            // followed by a check at 00:01 the next day therefore counts as a new day and sends
            // again.
            if (lastTime.year == now.year && lastTime.month == now.month
                    && lastTime.monthDay == now.monthDay) {
                activatedToday = true;
            }
        }
        if (!activatedToday) {
            new ActivateTask(context).execute();
        }
    }

    public static boolean sendActiveRecord(Context context) {
        boolean result = false;
        // Any exception while gathering or sending is caught here, including the IOException that
        // httpPost rethrows unchecked. In that case the method returns false, and ActivateTask
        // counts it as a retry.
        try {
            boolean themeManagerInstalled = isThemeManagerInstalled(context);
            boolean preferredHome = isPreferredHome(context);
            int networkType = NetworkUtil.getNetworkType(context);

            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            launcherIntent.addCategory("android.intent.category.DEFAULT");

            // Lists the activities that answer the home intent, minus this app's own launcher
            // activities.
            List<ResolveInfo> infos = queryHomeActivities(context, launcherIntent, 0, true);

            StringBuffer sb = new StringBuffer();
            for (ResolveInfo resolveInfo : infos) {
                // Entries with no package name, and one specific listed package, are skipped. The
                // rest are joined with commas, so two launchers give "pkgA,pkgB".
                if (TextUtils.isEmpty(resolveInfo.activityInfo.packageName) ||
                        "com.lbe.security".equals(resolveInfo.activityInfo.packageName))
                    continue;

                if (sb.length() == 0) {
                    sb.append(resolveInfo.activityInfo.packageName);
                } else {
                    sb.append("," + resolveInfo.activityInfo.packageName);
                }
            }
            String otherLauncher = sb.toString();

            List pairs = new ArrayList();

            // Every value, numbers included, is written as a JSON string. Boolean flags become "1"
            // or "0", and retry_count is whatever retryCount holds at this moment.
            String valueToMIUI = "{\"log_type\":\"wallpaper_active\",\"imei\":\"" + getImei(context)
                    + "\",\"device\":\"" + Build.MODEL + "\""
                    + ",\"platform\":\"" + Build.VERSION.RELEASE + "\"" +
                    ",\"isPreferredHome\":\"" + (preferredHome ? 1 : 0) + "\"" +
                    ",\"activeNetworkType\":\"" + networkType + "\"" +
                    ",\"miuiflag\":\"" + (themeManagerInstalled ? 1 : 0) + "\"" +
                    ",\"uuid\":\"" + getUuid(context) + "\"" +
                    ",\"value\":\"YOUR_APP_ID-" + getChannelId(context) + "-"
                    + AppUtil.getVersionName(context) + "-x2\",\"retry_count\":\"" + retryCount
                    + "\",\"otherLauncher\":\"" + otherLauncher + "\"}";

            Logger.info(NETWORK_TAG, "http post to  valueToMIUI=" + valueToMIUI);

            pairs.add(new BasicNameValuePair("t", "miui_wallpaper"));
            // The JSON is sent as UTF-8 bytes passed through Base64, not as plain text.
            pairs.add(new BasicNameValuePair("value", new String(Base64.encode(getBytes(valueToMIUI)))));

            String response = httpPost(context,
                    URL_TRACKING, pairs);

            Logger.verbose(NETWORK_TAG, "miui active record result is: " + response);
            // Any non-empty response counts as success. httpPost returns "" when there is no
            // network and null for an empty URL, and both count as failure.
            result = !isEmpty(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Always returns the same fixed launcher component; the context is not used.
     */
    public static ComponentName getHomeComponent(Context context) {
        return new ComponentName("com.miui.mihome2", "com.android.launcher2.Launcher");
    }

    public static boolean isPreferredHome(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        List<IntentFilter> outFilters = new ArrayList<IntentFilter>();
        List<ComponentName> outActivities = new ArrayList<ComponentName>();
        // Fills outActivities with the components set as preferred defaults. A null package name
        // asks for every package, so a match anywhere means this launcher is a chosen default.
        pkgMgr.getPreferredActivities(outFilters, outActivities, null);
        ComponentName me = getHomeComponent(context);
        for (final ComponentName name : outActivities) {
            if (me.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThemeManagerInstalled(Context context) {
        PackageManager packageManager = context
                .getPackageManager();

        return isPackageInstalled(packageManager, "com.android.thememanager");
    }

    /**
     * A package counts as installed when the package manager knows it, whatever its gids; an
     * unknown package gives false.
     */
    private static boolean isPackageInstalled(PackageManager pm, String pkg) {
        try {
            pm.getPackageGids(pkg);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty device id becomes "", so the JSON never holds the word null here.
        String deviceId = telephonyManager.getDeviceId();
        return isEmpty(deviceId) ? "" : deviceId;
    }

    /**
     * Makes a random UUID on the first call, strips its dashes to 32 hex characters and stores it
     * in AppPrefs. Later calls return the stored value, so the id stays the same across records.
     */
    private static String getOrCreateUuid(Context context) {
        String uuid = AppPrefs.getGuidUuid(context);
        if (isEmpty(uuid)) {
            uuid = java.util.UUID.randomUUID().toString();
            if (uuid != null) {
                uuid = uuid.replace("-", "");
            }
            AppPrefs.setGuidUuid(context, uuid);
        }
        return uuid;
    }

    public static String getUuid(Context context) {
        return getOrCreateUuid(context);
    }

    /**
     * Reads the channelId asset once, joins its lines with no separator and caches the result in
     * AppPrefs. If the asset is missing or unreadable, the exception is swallowed and "" is
     * cached. Because an empty value counts as not cached, each later call reads the asset again.
     */
    public static String getChannelId(Context context) {
        String channelId = AppPrefs.getChannelId(context);
        if (isEmpty(channelId)) {
            AssetManager assetMgr = context.getAssets();
            StringBuffer sb = new StringBuffer();
            try {
                InputStream is = assetMgr.open("channelId");
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                    }
                    reader.close();
                }
            } catch (Exception e) {
            }
            channelId = sb.toString();
            AppPrefs.setChannelId(context, channelId);
        }

        return channelId;
    }

    /**
     * Returns "" when there is no network, null for an empty URL, and otherwise the result of
     * HttpHelper.doPost. Signing sorts params in place, so the caller's list is reordered by name
     * before it is sent. The signature goes on the URL as ?s=, while params are handed to doPost
     * separately.
     */
    public static String httpPost(Context context, String url, List params) {
        if (!isNetworkAvailable(context)) {
            return "";
        }
        String signature = signParams(params);

        String result = null;
        if (!(TextUtils.isEmpty(url))) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                sb.append("?s=").append(signature);
                result = HttpHelper.doPost(context, sb.toString(), params, null, CLIENT_ID,
                        null);
                Logger.info(NETWORK_TAG, "http post to  params=" + params
                        + " result=" + result);
            } catch (IOException e) {
                String msg = "error to call url:" + url + " error:"
                        + e.getMessage();
                Logger.errorWithThrowable(NETWORK_TAG, msg, e);
                // sneakyThrow never returns. It rethrows the original IOException unwrapped even
                // though this method declares no checked exception. The throw keyword only marks
                // that this path ends here.
                throw TrackingHelper.<RuntimeException>sneakyThrow(e);
            }
        }

        return result;
    }

    /**
     * With params, each pair is added as a query parameter in sorted order, followed by s. For
     * example, [b=2, a=1] becomes ?a=1&b=2&s=<signature>. With an empty list, HttpHelper.fetch
     * loads the bare URL.
     */
    public static String httpGet(Uri uri, List params, Context context) {
        if (!isNetworkAvailable(context)) {
            Logger.error(NETWORK_TAG, "没有网络，不进行http连接");
            return "";
        }
        String signature = signParams(params);
        String url = uri.toString();

        String result = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                if (params == null || params.size() == 0) {
                    result = HttpHelper.fetch(context, new URL(url));
                } else {
                    // buildUpon keeps the URI's existing query, and appendQueryParameter encodes
                    // each name and value.
                    Uri.Builder builder = uri.buildUpon();

                    for (int i = 0; i < params.size(); i++) {
                        NameValuePair pair = (NameValuePair) params.get(i);
                        builder.appendQueryParameter(pair.getName(), pair.getValue());
                    }
                    builder.appendQueryParameter("s", signature);

                    url = builder.build().toString();

                    result = HttpHelper.doGet(context, new URL(url), true, CLIENT_ID,
                            "UTF-8", null);
                }
                Logger.info(NETWORK_TAG, "http get from " + url + " result="
                        + result);
            } catch (IOException e) {
                String msg = "error to call url:" + url + " error:"
                        + e.getMessage();
                Logger.errorWithThrowable(NETWORK_TAG, msg, e);
                throw TrackingHelper.<RuntimeException>sneakyThrow(e);
            }
        }

        return result;
    }

    /**
     * Builds "name=value" pairs sorted by name and joined with &, then adds & and the secret key.
     * It Base64-encodes the UTF-8 bytes of that string and returns the uppercase MD5 hex of the
     * encoded text. For example, [t=x, a=y] signs "a=y&t=x&" plus the key. Values are not
     * URL-encoded in this string, so the server must rebuild it the same way.
     */
    public static String signParams(List params) {
        Collections.sort(params, new NameValueComparator());
        StringBuilder sb = new StringBuilder();
        boolean atFront = true;
        for (int i = 0; i < params.size(); i++) {
            NameValuePair param = (NameValuePair) params.get(i);

            if (!atFront) {
                sb.append("&");
            }
            sb.append(param.getName()).append("=").append(param.getValue());
            atFront = false;
        }

        sb.append("&").append(NEW_SECRET_KEY);

        return md5(new String(Base64.encode(getBytes(sb.toString()))));
    }

    public static boolean isNetworkAvailable(Context context) {
        int type = NetworkUtil.getNetworkType(context);
        // Any network type of 0 or more counts as connected.
        return type >= 0;
    }

    /**
     * UTF-8 is always present on Java platforms, so the fallback to the default charset is not
     * reached in practice.
     */
    public static byte[] getBytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }

    public static String md5(String arg) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(getBytes(arg));
            // BigInteger(1, ...) treats the digest as a positive number. %032X then left-pads with
            // zeros to 32 uppercase hex digits, so a digest that starts with a zero byte keeps its
            // leading zeros. The output is uppercase, unlike HashUtil.md5.
            return String.format("%1$032X", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static final boolean isEmpty(String string) {
        return (string == null) || (string.length() == 0);
    }


    /**
     * Returns the package manager's own list, edited in place, rather than a copy.
     */
    public static List queryHomeActivities(Context context,
                                           Intent intent, int flags, boolean excludeSelf) {

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, flags);

        if (excludeSelf) {
            if (null != list) {
                for (Iterator<ResolveInfo> iterator = list.iterator(); iterator
                        .hasNext(); ) {
                    ResolveInfo info = iterator.next();
                    // An entry is removed only when its package is this app and its activity is
                    // one of the two fixed class names. This app's other activities, and other
                    // apps' activities with those names, stay in the list.
                    if (info.activityInfo.packageName.equals(context
                            .getPackageName())
                            && (("com.android.launcher2.Launcher")
                            .equals(info.activityInfo.name) ||
                            ("com.miui.mihom.MiHomeMainActivity")
                                    .equals(info.activityInfo.name))) {
                        iterator.remove();
                    }
                }
            }
        }

        return list;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

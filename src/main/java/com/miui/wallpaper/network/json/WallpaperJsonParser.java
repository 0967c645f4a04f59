/*
 * Turns wallpaper service JSON into model objects and reads response status and timestamps. A
 * response has a responseHeader object with a status and a response array. parseWallpaperSubjects
 * builds one WallpaperGroup per subject entry, and parseWallpaperList builds one flat item list.
 * Both use parseWallpaperItem, which makes each image URL from a root, a size segment taken from
 * this device's screen or thumbnail sizes, and a relative locator. Parse failures are printed and
 * caught, so callers get null or a partial list instead of an exception. CacheWriteObserver uses
 * isResponseOk and getLastModified to decide whether to store a response and with which date.
 */
package com.miui.wallpaper.network.json;

import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.bitmapfun.ImageSizeUtils;
import com.miui.wallpaper.WallpaperApplication;
import com.miui.wallpaper.database.CacheContentDao;
import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.model.WallpaperItem;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperJsonParser {
    /**
     * Returns null for null or empty input. It returns an empty list for a non-200 status or for
     * JSON that fails before the first group. A failure partway through keeps the groups already
     * added.
     */
    public static ArrayList parseWallpaperSubjects(String jsonData) {
        ArrayList groups = null;
        if (jsonData != null && !"".equals(jsonData)) {
            groups = new ArrayList();
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                int status = jsonObject.getJSONObject("responseHeader").getInt("status");
                if (status == HttpStatus.SC_OK) {
                    JSONArray responseArray = jsonObject.getJSONArray("response");
                    int length = responseArray.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject responseItem = responseArray.getJSONObject(index);
                        JSONArray subjectArray = responseItem.getJSONArray("items");
                        WallpaperGroup subject = parseSubject(subjectArray);
                        if (subject != null) {
                            subject.type = 0;
                            // These getters throw when a field is missing, before groups.add runs,
                            // so this group and every later one are dropped.
                            subject.time = responseItem.getLong("timestamp");
                            subject.name = responseItem.getString("subjectName");
                            subject.count = responseItem.getInt("itemsSize");
                            subject.downloadUrlRoot = responseItem.getString("downloadUrlRoot");
                            groups.add(subject);

                            // A plain group has no linkUrl, which reads as empty.
                            String link = responseItem.optString("linkUrl");
                            if (link != null && link.length() > 0) {
                                // parseLinkItem also needs picLoc. If picLoc is missing, the
                                // exception comes after groups.add, so this group stays without
                                // its link entry and later groups are dropped. A link entry takes
                                // index 0, which moves the visible first wallpaper to index 1.
                                subject.items.add(0, parseLinkItem(responseItem));
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * Returns null for null or empty input, a non-200 status or malformed JSON. Otherwise it
     * returns parseItemList's list, which may be partial.
     */
    public static ArrayList parseWallpaperList(String jsonData) {
        ArrayList items = null;
        if (jsonData != null && !"".equals(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                int status = jsonObject.getJSONObject("responseHeader").getInt("status");
                if (status == HttpStatus.SC_OK) {
                    JSONArray responseArray = jsonObject.getJSONArray("response");
                    items = parseItemList(responseArray);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Returns null only for a null array. Only the item at index 0 is marked visible. A bad item
     * stops the loop, but the group keeps the items before it.
     */
    private static WallpaperGroup parseSubject(JSONArray jsonArray) {
        WallpaperGroup group = null;
        if (jsonArray != null) {
            group = new WallpaperGroup();
            group.items = new ArrayList();
            try {
                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    WallpaperItem wallpaper = parseWallpaperItem(jsonObject);
                    wallpaper.setVisible(index == 0);
                    group.items.add(wallpaper);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return group;
    }

    /**
     * Follows the same partial-result rule as parseSubject, but sets no visibility flag.
     */
    private static ArrayList parseItemList(JSONArray jsonArray) {
        ArrayList items = null;
        if (jsonArray != null) {
            items = new ArrayList();
            try {
                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    WallpaperItem wallpaper = parseWallpaperItem(jsonObject);
                    items.add(wallpaper);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Builds a type-1 entry that points at linkUrl, using the group's own name and timestamp.
     * Every URL variant uses the same picLoc image.
     */
    private static WallpaperItem parseLinkItem(JSONObject json) throws JSONException {
        WallpaperItem item = new WallpaperItem();
        item.setType(1);
        item.setName(json.getString("subjectName"));
        item.setDate(json.getLong("timestamp"));
        item.setLink(json.getString("linkUrl"));

        String baseUrl = json.getString("downloadUrlRoot");
        // A root of "r" or "r/" both become "r/", so the paths below never get a doubled or
        // missing slash.
        baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String relativePath = json.getString("picLoc");

        // These sizes are read from the application instance on every call, not once per response.
        int screenWidth = ImageSizeUtils.getScreenWidth(WallpaperApplication.instance);
        int screenHeight = ImageSizeUtils.getScreenHeight(WallpaperApplication.instance);
        int primaryThumbWidth = DefaultImageConfig.getPrimaryThumbSize(WallpaperApplication.instance).width;
        int secondaryThumbWidth = DefaultImageConfig.getSecondaryThumbSize(WallpaperApplication.instance).width;

        // With root "r/", screen height 1920 and picLoc "a.jpg", url is "r/jpeg/h1920q80/a.jpg"
        // and highUrl is "r/jpeg/h1920/a.jpg". The q80 segment is the only difference between the
        // two.
        item.setUrl(baseUrl + "jpeg/h" + screenHeight + "q80/" + relativePath);
        item.setHighUrl(baseUrl + "jpeg/h" + screenHeight + "/" + relativePath);
        // The width-based variants differ by width: bestUrl uses the primary thumbnail width,
        // lockUrl and highLockUrl use the screen width, and thumbnail uses the secondary thumbnail
        // width.
        item.setBestUrl(baseUrl + "jpeg/w" + primaryThumbWidth + "q80/" + relativePath);
        item.setLockUrl(baseUrl + "jpeg/w" + screenWidth + "q80/" + relativePath);
        item.setHighLockUrl(baseUrl + "jpeg/w" + screenWidth + "/" + relativePath);
        item.setThumbnail(baseUrl + "jpeg/w" + secondaryThumbWidth + "q80/" + relativePath);
        return item;
    }

    /**
     * Builds a type-0 wallpaper. desktopLocator feeds url, highUrl, bestUrl and thumbnail, and
     * lockscreenLocator feeds lockUrl and highLockUrl.
     */
    private static WallpaperItem parseWallpaperItem(JSONObject json) throws JSONException {
        WallpaperItem item = new WallpaperItem();
        item.setType(0);
        // Every field is required. getString and getLong throw JSONException when one is missing,
        // and the list parsers catch it.
        item.setId(json.getString("id"));
        item.setName(json.getString("name"));
        item.setAuthor(json.getString("uploaderName"));
        item.setDate(json.getLong("uploadTime"));

        String baseUrl = json.getString("downloadUrlRoot");
        baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String desktopLocator = json.getString("desktopLocator");
        String lockscreenLocator = json.getString("lockscreenLocator");

        int screenWidth = ImageSizeUtils.getScreenWidth(WallpaperApplication.instance);
        int screenHeight = ImageSizeUtils.getScreenHeight(WallpaperApplication.instance);
        int primaryThumbWidth = DefaultImageConfig.getPrimaryThumbSize(WallpaperApplication.instance).width;
        int secondaryThumbWidth = DefaultImageConfig.getSecondaryThumbSize(WallpaperApplication.instance).width;

        // Desktop and lock variants can point at different images. For example, desktopLocator
        // "d.jpg" gives url "r/jpeg/h1920q80/d.jpg", while lockscreenLocator "l.jpg" with screen
        // width 1080 gives lockUrl "r/jpeg/w1080q80/l.jpg".
        item.setUrl(baseUrl + "jpeg/h" + screenHeight + "q80/" + desktopLocator);
        item.setHighUrl(baseUrl + "jpeg/h" + screenHeight + "/" + desktopLocator);
        item.setBestUrl(baseUrl + "jpeg/w" + primaryThumbWidth + "q80/" + desktopLocator);
        item.setLockUrl(baseUrl + "jpeg/w" + screenWidth + "q80/" + lockscreenLocator);
        item.setHighLockUrl(baseUrl + "jpeg/w" + screenWidth + "/" + lockscreenLocator);
        item.setThumbnail(baseUrl + "jpeg/w" + secondaryThumbWidth + "q80/" + desktopLocator);
        return item;
    }

    /**
     * Null or empty input gives false. When errcode is present it alone decides, so errcode 500
     * with status 200 gives false. Malformed JSON, or a header with neither field, also gives
     * false.
     */
    public static boolean isResponseOk(String jsonData) {
        boolean res = true;
        if (jsonData == null || "".equals(jsonData)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int errcode = jsonObject.getJSONObject("responseHeader").getInt("errcode");
            res = errcode == 200;
        } catch (Exception error) {
            // Without an "errcode" the "status" field decides.
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                int status = jsonObject.getJSONObject("responseHeader").getInt("status");
                return status == HttpStatus.SC_OK;
            } catch(JSONException exception) {
                error.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            res = false;
        }
        return res;
    }

    /**
     * Returns responseHeader.lastModified. It returns -1 for a null url, null or empty data,
     * malformed JSON or a missing field.
     */
    public static long getLastModified(String url, String jsonData) {
        long modifiedInfo = -1L;
        if (url == null || jsonData == null || "".equals(jsonData)) {
            return modifiedInfo;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            modifiedInfo = jsonObject.getJSONObject("responseHeader").getLong("lastModified");
            // Only a negative header value is replaced, and only for a URL the cache DAO
            // recognizes. Zero or a positive value is kept as sent.
            if (modifiedInfo < 0L && CacheContentDao.isCacheUrl(url)) {
                modifiedInfo = CacheContentDao.parseTime(url);
            }
        } catch (JSONException error) {
            error.printStackTrace();
            modifiedInfo = -1L;
        } catch (RuntimeException error) {
            error.printStackTrace();
            modifiedInfo = -1L;
        }
        return modifiedInfo;
    }
}

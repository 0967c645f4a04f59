/*
 * Shows a full-screen, swipeable preview of a wallpaper list handed over by PreviewCacheReceiver,
 * keeping the current page and its two neighbours bound in WallpaperView and releasing images once
 * they fall two steps behind. Swipes, taps and image loads come back through helper objects
 * (PreviewWallpaperListener, PreviewGestureListener, PageImageCallback and others) that call
 * package-visible methods such as goNext, goPrevious, onPageLoaded and setControlsVisible.
 * currentIndex and currentWallpaper are the shared state that every refresh reads. onCreate must
 * load the list and create mHandler and imageFetcher before initViews, because initViews ends in
 * updateCurrent, which uses all three. Buttons apply, like, unlike or share the current wallpaper,
 * and in "all" mode more items are requested as the user nears the end.
 */
package com.miui.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageWorker;
import com.miui.bitmapfun.RecyclingDrawable;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.download.cache.WallpaperCache;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.network.TrackingHelper;
import com.miui.wallpaper.receiver.PreviewCacheReceiver;
import com.miui.wallpaper.util.StringUtil;
import com.miui.wallpaper.view.HorzontalSliderView;
import com.miui.wallpaper.view.SliderCallback;
import com.miui.wallpaper.view.WallpaperListener;
import com.miui.wallpaper.view.WallpaperView;

import org.apache.http.message.BasicNameValuePair;

import theme.content.res.LockTargetTwo;
import theme.home.app.browser.service.LockTargetOne;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WallpaperPreviewActivity extends Activity implements
        android.view.View.OnClickListener {

    static final String TAG = com.miui.wallpaper.activity.WallpaperPreviewActivity.class
            .getSimpleName();
    /**
     * The what code of the message updateLoveState posts to mHandler; arg1 is 1 when the current
     * wallpaper is liked and 0 otherwise.
     */
    static final int MSG_LOVE_RET = 1;

    private boolean showAll = false;
    private boolean showBest = false;
    /**
     * Holds WallpaperItem objects. It is null before onCreate assigns it, and goNext and
     * updateCurrent check for that.
     */
    List wallpapers;
    /**
     * Absolute index of the shown page; every relative position -1, 0 or 1 used by the page
     * methods is added to it.
     */
    int currentIndex;
    /**
     * The index the activity opened at. loadPageImage uses the best image as a placeholder only
     * for this page, and only when showBest is set.
     */
    private int initialIndex;
    private WallpaperItem currentWallpaper;
    private boolean needsRefresh = false;

    /**
     * Set true before loadItems runs; while it is true, loadMoreIfNeeded starts no second request.
     */
    boolean loadingMore;
    boolean applyingWallpaper = false;

    WallpaperView wallpaperView;
    private HorzontalSliderView slider;
    TextView loveView;
    TextView applyView;
    TextView shareView;

    Animation pushUpAnimation;
    Runnable animationRunnable;

    LockTargetTwo lockWallpaperHolder;
    LockTargetOne homeWallpaperHolder;

    Handler mHandler;
    private GestureDetector gestureDetector;
    private ImageWorker imageFetcher;
    private int screenWidth;
    private int screenHeight;
    /**
     * Twice the screen width. Desktop mode binds bitmaps at this width, and lock screen mode binds
     * them at screenWidth.
     */
    private int fullWidth;
    private boolean lockScreenMode;
    /**
     * Records whether the view was centered when hideDetails ran.
     */
    boolean wasZoomed;

    AnimationState animationState;

    /**
     * Flipped by toggleDetails and cleared by a back press; it decides whether the next toggle
     * hides the mask or the details.
     */
    private boolean detailsShown = false;

    ImageView maskView;
    private View operatorArea;
    private TextView authorView;
    private TextView nameView;

    /**
     * Signs the id and the current time with TrackingHelper and puts the signature into the query
     * as the token. If signing throws, the trace is printed and token keeps its initial value.
     */
    private String getLikeUrl(String wid) {

        String token = "";
        try {
            token = TrackingHelper.signParams(new ArrayList(Arrays.asList(new BasicNameValuePair("id", wid),
                    new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(
                "http://market.example/thm/millionwp/like?id=%1$s&token=%2$s",
                wid, token);
    }

    /**
     * Uses the default duration of 200 ms.
     */
    private Animation createAnimation(boolean fade, boolean showing,
            int offsetX, int offsetY) {
        return createAnimation(fade, showing, offsetX, offsetY, 200);
    }

    /**
     * With fade set, a showing animation goes from alpha 0 to 1 and a hiding one from 1 to 0.
     * Otherwise a showing animation slides from the offset to 0 and a hiding one slides from 0 to
     * the offset; for example, offsetX 720 gives fromX 720 and toX 0 when showing, and fromX 0 and
     * toX 720 when hiding.
     */
    private Animation createAnimation(boolean fade, boolean showing,
            int offsetX, int offsetY, long duration) {
        Animation animation;
        if (fade) {
            float fromAlpha = showing ? 0.0F : 1.0F;
            animation = new AlphaAnimation(fromAlpha, 1.0F - fromAlpha);
        } else {
            int fromX = showing ? offsetX : 0;
            int toX = offsetX - fromX;
            int fromY = showing ? offsetY : 0;
            int toY = offsetY - fromY;
            animation = new TranslateAnimation(fromX, toX, fromY, toY);
        }
        animation.setDuration(duration);
        return animation;
    }

    /**
     * The result flag picks the success or failure string; the extra "" is passed as a format
     * argument.
     */
    public static void showApplyWallpaperToast(Context context, boolean result) {
        Toast.makeText(
                context,
                context.getString(
                        (result) ? R.string.apply_wallpaper_success_message
                                : R.string.apply_wallpaper_failed_message, ""),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks loadPageImage for a drawable and for whether the full image is still loading. It pushes
     * the result to WallpaperView only when there is a drawable, the slot holds another index, or
     * the slot is not ready, so a ready slot that already shows this index is not cleared when
     * nothing is cached. For the current page it also updates the slider.
     */
    private void refreshPage(int relativePos) {
        boolean needsLoading = true;
        Pair pair = loadPageImage(relativePos, needsLoading);
        boolean needsAnimation = false;
        if (pair != null) {
            needsAnimation = ((Boolean) pair.second).booleanValue();
        }

        BitmapDrawable drawable = null;
        if (pair != null) {
            drawable = (BitmapDrawable) pair.first;
        }

        // Absolute index; for example, currentIndex 5 and relativePos -1 give 4.
        int pos = currentIndex + relativePos;

        if ((drawable != null)
                || (wallpaperView.getPartId(relativePos) != pos)
                || (!(wallpaperView.isPartReady(relativePos)))) {
            // Out-of-range positions are still set, with inBound false and no bitmap.
            boolean inBound = (pos >= 0) && (pos < wallpapers.size());
            Bitmap bmp = null;
            if ((drawable != null) && (drawable.getBitmap() != null)) {
                // Marked as shown; releaseImages clears what this marks.
                ((RecyclingDrawable) drawable).setIsDisplayed(true);
                bmp = drawable.getBitmap();
            }
            wallpaperView.setPartBitmap(relativePos, bmp, pos, inBound, needsAnimation);
        }

        if (relativePos == 0) {
            // The slider shows only for a real image that is no longer loading and only while the
            // view is not centered.
            boolean visible = (drawable != null) && (!needsAnimation)
                    && (!wallpaperView.isCentered());
            setSliderVisible(visible);
        }
    }

    /**
     * True only for the current page and its direct neighbours; with currentIndex 5, positions 4
     * to 6 are nearby and 7 is not.
     */
    final boolean isNearby(int pos) {
        int dist = pos - currentIndex;
        if ((dist < -1) || (dist > 1)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null outside the list, which is how loadPageImage yields null for the slots before
     * the first item and after the last.
     */
    private WallpaperItem getWallpaper(int relativePos) {
        int pos = currentIndex + relativePos;
        if ((pos < 0) || (pos >= wallpapers.size())) {
            return null;
        }

        return (WallpaperItem) wallpapers.get(pos);
    }

    /**
     * Clears the displayed mark on the full, thumbnail and best drawables of one item, where
     * cached, undoing the mark refreshPage sets. Indexes outside the list are ignored, so callers
     * may pass currentIndex - 1 or + 1 at either end.
     */
    private void releaseImages(int pos) {
        if ((pos < 0) || (pos >= wallpapers.size())) {
            return;
        }

        WallpaperItem wallpaper = (WallpaperItem) wallpapers.get(pos);
        BitmapDrawable drawable = imageFetcher.getCachedDrawable(wallpaper.getUrl());
        if (drawable != null) {
            ((RecyclingDrawable) drawable).setIsDisplayed(false);
        }
        drawable = imageFetcher.getCachedDrawable(wallpaper.getThumbnail());
        if (drawable != null) {
            ((RecyclingDrawable) drawable).setIsDisplayed(false);
        }
        drawable = imageFetcher.getCachedDrawable(wallpaper.getBestUrl());
        if (drawable != null) {
            ((RecyclingDrawable) drawable).setIsDisplayed(false);
        }
    }

    /**
     * Requests one batch of items starting at offset through WallpaperCache and hands the result
     * to an ItemsLoadCallback bound to this activity.
     */
    private void loadItems(int offset) {
        WallpaperCache.getInstance(this).fetchIfNotPending(0, 0, buildItemsUrl(offset),
                false, new ItemsLoadCallback(this));
    }

    /**
     * The batch length is fixed at 20; offset 30 asks for the items from 30 on.
     */
    private String buildItemsUrl(int offset) {
        return String
                .format("http://market.example/thm/millionwp/items?offset=%1$d&len=%2$d",
                        Integer.valueOf(offset),
                        Integer.valueOf(20));
    }

    public static void showApplyLockToast(Context context, boolean result) {
        Toast.makeText(
                context,
                context.getString(
                        (result) ? R.string.apply_lock_success_message
                                : R.string.apply_lock_failed_message, ""),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies only when the full image is already in the memory cache; otherwise it shows the wait
     * toast and returns without starting a load.
     */
    private void applyWallpaper(WallpaperItem wallpaper) {
        if (wallpaper == null) {
            return;
        }

        BitmapDrawable drawable = imageFetcher.getCachedDrawable(wallpaper.getUrl());
        if (drawable == null) {
            Toast.makeText(this,
                    R.string.apply_wallpaper_wait,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The cached image is fetched again through imageFetcher so that WallpaperApplyCallback
        // receives it.
        imageFetcher.loadImage(1001, wallpaper.getUrl(), new WallpaperApplyCallback(this));

        // The lock screen image is only needed when a theme service is bound
        if ((lockWallpaperHolder != null) || (homeWallpaperHolder != null)) {
            String lockUrl = wallpaper.getLockUrl();
            // Missing from the file cache only triggers the download toast; the lock image is
            // still requested on the next line.
            if (FileCacheUtil.getCachedFilePath(lockUrl, this) == null) {
                Toast.makeText(this, getString(R.string.download_lock_message),
                        Toast.LENGTH_SHORT).show();
            }
            imageFetcher.loadImage(1001, lockUrl, new LockApplyCallback(this,
                    wallpaper));
        }
    }

    /**
     * Sends a signed like request for the item; LikeRequestCallback receives the item along with
     * the response.
     */
    private void loveWallpaper(WallpaperItem wallpaper) {
        if (wallpaper != null) {
            WallpaperCache.getInstance(this).fetchIfNotPending(0, 0, getLikeUrl(wallpaper.getId()),
                    true, new LikeRequestCallback(this, wallpaper));
        }
    }

    /**
     * Reads the screen size in pixels and sets the bitmap size: a 1080×1920 screen gives 2160×1920
     * in desktop mode and 1080×1920 in lock screen mode. hasMask returns false, so the view starts
     * uncentered and the slider starts visible.
     */
    private void initViews() {
        Point size = new Point();
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        size.x = dm.widthPixels;
        size.y = dm.heightPixels;
        screenWidth = size.x;
        this.fullWidth = (2 * size.x);
        screenHeight = size.y;

        wallpaperView = ((WallpaperView) findViewById(R.id.wallpaperView));
        wallpaperView.setOnWallpaperListener(createWallpaperListener());
        wallpaperView.setBitmapSize(this.fullWidth, screenHeight);
        wallpaperView.setCentered(hasMask());

        slider = ((HorzontalSliderView) findViewById(R.id.slider));
        slider.setOnSliderListener(createSliderListener());
        slider.setVisibility((!lockScreenMode && !wallpaperView.isCentered()) ? View.VISIBLE
                : View.INVISIBLE);

        gestureDetector = new GestureDetector(this, new PreviewGestureListener(
                this));

        maskView = ((ImageView) findViewById(R.id.previewMask));
        maskView.setVisibility(View.INVISIBLE);
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);

        findViewById(R.id.wallpaper_back).setOnClickListener(this);
        findViewById(R.id.wallpaper_lockscreen).setOnClickListener(this);

        loveView = ((TextView) findViewById(R.id.wallpaper_love));
        loveView.setOnClickListener(this);

        applyView = ((TextView) findViewById(R.id.wallpaper_apply));
        applyView.setOnClickListener(this);

        shareView = ((TextView) findViewById(R.id.wallpaper_share));
        shareView.setOnClickListener(this);

        operatorArea = findViewById(R.id.operatorArea);
        authorView = (TextView) findViewById(R.id.wallpaper_author);
        nameView = (TextView) findViewById(R.id.wallpaper_name);

        // Must come after every findViewById above, because it sets the mask image and refreshes
        // page 0; updateCurrent then binds all three pages.
        setLockScreenMode(false);

        updateCurrent();
    }

    /**
     * Shares only when the full image is in the file cache. If the path is known but the file is
     * gone, the intent carries text only.
     */
    private void shareWallpaper() {
        String imagePath = FileCacheUtil.getCachedFilePath(
                currentWallpaper.getUrl(), this);

        if (imagePath == null) {
            Toast.makeText(this, R.string.share_fail,
                    Toast.LENGTH_LONG).show();
        } else {
            File imageFile = new File(imagePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources()
                    .getString(R.string.share_title));

            String shareContent = getString(R.string.share_text);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            shareIntent.putExtra("sms_body", shareContent);
            // NEW_TASK lets the chooser start in its own task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (imageFile.exists()) {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            } else {
                shareIntent.setType("text/plain");
            }
            startActivity(Intent.createChooser(
                    shareIntent,
                    this.getResources().getString(
                            R.string.choose_share_way)));
        }
    }

    private void applyCurrent() {
        applyWallpaper(currentWallpaper);
    }

    private boolean hasMask() {
        return false;
    }

    /**
     * Unliking is local only: it clears the item's flag, deletes its database row if one exists,
     * and lets updateLoveState re-read the state and post it.
     */
    private void unloveWallpaper(WallpaperItem wallpaper) {
        if (wallpaper != null) {

            wallpaper.setChecked(false);
            if (WallPaperDao.getById(wallpaper.getId()) != null)
                WallPaperDao.delete(wallpaper.getId());
            updateLoveState();
            Toast.makeText(this, R.string.love_cancel,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void clearCallbacks() {

    }

    /**
     * Refreshes the current page first and then both neighbours, with one invalidate for all
     * three.
     */
    private synchronized void refreshAllPages() {
        refreshPage(0);
        refreshPage(1);
        refreshPage(-1);
        wallpaperView.invalidate();
    }

    private void refreshCurrent() {
        refreshAllPages();
    }

    private void updateInfoText() {
        if (currentWallpaper != null) {
            // The author label is always shown, followed by the author's name when it is not
            // empty.
            authorView.setText(getString(R.string.wallpaper_author)
                    + (StringUtil.isEmpty(currentWallpaper.getAuthor()) ? "" : currentWallpaper.getAuthor()));
            nameView.setText(StringUtil.isEmpty(currentWallpaper.getName()) ? "" : currentWallpaper.getName());
        }

    }

    private WallpaperListener createWallpaperListener() {
        return new PreviewWallpaperListener(this);
    }

    private SliderCallback createSliderListener() {
        return new PreviewSliderListener(this);
    }

    /**
     * Records the zoom state and un-centers the view if needed. It then slides the mask in from
     * its own width to 0 over 400 ms, with MaskInListener attached, and hides the operator area
     * and slider.
     */
    private void hideDetails() {
        wasZoomed = wallpaperView.isCentered();
        if (wasZoomed) {
            wallpaperView.setCenteredAnimated(!wasZoomed);
        }

        Animation zoomAnim = createAnimation(false, true, maskView.getWidth(),
                0, 400);
        zoomAnim.setAnimationListener(new MaskInListener(
                this));
        setOperatorVisible(false);
        setSliderVisible(false);
        maskView.startAnimation(zoomAnim);
    }

    /**
     * Loads more only in "all" mode, within 5 items of the end, and when no load is running. With
     * 30 items, loading starts at index 24 and asks for offset 30, the first item not yet held.
     */
    private void loadMoreIfNeeded() {
        // Clamped so that an empty list gives 0 rather than -1.
        int lastIndex = wallpapers.size() - 1;
        if (lastIndex < 0) {
            lastIndex = 0;
        }

        if (!(showAll)
                || (currentIndex < lastIndex - 5)
                || (loadingMore))
            return;

        loadingMore = true;
        loadItems(wallpapers.size());
    }

    final void goPrevious() {
        if (currentIndex > 0) {
            // farIndex is taken before moving, so it is the page two steps ahead after the move.
            // For example, going from 5 to 4 releases 6 and leaves 3 to 5 bound.
            int farIndex = currentIndex + 1;
            currentIndex -= 1;

            // Runs before releaseImages, so the new neighbours are bound before the page two steps
            // behind is released.
            updateCurrent();
            loadMoreIfNeeded();
            releaseImages(farIndex);
        }
    }

    /**
     * Does nothing on the last item; loadMoreIfNeeded may then extend the list so that later calls
     * can move on.
     */
    final void goNext() {
        if (wallpapers != null) {
            int count = wallpapers.size();
            if (currentIndex < count - 1) {
                // Going from 5 to 6 releases 4, so only the pages next to the new current one keep
                // their images.
                int farIndex = currentIndex - 1;
                currentIndex += 1;

                updateCurrent();
                loadMoreIfNeeded();
                releaseImages(farIndex);
            }
        }
    }

    /**
     * currentIndex must lie within wallpapers, because the item is read without a bounds check.
     * The step order is: info text, then pages, then love state.
     */
    private void updateCurrent() {
        if (wallpapers != null) {
            currentWallpaper = ((WallpaperItem) wallpapers.get(currentIndex));

            updateInfoText();
            refreshCurrent();
            updateLoveState();
        }
    }

    /**
     * An item counts as liked only when its database row exists and is checked. The result is
     * written back to currentWallpaper and posted to mHandler as MSG_LOVE_RET.
     */
    final void updateLoveState() {
        if (currentWallpaper != null) {

            WallpaperItem wallpaper = WallPaperDao.getById(currentWallpaper
                    .getId());
            Message msg = mHandler.obtainMessage(MSG_LOVE_RET);
            if ((wallpaper != null) && wallpaper.isChecked()) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }

            currentWallpaper.setChecked(msg.arg1 == 1);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created with the activity, so bindThemeServices and unbindThemeServices use the same
     * connection objects.
     */
    private ServiceConnection themeManagerConnection = new ThemeManagerConnection(this);

    private ServiceConnection themeServiceConnection = new ThemeServiceConnection(this);

    /**
     * Binds two services by intent action, each in its own try, so a failure on the first still
     * lets the second bind.
     */
    private void bindThemeServices() {
        try {
            Intent localIntent = new Intent(
                    "miui.mihome.app.resourcebrowser.service.IThemeManagerService");
            bindService(localIntent, themeManagerConnection,
                    BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent localIntent = new Intent("com.miui.service.THEME");
            bindService(localIntent, themeServiceConnection,
                    BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbindThemeServices() {
        // Each unbind has its own try, so a failed first one does not leave the second bound.
        try {
            unbindService(themeManagerConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unbindService(themeServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null outside the list, or else a Pair of drawable and loading flag. A cached full
     * image gives (image, false). An uncached one starts a PageImageCallback load and sets the
     * flag to needsProgress. In lock screen mode the lock image URL is used instead of the full
     * one.
     */
    private Pair loadPageImage(int relativePos, boolean needsProgress) {
        WallpaperItem wallpaper = getWallpaper(relativePos);
        if (wallpaper == null) {
            return null;
        }

        int pos = currentIndex + relativePos;
        String url = "";

        if (lockScreenMode) {
            url = wallpaper.getLockUrl();
        } else {
            url = wallpaper.getUrl();
        }

        boolean needsAnimation = false;

        BitmapDrawable drawable = imageFetcher.getCachedDrawable(url);
        if (drawable == null) {
            imageFetcher.loadImage(1001, url, new PageImageCallback(
                    this, pos));
            needsAnimation = needsProgress;
        }

        // While the full image loads, fall back to a cached thumbnail
        if ((needsAnimation) && (drawable == null)) {
            // For example, with initialIndex 3 and showBest set, page 3 falls back to the best
            // image and page 4 falls back to its thumbnail.
            url = (initialIndex == pos) && (this.showBest) ? wallpaper.getBestUrl()
                    : wallpaper.getThumbnail();
            drawable = imageFetcher.getCachedDrawable(url);
        }

        // drawable is still null here when neither the full image nor the thumbnail is cached.
        return new Pair(drawable, needsAnimation);
    }

    /**
     * Handles the end of a page load for absolute index pos. A success refreshes all three slots
     * only when pos is within one page of the current one. A failure shows a toast only for the
     * current page, so failed preloads of neighbours stay silent.
     */
    final void onPageLoaded(int pos, boolean result) {
        boolean isCurrent = currentIndex == pos;
        if (result) {
            if (isNearby(pos)) {
                refreshAllPages();
            }
            if (isCurrent)
                updateInfoText();
        } else {
            if (isCurrent) {
                Toast.makeText(this, R.string.online_no_network,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the runnable and the push-up animation once and reuses them. Each call hides the
     * three buttons and posts the runnable 300 ms later; onPause removes it.
     */
    private void startAnimation() {
        // The button animation is skipped on this device model
        if (!("HUAWEI C8860E".equals(Build.MODEL))) {
            if (pushUpAnimation == null) {
                animationRunnable = new ButtonsAnimationRunnable(this);
                pushUpAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.push_up_in);
                pushUpAnimation.setInterpolator(new DecelerateInterpolator());
                pushUpAnimation.setAnimationListener(new ButtonsAnimationListener(
                        this));
            }

            loveView.setVisibility(View.INVISIBLE);
            applyView.setVisibility(View.INVISIBLE);
            shareView.setVisibility(View.INVISIBLE);
            animationState = null;
            mHandler.postDelayed(animationRunnable, 300);
        }
    }

    /**
     * Swaps the mask image and the bitmap width for the mode. Only the current page is reloaded
     * here, so the neighbours keep their old binding until the next refreshAllPages.
     */
    final void setLockScreenMode(boolean lockScreenEnable) {
        this.lockScreenMode = lockScreenEnable;
        if (lockScreenMode) {
            maskView.setImageResource(R.drawable.wallpaper_detail_lockscreen_mask);
        } else {
            maskView.setImageResource(R.drawable.wallpaper_detail_desktop_mask);
        }

        int width = lockScreenMode ? screenWidth : fullWidth;
        wallpaperView.setBitmapSize(width, screenHeight);
        refreshPage(0);

        wallpaperView.invalidate();
    }

    /**
     * Ignored while the view is moving, unless lock screen mode is on. detailsShown flips only
     * after the matching branch has run.
     */
    private void toggleDetails(boolean restoreOnEnd) {

        if ((!(wallpaperView.isIdle())) && (!(lockScreenMode)))
            return;
        if (detailsShown) {
            hideMask(restoreOnEnd);
        } else {
            hideDetails();
        }
        detailsShown = (!(detailsShown));
    }

    private void hideMask(boolean restoreOnEnd) {
        maskView.setVisibility(View.INVISIBLE);
        // Slides the mask from 0 out to its own width over 300 ms.
        Animation zoomAnim = createAnimation(false, false, maskView.getWidth(),
                0, 300);
        // Only the true path attaches MaskOutListener. Back press passes true, and toggleDetails
        // passes its restoreOnEnd flag.
        if (restoreOnEnd) {
            zoomAnim.setAnimationListener(new MaskOutListener(this));
        }
        maskView.startAnimation(zoomAnim);
    }

    /**
     * A request to show is refused while the view is centered or moving. Otherwise the details
     * toggle with restoreOnEnd set and the slider follows.
     */
    final void setControlsVisible(boolean visible) {
        if ((visible) && ((wallpaperView.isCentered()) || (!(wallpaperView.isIdle()))))
            return;
        toggleDetails(true);
        setSliderVisible(visible);
    }

    /**
     * Animates only on a real change, so repeated calls do not restart the fade. The lock screen
     * button's visibility follows the slider.
     */
    final void setSliderVisible(boolean visible) {
        int oldVisibility = slider.getVisibility();
        int newVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (oldVisibility != newVisibility) {
            slider.startAnimation(createAnimation(true, visible, 0, 0));

            findViewById(R.id.wallpaper_lockscreen).setVisibility(
                    visible ? View.VISIBLE : View.INVISIBLE);
            slider.setVisibility(newVisibility);
        }
    }

    final void setOperatorVisible(boolean visible) {
        operatorArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the details are shown, back closes them instead of leaving the activity.
        if (detailsShown) {
            hideMask(true);
            detailsShown = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wallpaper_back:
            finish();
            break;
        case R.id.wallpaper_lockscreen:
            setLockScreenMode(true);
            toggleDetails(false);
            break;
        case R.id.wallpaper_love:
            // A liked item is unliked locally; otherwise a like request is sent over the network.
            if (currentWallpaper.isChecked()) {
                unloveWallpaper(currentWallpaper);
                break;
            } else {
                loveWallpaper(currentWallpaper);
                break;
            }
        case R.id.wallpaper_apply:
            applyCurrent();
            break;
        case R.id.wallpaper_share:
            shareWallpaper();
            break;
        default:
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onCreate(savedInstanceState);
        // When both extras are set, "all" takes precedence over "best" in choosing the list code.
        wallpapers = PreviewCacheReceiver.getPreviewList(getIntent().getBooleanExtra("all", false) ? 100
                : (getIntent().getBooleanExtra("best", false) ? 101 : 102), this);
        // The receiver hands an empty list where there is none.
        if (wallpapers.isEmpty()) wallpapers = null;
        if (wallpapers == null) {
            finish();
            return;
        }
        showAll = getIntent().getBooleanExtra("all", false);
        showBest = getIntent().getBooleanExtra("best", false);
        // The index extra is used as given and must fall within the list, because updateCurrent
        // reads it without a bounds check.
        initialIndex = currentIndex = getIntent().getIntExtra("index", 0);

        mHandler = new PreviewHandler(this);

        imageFetcher = ImageWorker.getInstance(this);
        imageFetcher.setPauseWork(false);

        setContentView(R.layout.activity_wallpaper_detail);

        initViews();

        bindThemeServices();

        startAnimation();

        refreshAllPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCallbacks();

        unbindThemeServices();
    }

    @Override
    public void onPause() {
        // When finishing, the current page and both neighbours are released. Image work is always
        // paused and the cache flushed; onResume undoes the pause.
        super.onPause();
        mHandler.removeCallbacks(animationRunnable);
        if (this.isFinishing()) {
            releaseImages(currentIndex);
            releaseImages(currentIndex - 1);
            releaseImages(currentIndex + 1);
        }
        imageFetcher.setPauseWork(true);
        imageFetcher.flushCache();

    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setPauseWork(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the pages that onStop reset in the view.
        if (needsRefresh) {
            needsRefresh = false;
            refreshAllPages();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        needsRefresh = true;
        // imageFetcher is null only when onCreate returned early, in which case wallpaperView was
        // never found.
        if (imageFetcher != null) {
            wallpaperView.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if ((wallpaperView == null) || (!(wallpaperView.isReady())))
            return handled;

        if ((gestureDetector != null) && (gestureDetector.onTouchEvent(event))) {
            handled = true;
        }

        // The view learns the finger lifted even when the detector did not
        // consume the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            wallpaperView.settleScroll();
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

}

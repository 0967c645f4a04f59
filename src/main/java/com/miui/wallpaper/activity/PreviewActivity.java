/*
 * Full-screen wallpaper preview that pages through a list of WallpaperItem entries around
 * currentIndex, showing the current page and its two neighbours in a WallpaperView. onCreate only
 * reads intent extras and starts a background list load; init inflates and wires the views, starts
 * a second worker thread and schedules the operation-bar entrance animation. Page images come from
 * the shared ImageWorker: refreshPage asks loadPageDrawable for an in-memory drawable, and what is
 * missing is loaded with callbacks that report back through onPageLoaded. Buttons favour, share
 * and apply the desktop image, and apply the lock-screen image too when any of the three lock
 * targets is set.
 */
package com.miui.wallpaper.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.text.TextUtils;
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

import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageSizeUtils;
import com.miui.bitmapfun.ImageWorker;
import com.miui.bitmapfun.RecyclingDrawable;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.dialog.ApplyDialog;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.AppUtil;
import com.miui.wallpaper.util.Logger;
import com.miui.wallpaper.view.HorzontalSliderView;
import com.miui.wallpaper.view.SliderCallback;
import com.miui.wallpaper.view.WallpaperListener;
import com.miui.wallpaper.view.WallpaperView;
import theme.app.browser.service.LockTargetThree;
import theme.content.res.LockTargetTwo;
import theme.home.app.browser.service.LockTargetOne;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PreviewActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
    static final String TAG = PreviewActivity.class.getSimpleName();
    /**
     * Static, so shared by every instance: set true in onResume and false in onStop.
     */
    public static boolean resumed = false;
    /**
     * PreviewMessageHandler built in onCreate; toggleLove sends it message 1, and startAnimation
     * posts pushUpRunnable on it.
     */
    Handler mHandler;
    private ImageWorker imageWorker;
    /**
     * Screen size in pixels, set in setupViews; lock-screen pages use screenWidth and desktop
     * pages use doubleScreenWidth as bitmap width.
     */
    int screenWidth;
    int screenHeight;
    int doubleScreenWidth;
    /**
     * wasStopped and wasPaused make onStart and onResume refresh pages only after a prior onStop
     * or onPause, so the first start after onCreate does not refresh twice.
     */
    private boolean wasStopped = false;
    private boolean wasPaused = false;
    /**
     * Whether the preview mask is shown; toggleInfo flips it, and onBackPressed hides the mask
     * before it lets Back leave the activity.
     */
    private boolean infoShown = false;
    WallpaperView wallpaperView;
    HorzontalSliderView horizontalSlider;
    ImageView previewMask;
    private View operatorArea;
    View operationBar;
    private TextView nameText;
    TextView loveText;
    TextView applyText;
    TextView lockscreenText;
    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    /**
     * Set by applyWallpaper and applyLockWallpaper; while true, onPause leaves ImageWorker tasks
     * running and does not flush its cache.
     */
    boolean downloading = false;
    Animation dialogEnterAnimation;
    private Animation dialogExitAnimation;
    /**
     * Raw list of WallpaperItem; onDestroy clears and nulls it, so every reader checks for null
     * first.
     */
    List wallpapers = new ArrayList();
    /**
     * Chooses lock-screen or desktop URLs, mask image and bitmap width for every page refresh.
     */
    boolean lockscreenMode;
    Animation pushUpAnimation;
    /**
     * Current step of the entrance animation; startAnimation resets it to null before posting the
     * first step.
     */
    AnimationState animationState;
    Runnable pushUpRunnable;
    WallpaperItem currentWallpaper;
    /**
     * When any of these three is non-null, Apply opens the dialog and applyLockWallpaper may load
     * the lock-screen image.
     */
    LockTargetOne lockTargetOne;
    LockTargetTwo lockTargetTwo;
    LockTargetThree lockTargetThree;
    /**
     * Absolute index into wallpapers of the page shown; the view's parts are addressed relative to
     * it as -1, 0 and +1.
     */
    int currentIndex;
    /**
     * themeServiceConnection is used for the first bind in bindThemeServices,
     * altThemeServiceConnection for the fallback chain; useAltThemeService is true only when the
     * chain reached its last action.
     */
    private ServiceConnection themeServiceConnection;
    private ServiceConnection altThemeServiceConnection;
    boolean useAltThemeService;
    /**
     * Set by showPreviewMask to whether the view was centered; while true, showPageDrawable keeps
     * the slider hidden.
     */
    boolean zoomed;
    private Random random;

    /**
     * Connections and the random source exist before any lifecycle call, so bind and unbind always
     * receive the same connection objects.
     */
    public PreviewActivity() {
        random = new Random();
        themeServiceConnection = new PreviewServiceConnection(this);
        altThemeServiceConnection = new WallpaperServiceConnection(this);
        useAltThemeService = false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Start time is handed to the load runnable along with the list type.
        long startTime = System.currentTimeMillis();
        // Called before super.onCreate to set the zoom transition for this activity's arrival.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onCreate(bundle);
        // Start page from extra "index" (default 0) and list type from extra "from" (default -1);
        // the views are not built here, only the list load is started.
        currentIndex = getIntent().getIntExtra("index", 0);
        int listType = getIntent().getIntExtra("from", -1);
        mHandler = new PreviewMessageHandler(this);
        imageWorker = ImageWorker.getInstance(this);
        // Re-enables ImageWorker tasks, which a previous onPause of any instance may have told to
        // exit early.
        imageWorker.setExitTasksEarly(false);
        new Thread(new PreviewDataLoadRunnable(this, listType, startTime)).start();
    }

    /**
     * Builds the UI, then starts PreviewStartRunnable on a new thread and the entrance animation;
     * it calls setContentView, so it has to run on the UI thread.
     */
    final void init() {
        long startTime;
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_wallpaper_detail);
        Logger.debug(TAG, (new StringBuilder()).append("setContentView cost-->").append(System.currentTimeMillis() - startTime).toString());
        startTime = System.currentTimeMillis();
        // setupViews looks views up by id, so it must follow setContentView.
        setupViews();
        Logger.debug(TAG, (new StringBuilder()).append("setupUI cost-->").append(System.currentTimeMillis() - startTime).toString());
        new Thread(new PreviewStartRunnable(this)).start();
        startAnimation();
        return;
    }

    /**
     * Reads the screen size, finds and wires every view and dialog animation, then shows the
     * desktop mask and the current page with its neighbours.
     */
    private void setupViews() {
        long startTime = System.currentTimeMillis();
        Point screenSize = new Point();
        screenSize.x = getResources().getDisplayMetrics().widthPixels;
        screenSize.y = getResources().getDisplayMetrics().heightPixels;
        screenWidth = screenSize.x;
        doubleScreenWidth = 2 * screenSize.x;
        screenHeight = screenSize.y;
        wallpaperView = (WallpaperView) findViewById(R.id.wallpaperView);
        wallpaperView.setOnWallpaperListener(createWallpaperViewCallback());
        wallpaperView.setBitmapSize(doubleScreenWidth, screenHeight);
        // canZoom returns false, so the view always starts not centered.
        wallpaperView.setCentered(canZoom());
        horizontalSlider = (HorzontalSliderView) findViewById(R.id.slider);
        horizontalSlider.setOnSliderListener(createSliderCallback());
        // Hidden until page 0 is ready; setSliderVisible and refreshPages show it later.
        horizontalSlider.setVisibility(View.INVISIBLE);
        gestureListener = new GestureListener(this);
        gestureDetector = new GestureDetector(this, gestureListener);
        previewMask = (ImageView) findViewById(R.id.previewMask);
        previewMask.setVisibility(View.INVISIBLE);
        previewMask.setScaleType(ImageView.ScaleType.FIT_XY);
        findViewById(R.id.wallpaper_back).setOnClickListener(this);
        findViewById(R.id.wallpaper_share).setOnClickListener(this);
        loveText = (TextView) findViewById(R.id.wallpaper_love);
        loveText.setOnClickListener(this);
        applyText = (TextView) findViewById(R.id.wallpaper_apply);
        applyText.setOnClickListener(this);
        lockscreenText = (TextView) findViewById(R.id.wallpaper_lockscreen);
        lockscreenText.setOnClickListener(this);
        operatorArea = findViewById(R.id.operatorArea);
        operationBar = findViewById(R.id.operationBar);
        nameText = (TextView) findViewById(R.id.wallpaper_name);
        dialogEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.v5_dialog_enter);
        dialogExitAnimation = AnimationUtils.loadAnimation(this, R.anim.v5_dialog_exit);
        // This activity is the listener for both dialog animations, so onAnimationStart and
        // onAnimationEnd show and hide operationBar.
        dialogEnterAnimation.setAnimationListener(this);
        dialogExitAnimation.setAnimationListener(this);
        Logger.debug(TAG, (new StringBuilder()).append("findViewById-->").append(System.currentTimeMillis() - startTime).toString());
        // Loads the desktop mask and refreshes page 0; updateCurrent then sets currentWallpaper
        // and refreshes all three pages.
        setLockscreenMode(false);
        updateCurrent();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageWorker.setExitTasksEarly(false);
        // Pages are refreshed only when coming back from a pause, not on the first resume after
        // onCreate.
        if (wasPaused)
            refreshPages();
        wasPaused = false;
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending entrance-animation step so it does not run while the activity is
        // paused.
        mHandler.removeCallbacks(pushUpRunnable);
        // Unless a download is in progress, ImageWorker is unpaused, told to exit early and
        // flushed; onResume turns it back on.
        if (!downloading) {
            imageWorker.setPauseWork(false);
            imageWorker.setExitTasksEarly(true);
            imageWorker.flushCache();
        }
        wasPaused = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallpaper_back:
                finish();
                break;
            case R.id.wallpaper_share:
                shareWallpaper();
                break;
            case R.id.wallpaper_love:
                toggleLove(currentWallpaper);
                break;
            case R.id.wallpaper_apply:
                // With any lock target present a dialog chooses what to apply; otherwise only the
                // desktop wallpaper is applied.
                if (hasLockTargets()) {
                    showApplyDialog();
                } else {
                    applyWallpaper(currentWallpaper, false);
                }
                break;
            case R.id.wallpaper_lockscreen:
                // When the view is centered, the gesture listener's double-tap handler runs first,
                // with a null event.
                if (wallpaperView.isCentered()) {
                    gestureListener.onDoubleTap(null);
                }
                setLockscreenMode(true);
                // Switches to lock-screen mode, then toggles the info mask without leaving
                // lock-screen mode.
                toggleInfo(false);
                break;
            default:
                break;
        }

    }

    /**
     * Hides the slider unless the view is centered, slides the operation bar out (onAnimationEnd
     * then hides it) and shows ApplyDialog, whose choice goes to ApplyChoiceListener.
     */
    private void showApplyDialog() {
        if (!wallpaperView.isCentered())
            horizontalSlider.setVisibility(View.INVISIBLE);
        operationBar.startAnimation(dialogExitAnimation);
        ApplyDialog applydialog = new ApplyDialog(this);
        applydialog.setListener(new ApplyChoiceListener(this));
        applydialog.show();
    }

    /**
     * applyLockWallpaper tests the same three fields before loading anything.
     */
    private boolean hasLockTargets() {
        if (lockTargetOne != null || lockTargetTwo != null || lockTargetThree != null) {
            return true;
        }
        return false;
    }

    /**
     * Shares the file cached for the current wallpaper's getUrl(). No cached path gives a failure
     * toast; a path whose file no longer exists falls back to a text-only share. The chooser
     * starts in a new task, and a missing handler is only logged.
     */
    private void shareWallpaper() {
        if (currentWallpaper != null) {
            String cachedPath = FileCacheUtil.getCachedFilePath(currentWallpaper.getUrl(), this);
            if (cachedPath == null) {
                Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
            } else {
                File file = new File(cachedPath);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_title));
                String shareText = getString(R.string.share_text);
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.putExtra("sms_body", shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (file.exists()) {
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                } else {
                    intent.setType("text/plain");
                }
                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_share_way)));
                } catch (ActivityNotFoundException ex) {
                    Logger.errorWithThrowable(TAG, "share", ex);
                }
            }
        }
    }

    /**
     * Stores the mode, loads the matching mask into previewMask at screen size and reloads page 0,
     * since loadPageDrawable picks URLs from lockscreenMode; the neighbours are refreshed later by
     * refreshPages.
     */
    final void setLockscreenMode(boolean enabled) {
        lockscreenMode = enabled;
        int maskResId;
        if (lockscreenMode) {
            maskResId = R.drawable.wallpaper_detail_lockscreen_mask;
        } else {
            maskResId = R.drawable.wallpaper_detail_desktop_mask;
        }
        imageWorker.loadSizedImage(2, String.valueOf(maskResId), previewMask, ImageSizeUtils.getScreenWidth(this), ImageSizeUtils.getScreenHeight(this), null, -1, false);
        refreshPage(0, false);
        wallpaperView.invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean flag) {
    }

    /**
     * Desktop apply: warns when the desktop image still has to be downloaded, then loads it into
     * page 0's full-size image view; DesktopDownloadCallback gets the URL, alsoLock and the item.
     * A null item does nothing.
     */
    void applyWallpaper(WallpaperItem wallpaperitem, boolean alsoLock) {
        if (wallpaperitem != null) {
            // Keeps onPause from stopping ImageWorker while this download runs.
            downloading = true;
            String desktopUrl = wallpaperitem.getDesktopUrl();
            if (!FileCacheUtil.isCached(desktopUrl, this)) {
                Toast.makeText(this, this.getString(R.string.download_desk_message), Toast.LENGTH_SHORT).show();
            }
            imageWorker.loadImage(4, desktopUrl, getPageImageView(0, false), new DesktopDownloadCallback(this, desktopUrl, alsoLock, wallpaperitem));
        }
    }


    /**
     * Lock-screen counterpart of applyWallpaper: loads the lock-screen URL into the view's extra
     * image view and hands the result to LockWallpaperCallback.
     */
    final void applyLockWallpaper(WallpaperItem wallpaperitem) {
        if (wallpaperitem != null) {
            String lockscreenUrl = wallpaperitem.getLockscreenUrl();
            // Nothing is loaded unless at least one lock target exists.
            if (lockTargetOne != null || lockTargetTwo != null || lockTargetThree != null) {
                downloading = true;
                if (!FileCacheUtil.isCached(lockscreenUrl, this)) {
                    Toast.makeText(this, this.getString(R.string.download_lock_message), Toast.LENGTH_SHORT).show();
                }
                imageWorker.loadImage(4, lockscreenUrl, getLockImageView(), new LockWallpaperCallback(this, lockscreenUrl));
            }
        }
    }

    /**
     * Static and takes any Context, so callbacks outside the activity can report; one empty string
     * is passed as the format argument.
     */
    public static void showApplyResult(Context context, boolean success) {
        Toast.makeText(context, context.getString(success ? R.string.apply_wallpaper_success_message : R.string.apply_wallpaper_failed_message, new Object[]{
                ""
        }), Toast.LENGTH_SHORT).show();
    }

    public static void showLockResult(Context context, boolean success) {
        Toast.makeText(context, context.getString(success ? R.string.apply_lock_success_message : R.string.apply_lock_failed_message, new Object[]{
                ""
        }), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes after a stop; the first start after onCreate is skipped because wasStopped
        // begins false.
        if (wasStopped) {
            wasStopped = false;
            refreshPages();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
        // Resets the wallpaper view only once init has created it; before that wallpaperView is
        // null.
        if (imageWorker != null && wallpaperView != null)
            wallpaperView.reset();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseAllBitmaps reads wallpapers, so it must run before the list is cleared and nulled
        // below.
        releaseAllBitmaps();
        // Nulling the views makes later refreshPages, refreshPage, getPageImageView and
        // getLockImageView calls return early.
        wallpaperView = null;
        horizontalSlider = null;
        unbindThemeServices();
        if (wallpapers != null) {
            wallpapers.clear();
            wallpapers = null;
        }
        System.gc();
    }

    private boolean canZoom() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview mask, passing leaveLockscreen true, and only leaves
        // the activity when no mask is shown.
        if (infoShown) {
            hidePreviewMask(true);
            infoShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * relativePos is the view part, pageIndex the absolute index. A null drawable leaves the part
     * unchanged.
     */
    final void showPageDrawable(int pageIndex, int relativePos, BitmapDrawable bitmapdrawable, boolean showLoading) {

        // A null drawable is ignored, so a late callback cannot blank a part.
        if(bitmapdrawable != null) {
            // The new drawable is marked displayed before the old one is marked not displayed, so
            // a drawable that is both old and new is never left unmarked in between.
            BitmapDrawable oldDrawable = wallpaperView.getPartDrawable(relativePos);
            if(bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable)bitmapdrawable).setIsDisplayed(true);

            // Lock screen uses one screen width and desktop two: on a 720 px wide screen the
            // bitmap is 720 or 1440 wide.
            wallpaperView.setBitmapSize(lockscreenMode ? screenWidth  : doubleScreenWidth, screenHeight);
            wallpaperView.setPartBitmap(relativePos,bitmapdrawable.getBitmap(), pageIndex, false, showLoading);
            wallpaperView.setPartDrawable(relativePos, bitmapdrawable);
            wallpaperView.invalidate();
            // Only page 0 decides the slider: shown when the mask did not find the view centered
            // and the view is not centered now.
            if(relativePos == 0)
                setSliderVisible(!zoomed && !wallpaperView.isCentered());

            if(oldDrawable != null && RecyclingDrawable.class.isInstance(oldDrawable))
                ((RecyclingDrawable)oldDrawable).setIsDisplayed(false);
        }
    }

    /**
     * Image view for the part at relativePos, thumbnail or full-size slot, or null after
     * onDestroy.
     */
    private ImageView getPageImageView(int relativePos, boolean isThumb) {
        ImageView imageview;
        if (wallpaperView != null) {
            imageview = wallpaperView.getImageView(relativePos, isThumb);
        } else {
            imageview = null;
        }
        return imageview;
    }

    private ImageView getLockImageView() {
        ImageView imageview;
        if (wallpaperView != null) {
            imageview = wallpaperView.getExtraImageView();
        } else {
            imageview = null;
        }
        return imageview;
    }

    /**
     * nextInt(3) gives 0, 1 or 2 with equal chance, mapped to types 1, 2 and 8; 2 falls through to
     * the default.
     */
    private int randomAnimationType() {
        int mode;
        switch (random.nextInt(3)) {
            default:
                mode = 8;
                break;
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 2;
                break;
        }
        return mode;
    }

    /**
     * Returns the cached drawable for the page at the given offset and whether it is only a
     * placeholder; starts loading what is not cached yet.
     */
    private Pair loadPageDrawable(int relativePos, boolean showLoading, boolean skipFullImage) {

        // Null for an offset outside the list, such as -1 at index 0; refreshPage treats a null
        // pair as no drawable.
        WallpaperItem wallpaperitem = getWallpaper(relativePos);
        if (wallpaperitem == null)
            return null;
        // The absolute position goes to the callbacks, so a result can be matched to its page even
        // after currentIndex moves.
        int position = currentIndex + relativePos;
        // The mode is copied so ModeImageLoadCallback is given the mode in force when the load
        // began.
        boolean lockscreenMode = this.lockscreenMode;
        String path;
        // Full-image path: the high-quality lock-screen or desktop URL once it is in the file
        // cache, otherwise getLockUrl or getUrl.
        if (lockscreenMode) {
            if (FileCacheUtil.isCached(wallpaperitem.getLockscreenUrl(), this)) {
                path = wallpaperitem.getLockscreenUrl();
            } else {
                path = wallpaperitem.getLockUrl();
            }
        } else {
            if (FileCacheUtil.isCached(wallpaperitem.getDesktopUrl(), this)) {
                path = wallpaperitem.getDesktopUrl();
            } else {
                path = wallpaperitem.getUrl();
            }
        }
        BitmapDrawable bitmapdrawable = imageWorker.getCachedDrawable(path);
        ImageView imageview;
        if (bitmapdrawable == null) {
            // Placeholder search, only when showLoading: in lock-screen mode the desktop preview
            // from getUrl first, then the best URL, or the thumbnail when the best URL is empty.
            if (showLoading) {
                String thumbUrl;
                if (lockscreenMode)
                    bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getUrl());
                if (bitmapdrawable == null) {
                    if (!TextUtils.isEmpty(wallpaperitem.getBestUrl())) {
                        thumbUrl = wallpaperitem.getBestUrl();
                    } else {
                        thumbUrl = wallpaperitem.getThumbnail();
                    }
                    bitmapdrawable = imageWorker.getCachedDrawable(thumbUrl);
                    // Nothing usable in memory: a thumbnail load starts with the loading drawable
                    // and a random animation type, and reports to ThumbnailLoadCallback with the
                    // absolute position.
                    if (bitmapdrawable == null) {
                        imageview = getPageImageView(relativePos, true);
                        imageWorker.loadImageWithPlaceholder(randomAnimationType(), thumbUrl, imageview, DefaultImageConfig.getDefault(this), R.drawable.all_loading, new ThumbnailLoadCallback(this, position), false);
                    }
                }
            }
            // Neighbours are refreshed with skipFullImage true, so only page 0 starts a full-size
            // load from refreshPages.
            if (!skipFullImage) {
                imageview = getPageImageView(relativePos, false);
                imageWorker.loadFullImage(4, path, imageview, new ModeImageLoadCallback(this, position, lockscreenMode), false);
            }
        } else {
            // The full image was in memory, so the result is no placeholder.
            showLoading = false;
        }
        // second is false when the full image was found in memory, else it equals the showLoading
        // argument, even when first is null.
        return new Pair(bitmapdrawable, Boolean.valueOf(showLoading));
    }

    /**
     * position is an absolute index. A failed load shows a toast only for the current page, and a
     * successful one refreshes the view only within one page of it.
     */
    final void onPageLoaded(int position, boolean loaded) {
        boolean isCurrent;
        if (currentIndex == position) {
            isCurrent = true;
        } else {
            isCurrent = false;
        }
        if (loaded) {
            // With currentIndex 5, successful loads for 4, 5 or 6 refresh the view; only 5 also
            // updates the name.
            if (isNearCurrent(position))
                refreshPages();
            if (isCurrent)
                updateName();
        } else if (isCurrent) {
            Toast.makeText(this, R.string.online_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pushes the drawable from loadPageDrawable, or null, into the view part at relativePos, and
     * releases the part's previous drawable.
     */
    private void refreshPage(int relativePos, boolean skipFullImage) {

        if(wallpaperView != null) {

            Pair loadPairObj = loadPageDrawable(relativePos, true, skipFullImage);
            boolean showLoading = false;
            if (loadPairObj != null)
                showLoading = ((Boolean)loadPairObj.second).booleanValue();

            BitmapDrawable bitmapdrawable;
            if(loadPairObj != null)
                bitmapdrawable = (BitmapDrawable)loadPairObj.first;
            else
                bitmapdrawable = null;

            int index = currentIndex + relativePos;
            // Skipped only when there is no drawable, the part already holds this index and shows
            // loading, so repeated refreshes while a page loads leave that part alone.
            if(bitmapdrawable != null || wallpaperView.getPartId(relativePos) != index || !wallpaperView.isLoadingShown(relativePos)) {
                BitmapDrawable oldDrawable = wallpaperView.getPartDrawable(relativePos);
                if(bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                    ((RecyclingDrawable)bitmapdrawable).setIsDisplayed(true);
                // False past either end, e.g. relativePos +1 on the last item.
                boolean inBound = true;
                if(index < 0 || index >= wallpapers.size())
                    inBound = false;
                // Same width rule as showPageDrawable: screenWidth for lock screen,
                // doubleScreenWidth for desktop.
                wallpaperView.setBitmapSize(lockscreenMode ? screenWidth : doubleScreenWidth, screenHeight);
                Bitmap bitmap;
                if(bitmapdrawable != null)
                    bitmap = bitmapdrawable.getBitmap();
                else
                    bitmap = null;
                wallpaperView.setPartBitmap(relativePos, bitmap, index, inBound, showLoading);
                wallpaperView.setPartDrawable(relativePos, bitmapdrawable);
                // Released only after the new drawable is set, with the same ordering as
                // showPageDrawable.
                if(oldDrawable != null && RecyclingDrawable.class.isInstance(oldDrawable))
                    ((RecyclingDrawable)oldDrawable).setIsDisplayed(false);
            }
        }
    }

    /**
     * Current page first with a full load, then the neighbours with placeholders only, then one
     * invalidate for all three; synchronized with the other list readers.
     */
    private synchronized void refreshPages() {
        if(wallpaperView != null) {
            refreshPage(0, false);
            refreshPage(1, true);
            refreshPage(-1, true);
            wallpaperView.invalidate();
            boolean sliderVisible = true;
            // The slider stays hidden while the view is centered or page 0 has no image yet.
            if (wallpaperView.isCentered() || !wallpaperView.isPartReady(0))
                sliderVisible = false;
            setSliderVisible(sliderVisible);
        }
    }

    /**
     * True for positions one page before, at, or one page after currentIndex.
     */
    final boolean isNearCurrent(int position) {
        int distance = position - currentIndex;
        if(distance >= -1 && distance <= 1)
            return true;
        else
            return false;
    }

    /**
     * relativePos is an offset from currentIndex. Returns null when out of range or after the list
     * is gone.
     */
    private synchronized WallpaperItem getWallpaper(int relativePos) {
        WallpaperItem wallpaperitem = null;
        if (wallpapers != null) {
            int position = currentIndex + relativePos;
            if (position >= 0 && position < wallpapers.size())
                wallpaperitem = (WallpaperItem) wallpapers.get(position);
        }
        return wallpaperitem;
    }

    private void refreshAllPages() {
        // Same as refreshPages.
        refreshPages();
    }

    private void updateName() {
        if (currentWallpaper != null) {
            nameText.setText(currentWallpaper.getName());
        }
    }

    /**
     * Listener given to wallpaperView in setupViews.
     */
    private WallpaperListener createWallpaperViewCallback() {
        return new PreviewPagerListener(this);
    }

    /**
     * Listener given to horizontalSlider in setupViews.
     */
    private SliderCallback createSliderCallback() {
        return new ScaleChangeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        boolean handled;
        // Touches are ignored until the view exists and has been drawn.
        if (wallpaperView != null && wallpaperView.isReady()) {
            // The gesture detector decides whether the touch is consumed; a null detector counts
            // as not consumed.
            if (gestureDetector != null && gestureDetector.onTouchEvent(motionevent)) {
                handled = true;
            } else {
                handled = false;
            }
            // The view is told the touch ended even when the
            // detector did not consume it.
            if (motionevent.getAction() == MotionEvent.ACTION_UP)
                wallpaperView.settleScroll();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Acts only once page 0 has an image, or at any time in lock-screen mode; infoShown is flipped
     * after the show or hide animation starts. leaveLockscreen is used only by the hide path.
     */
    private void toggleInfo(boolean leaveLockscreen) {
        if (wallpaperView != null && (wallpaperView.isPartReady(0) || lockscreenMode)) {
            if (infoShown)
                hidePreviewMask(leaveLockscreen);
            else
                showPreviewMask();
            infoShown = !infoShown;
        }
    }

    private void showPreviewMask() {
        // Remembers whether the view was centered. setCenteredAnimated(false) undoes that, and
        // showPageDrawable keeps the slider hidden while this is set.
        zoomed = wallpaperView.isCentered();
        if (zoomed) {
            wallpaperView.setCenteredAnimated(!zoomed);
            wallpaperView.invalidate();
        }
        // Slides the mask in from one mask width to the right (offsetX = its width, offsetY 0)
        // over 400 ms; FadeInAnimationListener handles its end.
        Animation animation = createAnimation(false,true,previewMask.getWidth(), 0, 400L);
        animation.setAnimationListener(new FadeInAnimationListener(this));
        // Operator area and slider are hidden while the mask is shown.
        setOperatorVisible(false);
        setSliderVisible(false);
        previewMask.startAnimation(animation);
    }

    private void hidePreviewMask(boolean leaveLockscreen) {
        // The mask is made invisible at once, then slides out to the right over 300 ms;
        // ZoomAnimationListener receives leaveLockscreen.
        previewMask.setVisibility(View.INVISIBLE);
        Animation animation = createAnimation(false, false, previewMask.getWidth(), 0, 300L);
        animation.setAnimationListener(new ZoomAnimationListener(this, leaveLockscreen));
        previewMask.startAnimation(animation);
    }

    /**
     * The argument is ignored; the mask is always toggled with leaveLockscreen true.
     */
    final void dismissInfo(boolean flag) {
        toggleInfo(true);
    }

    final void setSliderVisible(boolean visible) {
        int visibility = View.VISIBLE;
        // A request to show is refused while page 0 has no image; visibility is otherwise set only
        // when it changes.
        if(visible && !wallpaperView.isPartReady(0))
            horizontalSlider.setVisibility(View.INVISIBLE);
        else {
            if(!visible)
                visibility = View.INVISIBLE;
            if(horizontalSlider.getVisibility() != visibility)
                horizontalSlider.setVisibility(visibility);
        }

    }

    final void setOperatorVisible(boolean visible) {
        if (visible)
            operatorArea.setVisibility(View.VISIBLE);
        else
            operatorArea.setVisibility(View.INVISIBLE);
    }

    /**
     * fade picks fade (true) or slide (false); showing picks in (true) or out (false). A slide goes
     * from (offsetX, offsetY) to (0, 0) on the way in, and the reverse on the way out.
     */
    private Animation createAnimation(boolean fade, boolean showing, int offsetX, int offsetY, long duration) {
        Animation animation;
        // Fade runs alpha 0 to 1 when showing and 1 to 0 when hiding.
        if (fade) {
            float fromAlpha;
            float toAlpha;
            if (showing) {
                fromAlpha = 0.0F;
            } else {
                fromAlpha = 1.0F;
            }
            if (showing)
                toAlpha = 1.0F;
            else
                toAlpha = 0.0F;
            animation = new AlphaAnimation(fromAlpha, toAlpha);
        } else {
            int fromX;
            int toX;
            int fromY;
            if (showing) {
                fromX = offsetX;
            } else {
                fromX = 0;
            }
            if (showing) {
                toX = 0;
            } else {
                toX = offsetX;
            }
            if (showing) {
                fromY = offsetY;
            } else {
                fromY = 0;
            }
            // offsetY is reused as the end Y: 0 when showing, the given offset when hiding.
            if (showing)
                offsetY = 0;
            animation = new TranslateAnimation(fromX, toX, fromY, offsetY);
        }
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Example: moving from 5 to 4 releases page 6. Indices outside the list are ignored by
     * releasePage.
     */
    final void goPrevious() {
        // At index 0 nothing happens.
        if (currentIndex > 0) {
            // Computed before the index moves, so it names the page two away from the new current
            // page.
            int farIndex = 1 + currentIndex;
            currentIndex = -1 + currentIndex;
            updateCurrent();
            // Released after updateCurrent, which has already refreshed the new neighbours.
            releasePage(farIndex);
        }
    }

    /**
     * Marks the drawables cached for the item's getUrl, getThumbnail and getBestUrl keys as no
     * longer displayed. A null list, negative position or position past the end does nothing.
     */
    private synchronized void releasePage(int position) {

        BitmapDrawable bitmapdrawable;
        WallpaperItem wallpaperitem;
        if (wallpapers != null && position >= 0) {
            if (position >= wallpapers.size())
                return;
            wallpaperitem = (WallpaperItem) wallpapers.get(position);
            bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getUrl());
            if (bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable) bitmapdrawable).setIsDisplayed(false);
            bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getThumbnail());
            if (bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable) bitmapdrawable).setIsDisplayed(false);
            bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getBestUrl());
            if (bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable) bitmapdrawable).setIsDisplayed(false);
        }
    }


    /**
     * Does the same marking as releasePage for every item; returns at once when the list is
     * already gone.
     */
    private synchronized void releaseAllBitmaps() {

        if (wallpapers == null) {
            return;
        }

        BitmapDrawable bitmapdrawable;
        WallpaperItem wallpaperitem;
        for (int i = 0; i < wallpapers.size(); i++) {
            wallpaperitem = (WallpaperItem) wallpapers.get(i);
            bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getUrl());
            if (bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable) bitmapdrawable).setIsDisplayed(false);
            bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getThumbnail());
            if (bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable) bitmapdrawable).setIsDisplayed(false);
            bitmapdrawable = imageWorker.getCachedDrawable(wallpaperitem.getBestUrl());
            if (bitmapdrawable != null && RecyclingDrawable.class.isInstance(bitmapdrawable))
                ((RecyclingDrawable) bitmapdrawable).setIsDisplayed(false);
        }

        return;
    }

    /**
     * Example: moving from 5 to 6 releases page 4. A negative index is ignored by releasePage.
     */
    final void goNext() {
        if (wallpapers != null) {
            int count = wallpapers.size();
            // Stops at the last item; an empty list gives count - 1 = -1, so nothing happens.
            if (currentIndex < count - 1) {
                // Computed before the index moves; at index 0 it is -1 and releasePage ignores it.
                int farIndex = currentIndex - 1;
                currentIndex = 1 + currentIndex;
                updateCurrent();
                releasePage(farIndex);
            }
        }
    }

    /**
     * Ignored while the list is missing or currentIndex is out of range; otherwise sets
     * currentWallpaper, then updates the name, the three pages and the favour state, in that
     * order.
     */
    private synchronized void updateCurrent() {

        if (wallpapers != null && currentIndex >= 0 && currentIndex < wallpapers.size()) {
            currentWallpaper = (WallpaperItem) wallpapers.get(currentIndex);
            updateName();
            refreshAllPages();
            loadCurrentDetails();
        }
    }

    /**
     * Runs FavorStateUpdateTask on a new thread; nothing happens without a current wallpaper.
     */
    final void loadCurrentDetails() {
        if (currentWallpaper != null)
            new Thread(new FavorStateUpdateTask(this)).start();
    }

    /**
     * A null path is ignored; otherwise FavorCopyTask runs on a new thread.
     */
    final void copyToFavorsAsync(String path) {
        if (path != null)
            new Thread(new FavorCopyTask(this, path)).start();
    }

    /**
     * The new flag is the opposite of currentWallpaper's, written to the argument; from onClick
     * the two are the same object.
     */
    private void toggleLove(WallpaperItem wallpaperitem) {
        if (wallpaperitem != null) {
            boolean checked;
            if (!currentWallpaper.isChecked())
                checked = true;
            else
                checked = false;
            wallpaperitem.setChecked(checked);
            // Saves the flag on a new thread; when newly favoured, the desktop and lock-screen
            // images are also downloaded.
            new Thread(new FavorUpdateTask(this, wallpaperitem)).start();
            if (wallpaperitem.isChecked()) {
                imageWorker.downloadImage(4, wallpaperitem.getDesktopUrl(), new BitmapLoadListener(this, wallpaperitem));
                imageWorker.downloadImage(4, wallpaperitem.getLockscreenUrl(), new PreviewImageCallback(this, wallpaperitem));
            }
            // Message 1 carries arg1 1 for favoured and 0 for not; currentWallpaper's flag is set
            // again from arg1 before it is sent.
            Message message = mHandler.obtainMessage(1);
            int lovedArg;
            if (wallpaperitem.isChecked())
                lovedArg = 1;
            else
                lovedArg = 0;
            message.arg1 = lovedArg;
            if (message.arg1 == 1)
                checked = true;
            else
                checked = false;
            currentWallpaper.setChecked(checked);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Binds through themeServiceConnection for one action, then tries two other actions in turn on
     * altThemeServiceConnection. Only when both return false does it set useAltThemeService and
     * bind a fourth action. Each block catches any exception, so a failure in the first still lets
     * the second run.
     */
    final void bindThemeServices() {
        try {
            bindService(new Intent("miui.mihome.app.resourcebrowser.service.IThemeManagerService"), themeServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            useAltThemeService = false;
            if (!bindService(new Intent("com.miui.service.THEME"), altThemeServiceConnection, BIND_AUTO_CREATE) && !bindService(new Intent("miui.content.res.IThemeService"), altThemeServiceConnection, BIND_AUTO_CREATE)) {
                useAltThemeService = true;
                bindService(new Intent("miui.app.resourcebrowser.service.IThemeManagerService"), altThemeServiceConnection, BIND_AUTO_CREATE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unbindThemeServices() {
        try {
            // Each unbind has its own try, so an exception from the first one does not skip the
            // second.
            unbindService(themeServiceConnection);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            unbindService(altThemeServiceConnection);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Skipped on three listed device models and before Froyo, where the operation texts keep their
     * current visibility. Otherwise the three texts are hidden, animationState is cleared and
     * AnimationCycleTask is posted after 300 ms.
     */
    private void startAnimation() {
        if (!"HUAWEI C8860E".equals(Build.MODEL) && !"MB525".equalsIgnoreCase(Build.MODEL) && !"MB526".equalsIgnoreCase(Build.MODEL)) {
            if (AppUtil.isFroyoOrLater()) {
                // The push-up animation, its runnable and listener are created on the first call
                // and reused after that.
                if (pushUpAnimation == null) {
                    pushUpRunnable = new AnimationCycleTask(this);
                    pushUpAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
                    pushUpAnimation.setInterpolator(new DecelerateInterpolator());
                    pushUpAnimation.setAnimationListener(new StateAnimationListener(this));
                }
                loveText.setVisibility(View.INVISIBLE);
                applyText.setVisibility(View.INVISIBLE);
                lockscreenText.setVisibility(View.INVISIBLE);
                animationState = null;
                mHandler.postDelayed(pushUpRunnable, 300L);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The bar is hidden only when the exit animation ends, so it stays visible while sliding
        // out; onAnimationStart shows it as soon as the enter animation begins.
        if(animation == dialogExitAnimation)
            operationBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation){}

    @Override
    public void onAnimationStart(Animation animation) {
        if(animation == dialogEnterAnimation)
            operationBar.setVisibility(View.VISIBLE);
    }
}

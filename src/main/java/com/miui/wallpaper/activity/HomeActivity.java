/*
 * Splash screen that fetches the recommended subject list and then hands over to MainActivity.
 * onCreate either calls init at once or first loads a remote splash image; HomeImageCallback
 * stores that image and then calls init. init picks a layout with or without animated GIF tiles,
 * binds the views, starts the intro animation and requests the subjects. SubjectListCallback sets
 * dataLoaded, calls onDataLoaded and prefetches images, or it asks loadSubjectsFallback to fetch
 * again. Without GIFs, MainActivity opens 500 ms after the data arrives. With GIFs, it opens when
 * the text animation ends if dataLoaded is already true.
 */
package com.miui.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.bitmapfun.ImageLoadListener;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.download.cache.WallpaperCache;
import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.network.TrackingHelper;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * initViews/initGifViews look up one view and load one animation per entry, so gifViews and
     * gifAnimations stay index-aligned with this array. Only the GIF layout needs these ids.
     */
    private static int[] gifImageIds = new int[] { R.id.homegif_01, R.id.homegif_02, R.id.homegif_03,
            R.id.homegif_04, R.id.homegif_05, R.id.homegif_06, R.id.homegif_07, R.id.homegif_08,
            R.id.homegif_09, R.id.homegif_10, R.id.homegif_11, R.id.homegif_12, R.id.homegif_13,
            R.id.homegif_14, R.id.homegif_15, R.id.homegif_16, R.id.homegif_17, R.id.homegif_18,
            R.id.homegif_20, R.id.homegif_21, R.id.homegif_22, R.id.homegif_23, R.id.homegif_24,
            R.id.homegif_25, R.id.homegif_26, R.id.homegif_27, R.id.homegif_28, R.id.homegif_29,
            R.id.homegif_30, R.id.homegif_31, R.id.homegif_32 
    };

    private ImageWorker imageFetcher;
    private ImageView homeImage;
    /**
     * Serves both subject requests, the first one from loadSubjects and the second one from
     * loadSubjectsFallback.
     */
    private WallpaperCache subjectClient;
    private Animation textAnimation, logoAnimation;

    TextView titleText;
    ImageView logoView;
    ProgressBar progressBar;
    TextView tryAgainView;

    /**
     * HomeImageCallback sets this before it calls init. If it stays null, initViews shows the
     * bundled wallpaper_000 instead.
     */
    BitmapDrawable splashDrawable = null;
    /**
     * SubjectListCallback sets this before onDataLoaded. onAnimationEnd reads it to choose between
     * opening MainActivity and showing the progress bar.
     */
    boolean dataLoaded = false;
    private ImageLoadListener emptyImageCallback = new EmptyImageCallback(this);

    /**
     * Index i here matches gifImageIds[i] and gifAnimations.get(i). startGifAnimation passes that
     * index on to AnimationStarter.
     */
    private List gifViews = new ArrayList();
    List gifAnimations = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imageFetcher = ImageWorker.getInstance(this);
        subjectClient = WallpaperCache.getInstance(this);
        String homePagerUrl = AppPrefs.getHomePagerUrl(this);
        // onPause sets pause work to true. Clearing it here lets the splash image request start.
        ImageWorker.getInstance(this).setPauseWork(false);
        // With an empty stored URL there is no remote splash, so init runs now. Otherwise init
        // waits for HomeImageCallback, which still calls init with a null drawable but skips it
        // once the activity is finishing.
        if ("".equals(homePagerUrl)) {
            init();
        } else {
            imageFetcher.loadImage(16, homePagerUrl, new HomeImageCallback(this), true);
        }
    }

    /**
     * initialize views and load data
     */
    final void init() {
        // The same isGifEnabled check decides later branches. textAnimation is only created in GIF
        // mode, so the layout choice and those checks must agree.
        setContentView(AppUtil.isGifEnabled(this) ? R.layout.activity_home : R.layout.activity_home_no_gif);
        initViews();

        // Runs after initViews because the callbacks touch progressBar, titleText and
        // tryAgainView.
        loadSubjects();
        TrackingHelper.activateIfNeeded(this);
    }

    private void loadSubjects() {
        // The time and the count fill the %1$s and %2$d slots of the URL format. loadSubjects and
        // loadSubjectsFallback differ only in the boolean flag and the callback.
        subjectClient.fetchIfNotPending(
                System.currentTimeMillis(),
                RecommendPage.SUBJECT_COUNT,
                "http://market.example/thm/millionwp/subjectV2?time=%1$s&count=%2$d",
                false,
                new SubjectListCallback(this));
    }

    /**
     * SubjectListCallback calls this when parsing gives a null or empty list. HomeSubjectCallback
     * handles the second response.
     */
    final void loadSubjectsFallback() {
        subjectClient.fetchIfNotPending(
                System.currentTimeMillis(),
                RecommendPage.SUBJECT_COUNT,
                "http://market.example/thm/millionwp/subjectV2?time=%1$s&count=%2$d",
                true,
                new HomeSubjectCallback(this));
    }

    /**
     * The subjects list must not be empty, since get(0) would throw; SubjectListCallback only
     * calls this when size() > 0. Example: if group 1 has 4 items and there are 3 groups, this
     * makes 1 best-URL load and 3 thumbnail loads for group 1, plus 1 best-URL load for group 2's
     * first item. That is 5 requests, and group 3 is not touched.
     */
    final void prefetchSubjectImages(ArrayList subjects) {
        WallpaperGroup group1 = (WallpaperGroup) subjects.get(0);
        if (group1 != null && group1.items != null && group1.items.size() > 0) {
            for (int i = 0; i < group1.items.size(); i++) {
                WallpaperItem item = (WallpaperItem) group1.items.get(i);
                if (item != null) {
                    // The first item of the first group loads getBestUrl(), and every later item
                    // loads getThumbnail().
                    String url = (i == 0) ? item.getBestUrl() : item.getThumbnail();
                    imageFetcher.loadImage(8, url, emptyImageCallback, true);
                }
            }
        }

        // The second group is optional; a one-element list only prefetches group 1.
        if (subjects.size() >= 2) {
            WallpaperGroup group2 = (WallpaperGroup) subjects.get(1);
            if (group2 != null && group2.items != null && group2.items.size() > 0) {
                WallpaperItem item = (WallpaperItem) group2.items.get(0);
                if (item != null) {
                    imageFetcher.loadImage(8, item.getBestUrl(),
                            emptyImageCallback, true);
                }
            }
        }
    }

    /**
     * Without GIFs, this posts the delayed opening. With GIFs, an ended text animation means
     * onAnimationEnd already ran while dataLoaded was false, so that path will not open the main
     * screen; HideProgressRunnable is posted instead. If the animation is still running, its end
     * will see dataLoaded true and open MainActivity.
     */
    final void onDataLoaded() {
        scheduleOpenMain();
        // The isGifEnabled test must come first: in non-GIF mode textAnimation is null, and the
        // short-circuit avoids calling hasEnded on it.
        if (AppUtil.isGifEnabled(this) && textAnimation.hasEnded())
            runOnUiThread(new HideProgressRunnable(this));
    }

    final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP together with finish() means Back from the main screen does not
        // return to this splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        
        // In GIF mode a fade replaces the default transition; it must come right after
        // startActivity/finish to apply to this switch.
        if (AppUtil.isGifEnabled(this))
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // This retries the first request path (loadSubjects), not the fallback.
        if (v == tryAgainView) {
            tryAgainView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // retry loading
            loadSubjects();
        }
    }

    /**
     * runOnUiThread lets callers on a background thread use this, since NetErrorRunnable changes
     * views.
     */
    final void showNetError() {
        runOnUiThread(new NetErrorRunnable(this));
    }

    private void initViews() {
        homeImage = (ImageView) findViewById(R.id.home_img);
        if (splashDrawable != null)
            homeImage.setImageDrawable(splashDrawable);
        else
            homeImage.setImageResource(R.drawable.wallpaper_000);

        titleText = (TextView) findViewById(R.id.txt);
        logoView = (ImageView) findViewById(R.id.logo);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        tryAgainView = (TextView) findViewById(R.id.try_again);
        // Clicks on the retry text go to onClick.
        tryAgainView.setOnClickListener(this);
        startIntroAnimation();
    }

    private void startIntroAnimation() {
        // Without GIFs the progress bar is the only indicator, and opening is driven by
        // scheduleOpenMain.
        if (AppUtil.isGifEnabled(this)) {
            initGifViews();
            playIntroAnimations();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void initGifViews() {
        // Clearing keeps both lists aligned with gifImageIds if the views are bound again.
        gifViews.clear();
        gifAnimations.clear();
        for (int i = 0; i < gifImageIds.length; i++) {
            gifViews.add(findViewById(gifImageIds[i]));
            // Each tile gets its own Animation instance, so tiles started at different times
            // animate on their own.
            gifAnimations.add(AnimationUtils.loadAnimation(this, R.anim.bwbz_in));
        }
        textAnimation = AnimationUtils.loadAnimation(this, R.anim.bwbz_txt_in);
        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.bwbz_logo_in);
        // Only the text animation has this listener, so onAnimationEnd reacts to it alone. The
        // tile and logo animations ending do nothing.
        textAnimation.setAnimationListener(this);
    }

    private void playIntroAnimations() {
        startGifAnimation();
        titleText.startAnimation(textAnimation);
        logoView.startAnimation(logoAnimation);
    }

    private void startGifAnimation() {
        for (int i = 0; i < gifViews.size(); i++) {
            final ImageView image = (ImageView) gifViews.get(i);
            image.setScaleX(0.7f);
            image.setScaleY(0.7f);
            // The delay is 0 to 999 ms. Example: Math.random() = 0.4237 gives 423.7, and the cast
            // gives a 423 ms delay. This staggers the tiles, which start at 0.7 scale.
            double delay = 1000 * Math.random();
            image.postDelayed(new AnimationStarter(this, image, i), (int) delay);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This is the GIF-mode opening point. If data is not ready yet, the progress bar is shown
        // and onDataLoaded takes over later.
        if (animation == textAnimation) {
            if (dataLoaded)
                openMainActivity();
            else
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleOpenMain() {
        if (!AppUtil.isGifEnabled(this)) {
            // GIF mode opens from onAnimationEnd instead, so nothing is posted there.
            progressBar.postDelayed(new OpenMainRunnable(this), 500);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Image work is paused while the splash is not in front, and onResume clears the pause.
        ImageWorker.getInstance(this).setPauseWork(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageWorker.getInstance(this).setPauseWork(false);
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process right away, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

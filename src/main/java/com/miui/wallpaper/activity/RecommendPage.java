package com.miui.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.download.cache.WallpaperCache;
import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.DateView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended tab: one row per subject of the feed, with the subject's lead picture, its date
 * and a strip of its other wallpapers. The cached feed shows first, then the network's. Pulling
 * down asks for the newest subjects, reaching the end asks for older ones.
 */
public class RecommendPage extends AbstractPageFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * The subject feed: subjects older than the time (%1$s), at most count (%2$d) of them.
     */
    private static final String SUBJECTS_URL = "http://market.example/thm/millionwp/subjectV2?time=%1$s&count=%2$d";
    /**
     * Subjects asked for at a time; fewer in an answer means the feed has no older ones.
     */
    static final int SUBJECT_COUNT = 14;

    Activity activity;
    ListUiHandler handler;
    PullToRefreshListView listView;
    View loadingView;
    /**
     * The rows (RecListItem), the subjects they show and all their wallpapers, in step.
     */
    ArrayList recItems = new ArrayList();
    ArrayList groups = new ArrayList();
    ArrayList allWallpapers = new ArrayList();
    RecListAdapter recListAdapter;
    ImageWorker imageLoader;
    /**
     * Listener of the list's picture loads; the list needs no notice, so it stays null.
     */
    ImageLoadListener loadListener;
    /**
     * Held while the preview's copy of allWallpapers is written.
     */
    final Object dataLock = new Object();
    boolean reachedEnd = false;
    boolean isLoadingMore = false;
    private ConnectivityReceiver updateReceiver;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        handler = new ListUiHandler(this);
        imageLoader = ImageWorker.getInstance(activity);
        // RequestLastestImagesService sends this when the feed changed in the background.
        updateReceiver = new ConnectivityReceiver(this);
        activity.registerReceiver(updateReceiver, new IntentFilter("com.miui.wallpaper.intent.action.DATA_UPDATA"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager detaches pages that are off screen, so the view is made again while the rows
        // stay.
        View view = inflater.inflate(R.layout.fragment_rec, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.recList);
        loadingView = view.findViewById(R.id.recLoading);
        if (recListAdapter != null) {
            listView.setAdapter(recListAdapter);
        }
        initListeners();
        if (!loaded) {
            loaded = true;
            loadData();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(updateReceiver);
        handler = null;
    }

    /**
     * The cached copy of the feed first (RecMoreCallback), which then asks the network.
     */
    @Override
    public void loadData() {
        WallpaperCache.getInstance(activity).queryEntry(System.currentTimeMillis(), SUBJECT_COUNT, SUBJECTS_URL,
                new RecMoreCallback(this));
    }

    @Override
    public void onPageShown() {
        // The rows stay as they are while the page is away.
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void refresh() {
        loadLatest(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onLastItemVisible() {
        loadMore();
    }

    /**
     * Asks the network for the newest subjects. Forced, so the cached copy is not handed over
     * again; fromUser says a pull asked, which alone is told of failures and unchanged feeds.
     */
    void loadLatest(boolean fromUser) {
        WallpaperCache.getInstance(activity).fetchIfNotPending(System.currentTimeMillis(), SUBJECT_COUNT,
                SUBJECTS_URL, true, new RecRefreshCallback(this, fromUser));
    }

    /**
     * Asks for the subjects older than the last row's, once at a time, until the feed ran out.
     */
    void loadMore() {
        if (reachedEnd || isLoadingMore || groups.isEmpty()) {
            return;
        }
        isLoadingMore = true;
        loadingView.setVisibility(View.VISIBLE);
        long time = ((WallpaperGroup) groups.get(groups.size() - 1)).time;
        WallpaperCache.getInstance(activity).fetchIfNotPending(time, SUBJECT_COUNT, SUBJECTS_URL, true,
                new RecLoadCallback(this));
    }

    /**
     * The broadcast's feed is already stored, so fromCache shows the cached copy first.
     */
    void reload(boolean fromCache) {
        if (fromCache) {
            loadData();
        } else {
            loadLatest(false);
        }
    }

    /**
     * Starts fetching each subject's lead picture, so rows further down show it without waiting.
     */
    void cacheGroups(List list) {
        for (int i = 0; i < list.size(); i++) {
            WallpaperGroup group = (WallpaperGroup) list.get(i);
            if (group != null && group.items != null && group.items.size() > 0) {
                imageLoader.fetchImage(2, ((WallpaperItem) group.items.get(0)).getBestUrl(), null);
            }
        }
    }

    /**
     * Rows change on the main thread only; the callbacks run on the download thread.
     */
    void updateGroups(ArrayList list, boolean clear) {
        activity.runOnUiThread(new RecDataUpdateRunnable(this, clear, list));
    }

    /**
     * Fetches the newest subject's lock-screen picture; once it is in, the splash shows it.
     */
    void cacheLatestWallpaper(WallpaperItem item) {
        if (handler != null) {
            handler.post(new ImageLoadRunnable(this, item));
        }
    }

    void bindRecItem(HomeViewHolder holder, PreviewSetInfo info, int position) {
        imageLoader.loadImage(2, info.wallpaper.getBestUrl(), holder.headerImage,
                DefaultImageConfig.getPrimaryThumbSize(activity), R.drawable.best_loading, loadListener);
        holder.headerImage.setOnClickListener(new RecHeaderClickListener(this, info, position));
        DateView.bindDate(info.timestamp, holder.dayTensImage, holder.dayOnesImage, holder.monthLabel);
        holder.thumbScroller.setAdapter(activity, new RecommendImageAdapter(this, activity, holder, info, position));
        holder.thumbScroller.setOnScrollListener(new ScrollStateListener(this, info, holder));
        // Back to where this row's strip was left.
        holder.thumbScroller.scrollTo(info.scrollX, 0);
    }

    /**
     * The position of a wallpaper in the preview's list, which is allWallpapers without the
     * subjects' link entries (type 1). thumb -1 is the row's lead, thumb t its strip's t-th.
     */
    int getPreviewIndex(int row, int thumb) {
        int index = 0;
        for (int i = 0; i <= row; i++) {
            List items = ((WallpaperGroup) groups.get(i)).items;
            // the lead is items[0], thumbnail t is items[t + 1]
            int end = i < row ? items.size() : thumb + 1;
            for (int j = 0; j < end; j++) {
                if (((WallpaperItem) items.get(j)).getType() != 1) {
                    index++;
                }
            }
        }
        return index;
    }

    /**
     * A subject's link entry, which heads its row, opens the subject's page; a wallpaper opens
     * the preview on the list that PreviewCacheRunnable saved.
     */
    void openPreview(WallpaperItem item, int index, boolean header) {
        if (header && item.getType() == 1) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            return;
        }
        synchronized (dataLock) {
            Intent intent = new Intent(activity, PreviewActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("from", 101);
            activity.startActivity(intent);
        }
    }
}

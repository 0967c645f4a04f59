package com.miui.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.download.cache.WallpaperCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-wallpapers tab: a grid of every wallpaper, PAGE_SIZE at a time from the items
 * endpoint. The cached first page shows first, then the network's. Pulling down reloads the first
 * page, reaching the end loads the next.
 */
public class ListPage extends AbstractPageFragment implements PullToRefreshBase.OnRefreshListener<GridView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    /**
     * The items endpoint: PAGE_SIZE (%2$d) wallpapers from the offset (%1$d).
     */
    private static final String ITEMS_URL = "http://market.example/thm/millionwp/items?offset=%1$d&len=%2$d";
    /**
     * Wallpapers asked for at a time; fewer in an answer means there are no more.
     */
    static final int PAGE_SIZE = 40;

    /**
     * How many wallpapers the grid holds, shared by all instances.
     */
    static int wallpaperCount = 0;

    Activity activity;
    TabUiHandler handler;
    PullToRefreshGridView listView;
    TextView tipView;
    View loadingView;
    ArrayList wallpapers = new ArrayList();
    AllImageAdapter adapter;
    ImageWorker imageLoader;
    /**
     * Listener of the grid's picture loads; the grid needs no notice, so it stays null.
     */
    ImageLoadListener loadListener;
    /**
     * The first page's first wallpaper at the last refresh, to tell that nothing is new.
     */
    String firstUrl;
    boolean hasData = false;
    boolean reachedEnd = false;
    boolean isLoadingMore = false;
    /**
     * Held while the preview's copy of wallpapers is written.
     */
    final Object dataLock = new Object();
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        handler = new TabUiHandler(this);
        imageLoader = ImageWorker.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        listView = (PullToRefreshGridView) view.findViewById(R.id.allGrid);
        tipView = (TextView) view.findViewById(R.id.allTip);
        loadingView = view.findViewById(R.id.allLoading);
        if (adapter != null) {
            listView.setAdapter(adapter);
            tipView.setVisibility(View.GONE);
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
        handler = null;
    }

    /**
     * Shows the loading tip, then the cached first page (RefreshCallback), which then asks the
     * network.
     */
    @Override
    public void loadData() {
        handler.sendMessage(handler.obtainMessage(2));
        WallpaperCache.getInstance(activity).queryEntry(0, PAGE_SIZE, ITEMS_URL, new RefreshCallback(this));
    }

    @Override
    public void onPageShown() {
        // The grid stays as it is while the page is away.
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void refresh() {
        loadLatest(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        refresh();
    }

    @Override
    public void onLastItemVisible() {
        loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPreview(position);
    }

    /**
     * Asks the network for the first page. Forced, so the cached copy is not handed over again;
     * fromUser says a pull asked, which alone is told of failures and unchanged pages.
     */
    void loadLatest(boolean fromUser) {
        WallpaperCache.getInstance(activity).fetchIfNotPending(0, PAGE_SIZE, ITEMS_URL, true,
                new NewDataCallback(this, fromUser));
    }

    /**
     * Asks for the page after the wallpapers shown, once at a time, until there are no more.
     */
    void loadMore() {
        if (reachedEnd || isLoadingMore || wallpapers.isEmpty()) {
            return;
        }
        isLoadingMore = true;
        loadingView.setVisibility(View.VISIBLE);
        WallpaperCache.getInstance(activity).fetchIfNotPending(wallpapers.size(), PAGE_SIZE, ITEMS_URL, true,
                new PageLoadCallback(this));
    }

    /**
     * The grid changes on the main thread only; the callbacks run on the download thread.
     */
    void updateWallpapers(List list, boolean clear) {
        activity.runOnUiThread(new PageUpdateRunnable(this, clear, list));
    }

    /**
     * Opens the preview on the list that ListCacheRunnable saved.
     */
    void openPreview(int position) {
        synchronized (dataLock) {
            Intent intent = new Intent(activity, PreviewActivity.class);
            intent.putExtra("index", position);
            intent.putExtra("from", 100);
            activity.startActivity(intent);
        }
    }
}

package com.miui.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.WallPaperDao;

import java.util.ArrayList;

/**
 * The liked tab: a grid of the favourites, newest first. It reads them again whenever they
 * changed (WallPaperDao.cacheDirty), which the preview does when a wallpaper is liked.
 */
public class LikePage extends AbstractPageFragment implements PullToRefreshBase.OnRefreshListener<GridView>,
        AdapterView.OnItemClickListener {

    Context context;
    /**
     * Held while the preview's copy (likePapers) changes or is written.
     */
    final Object lock = new Object();
    ArrayList likePapers = new ArrayList();
    /**
     * What the grid shows.
     */
    ArrayList likedWallpapers = new ArrayList();
    ImageWorker imageLoader;
    /**
     * Listener of the grid's picture loads; the grid needs no notice, so it stays null.
     */
    ImageLoadListener loadListener;
    PullToRefreshGridView listView;
    LikeImageAdapter adapter;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        imageLoader = ImageWorker.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like, container, false);
        listView = (PullToRefreshGridView) view.findViewById(R.id.likeGrid);
        if (adapter == null) {
            adapter = new LikeImageAdapter(this, getActivity());
        }
        listView.setAdapter(adapter);
        initListeners();
        if (!loaded) {
            loaded = true;
            loadData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the preview, where a wallpaper may have been liked
        onPageShown();
    }

    @Override
    public void loadData() {
        WallPaperDao.cacheDirty = false;
        ArrayList list = WallPaperDao.getAll();
        if (list != null) {
            getActivity().runOnUiThread(new PreviewHolder(this, list));
        }
    }

    @Override
    public void onPageShown() {
        if (WallPaperDao.cacheDirty) {
            loadData();
        }
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void refresh() {
        loadData();
        listView.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPreview(position);
    }

    /**
     * Opens the preview on the list that PreviewCacheBroadcastTask saved.
     */
    void openPreview(int position) {
        synchronized (lock) {
            Intent intent = new Intent(context, PreviewActivity.class);
            intent.putExtra("index", position);
            intent.putExtra("from", 102);
            context.startActivity(intent);
        }
    }
}

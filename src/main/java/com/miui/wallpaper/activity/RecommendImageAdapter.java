/*
 * Feeds one horizontal row of the recommend list, built from PreviewSetInfo.others, which skips
 * the set's first wallpaper. Each cell is a bare ImageView inflated from item_rec_image, loaded
 * through the owner's imageLoader and wired to a RecItemClickListener for its position. mIndex is
 * this row's position in owner.recListAdapter. Cell margins depend on the cell position and on
 * whether this row is the list's last. Three LayoutParams are built once and shared by all cells.
 */
package com.miui.wallpaper.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;

import java.util.List;

class RecommendImageAdapter extends BaseAdapter
{
  final RecommendPage owner;
  Context mContext;
  LayoutInflater mInflater;
  List<WallpaperItem> items;
  DefaultImageConfig imageSize;
  /**
   * Row index within owner.recListAdapter, compared with its count to detect the last row.
   */
  int mIndex;
  HomeViewHolder rowHolder;
  LinearLayout.LayoutParams innerParams;
  LinearLayout.LayoutParams lastParams;
  LinearLayout.LayoutParams firstParams;

  public RecommendImageAdapter(RecommendPage paramRecommendPage, Context paramContext, HomeViewHolder rowHolder, PreviewSetInfo paramPreviewSetInfo, int paramInt)
  {
    this.owner = paramRecommendPage;
    this.mContext = paramContext;
    this.rowHolder = rowHolder;
    // Shares the PreviewSetInfo sublist rather than copying it.
    this.items = paramPreviewSetInfo.others;
    this.mInflater = LayoutInflater.from(this.mContext);
    this.imageSize = DefaultImageConfig.getRecImageConfig(this.mContext);
    int gridPadding = this.mContext.getResources().getDimensionPixelSize(R.dimen.grid_padding);

    this.innerParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
    this.innerParams.setMargins(gridPadding, 0, 0, 0);
    this.firstParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
    this.firstParams.setMargins(this.mContext.getResources().getDimensionPixelSize(R.dimen.fragment_padding), 0, 0, 0);
    this.lastParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
    // Same left margin as innerParams, plus grid_padding at the bottom.
    this.lastParams.setMargins(gridPadding, 0, 0, gridPadding);
    this.mIndex = paramInt;
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  public WallpaperItem getWallpaperAt(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ImageView localImageView;
    if (paramView == null)
    {
      // The inflated root itself is the ImageView, so it is stored as its own tag instead of a
      // holder.
      paramView = this.mInflater.inflate(R.layout.item_rec_image, paramViewGroup, false);
      localImageView = (ImageView)paramView;
      paramView.setTag(localImageView);
    }
    else
    {
      localImageView = (ImageView)paramView.getTag();
    }
    // first item gets the leading padding, the last row gets a bottom margin
    LinearLayout.LayoutParams localLayoutParams;
    if (paramInt > 0)
      localLayoutParams = this.mIndex < -1 + this.owner.recListAdapter.getCount() ? this.innerParams : this.lastParams;
    else
      localLayoutParams = this.firstParams;
    localImageView.setLayoutParams(localLayoutParams);
    this.owner.imageLoader.loadImage(2, getWallpaperAt(paramInt).getThumbnail(), localImageView, this.imageSize, R.drawable.all_loading, this.owner.loadListener);
    // A new listener is attached on every bind, so a recycled view always reports its current
    // position.
    localImageView.setOnClickListener(new RecItemClickListener(this, paramInt));
    return paramView;
  }
}

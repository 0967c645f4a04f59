/*
 * Supplies the grid cells for the wallpapers held by a ListPage. Each cell is an inflated layout
 * whose ImageView is cached in an ImageViewHolder tag. Its thumbnail is loaded asynchronously
 * through the page's shared imageLoader and loadListener. Cell size comes from DefaultImageConfig.
 * Two LayoutParams are built once in the constructor and reused on every bind, rather than
 * allocated per cell. Items are read directly from owner.wallpapers, so changes to that list only
 * show after notifyDataSetChanged.
 */
package com.miui.wallpaper.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;

/**
 * Grid adapter over owner.wallpapers.
 */
class AllImageAdapter extends BaseAdapter
{
  final ListPage owner;
  private Activity activity;
  LayoutInflater mInflater;
  DefaultImageConfig imageSize;
  LinearLayout.LayoutParams innerParams;
  LinearLayout.LayoutParams lastParams;

  /**
   * Regular cells get fragment_padding above and to the right. The final cell gets the same plus
   * grid_padding below.
   */
  public AllImageAdapter(ListPage paramListPage, Activity paramActivity)
  {
    this.owner = paramListPage;
    this.activity = paramActivity;
    this.mInflater = LayoutInflater.from(this.activity);
    this.imageSize = DefaultImageConfig.getAllImageConfig(this.activity);
    int fragmentPadding = this.activity.getResources().getDimensionPixelSize(R.dimen.fragment_padding);
    int gridPadding = this.activity.getResources().getDimensionPixelSize(R.dimen.grid_padding);
    this.innerParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
    this.innerParams.setMargins(0, fragmentPadding, fragmentPadding, 0);
    this.lastParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
    this.lastParams.setMargins(0, fragmentPadding, fragmentPadding, gridPadding);
  }

  @Override
  public int getCount()
  {
    // An empty list gives zero cells, so getView is never called and no thumbnail is requested.
    return this.owner.wallpapers.size();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.owner.wallpapers.get(paramInt);
  }

  public WallpaperItem getWallpaperAt(int paramInt)
  {
    return (WallpaperItem)getItem(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    // The position doubles as the id, so ids are not stable across data changes.
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ImageViewHolder localImageViewHolder;
    // A recycled view already carries its holder as tag, so findViewById runs only once per
    // inflated cell.
    if (paramView == null)
    {
      paramView = this.mInflater.inflate(R.layout.item_all_image, paramViewGroup, false);
      localImageViewHolder = new ImageViewHolder();
      localImageViewHolder.thumbnail = ((ImageView)paramView.findViewById(R.id.allImg));
      paramView.setTag(localImageViewHolder);
    }
    else
    {
      localImageViewHolder = (ImageViewHolder)paramView.getTag();
    }
    // the last item gets an extra bottom margin
    LinearLayout.LayoutParams localLayoutParams = paramInt < -1 + getCount() ? this.innerParams : this.lastParams;
    localImageViewHolder.thumbnail.setLayoutParams(localLayoutParams);
    // Every bind starts a load for the cell's current item, so a recycled ImageView is retargeted
    // to its new thumbnail, showing all_loading until it arrives.
    this.owner.imageLoader.loadImage(8, getWallpaperAt(paramInt).getThumbnail(), localImageViewHolder.thumbnail, this.imageSize, R.drawable.all_loading, this.owner.loadListener);
    return paramView;
  }
}

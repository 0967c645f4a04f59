/*
 * List adapter over the liked page's likedWallpapers list, which it reads on each call rather than
 * holding its own copy, so changes there show after the next notify. Rows are recycled through an
 * ItemViewHolder, and each row's image is requested from the owner's image loader.
 */
package com.miui.wallpaper.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miui.bitmapfun.BitmapUtils;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;

class LikeImageAdapter extends BaseAdapter {

    final LikePage owner;
    Activity activity;
    LayoutInflater mInflater;

    public LikeImageAdapter(LikePage owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
        mInflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return owner.likedWallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.likedWallpapers.get(position);
    }

    public WallpaperItem getWallpaper(int position) {
        // The cast assumes likedWallpapers holds only WallpaperItem objects.
        return (WallpaperItem) getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Only a new row is inflated and has its image view looked up; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_like_image, parent, false);
            holder = new ItemViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.likeImg);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        WallpaperItem item = getWallpaper(position);
        // The image is requested by item.getBestUrl(); the result goes to the owner's loadListener.
        owner.imageLoader.loadImage(8, item.getBestUrl(), holder.imageView, BitmapUtils.getLoadParams(activity), R.drawable.best_loading, owner.loadListener);
        return convertView;
    }

}

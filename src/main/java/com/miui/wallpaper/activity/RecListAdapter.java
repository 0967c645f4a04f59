/*
 * List adapter for the recommend page's rows. It reads owner.recItems on every call, so additions
 * show after notifyDataSetChanged. Each row's data is a PreviewSetInfo. The adapter handles only
 * view recycling through a HomeViewHolder and leaves all binding to the owner's bindRecItem.
 */
package com.miui.wallpaper.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.view.CenterLockHorizontalScrollview;

class RecListAdapter extends BaseAdapter {

    final RecommendPage owner;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Creates RecListAdapter object
     *
     * @param owner   page that holds the recommended items
     * @param context holding the running application
     */
    public RecListAdapter(RecommendPage owner, Context context) {
        this.owner = owner;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return owner.recItems.size();
    }

    @Override
    public RecListItem getItem(int position) {
        // The cast assumes recItems holds only RecListItem objects, and each item's data is then
        // cast to PreviewSetInfo in getView.
        return (RecListItem) owner.recItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not stay with a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecListItem item = getItem(position);
        PreviewSetInfo info = (PreviewSetInfo) item.data;
        HomeViewHolder holder;
        // Only a new row looks up its child views. A recycled row reuses the holder stored in its
        // tag, so every row must come from the item_rec_list layout.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_rec_list, parent, false);
            holder = new HomeViewHolder();
            holder.headerImage = (ImageView) convertView.findViewById(R.id.bestImg);
            holder.dayTensImage = (ImageView) convertView.findViewById(R.id.day1);
            holder.dayOnesImage = (ImageView) convertView.findViewById(R.id.day2);
            holder.monthLabel = (TextView) convertView.findViewById(R.id.month);
            holder.separatorLabel = (TextView) convertView.findViewById(R.id.line);
            holder.iconView = (ImageView) convertView.findViewById(R.id.bestTipImg);
            holder.thumbScroller = (CenterLockHorizontalScrollview) convertView.findViewById(R.id.recViews);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so bindRecItem has to overwrite whatever
        // an earlier row left on the holder.
        owner.bindRecItem(holder, info, position);
        return convertView;
    }


}

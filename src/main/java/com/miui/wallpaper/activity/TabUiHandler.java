/*
 * Main-thread handler for ListPage. Like ListUiHandler, it first applies the optional Intent
 * extras in obj: the refresh-complete flag and a toast resource id. Then it switches on the what
 * code. What codes 1 to 5 refresh the grid adapter, show a loading tip, show an error tip with the
 * all_empty icon, stop refreshing and remove the tip, or hide the loading view.
 * notifyRefreshComplete and showToast leave what at 0, so only the extras act.
 */
package com.miui.wallpaper.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.miui.coolwallpaper.R;

final class TabUiHandler extends Handler
{
  final ListPage owner;

  TabUiHandler(ListPage paramListPage)
  {
    this.owner = paramListPage;
  }

  public void notifyRefreshComplete()
  {
    Message localMessage = new Message();
    Intent localIntent = new Intent();
    localIntent.putExtra("refresh_complete", true);
    localMessage.obj = localIntent;
    sendMessage(localMessage);
  }

  public void showToast(int paramInt)
  {
    Message localMessage = new Message();
    Intent localIntent = new Intent();
    localIntent.putExtra("toast_tip", paramInt);
    localMessage.obj = localIntent;
    sendMessage(localMessage);
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    Intent localIntent = (Intent)paramMessage.obj;
    if (localIntent != null)
    {
      if (localIntent.getBooleanExtra("refresh_complete", false))
        this.owner.listView.onRefreshComplete();
      // -1 means no toast and is also the default when the extra is missing.
      int tipResId = localIntent.getIntExtra("toast_tip", -1);
      if (tipResId != -1)
        Toast.makeText(this.owner.activity, tipResId, Toast.LENGTH_SHORT).show();
    }
    Drawable localDrawable;
    switch (paramMessage.what)
    {
    case 1:
      // The adapter may not exist yet, in which case the refresh is skipped.
      if (this.owner.adapter != null)
        this.owner.adapter.notifyDataSetChanged();
      return;
    case 2:
      this.owner.tipView.setText(R.string.loading);
      this.owner.tipView.setVisibility(View.VISIBLE);
      // Clears any icon left on the tip by an earlier error message.
      this.owner.tipView.setCompoundDrawables(null, null, null, null);
      return;
    case 3:
      this.owner.listView.onRefreshComplete();
      localDrawable = this.owner.activity.getResources().getDrawable(R.drawable.all_empty);
      // setCompoundDrawables draws using the drawable's own bounds, so without this 50 by 50 pixel
      // box the icon would have no size.
      localDrawable.setBounds(0, 0, 50, 50);
      this.owner.tipView.setCompoundDrawables(null, localDrawable, null, null);
      this.owner.tipView.setText(R.string.loading_error_tips);
      this.owner.tipView.setVisibility(View.VISIBLE);
      return;
    case 4:
      this.owner.listView.onRefreshComplete();
      // View.GONE also frees the tip's layout space.
      this.owner.tipView.setVisibility(View.GONE);
      return;
    case 5:
      this.owner.loadingView.setVisibility(View.GONE);
      return;
    default:
      return;
    }
  }
}

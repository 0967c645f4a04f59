/*
 * Main-thread handler for RecommendPage. Each message is read in two parts. First an optional
 * Intent in obj carries a refresh-complete flag and a toast resource id. Then the what code may
 * hide the loading view or show the recommend list. notifyRefreshComplete and showToast send
 * messages whose what stays 0, so only their extras take effect.
 */
package com.miui.wallpaper.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ListUiHandler extends Handler
{
  final RecommendPage owner;

  ListUiHandler(RecommendPage paramRecommendPage)
  {
    this.owner = paramRecommendPage;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    Intent localIntent = (Intent)paramMessage.obj;
    if (localIntent != null)
    {
      if (localIntent.getBooleanExtra("refresh_complete", false))
        this.owner.listView.onRefreshComplete();
      // -1 is the no-toast marker, which is also the default when the extra is absent.
      int tipResId = localIntent.getIntExtra("toast_tip", -1);
      if (tipResId != -1)
        Toast.makeText(this.owner.activity, tipResId, Toast.LENGTH_SHORT).show();
    }
    // 10001 hides the loading view. 10000 leaves the switch to update the list. Other codes stop
    // after the extras.
    switch (paramMessage.what)
    {
    default:
      return;
    case 10001:
      this.owner.loadingView.setVisibility(View.GONE);
      return;
    case 10000:
    }
    // The first 10000 message creates the adapter and attaches it to the list; later ones only
    // refresh it.
    if (this.owner.recListAdapter == null)
    {
      this.owner.recListAdapter = new RecListAdapter(this.owner, this.owner.activity);
      this.owner.listView.setAdapter(this.owner.recListAdapter);
      return;
    }
    this.owner.recListAdapter.notifyDataSetChanged();
  }

  public void notifyRefreshComplete()
  {
    Message localMessage = new Message();
    Intent localIntent = new Intent();
    localIntent.putExtra("refresh_complete", true);
    localMessage.obj = localIntent;
    sendMessage(localMessage);
  }

  public void hideLoading()
  {
    // Uses obtainMessage with no obj, so handleMessage skips the Intent part.
    sendMessage(obtainMessage(10001));
  }

  public void showToast(int paramInt)
  {
    Message localMessage = new Message();
    Intent localIntent = new Intent();
    localIntent.putExtra("toast_tip", paramInt);
    localMessage.obj = localIntent;
    sendMessage(localMessage);
  }
}

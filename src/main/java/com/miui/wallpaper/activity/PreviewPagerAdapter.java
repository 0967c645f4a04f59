/*
 * Backs a pager with the host activity's tab fragments by attaching and detaching them instead of
 * adding and removing them. instantiateItem and destroyItem queue their work on one
 * FragmentTransaction that is begun lazily. finishUpdate commits that transaction and executes it
 * at once, so each pager update cycle batches all its changes into a single commit. The page count
 * and the fragment order come from the host's tabCount and fragmentInfos. No adapter state is
 * saved or restored.
 */
package com.miui.wallpaper.activity;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

class PreviewPagerAdapter extends android.support.v4.view.PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * This is the open transaction for the current update cycle. It is null between cycles.
     */
    private FragmentTransaction transaction;
    final TabbedActivity host;

    public PreviewPagerAdapter(TabbedActivity host) {
        super();
        transaction = null;
        this.host = host;
        fragmentManager = host.getSupportFragmentManager();
    }

    @Override
    public int getCount() {
        return host.tabCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Linear search over the first tabCount entries. A fragment that is not found gives
        // POSITION_NONE.
        int index = 0;
        while (true) {
            if (index < host.tabCount) {
                if (((TabItem) host.fragmentInfos.get(index)).fragment == object) {
                    return index;
                }
                index++;
            } else {
                // The fragment is no longer part of the pager.
                return POSITION_NONE;
            }
        }
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The transaction is begun on the first change in a cycle and reused for every later
        // change until finishUpdate.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = host.getFragment(position);
        transaction.attach(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(View container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state. executePendingTransactions then applies the commit right away, so
            // attached fragments have their views before isViewFromObject compares them.
            transaction.commitAllowingStateLoss();
            // The field is cleared before executing, so the next cycle begins a new transaction.
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only when it is the fragment's own root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}

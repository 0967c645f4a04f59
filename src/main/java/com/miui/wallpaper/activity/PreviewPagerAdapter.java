package com.miui.wallpaper.activity;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Pager adapter over host.fragmentInfos. Fragment changes are collected in one transaction per
 * update.
 */
class PreviewPagerAdapter extends android.support.v4.a.a_2 {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    final PreviewHost host;

    public PreviewPagerAdapter(PreviewHost host) {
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
    public int a(Object object) {
        // Linear search over the first tabCount entries. A fragment that is not found gives -2.
        int index = 0;
        while (true) {
            if (index < host.tabCount) {
                if (((TabItem) host.fragmentInfos.get(index)).fragment == object) {
                    return index;
                }
                index++;
            } else {
                // The fragment is no longer part of the pager.
                return -2;
            }
        }
    }

    @Override
    public void b(View container) {
    }

    @Override
    public Object a(View container, int position) {
        // Created lazily so several pages share one transaction until the commit below.
        if (transaction == null) {
            transaction = fragmentManager.al();
        }
        Fragment fragment = host.getFragment(position);
        transaction.h(fragment);
        return fragment;
    }

    @Override
    public void a(View container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.al();
        }
        transaction.g((Fragment) object);
    }

    @Override
    public void c(View container) {
        // Commits allowing state loss, then runs pending work at once. Resetting to null starts a
        // fresh batch.
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean a(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * No state is saved, and the restore method ignores what it receives.
     */
    @Override
    public Parcelable h() {
        return null;
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }
}

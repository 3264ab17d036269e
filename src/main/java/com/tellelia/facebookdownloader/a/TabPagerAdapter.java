/*
 * Supplies the pager's two tab fragments and caches each one the pager instantiates, so
 * getCachedFragment can return the live instance instead of building a new one. instantiateItem
 * adds to the cache and destroyItem removes from it, keeping the cache in step with the fragments
 * the pager holds.
 */
package com.tellelia.facebookdownloader.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.tellelia.facebookdownloader.core.logger.LogHelper;
import com.tellelia.facebookdownloader.main.DownloadsFragment;
import com.tellelia.facebookdownloader.main.AccountFragment;

/**
 * Two tabs: position 0 is the account and 1 is downloads. Keeps the fragments the pager has
 * instantiated, keyed by position, so callers can reach the live one.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    final SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();
    /**
     * getItem handles only positions 0 and 1, so the count passed in must be at most 2.
     */
    int count;
    public static int firstTabIndex = 0;
    public static int secondTabIndex = 1;

    public TabPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == firstTabIndex)
            return new AccountFragment();
        else if (position == secondTabIndex)
            return new DownloadsFragment();
        else
            throw new IllegalArgumentException(LogHelper.formatError("getItem", "bad position"));
    }

    public Fragment getCachedFragment(ViewPager pager, int position) {
        Fragment fragment = fragmentCache.get(position);
        // On a cache miss, instantiateItem returns the fragment the FragmentManager already holds
        // for this position, or one created through getItem, and caches it.
        if (fragment == null)
            fragment = (Fragment) this.instantiateItem(pager, position);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // After a configuration change super returns the restored fragment, so the cache points at
        // that instance rather than a fresh getItem result.
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    @Override
    public int getCount() {
        return this.count;
    }
}

/*
 * Feeds a ViewPager a caller-supplied list of fragments, one page per entry, and never destroys a
 * page once created.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
    /**
     * The empty list is replaced by the constructor argument, so the page count and pages come
     * from the caller's list.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    HashMap<Integer, String> pageTitles = new HashMap<Integer, String>();

    public MyPagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.fragments = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Intentionally does not call super, so pages are never destroyed
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as moved, so notifyDataSetChanged makes the pager re-query its pages
        // instead of keeping old positions.
        return POSITION_NONE;
    }
    
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}

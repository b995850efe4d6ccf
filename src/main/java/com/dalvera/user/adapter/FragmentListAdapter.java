/*
 * Backs a ViewPager with a fragment list the caller supplies. The page position indexes the list
 * directly, and the page count is the list size.
 */
package com.dalvera.user.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through a fixed list of fragments, one page each.
 */
public class FragmentListAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> fragments;

    public FragmentListAdapter(FragmentManager fragmentManager, List<T> fragments) {
        // With this behavior, only the fragment on the shown page reaches the resumed state; the
        // fragments on the other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance held in the list, so every page is made from a fragment the caller
        // built beforehand.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

package com.zentetix.framework.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the pager component: one child controller per page, titled from the given titles
 * (no titles, or fewer titles than pages, give untitled pages).
 */
public class MIAPagerComponentAdapter extends FragmentPagerAdapter {

    private ArrayList<MIABaseComponentContainer> controllers;
    private ArrayList<String> titles;

    public MIAPagerComponentAdapter(Context context, FragmentManager fragmentManager,
                                    ArrayList<MIABaseComponentContainer> controllers, ArrayList<String> titles) {
        super(fragmentManager);
        this.controllers = controllers;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount.
        return controllers.get(position);
    }

    @Override
    public int getCount() {
        // A null controller list gives a pager with no pages.
        return controllers != null ? controllers.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, with 2 titles and 3 pages, page 2 has a null title.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}

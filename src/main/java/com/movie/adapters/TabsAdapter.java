/*
 * Keeps an ordered list of tab descriptions that addTab appends to and the pager reads. getCount
 * and getPageTitle come straight from the list, and getItem builds a fresh fragment from the tab's
 * class name and arguments. Positions follow the order of the addTab calls, and tabs must be added
 * before the pager first asks for them.
 */
package com.movie.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * The detail page's tabs: one fragment a tab, made from its class and arguments when first shown.
 */
public class TabsAdapter extends FragmentPagerAdapter {
    private final FragmentActivity activity;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * Holds one tab's title, fragment class and argument bundle. The bundle is kept by reference,
     * so later changes reach fragments made afterwards.
     */
    private static final class TabInfo {
        private final String title;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String title, Class<?> clss, Bundle args) {
            this.title = title;
            this.clss = clss;
            this.args = args;
        }
    }

    public TabsAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    public void addTab(String title, Class<?> clss, Bundle args) {
        tabs.add(new TabInfo(title, clss, args));
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // Fragment.instantiate needs the class to have a public no-argument constructor.
        return Fragment.instantiate(activity, info.clss.getName(), info.args);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /** Every tab is made again on notifyDataSetChanged, so a random movie put into the shared arguments loads. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}

/*
 * Supplies the two pages of a tabbed ViewPager: position 0 is a TerminalFragment2 titled from the
 * route string, and position 1 is a TerminalFragment titled from the bookmark string. getCount,
 * getItem and getPageTitle must cover the same two positions; any other position yields null.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.screens.TerminalFragment;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.screens.TerminalFragment2;

import java.util.Locale;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public static String TAG = TabPagerAdapter.class.getSimpleName();

    Context context;
    public TabPagerAdapter(FragmentManager fm, Context context) {
        // With this behavior only the visible page is resumed; neighbouring pages are held at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TerminalFragment2();
            case 1: // 즐겨찾기
                return new TerminalFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A fixed Korean locale keeps the uppercasing from following the device's locale.
        Locale l = Locale.KOREA;
        switch (position) {
            case 0:
                return context.getString(R.string.route).toUpperCase(l);
            case 1:
                return context.getString(R.string.bookmark).toUpperCase(l);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}

/*
 * Supplies the vault home pager's fragments by position, with page titles taken from the caller's
 * array.
 */
package ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import applist.ui.AdsHostOne;
import applist.ui.AdsHostTwo;
import applist.ui.AppLockListFragment;

/**
 * The vault home's pages: Pictures, Videos and Applock.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final CharSequence[] titles;
    private final int count;
    private final int[] icons;

    public TabsPagerAdapter(FragmentManager manager, CharSequence[] titles, int count, int[] icons) {
        super(manager);
        this.titles = titles;
        this.count = count;
        this.icons = icons;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 are fixed; any other position, 2 included, yields a new
        // AppLockListFragment.
        switch (position) {
            case 0:
                return new AdsHostOne();
            case 1:
                return new AdsHostTwo();
            default:
                return new AppLockListFragment();
        }
    }

    @Override
    public int getCount() {
        // The count comes from the caller and must not exceed titles.length, or getPageTitle reads
        // past the end of the array.
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

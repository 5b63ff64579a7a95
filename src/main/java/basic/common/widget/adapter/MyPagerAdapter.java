/*
 * Supplies a fixed list of fragments to a pager through FragmentPagerAdapter, with an optional
 * parallel array of page titles for a tab strip.
 */
package basic.common.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment分页适配器，带页标题(用于标签栏)
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has no fragment yet for the position, and the list
        // must not be null by then.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array may be missing or shorter than the fragment list; such pages get a null
        // title.
        if (titles == null || position >= titles.length) {
            return null;
        }
        return titles[position];
    }
}

package com.android.pba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager FragmentPagerAdapter
 *
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter
{
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentManager fragmentManager;

    public FragmentViewPagerAdapter(FragmentActivity fragmentActivity)
    {
        super(fragmentActivity.getSupportFragmentManager());
        // The same manager as the one passed to super, kept so setFragments can remove old
        // fragments.
        this.fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Pages are kept; fragments are only removed in setFragments.
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // FragmentPagerAdapter reuses a fragment already in the manager under this position's tag
        // instead of calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        return fragment;
    }

    public void setFragments(List<Fragment> fragments)
    {
        // Old fragments are removed in one transaction so the new list's fragments can be added
        // under the same position tags. The removal is run at once so the pager cannot reattach
        // them.
        if (this.fragments != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments)
                transaction.remove(f);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
        // The new list is kept by reference.
        this.fragments = fragments;
        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager re-instantiate every page after setFragments.
        return POSITION_NONE;
    }

}

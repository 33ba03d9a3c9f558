/*
 * Supplies ViewPager2 pages from a position-to-fragment map that the caller owns and may fill in
 * advance. createFragment reuses the mapped fragment when it isn't added yet, and otherwise
 * creates one and stores it at that position. getItemId and containsItem use the fragments' own
 * getItemId, so the pager tracks pages by those ids, not by position.
 */
package org.velterix.galmelor.adapters;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.LinkedHashMap;

import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.fragments.terminal.orders.OpenOrdersPageFragment;

public class OrdersPagerAdapter extends FragmentStateAdapter {
    public final LinkedHashMap<Integer, OpenOrdersPageFragment> fragments;
    public final RightFilterDrawerActivity activity;


    public OrdersPagerAdapter(RightFilterDrawerActivity activity, FragmentManager fragmentManager, Lifecycle lifecycle, LinkedHashMap<Integer, OpenOrdersPageFragment> fragments) {
        super(fragmentManager, lifecycle);
        this.activity = activity;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = fragments.get(position);
        // An added fragment cannot be handed out again, so the position gets a new fragment, which
        // replaces the old entry in the map.
        if (fragment != null && !fragment.isAdded()) {
            Log.e(OrdersPagerAdapter.class.getSimpleName(), "createFragment: " + position);
            return fragment;
        }

        OpenOrdersPageFragment openOrdersPageFragment = new OpenOrdersPageFragment();
        fragments.put(position, openOrdersPageFragment);
        return openOrdersPageFragment;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (OpenOrdersPageFragment fragment : fragments.values()) {
            Log.e(OrdersPagerAdapter.class.getSimpleName(), "containsItem: " + itemId + ", " + fragment.getItemId());
            if(itemId == fragment.getItemId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        OpenOrdersPageFragment fragment = fragments.get(position);
        if(fragment != null){
            return fragment.getItemId();
        }
        // -1 stands for a position with no fragment in the map.
        return -1;
    }

    @Override
    public int getItemCount() {
        // Capped by both counts, e.g. 5 pages in the activity but 3 mapped fragments show 3 pages.
        return Math.min(activity.getPagesCount(), fragments.size());
    }

}

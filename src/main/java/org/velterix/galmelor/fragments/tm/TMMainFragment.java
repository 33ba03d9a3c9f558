/*
 * Shows a tabbed ViewPager2 whose first three pages are the functions, order and menu fragments,
 * and opens on the order page. The child fragments are kept in fields and handed out by the
 * getters. Each page selection refreshes that page through TMMainPagerInterface, and returning to
 * the menu page drops a fourth page if one has been added.
 */
package org.velterix.galmelor.fragments.tm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.tm.TMPagerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;

public class TMMainFragment extends BistroFragment {

    public ViewPager2 viewPager;
    public TMFunctionsFragment functionsFragment;
    public TMOrderFragment orderFragment;
    public TMMenuFragment menuFragment;
    public TMMenuItemsFragment menuItemsFragment;
    public TMPagerAdapter pagerAdapter;

    public TMMainFragment() {

    }

    public TMPagerAdapter getPagerAdapter() {

        return this.pagerAdapter;
    }

    public TMFunctionsFragment getTmFunctionsFragment() {

        return this.functionsFragment;
    }

    public TMMenuFragment getTmMenuFragment() {

        return this.menuFragment;
    }

    public TMMenuItemsFragment getTmMenuItemsFragment() {

        return this.menuItemsFragment;
    }

    public TMOrderFragment getTmOrderFragment() {

        return this.orderFragment;
    }

    public ViewPager2 getmViewPager() {

        return this.viewPager;
    }

    /**
     * Called by TabLayoutMediator for each tab, taking the title from the adapter at the same
     * position.
     */
    public final void configureTab(@NonNull TabLayout.Tab tab, int position) {

        tab.setText(pagerAdapter.getPageTitle(position));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_tmmain, container, false);
        ButterKnife.bind(this, contentView);

        // The four child fragments are created on the first creation, and again after a restore
        // when these fields are still null, so no null entries are added to the adapter.
        if(savedInstanceState == null || functionsFragment == null) {

            functionsFragment = new TMFunctionsFragment();
            orderFragment = new TMOrderFragment();
            menuFragment = new TMMenuFragment();
            menuItemsFragment = new TMMenuItemsFragment();
        }
        // A fresh adapter is built on every view creation; the add order sets positions 0 to 2,
        // and menuItemsFragment is not added here.
        pagerAdapter = new TMPagerAdapter(getBistroActivity());
        pagerAdapter.addFragment(functionsFragment);
        pagerAdapter.addFragment(orderFragment);
        pagerAdapter.addFragment(menuFragment);
        viewPager = contentView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of three keeps every page of a three- or four-page pager alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {

                // Every page fragment must implement TMMainPagerInterface, or this cast throws.
                final TMMainPagerInterface pagerItem = (TMMainPagerInterface) pagerAdapter.createFragment(position);
                pagerItem.refreshPage(getBistroActivity());
                // E.g. moving from the menu items page at index 3 back to the menu page at 2 with
                // four pages removes index 3, leaving three, and re-selects page 2 without
                // animation.
                if (position == 2 && pagerAdapter.getItemCount() == 4 && menuItemsFragment != null) {

                    pagerAdapter.removeFragment(3);
                    viewPager.setOffscreenPageLimit(3);
                    viewPager.setCurrentItem(2, false);
                    pagerAdapter.notifyItemRemoved(3);
                }
            }
        });
        // attach needs the pager's adapter already set, as done above.
        new TabLayoutMediator(contentView.findViewById(R.id.tabs), viewPager, this::configureTab).attach();
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Starts on the order page, index 1, without a scroll animation.
        viewPager.setCurrentItem(1, false);
    }
}

/*
 * Serves pages to a ViewPager2 from a list of fragments held in memory, paired index for index
 * with a list of numeric ids. Each added fragment gets the next value of a counter, so ids are
 * never reused after removal; the pager uses getItemId and containsItem to match its existing
 * pages to the current list.
 */
package org.velterix.galmelor.adapters.tm;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;

public class TMPagerAdapter extends FragmentStateAdapter {

  private final GalmelorApplication app;

  private final List<BistroFragment> fragments = new ArrayList<>();

  private final List<Long> itemIds = new ArrayList<>();

  private long nextItemId = 0;

  public TMPagerAdapter(BistroActivity activity) {
    super(activity);
    app = activity.getApp();
    fragments.clear();
  }

  @Override
  public int getItemCount() {
    return fragments.size();
  }

  @NonNull
  @Override
  public Fragment createFragment(int position) {
    return fragments.get(position);
  }

  @Override
  public long getItemId(int position) {
    return itemIds.get(position);
  }

  @Override
  public boolean containsItem(long itemId) {
    return itemIds.contains(itemId);
  }

  /**
   * Adding a fragment already present does nothing. Example: adding A, B, C gives ids 0, 1, 2;
   * removing position 1 leaves ids 0 and 2, and the next fragment gets 3.
   */
  public void addFragment(BistroFragment fragment) {
    if (!fragments.contains(fragment)) {
      fragments.add(fragment);
      itemIds.add(nextItemId++);
    }
  }

  public void removeFragment(int position) {
    fragments.remove(position);
    itemIds.remove(position);
  }

  public int getItemIndex(BistroFragment fragment) {
    return fragments.indexOf(fragment);
  }

  public CharSequence getPageTitle(int position) {
    final BistroFragment fragment = fragments.get(position);
    if (fragment instanceof TMMainPagerInterface) {
      return ((TMMainPagerInterface) fragment).getPageName(app);
    } else {
      return "";
    }
  }
}

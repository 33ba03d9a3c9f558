/*
 * Shows a horizontally scrolling row of BistroTabs with one selected. initialize or initializeTm
 * rebuilds the row from a title array, inflating one tab per title from its own layout, giving all
 * tabs the same size and tagging each with its index. Clicks and setSelection both clear the other
 * tabs, record selectedTab and notify the listener. tabs, selectedTab and listener are shared
 * state that exists only after an initialize call.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;

public class BistroTabBar extends HorizontalScrollView implements Constants {

	public interface OnBistroTabBarListener {
		public void onTabSelected(int position);
	}

	public BistroTab tabs[];
	public int selectedTab;
	public OnBistroTabBarListener listener;
	public LinearLayout container;

	public OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicking the already-selected tab does nothing; the index comes from the tag set
			// during initialize.
			BistroTab tab = (BistroTab) v;
			if (!tab.isSelected()) {
				deselectAllTabs();

				int newTab = (Integer) v.getTag();

				tab.setSelected(true);
				selectedTab = newTab;

				listener.onTabSelected(newTab);
			}
		}
	};

	public BistroTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BistroTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BistroTabBar(Context context) {
		super(context);
	}

	/**
	 * Requires tabs from an initialize call; before that the array is null.
	 */
	public final void deselectAllTabs() {
		for (BistroTab tab : tabs) {
			tab.setSelected(false);
		}
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	public int getTabCount() {
		return tabs.length;
	}

	/**
	 * Rebuilds all tabs, with the first tab selected and selectedTab set to 0. tabTitles
	 * must not be empty.
	 */
	public void initialize(OnBistroTabBarListener listener, String[] tabTitles, int tabWidth, int tabContentWidth) {
		this.listener = listener;
		selectedTab = 0;
		tabs = new BistroTab[tabTitles.length];

		LayoutInflater inflater = LayoutInflater.from(getContext());

		container = (LinearLayout) findViewById(R.id.tab_container);
		container.removeAllViews();

		BistroTab tab;
		// One LayoutParams object, 55 dp high, is shared by all tabs.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(PBLDisplayUtils.convertDpToPixel(tabWidth, getContext()), PBLDisplayUtils.convertDpToPixel(55, getContext()));
		int currentTab = 0;

		// Tabs keep tabWidth when together they are wider than tabContentWidth, so the row
		// scrolls; otherwise they share the content width. Example: with tabWidth 100 and content
		// 400, 3 titles give 133 dp each (400 / 3 in integer division), while 5 titles give 100 dp
		// each because 500 exceeds 400.
		if (tabWidth * tabTitles.length > tabContentWidth) {
			layoutParams.width = PBLDisplayUtils.convertDpToPixel(tabWidth, getContext());
		} else {
			layoutParams.width = PBLDisplayUtils.convertDpToPixel(tabContentWidth / tabTitles.length, getContext());
		}

		for (String title : tabTitles) {

			tab = (BistroTab) inflater.inflate(R.layout.view_tab, container, false);
			tab.setLayoutParams(layoutParams);
			tab.initialize(title, false);
			if (currentTab == 0) {
				tab.initialize(title, true);
			} else {
				tab.initialize(title, false);
			}
			tab.setOnClickListener(tabClickListener);

			// The tag holds the index that tabClickListener reads back.
			tab.setTag(currentTab);

			tabs[currentTab++] = tab;

			container.addView(tab);
		}
	}

	/**
	 * Same as initialize, except that each tab is inflated from view_tm_tab.
	 */
	public void initializeTm(OnBistroTabBarListener listener, String[] tabTitles, int tabWidth, int tabContentWidth) {
		this.listener = listener;
		selectedTab = 0;
		tabs = new BistroTab[tabTitles.length];

		LayoutInflater inflater = LayoutInflater.from(getContext());

		container = (LinearLayout) findViewById(R.id.tab_container);
		container.removeAllViews();

		BistroTab tab;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(PBLDisplayUtils.convertDpToPixel(tabWidth, getContext()), PBLDisplayUtils.convertDpToPixel(55, getContext()));
		int currentTab = 0;

		if (tabWidth * tabTitles.length > tabContentWidth) {
			layoutParams.width = PBLDisplayUtils.convertDpToPixel(tabWidth, getContext());
		} else {
			layoutParams.width = PBLDisplayUtils.convertDpToPixel(tabContentWidth / tabTitles.length, getContext());
		}

		for (String title : tabTitles) {

			tab = (BistroTab) inflater.inflate(R.layout.view_tm_tab, container, false);
			tab.setLayoutParams(layoutParams);
			tab.initialize(title, false);
			if (currentTab == 0) {
				tab.initialize(title, true);
			} else {
				tab.initialize(title, false);
			}
			tab.setOnClickListener(tabClickListener);

			tab.setTag(currentTab);

			tabs[currentTab++] = tab;

			container.addView(tab);
		}
	}

	public void setScrollBarAlwaysVisible() {
		setScrollbarFadingEnabled(false);
	}

	/**
	 * Method set selected tab and calls the {@link OnBistroTabBarListener}
	 * 
	 * @param index -&gt; index of tab to select
	 */
	public void setSelection(int index) {
		// Before any initialize call there are no tabs, and the call does nothing.
		if (tabs == null) {
			return;
		}
		// An index past the end falls back to the first tab; unlike a click, this notifies the
		// listener even when the tab was already selected.
		if (index >= tabs.length) {
			index = 0;
		}
		selectedTab = index;
		for (int i = 0; i < tabs.length; i++) {
			if (i != index) {
				tabs[i].setSelected(false);
			}

		}

		tabs[index].setSelected(true);
		listener.onTabSelected(index);
	}
}

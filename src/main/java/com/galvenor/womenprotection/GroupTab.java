/*
 * Shows the contact groups in a ViewPager backed by GroupPagerAdapter and mirrors that pager with
 * action-bar tabs. Choosing a tab moves the pager through onTabSelected, and swiping selects the
 * matching tab through the page-change listener, so the two stay in step. The only link between
 * tab i, labelled MessageSettings.items[i], and the adapter's page i is their position, so both
 * orders must agree.
 */
package com.galvenor.womenprotection;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.galvenor.adapters.GroupPagerAdapter;

/**
 * The four contact groups, one page and one tab each, named as MessageSettings names them.
 */
public class GroupTab extends ActionBarActivity implements ActionBar.TabListener {

	ActionBar actionBar;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is Home's layout, so the pager has the id viewHome; GroupsTest builds its fragment
		// tags from that id.
		setContentView(R.layout.activity_home);
		pager = (ViewPager) findViewById(R.id.viewHome);
		pager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#04405f")));
		actionBar.setTitle("Groups");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String group : MessageSettings.items) {
			actionBar.addTab(actionBar.newTab().setText(group).setTabListener(this));
		}

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab calls onTabSelected, which asks the pager for the page it
				// already shows, so the sync does not bounce back and forth.
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		pager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Nothing is held per tab, because the pager alone keeps the current page.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}

/*
 * Creates the three tab fragments once and switches between them by hiding every tab except one.
 * It also sends launch intents to a tab. onCreate posts the saved region, or a default one, as a
 * sticky event. It then adds all fragments and wires the RadioGroup so that each checked change
 * calls showTab. handleFrom uses tabGroup, so it must run after tabGroup is assigned, both here
 * and from onNewIntent. The order of the tabs array (home, category, me) is what showTab's index
 * points into.
 */
package com.nordetix.ticketbay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.home.HomeFragment;
import com.nordetix.ticketbay.me.MeFragment;
import com.nordetix.ticketbay.sort.SortFragment;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

/**
 * Main screen: home, category and "me" tabs. The int extra "from" picks the tab (10 home, 11 me,
 * 13 home and then the goods "id").
 */
public class MainActivity extends BaseActivity {

	private RadioGroup tabGroup;
	private SortFragment sortFragment;
	private Fragment[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// HomeFragment and SortFragment load only once a region has been posted.
		RegionBean region = SharedUtils.getRegion(this);
		// On a first launch no region is saved yet, so region sid 1 with the default name is
		// stored and read back on later launches.
		if (region == null) {
			region = new RegionBean();
			region.setRegion_sid(1);
			region.setRegion_name(getString(R.string.default_region_name));
			SharedUtils.saveRegion(this, region);
		}
		// The event is sticky, so fragments that subscribe after this post still receive the
		// latest region.
		EventBus.getDefault().postSticky(region);

		sortFragment = new SortFragment();
		tabs = new Fragment[] { new HomeFragment(), sortFragment, new MeFragment() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : tabs) {
			ft.add(R.id.content_layout, f);
		}
		ft.commit();

		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		showTab(R.id.tab_home);
		handleFrom(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest intent instead of the one that created the
		// activity.
		setIntent(intent);
		handleFrom(intent);
	}

	private void handleFrom(Intent intent) {
		switch (intent.getIntExtra("from", 0)) {
		case 10:
			tabGroup.check(R.id.tab_home);
			break;
		case 11:
			tabGroup.check(R.id.tab_me);
			break;
		case 13:
			tabGroup.check(R.id.tab_home);
			Intent goods = new Intent(this, GoodsDetailActivity.class);
			// A missing id extra is passed on as 0.
			goods.putExtra("id", intent.getIntExtra("id", 0));
			startActivity(goods);
			break;
		}
	}

	private void showTab(int checkedId) {
		// Maps the checked button to an index into tabs; any id other than tab_sort or tab_me
		// falls back to 0 (home). For example, tab_me gives 2, which shows MeFragment and hides
		// the other two tabs.
		int index = checkedId == R.id.tab_sort ? 1 : checkedId == R.id.tab_me ? 2 : 0;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				ft.show(tabs[i]);
			} else {
				ft.hide(tabs[i]);
			}
		}
		ft.commit();
		// Loads the categories if the first attempt failed.
		if (index == 1) {
			sortFragment.reLoad();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PersonalFragment starts its requests through the activity, so hand the results on.
		for (Fragment f : tabs) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}

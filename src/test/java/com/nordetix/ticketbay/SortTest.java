/*
 * Tests the category tab, the all-categories screen and a restart of the tab's loading after a
 * failed first fetch. Its static helpers are shared with `SearchTest`: `main` builds the main
 * screen, and `openSortTab` picks the tab and waits for its server data. `tap` clicks a row of any
 * adapter view, and `search` fills and fires a search box. Each check follows the started intent
 * and looks at its extras.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.sort.AllClassifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SortTest extends ServerCase {
	/** The main screen with its category tab picked and the server's categories and list shown. */
	static View openSortTab(MainActivity main) {
		main.findViewById(R.id.tab_sort).performClick();
		// The fragment at index 1 is taken as the category tab; this holds only after the tab
		// click above has added it.
		View tab = main.getSupportFragmentManager().getFragments().get(1).getView();
		// Both the grid labels and at least one promo row come from the server, so the method
		// returns only after both have loaded.
		waitFor(() -> texts(tab).startsWith("演唱会\n话剧\n景区门票\n周边商品\n全部分类")
				&& ((AdapterView<?>) tab.findViewById(R.id.listview)).getChildCount() > 0);
		return tab;
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void tap(View parent, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) parent.findViewById(listId);
		// Passes the position as the id as well.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static <T extends Activity> T search(Activity screen, View parent, String key, Class<T> next) {
		EditText box = (EditText) parent.findViewById(R.id.search_et);
		box.setText(key);
		// Fires the search action directly, as the keyboard's search key would; no typing event is
		// needed.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A null `next` is for searches that stay on the same screen and refresh its list.
		return next == null ? null : follow(screen, next);
	}

	@Test
	public void categoryTabShowsSortsAndOpensSearchesAllCategoriesAndPages() {
		MainActivity main = main();
		View tab = openSortTab(main);
		// Child 4 is the fifth grid item, 全部分类; its icon is later compared with a bitmap decoded
		// from the app's own resources.
		ImageView allIcon = (ImageView) ((AdapterView<?>) tab.findViewById(R.id.gridview)).getChildAt(4).findViewById(R.id.iv);
		waitFor(() -> allIcon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) allIcon.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(main.getResources(), 0x7f020076)));

		tap(tab, R.id.gridview, 1);
		GoodsSearchActivity plays = follow(main, GoodsSearchActivity.class);
		// Grid item 1 is 话剧, and its search gets sortid 2 within area 1.
		assertEquals(2, plays.getIntent().getIntExtra("sortid", 0));
		assertEquals(1, plays.getIntent().getIntExtra("areaid", 0));

		tap(tab, R.id.gridview, 4);
		assertEquals(1, follow(main, AllClassifyActivity.class).getIntent().getIntExtra("areaid", 0));

		tap(tab, R.id.listview, 0);
		assertEquals(server.url() + "page/sortad1.html", follow(main, WebViewActivity.class).getIntent().getStringExtra("url"));

		GoodsSearchActivity found = search(main, tab, "演唱会", GoodsSearchActivity.class);
		assertEquals("演唱会", found.getIntent().getStringExtra("key"));
		// The default of -1 would come back if the extra were missing, so 0 shows it is set
		// explicitly for a typed search.
		assertEquals(0, found.getIntent().getIntExtra("sortid", -1));
	}

	@Test
	public void allCategoriesShowsTheGroupsAndOpensSearches() {
		MainActivity main = main();
		tap(openSortTab(main), R.id.gridview, 4);
		AllClassifyActivity all = follow(main, AllClassifyActivity.class);
		View content = all.findViewById(android.R.id.content);
		waitFor(() -> texts(content).contains("演出\n演唱会\n话剧\n旅游与周边\n景区门票\n周边商品"));

		// Row 1 of the group list is 旅游与周边, and item 0 of its grid is 景区门票.
		tap(((AdapterView<?>) content.findViewById(R.id.listView1)).getChildAt(1), R.id.gridview, 0);
		GoodsSearchActivity sights = follow(all, GoodsSearchActivity.class);
		waitFor(() -> texts(sights.findViewById(R.id.listview)).equals("长城一日游门票\n￥45.00\n"));

		assertEquals("话剧", search(all, content, "话剧", GoodsSearchActivity.class).getIntent().getStringExtra("key"));
	}

	@Test
	public void categoryTabLoadsAgainWhenPickedAfterAFailedStart() {
		// Port 1 is unreachable, so the first fetch fails; the app is pointed back before the tab
		// is picked, and `openSortTab` then waits for the loaded data.
		AppHarness.pointAt("http://127.0.0.1:1/");
		MainActivity main = main();
		AppHarness.pointAt(server.url());
		openSortTab(main);
	}
}

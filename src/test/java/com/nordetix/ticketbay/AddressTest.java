/*
 * Robolectric tests that drive the address list and the add/edit screen against the server held by
 * ServerCase, checking both what the screens show and the user record on the server. Each test
 * calls open first, which logs in, goes through the me tab and fills the list and rows fields that
 * the other helpers use. A finished add or edit screen's result is passed back to the list by hand
 * through returned before the list is checked again.
 */
package com.nordetix.ticketbay;

import static com.nordetix.ticketbay.AppHarness.follow;
import static com.nordetix.ticketbay.AppHarness.text;
import static com.nordetix.ticketbay.AppHarness.texts;
import static com.nordetix.ticketbay.AppHarness.type;
import static com.nordetix.ticketbay.AppHarness.waitFor;
import static com.nordetix.ticketbay.AppHarness.waitForToast;
import static com.nordetix.ticketbay.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.me.AddressActivity;
import com.nordetix.ticketbay.me.AddressAddActivity;
import com.nordetix.utils.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends ServerCase {
	private AddressActivity list;
	private ListView rows;

	/** A chosen spinner entry is reported once, after layout, as on a device (not at once as well). */
	@Before
	public void realSpinnerSelection() {
		// Set before each test so the spinners built during it use it, and cleared after so other
		// classes get the default.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The me tab's address entry, once the seeded addresses show. */
	private void open() {
		logIn();
		MainActivity main = LoginTest.meTab();
		waitFor(() -> main.findViewById(R.id.address_ll) != null);
		tap(main, R.id.address_ll);
		list = follow(main, AddressActivity.class);
		rows = (ListView) list.findViewById(R.id.listview);
		// Waits for the second seeded address; a row reads as name, mobile, then province, city,
		// area and detail joined.
		waitFor(() -> texts(rows).contains("小红\n13900000002\n上海市上海市黄浦区南京东路1号"));
	}

	private JsonArray saved() {
		// Each call asks LoginTest.user again rather than keeping one array.
		return LoginTest.user(server, "u1001").getAsJsonArray("addresses");
	}

	private JsonObject saved(int id) {
		for (int i = 0; i < saved().size(); i++)
			if (saved().get(i).getAsJsonObject().get("post_addr_id").getAsInt() == id)
				return saved().get(i).getAsJsonObject();
		// An id not found fails the test with the id as its message.
		throw new AssertionError(id);
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Waits until the spinner shows n entries, laid out (a choice made before that is lost, as it is to a user). */
	private static void shows(Spinner spinner, int n) {
		waitFor(() -> spinner.getCount() == n && !spinner.isLayoutRequested());
	}

	private void returned(Activity done) {
		// Gives the list the finished screen's result code and data as the result for the intent
		// that started that screen.
		shadowOf(list).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private void delete(int row) {
		// Uses the visible child at that index; confirming the dialog starts the deletion.
		rows.getChildAt(row).findViewById(R.id.del_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tappedAddressBecomesTheDefaultAndGoesBackAsTheResult() {
		open();
		// The first address is listed first and starts checked as the default.
		assertTrue(texts(rows).startsWith("小明\n13800000001\n北京市北京市朝阳区建国路88号"));
		assertTrue(rows.isItemChecked(0));
		// Tapping row 1 has to make address 2 the server default and clear address 1.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		waitFor(() -> saved(2).get("isdefault").getAsInt() == 1);
		assertEquals(0, saved(1).get("isdefault").getAsInt());
		list.onBackPressed();
		// Back returns the chosen address as a Serializable extra named address.
		AddressBean chosen = (AddressBean) shadowOf(list).getResultIntent().getSerializableExtra("address");
		assertEquals(2, chosen.getPost_addr_id());
	}

	@Test
	public void newAddressNeedsEveryFieldAndAMobileAndTakesTheAreasFromTheServer() {
		open();
		tap(list, R.id.add_tv);
		AddressAddActivity add = follow(list, AddressAddActivity.class);
		Spinner province = spinner(add, R.id.province_spinner);
		Spinner city = spinner(add, R.id.city_spinner);
		Spinner area = spinner(add, R.id.area_spinner);
		// Four provinces must be loaded first; submit then checks name, region, detail and mobile
		// in that order, with a toast for each.
		shows(province, 4);
		tap(add, R.id.submit_tv);
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.name_et, "小刚");
		tap(add, R.id.submit_tv);
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		province.setSelection(3);
		shows(city, 2);
		city.setSelection(1);
		waitFor(() -> "南山区".equals(String.valueOf(area.getSelectedItem())));
		tap(add, R.id.submit_tv);
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.detail_et, "科技园1号");
		type(add, R.id.phone_et, "0755123");
		tap(add, R.id.submit_tv);
		// 0755123 is refused as a mobile number.
		waitForToast("请输入正确的手机号");
		type(add, R.id.phone_et, "13700000003");
		tap(add, R.id.submit_tv);
		// A valid form shows this progress dialog while it is sent, then the screen finishes.
		assertEquals("正在提交…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		returned(add);
		waitFor(() -> texts(rows).contains("小刚\n13700000003\n广东省深圳市南山区科技园1号"));
		// The new address gets id 3, and its area is saved as a number, not as the area name.
		assertEquals(440305, saved(3).get("post_area").getAsInt());
		// The area lists are kept for the next time.
		DbHelper db = DbHelper.getInstance(add);
		assertEquals(3, db.getCitys(3, 1).size());
		// Read back through the same DbHelper singleton the add screen used.
		assertEquals("深圳市", db.getCitys(4, 44).get(1).getAreaname());
	}

	@Test
	public void editedAddressIsSavedAndDeletingTheLastLeavesNoDefault() {
		open();
		rows.getChildAt(1).findViewById(R.id.edit_tv).performClick();
		AddressAddActivity edit = follow(list, AddressAddActivity.class);
		// Editing reuses AddressAddActivity; the title marks the mode and the spinners are filled
		// from the saved address.
		assertEquals("编辑地址", text(edit, R.id.title_tv));
		waitFor(() -> "黄浦区".equals(String.valueOf(spinner(edit, R.id.area_spinner).getSelectedItem())));
		type(edit, R.id.detail_et, "南京东路2号");
		tap(edit, R.id.submit_tv);
		waitFor(edit::isFinishing);
		returned(edit);
		waitFor(() -> texts(rows).contains("上海市上海市黄浦区南京东路2号"));
		assertEquals("南京东路2号", saved(2).get("post_address").getAsString());

		// Deleting the default first row leaves address 2, which the server then marks default;
		// deleting that one empties the list and shows the empty notice.
		delete(0);
		waitFor(() -> saved().size() == 1 && saved(2).get("isdefault").getAsInt() == 1);
		delete(0);
		waitFor(() -> saved().size() == 0 && list.findViewById(R.id.alert_tv).isShown());
		list.onBackPressed();
		// With no address left, going back sets no result.
		assertNull(shadowOf(list).getResultIntent());
	}
}

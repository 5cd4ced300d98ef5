/*
 * Lists the current user's draw codes. When the screen is started with a "data" extra, as
 * DrawActivty does, the JSON array in it is parsed directly. Otherwise a loading dialog is shown
 * and the codes are requested for the logged-in user, and the response goes through the same
 * parseData. Parsed entries are added to the list behind the adapter, and an alert is shown
 * instead when there are none.
 */
package com.nordetix.ticketbay.draw;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.DrawCodeAdapter;
import com.nordetix.ticketbay.bean.DrawGoods;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_me_expiry_code)
public class MyDrawCodeActivity extends BaseActivity {
	private List<DrawGoods> list_draw = new ArrayList<DrawGoods>();
	private DrawCodeAdapter adapter;
	@ViewInject(R.id.listView1)private ListView my_draw_code_listview;
	private ProgressDialog pDialog;
	@ViewInject(R.id.alert_tv)	private TextView tvAlert;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initWidget();
		setData();
	}
	private void initWidget() {
		// The adapter keeps list_draw, so parseData fills this same list and then notifies the
		// adapter.
		adapter = new DrawCodeAdapter(this,list_draw);
		my_draw_code_listview.setAdapter(adapter);
		// The dialog is only shown on the request path; cancelling it closes the screen.
		pDialog =
				DialogUtils.getLoadingDialog(this,
						R.string.loading, new DialogInterface.OnCancelListener() {
							@Override public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
	}

	private void setData() {
		if (getIntent().hasExtra("data")) {
			String data = getIntent().getStringExtra("data");
			parseData(data);
		}else{
			pDialog.show();
			// This path needs a logged-in user, because mUser is read without a null check.
			getMyCode(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}
	private void parseData(String data) {
		try {
			// The TypeToken tells the parser the element type, so each array entry becomes a
			// DrawGoods.
			Type listType = new TypeToken<LinkedList<DrawGoods>>() {}.getType();
			List<DrawGoods> list = ParseJsonUtils.parseJsonArray(data, listType);
			if (!MyTextUtils.isEmpty(list)) {
				list_draw.addAll(list);adapter.notifyDataSetChanged();
			}else{
				tvAlert.setVisibility(View.VISIBLE);
			}
		}  catch (Exception e) { e.printStackTrace(); }  
	}
	private void getMyCode(String userid) {
		String message = JsonUtils.getMyCode(this, userid);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override public void onSuccess(String data) {
				if (pDialog.isShowing()) pDialog.dismiss(); parseData(data);
			}
			@Override public void onFail(String error) {
				// On failure only the dialog is dismissed; no list and no alert are shown.
				if (pDialog.isShowing()) pDialog.dismiss();
			}
		});
	}
}

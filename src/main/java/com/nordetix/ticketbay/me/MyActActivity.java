/*
 * Lists the current user's activities in a grid. onCreate builds the grid and shows a loading
 * dialog, then loadData requests the list for the logged-in user's id through HttpHelper. It
 * appends the parsed items to mActs, the same list the adapter was built on, and notifies the
 * adapter. Tapping an item opens the draw-code screen for activity type 1 and otherwise opens a
 * web page at the item's URL.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.MyActGridViewAdapter;
import com.nordetix.ticketbay.bean.MyActBean;
import com.nordetix.ticketbay.draw.MyDrawCodeActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Description :  我的活动
 */
public class MyActActivity extends BaseActivity {

    /**
     * Shared with the adapter by reference, so adding to this list and calling
     * notifyDataSetChanged is how the grid updates.
     */
    private List<MyActBean> mActs = new ArrayList<>();
    private GridView gridView;
    private MyActGridViewAdapter adapter;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_act);
        initWidget();
        // With no logged-in user the request is still sent, with an empty id.
        String userid = BaseApplication.getApp().mUser != null ? BaseApplication.getApp().mUser.getUserinfoid() : "";
        loadData(userid);
    }

    private void initWidget() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new MyActGridViewAdapter(this, mActs);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(mItemClickListener);

        // If the loading dialog is cancelled, the listener given here closes the whole screen
        // rather than leaving an empty grid.
        pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyActActivity.this.finish();
            }
        });
        // Shown before loadData runs; both callbacks dismiss it.
        pDialog.show();
    }

    private void loadData(String userid) {
        String message = JsonUtils.getMyActMsg(this, userid);
        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) pDialog.dismiss();

                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // parses each array element as a MyActBean.
                    Type listType = new TypeToken<LinkedList<MyActBean>>() {
                    }.getType();
                    List<MyActBean> list = ParseJsonUtils.parseJsonArray(data, listType);
                    // An empty result leaves the grid unchanged, and parse errors are only
                    // printed.
                    if (!MyTextUtils.isEmpty(list)) {
                        mActs.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) pDialog.dismiss();
            }
        });
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mActs directly, matching the adapter's order.
            MyActBean act = mActs.get(position);
            if (act.getActivityType() == 1) {
                Intent intent = new Intent(MyActActivity.this, MyDrawCodeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MyActActivity.this, WebViewActivity.class);
                intent.putExtra("url", act.getActUrl());
                startActivity(intent);
            }
        }
    };

}

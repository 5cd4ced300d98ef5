/*
 * Lists the signed-in user's orders that still await evaluation, fetched in one request without
 * paging. The list can be reloaded with a swipe. Each successful response replaces the contents of
 * orders, which the adapter shares, and updates the count label and the empty alert. When a result
 * for REQUEST_ADD_EVAL returns a row position, that row is removed locally without a new request,
 * and the screen closes once no rows remain.
 */
package com.nordetix.ticketbay.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.UnevalListAdapter;
import com.nordetix.ticketbay.bean.OrderUneval;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderUnevalActivity extends BaseActivity {

    /**
     * Request code whose result carries, in the "position" extra, the index in orders of the row
     * that was evaluated.
     */
    public static final int REQUEST_ADD_EVAL = 11;

    private TextView tvCount, tvAlert, tvTitle;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private List<OrderUneval> orders = new ArrayList<>();
    private UnevalListAdapter adapter;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initWidget();

        getOrders(BaseApplication.getApp().mUser.getUserinfoid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_EVAL && data != null) {
            // A missing extra yields -1, and the result is then ignored.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                // The position indexes orders directly, so it must refer to the same list contents
                // the adapter was showing.
                orders.remove(position);
                adapter.notifyDataSetChanged();
                if (orders.size() > 0) {
                    // The count is shown in full-width brackets; for example, 3 remaining rows
                    // give "（3）".
                    tvCount.setText("（" + orders.size() + "）");
                } else {
                    tvCount.setText("");
                    // With the last row removed, nothing is left to evaluate, so the screen
                    // closes.
                    finish();
                }
            }
        }
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.unevaluate);
        tvCount = (TextView) findViewById(R.id.count_tv);
        tvAlert = (TextView) findViewById(R.id.alert_tv);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.main_blue, R.color.main_green, R.color.main_red);
        refreshLayout.setOnRefreshListener(mRefreshListener);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new UnevalListAdapter(this, orders);
        listView.setAdapter(adapter);

        // Cancelling the first loading dialog closes the screen.
        pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        pDialog.show();
    }

    private void getOrders(String userid) {

        String message = JsonUtils.getUnevalListMsg(this, userid);

        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    Type type = new TypeToken<LinkedList<OrderUneval>>() {
                    }.getType();
                    List<OrderUneval> lists = ParseJsonUtils.parseJsonArray(data, type);
                    // Parsing happens before clearing, so a parse failure keeps the previous rows.
                    // An empty response clears them and shows the alert.
                    orders.clear();
                    if (!MyTextUtils.isEmpty(lists)) {
                        orders.addAll(lists);
                        tvCount.setText("（" + lists.size() + "）");
                        tvAlert.setVisibility(View.GONE);
                    } else {
                        tvCount.setText("");
                        tvAlert.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(OrderUnevalActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                }

                // The swipe spinner is stopped on success, on parse failure and in onFail, so it
                // never stays spinning.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // A failed request keeps the rows already shown; only the dialog and spinner are
                // cleared.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * A swipe repeats the same request; the list is replaced by the response rather than appended
     * to.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getOrders(BaseApplication.getApp().mUser.getUserinfoid());
        }
    };
}

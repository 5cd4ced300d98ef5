/*
 * Shows the signed-in user's evaluated orders as a list that grows page by page as the user
 * scrolls. onCreate builds the list and a cancellable loading dialog, then asks for page 1. The
 * scroll listener asks for the next page once the last row is visible and hasNext is set. Each
 * response is appended to mData, which the adapter reads directly. A full page of AVERAGE items is
 * taken as a sign that more may follow. hasNext is cleared before each later request, so repeated
 * scroll callbacks cannot start a second request for the same page.
 */
package com.nordetix.ticketbay.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.EvalListAdapter;
import com.nordetix.ticketbay.bean.OrderEval;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderEvalActivity extends BaseActivity {

    /**
     * Page size threshold: a page with at least this many items means another page may exist. For
     * example, 10 items lead to a request for the next page, while 7 mean the list is complete.
     */
    private static final int AVERAGE = 10;    //分页加载数目
    private ProgressDialog pDialog;
    private TextView tvAlert, tvMore;
    private ProgressBar pbMore;
    private ListView listView;
    /**
     * Owned by this activity and shared with the adapter; rows are only ever appended, never
     * cleared.
     */
    private List<OrderEval> mData = new ArrayList<>();
    private EvalListAdapter adapter;
    /**
     * One-based number of the page most recently requested; it is moved back by one when a later
     * page fails.
     */
    private int mCurrent = 1;
    /**
     * Gate for scroll loading: it is true only while a full page has arrived and no next-page
     * request is pending.
     */
    private boolean hasNext = false;
    /**
     * Inflated lazily and kept, so the footer is attached to the list at most once.
     */
    private View moreFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_eval);
        initWidget();

        getFirstPage();
    }

    private void initWidget() {
        tvAlert = (TextView) findViewById(R.id.alert_tv);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new EvalListAdapter(this, mData);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(mScrollListener);

        // Cancelling the first loading dialog closes the screen rather than leaving an empty list
        // behind.
        pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        pDialog.show();
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Once the footer is attached it counts in totalItemCount. For example, first 5 +
            // visible 6 = 11 equals a total of 11 (10 rows plus footer), so the bottom has been
            // reached.
            int scrollItem = firstVisibleItem + visibleItemCount;
            if (scrollItem == totalItemCount && hasNext) {

                getNextPage();
            }
        }
    };

    private void addMoreFooter() {

        // The first call inflates and attaches the footer with isSelectable false; later calls
        // only reset its text and spinner.
        if (moreFooter == null) {
            moreFooter = LayoutInflater.from(this).inflate(R.layout.moredata, null);
            tvMore = (TextView) moreFooter.findViewById(R.id.more_tv);
            pbMore = (ProgressBar) moreFooter.findViewById(R.id.more_pb);
            listView.addFooterView(moreFooter, null, false);
        }

        // Resets the footer to its loading state in case an earlier call had switched it to the
        // all-loaded text.
        tvMore.setText(R.string.loading);
        pbMore.setVisibility(View.VISIBLE);
    }

    private void getFirstPage() {
        mCurrent = 1;
        getOrders(BaseApplication.getApp().mUser.getUserinfoid(), mCurrent);
    }

    private void getNextPage() {
        // The page number is raised before the request and hasNext is cleared, so the listener
        // stays idle until this response decides again.
        mCurrent++;
        hasNext = false;
        getOrders(BaseApplication.getApp().mUser.getUserinfoid(), mCurrent);
    }

    private void getOrders(String userid, final int page) {

        String message = JsonUtils.getEvalListMsg(this, userid, page);

        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    Type type = new TypeToken<LinkedList<OrderEval>>() {
                    }.getType();
                    // Only page 1 controls the empty-state alert and whether the footer appears at
                    // all.
                    if (page < 2) {
                        List<OrderEval> fList = ParseJsonUtils.parseJsonArray(data, type);
                        if (!MyTextUtils.isEmpty(fList)) {
                            tvAlert.setVisibility(View.GONE);
                            mData.addAll(fList);

                            // The footer is only added when page 1 is full, so a short first list
                            // ends without a footer.
                            if (fList.size() >= AVERAGE) {
                                hasNext = true;
                                addMoreFooter();
                            }
                        } else {
                            tvAlert.setVisibility(View.VISIBLE);
                        }
                    } else {
                        List<OrderEval> mList = ParseJsonUtils.parseJsonArray(data, type);
                        mData.addAll(mList);

                        // On a later page, a short result switches the footer to the all-loaded
                        // text and hides its spinner. hasNext then stays false.
                        if (mList.size() >= AVERAGE) {
                            hasNext = true;
                        } else {
                            pbMore.setVisibility(View.GONE);
                            tvMore.setText(R.string.load_all);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A response that cannot be parsed leaves mData as it was and only shows a
                    // toast; hasNext stays false.
                    Toast.makeText(OrderEvalActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // A later page that failed is asked again on the next scroll.
                if (page > 1) {
                    // For example, if page 3 fails, mCurrent goes back to 2, so getNextPage raises
                    // it to 3 again.
                    mCurrent--;
                    hasNext = true;
                }
            }
        });
    }

}

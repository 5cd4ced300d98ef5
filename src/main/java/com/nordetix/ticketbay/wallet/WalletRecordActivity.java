/*
 * Lists the user's wallet transaction records. onCreate binds the list to an adapter backed by
 * mData and shows a loading dialog; cancelling that dialog finishes the activity. It then requests
 * the records once. Each reply is parsed as a JSON array of WalletRecordBean and appended to
 * mData, or reveals the alert text when the array is empty. The request uses flag true, so
 * HttpHelper shows its own toasts for network and server errors.
 */
package com.nordetix.ticketbay.wallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.WalletRecordListAdapter;
import com.nordetix.ticketbay.bean.WalletRecordBean;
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
 * 交易记录
 *
 */
public class WalletRecordActivity extends BaseActivity {

    private ListView listView;
    /**
     * Shared with the adapter, so addAll followed by notifyDataSetChanged is enough to refresh the
     * list.
     */
    private List<WalletRecordBean> mData = new ArrayList<WalletRecordBean>();
    private WalletRecordListAdapter adapter;
    private ProgressDialog pDialog;

    private TextView tvAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);

        initWidget();
        getBalanceDetail(BaseApplication.getApp().mUser.getUserinfoid());
    }

    private void initWidget() {
        tvAlert = (TextView) findViewById(R.id.alert_tv);
        listView = (ListView) findViewById(R.id.listview);

        adapter = new WalletRecordListAdapter(WalletRecordActivity.this, mData);
        listView.setAdapter(adapter);

        // Backing out while loading closes the whole screen rather than leaving an empty list.
        pDialog = DialogUtils.getLoadingDialog(WalletRecordActivity.this, R.string.loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        pDialog.show();
    }

    private void getBalanceDetail(String userid) {
        String msg = JsonUtils.getBalanceDetailMsg(WalletRecordActivity.this, userid);
        HttpHelper.start(WalletRecordActivity.this, msg, true, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                // The dialog is dismissed on both success and failure so it never outlives the
                // request.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    // Must describe a LinkedList, because parseJsonArray assigns Gson's result to
                    // LinkedList.
                    Type type = new TypeToken<LinkedList<WalletRecordBean>>() {
                    }.getType();

                    List<WalletRecordBean> list = ParseJsonUtils.parseJsonArray(str, type);

                    // A null or empty result shows the alert instead of an empty list.
                    if (!MyTextUtils.isEmpty(list)) {
                        mData.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        tvAlert.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parsing exception ends up here, including a malformed array.
                    Toast.makeText(WalletRecordActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String str) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }
}

/*
 * Shows the category details for one area and offers a search box that opens goods search. In
 * onCreate, xUtils ViewUtils.inject sets the layout named by @ContentView and fills the
 * @ViewInject fields. It must therefore run before initWidget uses them. The area id read from the
 * intent is passed to the adapter, to the data request and to each search. A cancellable loading
 * dialog covers the first load, and cancelling it closes the screen.
 */
package com.nordetix.ticketbay.sort;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.SortDetailsAdapter;
import com.nordetix.ticketbay.bean.SortDetailsBean;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_all_classify)
public class AllClassifyActivity extends BaseActivity {

    @ViewInject(R.id.search_et)
    private EditText etSearch;

    @ViewInject(R.id.listView1)
    private ListView listView1;
    private List<SortDetailsBean> list;
    private SortDetailsAdapter adapter;

    private int areaid;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initWidget, because etSearch and listView1 are null until injection
        // fills them.
        ViewUtils.inject(this);
        // Falls back to 0 when the caller passes no "areaid" extra; SortFragment always passes
        // one.
        areaid = getIntent().getIntExtra("areaid", 0);
        initWidget();
    }

    private void initWidget() {
        etSearch.setOnEditorActionListener(mActionListener);
        // The adapter keeps this list instance, so later loads change its contents instead of
        // replacing it.
        list = new ArrayList<>();
        adapter = new SortDetailsAdapter(this, list, areaid);
        listView1.setAdapter(adapter);

        pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        pDialog.show();

        initData();

    }

    private void initData() {

        String msg = JsonUtils.getSortData(this, areaid);

        HttpHelper.start(this, msg, false, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Type type = new TypeToken<LinkedList<SortDetailsBean>>() {
                }.getType();
                // The list is replaced only when the response holds items, so an empty result
                // keeps the rows shown before (none on first load).
                List<SortDetailsBean> lists = ParseJsonUtils.parseJsonArray(data, type);
                if (!MyTextUtils.isEmpty(lists)) {
                    list.clear();
                    list.addAll(lists);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });

    }

    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Returning true tells the editor the action was consumed; any other action falls
            // through and returns false.
            boolean result = false;

            // A hardware Enter key counts once, on its press, not again on its release.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {

                String key = etSearch.getText().toString().trim();
                // A blank key opens nothing, but the keyboard is still hidden below, so the action
                // always ends the same way.
                if (!MyTextUtils.isEmpty(key)) {
                    Intent intent = new Intent(AllClassifyActivity.this, GoodsSearchActivity.class);
                    intent.putExtra("key", key);
                    // The search carries the typed key with sortid 0 and this screen's area id.
                    intent.putExtra("sortid", 0);
                    intent.putExtra("areaid", areaid);
                    startActivity(intent);
                }

                // The keyboard is hidden through the window token of the editor that raised the
                // action.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                result = true;
            }
            return result;
        }
    };

}

/*
 * Shows a grid of categories and a list of specials for the current region, plus a search box. The
 * region arrives through EventBus: onActivityCreated registers and reads the sticky RegionBean,
 * and onEvent receives any later ones. Each refresh starts two independent requests, getSort and
 * getBanner, which fill mSorts and specials. allSort, the all-categories entry, is added when the
 * view is built and appended again after each category response. A grid tap on a positive typeid
 * opens goods search for that category, while other grid taps open AllClassifyActivity. A list tap
 * opens the special's URL in WebViewActivity.
 */
package com.nordetix.ticketbay.sort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.MySortGridViewAdapter;
import com.nordetix.ticketbay.adapter.SortListViewAdapter;
import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.bean.SortBean;
import com.nordetix.ticketbay.bean.SpecialBean;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.widget.UnrollGridView;
import com.nordetix.widget.UnrollListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SortFragment extends BaseFragment {

    /**
     * The root view from onCreateView; initWidget looks up every widget through it, and
     * onDestroyView drops it.
     */
    private View view;
    private EditText etSearch;
    private UnrollGridView gridView;
    private MySortGridViewAdapter adapter;
    /**
     * Outlives the view, so initWidget can find and remove the previous instance when the view is
     * recreated.
     */
    private SortBean allSort;
    /**
     * Shared with the grid adapter; after initWidget and after every category response, allSort is
     * its last element.
     */
    private List<SortBean> mSorts = new ArrayList<>();

    private UnrollListView listView;
    private SortListViewAdapter listAdapter;
    /**
     * Shared with the list adapter and refilled by getBanner.
     */
    private List<SpecialBean> specials = new ArrayList<>();

    /**
     * Last region received; while it is null, searches and category taps pass area id 0.
     */
    private RegionBean region;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_sort, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before reading the sticky event means regions posted afterwards still reach
        // onEvent.
        EventBus.getDefault().register(this);
        // A sticky region posted before this fragment existed is picked up here, so the first load
        // does not wait for a new event.
        region = EventBus.getDefault().getStickyEvent(RegionBean.class);
        if (region != null) {
            refresh(region);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onActivityCreated, so a destroyed view no longer
        // receives region events.
        EventBus.getDefault().unregister(this);
        view = null;
        super.onDestroyView();
    }

    /**
     * EventBus calls this by its onEvent name for each RegionBean posted while the fragment is
     * registered. It stores the region and reloads both requests for it.
     */
    public void onEvent(RegionBean region) {
        this.region = region;
        refresh(region);
    }

    private void initWidget() {
        etSearch = (EditText) view.findViewById(R.id.search_et);
        etSearch.setOnEditorActionListener(mActionListener);

        gridView = (UnrollGridView) view.findViewById(R.id.gridview);
        // A recreated view replaces the earlier all-categories entry instead of adding a second.
        mSorts.remove(allSort);
        allSort = new SortBean();
        allSort.setTypelog("drawable://2130837622");
        allSort.setType("全部分类");
        // Until the first category response arrives, this is the only cell in the grid.
        mSorts.add(allSort);

        adapter = new MySortGridViewAdapter(getActivity(), mSorts);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(mItemClickListener);

        listView = (UnrollListView) view.findViewById(R.id.listview);
        listAdapter = new SortListViewAdapter(getActivity(), specials);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * 第一次初始化时加载未加载到的数据
     */
    public void reLoad() {
        // Fewer than two entries means only allSort is present, so no categories have loaded yet,
        // for example after a failed request. A region is needed to know which area to ask for.
        if (mSorts.size() < 2 && region != null) {
            refresh(region);
        }
    }

    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean result = false;

            // A hardware Enter key counts once, on its press, not again on its release.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {

                String key = etSearch.getText().toString().trim();
                if (!MyTextUtils.isEmpty(key)) {
                    Intent intent = new Intent(SortFragment.this.getActivity(), GoodsSearchActivity.class);
                    intent.putExtra("key", key);
                    intent.putExtra("sortid", 0);
                    // Uses area id 0 when no region has arrived yet.
                    int areaid = region != null ? region.getRegion_sid() : 0;
                    intent.putExtra("areaid", areaid);
                    startActivity(intent);
                }

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                result = true;
            }
            return result;
        }
    };

    /**
     * One listener serves both the grid and the list, which it tells apart by the id of the
     * clicked parent view.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {
                case R.id.listview:

                    // The position indexes specials directly; a special without a URL opens
                    // nothing.
                    String url = specials.get(position).getImg_http();
                    if (!MyTextUtils.isEmpty(url)) {
                        Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                        intent1.putExtra("url", url);
                        startActivity(intent1);
                    }

                    break;
                case R.id.gridview:

                    // Only entries with a positive typeid open a filtered search. allSort, whose
                    // typeid is never set here, opens the full category screen instead.
                    if (mSorts.get(position).getTypeid() > 0) {
                        Intent intent = new Intent(SortFragment.this.getActivity(), GoodsSearchActivity.class);
                        // An empty key makes the search rely on the category id alone.
                        intent.putExtra("key", "");
                        intent.putExtra("sortid", mSorts.get(position).getTypeid());
                        int areaid = region != null ? region.getRegion_sid() : 0;
                        intent.putExtra("areaid", areaid);
                        startActivity(intent);
                    } else {
                        Intent intent1 = new Intent(SortFragment.this.getActivity(), AllClassifyActivity.class);
                        int areaid = region != null ? region.getRegion_sid() : 0;
                        intent1.putExtra("areaid", areaid);
                        startActivity(intent1);
                    }

                    break;
            }
        }
    };

    /**
     * The two requests are independent, so either list may refresh first, and one can fail while
     * the other succeeds.
     */
    private void refresh(RegionBean region) {
        getSort(region.getRegion_sid());
        getBanner(region.getRegion_sid());
    }

    private void getSort(int areaid) {

        String message = JsonUtils.getSortMsg(getActivity(), areaid);

        HttpHelper.start(getActivity(), message, false, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {

                // Cleared before parsing, so a parse failure leaves only allSort, which reLoad
                // then detects as not loaded.
                SortFragment.this.mSorts.clear();

                try {
                    Type type = new TypeToken<LinkedList<SortBean>>() {
                    }.getType();
                    List<SortBean> sorts = ParseJsonUtils.parseJsonArray(data, type);
                    if (!MyTextUtils.isEmpty(sorts)) {
                        mSorts.addAll(sorts);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Appended after the parsed items so it stays last. For example, 5 categories give
                // 6 cells with allSort at index 5.
                mSorts.add(allSort);
                adapter.notifyDataSetChanged();
            }

            // A failure leaves mSorts as it was, so a grid with only allSort can still be reloaded
            // through reLoad.
            @Override
            public void onFail(String error) {

            }
        });
    }

    private void getBanner(int areaid) {

        String message = JsonUtils.getSortBannerMsg(getActivity(), areaid);

        HttpHelper.start(getActivity(), message, false, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {

                // Cleared before parsing, so a failed or empty response leaves the specials list
                // empty rather than stale.
                specials.clear();

                try {
                    Type type = new TypeToken<LinkedList<SpecialBean>>() {
                    }.getType();
                    List<SpecialBean> banners = ParseJsonUtils.parseJsonArray(data, type);
                    if (!MyTextUtils.isEmpty(banners)) {
                        specials.addAll(banners);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listAdapter.notifyDataSetChanged();
            }

            // A failure leaves the specials shown before unchanged, and nothing retries it here.
            @Override
            public void onFail(String error) {

            }
        });
    }
}

/*
 * Shows up to five newest goods from a cached JSON list in a fixed three-row grid, and opens the
 * goods detail screen when an item is tapped. onCreateView inflates frame_home_goods and
 * initWidget binds the title, price and image views of the five slots. After the activity is
 * created, loadCacheData parses the JSON cached by SharedUtils and hands it to refresh. refresh
 * keeps the list in mGoods and sets slot contents and row visibility from its size. The click
 * listener maps the tapped slot back to an index in mGoods and passes that item's image id as the
 * "id" extra.
 */
package com.nordetix.ticketbay.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.GoodsBean;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**上新界面*
 */
public class NewestFragment extends BaseFragment {
    /**
     * Holds the list from the last refresh for the click listener; refresh stores its argument as
     * given, null included.
     */
    private List<GoodsBean> mGoods = new ArrayList<>();
    /**
     * Root of the inflated layout, used only by initWidget to find the child views.
     */
    private View view;
    private LinearLayout layout1, layout2, layout3, layout4, layout5;
    /**
     * The first row appears with at least one item, the second with at least two, the third with
     * at least four.
     */
    private LinearLayout layoutFirst, layoutSecond, layoutThird;
    private View line2, line3;
    private TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4, tvTitle5;
    private TextView tvPrice1, tvPrice2, tvPrice3, tvPrice4, tvPrice5;
    private ImageView iv1, iv2, iv3, iv4, iv5;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the fragment framework attaches the view; initWidget must bind
        // the fields before anything calls refresh.
        view = inflater.inflate(R.layout.frame_home_goods, null);

        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the widgets that refresh writes to are already bound.
        loadCacheData();
    }

    @Override
    public void onDestroyView() {
        // Releases the root view reference; the widget fields still point at the old views.
        view = null;
        super.onDestroyView();
    }

    private void loadCacheData() {
        // Nothing is shown from the cache when this string is null or empty, and mGoods stays its
        // initial empty list.
        String json = SharedUtils.getNewestJson(getActivity());
        if (!TextUtils.isEmpty(json)) {
            // A TypeToken subclass carries the element type GoodsBean past erasure, so the parser
            // can build typed elements.
            Type type = new TypeToken<LinkedList<GoodsBean>>() {
            }.getType();
            List<GoodsBean> goods = ParseJsonUtils.parseJsonArray(json, type);
            refresh(goods);
        }
    }

    /**
     * Public entry point for fresh data; it uses the widget fields directly, so it depends on
     * onCreateView having run.
     */
    public void refresh(List<GoodsBean> list) {
        mGoods = list;
        // Null or empty hides every row.
        if (list != null && list.size() > 0) {
            // Example: with size 4, items 1 to 4 are filled, all three rows and both dividers are
            // visible, and only layout5 is INVISIBLE.
            int size = list.size();
            layoutFirst.setVisibility(View.VISIBLE);
            tvTitle1.setText(list.get(0).getTicketname());
            // The price label is the getTicketpic value after the ￥ sign.
            tvPrice1.setText("￥" + list.get(0).getTicketpic());
            // ImageLoader fetches the image asynchronously with the application-wide display
            // options.
            ImageLoader.getInstance().displayImage(list.get(0).getTicketurl(), iv1, BaseApplication.getApp().options);
            if (size > 1) {
                layoutSecond.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                tvTitle2.setText(list.get(1).getTicketname());
                tvPrice2.setText("￥" + list.get(1).getTicketpic());
                ImageLoader.getInstance().displayImage(list.get(1).getTicketurl(), iv2, BaseApplication.getApp().options);
            } else {
                // A single item collapses the lower two rows and their dividers; the checks that
                // follow leave them GONE.
                layoutSecond.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                layoutThird.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            }
            if (size > 2) {
                layout3.setVisibility(View.VISIBLE);
                tvTitle3.setText(list.get(2).getTicketname());
                tvPrice3.setText("￥" + list.get(2).getTicketpic());
                ImageLoader.getInstance().displayImage(list.get(2).getTicketurl(), iv3, BaseApplication.getApp().options);
            } else {
                // INVISIBLE hides the third slot but keeps its space, so the second row keeps its
                // slot layout.
                layout3.setVisibility(View.INVISIBLE);
                layoutThird.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            }
            if (size > 3) {
                // The third row and line3 become visible only in this branch, after earlier
                // branches may have set them GONE.
                layoutThird.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                tvTitle4.setText(list.get(3).getTicketname());
                tvPrice4.setText("￥" + list.get(3).getTicketpic());
                ImageLoader.getInstance().displayImage(list.get(3).getTicketurl(), iv4, BaseApplication.getApp().options);
            } else {
                layoutThird.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            }
            if (size > 4) {
                layout5.setVisibility(View.VISIBLE);
                tvTitle5.setText(list.get(4).getTicketname());
                tvPrice5.setText("￥" + list.get(4).getTicketpic());
                ImageLoader.getInstance().displayImage(list.get(4).getTicketurl(), iv5, BaseApplication.getApp().options);
            } else {
                // An absent fifth item hides its slot while keeping its space.
                layout5.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only the containers are hidden; slot texts and images set by an earlier refresh are
            // not cleared.
            layoutFirst.setVisibility(View.GONE);
            layoutSecond.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            layoutThird.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }
    }

    private void initWidget() {
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        layoutFirst = (LinearLayout) view.findViewById(R.id.first_layout);
        layoutSecond = (LinearLayout) view.findViewById(R.id.second_layout);
        layoutThird = (LinearLayout) view.findViewById(R.id.third_layout);
        layout1 = (LinearLayout) view.findViewById(R.id.layout1);
        // One shared listener serves all five slots and tells them apart by view id.
        layout1.setOnClickListener(mClickListener);
        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
        layout2.setOnClickListener(mClickListener);
        layout3 = (LinearLayout) view.findViewById(R.id.layout3);
        layout3.setOnClickListener(mClickListener);
        layout4 = (LinearLayout) view.findViewById(R.id.layout4);
        layout4.setOnClickListener(mClickListener);
        layout5 = (LinearLayout) view.findViewById(R.id.layout5);
        layout5.setOnClickListener(mClickListener);
        tvTitle1 = (TextView) view.findViewById(R.id.title_tv1);
        tvPrice1 = (TextView) view.findViewById(R.id.price_tv1);
        tvTitle2 = (TextView) view.findViewById(R.id.title_tv2);
        tvPrice2 = (TextView) view.findViewById(R.id.price_tv2);
        tvTitle3 = (TextView) view.findViewById(R.id.title_tv3);
        tvPrice3 = (TextView) view.findViewById(R.id.price_tv3);
        tvTitle4 = (TextView) view.findViewById(R.id.title_tv4);
        tvPrice4 = (TextView) view.findViewById(R.id.price_tv4);
        tvTitle5 = (TextView) view.findViewById(R.id.title_tv5);
        tvPrice5 = (TextView) view.findViewById(R.id.price_tv5);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);
        iv4 = (ImageView) view.findViewById(R.id.iv4);
        iv5 = (ImageView) view.findViewById(R.id.iv5);
    }

    /**
     * Starts GoodsDetailActivity with the tapped item's getImg_id value as the "id" extra, and
     * does nothing when MyTextUtils.isEmpty reports mGoods empty.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!MyTextUtils.isEmpty(mGoods)) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                switch (v.getId()) {
                    case R.id.layout1:
                        // The first slot needs no size check because the emptiness test above
                        // guarantees at least one element.
                        intent.putExtra("id", mGoods.get(0).getImg_id());
                        break;
                    case R.id.layout2:
                        // The size check prevents an index error when mGoods is shorter than the
                        // slot position; the activity is then started without an "id" extra.
                        if (mGoods.size() > 1) {
                            intent.putExtra("id", mGoods.get(1).getImg_id());
                        }
                        break;
                    case R.id.layout3:
                        if (mGoods.size() > 2) {
                            intent.putExtra("id", mGoods.get(2).getImg_id());
                        }
                        break;
                    case R.id.layout4:
                        if (mGoods.size() > 3) {
                            intent.putExtra("id", mGoods.get(3).getImg_id());
                        }
                        break;
                    case R.id.layout5:
                        if (mGoods.size() > 4) {
                            intent.putExtra("id", mGoods.get(4).getImg_id());
                        }
                        break;
                }
                startActivity(intent);
            }
        }
    };
}

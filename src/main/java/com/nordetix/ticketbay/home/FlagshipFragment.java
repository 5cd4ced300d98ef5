/*
 * Shows up to three goods in three fixed slots, each with a title, a price prefixed with ￥ and an
 * image loaded through ImageLoader. Tapping a slot opens GoodsDetailActivity with that item's
 * img_id. Data arrives in two ways: cached JSON read from SharedUtils when the activity is
 * created, and later lists pushed in through refresh by the parent HomeFragment. The list last
 * given to refresh is kept in mGoods and read by the click listener. initWidget must run from
 * onCreateView before any refresh, because refresh writes straight into the looked-up views.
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

public class FlagshipFragment extends BaseFragment {
    private View view;

    private LinearLayout layout;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private TextView tvTitle1;
    private TextView tvPrice1;
    private TextView tvTitle2;
    private TextView tvPrice2;
    private TextView tvTitle3;
    private TextView tvPrice3;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    /**
     * Holds whatever refresh last received, including null, and the click listener indexes it by
     * slot. It starts as an empty list so a tap before any data arrives does nothing.
     */
    private List<GoodsBean> mGoods = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_home_flagship, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the widgets exist. The cached list fills the slots until
        // HomeFragment pushes fresh data from the network.
        loadCacheData();
    }

    @Override
    public void onDestroyView() {
        // Drops the inflated view reference when the view hierarchy is torn down.
        view = null;
        super.onDestroyView();
    }

    private void loadCacheData() {
        String json = SharedUtils.getFlagshipJson(getActivity());
        // A null or empty cache skips refresh entirely, so the slots keep the visibility set in
        // the layout XML.
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<LinkedList<GoodsBean>>() {
            }.getType();
            List<GoodsBean> goods = ParseJsonUtils.parseJsonArray(json, type);
            refresh(goods);
        }
    }

    /**
     * Fills slots from the first three items, and items beyond the third are ignored. A null or
     * empty list hides the whole section with GONE. Missing slots become INVISIBLE, so the filled
     * slots keep their positions. For example, a list of two items shows slots one and two and
     * makes slot three invisible.
     */
    public void refresh(List<GoodsBean> list) {
        mGoods = list;
        if (list == null || list.size() <= 0) {
            layout.setVisibility(View.GONE);
        } else {
            int num = list.size();
            layout.setVisibility(View.VISIBLE);
            tvTitle1.setText(list.get(0).getTicketname());
            // The price is whatever getTicketpic returns, concatenated after the currency sign
            // without any formatting.
            tvPrice1.setText("￥" + list.get(0).getTicketpic());
            ImageLoader.getInstance().displayImage(list.get(0).getTicketurl(), iv1, BaseApplication.getApp().options);
            if (num > 1) {
                layout2.setVisibility(View.VISIBLE);
                tvTitle2.setText(list.get(1).getTicketname());
                tvPrice2.setText("￥" + list.get(1).getTicketpic());
                ImageLoader.getInstance().displayImage(list.get(1).getTicketurl(), iv2, BaseApplication.getApp().options);
            } else {
                // With exactly one item, both later slots are hidden here. The num > 2 branch
                // below then hides slot three a second time.
                layout2.setVisibility(View.INVISIBLE);
                layout3.setVisibility(View.INVISIBLE);
            }
            if (num > 2) {
                layout3.setVisibility(View.VISIBLE);
                tvTitle3.setText(list.get(2).getTicketname());
                tvPrice3.setText("￥" + list.get(2).getTicketpic());
                ImageLoader.getInstance().displayImage(list.get(2).getTicketurl(), iv3, BaseApplication.getApp().options);
            } else {
                layout3.setVisibility(View.INVISIBLE);
            }
        }
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only acts when MyTextUtils.isEmpty reports the list as non-empty, so index 0 is
            // present for the first slot.
            if (!MyTextUtils.isEmpty(mGoods)) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                // One listener serves all three slots and tells them apart by the clicked view's
                // id. The slot's item img_id goes in the "id" extra.
                switch (v.getId()) {
                    case R.id.layout1:
                        intent.putExtra("id", mGoods.get(0).getImg_id());
                        break;
                    case R.id.layout2:
                        // The size checks keep indexes 1 and 2 inside lists shorter than the slot
                        // count.
                        if (mGoods.size() > 1) {
                            intent.putExtra("id", mGoods.get(1).getImg_id());
                        }
                        break;
                    case R.id.layout3:
                        if (mGoods.size() > 2) {
                            intent.putExtra("id", mGoods.get(2).getImg_id());
                        }
                        break;
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Looks up every widget in the freshly inflated view and attaches the shared click listener to
     * the three slot containers.
     */
    private void initWidget() {
        layout = (LinearLayout) view.findViewById(R.id.layout);

        layout1 = (LinearLayout) view.findViewById(R.id.layout1);
        layout1.setOnClickListener(mClickListener);
        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
        layout2.setOnClickListener(mClickListener);
        layout3 = (LinearLayout) view.findViewById(R.id.layout3);
        layout3.setOnClickListener(mClickListener);

        tvTitle1 = (TextView) view.findViewById(R.id.title_tv1);
        tvPrice1 = (TextView) view.findViewById(R.id.price_tv1);
        tvTitle2 = (TextView) view.findViewById(R.id.title_tv2);
        tvPrice2 = (TextView) view.findViewById(R.id.price_tv2);
        tvTitle3 = (TextView) view.findViewById(R.id.title_tv3);
        tvPrice3 = (TextView) view.findViewById(R.id.price_tv3);

        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);

    }
}

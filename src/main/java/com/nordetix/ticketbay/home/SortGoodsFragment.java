/*
 * Renders a titled block of up to five goods (name, price, image) and opens the matching screen
 * when one is tapped. A caller hands over the list and title with setData. onCreateView binds
 * every widget through initWidget, and onActivityCreated then draws the stored data with refresh.
 * The click listener reads the same stored list to pick the detail id, or, for "more", the first
 * item's shop type and the sticky region's id. refresh depends on the widget fields, so it can
 * only run once initWidget has filled them.
 */
package com.nordetix.ticketbay.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.HomeSortGoodsBean;
import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.goods.GoodsSearchActivity;
import com.nordetix.utils.MyTextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SortGoodsFragment extends BaseFragment {

	private View view;
	private String mTitle;
	/**
	 * Starts as an empty list, so a refresh before any setData call hides the whole goods area
	 * instead of failing; setData replaces this reference.
	 */
	private List<HomeSortGoodsBean> mGoods = new ArrayList<HomeSortGoodsBean>();
	private TextView tvMore, tvTitle, tvTitle1, tvPrice1, tvTitle2, tvPrice2, tvTitle3, tvPrice3,
	 tvTitle4, tvPrice4, tvTitle5, tvPrice5;
	private ImageView iv1, iv2, iv3, iv4, iv5;
	private LinearLayout layoutFirst, layoutSecond, layoutThird, layout1, layout2, layout3, layout4, layout5;
	private View line2, line3;


	/**
	 * Inflates with no parent, so the layout's root layout params are not applied against the
	 * container; the widgets must be bound here before any refresh call can touch them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_home_sort, null);
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every widget field is already bound when the stored list and
		// title are drawn.
		refresh(mGoods, mTitle);
	}


	@Override
	public void onDestroyView() {
		view = null;
		super.onDestroyView();
	}

	/**
	 * Only stores the values and touches no view. If the view already exists, refresh must be
	 * called to show them; otherwise onActivityCreated shows them later.
	 */
	public void setData(List<HomeSortGoodsBean> list, String title) {
		mGoods = list;
		mTitle = title;
	}
	
	/**
	 * Shows items in order, one slot per index, and reveals each block only when the list reaches
	 * its size. Example with 3 items: the first and second blocks and layout3 are shown, the third
	 * block and line3 are hidden, and layout5 is set invisible.
	 */
	public void refresh(List<HomeSortGoodsBean> list, String title){
		tvTitle.setText(title);
		// A null or empty list hides the first block; the other widgets keep whatever state they
		// had before.
		if (list != null && list.size()>0) {
			int size = list.size();
			layoutFirst.setVisibility(View.VISIBLE);
			tvTitle1.setText(list.get(0).getTicketname());
			// The price text is the currency sign followed by the raw value from getTicketpic,
			// with no number formatting.
			tvPrice1.setText("￥"+list.get(0).getTicketpic());
			ImageLoader.getInstance().displayImage(list.get(0).getImg_url(), iv1, BaseApplication.getApp().options);
			if (size>1) {
				layoutSecond.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.VISIBLE);
				tvTitle2.setText(list.get(1).getTicketname());
				tvPrice2.setText("￥"+list.get(1).getTicketpic());
				ImageLoader.getInstance().displayImage(list.get(1).getImg_url(), iv2, BaseApplication.getApp().options);
			}else {
				layoutSecond.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				layoutThird.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			
			if (size>2) {
				layout3.setVisibility(View.VISIBLE);
				tvTitle3.setText(list.get(2).getTicketname());
				tvPrice3.setText("￥"+list.get(2).getTicketpic());
				ImageLoader.getInstance().displayImage(list.get(2).getImg_url(), iv3, BaseApplication.getApp().options);
			}else {
				// INVISIBLE, unlike GONE, keeps the slot's space, so a lone item in a row stays at
				// its width instead of stretching.
				layout3.setVisibility(View.INVISIBLE);
				layoutThird.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			
			if (size>3) {
				layoutThird.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.VISIBLE);
				tvTitle4.setText(list.get(3).getTicketname());
				tvPrice4.setText("￥"+list.get(3).getTicketpic());
				ImageLoader.getInstance().displayImage(list.get(3).getImg_url(), iv4, BaseApplication.getApp().options);
			}else {
				// With 3 or fewer items the third block and its divider are hidden again, even if
				// an earlier branch showed them.
				layoutThird.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			
			if (size>4) {
				layout5.setVisibility(View.VISIBLE);
				tvTitle5.setText(list.get(4).getTicketname());
				tvPrice5.setText("￥"+list.get(4).getTicketpic());
				ImageLoader.getInstance().displayImage(list.get(4).getImg_url(), iv5, BaseApplication.getApp().options);
			}else {
				// Like layout3, the fifth slot keeps its space next to the fourth item.
				layout5.setVisibility(View.INVISIBLE);
			}
			
		}else {
			layoutFirst.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up every widget in the freshly inflated view. The five item layouts and the "more"
	 * label share one listener, which tells them apart by view id.
	 */
	private void initWidget() {
		tvTitle = (TextView) view.findViewById(R.id.title_tv);
		tvMore = (TextView) view.findViewById(R.id.more_tv);
		tvMore.setOnClickListener(mClickListener);
		line2 = view.findViewById(R.id.line2);
		line3 = view.findViewById(R.id.line3);
		layoutFirst = (LinearLayout) view.findViewById(R.id.first_layout);
		layoutSecond = (LinearLayout) view.findViewById(R.id.second_layout);
		layoutThird = (LinearLayout) view.findViewById(R.id.third_layout);
		layout1 = (LinearLayout) view.findViewById(R.id.layout1);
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

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing while MyTextUtils reports the stored list empty, so index 0 is
			// available in every branch below.
			if (!MyTextUtils.isEmpty(mGoods)) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.more_tv:
					// Reads the most recent sticky RegionBean held by the default EventBus; the
					// search screen gets its region id as "areaid".
					RegionBean region = EventBus.getDefault()
							.getStickyEvent(RegionBean.class);
					intent = new Intent(getActivity(), GoodsSearchActivity.class);
					intent.putExtra("key", "");
					// The search is opened with an empty keyword, and the first item's shop type
					// serves as the category for the whole block.
					intent.putExtra("sortid", mGoods.get(0).getShopType());
					intent.putExtra("areaid", region.getRegion_sid());
					break;
				case R.id.layout1:
					intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("id", mGoods.get(0).getImg_id());
					break;
				case R.id.layout2:
					intent = new Intent(getActivity(), GoodsDetailActivity.class);
					// This size check and the ones below prevent an IndexOutOfBoundsException on a
					// short list; in that case the detail screen starts with no "id" extra.
					if (mGoods.size()>1) { 
						intent.putExtra("id", mGoods.get(1).getImg_id());
					}
					break;
					
				case R.id.layout3:
					intent = new Intent(getActivity(), GoodsDetailActivity.class);
					if (mGoods.size()>2) {
						intent.putExtra("id", mGoods.get(2).getImg_id());
					}
					break;
				case R.id.layout4:
					intent = new Intent(getActivity(), GoodsDetailActivity.class);
					if (mGoods.size()>3) {
						intent.putExtra("id", mGoods.get(3).getImg_id());
					}
					break;
				case R.id.layout5:
					intent = new Intent(getActivity(), GoodsDetailActivity.class);
					if (mGoods.size()>4) {
						intent.putExtra("id", mGoods.get(4).getImg_id());
					}
					break;
				default:
					break;
				}
				startActivity(intent);
			}
		}
	};
}

/*
 * Shows up to five rated ticket items from a cached JSON list and opens a ticket detail screen for
 * the tapped one. Each item shows a title, price, comment count, rating, first comment and image.
 * onCreateView binds five numbered slots, and onActivityCreated passes the cache to refresh.
 * refresh fills slot n from list index n-1, then shows or hides rows and separators by list size.
 * The click listener reads mGoods, the list from the latest refresh, to pick the ticket id.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.CommentBean;
import com.nordetix.ticketbay.bean.EvaluateBean;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EvaluateFragment extends BaseFragment {
	private View view;
	/**
	 * layoutFirst appears for any item, layoutSecond with line2 from the second item, and
	 * layoutThird with line3 from the fourth.
	 */
	private LinearLayout layoutFirst;
	private LinearLayout layoutSecond;
	private LinearLayout layoutThird;
	private View line2, line3;
	/**
	 * Slots 1 to 5, each clickable and tied to list indexes 0 to 4 in refresh and the click
	 * listener.
	 */
	private LinearLayout layout1,layout2,layout3,layout4,layout5;
	private TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4, tvTitle5;
	private TextView tvPrice1, tvPrice2, tvPrice3, tvPrice4, tvPrice5;
	private TextView tvNumber1, tvNumber2, tvNumber3, tvNumber4, tvNumber5;
	private TextView tvEval1, tvEval2, tvEval3, tvEval4, tvEval5;
	private ImageView iv1, iv2, iv3, iv4, iv5;
	private RatingBar rabar1, rabar2, rabar3, rabar4, rabar5;
	
	/**
	 * Replaced on each refresh, possibly with null, and read only by the click listener.
	 */
	private List<EvaluateBean> mGoods = new ArrayList<EvaluateBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_home_evaluate, null);
		initWidget();
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after initWidget has bound every view that refresh writes to.
		loadCacheData();
	}
	
	@Override
	public void onDestroyView() {
		view = null;
		super.onDestroyView();
	}
	
	/**
	 * All five slots share mClickListener, which tells them apart by view id.
	 */
	private void initWidget(){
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
		tvNumber1 = (TextView) view.findViewById(R.id.number_tv1);
		tvEval1 = (TextView) view.findViewById(R.id.eval_tv1);
		
		tvTitle2 = (TextView) view.findViewById(R.id.title_tv2);
		tvPrice2 = (TextView) view.findViewById(R.id.price_tv2);
		tvNumber2 = (TextView) view.findViewById(R.id.number_tv2);
		tvEval2 = (TextView) view.findViewById(R.id.eval_tv2);
		
		tvTitle3 = (TextView) view.findViewById(R.id.title_tv3);
		tvPrice3 = (TextView) view.findViewById(R.id.price_tv3);
		tvNumber3 = (TextView) view.findViewById(R.id.number_tv3);
		tvEval3 = (TextView) view.findViewById(R.id.eval_tv3);
		
		tvTitle4 = (TextView) view.findViewById(R.id.title_tv4);
		tvPrice4 = (TextView) view.findViewById(R.id.price_tv4);
		tvNumber4 = (TextView) view.findViewById(R.id.number_tv4);
		tvEval4 = (TextView) view.findViewById(R.id.eval_tv4);
		
		tvTitle5 = (TextView) view.findViewById(R.id.title_tv5);
		tvPrice5 = (TextView) view.findViewById(R.id.price_tv5);
		tvNumber5 = (TextView) view.findViewById(R.id.number_tv5);
		tvEval5 = (TextView) view.findViewById(R.id.eval_tv5);
		
		iv1 = (ImageView) view.findViewById(R.id.iv1);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv3 = (ImageView) view.findViewById(R.id.iv3);
		iv4 = (ImageView) view.findViewById(R.id.iv4);
		iv5 = (ImageView) view.findViewById(R.id.iv5);
		
		rabar1 = (RatingBar) view.findViewById(R.id.rabar1);
		rabar2 = (RatingBar) view.findViewById(R.id.rabar2);
		rabar3 = (RatingBar) view.findViewById(R.id.rabar3);
		rabar4 = (RatingBar) view.findViewById(R.id.rabar4);
		rabar5 = (RatingBar) view.findViewById(R.id.rabar5);
	}
	
	/**
	 * 从本地缓存文件中加载评价数据,并刷新到界面上
	 */
	private void loadCacheData(){
		String json = SharedUtils.getEvaluateJson(getActivity());
		// No cached JSON means no refresh, so the inflated layout stays as it is.
		if(!TextUtils.isEmpty(json)){
			// The anonymous TypeToken subclass keeps the LinkedList<EvaluateBean> type at runtime
			// for parsing.
			Type type = new TypeToken<LinkedList<EvaluateBean>>(){}.getType();
			List<EvaluateBean> goods = ParseJsonUtils.parseJsonArray(json, type);
			refresh(goods);
		}
	}
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!MyTextUtils.isEmpty(mGoods)){
				// The intent is built before the switch, and each case adds the "id" extra only
				// when its index exists. startActivity runs for every tap once the list is
				// non-empty.
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				switch (v.getId()) {
				case R.id.layout1://1
					// No size check is needed here because the non-empty guard covers index 0.
					intent.putExtra("id", mGoods.get(0).getTicket_id());
					break;
					
				case R.id.layout2://2
					if(mGoods.size() > 1){
						intent.putExtra("id", mGoods.get(1).getTicket_id());
					}
					break;
					
				case R.id.layout3://3
					if(mGoods.size() > 2){
						intent.putExtra("id", mGoods.get(2).getTicket_id());
					}
					break;
					
				case R.id.layout4://4
					if(mGoods.size() > 3){
						intent.putExtra("id", mGoods.get(3).getTicket_id());
					}
					break;
					
				case R.id.layout5://5
					if(mGoods.size() > 4){
						intent.putExtra("id", mGoods.get(4).getTicket_id());
					}
					break;
				}
				startActivity(intent);
			}
		}
	};
	
	/***
	 * 将评价数据刷新到界面上
	 * 
	 * @param list
	 */
	public void refresh(List<EvaluateBean> list){ 
		// Must run after onCreateView, since every bound view is written here.
		mGoods = list;
		if(list != null && list.size() > 0){
			// A slot is filled when size exceeds its index. Size 3 fills slots 1 to 3 and shows
			// the first and second rows with line2. It hides layoutThird and line3 and leaves slot
			// 5 invisible.
			int size = list.size();
			layoutFirst.setVisibility(View.VISIBLE);
			//1
			tvTitle1.setText(list.get(0).getTicketname());
			// The price is shown as a yuan sign followed by the raw getTicketpic value.
			tvPrice1.setText("￥"+list.get(0).getTicketpic());
			// Concatenating with an empty string makes the count a String, so setText shows it as
			// text.
			tvNumber1.setText(""+list.get(0).getCommentsize());
			rabar1.setRating(list.get(0).getGrace());
			List<CommentBean> comments0 = list.get(0).getList_comments();
			// Only the first comment is shown; an item without one clears the slot.
			if(!MyTextUtils.isEmpty(comments0) && !MyTextUtils.isEmpty(comments0.get(0).getComment())){
				tvEval1.setText(comments0.get(0).getComment());
			}else{
				tvEval1.setText("");
			}
			ImageLoader.getInstance().displayImage(list.get(0).getTicket_url(), iv1, BaseApplication.getApp().options);
			// The second item reveals the second row and its separator line2.
			if(size > 1){
				layoutSecond.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				//2
				layout2.setVisibility(View.VISIBLE);
				tvTitle2.setText(list.get(1).getTicketname());
				tvPrice2.setText("￥"+list.get(1).getTicketpic());
				tvNumber2.setText(""+list.get(1).getCommentsize());
				rabar2.setRating(list.get(1).getGrace());
				List<CommentBean> comments1 = list.get(1).getList_comments();
				if(!MyTextUtils.isEmpty(comments1) && !MyTextUtils.isEmpty(comments1.get(0).getComment())){
					tvEval2.setText(comments1.get(0).getComment());
				}else{
					tvEval2.setText("");
				}
				ImageLoader.getInstance().displayImage(list.get(1).getTicket_url(), iv2, BaseApplication.getApp().options);
			}else{
				// With one item, rows two and three and both separators are hidden. The later
				// checks then only hide slots 3 and 5 and hide row three again.
				layoutSecond.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				layoutThird.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			
			if(size > 2){
				//3
				layout3.setVisibility(View.VISIBLE);
				tvTitle3.setText(list.get(2).getTicketname());
				tvPrice3.setText("￥"+list.get(2).getTicketpic());
				tvNumber3.setText(""+list.get(2).getCommentsize());
				rabar3.setRating(list.get(2).getGrace());
				List<CommentBean> comments2 = list.get(2).getList_comments();
				if(!MyTextUtils.isEmpty(comments2) && !MyTextUtils.isEmpty(comments2.get(0).getComment())){
					tvEval3.setText(comments2.get(0).getComment());
				}else{
					tvEval3.setText("");
				}
				ImageLoader.getInstance().displayImage(list.get(2).getTicket_url(), iv3, BaseApplication.getApp().options);
			}else{
				// INVISIBLE rather than GONE keeps the empty slot taking room in its row.
				layout3.setVisibility(View.INVISIBLE);
				layoutThird.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			
			// The fourth item alone reveals the third row and line3. With size 4, slot 5 stays
			// invisible.
			if(size > 3){
				layoutThird.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.VISIBLE);
				//4
				tvTitle4.setText(list.get(3).getTicketname());
				tvPrice4.setText("￥"+list.get(3).getTicketpic());
				tvNumber4.setText(""+list.get(3).getCommentsize());
				rabar4.setRating(list.get(3).getGrace());
				List<CommentBean> comments3 = list.get(3).getList_comments();
				if(!MyTextUtils.isEmpty(comments3) && !MyTextUtils.isEmpty(comments3.get(0).getComment())){
					tvEval4.setText(comments3.get(0).getComment());
				}else{
					tvEval4.setText("");
				}
				ImageLoader.getInstance().displayImage(list.get(3).getTicket_url(), iv4, BaseApplication.getApp().options);
			}else{
				// For sizes 1 to 3 this repeats hiding already done by an earlier branch.
				layoutThird.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			
			if(size > 4){
				layout5.setVisibility(View.VISIBLE);
				//5
				tvTitle5.setText(list.get(4).getTicketname());
				tvPrice5.setText("￥"+list.get(4).getTicketpic());
				tvNumber5.setText(""+list.get(4).getCommentsize());
				rabar5.setRating(list.get(4).getGrace());
				List<CommentBean> comments4 = list.get(4).getList_comments();
				if(!MyTextUtils.isEmpty(comments4) && !MyTextUtils.isEmpty(comments4.get(0).getComment())){
					tvEval5.setText(comments4.get(0).getComment());
				}else{
					tvEval5.setText("");
				}
				ImageLoader.getInstance().displayImage(list.get(4).getTicket_url(), iv5, BaseApplication.getApp().options);
			}else{
				// Like slot 3, the empty fifth slot keeps its space.
				layout5.setVisibility(View.INVISIBLE);
			}
		}else{
			// Every row and separator is hidden, whatever the last non-empty refresh showed.
			layoutFirst.setVisibility(View.GONE);
			layoutSecond.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			layoutThird.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}
	}

}

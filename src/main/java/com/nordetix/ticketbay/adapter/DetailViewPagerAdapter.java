/*
 * Creates a fresh ImageView whenever the ViewPager asks for a page, starts its image load, and
 * removes the view again in destroyItem. Pages the pager has destroyed therefore hold no view.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;

import java.util.List;

/**
 * Pages the images of a goods detail, one ImageView per image URL.
 */
public class DetailViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> mImages;
	private ViewGroup.LayoutParams mParams;

	public DetailViewPagerAdapter(Context context, List<String> images) {
		mContext = context;
		mImages = images;
		// One MATCH_PARENT params object is shared by every page view this adapter creates.
		mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(mParams);
		// FIT_XY stretches each image to fill the page without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(iv);
		ImageLoader.getInstance().displayImage(mImages.get(position), iv, BaseApplication.getApp().options);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Feeds an image banner carousel that pages through a fixed list of banners endlessly by wrapping
 * page positions around the list. Each page is a full-size ImageView loaded through the shared
 * image loader with the application's display options. A click on a page opens a goods detail
 * page, a draw page or a web page, depending on that banner's activity type.
 */
package com.nordetix.ticketbay.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.bean.BannerBean;
import com.nordetix.ticketbay.draw.DrawActivty;
import com.nordetix.ticketbay.goods.GoodsDetailActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.utils.MyTextUtils;

import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<BannerBean> mBanners;
    private ViewGroup.LayoutParams mParams;

    public BannerViewPagerAdapter(Context context, List<BannerBean> banners) {
        mContext = context;
        mBanners = banners;
        mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Practically endless paging; positions wrap around the banner list.
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    /**
     * Page positions run far past the list, so each is reduced modulo the banner count: with 3
     * banners, position 7 shows banner 1. The list must therefore be non-empty.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(mParams);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(new MyOnClickListener(position % mBanners.size()));
        container.addView(iv);
        ImageLoader.getInstance().displayImage(mBanners.get(position % mBanners.size()).getImg_url(), iv, BaseApplication.getApp().options);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are built fresh in instantiateItem and removed here, so no views are reused
        // between positions.
        container.removeView((View) object);
    }
    
    private class MyOnClickListener implements View.OnClickListener {
        
        /**
         * The banner's index in the list, already reduced modulo its size, not the pager position.
         */
        private int mIndex;
        
        public MyOnClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // A banner with an empty value ignores clicks of every type, including type 2, which
            // reads its URL from a different field.
            if (MyTextUtils.isEmpty(mBanners.get(mIndex).getBannel_value())) {
                return;
            }
            // Type 0 opens goods detail with a numeric id, type 1 opens the draw page with the raw
            // value as id, and type 2 opens a web view on the click URL. Any other type does
            // nothing.
            switch (mBanners.get(mIndex).getActivity_type()) {
            case 0:
                try {
                    int goodsId = Integer.valueOf(mBanners.get(mIndex).getBannel_value());
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("id", goodsId);
                    mContext.startActivity(intent);
                } catch (NumberFormatException e) {
                    // non-numeric goods id: ignore the click
                }
                break;
            case 1:
                String actId = mBanners.get(mIndex).getBannel_value();
                Intent intent = new Intent(mContext, DrawActivty.class);
                intent.putExtra("id", actId);
                mContext.startActivity(intent);
                break;
            case 2:
                String url = mBanners.get(mIndex).getImg_Onclik();
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
                break;
            }
        }
        
    }

}

/*
 * Builds the home screen for the current region by sending two requests: one for the main data and
 * one for the newest goods. Each list from the main data goes to a child fragment: banner,
 * activity, flagship, hot or evaluate. Up to three ad images are shown, and one SortGoodsFragment
 * is added per category entry. The region comes from the sticky RegionBean on EventBus. It is read
 * when the activity is created, on every pull-to-refresh, and in onEvent for each newly posted
 * RegionBean. The refresh spinner is switched on before each load and off in loadData's callbacks.
 * specials is shared between loadData and the ad click listener. sortFrames tracks the dynamic
 * fragments so the next load can remove them.
 */
package com.nordetix.ticketbay.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.ActBean;
import com.nordetix.ticketbay.bean.BannerBean;
import com.nordetix.ticketbay.bean.EvaluateBean;
import com.nordetix.ticketbay.bean.GoodsBean;
import com.nordetix.ticketbay.bean.HomeSortGoodsBean;
import com.nordetix.ticketbay.bean.HotBean;
import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.bean.SpecialBean;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private View view;
    private BannerFragment bannerFrame;
    private ActFragment actFrame;
    private EvaluateFragment evalFrame;
    private NewestFragment newestFrame;
    private HotFragment hotFrame;
    private FlagshipFragment flagshipFrame;
    private ImageView ivAd1;
    private ImageView ivAd2;
    private ImageView ivAd3;
    private LinearLayout sortLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last parsed ad list. Indexes 0 to 2 map to the ad1, ad2 and ad3 images, for both display
     * and clicks.
     */
    private List<SpecialBean> specials = new ArrayList<>();
    /**
     * Sort fragments added at runtime. They are kept here so each load can remove the previous set
     * before adding new ones.
     */
    private List<Fragment> sortFrames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_home, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroyView, so onEvent is only
        // delivered while the view and refreshLayout exist.
        EventBus.getDefault().register(this);
        // The sticky event yields the last region posted, even if it was posted before this
        // fragment registered.
        RegionBean region = EventBus.getDefault().getStickyEvent(RegionBean.class);
        if (region != null) {
            refreshLayout.setRefreshing(true);
            refresh(region);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        view = null;
        super.onDestroyView();
    }

    /**
     * EventBus calls this for every posted RegionBean. The spinner is turned on explicitly because
     * a refresh started from code does not show it.
     */
    public void onEvent(RegionBean region) {
        refreshLayout.setRefreshing(true);
        refresh(region);
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull reuses the sticky region. Without one, nothing would later stop the spinner,
            // so it is stopped immediately.
            RegionBean region = EventBus.getDefault().getStickyEvent(RegionBean.class);
            if (region != null) {
                refresh(region);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private void initWidget() {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.main_blue, R.color.main_green, R.color.main_red);
        refreshLayout.setOnRefreshListener(mRefreshListener);

        FragmentManager manager = getChildFragmentManager();
        // The six child fragments are declared in the layout and found through the child fragment
        // manager. They must be present for the refresh calls in loadData.
        bannerFrame = (BannerFragment) manager.findFragmentById(R.id.banner_frame);
        actFrame = (ActFragment) manager.findFragmentById(R.id.act_frame);
        flagshipFrame = (FlagshipFragment) manager.findFragmentById(R.id.flagship_frame);
        hotFrame = (HotFragment) manager.findFragmentById(R.id.hot_frame);
        newestFrame = (NewestFragment) manager.findFragmentById(R.id.newest_frame);
        evalFrame = (EvaluateFragment) manager.findFragmentById(R.id.eval_frame);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each ad image spans the screen width at one third of that height. For example, a
        // 1080-pixel-wide display gives 1080 × 360.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 3);

        ivAd1 = (ImageView) view.findViewById(R.id.ad1_iv);
        // The three ad images share the same LayoutParams instance.
        ivAd1.setLayoutParams(params);
        ivAd1.setOnClickListener(mClickListener);
        ivAd2 = (ImageView) view.findViewById(R.id.ad2_iv);
        ivAd2.setLayoutParams(params);
        ivAd2.setOnClickListener(mClickListener);
        ivAd3 = (ImageView) view.findViewById(R.id.ad3_iv);
        ivAd3.setLayoutParams(params);
        ivAd3.setOnClickListener(mClickListener);

        sortLayout = (LinearLayout) view.findViewById(R.id.sort_layout);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each ad opens WebViewActivity with the img_http of the matching special. The size
            // checks make taps do nothing when fewer specials exist.
            switch (v.getId()) {
                case R.id.ad1_iv:
                    if (specials.size() > 0) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", specials.get(0).getImg_http());
                        startActivity(intent);
                    }
                    break;
                case R.id.ad2_iv:
                    if (specials.size() > 1) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", specials.get(1).getImg_http());
                        startActivity(intent);
                    }
                    break;
                case R.id.ad3_iv:
                    if (specials.size() > 2) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", specials.get(2).getImg_http());
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * All three images are hidden first, so a shorter list than last time leaves no stale ads
     * visible. For example, two ads show ad1 and ad2 and leave ad3 GONE. The image shown comes
     * from img_url, while the click target uses img_http.
     */
    private void showAds(List<SpecialBean> ads) {
        int num = ads.size();
        ivAd1.setVisibility(View.GONE);
        ivAd2.setVisibility(View.GONE);
        ivAd3.setVisibility(View.GONE);
        if (num > 0) {
            ivAd1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ads.get(0).getImg_url(), ivAd1, BaseApplication.getApp().options);
        }
        if (num > 1) {
            ivAd2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ads.get(1).getImg_url(), ivAd2, BaseApplication.getApp().options);
        }
        if (num > 2) {
            ivAd3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ads.get(2).getImg_url(), ivAd3, BaseApplication.getApp().options);
        }
    }

    private void refresh(RegionBean region) {
        // The two requests run independently. Only loadData's callbacks stop the spinner.
        loadData(region.getRegion_sid());
        loadNewest(region.getRegion_sid());
    }

    private void loadData(int regionid) {
        String message = JsonUtils.getMainDataMsg(getActivity(), regionid);
        HttpHelper.start(getActivity(), message, true, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Each section is read by key in a fixed order. getString throws when a key is
                    // absent, which jumps to the catch. Sections already handled stay applied, and
                    // the rest are skipped.
                    JSONObject jObject = new JSONObject(data);
                    String bannerJson = jObject.getString("get_Ao_Banner_YY");
                    Type bannerType = new TypeToken<LinkedList<BannerBean>>() {
                    }.getType();
                    List<BannerBean> banners = ParseJsonUtils.parseJsonArray(bannerJson, bannerType);
                    bannerFrame.refresh(banners);
                    // Each section's raw JSON is stored through SharedUtils after its child
                    // fragment is refreshed. The specials and the shop-type info are not stored.
                    SharedUtils.saveBannerJson(getActivity(), bannerJson);

                    Type actType = new TypeToken<LinkedList<ActBean>>() {
                    }.getType();
                    String actJson = jObject.getString("get_ticket_main_activity_store");
                    List<ActBean> acts = ParseJsonUtils.parseJsonArray(actJson, actType);
                    actFrame.refresh(acts);
                    SharedUtils.saveActJson(getActivity(), actJson);

                    Type flagshipType = new TypeToken<LinkedList<GoodsBean>>() {
                    }.getType();
                    String flagshipJson = jObject.getString("get_ticket_main_flagship_store");
                    List<GoodsBean> flags = ParseJsonUtils.parseJsonArray(flagshipJson, flagshipType);
                    flagshipFrame.refresh(flags);
                    SharedUtils.saveFlagshipJson(getActivity(), flagshipJson);

                    Type hotType = new TypeToken<LinkedList<HotBean>>() {
                    }.getType();
                    String hotJson = jObject.getString("get_ticket_main_best_store");
                    List<HotBean> hots = ParseJsonUtils.parseJsonArray(hotJson, hotType);
                    hotFrame.refresh(hots);
                    SharedUtils.saveHotJson(getActivity(), hotJson);

                    Type evalType = new TypeToken<LinkedList<EvaluateBean>>() {
                    }.getType();
                    String evalJson = jObject.getString("get_ticket_main_comment_store");
                    List<EvaluateBean> evals = ParseJsonUtils.parseJsonArray(evalJson, evalType);
                    evalFrame.refresh(evals);
                    SharedUtils.saveEvaluateJson(getActivity(), evalJson);

                    Type speType = new TypeToken<LinkedList<SpecialBean>>() {
                    }.getType();
                    String speJson = jObject.getString("get_ticket_main_special_store");
                    // Replaces the shared field, so ad clicks index the new list.
                    specials = ParseJsonUtils.parseJsonArray(speJson, speType);
                    showAds(specials);

                    String infoJson = jObject.getString("get_ticket_main_shoptype_info");
                    JSONArray array = new JSONArray(infoJson);
                    // The old containers are removed from the view, and each previous sort
                    // fragment is removed in its own transaction. This happens before new
                    // fragments reuse the container ids from 10000 upward, so old fragments do not
                    // linger in the child manager.
                    sortLayout.removeAllViews();
                    if (sortFrames.size() > 0) {
                        for (int i = 0; i < sortFrames.size(); i++) {
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            ft.remove(sortFrames.get(i)).commit();
                        }
                        sortFrames.clear();
                    }

                    for (int i = 0; i < array.length(); i++) {
                        // each sort section gets its own container with id 10000 + index
                        FrameLayout frame = new FrameLayout(getActivity());
                        frame.setId(i + 10000);
                        sortLayout.addView(frame);
                        JSONObject joSort = array.getJSONObject(i);
                        String s;
                        // The category name is taken as the first key of each object. An object
                        // with no keys falls back to the empty-string key.
                        if (joSort.keys().hasNext()) {
                            s = joSort.keys().next();
                        } else {
                            s = "";
                        }
                        Type sortType = new TypeToken<LinkedList<HomeSortGoodsBean>>() {
                        }.getType();
                        String sortjson = joSort.getString(s);
                        List<HomeSortGoodsBean> sorts = ParseJsonUtils.parseJsonArray(sortjson, sortType);

                        SortGoodsFragment sortFragment = new SortGoodsFragment();
                        // The sort fragment receives both the parsed goods and the key they were
                        // found under.
                        sortFragment.setData(sorts, s);
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        // Targets the container whose id was set just above. commit schedules the
                        // transaction rather than running it immediately.
                        ft.replace(i + 10000, sortFragment).commit();
                        sortFrames.add(sortFragment);
                    }

                } catch (Exception e) {
                }

                // Runs after the try block, so the spinner stops whether parsing finished or threw
                // part-way.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(String error) {
                // On failure only the spinner is stopped, and the previously shown content stays
                // as it was.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadNewest(int regionid) {
        // The whole response is parsed as one goods array for the newest section. The raw response
        // is then stored through SharedUtils.
        String message = JsonUtils.getGoodsListMsg(getActivity(), "10001", "", 1, "", regionid);
        HttpHelper.start(getActivity(), message, false, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    Type type = new TypeToken<LinkedList<GoodsBean>>() {
                    }.getType();
                    List<GoodsBean> goods = ParseJsonUtils.parseJsonArray(data, type);
                    newestFrame.refresh(goods);
                    SharedUtils.saveNewestJson(getActivity(), data);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(String error) {
            }
        });
    }

}

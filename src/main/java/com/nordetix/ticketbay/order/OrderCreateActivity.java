/*
 * Builds and submits an order from goods handed over in a sticky OrderCreateEvent. setData reads
 * that event, fills the goods list and starts independent requests: the server discount and usable
 * coupons, the wallet balance, and, for posted goods, the saved addresses, whose choice may start
 * a freight lookup. Each reply and each coupon tap writes its own field (realPrice, balance,
 * freight, couponPrice) and calls refresh where the total changes, which rebuilds amount and the
 * wallet part from whatever is current, so replies may arrive in any order. Submitting copies
 * these values into the event, creates the order, requests per-goods QR entries, then leaves for
 * payment or the main screen.
 */
package com.nordetix.ticketbay.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.MainActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.CouponUseAdapter;
import com.nordetix.ticketbay.adapter.OrderCreateGoodsAdapter;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.bean.CouponUseOrder;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.bean.OrderCreateGoods;
import com.nordetix.ticketbay.me.AddressActivity;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.widget.UISwitchButton;
import com.nordetix.widget.UnrollListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order confirmation screen. It reads the sticky OrderCreateEvent, shows goods, address, freight,
 * coupon and wallet, then submits the order. The payable total is kept in amount, which the
 * discount, freight and coupon changes each recompute through refresh.
 */
public class OrderCreateActivity extends BaseActivity {

    /**
     * li wraps the coupon section; it is made visible only when the discount reply lists at least
     * one usable coupon.
     */
    private LinearLayout layoutAddress, layoutChooseAddress ,li;
    private TextView tvName, tvPhone, tvAddress, tvCount, tvGoodsPrice,
            tvDiscountPrice, tvRealPrice, tvFreight, tvAmount, tvSubmit, tvWallet, tvQuestion;
    /**
     * coupon_listview shows couponUse; its checked row follows location_position.
     */
    private UnrollListView listView,coupon_listview;
    private EditText etWallet;
    private AddressBean mAddress;
    private ProgressDialog pDialog;
    private OrderCreateGoodsAdapter adapter;
    private UISwitchButton cbSwitch;
    private CheckBox check_coupon_up_down;
    /**
     * Goods copied from the event for the goods adapter; getDiscount also builds its request from
     * this list.
     */
    private List<OrderCreateGoods> mData = new ArrayList<OrderCreateGoods>();
    private CouponUseAdapter couponAdapter;
    /**
     * Id of the chosen user coupon, or empty when none is chosen; it is sent as is on submit.
     */
    private String user_coupon_ids = "";
    /**
     * amount is the payable total before wallet use. realPrice is the server-discounted goods
     * price, freight is the delivery cost, couponPrice the chosen coupon's value (0 for none), and
     * useBalance is the wallet part, never above min(balance, amount).
     */
    private double balance, freight, amount, realPrice, useBalance, couponPrice;
    /**
     * Index in couponUse of the chosen coupon, -1 when none; tapping the same row again resets it.
     */
    private int location_position = -1;
    /**
     * The sticky event read in setData; submit fills it with address, prices and user data and
     * sends it as the order.
     */
    private OrderCreateEvent event;
    /**
     * Backing list of couponAdapter, refilled in place with clear and addAll followed by
     * notifyDataSetChanged.
     */
    private List<CouponUseOrder> couponUse=    new ArrayList<CouponUseOrder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);
        // Widgets and listeners must exist before setData, because the replies to its requests
        // write into them.
        initWidget();
        setData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result carrying an "address" extra replaces the current
        // address and, where freight applies, starts a new freight lookup.
        if (requestCode == AddressActivity.REQUEST_CHOOSE && data != null && data.hasExtra("address")) {
            mAddress = (AddressBean) data.getSerializableExtra("address");
            refreshAddress();
        }
    }

    /**
     * Wallet switch. Turning it on fills the field with the most the wallet can cover; turning it
     * off hides the field and drops the wallet part to 0. Example: balance 30, amount 50 gives
     * useBalance 30 and 20 left to pay.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                etWallet.setVisibility(View.VISIBLE);
                if (balance >= amount)
                    useBalance = amount;
                else
                    useBalance = balance;
                // setText fires mWatcher, which caps the value once more.
                etWallet.setText(useBalance + "");
            } else {
                etWallet.setVisibility(View.GONE);
                useBalance = 0;
            }
            // The shown payable is always amount minus the wallet part.
            tvAmount.setText("￥" + DecimalTool.round(DecimalTool.subtract(amount, useBalance)));
        }

    };

    /**
     * Keeps the wallet field a number with at most two decimals and derives useBalance from it.
     * Each setText below fires this watcher again with the corrected text before the current call
     * goes on.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // Example: "12.345" has 6 - 1 - 2 = 3 digits after the point, so it is cut to
                // "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    etWallet.setText(s);
                    etWallet.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the point.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                etWallet.setText(s);
                etWallet.setSelection(2);
            }

            // A leading zero may only be followed by a point: "05" is cut back to "0" and the rest
            // of this call is skipped.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    etWallet.setText(s.subSequence(0, 1));
                    etWallet.setSelection(1);
                    return;
                }
            }

            try {
                // An empty field counts as 0.
                double bal = s.toString().trim().isEmpty() ? 0 : Double.valueOf(s.toString().trim()).doubleValue();
                // The entry is capped at the smaller of balance and amount. Example: balance 30,
                // amount 50, typed 40 gives useBalance 30.
                if (balance >= amount) {
                    useBalance = bal > amount ? amount : bal;
                } else {
                    useBalance = bal > balance ? balance : bal;
                }
                tvAmount.setText("￥" + DecimalTool.round(DecimalTool.subtract(amount,
                        useBalance)));
                // When the cap changed the value, the field is rewritten to the capped figure and
                // the cursor is moved to its end.
                if (bal != useBalance) {
                    etWallet.setText(DecimalTool.round(useBalance) + "");
                    etWallet.setSelection(String.valueOf(useBalance).length());
                }
            } catch (NumberFormatException e) {
                // Text that does not parse leaves useBalance and the shown total as they were.
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the address list; the pick comes back through onActivityResult.
                case R.id.choose_address_layout:// 更换地址
                    Intent intent = new Intent(OrderCreateActivity.this, AddressActivity.class);
                    startActivityForResult(intent, AddressActivity.REQUEST_CHOOSE);
                    break;
                case R.id.question_tv:
                    showQuestionDialog();
                    break;
                case R.id.submit_tv:
                    // Without event goods the tap does nothing.
                    if (event != null && !MyTextUtils.isEmpty(event.getGoods_list())) {
                        // Posted goods need an address; the receiver, phone, joined address and
                        // the current freight go into the order.
                        if (event.getIspost() == 1) {
                            //判断地址
                            if (mAddress == null) {
                                Toast.makeText(OrderCreateActivity.this, R.string.please_add_address, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            event.setPost_way(1);
                            event.setOrder_people(mAddress.getPost_real_name());
                            event.setOrder_phone(mAddress.getPost_mobile());
                            // Parts are joined without separators, the same way refreshAddress
                            // shows them.
                            String address = mAddress.getProvince() + mAddress.getCity() + mAddress.getArea() + mAddress.getPost_address();
                            event.setOrder_addr(address);
                            event.setPost_price(freight);
                        } else {
                            // Goods that are not posted get post way 4 and carry no address or
                            // freight.
                            event.setPost_way(4);
                        }
                        event.setUser_coupon_ids(user_coupon_ids);
                        // User id and phone come from the logged-in user held by BaseApplication,
                        // so mUser must be set here.
                        event.setUser_id(BaseApplication.getApp().mUser.getUserinfoid());
                        event.setUser_phone(BaseApplication.getApp().mUser.getMobile());
                        // order_price is amount, the total after discount, coupon and freight but
                        // before the wallet part, which goes separately as pay_money.
                        event.setOrder_price(amount);
                        event.setChannel(6);
                        event.setBusiness_type(1);
                        // dis_price is everything taken off: goods price plus freight minus
                        // amount. Example: goods 100, freight 10, server price 90, coupon 5 gives
                        // amount 95 and dis_price 15.
                        event.setDis_price(DecimalTool.subtract(DecimalTool.addition(event.getReal_price(), freight), amount));
                        event.setPay_money(useBalance);
                        event.setOpertype(1);

                        // The dialog is dismissed in the callbacks of createOrder and createQr.
                        pDialog.show();
                        createOrder(event);
                    }
                    break;
            }
        }
    };

    private void initWidget() {
        layoutAddress = (LinearLayout) findViewById(R.id.address_layout);
        layoutChooseAddress = (LinearLayout) findViewById(R.id.choose_address_layout);
        li = (LinearLayout)findViewById(R.id.li);
        check_coupon_up_down = (CheckBox)findViewById(R.id.check_coupon_up_down);
        check_coupon_up_down.setOnCheckedChangeListener(new SelectCouponUpDown());
        layoutChooseAddress.setOnClickListener(mClickListener);
        tvName = (TextView) findViewById(R.id.name_tv);
        tvPhone = (TextView) findViewById(R.id.phone_tv);
        tvAddress = (TextView) findViewById(R.id.address_tv);
        tvCount = (TextView) findViewById(R.id.count_tv);
        tvGoodsPrice = (TextView) findViewById(R.id.goods_price_tv);
        tvDiscountPrice = (TextView) findViewById(R.id.discount_price_tv);
        tvRealPrice = (TextView) findViewById(R.id.real_price_tv);
        tvFreight = (TextView) findViewById(R.id.freight_tv);
        tvAmount = (TextView) findViewById(R.id.amount_tv);
        tvSubmit = (TextView) findViewById(R.id.submit_tv);
        tvSubmit.setOnClickListener(mClickListener);
        listView = (UnrollListView) findViewById(R.id.listview);
        coupon_listview =(UnrollListView) findViewById(R.id.coupon_listview);
        couponAdapter = new CouponUseAdapter(this,couponUse);
        adapter = new OrderCreateGoodsAdapter(this, mData);
        listView.setAdapter(adapter);
        coupon_listview.setAdapter( couponAdapter);
        // Taps on coupon rows go to CouponOnclick, which toggles the choice and calls refresh.
        coupon_listview.setOnItemClickListener(new CouponOnclick());
        tvWallet = (TextView) findViewById(R.id.wallet_tv);
        // balance is still 0 here; getBalance sets it once the server answers.
        tvWallet.setText(getString(R.string.current_wallet, DecimalTool.round(balance)));
        tvQuestion = (TextView) findViewById(R.id.question_tv);
        tvQuestion.setOnClickListener(mClickListener);
        cbSwitch = (UISwitchButton) findViewById(R.id.switch_cb);
        cbSwitch.setOnCheckedChangeListener(mCheckListener);
        // The wallet switch stays disabled until getBalance reports a positive balance.
        cbSwitch.setEnabled(false);
        etWallet = (EditText) findViewById(R.id.wallet_et);
        etWallet.addTextChangedListener(mWatcher);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the screen stays blocked until a callback dismisses it.
        pDialog.setCancelable(false);
    }

    private void setData() {
        // The event must have been posted sticky before this screen starts; without it, or with no
        // goods, nothing loads.
        event = EventBus.getDefault().getStickyEvent(OrderCreateEvent.class);
        if (event != null && !MyTextUtils.isEmpty(event.getGoods_list())) {
            mData.addAll(event.getGoods_list());
            adapter.notifyDataSetChanged();
            tvGoodsPrice.setText("￥" + DecimalTool.round(event.getReal_price()));
            tvCount.setText("共" + event.getCount() + "件");
            //获取优惠信息
            getDiscount();
            // These requests are not chained; each reply updates its own fields, and refresh
            // combines them in whatever order they arrive.
            getBalance(BaseApplication.getApp().mUser.getUserinfoid());
            if (event.getIspost() == 1) {
                //设置默认地址
                layoutAddress.setVisibility(View.VISIBLE);
                // getAddress picks a saved address and shows it through refreshAddress.
                getAddress(BaseApplication.getApp().mUser.getUserinfoid());
            }
        }
    }

    private void refreshAddress() {
        if (mAddress != null) {
            // Freight is looked up only when the goods are not free-posted; otherwise freight
            // keeps its last value, 0 unless a lookup ran.
            if (event.getIsfreepost() == 0) {
                getFreight();
            }
            tvName.setText(mAddress.getPost_real_name());
            tvPhone.setText(mAddress.getPost_mobile());
            String address = mAddress.getProvince() + mAddress.getCity() + mAddress.getArea()
                    + mAddress.getPost_address();
            tvAddress.setText(address);
        }
    }

    private void getAddress(String userid) {
        String message = JsonUtils.getAddressMsg(this, userid, 1);
        HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                Type type = new TypeToken<LinkedList<AddressBean>>() {
                }.getType();
                List<AddressBean> list = ParseJsonUtils.parseJsonArray(data, type);
                // An empty list leaves mAddress as it was, so with no address submit asks the user
                // to add one.
                if (!MyTextUtils.isEmpty(list)) {
                    // With several addresses the one flagged isdefault 1 wins; with none flagged,
                    // or with a single address, the first entry is used.
                    if (list.size() != 1) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getIsdefault() == 1) {
                                mAddress = list.get(i);
                                refreshAddress();
                                return;
                            }
                        }
                        mAddress = list.get(0);
                        refreshAddress();
                    } else {
                        mAddress = list.get(0);
                        refreshAddress();
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    private void getDiscount() {
        pDialog.show();
        // One goods_id and goods_count entry per goods line, in list order.
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("goods_id", mData.get(i).getGoods_id());
            map.put("goods_count", mData.get(i).getGoods_count());
            list.add(map);
        }
        String message = JsonUtils.getOrderDiscountMsg(this, list, BaseApplication.getApp().mUser.getUserinfoid());
        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                try {
                    JSONObject jObject = new JSONObject(data);
                    // total_price becomes realPrice, the goods price after the server discount.
                    realPrice = jObject.getDouble("total_price");
                    Type type = new TypeToken<LinkedList<CouponUseOrder>>() {
                    }.getType();
                    String json  = jObject.getString("user_coupon");
                    List<CouponUseOrder> cou_list = ParseJsonUtils.parseJsonArray(json, type);
                    // The coupon section is shown only for a non-empty list; couponUse is replaced
                    // only then, so an empty reply hides the section but keeps the earlier rows in
                    // the list.
                    if(cou_list!=null){
                        if (cou_list.size()>0){
                            li.setVisibility(View.VISIBLE);
                            couponUse.clear();
                            couponUse.addAll(cou_list);
                            couponAdapter.notifyDataSetChanged();
                        }else{
                            li.setVisibility(View.GONE);
                        }
                    }else{
                        li.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // If any part of the reply fails to parse, realPrice falls back to the
                    // undiscounted goods price, even when total_price was already read.
                    realPrice = event.getReal_price();
                }
                // This shows the event's goods price minus the server price; refresh then rewrites
                // it with the coupon included.
                tvDiscountPrice.setText("-￥"
                        + DecimalTool.round(DecimalTool.subtract(event.getReal_price(), realPrice)));
                // The total keeps the freight, whichever reply arrived first.
                refresh(couponPrice);

            }

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // Without the discount reply the total is the undiscounted goods price.
                realPrice = event.getReal_price();
                refresh(couponPrice);
            }
        });
    }

    private void createOrder(OrderCreateEvent order) {
        // The filled event is serialized by JsonUtils; the order_number in the reply ties the QR
        // entries to this order.
        String message = JsonUtils.getOrderCreateMsg(this, order);
        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                try {
                    JSONObject jObject = new JSONObject(data);
                    // Every created order gets its tickets; createQr then goes on to what is left to pay.
                    createQr(event, jObject.getString("order_number"));
                } catch (Exception e) {
                    // A reply without order_number shows a failure toast and keeps the screen open
                    // for another try.
                    Toast.makeText(OrderCreateActivity.this, R.string.order_submit_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                // On failure only the dialog is dismissed; the user stays on this screen.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
    }

    /**
     * Builds one QR request entry per goods line under the given order number, then opens payment
     * for what the wallet left, or reports the order paid.
     */
    private void createQr(OrderCreateEvent order, final String order_number) {
        List<OrderCreateGoods> goods = order.getGoods_list();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Iterator<OrderCreateGoods> iterator = goods.iterator();
        while (iterator.hasNext()) {
            OrderCreateGoods g = iterator.next();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ticketid", g.getGoods_id());
            // The channel is 6, the same value set on the order before submit.
            map.put("channel", 6);
            map.put("userid", BaseApplication.getApp().mUser.getUserinfoid());
            map.put("ordernum", order_number);
            map.put("phone", BaseApplication.getApp().mUser.getMobile());
            map.put("number", g.getGoods_count());
            list.add(map);
        }
        String message = JsonUtils.getCreateQrMsg(this, list);
        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // What the wallet leaves to pay goes to the payment screen; nothing left means already paid.
                if (DecimalTool.subtract(amount, useBalance) > 0) {
                    //下单成功，去支付
                    Intent intent = new Intent(OrderCreateActivity.this, OrderPayActivity.class);
                    // The payment screen receives only the order number.
                    intent.putExtra("order_number", order_number);
                    startActivity(intent);
                } else {
                    //下单和余额支付都成功
                    Toast.makeText(OrderCreateActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(OrderCreateActivity.this, MainActivity.class);
                    intent.putExtra("from", 11);
                    startActivity(intent);
                }
                // The order screen closes in both cases, so going back does not return to a
                // submitted order.
                OrderCreateActivity.this.finish();
            }

            @Override
            public void onFail(String error) {
                // A failed QR request leaves the order created but this screen open.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
    }

    private void getFreight() {
        // Freight depends only on the address's province and city.
        String message = JsonUtils.getOrderFreightMsg(this, mAddress.getPost_province(), mAddress.getPost_city());
        HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    freight = jObject.getDouble("post_price");
                } catch (Exception e) {
                    // A reply without post_price counts as no freight; onFail leaves freight as it
                    // was.
                    freight = 0;
                }
                // The total is recomputed with the chosen coupon.
                refresh(couponPrice);
            }

            @Override
            public void onFail(String error) {
            }
        });
    }

    private void getBalance(String userid) {
        String message = JsonUtils.getBalanceMsg(this, userid);
        HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    balance = jObject.getDouble("money");
                    tvWallet.setText(getString(R.string.current_wallet, DecimalTool.round(balance)));
                    // The switch is enabled only for a positive balance; a failed parse leaves
                    // balance unchanged and the switch as it was.
                    if (balance > 0) {
                        cbSwitch.setEnabled(true);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFail(String error) {
            }
        });
    }

    private void showQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog only shows the wallet explanation text and has no buttons.
        builder.setMessage(R.string.wallet_intro);
        builder.show();
    }

    /**
     * 选择优惠券
     */
     class CouponOnclick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the chosen row again clears the choice, and refresh(0) takes the coupon out
            // of the total.
            if (OrderCreateActivity.this.location_position == position){
                OrderCreateActivity.this.location_position = -1;
                OrderCreateActivity.this.coupon_listview.setItemChecked(position, false);
                OrderCreateActivity.this.user_coupon_ids = "";
                OrderCreateActivity.this.refresh(0);
            }else{
                OrderCreateActivity.this.location_position = position;
                // A new row replaces any earlier choice, since only one coupon id is kept.
                OrderCreateActivity.this.user_coupon_ids = couponUse.get(position).getUser_coupon_id();
                OrderCreateActivity.this.refresh(Double.valueOf(DecimalTool.round(couponUse.get(position).getCoupon_price())));
            }
        }

    }

    /**
     * 选择优惠卷相应变化
     */
    public void refresh(double coupon_price) {
        // couponPrice is kept so that replies arriving later recompute with the same coupon.
        couponPrice = coupon_price;
        // While the coupon is below the server price, amount is server price minus coupon plus
        // freight. Example: 90 - 5 + 10 = 95.
        if (coupon_price < realPrice) {
            amount = DecimalTool.addition(DecimalTool.subtract(realPrice, coupon_price), freight);
            tvDiscountPrice.setText("-￥" + DecimalTool.round(DecimalTool.subtract(event.getReal_price(), DecimalTool.subtract(realPrice, coupon_price))));

        } else {
            // A coupon at or above the server price leaves only freight to pay, and the shown
            // discount becomes the whole goods price. Example: price 20, coupon 30, freight 8
            // gives amount 8.
            amount = freight;
            tvDiscountPrice.setText("-￥" + DecimalTool.round(event.getReal_price()));
        }
        tvFreight.setText("￥" + DecimalTool.round(freight));
        tvRealPrice.setText("￥" + DecimalTool.round(amount));
        // The wallet part stays within the new total.
        useBalance = Math.min(useBalance, Math.min(balance, amount));
        // The field is rewritten only while the wallet switch is on; this setText fires mWatcher
        // too.
        if (cbSwitch.isChecked())
            etWallet.setText(DecimalTool.round(useBalance));
        tvAmount.setText("￥" + DecimalTool.round(DecimalTool.subtract(amount, useBalance)));


    }

    /**
     * Expands or collapses the coupon list together with view1 as the checkbox toggles.
     */
    class SelectCouponUpDown implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                findViewById(R.id.view1).setVisibility(View.VISIBLE);
                coupon_listview.setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.view1).setVisibility(View.GONE);
                coupon_listview.setVisibility(View.GONE);
            }
        }
    }

}

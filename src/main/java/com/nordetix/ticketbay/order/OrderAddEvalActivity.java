/*
 * Lets the user rate and review one order passed in as the serialized "order" extra, then posts
 * the review and reports back to the calling screen. onCreate reads the order and its list
 * position, and initWidget fills the header views from it and wires the character counter and the
 * submit button. The click listener checks the star rating and the text before submit sends them,
 * with the order's ticket id and order number, through HttpHelper. On success the screen finishes
 * with RESULT_OK, carrying the same position.
 */
package com.nordetix.ticketbay.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.OrderUneval;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;

/**
 * 待发表评论Activity
 */

public class OrderAddEvalActivity extends BaseActivity {

	private Button btnSubmit;
	private ImageView iv;
	private TextView tvName, tvInfo, tvPrice, tvCount;
	private RatingBar raBar;
	private EditText et;
	/**
	 * Stays null when the intent has no "order" extra; the header views then keep their layout
	 * contents, and a submit click that passes every check does nothing.
	 */
	private OrderUneval mOrder;

	private ProgressDialog pDialog;

	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_eval);
		if(getIntent().hasExtra("order")){

			mOrder = (OrderUneval) getIntent().getSerializableExtra("order");
			// Read only together with the order, and returned unchanged as "position" in the
			// result intent.
			mPosition = getIntent().getIntExtra("position", 0);
		}
		initWidget();
	}

	private void initWidget() {

		iv = (ImageView) findViewById(R.id.iv);
		tvName = (TextView) findViewById(R.id.name_tv);
		tvInfo = (TextView) findViewById(R.id.info_tv);
		tvPrice = (TextView) findViewById(R.id.price_tv);
		tvCount = (TextView) findViewById(R.id.count_tv);
		raBar = (RatingBar) findViewById(R.id.rabar);
		et = (EditText) findViewById(R.id.et);
		et.addTextChangedListener(mWatcher);
		btnSubmit = (Button) findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(mClickListener);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submiting));
		// The dialog can't be cancelled, so the user can't dismiss it during the request; only the
		// callbacks close it.
		pDialog.setCancelable(false);

		if(mOrder != null){

			ImageLoader.getInstance().displayImage(mOrder.getTicket_url(), iv, BaseApplication.getApp().options);
			tvName.setText(mOrder.getTicket_name());
			// Joins the non-empty parts with ";": a spec "Adult" and an address "Gate A" give
			// "Adult;Gate A". The date is added only when an address is present, and an empty spec
			// with an address gives a leading ";".
			String info = "";
			if(!MyTextUtils.isEmpty(mOrder.getGoods_spec_name())){

				info = info + mOrder.getGoods_spec_name();
			}
			if(!MyTextUtils.isEmpty(mOrder.getGet_addr())){

				info = info + ";" +mOrder.getGet_addr();
				if(!MyTextUtils.isEmpty(mOrder.getGet_date())){

					info = info + ";" +mOrder.getGet_date();
				}
			}
			tvInfo.setText(info);
			tvPrice.setText("￥" + mOrder.getGoods_price());
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The float rating is truncated, so any rating below 1, such as 0.5, becomes 0 and is
			// rejected.
			int rating = (int) raBar.getRating();
			String content = et.getText().toString().trim();
			if(rating == 0){

				Toast.makeText(OrderAddEvalActivity.this, R.string.input_rating, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(content)){

				Toast.makeText(OrderAddEvalActivity.this, R.string.input_evaluate, Toast.LENGTH_SHORT).show();
			}else if(content.length() < 10){

				Toast.makeText(OrderAddEvalActivity.this, R.string.input_min_evaluate, Toast.LENGTH_SHORT).show();
			}else if(mOrder != null){

				pDialog.show();
				submit(BaseApplication.getApp().mUser.getUserinfoid(), rating, content);
			}
		}
	};

	private TextWatcher mWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Uses the same trimmed measure as the 10-character check on submit, so the counter
			// matches what validation sees.
			int length = s.toString().trim().length();
			tvCount.setText(length+"");
		}

	};

	private void submit(String userid, int star, String content){

		String message = JsonUtils.getAddEvalMsg(this, userid, star, content,
                mOrder.getTicket_id(), mOrder.getOrder_num());
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {

				if (pDialog.isShowing()) {

					pDialog.dismiss();
				}
				Toast.makeText(OrderAddEvalActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				// The result carries only the position, not the rating or the review text.
				Intent intent = new Intent();
				intent.putExtra("position", mPosition);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFail(String error) {

				// On failure only the dialog closes; the screen stays open and keeps the rating
				// and text for another try.
				if (pDialog.isShowing()) {

					pDialog.dismiss();
				}
			}
		});
	}
}

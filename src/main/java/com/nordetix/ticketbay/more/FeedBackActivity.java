/*
 * Collects a feedback text plus optional phone and QQ values and sends them to the server through
 * HttpHelper. A click on the submit view trims all three inputs. An empty content only shows a
 * toast; otherwise the progress dialog is shown, and submit builds the request with JsonUtils and
 * sends it. Both callbacks dismiss the dialog, but only success shows a toast and closes the
 * screen, so after a failure the typed text stays and can be sent again.
 */
package com.nordetix.ticketbay.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;

/**
 * 反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity {
	//提交
	private TextView tvSubmit;
	//等待提示
	private ProgressDialog pDialog;
	//建议内容、联系电话、QQ
	private EditText etContent,etPhone,etQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initWidget();
	}

	/**初始化控件*/
	private void initWidget(){
		tvSubmit=(TextView) findViewById(R.id.submit_tv);
		tvSubmit.setOnClickListener(mClickListener);
		etContent=(EditText) findViewById(R.id.content_et);
		etPhone=(EditText) findViewById(R.id.phone_et);
		etQQ=(EditText) findViewById(R.id.qq_et);
		
		// Built once and reused for every submit; setCancelable(false) keeps the back key from
		// closing it, so it stays up until a callback in submit dismisses it.
		pDialog=new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submiting));
		pDialog.setCancelable(false);
	}
	
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content=etContent.getText().toString().trim();
			String phone=etPhone.getText().toString().trim();
			String qq=etQQ.getText().toString().trim();
			// Content is the only required field; phone and QQ are passed on even when they are
			// empty strings.
			if(content.isEmpty()){
				Toast.makeText(FeedBackActivity.this, R.string.please_input_feedback, Toast.LENGTH_SHORT).show();
			}else{
				pDialog.show();
				submit(content, phone, qq);
			}
		}
	};
	
	/***
	 * 发起反馈请求
	 * @param content 反馈内容
	 */
	public  void submit(String content,String phone,String qq) {
		// With no logged-in user the id stays an empty string and the feedback is still sent.
		String id="";
		if(BaseApplication.getApp().mUser!=null)id=BaseApplication.getApp().mUser.getUserinfoid();
		String msg=JsonUtils.getFeedbackMsg(FeedBackActivity.this, id, content,phone,qq);
		HttpHelper.start(FeedBackActivity.this, msg,true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(FeedBackActivity.this, R.string.submit_success,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onFail(String failMsg) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}
}

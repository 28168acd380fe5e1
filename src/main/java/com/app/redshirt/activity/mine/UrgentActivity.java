/*
 * Lets the user register an emergency contact phone number. The user first requests an SMS code
 * for the typed number, then submits the number together with that code. onClick routes the back,
 * code and confirm buttons to finish, sendVerifyCode and submitUrgentContact. Both request methods
 * check the input, post through HBXHttpClient and branch on the server's code string: "1" means
 * success, "-1" opens LoginActivity, and any other value shows the server's message. The confirm
 * button is disabled on tap and re-enabled on each validation, error and non-success exit.
 */
package com.app.redshirt.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.redshirt.R;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.constants.AppEventNames;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.Timer;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class UrgentActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the activity itself so that the anonymous HTTP callbacks, where this is the callback
	 * object, can build the LoginActivity intent.
	 */
	Context context;
	private Button confirmButton, haveCodeButton;
	private EditText phoneEdit, codeEdit;
	private TextView titleView;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_urgent_layout);

		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_left);
		titleView.setText("紧急联系人");

		// Both requests share one progress dialog: their callbacks show it in onStart and dismiss
		// it in onError or onSuccess.
		mProgressDialog = CustomProgressDialog.getProgressDialog(mContext, "请稍后...");
		phoneEdit = (EditText) findViewById(R.id.urgent_phone);
		codeEdit = (EditText) findViewById(R.id.verify_code);
		confirmButton = (Button) findViewById(R.id.urgent_confirm);
		haveCodeButton = (Button) findViewById(R.id.havecode);

		context = this;
		confirmButton.setOnClickListener(this);
		haveCodeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.havecode:
			sendVerifyCode();
			break;
		case R.id.urgent_confirm:
			// Disabled before the request so repeated taps cannot submit twice while one
			// submission is in flight; submitUrgentContact turns it back on for every outcome
			// except success.
			confirmButton.setEnabled(false);
			submitUrgentContact();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendVerifyCode() {
		// Trimmed, so a number made only of spaces counts as empty and is rejected before any
		// request is made.
		String phone = phoneEdit.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			confirmButton.setEnabled(true);
			OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
			return;
		}
		RequestParams params = new RequestParams(ApiUrls.installOtherPhoneUrl);
		// A connect timeout of 30000 ms, which is 30 seconds, is set for this request only; the
		// submit request keeps the client default.
		params.setConnectTimeout(30000);
		params.addBodyParameter("token", "");
		params.addBodyParameter("mobile", phone);
		// The number is sent together with the AppEventNames.installOtherPhone value as
		// mobileSmsType.
		params.addBodyParameter("mobileSmsType", AppEventNames.installOtherPhone);
		HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, params,
				new HBXHttpCommonCallback<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Showing a dialog on an activity that is already finishing can fail with
						// a window token error, so the dialog is skipped in that case.
						if (!isFinishing()) {
							mProgressDialog.show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CustomProgressDialog.dismissDialog(mProgressDialog);
						confirmButton.setEnabled(true);
						haveCodeButton.setEnabled(true);
						OtherUtils.showShortToastInAnyThread(mContext,
								R.string.network_out);
					}

					@Override
					public void onSuccess(String result) {
						try {
							CustomProgressDialog.dismissDialog(mProgressDialog);
							HBXHttpResponseWithObject readHBXHttpResponseWithObject = JSON
									.parseObject(result,
											HBXHttpResponseWithObject.class);
							if ("1".equals(readHBXHttpResponseWithObject
									.getCode())) {
								// Hands haveCodeButton to Timer with a 60000 ms span and a 1000 ms
								// step, which gives 60 one-second ticks.
								new Timer(haveCodeButton, 60000L, 1000L).start();

							} else if ("-1"
									.equals(readHBXHttpResponseWithObject
											.getCode())) {
								// Code "-1" opens the login screen without finishing this one, so
								// pressing back after logging in returns here.
								mIntent = new Intent();
								mIntent.setClass(context, LoginActivity.class);
								startActivity(mIntent);
							} else {
								confirmButton.setEnabled(true);
								OtherUtils
										.showShortToastInAnyThread(
												mContext,
												readHBXHttpResponseWithObject
														.getMsg());
							}
						} catch (Exception e) {
							confirmButton.setEnabled(true);
							Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG)
									.show();
						}

					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						super.onCancelled(cex);
					}

					@Override
					public void onFinished() {
						super.onFinished();
					}

				}, true);
	}

	/**
	 * Validates the phone number and then the code, in that order, and posts both with the session
	 * token. Only the phone number is trimmed; the code is sent exactly as typed.
	 */
	private void submitUrgentContact() {
		String phone = phoneEdit.getText().toString().trim();
		String verifyCode = codeEdit.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			confirmButton.setEnabled(true);
			OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
			return;
		}

		if (StringUtils.isEmpty(verifyCode)) {
			confirmButton.setEnabled(true);
			OtherUtils.showShortToastInAnyThread(this, "请输入验证码");
			return;
		}
		RequestParams params = new RequestParams(ApiUrls.installOtherPhoneUrl);
		// mToken identifies the logged-in session; a "-1" reply sends the user to log in again.
		params.addBodyParameter("token", mToken);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("code", verifyCode);
		HBXHttpClient.post(ApiUrls.installOtherPhoneUrl, params,
				new HBXHttpCommonCallback<String>() {

					@Override
					public void onStart() {
						if (!isFinishing()) {
							mProgressDialog.show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						CustomProgressDialog.dismissDialog(mProgressDialog);
						haveCodeButton.setEnabled(true);
						confirmButton.setEnabled(true);
						OtherUtils.showShortToastInAnyThread(mContext,
								R.string.network_out);
					}

					@Override
					public void onSuccess(String result) {
						try {
							CustomProgressDialog.dismissDialog(mProgressDialog);
							HBXHttpResponseWithObject readHBXHttpResponseWithObject = JSON
									.parseObject(result,
											HBXHttpResponseWithObject.class);
							if ("1".equals(readHBXHttpResponseWithObject
									.getCode())) {
								// On success the screen closes. The confirm button is left
								// disabled because the activity is going away.
								Toast.makeText(mContext, "设置成功", Toast.LENGTH_LONG).show();
								finish();
							} else if ("-1"
									.equals(readHBXHttpResponseWithObject
											.getCode())) {
								confirmButton.setEnabled(true);
								mIntent = new Intent();
								mIntent.setClass(context, LoginActivity.class);
								startActivity(mIntent);
							} else {
								confirmButton.setEnabled(true);
								OtherUtils
										.showShortToastInAnyThread(
												mContext,
												readHBXHttpResponseWithObject
														.getMsg());
							}
						} catch (Exception e) {
							confirmButton.setEnabled(true);
							Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						super.onCancelled(cex);
					}

					@Override
					public void onFinished() {
						super.onFinished();
					}

				}, true);
	}
}

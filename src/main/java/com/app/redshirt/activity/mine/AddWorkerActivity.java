/*
 * Adds a worker by verifying their phone and then running a face-identity check through RPSDK. The
 * steps run in order: getCode requests an SMS code for the typed number; submitAuth posts the
 * number, code and authType to obtain an RPBasicToken and a ticketId; startFaceAuth launches RPSDK
 * with that token; and its completion callback calls reportAuthResult, which posts the ticketId
 * and phone back and reads the outcome. The phone and ticketId fields carry state between these
 * steps, so reportAuthResult relies on an earlier successful submitAuth. A server code of "-1" at
 * any step opens LoginActivity.
 */
package com.app.redshirt.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.rp.RPSDK;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.user.LoginActivity;
import com.app.redshirt.constants.AppEventNames;
import com.app.redshirt.model.common.ResponseData;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.utils.other.Timer;
import com.app.redshirt.views.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.add_worker_layout)
public class AddWorkerActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView titleView;

	/**
	 * Sent with both the token request and the result report; the value "3" is never changed in
	 * this class.
	 */
	String authType = "3";

	/**
	 * Set from the token reply in submitAuth and read in reportAuthResult; it is null until a
	 * token reply succeeds.
	 */
	String ticketId; // 核身流程标识

	/**
	 * Captured in submitAuth and reused as wkPhone in the report, so editing the field after
	 * submission does not change what is reported.
	 */
	String phone;

	@ViewInject(R.id.et_phone)
	EditText phoneEdit;

	@ViewInject(R.id.et_check_code)
	EditText codeEdit;

	@ViewInject(R.id.tv_get_code)
	TextView getCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("添加工人");
	}

	@Event(value = { R.id.back_left, R.id.confirm_submit, R.id.tv_get_code })
	private void getEvent(View view) {
		switch (view.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.confirm_submit:
			submitAuth(authType);
			break;
		case R.id.tv_get_code:
			// Disabled before the request so repeated taps do not send several codes; the error,
			// exception and other-code paths re-enable it, while codes "1" and "-1" leave it
			// disabled.
			getCodeButton.setEnabled(false);
			getCode();
			break;
		}
	}

	public void getCode() {
		getCodeButton.setEnabled(false);
		String mobile = phoneEdit.getText().toString().trim();
		// An empty number stops here and re-enables the button without sending any request.
		if (StringUtils.isEmpty(mobile)) {
			getCodeButton.setEnabled(true);
			OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
			return;
		}

		RequestParams params = new RequestParams(ApiUrls.sendMobileCodeUrl);
		params.setConnectTimeout(30 * 1000);
		// The SMS type comes from AppEventNames.addWorkerInfo; the mobile is not stored, and
		// submitAuth reads the field again.
		params.addBodyParameter("mobileSmsType",
				AppEventNames.addWorkerInfo);
		params.addBodyParameter("mobile", mobile);
		HBXHttpClient.post(ApiUrls.sendMobileCodeUrl, params,
				new HBXHttpCommonCallback<String>() {
					@Override
					public void onStart() {
						// The progress dialog is shown only while the activity is not finishing.
						if (!isFinishing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onSuccess(String result) {
						try {
							CustomProgressDialog.dismissDialog(progressDialog);
							HBXHttpResponseWithObject response = JSON.parseObject(result,
									HBXHttpResponseWithObject.class);
							// Code "1" hands the button to Timer with 60000 ms in total and 1000
							// ms steps; the button is not re-enabled here.
							if ("1".equals(response.getCode())) {
								new Timer(getCodeButton,
										60000L, 1000L).start();
							} else if ("-1".equals(response.getCode())) {
								intent = new Intent();
								intent.setClass(activity, LoginActivity.class);
								startActivity(intent);
							} else {
								OtherUtils.showShortToastInAnyThread(context, response.getMsg());
								getCodeButton.setEnabled(true);
							}
						} catch (Exception e) {
							// A malformed reply dismisses the dialog, re-enables the button and
							// shows the network-error toast.
							CustomProgressDialog.dismissDialog(progressDialog);
							getCodeButton.setEnabled(true);
							Toast.makeText(context, R.string.network_error,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						getCodeButton.setEnabled(true);
						CustomProgressDialog.dismissDialog(progressDialog);
						OtherUtils.showShortToastInAnyThread(context, R.string.network_out);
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
	 * 通知服务端获取RPBasicToken，用于开始实名认证
	 */
	private void submitAuth(String authType) {
		// Both inputs are checked before any request; the phone is trimmed but the code is sent
		// untrimmed.
		phone = phoneEdit.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			OtherUtils.showShortToastInAnyThread(this, "请输入手机号");
			return;
		}

		String code = codeEdit.getText().toString();
		if (StringUtils.isEmpty(code)) {
			OtherUtils.showShortToastInAnyThread(this, "请输入短信验证码");
			return;
		}

		RequestParams params = new RequestParams(ApiUrls.getRPBasicTokenUrl);
		params.setConnectTimeout(30 * 1000);
		// token is an inherited field, not declared in this class.
		params.addBodyParameter("token", token);
		params.addBodyParameter("authType", authType);
		params.addBodyParameter("wkPhone", phone);
		params.addBodyParameter("code", code);
		HBXHttpClient.post(ApiUrls.getRPBasicTokenUrl, params,
				new HBXHttpCommonCallback<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							ResponseData response = JSON.parseObject(result,
									ResponseData.class);
							if ("1".equals(response.getCode())) {
								// The data field is itself a JSON string holding RPBasicToken and
								// ticketId; ticketId is stored even when the token turns out
								// blank.
								JSONObject jo = JSON.parseObject(response.getData());
								String RPBasicToken = jo.getString("RPBasicToken");
								ticketId = jo.getString("ticketId");
								// Only a non-blank token starts face verification; otherwise the
								// network-error toast shows and nothing else happens.
								if (!StringUtils.isBlank(RPBasicToken)) {
									startFaceAuth(RPBasicToken);
								} else {
									Toast.makeText(context, R.string.network_error,
											Toast.LENGTH_SHORT).show();
								}
							} else if ("-1".equals(response.getCode())) {
								intent = new Intent();
								intent.setClass(activity, LoginActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(context, response.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Parse errors or missing fields in the reply end here with the
							// network-error toast.
							Toast.makeText(context, R.string.network_error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						Toast.makeText(context, R.string.network_out,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						super.onCancelled(cex);
					}

					@Override
					public void onFinished() {
						super.onFinished();
					}
				}, false);
	}

	/**
	 * 开始人脸实名认证
	 * 
	 * @param rpToken
	 *            生成的token
	 */
	private void startFaceAuth(String rpToken) {
		RPSDK.start(
				rpToken,
				AddWorkerActivity.this,
				new RPSDK.RPCompletedListener() {
					@Override
					public void onAuditResult(RPSDK.AUDIT audit, String alipay,
							String message) {
						// The audit value from RPSDK is not inspected; the report is sent whatever
						// the outcome, and the server's reply decides what the user sees.
						reportAuthResult(authType);
					}
				});
	}

	/**
	 * 人脸实名认证结果通知服务端
	 */
	private void reportAuthResult(String authType) {
		RequestParams params = new RequestParams(ApiUrls.getStatusCodeUrl);
		params.setConnectTimeout(30 * 1000);
		params.addBodyParameter("token", token);
		params.addBodyParameter("ticketId", ticketId);
		// authType is added only when it is non-blank; the fixed "3" always passes.
		if (!StringUtils.isBlank(authType)) {
			params.addBodyParameter("authType", authType);
		}

		params.addBodyParameter("wkPhone", phone);
		HBXHttpClient.post(ApiUrls.getStatusCodeUrl, params,
				new HBXHttpCommonCallback<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							ResponseData response = JSON.parseObject(result,
									ResponseData.class);
							if ("1".equals(response.getCode())) {
								JSONObject jObject = JSON.parseObject(response
										.getData());
								// authen "1" shows success and closes the screen; any other value
								// parses authNum, so "2" shows the message with 2 chances left,
								// "0" shows the 24-hour lockout text, and a missing or non-numeric
								// authNum throws NumberFormatException, caught below as a network
								// error.
								String authResult = jObject.getString("authen");
								String authNums = jObject.getString("authNum");
								if ("1".equals(authResult)) {
									Toast.makeText(context, "认证成功！",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									int authNum = Integer.parseInt(authNums);
									if (authNum == 0) {
										Toast.makeText(
												context,
												"认证失败，您的账号已被锁定，24小时内无法再进行身份认证！",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												context,
												"认证失败，您还有" + authNums + "次认证机会！",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else if ("-1".equals(response.getCode())) {
								intent = new Intent();
								intent.setClass(activity, LoginActivity.class);
								startActivity(intent);
							} else {
								OtherUtils.showShortToastInAnyThread(context, response.getMsg());
							}
						} catch (Exception e) {
							Toast.makeText(context, R.string.network_error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						// Transport failures show the network_out text, and no retry is attempted.
						Toast.makeText(context, R.string.network_out,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						super.onCancelled(cex);
					}

					@Override
					public void onFinished() {
						super.onFinished();
					}
				}, false);
	}

}

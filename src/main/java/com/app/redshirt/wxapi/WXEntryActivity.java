/*
 * Handles WeChat SDK callbacks for login authorization and links the authorized WeChat identity to
 * the signed-in platform account. onCreate and onNewIntent pass the incoming intent to the SDK,
 * which calls back onResp. On success, the authorization code is exchanged for openid and unionid,
 * and bindWeChat posts those with the stored login token. If the server answers with code "2", a
 * confirm dialog offers to resend the binding with overwrite enabled. Every terminal path shows a
 * toast or dialog and then finishes the activity, so it never lingers after the result is handled.
 */
package com.app.redshirt.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.BaseActivity;
import com.app.redshirt.constants.WechatConfig;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.views.CustomProgressDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 微信登陆Activity
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	// IWXAPI
	private IWXAPI wxApi;

	/**
	 * Assigned in the token exchange's onStart and dismissed in the onError of either request, so
	 * both callbacks share this one reference.
	 */
	private Dialog progressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, WechatConfig.appId);
	    // handleIntent reads the SDK extras from the launch intent and dispatches to onReq or
	    // onResp on this handler.
	    wxApi.handleIntent(getIntent(), this);

    }

	/**
	 * 收到微信发来的消息时，重新唤起本应用。
	 *
	 * @param wxMediaMessage
	 */
	public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
	}

	/**
	 * 微信要求展示消息时，若为WXAppExtendObject则以Toast显示其extInfo。
	 *
	 * @param wxMediaMessage
	 */
	public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
		// Only app-extend payloads produce a toast; a null message, a null media object or any
		// other media type is ignored without feedback.
		if(wxMediaMessage != null && wxMediaMessage.mediaObject != null && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject extendObject = (WXAppExtendObject) wxMediaMessage.mediaObject;
			Toast.makeText(this, extendObject.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 终端将消息发送到微信，微信处理完成消息后，将处理结果回调到第三方App，即回调到本方法。
	 *
	 * @param baseResp
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResp(BaseResp baseResp) {
		// The cast in the ERR_OK branch assumes every successful response reaching this activity
		// is a SendAuth.Resp from an auth request.
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				//用户同意
				String code = ((SendAuth.Resp) baseResp).code;

				// Builds a form-body POST for the authorization_code grant, sending the app id,
				// app secret and the code just received.
				RequestParams rp = new RequestParams();
			    rp.addBodyParameter("appid", WechatConfig.appId);
			    rp.addBodyParameter("secret", WechatConfig.appSecret);
			    rp.addBodyParameter("code", code);
			    rp.addBodyParameter("grant_type", "authorization_code");
			    HBXHttpClient.post(ApiUrls.server("https://api.weixin.qq.com/sns/oauth2/access_token"),rp, new HBXHttpCommonCallback<String>(){

					@Override
					public void onStart() {
			    		super.onStart();
						progressDialog = CustomProgressDialog.getProgressDialog(getApplicationContext(), "请稍后...");
					}

					/**
					 * 调用平台其他互联网接口
					 */
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject resultObject = new JSONObject(result);
							// getString throws if a key is absent, for example a reply without
							// unionid. That exception lands in the catch below, which shows the
							// retry toast and finishes.
							String accessToken = resultObject.getString("access_token");
							String openId = resultObject.getString("openid");
							String unionId = resultObject.getString("unionid");

							// 绑定到平台
							bindWeChat(openId, unionId, false);

						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "网络问题或服务器延迟,请重试...", Toast.LENGTH_SHORT).show();
							finish();
						}
					}

			    	@Override
			    	public void onError(Throwable ex, boolean isOnCallback) {
			    		super.onError(ex, isOnCallback);
						CustomProgressDialog.dismissDialog(progressDialog);
			    		Toast.makeText(getApplicationContext(), "网络问题或服务器延迟,请重试...", Toast.LENGTH_SHORT).show();
			    		finish();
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

			    break;
			// Cancellation and denial each get their own toast. Any other error code closes the
			// activity without a message.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				//用户取消
				Toast.makeText(getApplicationContext(), "微信授权被取消", Toast.LENGTH_SHORT).show();
                finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				//用户拒绝
				Toast.makeText(getApplicationContext(), "微信授权被拒绝", Toast.LENGTH_SHORT).show();
                finish();
				break;
			default:
                finish();
				break;
		}
	}
	
    @Override
    public void onReq(BaseReq req) {
        
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent
		// instead of the one from onCreate.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
    
    
    public void bindWeChat(final String openId, final String unionId, boolean overwriteBinding) {
		// Reads the login token saved under the key "token" and sends it so the server can tell
		// which account the WeChat ids belong to.
		String token = SharedPreferencesUtils.getSharedPreferences("token", this);

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", token);
		rp.addBodyParameter("openId", openId);
		rp.addBodyParameter("unionId", unionId);
		// hasCover is sent only when overwriting. The first call, with false, omits it, and the
		// confirm retry, with true, sends hasCover=true.
		if(overwriteBinding) rp.addBodyParameter("hasCover", "true");

		HBXHttpClient.post(ApiUrls.bindWeChatUrl, rp, new HBXHttpCommonCallback<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject resultObject = new JSONObject(result);
					String code = resultObject.getString("code");
					// "1" finishes with a success toast, and "2" shows a confirm dialog carrying
					// the server's msg. Any other code shows msg and finishes.
					if("1".equals(code)) {
						Toast.makeText(getApplicationContext(), "您已成功绑定微信", Toast.LENGTH_SHORT).show();
						finish();
					}else if("2".equals(code)) {
						final String msg = resultObject.getString("msg");
						final Dialog dialog = CustomProgressDialog.getConfirmDialog(context, "温馨提示", msg);
						Button confirm =  (Button)dialog.findViewById(R.id.confirm_button);
						confirm.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The retry reuses the captured final openId and unionId with
								// overwriteBinding set to true.
								bindWeChat(openId, unionId, true);
								dialog.dismiss();
							}
						});
						// Any dismissal of the dialog finishes the activity, including a back
						// press or the dismiss call after confirm.
						dialog.setOnDismissListener(d -> finish());
						dialog.show();
					}else{
						String msg = resultObject.getString("msg");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网络问题或服务器延迟,请重试...", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				CustomProgressDialog.dismissDialog(progressDialog);
				Toast.makeText(getApplicationContext(), "网络问题或服务器延迟,请重试...", Toast.LENGTH_SHORT).show();
				finish();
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
